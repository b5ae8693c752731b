/*
 * Shows the user's consumption records as a paged list with pull-to-refresh and load-more at the
 * bottom; tapping a record opens the related game or order. onCreate builds the list with a
 * no-data header and a status footer, then loads page 1 behind a waiting dialog. Later loads from
 * refresh or scrolling use isFetching and the footer text instead of the dialog. Each response is
 * appended to the adapter, and isLastPage is set by comparing the server total with the adapter
 * count. updateListInfo derives header and footer visibility from isFetching, isLastPage and
 * totalItemCount.
 */
package com.lannovik.dida.droid.activity;

import android.app.ActionBar;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lannovik.dida.droid.R;
import com.lannovik.dida.droid.adapter.ConsumptionDetailAdapter;
import com.lannovik.dida.droid.app.DidaBaseActivity;
import com.lannovik.dida.droid.bean.ConsumptionDetail;
import com.lannovik.dida.droid.rest.RestClient;
import com.lannovik.dida.droid.rest.RxJavaHelper;
import com.lannovik.dida.droid.rest.RxSubscriber;
import com.lannovik.dida.droid.rest.model.ResponseGetConsumptionDetail;
import com.lannovik.dida.droid.ui.add.game.GameDetailsActivity;
import com.lannovik.dida.droid.ui.add.game.GameListDetailsActivity;
import com.lannovik.dida.droid.util.DidaDialogUtils;
import com.lannovik.dida.droid.util.DidaLoginUtils;
import com.lannovik.dida.droid.widget.swipe.SwipeRefreshLayout;

/**
 * <code>ConsumptionDetailActivity</code>
 * <p/>
 * 消费明细页面
 */
public class ConsumptionDetailActivity extends DidaBaseActivity implements SwipeRefreshLayout.OnRefreshListener,
        AbsListView.OnScrollListener, AdapterView.OnItemClickListener {

    /** 下拉刷新控件 */
    private SwipeRefreshLayout srlList;
    /** 消费明细列表 */
    private ListView lvConsumptionDetail;
    /** 列表底部状态 */
    private TextView tvListInfo;
    /** 空数据提示 */
    private LinearLayout llNoData;
    /** 消费明细列表适配器 */
    private ConsumptionDetailAdapter adapter;
    /** 等待框 */
    private Dialog waitingDlg;
    /** 最后可见项索引 */
    private int visibleLastIndex;
    /** 总记录数 */
    private int totalItemCount;
    /** 是否最后一页 */
    private boolean isLastPage = false;
    /** 是否正在请求数据 */
    private boolean isFetching = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActionBar actionBar = getActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        setContentView(R.layout.activity_consumption_detail);
        initView();
        initData();
        // The first page loads with the blocking dialog; refresh and scroll loads pass false.
        fetchConsumptionDetail(1, true);
    }

    private void initView() {
        srlList = (SwipeRefreshLayout) findViewById(R.id.srlList);
        lvConsumptionDetail = (ListView) findViewById(R.id.lv_consumption_detail);
        LayoutInflater inflater = LayoutInflater.from(this);

        // The no-data view lives in a list header, so it scrolls with the list and shifts every
        // list position by the header count.
        View headerView = inflater.inflate(R.layout.header_consumption_no_data, null);
        llNoData = (LinearLayout) headerView.findViewById(R.id.ll_no_data);
        lvConsumptionDetail.addHeaderView(headerView);

        View footerView = inflater.inflate(R.layout.list_footer_general, null);
        tvListInfo = (TextView) footerView.findViewById(R.id.tvListInfo);
        // The footer row shows the loading text; being a footer, it is also the last list position
        // used by the load-more check.
        lvConsumptionDetail.addFooterView(footerView);
        adapter = new ConsumptionDetailAdapter(this, R.layout.list_item_consumption_detail);
        lvConsumptionDetail.setAdapter(adapter);
        srlList.setOnRefreshListener(this);
        lvConsumptionDetail.setOnScrollListener(this);
        lvConsumptionDetail.setOnItemClickListener(this);
    }


    private void initData() {
        totalItemCount = 0;
    }

    /**
     * 请求消费明细列表
     *
     * @param page       目标页码
     * @param showDialog 是否显示等待框
     */
    private void fetchConsumptionDetail(int page, final boolean showDialog) {
        // Only the non-dialog path sets isFetching and shows the footer's loading text; the dialog
        // path relies on the dialog as its indicator.
        if (showDialog) {
            if (waitingDlg == null) {
                waitingDlg = DidaDialogUtils.showWaitingDialog(this);
            } else if (!waitingDlg.isShowing()) {
                waitingDlg.show();
            }
        } else {
            isFetching = true;
            updateListInfo();
        }
        // Pages hold 10 records; onScrollStateChanged divides by the same 10 to find the next
        // page.
        RestClient.getWalletApiService(DidaLoginUtils.getToken()).getConsumptionDetail(page, 10)
                .compose(RxJavaHelper.<ResponseGetConsumptionDetail>observeOnMainThread())
                .subscribe(new RxSubscriber<ResponseGetConsumptionDetail>(this) {
                    @Override
                    public void onSuccess(ResponseGetConsumptionDetail response) {
                        if (showDialog) {
                            if (waitingDlg != null && waitingDlg.isShowing()) {
                                waitingDlg.dismiss();
                            }
                        } else {
                            isFetching = false;
                            srlList.setRefreshing(false);
                        }
                        if (response != null) {
                            // 总记录数
                            totalItemCount = response.getTotalItems();
                            adapter.addListData(response.getItems());
                            //判断是否是最后一页
                            isLastPage = totalItemCount <= adapter.getCount();
                        }
                        updateListInfo();
                    }

                    @Override
                    public void onError(Throwable e) {
                        // An error leaves isLastPage and the adapter unchanged, so a later scroll
                        // to the bottom requests the same page again.
                        super.onError(e);
                        if (showDialog) {
                            if (waitingDlg != null && waitingDlg.isShowing()) {
                                waitingDlg.dismiss();
                            }
                        } else {
                            isFetching = false;
                            srlList.setRefreshing(false);
                        }
                        updateListInfo();
                    }
                });
    }

    /**
     * 更新列表状态
     */
    private void updateListInfo() {
        // Precedence is fetching, then last page, then anything else; the no-data header appears
        // only on the last page with a total of 0 or less.
        if (isFetching) {
            tvListInfo.setVisibility(View.VISIBLE);
            tvListInfo.setText(R.string.msg_list_fetcthing);

        } else if (isLastPage) {
            if (totalItemCount <= 0) {
                tvListInfo.setVisibility(View.GONE);
                llNoData.setVisibility(View.VISIBLE);
            } else {
                llNoData.setVisibility(View.GONE);
                //隐藏底部
                tvListInfo.setVisibility(View.GONE);
            }

        } else {
            tvListInfo.setVisibility(View.GONE);
            llNoData.setVisibility(View.GONE);
        }
    }

    /**
     * 清除列表数据
     */
    private void clearList() {
        // totalItemCount is not reset here; the next response overwrites it before it is read.
        adapter.clear();
        isLastPage = false;
        visibleLastIndex = 0;
        llNoData.setVisibility(View.GONE);
        tvListInfo.setVisibility(View.GONE);
    }

    @Override
    public void onRefresh() {
        // A pull while a load is running only stops the spinner, so two loads never append to the
        // list together.
        if (isFetching) {
            srlList.setRefreshing(false);
        } else {
            clearList();
            this.fetchConsumptionDetail(1, false);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView absListView, int scrollState) {
        // Example: 10 items with one header and one footer give 11, the footer's position, so
        // loading triggers only when the footer is visible and scrolling has stopped.
        int lastIndex = adapter.getCount() - 1 + lvConsumptionDetail.getHeaderViewsCount() + lvConsumptionDetail.getFooterViewsCount();
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && visibleLastIndex == lastIndex && !isFetching) {
            if (isLastPage) {
                Toast.makeText(this, R.string.msg_consumption_detail_load_full, Toast.LENGTH_SHORT).show();
            } else {
                // The next page is derived from the count: 10 items give page 2, 20 give page 3,
                // which assumes full pages of 10.
                int requestPage = adapter.getCount() / 10 + 1;
                fetchConsumptionDetail(requestPage, false);
            }
        }
    }

    @Override
    public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // This is a list position that counts the header, matching the lastIndex computed in
        // onScrollStateChanged.
        visibleLastIndex = firstVisibleItem + visibleItemCount - 1;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // The header offset converts the list position to an adapter index; taps on the header or
        // footer fall outside 0..count-1 and are ignored.
        position -= lvConsumptionDetail.getHeaderViewsCount();
        if (adapter != null && position >= 0 && position <= adapter.getCount() - 1) {
            ConsumptionDetail consumptionDetail = adapter.getItem(position);
            if (null != consumptionDetail) {
                // Categories 0 and 2 open a game screen, category 1 opens the order, and any other
                // category does nothing.
                switch (consumptionDetail.getCategory()) {
                    case 0:
                    case 2:
                        Intent intent = null;
                        // 扩展类型为3或4时进入单场详情, 否则进入列表详情
                        if (4 == consumptionDetail.getExt() || 3 == consumptionDetail.getExt()) {
                            intent = new Intent(this, GameDetailsActivity.class);
                            intent.putExtra("param_game_id", consumptionDetail.getTargetId());
                        } else {
                            intent = new Intent(this, GameListDetailsActivity.class);
                            intent.putExtra("param_game_id", consumptionDetail.getTargetId());
                        }
                        startActivity(intent);
                        break;
				case 1:
					// The record's target id is passed as the order id under "param_order_id".
					Intent intent2 = new Intent(this, OrderDetailsActivity.class);
					intent2.putExtra("param_order_id",
							consumptionDetail.getTargetId());
					startActivity(intent2);
					break;
				default:
					break;
				}
            }
        }
    }

}

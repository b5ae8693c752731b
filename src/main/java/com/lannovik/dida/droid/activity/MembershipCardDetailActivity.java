/*
 * Shows a paged consumption history for one card, ten records per page, in a pull-to-refresh list.
 * The first page loads in onCreate behind a waiting dialog; later pages load when the user stops
 * scrolling with the last row visible, and a pull clears the list and reloads page 1, both without
 * the dialog. fetchConsumptionDetail and its callbacks share state with the scroll and refresh
 * handlers: isFetching blocks overlapping background loads, isLastPage stops paging once the
 * adapter holds the server total, and updateListInfo turns that state into the footer loading text
 * or the empty header.
 */
package com.lannovik.dida.droid.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lannovik.dida.droid.R;
import com.lannovik.dida.droid.adapter.MembershipDetailAdaper;
import com.lannovik.dida.droid.app.DidaBaseActivity;
import com.lannovik.dida.droid.rest.RestClient;
import com.lannovik.dida.droid.rest.RxJavaHelper;
import com.lannovik.dida.droid.rest.RxSubscriber;
import com.lannovik.dida.droid.rest.model.ResponseMembershipCard;
import com.lannovik.dida.droid.rest.service.GymApiService;
import com.lannovik.dida.droid.util.DidaDialogUtils;
import com.lannovik.dida.droid.util.DidaLoginUtils;
import com.lannovik.dida.droid.widget.swipe.SwipeRefreshLayout;

/**
 * @DESCRIBE 会员卡消费明细
 */
public class MembershipCardDetailActivity extends DidaBaseActivity implements SwipeRefreshLayout.OnRefreshListener, AbsListView.OnScrollListener {

    private SwipeRefreshLayout srlList;
    private MembershipDetailAdaper adapter;
    private ListView lvConsumptionDetail;
    private LinearLayout llNoData;
    private TextView tvListInfo;
    private Dialog waitingDlg;

    /**
     * Card number from the "card" extra, -1 when absent, sent to the API as a string.
     */
    private int id;
    /**
     * True once the adapter holds at least as many rows as the server reports.
     */
    private boolean isLastPage = false;
    /**
     * Set only for background loads; the dialog-backed first load leaves it false.
     */
    private boolean isFetching = false;
    /**
     * Total record count reported by the server, used to tell an empty result from a finished one.
     */
    private int totalItemCount;
    /**
     * List position of the last visible row, counting header and footer, updated by onScroll.
     */
    private int visibleLastIndex;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_membership_detail);

        if (getIntent() != null)
            id = getIntent()
                    .getIntExtra("card", -1);
        initView();
        initData();

        fetchConsumptionDetail(1, true);
    }

    private void initView() {
        ImageView back = (ImageView) findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MembershipCardDetailActivity.this.finish();
            }
        });
        srlList = (SwipeRefreshLayout) findViewById(R.id.srlList);
        lvConsumptionDetail = (ListView) findViewById(R.id.lv_consumption_detail);
        LayoutInflater inflater = LayoutInflater.from(this);
        // The no-data layout lives in a list header so it shows inside the list area; it stays
        // hidden until updateListInfo finds zero records.
        View headerView = inflater.inflate(R.layout.header_consumption_no_data, null);
        llNoData = (LinearLayout) headerView.findViewById(R.id.ll_no_data);
        lvConsumptionDetail.addHeaderView(headerView);
        // The footer holds the loading text shown while a background page is fetched.
        View footerView = inflater.inflate(R.layout.list_footer_general, null);
        tvListInfo = (TextView) footerView.findViewById(R.id.tvListInfo);
        lvConsumptionDetail.addFooterView(footerView);
        adapter = new MembershipDetailAdaper(this, R.layout.list_item_membership_detail);
        lvConsumptionDetail.setAdapter(adapter);

        srlList.setOnRefreshListener(this);
        lvConsumptionDetail.setOnScrollListener(this);
    }

    private void initData() {
        totalItemCount = 0;
    }

    /**
     * page is 1-based. showDialog picks which indicator to show, and both callbacks test the same
     * flag so the indicator that was shown is the one cleared.
     */
    private void fetchConsumptionDetail(int page, final boolean showDialog) {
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

        GymApiService apiService = RestClient.getGymApiService();
        // The page size of 10 must match the divisor in onScrollStateChanged, which derives the
        // next page from the row count.
        apiService.membershipCardDetails(DidaLoginUtils.getToken(), id + "", page, 10)
                .compose(RxJavaHelper.<ResponseMembershipCard>observeOnMainThread())
                .subscribe(new RxSubscriber<ResponseMembershipCard>(this) {
                    @Override
                    public void onSuccess(ResponseMembershipCard responseGetConsumptionDetail) {
                        if (showDialog) {
                            if (waitingDlg != null && waitingDlg.isShowing()) {
                                waitingDlg.dismiss();
                            }
                        } else {
                            isFetching = false;
                            srlList.setRefreshing(false);
                        }

                        if (responseGetConsumptionDetail != null) {
                            totalItemCount = responseGetConsumptionDetail.getTotalItems();
                            // Rows are appended, so a refresh must clear the adapter first, as
                            // onRefresh does.
                            adapter.addListData(responseGetConsumptionDetail.getItems());
                            // Example: total 23; after pages 1 and 2 the adapter holds 20 rows, so
                            // more pages remain; after page 3 it holds 23 and paging stops. A
                            // total of 0 marks the first page as last.
                            isLastPage = (totalItemCount <= adapter.getCount()) ? true : false;
                        }
                        updateListInfo();
                    }

                    @Override
                    public void onError(Throwable e) {
                        // The shared subscriber handles the error first; the indicator is then
                        // cleared so another pull or scroll can retry.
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
     * While fetching, the footer shows loading text; when finished with a total of zero, the empty
     * header shows; every other case hides both.
     */
    private void updateListInfo() {
        if (isFetching) {
            tvListInfo.setVisibility(View.VISIBLE);
            tvListInfo.setText(R.string.msg_list_fetcthing);
        } else {
            if (isLastPage) {
                if (totalItemCount <= 0) {
                    tvListInfo.setVisibility(View.GONE);
                    llNoData.setVisibility(View.VISIBLE);
                } else {
                    llNoData.setVisibility(View.GONE);
                    tvListInfo.setVisibility(View.GONE);
                }
            } else {
                tvListInfo.setVisibility(View.GONE);
                llNoData.setVisibility(View.GONE);
            }
        }
    }

    private void clearList() {
        adapter.clear();
        isLastPage = false;
        // Reset so the scroll check cannot match a stale bottom position before the next onScroll
        // call.
        visibleLastIndex = 0;
        llNoData.setVisibility(View.GONE);
        tvListInfo.setVisibility(View.GONE);
    }

    @Override
    public void onRefresh() {
        // A pull during a background load is ignored and its spinner stopped, so two loads never
        // append to the same list.
        if (isFetching) {
            srlList.setRefreshing(false);
        } else {
            clearList();
            fetchConsumptionDetail(1, false);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // This is the footer's position: with 10 rows, one header and one footer, positions run
        // header 0, rows 1 to 10, footer 11, so lastIndex is 11 and the check passes only when the
        // footer is visible.
        int lastIndex = adapter.getCount() - 1 + lvConsumptionDetail.getHeaderViewsCount() + lvConsumptionDetail.getFooterViewsCount();
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && visibleLastIndex == lastIndex && !isFetching) {
            if (isLastPage) {
                Toast.makeText(this, R.string.msg_consumption_detail_load_full, Toast.LENGTH_SHORT).show();
            } else {
                // Example: 20 rows loaded gives page 20 / 10 + 1 = 3. This relies on every
                // non-final page holding exactly ten rows.
                int requestPage = (adapter.getCount() / 10) + 1;
                fetchConsumptionDetail(requestPage, false);
            }
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // The totalItemCount parameter shadows the field and is not stored; the field keeps the
        // server total.
        visibleLastIndex = firstVisibleItem + visibleItemCount - 1;
    }
}

/*
 * Lists matches page by page, ten per request, with pull-to-refresh and loading more on scroll.
 * getMatches fetches one page for game type "1" with the current login token. The first load shows
 * a waiting dialog, while later loads set isFetching and show a footer message. On success page 1
 * replaces the rows and later pages append to them. isLastPage is then recomputed by comparing the
 * server total with the adapter count, and updateListInfo sets the footer. When the list comes to
 * rest on the footer, the next page is requested, and tapping a row opens that match's detail
 * screen.
 */
package com.lannovik.dida.droid.ui.match;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lannovik.dida.droid.R;
import com.lannovik.dida.droid.app.DidaBaseActivity;
import com.lannovik.dida.droid.bean.Match;
import com.lannovik.dida.droid.rest.RestClient;
import com.lannovik.dida.droid.rest.RxJavaHelper;
import com.lannovik.dida.droid.rest.RxSubscriber;
import com.lannovik.dida.droid.rest.model.ResponseMatch;
import com.lannovik.dida.droid.rest.service.MatchApiService;
import com.lannovik.dida.droid.util.DidaDialogUtils;
import com.lannovik.dida.droid.util.DidaLoginUtils;
import com.lannovik.dida.droid.widget.swipe.SwipeRefreshLayout;

import java.util.List;

/**
 * 赛事界面
 */
public class MatchActivity extends DidaBaseActivity implements AbsListView.OnScrollListener,
        SwipeRefreshLayout.OnRefreshListener, AdapterView.OnItemClickListener {

    private SwipeRefreshLayout srlList;
    private TextView tvListInfo;
    private Dialog waitingDlg;
    /**
     * listView
     */
    private ListView lvMatch;
    /**
     * 赛事适配器
     */
    private MatchListAdapter adapter;

    /**
     * Game type value sent with every match request.
     */
    private String GAME_TYPE = "1";

    /**
     * 是否已加载到最后一页
     */
    private boolean isLastPage = false;
    /**
     * 是否正在请求数据
     */
    private boolean isFetching = false;
    /**
     * 最后可视的item索引
     */
    private int visibleLastIndex;
    private int totalItemCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_discover_match);
        initView();
        getMatches(1, true);
    }

    /**
     * Page numbers start at 1. showDialog picks between the modal waiting dialog and the footer
     * and swipe indicator path, which is the only path that sets isFetching.
     */
    private void getMatches(final int page, final boolean showDialog) {
        MatchApiService matchApiService = RestClient.getMatchApiService(DidaLoginUtils.getToken());
        // 正在加载的状态
        if (showDialog) {
            // The dialog is created once and shown again on later dialog loads.
            if(waitingDlg == null){
                waitingDlg = DidaDialogUtils.showWaitingDialog(this);
            } else {
                waitingDlg.show();
            }
        } else { // swipe view status
            isFetching = true;
            // 更新列表底部提示
            updateListInfo();
        }

        // The page size of 10 must match the divisor used for the page number in
        // onScrollStateChanged.
        matchApiService.getMatches(GAME_TYPE, page, 10).compose(RxJavaHelper.<ResponseMatch>observeOnMainThread())
                .subscribe(new RxSubscriber<ResponseMatch>(this) {
                    @Override
                    public void onSuccess(ResponseMatch result) {
                        if (showDialog) {
                            if (waitingDlg != null && waitingDlg.isShowing()) {
                                waitingDlg.dismiss();
                            }
                        } else {
                            isFetching = false;
                            srlList.setRefreshing(false);
                        }

                        if (result != null) {

                            // Clearing only for page 1 makes a refresh replace the rows while
                            // later pages append.
                            if (page == 1) {
                                adapter.clear();
                            }
                            // Example: the server reports 23 items. After pages 1 to 3 the adapter
                            // holds 23 rows, 23 > 23 is false, and isLastPage becomes true.
                            totalItemCount = result.getTotalItems();
                            List<Match> matches = result.getItems();
                            adapter.addListData(matches);
                            // 总条数不大于已加载条数时即为最后一页
                            isLastPage = !(totalItemCount > adapter.getCount());
                            // 更新列表底部提示
                            updateListInfo();
                        }
                    }

                    @Override
                    public void onError(Throwable ex) {
                        super.onError(ex);
                        // The dialog is only dismissed while the activity is not finishing.
                        // isLastPage keeps its earlier value, so the footer reflects the last
                        // successful load.
                        if (showDialog) {
                            if (waitingDlg != null && waitingDlg.isShowing() && !isFinishing()) {
                                waitingDlg.dismiss();
                            }
                        } else {
                            isFetching = false;
                            srlList.setRefreshing(false);
                        }
                        // 更新列表底部提示
                        updateListInfo();
                    }
                });
    }

    /**
     * Footer states: while fetching it shows the loading text. On the last page it shows the empty
     * message when the total is zero or less, and is hidden when there are items. Before the last
     * page it is hidden.
     */
    private void updateListInfo() {
        if (isFetching) {
            tvListInfo.setVisibility(View.VISIBLE);
            tvListInfo.setText(R.string.msg_list_fetcthing);
        } else {
            if (isLastPage) {
                tvListInfo.setVisibility(View.VISIBLE);
                if (totalItemCount <= 0) {
                    tvListInfo.setText(R.string.msg_list_emtpy);
                } else {
                    tvListInfo.setText(R.string.msg_timeline_list_fetched);
                    tvListInfo.setVisibility(View.GONE);
                }
            } else {
                tvListInfo.setVisibility(View.GONE);
            }
        }
    }

    private void initView() {
        srlList = (SwipeRefreshLayout) findViewById(R.id.srlList);
        lvMatch = (ListView) findViewById(R.id.lv_discover_match);
        TextView tvBack = (TextView) findViewById(R.id.tv_back);
        adapter = new MatchListAdapter(this, R.layout.list_item_match);
        View footerView = View.inflate(this, R.layout.list_footer_general, null);
        tvListInfo = (TextView) footerView.findViewById(R.id.tvListInfo);

        // The footer is added before setAdapter, which older ListView versions require.
        lvMatch.addFooterView(footerView);
        lvMatch.setAdapter(adapter);
        lvMatch.setOnScrollListener(this);
        lvMatch.setOnItemClickListener(this);
        srlList.setOnRefreshListener(this);

        tvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // 当不滚动时
        int lastItemIndex = adapter.getCount() - 1 + lvMatch.getHeaderViewsCount() + lvMatch.getFooterViewsCount();
        // lastItemIndex counts header and footer views too, so this matches only when the footer
        // row is the last visible one. Example: 10 rows, no header and one footer give 10.
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && visibleLastIndex == lastItemIndex && !isFetching) {
            // 是否已加载到最后一页
            if (isLastPage) {
                Toast.makeText(this, R.string.msg_data_load_full, Toast.LENGTH_SHORT).show();
            } else {
                // 页数计算要注意适配器是否已经添加上下分页的view
                int requestPage = adapter.getCount() / 10 + 1;
                // With 20 rows loaded, the page is 20 / 10 + 1 = 3. This relies on every earlier
                // page having held exactly ten rows.
                getMatches(requestPage, false);
            }
        }


    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // This index is in list positions, header and footer included, the same terms as
        // lastItemIndex.
        this.visibleLastIndex = firstVisibleItem + visibleItemCount - 1;
    }

    @Override
    public void onRefresh() {
        // A refresh while another fetch runs only hides the spinner and requests nothing.
        if (isFetching) {
            srlList.setRefreshing(false);
        } else {
            // Resetting the rows, the last-page flag and the scroll index before loading page 1
            // makes the list start over from an empty state.
            adapter.clear();
            isLastPage = false;
            visibleLastIndex = 0;
            getMatches(1, false);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // 判断下标是否有效
        int realPosition = position - lvMatch.getHeaderViewsCount();
        // A footer tap gives a realPosition equal to the adapter count and is ignored, as is any
        // tap on a header.
        if (adapter == null || realPosition < 0 || realPosition > adapter.getCount() - 1) {
            return;
        }
        Match info = adapter.getItem(position);
        if (info != null) {
            Intent intentDetail = new Intent(this, MatchDetailActivity.class);
            intentDetail.putExtra(MatchDetailActivity.PARAM_MATCH_ID, info.getId());
            startActivity(intentDetail);
        }
    }
}

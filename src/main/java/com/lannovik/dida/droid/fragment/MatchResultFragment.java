/*
 * Shows the paged match results for the match in MatchDetailActivity.matchId, ten entries per
 * request, using MatchApiService and a MatchResultListAdapter of MatchSchedule items. The first
 * page loads behind a waiting dialog from onCreateView. More pages load when scrolling stops with
 * the footer visible, and pull-to-refresh restarts from page 1. The callbacks update isFetching,
 * isLastPage and totalItemCount, which updateListInfo turns into footer text. A separate tvNoData
 * view is shown when page 1 comes back empty.
 */
package com.lannovik.dida.droid.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lannovik.dida.droid.R;
import com.lannovik.dida.droid.activity.MatchDetailActivity;
import com.lannovik.dida.droid.adapter.MatchResultListAdapter;
import com.lannovik.dida.droid.app.DidaBaseFragment;
import com.lannovik.dida.droid.bean.MatchSchedule;
import com.lannovik.dida.droid.rest.RestClient;
import com.lannovik.dida.droid.rest.model.ResponseMatchSchedule;
import com.lannovik.dida.droid.rest.service.MatchApiService;
import com.lannovik.dida.droid.util.DidaDialogUtils;
import com.lannovik.dida.droid.util.DidaLoginUtils;
import com.lannovik.dida.droid.widget.swipe.SwipeRefreshLayout;

import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class MatchResultFragment extends DidaBaseFragment
        implements AbsListView.OnScrollListener,
        SwipeRefreshLayout.OnRefreshListener{
    private SwipeRefreshLayout srlList;
    private ListView lvMatchResult;
    /**
     * Full-screen no-data label, separate from the footer status text; it is shown only when page
     * 1 returns no items.
     */
    private TextView tvNoData;
    private TextView tvListInfo;
    private Dialog waitingDlg;
    private MatchResultListAdapter adapter;
    private View footerView;
    /**
     * True once the loaded row count reaches totalItemCount; it switches a scroll to the end from
     * a page request to a toast.
     */
    private boolean isLastPage = false;
    /**
     * Only footer-driven loads set this, so it guards scroll and refresh requests but not the
     * dialog-backed first load.
     */
    private boolean isFetching = false;
    private int totalItemCount;
    /**
     * Last visible list position, written by onScroll and read in onScrollStateChanged.
     */
    private int visibleLastIndex;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_match_result, container, false);
        srlList = (SwipeRefreshLayout) view.findViewById(R.id.srlList);
        tvNoData = (TextView) view.findViewById(R.id.tv_match_result_no_data);
        lvMatchResult = (ListView) view.findViewById(R.id.lv_match_result);
        adapter = new MatchResultListAdapter(getActivity(), R.layout.list_item_match_result);
        footerView = inflater.inflate(R.layout.list_footer_general, null);
        tvListInfo = (TextView) footerView.findViewById(R.id.tvListInfo);
        // The footer must be added before setAdapter so it sits after the result rows.
        lvMatchResult.addFooterView(footerView);
        lvMatchResult.setAdapter(adapter);
        lvMatchResult.setOnScrollListener(this);
        srlList.setOnRefreshListener(this);
        getMatchResult(1, true);
        return view;
    }

    /**
     * Loads one page of ten results; page 1 clears the adapter first, later pages append. The
     * showDialog flag decides whether progress shows as the reusable waiting dialog or as footer
     * text with the swipe spinner.
     */
    private void getMatchResult(final int page, final boolean showDialog) {
        MatchApiService service = RestClient.getMatchApiService(DidaLoginUtils.getToken());
        if (showDialog) {
            if (waitingDlg == null) {
                waitingDlg = DidaDialogUtils.showWaitingDialog(getActivity());
            } else {
                waitingDlg.show();
            }
        } else {
            isFetching = true;
            updateListInfo(null);
        }
        service.getMatchResult(MatchDetailActivity.matchId, page, 10, new Callback<ResponseMatchSchedule>() {
            @Override
            public void failure(RetrofitError error) {
                // Clears whichever loading indicator was started, then reports the error in the
                // footer.
                if (showDialog) {
                    if (waitingDlg != null && waitingDlg.isShowing()) {
                        waitingDlg.dismiss();
                    }
                } else {
                    isFetching = false;
                    srlList.setRefreshing(false);
                }
                updateListInfo(error);
            }

            @Override
            public void success(ResponseMatchSchedule matchSchedule, Response response) {
                if (showDialog) {
                    if (waitingDlg != null && waitingDlg.isShowing()) {
                        waitingDlg.dismiss();
                    }
                } else {
                    isFetching = false;
                    srlList.setRefreshing(false);
                }
                if (matchSchedule != null) {
                    totalItemCount = matchSchedule.getTotalItems();
                    if (page == 1) {
                        adapter.clear();
                    }
                    List<MatchSchedule> matchSchedules = matchSchedule.getItems();
                    // An empty later page leaves tvNoData as it was, so the label only reflects
                    // the first page.
                    if (matchSchedules.size() > 0) {
                        adapter.addListData(matchSchedules);
                        tvNoData.setVisibility(View.GONE);
                    } else if (page == 1){
                        tvNoData.setVisibility(View.VISIBLE);
                    }
                    // Example: total 15 with 10 rows loaded keeps isLastPage false; after page 2
                    // adds 5 rows it becomes true.
                    isLastPage = totalItemCount > adapter.getCount() ? false : true;
                    updateListInfo(null);
                }
            }
        });
    }
    /**
     * Footer priority is fetching, then error, then all-loaded; with nothing to report the footer
     * is hidden. Once all rows are loaded it stays visible only when the total is 0 or less.
     */
    private void updateListInfo(RetrofitError error) {
        if (isFetching) {
            tvListInfo.setVisibility(View.VISIBLE);
            tvListInfo.setText(R.string.msg_list_fetcthing);
        } else if (error != null) {
            tvListInfo.setVisibility(View.VISIBLE);
            tvListInfo.setText(DidaDialogUtils.getConnectionErrorMsg(getActivity(), error));
        } else if (isLastPage) {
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

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Index of the footer row, one past the last result when there are no headers; e.g. 20
        // results give lastIndex 20.
        int lastIndex = adapter.getCount() -1 + lvMatchResult.getHeaderViewsCount()
                + lvMatchResult.getFooterViewsCount();
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && visibleLastIndex == lastIndex && !isFetching) {
            if (isLastPage) {
                Toast.makeText(getActivity(), R.string.msg_data_load_full, Toast.LENGTH_SHORT).show();
            } else {
                // Uses the same page size of 10 as the request; 10 loaded rows gives page 2.
                int requestPage = adapter.getCount() / 10 + 1;
                getMatchResult(requestPage, false);
            }
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        visibleLastIndex = firstVisibleItem + visibleItemCount - 1;
    }

    @Override
    public void onRefresh() {
        // Ignores a refresh while a background page is loading, only stopping the spinner.
        if (isFetching) {
            srlList.setRefreshing(false);
        } else {
            adapter.clear();
            isLastPage = false;
            visibleLastIndex = 0;
            // Both status views are hidden so no stale message shows over the cleared list while
            // page 1 reloads.
            tvNoData.setVisibility(View.GONE);
            tvListInfo.setVisibility(View.GONE);
            getMatchResult(1, false);
        }
    }
}

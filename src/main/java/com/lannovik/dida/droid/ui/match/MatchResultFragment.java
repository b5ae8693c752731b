/*
 * Shows a paged list of match results for the match in MatchDetailActivity.matchId, requesting ten
 * items at a time. onCreateView builds the list with a status footer and loads page 1 behind a
 * waiting dialog. Scrolling to the last row while idle requests the next page, and pull-to-refresh
 * clears the adapter and reloads page 1. Every load goes through getMatchResult, whose callbacks
 * run on the main thread and update the shared totalItemCount, isLastPage and isFetching fields.
 * updateListInfo turns those fields into the footer text. Loads that show the dialog never set
 * isFetching, so only background loads block the scroll and refresh triggers.
 */
package com.lannovik.dida.droid.ui.match;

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
import com.lannovik.dida.droid.app.DidaBaseFragment;
import com.lannovik.dida.droid.bean.MatchSchedule;
import com.lannovik.dida.droid.rest.RestClient;
import com.lannovik.dida.droid.rest.RxJavaHelper;
import com.lannovik.dida.droid.rest.RxSubscriber;
import com.lannovik.dida.droid.rest.model.ResponseMatchSchedule;
import com.lannovik.dida.droid.rest.service.MatchApiService;
import com.lannovik.dida.droid.util.DidaDialogUtils;
import com.lannovik.dida.droid.util.DidaLoginUtils;
import com.lannovik.dida.droid.widget.swipe.SwipeRefreshLayout;

import java.util.List;

public class MatchResultFragment extends DidaBaseFragment implements AbsListView.OnScrollListener,
        SwipeRefreshLayout.OnRefreshListener {

    private SwipeRefreshLayout srlList;
    private ListView lvMatchResult;
    private MatchResultListAdapter adapter;
    private TextView tvListInfo;
    private TextView tvNoData;
    /**
     * Total reported by the latest successful response; compared with the adapter count to decide
     * isLastPage and read by updateListInfo to choose the empty text.
     */
    private int totalItemCount;
    private boolean isLastPage = false;
    /**
     * True only between the start and end of a load without the dialog; onScrollStateChanged and
     * onRefresh check it to avoid overlapping requests.
     */
    private boolean isFetching = false;

    private Dialog waitingDlg; // 加载数据对话框

    /**
     * Adapter position of the last visible row, headers and footer included; written by onScroll
     * and compared in onScrollStateChanged.
     */
    private int visibleLastIndex;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_match_result, container, false);

        srlList = (SwipeRefreshLayout)view.findViewById(R.id.srlList);
        tvNoData = (TextView) view.findViewById(R.id.tv_match_result_no_data);
        lvMatchResult = (ListView) view
                .findViewById(R.id.lv_match_result);
        adapter = new MatchResultListAdapter(getActivity(),
                R.layout.list_item_match_result);
        // The footer is attached before setAdapter, which older platform versions require for
        // footer views.
        View footerView = inflater.inflate(R.layout.list_footer_general, null);
        tvListInfo = (TextView) footerView.findViewById(R.id.tvListInfo);
        lvMatchResult.addFooterView(footerView);
        lvMatchResult.setAdapter(adapter);
        lvMatchResult.setOnScrollListener(this);
        srlList.setOnRefreshListener(this);
        // The first load uses the dialog, so isFetching stays false and the footer stays hidden
        // until the response arrives.
        getMatchResult(1, true);

        return view;
    }

    /**
     * 获得赛果
     */
    private void getMatchResult(final int page, final boolean showDialog) {

        // 1.获取服务接口
        MatchApiService apiService = RestClient
                .getMatchApiService(DidaLoginUtils.getToken());

        // 2.判断是否显示对话框
        if (showDialog) {
            if (waitingDlg == null) {
                waitingDlg = DidaDialogUtils.showWaitingDialog(getActivity());
            } else {
                waitingDlg.show();
            }
        } else {
            // Background loads mark the fetch and show the fetching text in the footer before the
            // request is sent.
            isFetching = true;
            updateListInfo();
        }

        // 3.调用服务接口
        apiService.getMatchResult(MatchDetailActivity.matchId, page, 10)
                .compose(RxJavaHelper.<ResponseMatchSchedule>observeOnMainThread())
                .subscribe(new RxSubscriber<ResponseMatchSchedule>(getActivity()) {
                    @Override
                    public void onSuccess(ResponseMatchSchedule matchSchedule) {
                        if (showDialog){
                            if ((waitingDlg != null) && (waitingDlg.isShowing())) {
                                waitingDlg.dismiss();
                            }
                        }else {
                            isFetching = false;
                            srlList.setRefreshing(false);
                        }

                        totalItemCount = matchSchedule.getTotalItems();
                        if (matchSchedule != null) {
                            // Page 1 replaces the list contents, while any later page appends to
                            // the rows already shown.
                            if (page == 1) {
                                adapter.clear();
                            }
                            List<MatchSchedule> matchSchedules = matchSchedule.getItems();

                            if(matchSchedules.size()>0) {
                                adapter.addListData(matchSchedules);
                                tvNoData.setVisibility(View.GONE);//隐藏无数据对话框
                            } else {
                                // An empty later page leaves the existing rows and the no-data
                                // view as they are.
                                if(page == 1) {
                                    tvNoData.setVisibility(View.VISIBLE);//显示无数据对话框
                                }
                            }

                            // The list is complete once the adapter holds at least the reported
                            // total; for example, with a total of 23, pages of 10, 10 and 3 give a
                            // count of 23, and no more pages are requested.
                            isLastPage = totalItemCount > adapter.getCount() ? false
                                    : true;
                            updateListInfo();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // After the base subscriber has run, the same dialog and fetch cleanup as
                        // on success runs, and the list and isLastPage keep their previous values.
                        super.onError(e);

                        if (showDialog){
                            if ((waitingDlg != null) && (waitingDlg.isShowing())) {
                                waitingDlg.dismiss();
                            }
                        }else {
                            isFetching = false;
                            srlList.setRefreshing(false);
                        }

                        updateListInfo();
                    }
                });
    }


    /**
     * 更新信息
     */
    private void updateListInfo() {
        if (isFetching) {
            tvListInfo.setVisibility(View.VISIBLE);
            tvListInfo.setText(R.string.msg_list_fetcthing);
        } else if (isLastPage) {
            tvListInfo.setVisibility(View.VISIBLE);
            // On the last page, a total of zero or less shows the empty text; otherwise the
            // finished text is set but the footer is hidden.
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
        // The index of the footer row: with 10 items, no headers and one footer it is 10, which
        // matches visibleLastIndex once the footer scrolls into view.
        int lastIndex = adapter.getCount() - 1
                + lvMatchResult.getHeaderViewsCount()
                + lvMatchResult.getFooterViewsCount(); // 最后一项索引

        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
                && visibleLastIndex == lastIndex && !isFetching) // 滚到最后一行
        {
            if(isLastPage) {
                Toast.makeText(getActivity(), R.string.msg_data_load_full, Toast.LENGTH_SHORT).show();
            }else{


                // The next page is derived from the rows already loaded, ten per page; for
                // example, 20 rows give 20 / 10 + 1 = page 3.
                int requestPage = adapter.getCount() / 10 + 1;
                getMatchResult(requestPage, false);
            }
        }
    }


    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // The last visible position is recorded on every scroll so the idle check can compare it
        // with the footer index.
        visibleLastIndex = firstVisibleItem + visibleItemCount - 1;
    }


    @Override
    public void onRefresh() {
        // A refresh resets the paging state and reloads page 1 without the dialog; during a
        // running fetch it only stops the spinner.
        if (!isFetching) {
            adapter.clear();
            isLastPage = false;
            visibleLastIndex = 0;
            tvNoData.setVisibility(View.GONE);
            tvListInfo.setVisibility(View.GONE);
            getMatchResult(1, false);
        } else {
            srlList.setRefreshing(false);
        }
    }

}

/*
 * Shows the paged schedule for the match in MatchDetailActivity.matchId, ten MatchSchedule entries
 * per request, through MatchApiService and a MatchScheduleListAdapter. onCreateView loads page 1
 * behind a waiting dialog. Later pages are fetched when the list stops scrolling with its footer
 * visible, and a pull-to-refresh starts again from page 1. Request callbacks set isFetching,
 * isLastPage and totalItemCount, and updateListInfo maps them to footer text. tvNodata is shown
 * when the first page is empty.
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
import com.lannovik.dida.droid.adapter.MatchScheduleListAdapter;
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

public class MatchScheduleFragment extends DidaBaseFragment
        implements AbsListView.OnScrollListener,
        SwipeRefreshLayout.OnRefreshListener {
    private SwipeRefreshLayout srlList;
    private ListView lvMatchSchedule;
    /**
     * Shown only when page 1 comes back with no items; hidden again as soon as any page delivers
     * rows.
     */
    private TextView tvNodata;
    private TextView tvListInfo;
    private Dialog waitingDlg;
    private MatchScheduleListAdapter adapter;
    private View footerView;
    /**
     * Turns true when loaded rows reach the server total; it then makes a scroll to the end show a
     * toast rather than a request.
     */
    private boolean isLastPage = false;
    /**
     * Raised only for scroll and refresh loads; the dialog-backed first load leaves it false.
     */
    private boolean isFetching = false;
    private int totalItemCount;
    /**
     * Last visible list position, set in onScroll and checked against the footer position when
     * scrolling goes idle.
     */
    private int visibleLastIndex;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_match_schedule, container, false);
        tvNodata = (TextView) view.findViewById(R.id.tv_match_schedule_no_data);
        srlList = (SwipeRefreshLayout) view.findViewById(R.id.srlList);
        lvMatchSchedule = (ListView) view.findViewById(R.id.lv_match_schedule);
        adapter = new MatchScheduleListAdapter(getActivity(), R.layout.list_item_match_schedule);
        footerView = inflater.inflate(R.layout.list_footer_general, null);
        tvListInfo = (TextView) footerView.findViewById(R.id.tvListInfo);
        // Footer added ahead of setAdapter so it follows the schedule rows and holds the status
        // text.
        lvMatchSchedule.addFooterView(footerView);
        lvMatchSchedule.setAdapter(adapter);
        lvMatchSchedule.setOnScrollListener(this);
        srlList.setOnRefreshListener(this);
        getMatchSchedule(1, true);
        return view;
    }

    /**
     * Fetches one page of ten schedule entries; page 1 empties the adapter before adding, other
     * pages append. With showDialog the waiting dialog (created once, then reused) marks progress;
     * otherwise the footer text and the swipe spinner do.
     */
    private void getMatchSchedule(final int page, final boolean showDialog) {
        MatchApiService service = RestClient.getMatchApiService(DidaLoginUtils.getToken(getActivity()));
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
        service.getMatchSchedule(MatchDetailActivity.matchId, page, 10, new Callback<ResponseMatchSchedule>() {
            @Override
            public void failure(RetrofitError error) {
                // Removes whichever loading indicator showDialog chose, then puts the error
                // message into the footer.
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
                    if (matchSchedules.size() > 0) {
                        tvNodata.setVisibility(View.GONE);
                        adapter.addListData(matchSchedules);
                    } else if (page == 1){
                        tvNodata.setVisibility(View.VISIBLE);
                    }

                    // Example: with a total of 12, one page of 10 rows leaves isLastPage false;
                    // page 2 brings the count to 12 and sets it true.
                    isLastPage = totalItemCount > adapter.getCount() ? false : true;
                    updateListInfo(null);
                }
            }
        });
    }
    /**
     * Checks fetching, then error, then all-loaded, in that order, and hides the footer otherwise.
     * After a full load the footer stays visible only for a total of 0 or less, showing the
     * empty-list text.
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
        // Footer row position; with 30 entries, no header and one footer it is 30, matching
        // visibleLastIndex when the footer is on screen.
        int lastIndex = adapter.getCount() -1 + lvMatchSchedule.getHeaderViewsCount()
                + lvMatchSchedule.getFooterViewsCount();
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && visibleLastIndex == lastIndex && !isFetching) {
            if (isLastPage) {
                Toast.makeText(getActivity(), R.string.msg_data_load_full, Toast.LENGTH_SHORT).show();
            } else {
                // Divides by the same page size of 10 used in the request; 30 loaded rows gives
                // page 4.
                int requestPage = adapter.getCount() / 10 + 1;
                getMatchSchedule(requestPage, false);
            }
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        visibleLastIndex = firstVisibleItem + visibleItemCount - 1;
    }

    @Override
    public void onRefresh() {
        // During a background load a refresh just stops the spinner, so requests never overlap.
        if (isFetching) {
            srlList.setRefreshing(false);
        } else {
            adapter.clear();
            isLastPage = false;
            // Reset so the previous last-visible position cannot line up with the footer of the
            // emptied list.
            visibleLastIndex = 0;
            getMatchSchedule(1, false);
        }
    }
}

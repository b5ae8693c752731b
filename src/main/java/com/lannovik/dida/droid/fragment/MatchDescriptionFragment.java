/*
 * Shows a paged list of descriptions for the match whose id is held in the static
 * MatchDetailActivity.matchId, requesting ten items at a time through MatchApiService.
 * onCreateView wires the list, footer and listeners, then loads page 1 behind a waiting dialog.
 * Later pages are requested from onScrollStateChanged when scrolling stops with the footer row on
 * screen, and pull-to-refresh reloads page 1. The fields isFetching, isLastPage and totalItemCount
 * are written by the request callbacks and read by updateListInfo to pick the footer text. Tapping
 * a row opens a detail screen for that description.
 */
package com.lannovik.dida.droid.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lannovik.dida.droid.R;
import com.lannovik.dida.droid.activity.MatchDescriptionDetailActivity;
import com.lannovik.dida.droid.activity.MatchDetailActivity;
import com.lannovik.dida.droid.adapter.MatchDescriptionListAdapter;
import com.lannovik.dida.droid.app.DidaBaseFragment;
import com.lannovik.dida.droid.bean.MatchDescription;
import com.lannovik.dida.droid.rest.RestClient;
import com.lannovik.dida.droid.rest.model.ResponseMatchDescription;
import com.lannovik.dida.droid.rest.service.MatchApiService;
import com.lannovik.dida.droid.util.DidaDialogUtils;
import com.lannovik.dida.droid.util.DidaLoginUtils;
import com.lannovik.dida.droid.widget.swipe.SwipeRefreshLayout;

import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class MatchDescriptionFragment extends DidaBaseFragment
        implements SwipeRefreshLayout.OnRefreshListener, AbsListView.OnScrollListener,
        AdapterView.OnItemClickListener {
    private SwipeRefreshLayout srlList;
    private ListView lvMatchDescription;
    private TextView tvListInfo;
    private MatchDescriptionListAdapter adapter;
    private View footerView;
    /**
     * Becomes true once the adapter holds at least totalItemCount rows; after that a scroll to the
     * end shows a toast instead of requesting more.
     */
    private boolean isLastPage = false;
    /**
     * Set only by footer-driven loads (scroll or refresh), not by the dialog-backed first load; it
     * stops a second background request from starting.
     */
    private boolean isFetching = false;
    /**
     * Total reported by the last successful response; a value of 0 or less makes the footer show
     * the empty-list message.
     */
    private int totalItemCount;
    private Dialog waitingDlg;
    /**
     * List position of the last visible row, kept current by onScroll and compared with the footer
     * position in onScrollStateChanged.
     */
    private int visibleLastIndex;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_match_description, container, false);

        srlList = (SwipeRefreshLayout) view.findViewById(R.id.srlList);
        lvMatchDescription = (ListView) view.findViewById(R.id.lv_match_description);
        adapter = new MatchDescriptionListAdapter(getActivity(), R.layout.list_item_match_description);
        // The footer is inflated without a parent and added before setAdapter; its tvListInfo
        // carries the loading, error and empty status text.
        footerView = inflater.inflate(R.layout.list_footer_general, null);
        tvListInfo = (TextView) footerView.findViewById(R.id.tvListInfo);

        lvMatchDescription.addFooterView(footerView);
        lvMatchDescription.setAdapter(adapter);
        // The first load uses the blocking dialog rather than the footer status.
        getMatchDescription(1, true);
        srlList.setOnRefreshListener(this);
        lvMatchDescription.setOnScrollListener(this);
        lvMatchDescription.setOnItemClickListener(this);
        return view;
    }

    /**
     * Requests one page of ten; page 1 replaces the adapter contents and any other page appends.
     * With showDialog the waiting dialog is created once and reused on later calls; otherwise the
     * footer shows the fetching text and the swipe spinner is stopped when the call completes.
     */
    private void getMatchDescription(final int page, final boolean showDialog) {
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

        service.getMatchDescription(MatchDetailActivity.matchId, page, 10, new Callback<ResponseMatchDescription>() {
            @Override
            public void failure(RetrofitError error) {
                // Each outcome undoes the same loading state that showDialog selected before the
                // request, then refreshes the footer.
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
            public void success(ResponseMatchDescription matchDescription, Response response) {
                if (showDialog) {
                    if (waitingDlg != null && waitingDlg.isShowing()) {
                        waitingDlg.dismiss();
                    }
                } else {
                    isFetching = false;
                    srlList.setRefreshing(false);
                }
                if (matchDescription != null) {
                    totalItemCount = matchDescription.getTotalItems();
                    // Page 1 replaces whatever the adapter already holds.
                    if (page == 1) {
                        adapter.clear();
                    }
                    List<MatchDescription> matchDescriptions = matchDescription.getItems();
                    adapter.addListData(matchDescriptions);
                    // Example: a total of 23 with 20 rows loaded leaves isLastPage false; once the
                    // third page brings the count to 23 it turns true.
                    isLastPage = totalItemCount > adapter.getCount() ? false : true;
                    updateListInfo(null);
                }
            }
        });
    }

    /**
     * Picks footer text by priority: fetching first, then the error, then the all-loaded state;
     * otherwise the footer is hidden. When everything is loaded the text stays visible only for an
     * empty list.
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
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Position of the footer row: with 10 items, no header and one footer, lastIndex is 10,
        // which equals visibleLastIndex while the footer is on screen.
        int lastIndex = adapter.getCount() -1 + lvMatchDescription.getHeaderViewsCount()
                + lvMatchDescription.getFooterViewsCount();
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && visibleLastIndex == lastIndex && !isFetching) {
            if (isLastPage) {
                Toast.makeText(getActivity(), R.string.msg_data_load_full, Toast.LENGTH_SHORT).show();
            } else {
                // The divisor must match the page size of 10 used in the request; 20 loaded rows
                // gives page 3.
                int requestPage = adapter.getCount() / 10 + 1;
                getMatchDescription(requestPage, false);
            }
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        visibleLastIndex = firstVisibleItem + visibleItemCount - 1;
    }

    @Override
    public void onRefresh() {
        // A refresh during a background load only stops the spinner, so two loads never run
        // together.
        if (isFetching) {
            srlList.setRefreshing(false);
        } else {
            adapter.clear();
            isLastPage = false;
            // Reset so the old last-visible position cannot match the footer position of the
            // now-empty list.
            visibleLastIndex = 0;
            getMatchDescription(1, false);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Header rows are subtracted so that taps on a header or on the footer fall outside
        // 0..count-1 and are ignored.
        int realPosition = position - lvMatchDescription.getHeaderViewsCount();
        if (adapter != null && realPosition >= 0 && realPosition <= adapter.getCount() - 1) {
            MatchDescription matchDescription = adapter.getItem(position);
            if (matchDescription != null) {
                Intent intent = new Intent(getActivity(), MatchDescriptionDetailActivity.class);
                // Only the description id is handed to the detail screen.
                intent.putExtra(MatchDescriptionDetailActivity.PARAM_MATCH_DESCRIPTION_ID, matchDescription.getId());
                startActivity(intent);
            }
        }
    }
}

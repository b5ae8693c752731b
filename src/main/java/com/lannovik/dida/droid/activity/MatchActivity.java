/*
 * Shows a paged list of matches of one game type, fetched from the match API ten at a time, with a
 * status line in the list footer. getMatches runs every load. Its callbacks update the adapter,
 * totalItemCount, isLastPage and isFetching, and updateListInfo turns those fields into the footer
 * text. Three paths start a load: onCreate loads the first page under a waiting dialog, scrolling
 * to the bottom requests the next page, and swipe-to-refresh reloads from page one. isFetching is
 * set only by non-dialog loads, so only those loads block the scroll and refresh handlers from
 * starting another request.
 */
package com.lannovik.dida.droid.activity;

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
import com.lannovik.dida.droid.adapter.MatchListAdapter;
import com.lannovik.dida.droid.app.DidaBaseActivity;
import com.lannovik.dida.droid.bean.Match;
import com.lannovik.dida.droid.rest.RestClient;
import com.lannovik.dida.droid.rest.model.ResponseMatch;
import com.lannovik.dida.droid.rest.service.MatchApiService;
import com.lannovik.dida.droid.util.DidaDialogUtils;
import com.lannovik.dida.droid.util.DidaLoginUtils;
import com.lannovik.dida.droid.widget.swipe.SwipeRefreshLayout;

import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class MatchActivity extends DidaBaseActivity implements AbsListView.OnScrollListener, SwipeRefreshLayout.OnRefreshListener, AdapterView.OnItemClickListener {
    /**
     * Sent as the first argument of every getMatches request, so the list only ever holds this one
     * game type.
     */
    private String GAME_TYPE = "1";
    private ListView lvMatch;
    private MatchListAdapter adapter;

    private Dialog waitingDlg;

    private TextView tvListInfo;
    private TextView tvBack;
    private View footerView;

    /**
     * Position of the last visible row, footer included; onScroll writes it and
     * onScrollStateChanged compares it with the footer position.
     */
    private int visibleLastIndex;
    /**
     * Total item count reported by the server, not the number loaded so far; updateListInfo uses a
     * value of zero or less to tell an empty result apart from a finished one.
     */
    private int totalItemCount;
    private boolean isLastPage = false;
    private boolean isFetching = false;

    private SwipeRefreshLayout srlList;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_discover_match);

        initView();
        getMatches(1, true);
    }

    /**
     * page is one-based. showDialog picks the indicator: a blocking waiting dialog for the first
     * load, or the footer text plus the refresh spinner for later loads. The dialog is created
     * once and then reused.
     */
    private void getMatches(final int page, final boolean showDialog) {
        MatchApiService apiService = RestClient.getMatchApiService(DidaLoginUtils.getToken());
        if(showDialog) {
            if(waitingDlg == null) {
                waitingDlg = DidaDialogUtils.showWaitingDialog(MatchActivity.this);
            } else {
                waitingDlg.show();
            }
        } else {
            // The flag is set before the request, so a second scroll or refresh that arrives while
            // this request runs is ignored; updateListInfo then shows the fetching message in the
            // footer.
            isFetching = true;
            updateListInfo(null);
        }

        // The page size of 10 here must match the divisor in onScrollStateChanged, or the next
        // page number will be computed wrongly.
        apiService.getMatches(GAME_TYPE, page, 10, new Callback<ResponseMatch>() {
            @Override
            public void success(ResponseMatch responseMatch, Response response) {
                // Each callback undoes the indicator that the same showDialog value turned on, so
                // the spinner and isFetching are reset even when the response body is null.
                if (showDialog) {
                    if (waitingDlg != null && waitingDlg.isShowing()) {
                        waitingDlg.dismiss();
                    }
                } else {
                    isFetching = false;
                    srlList.setRefreshing(false);
                }

                if (responseMatch != null) {
                    // Page one replaces the list instead of appending to it, so a refresh does not
                    // leave duplicate rows.
                    if(page == 1) {
                        adapter.clear();
                    }

                    totalItemCount = responseMatch.getTotalItems();
                    List<Match> matches = responseMatch.getItems();
                    adapter.addListData(matches);
                    // The list counts as complete once the adapter holds at least the server
                    // total. For example, with a total of 25 items, pages 1 to 3 give a count of
                    // 25, so isLastPage becomes true.
                    isLastPage = totalItemCount > (adapter.getCount()) ? false : true;
                    updateListInfo(null);
                }
            }

            @Override
            public void failure(RetrofitError error) {
                if (showDialog) {
                    // Unlike success, this branch also checks isFinishing, so it skips the dismiss
                    // while the activity is finishing.
                    if (waitingDlg != null && waitingDlg.isShowing() && !isFinishing()) {
                        waitingDlg.dismiss();
                    }
                } else {
                    isFetching = false;
                    srlList.setRefreshing(false);
                }
                // The error reaches the footer because isFetching has already been cleared, so
                // updateListInfo falls through to its error branch.
                updateListInfo(error);
            }
        });

    }

    /**
     * Sets the footer from the current state, checked in this order: a fetch in progress, then an
     * error, then the last-page state. If more pages remain, the footer is hidden.
     */
    private void updateListInfo(RetrofitError error) {
        if(isFetching) {
            tvListInfo.setVisibility(View.VISIBLE);
            tvListInfo.setText(R.string.msg_list_fetcthing);
        } else if(error != null) {
            tvListInfo.setVisibility(View.VISIBLE);
            tvListInfo.setText(DidaDialogUtils.getConnectionErrorMsg(this, error));
        } else {
            if(isLastPage) {
                tvListInfo.setVisibility(View.VISIBLE);
                // The empty-list message is shown only when the server total is zero or less. A
                // completed, non-empty list ends up with the footer hidden.
                if(totalItemCount <= 0) {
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
        tvBack = (TextView) findViewById(R.id.tv_back);

        adapter = new MatchListAdapter(this, R.layout.list_item_match);
        footerView = View.inflate(this, R.layout.list_footer_general, null);
        tvListInfo = (TextView) footerView.findViewById(R.id.tvListInfo);

        // The footer is added before setAdapter because older platform versions only accept a
        // footer view before the adapter is set.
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
        // Index of the last row, counting the header and footer views, which here is the footer
        // itself. For example, with 10 items, no header and one footer, the value is 10.
        int lastIndex = adapter.getCount() - 1 + lvMatch.getHeaderViewsCount() + lvMatch.getFooterViewsCount();
        if(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
                && visibleLastIndex == lastIndex && !isFetching) {
            if (isLastPage) {
                Toast.makeText(MatchActivity.this, R.string.msg_data_load_full, Toast.LENGTH_SHORT).show();
            } else {
                // Assumes every loaded page was full. For example, 20 loaded items give 20/10 + 1
                // = page 3.
                int requestPage = adapter.getCount()/10 + 1;
                getMatches(requestPage, false);

            }
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        visibleLastIndex = firstVisibleItem + visibleItemCount - 1;
    }

    @Override
    public void onRefresh() {
        // During a background fetch, the refresh only cancels its own spinner, so two requests
        // never run together.
        if(isFetching) {
            srlList.setRefreshing(false);
        } else {
            adapter.clear();
            isLastPage = false;
            // Reset along with the list, so an old bottom position cannot trigger a next-page load
            // before the new data arrives.
            visibleLastIndex = 0;
            getMatches(1, false);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Subtracts the header rows. The upper bound check rejects taps on the footer row, which
        // sits just past the last item.
        int realPosition = position - lvMatch.getHeaderViewsCount();
        if(adapter == null || realPosition < 0 || realPosition > adapter.getCount() -1) {
            return;
        }

        Match match = adapter.getItem(position);
        if (match != null) {
            Intent intent = new Intent(MatchActivity.this,MatchDetailActivity. class);
            intent.putExtra(MatchDetailActivity.PARAM_MATCH_ID, match.getId());
            startActivity(intent);
        }
    }
}

/*
 * Lists matches fetched from the REST match service in pages of 10 and opens a detail activity for
 * the tapped item. The first load shows a waiting dialog. Pull-to-refresh and scrolling to the
 * list's last row load quietly, with progress shown as text in a list footer. The fields
 * isFetching, isLastPage and totalItemCount are shared by the fetch callbacks, the scroll handler
 * and updateListInfo, and together they decide whether another page may be requested and what the
 * footer says.
 */
package com.lannovik.dida.droid.ui.alliance;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lannovik.dida.droid.R;
import com.lannovik.dida.droid.app.DidaBaseFragment;
import com.lannovik.dida.droid.bean.Match;
import com.lannovik.dida.droid.rest.RestClient;
import com.lannovik.dida.droid.rest.RxJavaHelper;
import com.lannovik.dida.droid.rest.RxSubscriber;
import com.lannovik.dida.droid.rest.model.ResponseMatch;
import com.lannovik.dida.droid.rest.service.MatchApiService;
import com.lannovik.dida.droid.ui.match.MatchDetailActivity;
import com.lannovik.dida.droid.ui.match.MatchListAdapter;
import com.lannovik.dida.droid.util.DidaDialogUtils;
import com.lannovik.dida.droid.util.DidaLoginUtils;
import com.lannovik.dida.droid.widget.swipe.SwipeRefreshLayout;

import java.util.List;

public class MathFragment extends DidaBaseFragment implements AbsListView.OnScrollListener,
        SwipeRefreshLayout.OnRefreshListener, AdapterView.OnItemClickListener {
    private SwipeRefreshLayout srlList;
    private Dialog waitingDlg;
    private ListView lvMatch;
    private TextView tvListInfo;
    private MatchListAdapter adapter;
    private TextView tvBack;
    private View mPage;
    /**
     * Game type passed as the first argument of every getMatches request.
     */
    private String GAME_TYPE = "1";
    /**
     * Recomputed after each successful response; reset to false by onRefresh.
     */
    private boolean isLastPage = false;
    /**
     * Position of the last visible row, including header and footer rows, kept current by
     * onScroll.
     */
    private int visibleLastIndex;
    /**
     * Total reported by the server. The onScroll parameter of the same name shadows this field and
     * does not update it.
     */
    private int totalItemCount;
    /**
     * Set only for fetches without the dialog. It blocks further load-more requests and refreshes
     * while such a fetch is running.
     */
    private boolean isFetching = false;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        mPage = inflater.inflate(R.layout.activity_discover_match, container, false);
        initView();
        // The initial load uses the dialog path, so isFetching stays false during it.
        getMatches(1, true);
        return mPage;
    }

    private void getMatches(final int page, final boolean showDialog) {
        MatchApiService apiService = RestClient.getMatchApiService(DidaLoginUtils.getToken());
        if (showDialog) {
            // The dialog is created once and reused by later dialog loads.
            if (waitingDlg == null) {
                waitingDlg = DidaDialogUtils.showWaitingDialog(getActivity());
            } else {
                waitingDlg.show();
            }
        } else {
            // The footer shows the loading text until the request finishes.
            isFetching = true;
            updateListInfo();
        }
        // The page size of 10 must match the divisor used to compute the next page in
        // onScrollStateChanged.
        apiService.getMatches(GAME_TYPE, page, 10).compose(RxJavaHelper.<ResponseMatch>observeOnMainThread())
                .subscribe(new RxSubscriber<ResponseMatch>(getActivity()) {
                    @Override
                    public void onSuccess(ResponseMatch responseMatch) {
                        if (showDialog) {
                            if (waitingDlg != null && waitingDlg.isShowing()) {
                                waitingDlg.dismiss();
                            }
                        } else {
                            isFetching = false;
                            srlList.setRefreshing(false);
                        }
                        if (responseMatch != null) {
                            // Page 1 replaces the list contents instead of appending to them.
                            if (page == 1) {
                                adapter.clear();
                            }
                            totalItemCount = responseMatch.getTotalItems();
                            List<Match> matches = responseMatch.getItems();
                            adapter.addListData(matches);
                            // 是否已加载到最后一页
                            isLastPage = totalItemCount > adapter.getCount() ? false : true;
                            updateListInfo();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        if (showDialog) {
                            if (waitingDlg != null && waitingDlg.isShowing()
                                    && !getActivity().isFinishing()) {
                                waitingDlg.dismiss();
                            }
                        } else {
                            isFetching = false;
                            srlList.setRefreshing(false);
                        }
                        // On error, the list and isLastPage are left unchanged; only the footer is
                        // refreshed to reflect that fetching has stopped.
                        updateListInfo();

                    }
                });

    }

    /**
     * 更新列表状态
     */
    private void updateListInfo() {
        // Precedence is fetching, then last page, then hidden. On the last page the footer stays
        // visible only to show the empty message when the total is 0 or less; otherwise its text
        // is set but the view is hidden.
        if (isFetching) {
            tvListInfo.setVisibility(View.VISIBLE);
            tvListInfo.setText(R.string.msg_list_fetcthing);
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


    private void initView() {
        srlList = (SwipeRefreshLayout) mPage.findViewById(R.id.srlList);
        lvMatch = (ListView) mPage.findViewById(R.id.lv_discover_match);
        adapter = new MatchListAdapter(getActivity(), R.layout.list_item_match);
        View footerView = View.inflate(getActivity(), R.layout.list_footer_general, null);
        tvListInfo = (TextView) footerView.findViewById(R.id.tvListInfo);
        //添加页脚（正在加载中...）
        lvMatch.addFooterView(footerView);
        lvMatch.setAdapter(adapter);
        lvMatch.setOnScrollListener(this);
        lvMatch.setOnItemClickListener(this);
        srlList.setOnRefreshListener(this);

    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Index of the final row including header and footer rows, so it is the footer's position.
        // With 20 items, no headers and one footer, it is 20.
        int lastIndex = adapter.getCount() - 1 + lvMatch.getHeaderViewsCount() + lvMatch.getFooterViewsCount();
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && visibleLastIndex == lastIndex
                && !isFetching) {
            if (isLastPage) {
                Toast.makeText(getActivity(), R.string.msg_data_load_full, Toast.LENGTH_SHORT).show();
            } else {
                // Next page from the loaded count. For example, 20 items gives (20 / 10) + 1 = 3.
                int requestPage = (adapter.getCount() / 10) + 1;
                getMatches(requestPage, false);
            }
        }

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Absolute index of the last visible row, which includes header and footer rows.
        visibleLastIndex = firstVisibleItem + visibleItemCount - 1;
    }

    /****** 下拉获取最新数据 *******/
    @Override
    public void onRefresh() {
        // A refresh during a quiet fetch is cancelled at once rather than queued.
        if (isFetching) {
            srlList.setRefreshing(false);
        } else {
            //清空数据，并获取最新数据
            adapter.clear();
            // Resetting these lets scrolling request more pages again after the refresh.
            isLastPage = false;
            visibleLastIndex =0;
            getMatches(1, false);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Headers are subtracted. A tap on the footer gives realPosition equal to the item count,
        // which the range check rejects.
        int realPosition = position - lvMatch.getHeaderViewsCount();
        if (adapter != null && realPosition >= 0 && realPosition <= adapter.getCount() - 1) {
            Match match = adapter.getItem(position);
            if (match != null) {
                Intent intent = new Intent(getActivity(), MatchDetailActivity.class);
                intent.putExtra(MatchDetailActivity.PARAM_MATCH_ID, match.getId());
                startActivity(intent);
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The dialog may still be showing if a dialog load is pending when the view goes away.
        if (waitingDlg != null && waitingDlg.isShowing()) {
            waitingDlg.dismiss();
        }


    }

}

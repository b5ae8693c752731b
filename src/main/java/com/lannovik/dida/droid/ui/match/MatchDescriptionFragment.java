/*
 * Lists the descriptions of the current match in pages of 10, with pull-to-refresh, load-more on
 * scroll, and a tap on a row opening the detail screen. getMatchDescription is the single fetch
 * path: page 1 clears the adapter, other pages append, and the total count from the response
 * decides isLastPage. The fetch callbacks, the scroll listener and updateListInfo share
 * isFetching, isLastPage and totalItemCount, and updateListInfo turns them into the footer text.
 * The first load shows a waiting dialog instead of the footer; later loads use the footer and the
 * refresh spinner.
 */
package com.lannovik.dida.droid.ui.match;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lannovik.dida.droid.R;
import com.lannovik.dida.droid.app.DidaBaseFragment;
import com.lannovik.dida.droid.bean.MatchDescription;
import com.lannovik.dida.droid.rest.RestClient;
import com.lannovik.dida.droid.rest.RxJavaHelper;
import com.lannovik.dida.droid.rest.RxSubscriber;
import com.lannovik.dida.droid.rest.model.ResponseMatchDescription;
import com.lannovik.dida.droid.rest.service.MatchApiService;
import com.lannovik.dida.droid.util.DidaDialogUtils;
import com.lannovik.dida.droid.util.DidaLoginUtils;
import com.lannovik.dida.droid.widget.swipe.SwipeRefreshLayout;

import java.util.List;

/**
 * 比赛的比赛简述列表
 */
public class MatchDescriptionFragment extends DidaBaseFragment implements SwipeRefreshLayout.OnRefreshListener, AbsListView.OnScrollListener, AdapterView.OnItemClickListener {

    private SwipeRefreshLayout srlList;
    private ListView lvMatchDescription; // 比赛简述
    private MatchDescriptionListAdapter adapter;

    private Dialog waitingDlg; // progress dialog
    private boolean isLastPage = false; // 是否是最后一页
    private boolean isFetching = false; // 是否正在获取数据
    /**
     * Index of the last visible row, headers and footer included; onScroll updates it and
     * onScrollStateChanged compares it.
     */
    private int visibleLastIndex; // 当前可见的位置
    private TextView tvListInfo; // 脚布局文本信息
    /**
     * Server-reported total, recorded on each successful fetch; inside onScroll the parameter of
     * the same name hides this field.
     */
    private int totalItemCount;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_match_description, container, false);
        srlList = (SwipeRefreshLayout) view.findViewById(R.id.srlList);
        lvMatchDescription = (ListView) view.findViewById(R.id.lv_match_description);
        adapter = new MatchDescriptionListAdapter(getActivity(), R.layout.list_item_match_description);
        // 添加加载信息ListView脚布局
        View footerView = inflater.inflate(R.layout.list_footer_general, null);
        tvListInfo = (TextView) footerView.findViewById(R.id.tvListInfo);
        // The footer takes a list position of its own, which onScrollStateChanged and onItemClick
        // both allow for.
        lvMatchDescription.addFooterView(footerView);
        lvMatchDescription.setAdapter(adapter);

        getMatchDescription(1, true); // 取比赛简述列表
        srlList.setOnRefreshListener(this); // 设置监听
        lvMatchDescription.setOnScrollListener(this);
        lvMatchDescription.setOnItemClickListener(this);
        return view;
    }

    /**
     * 获取比赛简述列表
     *
     * @param page
     * @param showDialog 获取列表是是否显示进度条
     */
    private void getMatchDescription(final int page, final boolean showDialog) {
        MatchApiService service = RestClient.getMatchApiService(DidaLoginUtils.getToken());
        if (showDialog) {
            // The dialog is created once and shown again on later dialog loads.
            if (waitingDlg == null) {
                waitingDlg = DidaDialogUtils.showWaitingDialog(getActivity());
            } else {
                waitingDlg.show();
            }
        } else {
            // Only the non-dialog path sets isFetching, so only refresh and next-page loads block
            // further loads and show the fetching footer.
            isFetching = true;
            updateListInfo(); // 首次进入页面不显示，因为显示dialog
        }
        // Page size is fixed at 10, the same number onScrollStateChanged divides by to pick the
        // next page.
        service.getMatchDescription(MatchDetailActivity.matchId, page, 10)
                .compose(RxJavaHelper.<ResponseMatchDescription>observeOnMainThread())
                .subscribe(new RxSubscriber<ResponseMatchDescription>(getActivity()) {
                    @Override
                    public void onSuccess(ResponseMatchDescription matchDescription) {
                        if (showDialog) {
                            if (waitingDlg != null && waitingDlg.isShowing())
                                waitingDlg.dismiss();
                        } else {
                            isFetching = false;
                            srlList.setRefreshing(false);
                        }
                        totalItemCount = matchDescription.getTotalItems(); // 记录

                        if (matchDescription != null) {
                            if (page == 1) {
                                adapter.clear();
                            }
                            List<MatchDescription> matchDescriptions = matchDescription.getItems();
                            adapter.addListData(matchDescriptions); // 填充适配器数据
                            // Example: with a total of 25, after page 3 the adapter holds 25 rows
                            // and isLastPage becomes true; after page 2 it holds 20 and stays
                            // false.
                            isLastPage = (totalItemCount <= adapter.getCount() ? true : false); // 判断是否是最后一页
                            updateListInfo();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        if (showDialog) {
                            if (waitingDlg != null && waitingDlg.isShowing())
                                waitingDlg.dismiss();
                        } else {
                            isFetching = false;
                            srlList.setRefreshing(false);
                        }
                        // The footer is updated on error too, so the fetching text set before the
                        // request is replaced.
                        updateListInfo();
                    }
                });
    }

    /**
     * 更新脚布局信息
     */
    private void updateListInfo() {
        // Fetching wins; at the last page the footer shows the empty message only when the total
        // is zero or less and is otherwise hidden, as it is mid-list.
        if (isFetching) {
            tvListInfo.setVisibility(View.VISIBLE);
            tvListInfo.setText(R.string.msg_list_fetcthing);
        } else if (isLastPage) {
            tvListInfo.setVisibility(View.VISIBLE);
            if (totalItemCount <= 0)
                tvListInfo.setText(R.string.msg_list_emtpy);
            else {
                tvListInfo.setText(R.string.msg_timeline_list_fetched);
                tvListInfo.setVisibility(View.GONE);
            }
        } else {
            tvListInfo.setVisibility(View.GONE);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        int itemsLastIndex = adapter.getCount() - 1;
        // Position of the final row counting headers and footer: with 10 items, no header and one
        // footer it is 10, which is the footer itself.
        int lastIndex = itemsLastIndex + lvMatchDescription.getHeaderViewsCount() + lvMatchDescription.getFooterViewsCount();
        // A load starts only when scrolling stops with that final row visible and no non-dialog
        // fetch running.
        if (scrollState == OnScrollListener.SCROLL_STATE_IDLE
                && visibleLastIndex == lastIndex && !isFetching) {
            if (isLastPage) {
                Toast.makeText(getActivity(), R.string.msg_data_load_full, Toast.LENGTH_SHORT).show();
            } else {
                // Next page from rows already loaded: 20 rows give 20 / 10 + 1 = 3.
                int requestPage = adapter.getCount() / 10 + 1;
                getMatchDescription(requestPage, false); // 加载下一页
            }
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        visibleLastIndex = firstVisibleItem + visibleItemCount - 1;
    }

    @Override
    public void onRefresh() {
        // A refresh that arrives while a fetch is running only stops its own spinner.
        if (isFetching)
            srlList.setRefreshing(false);
        else {
            adapter.clear();
            isLastPage = false;
            // The flags and scroll index are reset so the reloaded page 1 starts from a clean
            // state.
            visibleLastIndex = 0;
            getMatchDescription(1, false); // 重新获取列表数据
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Takes away the header offset; the bound check then rejects the footer, e.g. position 10
        // with 10 items gives 10 > 9.
        int realPosition = position - lvMatchDescription.getHeaderViewsCount();
        if (adapter != null && realPosition >= 0 && realPosition <= adapter.getCount() - 1) {
            MatchDescription matchDescription = adapter.getItem(position);
            if (matchDescription != null) {
                // 进入比赛简述详情Activity
                Intent intent = new Intent(getActivity(), MatchDescriptionDetailActivity.class);
                // Only the ID is passed; the detail screen fetches the content itself.
                intent.putExtra(MatchDescriptionDetailActivity.PARAM_MATCH_DESCRIPTION_ID, matchDescription.getId());
                startActivity(intent);
            }
        }
    }
}

/*
 * Shows the signed-in user's membership cards in a pull-to-refresh list filled ten cards at a time
 * from the gym API. Every load goes through fetchFavoriteGym. Its callback appends the page to the
 * adapter, checks whether the server total has been reached, and redraws the footer text through
 * updateListInfo. onCreateView starts the first load with a waiting dialog. Pulling down,
 * returning to the fragment, or calling refreshOrders clears the list and reloads page one, and
 * scrolling to the bottom while idle asks for the next page. Tapping a card opens its detail
 * screen with the card passed as the "card" extra.
 */
package com.lannovik.dida.droid.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lannovik.dida.droid.R;
import com.lannovik.dida.droid.activity.MembershipCardActivity;
import com.lannovik.dida.droid.adapter.MembershipCardAdapter;
import com.lannovik.dida.droid.bean.MembershipCard;
import com.lannovik.dida.droid.rest.RestClient;
import com.lannovik.dida.droid.rest.model.ResponseGetMembershipCard;
import com.lannovik.dida.droid.rest.service.GymApiService;
import com.lannovik.dida.droid.util.DidaDialogUtils;
import com.lannovik.dida.droid.util.DidaLoginUtils;
import com.lannovik.dida.droid.widget.swipe.SwipeRefreshLayout;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class MyMemberShipCard extends Fragment implements AdapterView.OnItemClickListener, SwipeRefreshLayout.OnRefreshListener, AbsListView.OnScrollListener {

    private Dialog waitingDlg;
    private SwipeRefreshLayout srlList;
    private ListView lvGym;
    private TextView tvListInfo; // 列表下方的信息

    /**
     * Set only by loads that run without the dialog; while true, refreshOrders and the scroll
     * handler send no new request.
     */
    private boolean isFetching; // 正在加载中
    private boolean isLastPage = false; // 是否已经是最后一页

    /**
     * Holds the total the server reports, not the adapter's size; it is compared with the adapter
     * count to decide isLastPage, and a zero here on the last page shows the empty view.
     */
    private int totalItemCount; // 列表中总的元素个数
    /**
     * List-level index of the last row on screen, with headers and the footer counted, as set by
     * onScroll.
     */
    private int visibleLastIndex;

    protected MembershipCardAdapter adapter;
    private View footerView;

    private View rlNoData;
    /**
     * Counts onResume calls since the view was made, so the first resume, which follows the load
     * started in onCreateView, does not load a second time.
     */
    private int isCreate = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.fragment_my_member_ship_card, container, false);

        // 初始化下拉刷新组件
        srlList = (SwipeRefreshLayout) contentView.findViewById(R.id.srlList);
        srlList.setOnRefreshListener(this);

        // 初始化会员卡列表
        adapter = new MembershipCardAdapter(getActivity(), R.layout.list_item_membetship);
        lvGym = (ListView) contentView.findViewById(R.id.lvGym);
        // 加入列表底部加载指示View
        footerView = inflater.inflate(R.layout.list_footer_general, null);
        // The footer is added before setAdapter, which older platform versions require for footer
        // views.
        lvGym.addFooterView(footerView);
        lvGym.setAdapter(adapter);
        lvGym.setOnScrollListener(this);
        tvListInfo = (TextView) footerView.findViewById(R.id.tvListInfo);
        lvGym.setOnItemClickListener(this);

        rlNoData = contentView.findViewById(R.id.rlNoData);

        isCreate = 0;
        fetchFavoriteGym(1, true);
        return contentView;
    }

    /**
     * Loads one page of ten cards. With showDialog, the shared waiting dialog is shown (created on
     * first use, reused after) and isFetching stays false. Without it, isFetching is set, the
     * footer reads as loading, and the pull-to-refresh spinner is stopped when the call ends.
     */
    private void fetchFavoriteGym(int page, final boolean showDialog) {
        if (showDialog) {
            if(waitingDlg==null){
                waitingDlg = DidaDialogUtils.showWaitingDialog(getActivity());
            }else{
                waitingDlg.show();
            }
        } else {
            isFetching = true;
            updateListInfo(null);
        }

        GymApiService api = RestClient.getGymApiService();
        api.getMyMembershipCard(DidaLoginUtils.getToken(), page, 10, new Callback<ResponseGetMembershipCard>() {
            @Override
            public void failure(RetrofitError error) {
                if (showDialog) {
                    if (waitingDlg != null && waitingDlg.isShowing()) waitingDlg.dismiss();
                } else {
                    isFetching = false;
                    srlList.setRefreshing(false);
                }
                // On failure the footer shows the connection error text, and the list keeps the
                // rows it already had.
                updateListInfo(error);
            }

            @Override
            public void success(ResponseGetMembershipCard responseGetMembershipCard, Response response) {
                if (showDialog) {
                    if (waitingDlg != null && waitingDlg.isShowing()) waitingDlg.dismiss();
                } else {
                    isFetching = false;
                    srlList.setRefreshing(false);
                }

                // Example: with 23 cards on the server, after pages 1 and 2 the adapter holds 20,
                // so isLastPage is false; page 3 brings it to 23 and isLastPage turns true.
                totalItemCount = responseGetMembershipCard.getTotalItems();
                adapter.addListData(responseGetMembershipCard.getItems());
                isLastPage = totalItemCount <= adapter.getCount();
                updateListInfo(null);
            }
        });
    }

    /**
     * 更新列表提示信息
     *
     * @param error 有错误发生的话，就显示错误信息，否则显示正在加载中或者没有更多数据了
     */
    private void updateListInfo(RetrofitError error) {
        // The checks run in priority order: loading text, then error text, then, on the last page,
        // the footer is hidden and the empty view is shown only when the server total is zero.
        if (isFetching) {
            tvListInfo.setVisibility(View.VISIBLE);
            tvListInfo.setText(R.string.msg_list_fetcthing);
        } else if (error != null) {
            tvListInfo.setVisibility(View.VISIBLE);
            tvListInfo.setText(DidaDialogUtils.getConnectionErrorMsg(getActivity(), error));
        } else if (isLastPage) {
            tvListInfo.setVisibility(View.GONE);
            if (totalItemCount <= 0) {
                rlNoData.setVisibility(View.VISIBLE);
            } else {
                rlNoData.setVisibility(View.GONE);
            }
        } else {
            tvListInfo.setVisibility(View.GONE);
            rlNoData.setVisibility(View.GONE);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // List positions count header views first; after subtracting them, the footer's position
        // equals adapter.getCount(), so the bound check also ignores taps on the footer.
        int realPosition = position - lvGym.getHeaderViewsCount();
        if (adapter == null || realPosition < 0 || realPosition > adapter.getCount() - 1) return;

        MembershipCard membershipCard = (MembershipCard) adapter.getItem(position);
        if (membershipCard != null) {
            Intent intent = new Intent(getActivity(), MembershipCardActivity.class);
            intent.putExtra("card", membershipCard);
            startActivity(intent);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resumes after the first one reload page one without the dialog.
        if (isCreate > 0) {
            refreshOrders(false);
        }
        isCreate++;
    }

    @Override
    public void onRefresh() {
        refreshOrders(false);
    }

    public void refreshOrders(boolean showDialog) {
        // A load is already under way, so only the spinner started by the pull is stopped and no
        // second request is sent.
        if (isFetching) {
            srlList.setRefreshing(false);
        } else {
            clearList();
            fetchFavoriteGym(1, showDialog);
        }
    }

    private void clearList() {
        adapter.clear();
        isLastPage = false;
        visibleLastIndex = 0;
        tvListInfo.setVisibility(View.GONE);
    }

    @Override
    public void onScrollStateChanged(AbsListView absListView, int scrollState) {
        // Index of the footer, which is the last row in the list: e.g. 20 cards, no headers and
        // one footer give 20.
        int lastItemIndex = adapter.getCount() - 1 + lvGym.getHeaderViewsCount() + lvGym.getFooterViewsCount();
        if (scrollState == SCROLL_STATE_IDLE
                && visibleLastIndex == lastItemIndex
                && !isFetching) {
            if (isLastPage) {
                Toast.makeText(getActivity(), R.string.msg_order_load_full, Toast.LENGTH_SHORT).show();
            } else {
                // The next page is worked out from the count, taking pages as full sets of ten: 20
                // cards give page 3.
                int requestPage = adapter.getCount() / 10 + 1;
                fetchFavoriteGym(requestPage, false);
            }
        }
    }

    @Override
    public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // The totalItemCount parameter here shadows the field and is not used; the field keeps the
        // server total.
        visibleLastIndex = firstVisibleItem + visibleItemCount - 1;
    }
}

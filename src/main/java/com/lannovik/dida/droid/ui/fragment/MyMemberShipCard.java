/*
 * Lists the user's membership cards from the gym REST service ten per page, with a status footer
 * and a no-data view. fetchFavoriteGym is the single loader. It runs on first view creation, on
 * pull-to-refresh, on every resume after the first, and when the list rests with its footer in
 * view. A load shows either a modal waiting dialog or footer text under isFetching. Each success
 * appends the page and recomputes isLastPage, which later scrolls consult before asking for more.
 * Tapping a card opens its detail screen with the card as an extra.
 */
package com.lannovik.dida.droid.ui.fragment;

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
import com.lannovik.dida.droid.rest.RxJavaHelper;
import com.lannovik.dida.droid.rest.RxSubscriber;
import com.lannovik.dida.droid.rest.model.ResponseGetMembershipCard;
import com.lannovik.dida.droid.rest.service.GymApiService;
import com.lannovik.dida.droid.util.DidaDialogUtils;
import com.lannovik.dida.droid.util.DidaLoginUtils;
import com.lannovik.dida.droid.widget.swipe.SwipeRefreshLayout;

/**
 * Acts as item-click, refresh and scroll listener for the list and refresh layout it builds
 * itself.
 */
public class MyMemberShipCard extends Fragment implements AdapterView.OnItemClickListener, SwipeRefreshLayout.OnRefreshListener, AbsListView.OnScrollListener {
    protected MembershipCardAdapter adapter;

    private ListView lvGym;

    private TextView tvListInfo;

    private SwipeRefreshLayout srlList;

    /**
     * Raised only by loads without the dialog. It blocks pull-to-refresh and scroll loading until
     * the response or error clears it.
     */
    private boolean isFetching;

    /**
     * Counts onResume calls. A value of 0 means the resume that follows onCreateView, whose own
     * fetch already covers the load.
     */
    private int isCreate = 0;

    private android.app.Dialog waitingDlg;

    /**
     * True once the adapter's row count reaches totalItemCount from the last response.
     */
    private boolean isLastPage = false;

    private int totalItemCount;

    private View rlNoData;

    /**
     * Adapter position of the lowest visible row, including header and footer positions, written
     * by onScroll.
     */
    private int visibleLastIndex;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View page = inflater.inflate(R.layout.fragment_my_member_ship_card, container, false);
        srlList = (SwipeRefreshLayout) page.findViewById(R.id.srlList);
        srlList.setOnRefreshListener(this);
        adapter = new MembershipCardAdapter(getActivity(), R.layout.list_item_membetship);
        lvGym = (ListView) page.findViewById(R.id.lvGym);
        View footerView = inflater.inflate(R.layout.list_footer_general, null);
        // The footer is added before setAdapter, and its tvListInfo shows the fetching text.
        lvGym.addFooterView(footerView);
        lvGym.setAdapter(adapter);
        lvGym.setOnScrollListener(this);
        tvListInfo = (TextView) footerView.findViewById(R.id.tvListInfo);
        lvGym.setOnItemClickListener(this);
        rlNoData = page.findViewById(R.id.rlNoData);
        // The first page loads with the dialog, so isFetching is not raised for it.
        fetchFavoriteGym(1, true);
        return page;
    }

    private void fetchFavoriteGym(int page, final boolean showDialog) {
        if (showDialog) {
            // The dialog is created once through DidaDialogUtils and re-shown on later dialog
            // loads.
            if (waitingDlg == null) {
                waitingDlg = DidaDialogUtils.showWaitingDialog(getActivity());
            } else {
                waitingDlg.show();
            }
        } else {
            isFetching = true;
            updateListInfo();
        }
        GymApiService api = RestClient.getGymApiService();
        // The token is passed as a call argument here, with a 1-based page and a page size of 10.
        // Callbacks run on the main thread.
        api.getMyMembershipCard(DidaLoginUtils.getToken(), page, 10).
                compose(RxJavaHelper.<ResponseGetMembershipCard>observeOnMainThread()).
                subscribe(new RxSubscriber<ResponseGetMembershipCard>(getActivity()) {

                    @Override
                    public void onSuccess(ResponseGetMembershipCard data) {
                        if (showDialog) {
                            if (waitingDlg != null && waitingDlg.isShowing()) {
                                waitingDlg.dismiss();
                            }
                        } else {
                            isFetching = false;
                            srlList.setRefreshing(false);
                        }
                        totalItemCount = data.getTotalItems();
                        adapter.addListData(data.getItems());
                        // Example: with a total of 12, page 1 gives 10 rows and page 2 brings the
                        // count to 12, so the list is finished. A total of 0 finishes it
                        // immediately and leads updateListInfo to show rlNoData.
                        isLastPage = (totalItemCount <= adapter.getCount()) ? true : false;

                        updateListInfo();

                    }

                    @Override
                    public void onError(Throwable t) {
                        // The UI is reset exactly as on success, but rows and isLastPage stay as
                        // they were. Scrolling to the end again therefore retries the same page.
                        super.onError(t);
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

    private void updateListInfo() {
        // Footer text appears only during a background load. The no-data view appears only after
        // loading has ended on the last page with a total of zero or less.
        if (isFetching) {
            tvListInfo.setVisibility(View.VISIBLE);
            tvListInfo.setText(R.string.msg_list_fetcthing);
        } else {
            if (isLastPage) {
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

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position includes headers, so they are subtracted. A tap on the footer gives
        // getCount() and falls outside the range, so nothing opens.
        position = position - lvGym.getHeaderViewsCount();
        if (adapter != null && position >= 0 && position <= adapter.getCount() - 1) {
            MembershipCard contact = adapter.getItem(position);
            if (contact != null) {
                Intent intent = new Intent(getActivity(), MembershipCardActivity.class);
                intent.putExtra("card", contact);
                startActivity(intent);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every resume after the first reloads page 1 without the dialog, so cards reflect changes
        // made on other screens. If a background load is running, refreshOrders just stops the
        // spinner.
        if (isCreate > 0) {
            refreshOrders(false);
        }
        // The counter increments on every resume, so only the very first call is skipped.
        isCreate++;
    }

    @Override
    public void onRefresh() {
        refreshOrders(false);
    }

    public void refreshOrders(final boolean showDialoog) {
        // A load is in flight, so the pull gesture is cancelled without clearing the list.
        if (isFetching) {
            srlList.setRefreshing(false);
        } else {
            clearList();
            fetchFavoriteGym(1, showDialoog);
        }
    }

    /**
     * Resets paging so the next request is page 1. The old totalItemCount remains until the new
     * response replaces it.
     */
    private void clearList() {
        adapter.clear();
        isLastPage = false;
        visibleLastIndex = 0;
        tvListInfo.setVisibility(View.GONE);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // 判断滚到底部
        int lastIndex = adapter.getCount() - 1
                + lvGym.getHeaderViewsCount()
                + lvGym.getFooterViewsCount();
        // Example: 10 rows, no header and one footer give lastIndex 10. That is the footer, so a
        // load happens only when scrolling stops with the footer visible.
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
                && visibleLastIndex == lastIndex
                && !isFetching) {
            if (isLastPage) {
                Toast.makeText(getActivity(), R.string.msg_order_load_full, Toast.LENGTH_SHORT).show();
            } else {
                // Assumes full pages of 10. For example, 30 cards request page 4.
                int requestPage = adapter.getCount() / 10 + 1;
                fetchFavoriteGym(requestPage, false);
            }
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
        // Example: first visible position 3 with 8 visible gives 10.
        this.visibleLastIndex = firstVisibleItem + visibleItemCount - 1;
    }
}

/*
 * Shows a paged, location-based list of recommended clubs, with buttons to create a club or open
 * the user's clubs. fetchClub loads 10 clubs per page through ClubApiService using the contact's
 * coordinates. The first load shows a waiting dialog, while refresh, scroll-to-end and
 * club-created reloads mark isFetching and report status in a list footer. Results fill
 * ClubListAdapter, and isLastPage, totalItemCount and isFetching together drive the footer text
 * and decide whether scrolling to the end requests another page. A CREATECLUB event from EventBus
 * swaps the create button for the my-club button and reloads.
 */
package com.lannovik.dida.droid.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lannovik.dida.droid.R;
import com.lannovik.dida.droid.activity.ClubDetailActivity;
import com.lannovik.dida.droid.activity.ClubListActivity;
import com.lannovik.dida.droid.activity.CompleteUserInfoActivity;
import com.lannovik.dida.droid.activity.CreateClubActivity;
import com.lannovik.dida.droid.adapter.ClubListAdapter;
import com.lannovik.dida.droid.app.DidaBaseFragment;
import com.lannovik.dida.droid.bean.Club;
import com.lannovik.dida.droid.eventbus.ClubActionEvent;
import com.lannovik.dida.droid.rest.RestClient;
import com.lannovik.dida.droid.rest.RxJavaHelper;
import com.lannovik.dida.droid.rest.RxSubscriber;
import com.lannovik.dida.droid.rest.model.ResponseGetClubs;
import com.lannovik.dida.droid.rest.service.ClubApiService;
import com.lannovik.dida.droid.util.DidaDialogUtils;
import com.lannovik.dida.droid.thirdplatform.umeng.UmengManager;
import com.lannovik.dida.droid.util.DidaLoginUtils;
import com.lannovik.dida.droid.util.SPUtil;

import de.greenrobot.event.EventBus;

import java.util.List;

/**
 * 推荐俱乐部-首页俱乐部列表.
 */
public class FragmentClub extends DidaBaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener, AbsListView.OnScrollListener, SwipeRefreshLayout.OnRefreshListener {
    private View footerView;
    private TextView tvListInfo;
    private TextView tvBack;
    private ImageView ivAddClub;
    private ImageView ivMyClub;

    private boolean isLastPage = false;  //是否是最后一页
    private int visibleLastIndex = 0;   //最后可见项的索引
    private int totalItemCount;     //总共行数
    private ListView lvClub;
    private SwipeRefreshLayout srlList;
    private ClubListAdapter adapter;
    /**
     * Created on the first dialog load and re-shown for later ones, so one dialog instance serves
     * the fragment.
     */
    private Dialog waitingDlg;

    /**
     * Set only by non-dialog loads and cleared when they finish. While it is true, scroll-to-end
     * and pull-to-refresh start no new load, and the footer shows the fetching message.
     */
    private boolean isFetching = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_club, container, false);
        initView(inflater, view);
        // Page 1 is requested with the waiting dialog, so this first load does not use the footer
        // status.
        fetchClub(1, true);
        // Pairs with the unregister in onDestroyView, so each created view registers once and a
        // destroyed view stops receiving events.
        EventBus.getDefault().register(this);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }


    /**
     * EventBus calls this method on the main thread because of its onEventMainThread name, so
     * views can be touched directly. Only CREATECLUB is handled: the user now has a club, so the
     * create button gives way to the my-club button and page 1 reloads through the footer path
     * instead of a dialog.
     */
    public void onEventMainThread(ClubActionEvent event) {
        switch (event) {
            case CREATECLUB:
                ivAddClub.setVisibility(View.GONE);
                ivMyClub.setVisibility(View.VISIBLE);
                fetchClub(1, false);
                break;
        }
    }

    private void initView(LayoutInflater inflater, View view) {
        tvBack = ((TextView) view.findViewById(R.id.tv_back));
        ivAddClub = ((ImageView) view.findViewById(R.id.iv_add_club));
        ivMyClub = ((ImageView) view.findViewById(R.id.iv_my_club));
        srlList = (SwipeRefreshLayout) view.findViewById(R.id.srlList);
        lvClub = ((ListView) view.findViewById(R.id.lv_club));
        footerView = inflater.inflate(R.layout.list_footer_general, null);
        tvListInfo = (TextView) footerView.findViewById(R.id.tvListInfo);
        // Added before setAdapter below, since older ListView versions reject addFooterView once
        // an adapter is set. The footer also counts toward the last index used by the scroll
        // handler.
        lvClub.addFooterView(footerView);
        adapter = new ClubListAdapter(getActivity(), R.layout.list_item_club);
        tvBack.setOnClickListener(this);
        ivAddClub.setOnClickListener(this);
        ivMyClub.setOnClickListener(this);
        srlList.setOnRefreshListener(this);
        lvClub.setAdapter(adapter);
        lvClub.setOnItemClickListener(this);
        lvClub.setOnScrollListener(this);

        // Unless the user is known to have a club (2), only the create button is offered.
        if (SPUtil.getInt("1006") != 2) {
            ivMyClub.setVisibility(View.GONE);
            ivAddClub.setVisibility(View.VISIBLE);
        } else {
            ivMyClub.setVisibility(View.VISIBLE);
            ivAddClub.setVisibility(View.GONE);
        }


    }

    /**
     * showDialog picks the loading UI. True shows the waiting dialog and leaves isFetching
     * untouched; false sets isFetching and shows the fetching footer. The request asks for 10
     * clubs per page, the same size onScrollStateChanged divides by to compute the next page, and
     * sends the contact's longitude and latitude as strings.
     */
    private void fetchClub(final int page, final boolean showDialog) {
        ClubApiService apiService = RestClient.getClubApiService(DidaLoginUtils.getToken());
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
        apiService.getClubs(page, 10, 1, String.valueOf(DidaLoginUtils.getContact().getLongitude()), String.valueOf(DidaLoginUtils.getContact().getLatitude()))
                .compose(RxJavaHelper.<ResponseGetClubs>observeOnMainThread())
                .subscribe(new RxSubscriber<ResponseGetClubs>(getActivity()) {
            @Override
            public void onError(Throwable error) {
                // Each callback undoes whichever loading UI this call started. After an error the
                // adapter keeps its items and the footer shows a connection error text, because
                // isFetching has just been cleared for footer loads.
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
            public void onSuccess(ResponseGetClubs responseGetClubs) {
                if (showDialog) {
                    if (waitingDlg != null && waitingDlg.isShowing()) {
                        waitingDlg.dismiss();
                    }
                } else {
                    isFetching = false;
                    srlList.setRefreshing(false);
                }
                // A null response only stops the loading UI; the list and footer stay as they
                // were.
                if (responseGetClubs != null) {

                    // Page 1 replaces the list, so refreshes and the reload after creating a club
                    // do not append to stale items.
                    if (page == 1) {
                        adapter.clear();
                    }
                    totalItemCount = responseGetClubs.getTotalItems();
                    List<Club> list = responseGetClubs.getItems();
                    adapter.addListData(list);
                    // The last page is reached once the adapter holds at least the server's total.
                    // With a total of 23, 20 loaded items leave isLastPage false; the next page
                    // brings the count to 23 and sets it true.
                    if (totalItemCount > adapter.getCount()) {
                        isLastPage = false;
                    } else {
                        isLastPage = true;
                    }
                    updateListInfo(null);
                }

            }
        });
    }

    /**
     * Checks in priority order: a running footer load, then an error, then the last page,
     * otherwise it hides the footer. On the last page the footer stays visible with the empty
     * message only when the total is zero or less; a non-empty finished list leaves it hidden.
     */
    private void updateListInfo(Throwable error) {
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
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_back:
                if (getActivity() != null) {
                    getActivity().finish();
                }
                break;
            case R.id.iv_add_club:
                // The analytics event is recorded on every tap, before the login checks decide
                // where the tap leads.
                UmengManager.getInstance().customEvent(getActivity(), "club_list_create");

                // Order matters. A user who is not logged in is sent to log in first, and a
                // logged-in but unbound contact must complete user info. Only a bound contact
                // reaches club creation.
                if (!DidaLoginUtils.isLogin()) {
                    DidaLoginUtils.login(getActivity());
                } else if (!DidaLoginUtils.getContact().isBinded()) {
                    Intent intent = new Intent(getActivity(), CompleteUserInfoActivity.class);
                    startActivity(intent);
                } else {
                    Intent intentAdd = new Intent(getActivity(), CreateClubActivity.class);
                    startActivity(intentAdd);
                }
                break;
            case R.id.iv_my_club:
                // "1006" says whether the user has a club (2), not which: the user's clubs are listed.
                Intent intent = new Intent(getActivity(), ClubListActivity.class);
                startActivity(intent);
                break;

        }

    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // The last position counts headers and the footer, so it is the footer's own position;
        // visibleLastIndex matches it only when the footer row is on screen.
        int lastIndex = adapter.getCount() - 1 + lvClub.getHeaderViewsCount() + lvClub.getFooterViewsCount();
        if (scrollState == SCROLL_STATE_IDLE && visibleLastIndex == lastIndex && !isFetching) {
            if (isLastPage) {
                Toast.makeText(getActivity(), R.string.msg_club_load_full, Toast.LENGTH_SHORT).show();
            } else {
                // With 10 clubs per page, 20 loaded items give 20 / 10 + 1 = 3, the page after
                // those already shown.
                int requestPage = adapter.getCount() / 10 + 1;
                fetchClub(requestPage, false);
            }
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // The totalItemCount parameter shadows the field of the same name, so this method leaves
        // the server total untouched. For example, first item 5 with 4 rows visible gives index 8.
        visibleLastIndex = firstVisibleItem + visibleItemCount - 1;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Subtracting headers and requiring a result below the adapter count filters out header
        // and footer taps. A footer tap gives realPosition equal to the count and is ignored.
        int realPosition = position - lvClub.getHeaderViewsCount();
        if (adapter != null && realPosition >= 0 && realPosition <= adapter.getCount() - 1) {
            Club club = adapter.getItem(position);
            if (club != null) {
                Intent intent = new Intent(getActivity(), ClubDetailActivity.class);
                intent.putExtra(ClubDetailActivity.PARAM_CLUB_ID, club.getId());
                startActivity(intent);
            }
        }

    }

    @Override
    public void onRefresh() {
        // While a footer load is running, a new pull only stops the spinner, so a second footer
        // load is not started alongside it.
        if (isFetching) {
            srlList.setRefreshing(false);
        } else {
            clearList();
            fetchClub(1, false);
        }
    }

    /**
     * Resets paging state before a refresh. Clearing isLastPage lets the reloaded list page again,
     * and zeroing visibleLastIndex keeps a stale scroll position from matching the end of the new,
     * shorter list.
     */
    private void clearList() {
        adapter.clear();
        isLastPage = false;
        visibleLastIndex = 0;
        tvListInfo.setVisibility(View.GONE);
    }
}

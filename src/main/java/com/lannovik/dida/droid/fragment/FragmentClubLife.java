/*
 * Shows a club's activity timeline in pages of 10 items, fetched through the club API using the
 * club id copied from ClubDetailActivity's static field. Page 1 is loaded when the view is
 * created, on pull-to-refresh, and when a CREATECLUBGAME ClubActionEvent arrives over EventBus.
 * Stopping a scroll at the bottom of the list requests the next page. The isFetching and
 * isLastPage flags are shared by the fetch callbacks, the refresh handler and the scroll handler,
 * and they decide whether a new request may start. The add button opens a chooser that launches
 * TodayGameActivity or CreateGameActivityFirst with the club id.
 */
package com.lannovik.dida.droid.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.lannovik.dida.droid.R;
import com.lannovik.dida.droid.activity.ClubDetailActivity;
import com.lannovik.dida.droid.activity.CreateGameActivityFirst;
import com.lannovik.dida.droid.activity.TodayGameActivity;
import com.lannovik.dida.droid.adapter.GameLifeAdapter;
import com.lannovik.dida.droid.app.App;
import com.lannovik.dida.droid.app.DidaBaseFragment;
import com.lannovik.dida.droid.eventbus.ClubActionEvent;
import com.lannovik.dida.droid.rest.RestClient;
import com.lannovik.dida.droid.rest.model.ResponseClubTimeLine;
import com.lannovik.dida.droid.rest.service.ClubApiService;
import com.lannovik.dida.droid.util.DidaDialogUtils;
import com.lannovik.dida.droid.util.DidaLoginUtils;
import com.lannovik.dida.droid.util.Logger;
import com.lannovik.dida.droid.widget.swipe.SwipeRefreshLayout;

import io.rong.eventbus.EventBus;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * 球会动态界面
 */
public class FragmentClubLife extends DidaBaseFragment implements View.OnClickListener,
        SwipeRefreshLayout.OnRefreshListener, AbsListView.OnScrollListener {

    private ListView lv;
    private SwipeRefreshLayout srlList;
    private GameLifeAdapter mAdapter;
    /**
     * Position of the last visible row in the ListView's own numbering, which counts headers and
     * the footer; onScroll writes it and onScrollStateChanged compares it.
     */
    private int visibleLastIndex;
    /**
     * Total timeline size reported by the server in the latest successful response, used to work
     * out isLastPage.
     */
    private int totalItemCount;

    /**
     * True once the adapter holds at least totalItemCount rows; a bottom scroll then shows a toast
     * instead of requesting a page.
     */
    private boolean isLastPage = false;
    /**
     * Set only by fetches started with showDialog false; while true, pull-to-refresh and bottom
     * paging start no new request.
     */
    private boolean isFetching = false;
    /**
     * Stays -1 until initData copies ClubDetailActivity.clubId.
     */
    private long clubId;

    private ImageView ivClubGameAdd;

    View footerView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_game_life, container, false);

        // Registration lets EventBus deliver ClubActionEvent to onEventMainThread; onDestroyView
        // undoes it.
        EventBus.getDefault().register(this);
        // Views and the adapter must exist before the first fetch, because its callbacks touch
        // mAdapter, srlList, footerView and ivClubGameAdd.
        initView(inflater, view);
        initData();
        getDataFromService(1, true);
        return view;
    }

    /**
     * Only CREATECLUBGAME reloads page 1, and with showDialog true, so isFetching is left
     * unchanged; other events are ignored.
     */
    public void onEventMainThread(ClubActionEvent event) {
        switch (event) {
            case CREATECLUBGAME:
                getDataFromService(1, true);
                break;
            default:
                break;
        }
    }

    private void initData() {
        clubId = -1;
        if (getActivity() != null) {
            clubId = ClubDetailActivity.clubId;
        }
    }

    private void initView(LayoutInflater inflater, View view) {
        lv = (ListView) view.findViewById(R.id.lv_game_life);
        srlList = (SwipeRefreshLayout) view.findViewById(R.id.srlList);
        mAdapter = new GameLifeAdapter(getActivity(), R.layout.list_item_game_life);
        footerView = inflater.inflate(R.layout.list_footer_club_life, null);
        // The footer is added before setAdapter, which older Android versions require for footers
        // to appear.
        lv.addFooterView(footerView);
        lv.setAdapter(mAdapter);
        ivClubGameAdd = (ImageView) view.findViewById(R.id.iv_club_life_add);
        ivClubGameAdd.setOnClickListener(this);
        srlList.setOnRefreshListener(this);
        lv.setOnScrollListener(this);
    }

    /**
     * page is 1-based and the page size is fixed at 10; with showDialog false the call marks
     * isFetching and stops the refresh spinner when it ends, with true it touches neither.
     */
    private void getDataFromService(final int page, final boolean showDialog) {
        if (!showDialog) {
            this.isFetching = true;
        }

        ClubApiService api = RestClient.getClubApiService(DidaLoginUtils.getToken());
        api.getClubTimeline(clubId, page, 10, new Callback<ResponseClubTimeLine>() {

            @Override
            public void success(ResponseClubTimeLine responseGetTimelines, Response response) {
                Logger.i("tester", "success " + responseGetTimelines);
                if (!showDialog) {
                    isFetching = false;
                    srlList.setRefreshing(false);
                }

                if (responseGetTimelines != null) {
                    totalItemCount = responseGetTimelines.getTotalItems();
                    // Page 1 replaces the list, so a reload does not append duplicates; later
                    // pages append.
                    if (page == 1) {//刷新显示界面
                        mAdapter.clear();
                    }
                    if (responseGetTimelines.getTotalItems() > 0) {
                        mAdapter.addListData(responseGetTimelines.getItems());
                    } else {
                        // The footer is hidden when the server reports zero items.
                        footerView.setVisibility(View.GONE);
                    }
                    // 只有球会老板(2)和管理员(1)可以发起活动
                    if (ClubDetailActivity.getRole() == 1 || ClubDetailActivity.getRole() == 2) {
                        ivClubGameAdd.setVisibility(View.VISIBLE);
                    } else {
                        ivClubGameAdd.setVisibility(View.GONE);
                    }
                    // Example: with 23 items in total, after pages 1 and 2 the adapter holds 20,
                    // so isLastPage is false; after page 3 it holds 23, so isLastPage is true.
                    isLastPage = totalItemCount <= mAdapter.getCount() ? true : false;
                }
            }

            @Override
            public void failure(RetrofitError retrofitError) {
                if (!showDialog) {
                    isFetching = false;
                    srlList.setRefreshing(false);
                }

                // The error alert is shown on every failure, whatever showDialog is.
                DidaDialogUtils.showConnectionErrorAlert(getActivity(), retrofitError);
            }
        });
    }


    @Override
    public void onClick(View v) {
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(getActivity());
        // The order of these labels fixes the indexes the switch below handles.
        final CharSequence[] operation = {App.getInstance().getString(R.string.club_life_private), App.getInstance().getString(R.string.club_life_public), App.getInstance().getString(R.string.club_life_yuezhan)};

        builder.setItems(operation, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Index 0 and 1 both open TodayGameActivity and differ only in
                // param_is_club_private; index 2 opens game creation marked as a club game.
                switch (which) {
                    case 0://club private passround
                        Intent intent = new Intent(getActivity(), TodayGameActivity.class);
                        intent.putExtra("param_is_club_private", true);
                        intent.putExtra(ClubDetailActivity.PARAM_CLUB_ID, ClubDetailActivity.clubId);
                        startActivity(intent);
                        break;
                    case 1://club all passround
                        Intent intent2 = new Intent(getActivity(), TodayGameActivity.class);
                        intent2.putExtra("param_is_club_private", false);
                        intent2.putExtra(ClubDetailActivity.PARAM_CLUB_ID, ClubDetailActivity.clubId);
                        startActivity(intent2);
                        break;
                    case 2://yuezhan
                        Intent intent1 = new Intent(getActivity(), CreateGameActivityFirst.class);
                        intent1.putExtra(ClubDetailActivity.PARAM_CLUB_ID, ClubDetailActivity.clubId);
                        intent1.putExtra("param_is_club", true);
                        startActivity(intent1);
                        break;
                    default:
                        break;
                }
            }
        });
        builder.show();
    }

    @Override
    public void onRefresh() {
        // A fetch is already running, so only the spinner is dismissed.
        if (isFetching) {
            srlList.setRefreshing(false);
        } else {
            // The list and paging state are reset before page 1 is requested, so the reload starts
            // from an empty adapter.
            mAdapter.clear();
            isLastPage = false;
            visibleLastIndex = 0;

            getDataFromService(1, false);//刷新列表
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Headers and footers are added because visibleLastIndex uses ListView positions; with 10
        // items, no header and one footer, lastIndex is 10, reached when the footer row is the
        // last visible one.
        int lastIndex = mAdapter.getCount() - 1 + lv.getHeaderViewsCount() + lv.getFooterViewsCount();
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && visibleLastIndex == lastIndex && !isFetching) {
            if (isLastPage) {
                Toast.makeText(getActivity(), R.string.msg_data_load_full, Toast.LENGTH_SHORT).show();
            } else {
                // The next page number comes from the rows already loaded: 20 rows gives 20 / 10 +
                // 1 = 3.
                int requestPage = mAdapter.getCount() / 10 + 1;
                getDataFromService(requestPage, false);
            }
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        this.visibleLastIndex = firstVisibleItem + visibleItemCount - 1;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

}

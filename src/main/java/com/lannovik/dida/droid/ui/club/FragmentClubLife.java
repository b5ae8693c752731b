/*
 * Shows a club's timeline as a list loaded from the server 10 items per page, with pull-to-refresh
 * and loading of the next page when the list is scrolled to its end. onCreateView registers on the
 * EventBus and loads page 1, and a CREATECLUBGAME event reloads page 1. The add button opens a
 * four-entry dialog, and each entry starts an activity for a result with the club id. The club id
 * and the viewer's role are read from static members of ClubDetailActivity. isFetching stops
 * overlapping refresh and scroll loads, and isLastPage compares the server's total with the
 * adapter's count.
 */
package com.lannovik.dida.droid.ui.club;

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
import com.lannovik.dida.droid.activity.GameTemplateActivity;
import com.lannovik.dida.droid.activity.TodayGameActivity;
import com.lannovik.dida.droid.adapter.GameLifeAdapter;
import com.lannovik.dida.droid.app.App;
import com.lannovik.dida.droid.app.DidaBaseFragment;
import com.lannovik.dida.droid.eventbus.ClubActionEvent;
import com.lannovik.dida.droid.rest.RestClient;
import com.lannovik.dida.droid.rest.RxJavaHelper;
import com.lannovik.dida.droid.rest.RxSubscriber;
import com.lannovik.dida.droid.rest.model.ResponseClubTimeLine;
import com.lannovik.dida.droid.rest.service.ClubApiService;
import com.lannovik.dida.droid.util.DidaLoginUtils;
import com.lannovik.dida.droid.util.Logger;
import com.lannovik.dida.droid.widget.swipe.SwipeRefreshLayout;

import io.rong.eventbus.EventBus;

/**
 * The fragment is its own listener for the add button, the refresh gesture and list scrolling, so
 * those three callbacks share the paging fields below.
 */
public class FragmentClubLife extends DidaBaseFragment implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener, AbsListView.OnScrollListener {
    private ImageView ivClubGameAdd;
    private SwipeRefreshLayout srlList;
    private ListView lv;
    private GameLifeAdapter mAdapter;
    /**
     * One request code is used for all four dialog choices.
     */
    private int REQUEST_GAME = 112;
    /**
     * Stays -1 until initData copies the club id from ClubDetailActivity.
     */
    private long clubId;
    /**
     * Hidden when a response reports zero total items.
     */
    View footerView;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // initView must run before getDataFromService, because the response callback uses srlList,
        // mAdapter, footerView and ivClubGameAdd.
        View view = inflater.inflate(R.layout.fragment_game_life, container, false);
        // Paired with the unregister in onDestroyView.
        EventBus.getDefault().register(this);
        initView(inflater, view);
        initData();
        getDataFromService(1, true);

        return view;
    }


    /**
     * Delivered on the main thread by the EventBus onEventMainThread convention. The reload passes
     * showDialog true, so isFetching is left unchanged.
     */
    public void onEventMainThread(ClubActionEvent event) {
        switch (event) {
            case CREATECLUBGAME:
                getDataFromService(1, true);
                break;
        }
    }


    /**
     * The -1 default remains if the fragment is not attached to an activity.
     */
    private void initData() {
        clubId = -1l;
        if (getActivity() != null) {
            clubId = ClubDetailActivity.clubId;
        }
    }

    private void initView(LayoutInflater inflater, View view) {
        lv = (ListView) view.findViewById(R.id.lv_game_life);
        srlList = (SwipeRefreshLayout) view.findViewById(R.id.srlList);
        mAdapter = new GameLifeAdapter(getActivity(), R.layout.list_item_game_life);
        footerView = inflater.inflate(R.layout.list_footer_club_life, null);
        lv.addFooterView(footerView);
        lv.setAdapter(mAdapter);
        ivClubGameAdd = (ImageView) view.findViewById(R.id.iv_club_life_add);
        ivClubGameAdd.setOnClickListener(this);
        srlList.setOnRefreshListener(this);
        lv.setOnScrollListener(this);
    }

    private int totalItemCount;

    /**
     * page is 1-based. showDialog true is used for the first load and event reloads, and leaves
     * isFetching and the refresh spinner alone. showDialog false is used for pull-to-refresh and
     * scroll loads; it marks a fetch in progress, which the callbacks clear.
     */
    private void getDataFromService(final int page, final boolean showDialog) {
        if (!showDialog) {
            isFetching = true;
        }

        ClubApiService api = RestClient.getClubApiService(DidaLoginUtils.getToken());
        api.getClubTimeline(clubId, page, 10).compose(RxJavaHelper.<ResponseClubTimeLine>observeOnMainThread()).subscribe(new RxSubscriber<ResponseClubTimeLine>(getActivity()) {
            @Override
            public void onSuccess(ResponseClubTimeLine responseGetTimelines) {
                Logger.i("club_life", "success " + responseGetTimelines.toString());
                if (!showDialog) {
                    isFetching = false;
                    srlList.setRefreshing(false);
                }
                totalItemCount = responseGetTimelines.getTotalItems();
                if (responseGetTimelines != null) {
                    // On page 1 the adapter is cleared so that a reload replaces the list instead
                    // of appending to it.
                    if (page == 1) {
                        mAdapter.clear();
                    }
                    if (responseGetTimelines.getTotalItems() > 0) {
                        mAdapter.addListData(responseGetTimelines.getItems());
                    } else {
                        footerView.setVisibility(View.GONE);
                    }
                    // The add button is shown only when ClubDetailActivity.getRole() returns 2 or
                    // 1.
                    if (ClubDetailActivity.getRole() == 2 || ClubDetailActivity.getRole() == 1) {
                        ivClubGameAdd.setVisibility(View.VISIBLE);
                    } else {
                        ivClubGameAdd.setVisibility(View.GONE);
                    }
                    // Example: total 25, after two pages the adapter holds 20, so this is false;
                    // after the third page it holds 25, so this is true.
                    isLastPage = totalItemCount > mAdapter.getCount() ? false : true;
                }

            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                if (!showDialog) {
                    isFetching = false;
                    srlList.setRefreshing(false);
                }
            }
        });
    }

    /**
     * 游戏布局中添加活动按钮
     */
    @Override
    public void onClick(View v) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        CharSequence[] operation = {App.getInstance().getString(R.string.club_life_private), App.getInstance().getString(R.string.club_life_public), App.getInstance().getString(R.string.club_life_yuezhan), App.getInstance().getString(R.string.club_life_template)};
        // which is the index into operation, so the case numbers follow the array order above.
        builder.setItems(operation, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case 0://俱乐部私有活动
                        Intent privateGameIntent = new Intent(getActivity(), TodayGameActivity.class);
                        privateGameIntent.putExtra("param_is_club_private", true);
                        privateGameIntent.putExtra(ClubDetailActivity.PARAM_CLUB_ID, ClubDetailActivity.clubId);
                        privateGameIntent.putExtra("param_send_message", true);
                        startActivityForResult(privateGameIntent, REQUEST_GAME);
                        break;
                    case 1://俱乐部活动
                        Intent gameIntent = new Intent(getActivity(), TodayGameActivity.class);
                        gameIntent.putExtra("param_is_club_private", false);
                        gameIntent.putExtra(ClubDetailActivity.PARAM_CLUB_ID, ClubDetailActivity.clubId);
                        gameIntent.putExtra("param_send_message", true);
                        startActivityForResult(gameIntent, REQUEST_GAME);
                        break;
                    case 2://约战
                        Intent yuezhanIntent = new Intent(getActivity(), CreateGameActivityFirst.class);
                        yuezhanIntent.putExtra(ClubDetailActivity.PARAM_CLUB_ID, ClubDetailActivity.clubId);
                        yuezhanIntent.putExtra("param_is_club", true);
                        yuezhanIntent.putExtra("param_send_message", true);
                        startActivityForResult(yuezhanIntent, REQUEST_GAME);
                        break;
                    case 3://根据模版开活动
                        Intent intent = new Intent(getActivity(), GameTemplateActivity.class);
                        intent.putExtra("param_is_club_template", true);
                        intent.putExtra("parma_club_id", ClubDetailActivity.clubId);
                        intent.putExtra("param_send_message", true);
                        startActivityForResult(intent, REQUEST_GAME);
                        break;
                }
            }
        });
        // Each choice starts its activity with REQUEST_GAME and param_send_message set to true.
        builder.show();
    }


    @Override
    public void onRefresh() {
        // While a load is running, the gesture is dropped and the spinner is stopped at once.
        // Otherwise paging state is reset and page 1 is loaded in non-dialog mode.
        if (isFetching) {
            srlList.setRefreshing(false);
        } else {
            mAdapter.clear();
            isLastPage = false;
            visibleLastIndex = 0;
            getDataFromService(1, false);
        }
    }

    private int visibleLastIndex;

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // This is the adapter position of the last row, with header and footer rows counted.
        // Example: 10 items, no header and one footer gives 10, the footer's position.
        int lastIndex = (mAdapter.getCount() - 1) + lv.getHeaderViewsCount() + lv.getFooterViewsCount();
        // Loading is triggered only when scrolling stops with the last row (the footer) in view.
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && visibleLastIndex == lastIndex) {
            if (!isFetching) {
                if (isLastPage) {
                    Toast.makeText(getActivity(), R.string.msg_data_load_full, Toast.LENGTH_SHORT).show();
                } else {
                    // Example: 20 items loaded gives 20 / 10 + 1 = 3.
                    int requestPage = (mAdapter.getCount() / 10) + 1;
                    getDataFromService(requestPage, false);
                }
            }
        }
    }

    private boolean isLastPage = false;
    private boolean isFetching = false;


    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Position of the last visible row, counting header and footer rows. onScrollStateChanged
        // compares it with the list's last index.
        this.visibleLastIndex = firstVisibleItem + visibleItemCount - 1;
    }

    @Override
    public void onDestroyView() {
        // After this the fragment no longer receives ClubActionEvent.
        super.onDestroyView();
        EventBus.getDefault().unregister(this);

    }

}

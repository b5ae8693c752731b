/*
 * Shows a paged list of live items, or a club's video list when the fragment was created with
 * CLUB_ID as its content id. getData picks the endpoint from contentId and requests ten items per
 * page. On success it clears the adapter for page 1 before appending, then recomputes isLastPage
 * from the server's total. Pull-to-refresh and scrolling to the bottom both call getData, guarded
 * by isFetching. Umeng timing starts in setUmengEvent, which each getData call also invokes.
 * setUmengEventEnd reports the duration from onDestroyView, which also undoes the EventBus
 * registration made in onCreateView.
 */
package com.lannovik.dida.droid.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.lannovik.dida.droid.R;
import com.lannovik.dida.droid.activity.ClubDetailActivity;
import com.lannovik.dida.droid.activity.LiveDetailActivity;
import com.lannovik.dida.droid.adapter.LiveListAdapter;
import com.lannovik.dida.droid.app.DidaBaseFragment;
import com.lannovik.dida.droid.eventbus.Login;
import com.lannovik.dida.droid.eventbus.UpOrDown;
import com.lannovik.dida.droid.rest.RestClient;
import com.lannovik.dida.droid.rest.model.ResponseLiveList;
import com.lannovik.dida.droid.rest.model.ResponseVideoList;
import com.lannovik.dida.droid.rest.service.LiveApiService;
import com.lannovik.dida.droid.thirdplatform.umeng.UmengManager;
import com.lannovik.dida.droid.util.DidaLoginUtils;
import com.lannovik.dida.droid.util.DidaTimeUtils;
import com.lannovik.dida.droid.widget.swipe.SwipeRefreshLayout;

import io.rong.eventbus.EventBus;

import java.util.HashMap;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class LiveListFragment extends DidaBaseFragment implements AdapterView.OnItemClickListener, AbsListView.OnScrollListener, SwipeRefreshLayout.OnRefreshListener {

    /**
     * Intent extra key under which onItemClick passes the selected item's id to
     * LiveDetailActivity.
     */
    public static final String LIVE_ID = "live_id";
    /**
     * contentId value that switches both the adapter's flag and getData's endpoint to club mode.
     */
    public static final int CLUB_ID = 100;
    private static final String CONTENT_ID = "content_id";
    private ListView lv;
    private SwipeRefreshLayout srl;
    /**
     * Page number last requested from onScrollStateChanged.
     */
    private int endPage;
    private boolean isLastPage = false;
    private int visibleLastIndex;
    private int totalItemCount;
    private LiveListAdapter adapter;
    private boolean isFetching = false;
    /**
     * Formatted begin time from the last live-list response, sent as beginTime for later pages. It
     * stays null in club mode, since only the live-list branch sets it.
     */
    private String beginTimeString;
    /**
     * Time in milliseconds at which Umeng timing last started; setUmengEventEnd subtracts it to
     * get the duration.
     */
    private long videoTime = 0;
    private int contentId;

    /**
     * Stores the id in the arguments, and onCreate reads it back. Without arguments contentId
     * stays 0 and the live list is used.
     */
    public static LiveListFragment newInstance(int id) {
        LiveListFragment fragment = new LiveListFragment();
        Bundle args = new Bundle();
        args.putInt(CONTENT_ID, id);
        fragment.setArguments(args);
        return fragment;
    }

    public LiveListFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            contentId = getArguments().getInt(CONTENT_ID);
        }


    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Registered here and unregistered in onDestroyView, so events arrive only while the view
        // exists.
        EventBus.getDefault().register(this);
        setUmengEvent("live");
        return inflater.inflate(R.layout.fragment_live_list, container, false);
    }

    /**
     * Records a value event, starts Umeng's begin/end timing for eventId and stores the start time
     * in videoTime.
     */
    private void setUmengEvent(String eventId) {
        UmengManager.getInstance().customEventValue(getActivity(), eventId, null, 0);
        UmengManager.getInstance().customEventBegin(getActivity(), eventId);
        videoTime = System.currentTimeMillis();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        srl = (SwipeRefreshLayout) view.findViewById(R.id.srl_video);
        lv = (ListView) view.findViewById(R.id.lv_video);
        // The boolean passed to the adapter is true only in club mode.
        if (contentId == CLUB_ID) {
            adapter = new LiveListAdapter(getActivity(), -1, true);
        } else {
            adapter = new LiveListAdapter(getActivity(), -1, false);
        }
        lv.setAdapter(adapter);
        lv.setOnItemClickListener(this);
        lv.setOnScrollListener(this);
        srl.setOnRefreshListener(this);

        // Loads the first page with no begin or cache time.
        getData(1, null, null, contentId);
    }

    /**
     * After a login, the first page is reloaded with the token now returned by DidaLoginUtils.
     */
    public void onEventMainThread(Login event) {
        switch (event) {
            case LOGIN:
                getData(1, null, null, contentId);
                break;
        }
    }


    /**
     * Only redraws the rows from the adapter's current data; nothing is fetched.
     */
    public void onEventMainThread(UpOrDown upOrDown) {
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onResume() {
        super.onResume();
        UmengManager.getInstance().customEventDuration(getActivity(), "live");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
        setUmengEventEnd("live");
    }

    private void setUmengEventEnd(String eventId) {
        long time = System.currentTimeMillis();
        HashMap<String, String> map = new HashMap<>();
        UmengManager.getInstance().customEventEnd(getActivity(), eventId);

        // Whole seconds since videoTime, which the last setUmengEvent call set. For example,
        // 125400 ms gives 125.
        int duration = ((int) ((time - videoTime) / 1000));
        map.put("live", duration + "");
        UmengManager.getInstance().customEventValue(getActivity(), eventId, map, duration);
    }


    /**
     * The contentId argument overwrites the field, so it decides this request and also later
     * refresh and paging calls.
     */
    public void getData(final int page, String beginTime, String cacheTime, int contentId) {
        this.contentId = contentId;
        setUmengEvent("live");
        isFetching = true;
        if (contentId == CLUB_ID) {
            final LiveApiService apiService = RestClient.getLiveApiService(DidaLoginUtils.getToken());
            // Club mode takes the club id from ClubDetailActivity's static field, not from this
            // fragment's arguments.
            apiService.getVideoList(ClubDetailActivity.clubId, page, 10, new Callback<ResponseVideoList>() {
                @Override
                public void success(ResponseVideoList responseLiveList, Response response) {
                    // Page 1 replaces the list. Clearing the adapter before appending keeps
                    // refreshes and login reloads from duplicating items.
                    if (page == 1) {
                        if (adapter == null) {
                            adapter = new LiveListAdapter(getActivity(), -1, true);
                        }
                        adapter.clear();
                    }
                    isFetching = false;
                    srl.setRefreshing(false);
                    totalItemCount = responseLiveList.getTotalItems();
                    adapter.addListData(responseLiveList.getItems());
                    // Last page once the loaded count reaches the server total. For example, a
                    // total of 25 with 20 loaded means more remain, and 30 loaded means none do.
                    if (totalItemCount > adapter.getCount()) {
                        isLastPage = false;
                    } else {
                        isLastPage = true;
                    }
                }

                @Override
                public void failure(RetrofitError retrofitError) {
                    // On failure only the flag and spinner are reset, and the list keeps its
                    // current items.
                    isFetching = false;
                    srl.setRefreshing(false);
                }
            });
        } else {
            final LiveApiService apiService = RestClient.getLiveApiService(DidaLoginUtils.getToken());
            apiService.getLiveList(page, 10, beginTime, cacheTime, new Callback<ResponseLiveList>() {
                @Override
                public void success(ResponseLiveList responseHeadLine, Response response) {
                    if (page == 1) {
                        if (adapter == null) {
                            adapter = new LiveListAdapter(getActivity(), -1, false);
                        }
                        adapter.clear();
                    }
                    isFetching = false;
                    srl.setRefreshing(false);
                    totalItemCount = responseHeadLine.getTotalItems();
                    beginTimeString = DidaTimeUtils.getTimeStr(responseHeadLine.getBeginTime());
                    adapter.addListData(responseHeadLine.getItems());
                    if (totalItemCount > adapter.getCount()) {
                        isLastPage = false;
                    } else {
                        isLastPage = true;
                    }
                }

                @Override
                public void failure(RetrofitError retrofitError) {
                    isFetching = false;
                    srl.setRefreshing(false);
                }
            });
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(getActivity(), LiveDetailActivity.class);
        // position is used directly as the adapter index; this list adds no header or footer
        // views.
        intent.putExtra(LIVE_ID, adapter.getItem(position).getId());
        startActivity(intent);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Position of the last row; with no header or footer views this is the last item's index.
        int lastIndex = adapter.getCount() - 1
                + lv.getHeaderViewsCount()
                + lv.getFooterViewsCount();

        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
                && visibleLastIndex == lastIndex && !isFetching) {
            // Next page derived from the items loaded at 10 per page; for example, 20 items give
            // page 3.
            int requestPage = adapter.getCount() / 10 + 1;
            // When the server total has been reached, the page after endPage is requested.
            // Otherwise the computed page is requested and remembered in endPage.
            if (isLastPage) {
                endPage++;
                getData(endPage, beginTimeString, null, contentId);
                isLastPage = true;
            } else {
                endPage = requestPage;
                getData(requestPage, beginTimeString, null, contentId);
            }
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Last visible row position; onScrollStateChanged compares it with the last row's index.
        visibleLastIndex = firstVisibleItem + visibleItemCount - 1;
    }

    @Override
    public void onRefresh() {
        if (isFetching) {
            srl.setRefreshing(false);
        } else {
            // Resets paging state and reloads page 1; the adapter itself is cleared only when that
            // response arrives.
            isLastPage = false;
            visibleLastIndex = 0;
            getData(1, null, null, contentId);
        }
    }
}

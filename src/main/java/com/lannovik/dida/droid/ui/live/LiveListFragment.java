/*
 * Shows a paged list of live items, 10 per page: a club's video list when contentId equals
 * CLUB_ID, otherwise the general live list, with pull-to-refresh and loading more when the list is
 * scrolled to its end. onCreateView registers with EventBus and starts a timed analytics event,
 * and onDestroyView unregisters and reports the elapsed seconds. getData chooses the API by
 * contentId; on success it clears the list for page 1, appends the new items and recomputes
 * isLastPage from the server's total. A login event reloads page 1 and a like event redraws the
 * rows. isFetching, endPage and beginTimeString are shared by the scroll, refresh and request
 * callbacks.
 */
package com.lannovik.dida.droid.ui.live;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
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
import com.lannovik.dida.droid.rest.RxJavaHelper;
import com.lannovik.dida.droid.rest.RxSubscriber;
import com.lannovik.dida.droid.rest.model.ResponseLiveList;
import com.lannovik.dida.droid.rest.model.ResponseVideoList;
import com.lannovik.dida.droid.rest.service.LiveApiService;
import com.lannovik.dida.droid.thirdplatform.umeng.UmengManager;
import com.lannovik.dida.droid.util.DidaLoginUtils;
import com.lannovik.dida.droid.util.DidaTimeUtils;
import com.lannovik.dida.droid.widget.swipe.SwipeRefreshLayout;

import io.rong.eventbus.EventBus;

import java.util.HashMap;

public class LiveListFragment extends DidaBaseFragment implements AdapterView.OnItemClickListener,
        AbsListView.OnScrollListener,
        SwipeRefreshLayout.OnRefreshListener
{
    private LiveListAdapter adapter;
    private ListView lv;
    private int visibleLastIndex;
    private int totalItemCount;
    private boolean isLastPage=false;
    private boolean isFetching=false;
    private SwipeRefreshLayout srl;
    private String beginTimeString;
    /**
     * Page number last asked for by the scroll handler; once the last page is reached it keeps
     * going up by one on each later load.
     */
    private int endPage;
    /**
     * Start time in milliseconds of the current analytics event, used by setUmengEventEnd to work
     * out the duration.
     */
    private long videoTime=0;
    public static final String LIVESTREAMING="liveStreaming";
    public static final String LIVE_ID = "live_id";
    private static final String CONTENT_ID="content_id";
    public static final String GAME_SCHEDULE_ID="game_schedule_id";
    /**
     * The content id that selects the club video branch in getData and the club form of the
     * adapter.
     */
    public static final int CLUB_ID=100;
    private int contentId;
    public static LiveListFragment newInstance(int id){
        LiveListFragment fragment=new LiveListFragment();
        Bundle args=new Bundle();
        args.putInt(CONTENT_ID, id);
        fragment.setArguments(args);
        return fragment;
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
        // Registered here and unregistered in onDestroyView, so events reach this fragment only
        // while its view exists.
        EventBus.getDefault().register(this);
        setUmengEvent("live");
        return inflater.inflate(R.layout.fragment_live_list, container, false);
    }

    // 触发自定义事件
    private void setUmengEvent(String eventName) {
        // 触发自定义事件
        UmengManager.getInstance().customEventValue(getActivity(),
                eventName, null, 0);
        // Starts the timed event and records the time; getData calls this on every request, so the
        // duration reported later is measured from the latest request.
        UmengManager.getInstance().customEventBegin(getActivity(), eventName);
        videoTime = System.currentTimeMillis();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        srl = (SwipeRefreshLayout) view.findViewById(R.id.srl_video);
        lv = (ListView) view.findViewById(R.id.lv_video);
        // The third adapter argument is true only in club mode.
        if(contentId==CLUB_ID){
        adapter = new LiveListAdapter(getActivity(), -1,true);
        }
        else{
            adapter=new LiveListAdapter(getActivity(), -1,false);
        }
        lv.setAdapter(adapter);
        lv.setOnItemClickListener(this);
        lv.setOnScrollListener(this);
        srl.setOnRefreshListener(this);
        // First load: page 1 with no begin or cache time.
        getData(1, null, null,contentId);
    }

    /**
     * EventBus calls onEventMainThread methods on the main thread; only LOGIN reloads the list
     * from page 1.
     */
    public void onEventMainThread(Login event){
        switch (event){
            case LOGIN:
                getData(1, null, null,contentId);
                break;

            default:
                break;

        }

    }

    /**
     * 点赞取消赞事件
     *
     * @param upOrDown
     */
    public void onEventMainThread(UpOrDown upOrDown) {

        // Redraws the rows with their current data after a like or unlike.
        adapter.notifyDataSetChanged();

    }


    @Override
    public void onResume() {
        super.onResume();
        // Called on every resume, so the duration call can be made more than once over the
        // fragment's life.
        UmengManager.getInstance().customEventDuration(getActivity(),"live");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
        setUmengEventEnd("live");
    }

    private void setUmengEventEnd(String eventName) {
        long endTime = System.currentTimeMillis();
        HashMap<String, String> params = new HashMap<String, String>();
        UmengManager.getInstance().customEventEnd(getActivity(), eventName);
        // 统计自定义事件的时长
        int duration = (int) ((endTime - videoTime) / 1000);
        params.put("live", duration + "");
        UmengManager.getInstance().customEventValue(getActivity(), eventName,
                params, duration);
    }

    public void getData(final int page, String beginTime, String cacheTime,int contentId){
        // Stores the id so that later scroll and refresh calls use the same branch.
        this.contentId=contentId;
        setUmengEvent("live");
        isFetching=true;
        if(contentId==CLUB_ID){
            LiveApiService apiService= RestClient.getLiveApiService(DidaLoginUtils.getToken());
            // The club branch takes the club id from ClubDetailActivity's static field and sends
            // neither begin time nor cache time, so beginTimeString is not updated here.
            apiService.getVideoList(ClubDetailActivity.clubId,page,10)
                    .compose(RxJavaHelper.<ResponseVideoList>observeOnMainThread())
                    .subscribe(new RxSubscriber<ResponseVideoList>(getActivity()) {
                        @Override
                        public void onSuccess(ResponseVideoList responseLiveList) {
                            if(page==1){
                                if(adapter==null) {
                                    adapter = new LiveListAdapter(getActivity(), -1, true);
                                }
                                adapter.clear();
                            }
                            isFetching=false;
                            srl.setRefreshing(false);
                            totalItemCount=responseLiveList.getTotalItems();
                            adapter.addListData(responseLiveList.getItems());
                            // More pages remain only while the server total is above the rows
                            // held, for example total 15 with 10 rows.
                            isLastPage=totalItemCount>adapter.getCount()?false:true;
                        }

                        @Override
                        public void onError(Throwable e) {
                            super.onError(e);
                            isFetching=false;
                            srl.setRefreshing(false);
                        }
                    });

        }else {

            LiveApiService apiService = RestClient.getLiveApiService(DidaLoginUtils.getToken());
            apiService.getLiveList(page, 10, beginTime, cacheTime)
                    .compose(RxJavaHelper.<ResponseLiveList>observeOnMainThread())
                    .subscribe(new RxSubscriber<ResponseLiveList>(getActivity()) {
                        @Override
                        public void onSuccess(ResponseLiveList responseHeadLine) {
                            if (page == 1) {
                                if (adapter == null) {
                                    adapter = new LiveListAdapter(getActivity(), -1, false);
                                }
                                adapter.clear();
                            }

                            isFetching = false;
                            srl.setRefreshing(false);
                            totalItemCount = responseHeadLine.getTotalItems();
                            // The begin time is converted by DidaTimeUtils before it is stored and
                            // later sent as beginTime on page loads.
                            beginTimeString = DidaTimeUtils.getTimeStr(responseHeadLine.getBeginTime());
                            adapter.addListData(responseHeadLine.getItems());

                            if (totalItemCount > adapter.getCount()) {
                                isLastPage = false;
                            } else {
                                isLastPage = true;
                            }

                        }

                        @Override
                        public void onError(Throwable e) {
                            super.onError(e);
                            isFetching = false;
                            srl.setRefreshing(false);
                        }
                    });
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        Intent intent=new Intent(getActivity(), LiveDetailActivity.class);
        // Passes the item's id, state and game schedule id to the detail screen under the public
        // key constants.
        intent.putExtra(LIVE_ID, adapter.getItem(position).getId());
        intent.putExtra(LIVESTREAMING, adapter.getItem(position).getState());
        intent.putExtra(GAME_SCHEDULE_ID, adapter.getItem(position).getGameScheduleId());
        startActivity(intent);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Header and footer views are added so this matches the ListView position that onScroll
        // reports for the final row.
        int lastIndex = adapter.getCount() - 1 + lv.getHeaderViewsCount() + lv.getFooterViewsCount();
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE &&
                visibleLastIndex == lastIndex && !isFetching) {
            // Next page from the rows already loaded: with 20 rows, 20 / 10 + 1 = 3.
            int requestPage = adapter.getCount() / 10 + 1;
            // After the last page, the next request asks for endPage + 1 instead of stopping; a
            // successful response then recomputes isLastPage.
            if(isLastPage){
                endPage++;
                getData(endPage, beginTimeString, null,contentId);
                isLastPage=true;
            }else {
                // Records the requested page so later requests after the last page count on from
                // it.
                endPage = requestPage;
                getData(requestPage, beginTimeString, null,contentId);
            }
        }

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // For example, first visible 5 with 8 rows visible gives 12.
        visibleLastIndex = firstVisibleItem + visibleItemCount - 1;
    }

    @Override
    public void onRefresh() {
        // A request is already running, so the spinner is stopped and no new request is made.
        if (isFetching) {
            srl.setRefreshing(false);
        } else {
            isLastPage = false;
            visibleLastIndex = 0;
            // Refresh sends no begin or cache time, so it reloads page 1 the same way as the first
            // load.
            getData(1, null, null,contentId);
        }
    }
}

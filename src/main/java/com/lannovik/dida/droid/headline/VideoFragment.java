/*
 * Shows a paged list of headline items for one content id. Pages of 10 come from the headline
 * service and are added to a VideoAdapter. The id comes from the arguments set by newInstance. It
 * picks which Umeng timed events are begun, reported and ended in the lifecycle methods, and it is
 * sent with every page request. Scrolling to the bottom while idle loads the next page,
 * pull-to-refresh and a Login event reload page 1, and UpOrDown events patch the matching loaded
 * item. For id 20 a banner ViewPager header is added, auto-advanced by a runnable posted on the
 * app handler every 5 seconds, with one indicator dot per banner.
 */
package com.lannovik.dida.droid.headline;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.lannovik.dida.droid.R;
import com.lannovik.dida.droid.app.App;
import com.lannovik.dida.droid.app.BaseListAdapter;
import com.lannovik.dida.droid.app.DidaBaseFragment;
import com.lannovik.dida.droid.banner.Banner;
import com.lannovik.dida.droid.banner.ResponseBanner;
import com.lannovik.dida.droid.bean.HeadLine;
import com.lannovik.dida.droid.eventbus.Login;
import com.lannovik.dida.droid.eventbus.UpOrDown;
import com.lannovik.dida.droid.rest.RestClient;
import com.lannovik.dida.droid.rest.model.ResponseHeadLine;
import com.lannovik.dida.droid.rest.service.GameApiService;
import com.lannovik.dida.droid.rest.service.HeadLineApiService;
import com.lannovik.dida.droid.thirdplatform.umeng.UmengManager;
import com.lannovik.dida.droid.util.DidaLoginUtils;
import com.lannovik.dida.droid.util.DidaTelephonyUtils;
import com.lannovik.dida.droid.util.DidaTimeUtils;
import com.lannovik.dida.droid.util.PackageUtils;
import com.lannovik.dida.droid.videoBanner.BannerAdapter;
import com.lannovik.dida.droid.widget.swipe.SwipeRefreshLayout;

import io.rong.eventbus.EventBus;

import java.util.HashMap;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class VideoFragment extends DidaBaseFragment implements AdapterView.OnItemClickListener, AbsListView.OnScrollListener,
        SwipeRefreshLayout.OnRefreshListener, ViewPager.OnPageChangeListener {
    /**
     * Argument key under which newInstance stores the content id and onCreate reads it back.
     */
    private static final String CONTENT_ID = "content_id";

    private ListView lv;
    private BaseListAdapter adapter;
    private BannerAdapter bannerAdapter;
    private ViewPager vp;
    private LinearLayout indexViewGroup;

    /**
     * Set after each successful load when the reported total is not above the loaded count; it
     * switches scroll paging to the endPage counter.
     */
    private boolean isLastPage = false;
    /**
     * Set before each request and cleared in both callbacks; scroll paging and refresh send
     * nothing new while it is true.
     */
    private boolean isFetching = false;

    /**
     * Total reported by the last response, compared with the adapter count to set isLastPage.
     */
    private int totalItemCount;
    /**
     * List position of the last visible row, headers included, kept current by onScroll.
     */
    private int visibleLastIndex;
    /**
     * Formatted begin time of the latest response, sent back as beginTime for later pages and as
     * cacheThread on refresh.
     */
    private String beginTimeString;
    /**
     * Index of the next banner page for the auto-advance runnable, unrelated to list paging.
     */
    private int pageIndex;
    private SwipeRefreshLayout srl;
    /**
     * Page last requested by scroll paging; once isLastPage is set it is incremented instead of
     * recomputed.
     */
    private int endPage;
    /**
     * Start time in milliseconds stamped by setUmengEvent, from which setUmengEventEnd measures
     * the session.
     */
    private long videoTime = 0;

    private int contentId;

    /**
     * Keeping the id in the arguments bundle lets it survive fragment recreation; onCreate reads
     * it back.
     */
    public static VideoFragment newInstance(int contentId) {
        VideoFragment videoFragment = new VideoFragment();
        Bundle args = new Bundle();
        args.putInt(VideoFragment.CONTENT_ID, contentId);
        videoFragment.setArguments(args);
        return videoFragment;
    }

    public VideoFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments contentId stays 0, which matches no switch case and gets no banner.
        if (getArguments() != null) {
            contentId = getArguments().getInt(CONTENT_ID);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Receives Login and UpOrDown events; onDestroyView unregisters, so each register is
        // paired with one unregister per view.
        EventBus.getDefault().register(this);
        // Ids 4 and 11 to 18 begin a named timed event through setUmengEvent; ids not listed send
        // nothing here.
        switch (contentId) {
            case 3:
                UmengManager.getInstance().customEventEnd(getActivity(), "main_icon_learn_Ball_time");
                break;
            case 4:
                setUmengEvent("video");
                break;
            case 11:
                setUmengEvent("highlights");
                break;
            case 12:
                setUmengEvent("teaching");
                break;
            case 13:
                setUmengEvent("and1");
                break;
            case 14:
                setUmengEvent("shoot");
                break;
            case 15:
                setUmengEvent("dribble");
                break;
            case 16:
                setUmengEvent("tactics");
                break;
            case 17:
                setUmengEvent("defense");
                break;
            case 18:
                setUmengEvent("basic_training");
                break;
        }
        return inflater.inflate(R.layout.fragment_video, container, false);
    }


    /**
     * The parameter shadows the field but holds an event name. Counts one occurrence, begins the
     * duration timer and restarts videoTime on every call.
     */
    private void setUmengEvent(String contentId) {
        UmengManager.getInstance().customEventValue(getActivity(), contentId, null, 0);
        UmengManager.getInstance().customEventBegin(getActivity(), contentId);
        videoTime = System.currentTimeMillis();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);


        LinearLayout llLearnBallTitle = (LinearLayout) view.findViewById(R.id.ll_learn_ball_title);
        srl = (SwipeRefreshLayout) view.findViewById(R.id.srl_video);
        lv = (ListView) view.findViewById(R.id.lv_video);
        // Built before the first request, so the list is empty until page 1 arrives.
        adapter = new VideoAdapter(getActivity(), -1);

        // Only id 20 gets the banner header. It is added before setAdapter below, which older
        // platform versions require for list headers.
        if (contentId == 20) {
            getBanner();
        }

        lv.setAdapter(adapter);
        lv.setOnItemClickListener(this);
        lv.setOnScrollListener(this);
        srl.setOnRefreshListener(this);

        // First load: page 1 with no begin time or cache marker, which also clears the adapter.
        getData(1, null, null, contentId);
    }

    private void getBanner() {
        // The header is attached to the list at once, so it exists even if the banner request
        // fails or returns nothing.
        View headView = View.inflate(getActivity(), R.layout.header_view_headline2, null);
        vp = (ViewPager) headView.findViewById(R.id.vp_video_banner);
        vp.addOnPageChangeListener(this);
        indexViewGroup = (LinearLayout) headView.findViewById(R.id.ll_index_view);
        lv.addHeaderView(headView);

        String appVersion = PackageUtils.getVersionName(getActivity());
        GameApiService api = RestClient.getGameApiService();

        api.getBannerList(appVersion, 3, new Callback<ResponseBanner>() {
            @Override
            public void success(ResponseBanner responseBanner, Response response) {
                List<Banner> bannerList = responseBanner.getItems();
                // With no banners, no dots are built and the auto-advance is never started.
                if (bannerList.size() > 0) {
                    vp.setVisibility(View.VISIBLE);
                    int deviceDisplayWidth = DidaTelephonyUtils.getDeviceDisplayWidth(getActivity());
                    // Two fifths of the screen width, e.g. 1080 px gives 432 px.
                    int height = deviceDisplayWidth * 2 / 5;
                    vp.setLayoutParams(new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height));
                    bannerAdapter = new BannerAdapter(getFragmentManager(), getActivity(), bannerList);
                    vp.setAdapter(bannerAdapter);

                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    //设置小圆点左右之间的间隔
                    params.setMargins(4, 3, 4, 1);

                    //根据viewpager的数量创建小圆点View
                    for (int i = 0; i < bannerList.size(); i++) {
                        ImageView iv = new ImageView(getActivity());
                        iv.setLayoutParams(params);
                        iv.setBackgroundResource(R.drawable.icon_indicator_normal);
                        indexViewGroup.addView(iv);

                    }
                    // Starts the first advance after 5 seconds; later ones are posted by
                    // onPageSelected.
                    App.getInstance().getHandler().postDelayed(runnable, 5000);
                }
            }

            @Override
            public void failure(RetrofitError error) {

            }
        });
    }

    /**
     * Reloads page 1 after login; getData builds the service with the token current at that
     * moment.
     */
    public void onEventMainThread(Login event) {
        switch (event) {
            case LOGIN:
                getData(1, null, null, contentId);
                break;
        }
    }

    /**
     * Each loaded item whose id matches is updated. Actions 1 and 2 set the thumb state and the up
     * or down count, 3 and 4 set the follow flag, and 5 adds one comment. Any other action only
     * redraws.
     */
    public void onEventMainThread(UpOrDown upOrDown) {
        for (int i = 0; i < adapter.getCount(); i++) {
            HeadLine headLine = (HeadLine) adapter.getItem(i);
            if (headLine != null && headLine.getId() == upOrDown.getId()) {
                switch (upOrDown.getAction()) {
                    case 1:
                        headLine.setThumbup(true);
                        headLine.setThumbupCnt(upOrDown.getCount());
                        headLine.setThumbupDown(true);
                        break;
                    case 2:
                        headLine.setThumbup(false);
                        headLine.setThumbdownCnt(upOrDown.getCount());
                        headLine.setThumbupDown(true);
                        break;
                    case 3:
                        headLine.setFollowed(true);
                        break;
                    case 4:
                        headLine.setFollowed(false);
                        break;
                    case 5:
                        headLine.setCommentCnt(headLine.getCommentCnt() + 1);
                        break;
                }
                adapter.notifyDataSetChanged();
            }
        }
    }

    public void onResume() {
        super.onResume();
        // Reports a duration event on every resume, for the same ids handled in onCreateView.
        switch (contentId) {
            case 3:
                UmengManager.getInstance().customEventDuration(getActivity(), "main_icon_learn_Ball_time");
                break;
            case 4:
                UmengManager.getInstance().customEventDuration(getActivity(), "video");
                break;
            case 11:
                UmengManager.getInstance().customEventDuration(getActivity(), "highlights");
                break;
            case 12:
                UmengManager.getInstance().customEventDuration(getActivity(), "teaching");
                break;
            case 13:
                UmengManager.getInstance().customEventDuration(getActivity(), "and1");
                break;
            case 14:
                UmengManager.getInstance().customEventDuration(getActivity(), "shoot");
                break;
            case 15:
                UmengManager.getInstance().customEventDuration(getActivity(), "dribble");
                break;
            case 16:
                UmengManager.getInstance().customEventDuration(getActivity(), "tactics");
                break;
            case 17:
                UmengManager.getInstance().customEventDuration(getActivity(), "defense");
                break;
            case 18:
                UmengManager.getInstance().customEventDuration(getActivity(), "basic_training");
                break;
        }
    }

    public void onDestroyView() {
        super.onDestroyView();
        // Drops pending banner advances so the runnable cannot move the pager after the view is
        // gone.
        App.getInstance().getHandler().removeCallbacks(runnable);
        EventBus.getDefault().unregister(this);
        // Ends the timed event begun in onCreateView or restarted by getData, reporting its length
        // through setUmengEventEnd.
        switch (contentId) {
            case 3:
                UmengManager.getInstance().customEventEnd(getActivity(), "main_icon_learn_Ball_time");
                break;
            case 4:
                setUmengEventEnd("video");
                break;
            case 11:
                setUmengEventEnd("highlights");
                break;
            case 12:
                setUmengEventEnd("teaching");
                break;
            case 13:
                setUmengEventEnd("and1");
                break;
            case 14:
                setUmengEventEnd("shoot");
                break;
            case 15:
                setUmengEventEnd("dribble");
                break;
            case 16:
                setUmengEventEnd("tactics");
                break;
            case 17:
                setUmengEventEnd("defense");
                break;
            case 18:
                setUmengEventEnd("basic_training");
                break;
        }
    }

    /**
     * Ends the named event and reports the whole seconds since videoTime, both as the "video"
     * attribute and as the value. For example, a start at 10 000 ms and an end at 73 500 ms gives
     * 63.
     */
    private void setUmengEventEnd(String contentId) {
        long currentTime = System.currentTimeMillis();
        HashMap<String, String> map = new HashMap<>();
        UmengManager.getInstance().customEventEnd(getActivity(), contentId);
        int durationTime = (int) ((currentTime - videoTime) / 1000);
        map.put("video", durationTime + "");
        UmengManager.getInstance().customEventValue(getActivity(), contentId, map, durationTime);
    }

    /**
     * Overwrites the field, so later paging, refresh and analytics all use the id passed last.
     */
    public void getData(final int pageIndex, String beginTime, String cacheThread, final int contentId) {
        this.contentId = contentId;
        // For ids 14 to 18 every call, including paging and refresh, restarts the timed event and
        // resets videoTime.
        switch (contentId) {
            case 14:
                setUmengEvent("shoot");
                break;
            case 15:
                setUmengEvent("dribble");
                break;
            case 16:
                setUmengEvent("tactics");
                break;
            case 17:
                setUmengEvent("defense");
                break;
            case 18:
                setUmengEvent("basic_training");
                break;
        }

        isFetching = true;
        // Built per request with the current login token.
        HeadLineApiService apiService = RestClient.getHeadLineApiService(DidaLoginUtils.getToken());
        // Requests 10 items per page; onScrollStateChanged assumes this size when it works out the
        // next page number.
        apiService.getHeadLine(contentId, beginTime, cacheThread, pageIndex, 10, new Callback<ResponseHeadLine>() {
            @Override
            public void success(ResponseHeadLine responseHeadLine, Response response) {
                // Page 1 replaces the list contents; any other page is appended.
                if (pageIndex == 1) {
                    if (adapter == null) {
                        adapter = new VideoAdapter(getActivity(), -1);
                    }
                    adapter.clear();
                }
                isFetching = false;
                srl.setRefreshing(false);
                totalItemCount = responseHeadLine.getTotalItems();
                beginTimeString = DidaTimeUtils.getTimeStr(responseHeadLine.getBeginTime());
                adapter.addListData(responseHeadLine.getItems());
                // For example, a total of 25 with 20 loaded gives false; once all 25 are loaded it
                // gives true.
                isLastPage = totalItemCount > adapter.getCount() ? false : true;
            }

            @Override
            public void failure(RetrofitError retrofitError) {
                isFetching = false;
                srl.setRefreshing(false);
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Taps on the banner header are ignored; other positions are shifted by the header count
        // to get the adapter index.
        if (position < lv.getHeaderViewsCount()) {
            return;
        }
        Intent intent = new Intent(getActivity(), HeadLineDetailActivity.class);
        HeadLine item = (HeadLine) adapter.getItem(position - lv.getHeaderViewsCount());
        intent.putExtra("detail_id", item.getId());
        // The detail title is the news text, or the content title when the news text is empty.
        if (TextUtils.isEmpty(item.getContent().getNewsText())) {
            intent.putExtra("detail_title", item.getContent().getTitle());
        } else {
            intent.putExtra("detail_title", item.getContent().getNewsText());
        }
        startActivity(intent);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Position of the final row counting headers and footers; it equals visibleLastIndex only
        // when that row is on screen.
        int lastIndex = adapter.getCount() - 1 + lv.getHeaderViewsCount() + lv.getFooterViewsCount();
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && visibleLastIndex == lastIndex && !isFetching) {
            // Next page from the loaded count at 10 per page: 20 loaded gives 3, and 25 also gives
            // 3.
            int pageIndex = adapter.getCount() / 10 + 1;
            // Once everything is loaded, each later bottom scroll asks for the page after the last
            // one requested, so endPage keeps counting up.
            if (isLastPage) {
                endPage++;
                getData(endPage, beginTimeString, null, contentId);
                isLastPage = true;
            } else {
                endPage = pageIndex;
                getData(pageIndex, beginTimeString, null, contentId);
            }
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // For example, first visible 5 with 8 visible rows gives 12.
        visibleLastIndex = firstVisibleItem + visibleItemCount - 1;

    }

    @Override
    public void onRefresh() {
        // A refresh during a fetch only stops the spinner and sends no request.
        if (isFetching) {
            srl.setRefreshing(false);
        } else {
            // Resets paging and asks for page 1, with the stored begin time sent as cacheThread.
            isLastPage = false;
            visibleLastIndex = 0;
            getData(1, null, beginTimeString, contentId);
            if (contentId == 20) {
            }
        }
    }

    /**
     * Moves the banner to pageIndex, resetting it to 0 when it equals the banner adapter's count.
     */
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            // Wraps to the first banner after the last: with 3 banners, pageIndex 3 becomes 0.
            if (pageIndex == bannerAdapter.getCount()) {
                pageIndex = 0;
            }
            vp.setCurrentItem(pageIndex);
        }
    };

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Equals the number of dots built in getBanner.
        int childCount = indexViewGroup.getChildCount();
        if (indexViewGroup != null) {
            if (position <= childCount - 1) {
                for (int i = 0; i < childCount; i++) {
                    ImageView iv = (ImageView) indexViewGroup.getChildAt(i);
                    // Highlights the dot at pageIndex, the runnable's counter, rather than
                    // position. The counter is then advanced so the next run moves one page on.
                    if (i == pageIndex) {
                        iv.setImageResource(R.drawable.icon_indicator_checked);
                    } else {
                        iv.setImageResource(R.drawable.icon_indicator_normal);
                    }
                }
                pageIndex++;

            }
        }
        // Posted on every selection, manual swipes included, which keeps the 5-second cycle
        // running.
        App.getInstance().getHandler().postDelayed(runnable, 5000);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }
}

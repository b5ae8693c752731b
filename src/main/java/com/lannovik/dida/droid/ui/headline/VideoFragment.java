/*
 * Shows a pull-to-refresh, paged list of headline items for one content id, fetched 10 at a time
 * through HeadLineApiService and opened in HeadLineDetailActivity on tap. The first page loads in
 * onViewCreated, and a scroll that stops on the last row asks for the next page; isFetching and
 * isLastPage gate both paging and refresh. For content id 20, a ViewPager banner with indicator
 * dots is added as a list header. A handler runnable and onPageSelected advance it automatically
 * and share pageIndex. EventBus events reload the list on login or patch vote, follow and comment
 * state of loaded items. For ids 4 and 11 to 18, timed UmengManager events begin when the view is
 * created and end when it is destroyed.
 */
package com.lannovik.dida.droid.ui.headline;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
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
import com.lannovik.dida.droid.bean.HeadLine;
import com.lannovik.dida.droid.eventbus.Login;
import com.lannovik.dida.droid.eventbus.UpOrDown;
import com.lannovik.dida.droid.rest.RestClient;
import com.lannovik.dida.droid.rest.RxJavaHelper;
import com.lannovik.dida.droid.rest.RxSubscriber;
import com.lannovik.dida.droid.rest.model.ResponseHeadLine;
import com.lannovik.dida.droid.rest.service.HeadLineApiService;
import com.lannovik.dida.droid.thirdplatform.qq.TencentManager;
import com.lannovik.dida.droid.thirdplatform.umeng.UmengManager;
import com.lannovik.dida.droid.thirdplatform.weibo.WeiboManager;
import com.lannovik.dida.droid.ui.banner.Banner;
import com.lannovik.dida.droid.ui.banner.ResponseBanner;
import com.lannovik.dida.droid.ui.video.videoBanner.BannerAdapter;
import com.lannovik.dida.droid.util.DeviceUtils;
import com.lannovik.dida.droid.util.DidaLoginUtils;
import com.lannovik.dida.droid.util.DidaTimeUtils;
import com.lannovik.dida.droid.util.PackageUtils;
import com.lannovik.dida.droid.widget.swipe.SwipeRefreshLayout;

import io.rong.eventbus.EventBus;

import java.util.HashMap;
import java.util.List;

public class VideoFragment extends DidaBaseFragment implements AdapterView.OnItemClickListener, AbsListView.OnScrollListener, SwipeRefreshLayout.OnRefreshListener, ViewPager.OnPageChangeListener {
    private SwipeRefreshLayout srl;
    /**
     * Adapter position of the last row on screen, header rows included, as set by onScroll;
     * onScrollStateChanged compares it with the last row to decide on paging.
     */
    private int visibleLastIndex;
    private ListView lv;
    private BaseListAdapter adapter;
    /**
     * Total item count reported by the last successful response; isLastPage turns true once the
     * adapter holds at least this many.
     */
    private int totalItemCount;
    /**
     * Server begin time from the last response, formatted by DidaTimeUtils; it is sent as
     * beginTime when paging and as isForceFreshToken on pull-to-refresh.
     */
    private String beginTimeString;
    private int endPage;
    /**
     * Stops scroll paging once set; recomputed after each successful fetch and cleared by
     * onRefresh.
     */
    private boolean isLastPage = false;
    private boolean isFetching = false;//标识是否正在异步请求数据
    /**
     * Selects the feed, whether a banner is shown (only for 20) and the analytics event names;
     * read from the arguments in onCreate and overwritten by each getData call.
     */
    private int contentId;
    private static final String CONTENT_ID = "content_id";
    /**
     * Wall-clock start in milliseconds of the current timed analytics event, stamped by
     * setUmengEvent and read by setUmengEventEnd.
     */
    private long videoTime = 0;
    private LinearLayout indexViewGroup;//指示器ViewGroup
    private ViewPager vp;
    private PagerAdapter bannerAdapter;
    /**
     * Next banner page to show; advanced by the runnable and by onPageSelected, and used to pick
     * the highlighted dot.
     */
    private int pageIndex;
    private int bannerNumber = 1;

    /**
     * Auto-advance step. pageIndex moves past the current page and wraps to 0 when it equals
     * bannerAdapter.getCount(), then that page is shown. The chain runs on: the page change calls
     * onPageSelected, which posts this runnable
     * again after 5 seconds.
     */
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            if (pageIndex == vp.getCurrentItem()) {
                pageIndex++;
            }
            // With 3 pages, sitting on page 2 with pageIndex 2, the step above gives 3, which
            // wraps to 0, so page 0 follows.
            if (pageIndex == bannerAdapter.getCount()) {
                pageIndex = 0;
            }
            vp.setCurrentItem(pageIndex);
        }
    };

    /**
     * Keeps the id in the arguments bundle so it is still there when the framework recreates the
     * fragment.
     */
    public static VideoFragment newInstance(int contentId) {
        VideoFragment fragment = new VideoFragment();
        Bundle args = new Bundle();
        args.putInt(CONTENT_ID, contentId);
        fragment.setArguments(args);
        return fragment;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments contentId stays 0, which matches no analytics case and shows no
        // banner.
        if (getArguments() != null) {
            contentId = getArguments().getInt(CONTENT_ID);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Paired with the unregister in onDestroyView, so the onEventMainThread handlers run only
        // while the view exists.
        EventBus.getDefault().register(this);
        // For ids 4 and 11 to 18 a timed event begins and videoTime is stamped; id 3 ends its
        // event instead, and other ids record nothing.
        switch (contentId)
        {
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
            default:
                break;
        }
        return inflater.inflate(R.layout.fragment_video, container, false);
    }
    /**
     * Sends a value event with no attributes and value 0, begins the timed event under the same
     * name, and stamps videoTime. For ids 14 to 18 getData calls this too, so videoTime holds the
     * time of the latest fetch.
     */
    private void setUmengEvent(String event)
    {
        UmengManager.getInstance().customEventValue(getActivity(), event, null, 0);
        UmengManager.getInstance().customEventBegin(getActivity(), event);
        videoTime = System.currentTimeMillis();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        LinearLayout llLearnBallTitle = (LinearLayout) view.findViewById(R.id.ll_learn_ball_title);

        srl = (SwipeRefreshLayout) view.findViewById(R.id.srl_video);
        lv = (ListView) view.findViewById(R.id.lv_video);

        // getBanner adds its header view before setAdapter below; older ListView versions accept
        // header views only before an adapter is set.
        adapter = new VideoAdapter(getActivity(), -1);
        if (contentId == 20) {
            getBanner();
        }

        lv.setAdapter(adapter);
        lv.setOnItemClickListener(this);
        lv.setOnScrollListener(this);
        srl.setOnRefreshListener(this);

        // First page, with no begin time and no refresh token.
        getData(1, null, null, contentId);

    }

    //获取banner图
    private void getBanner() {
        //初始化
        View headView = View.inflate(getActivity(), R.layout.header_view_headline2, null);
        // The fragment listens to page changes so onPageSelected can update the dots and post the
        // next auto-advance.
        vp = (ViewPager) headView.findViewById(R.id.vp_video_banner);
        vp.addOnPageChangeListener(this);
        indexViewGroup = (LinearLayout) headView.findViewById(R.id.ll_index_view);
        lv.addHeaderView(headView);

        String version = PackageUtils.getVersionName(getActivity());
        // Requests banners with the app version name and the fixed argument 3; results are
        // observed on the main thread, so views are changed directly.
        RestClient.getGameApiService().getBannerList(version, 3)
                .compose(RxJavaHelper.<ResponseBanner>observeOnMainThread())
                .subscribe(new RxSubscriber<ResponseBanner>(getActivity()) {
                    @Override
                    public void onSuccess(ResponseBanner response) {
                        List<Banner> items = response.getItems();
                        // With no items the pager keeps its layout's visibility, no dots are added
                        // and no auto-advance is posted.
                        if (items.size() > 0) {
                            vp.setVisibility(View.VISIBLE);
                            // Height is two fifths of the screen width, e.g. 1080 px wide gives
                            // 432 px.
                            int vpHeight = DeviceUtils.getWidthPixels() * 2 / 5;
                            vp.setLayoutParams(new RelativeLayout.LayoutParams(ViewPager.LayoutParams.MATCH_PARENT, vpHeight));
                            bannerAdapter = new BannerAdapter(getFragmentManager(), items);
                            vp.setAdapter(bannerAdapter);
                            LinearLayout.LayoutParams imageViewLP = new LinearLayout.LayoutParams(
                                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                            imageViewLP.setMargins(4, 3, 4, 1);
                            // One indicator dot per banner, all unselected until onPageSelected
                            // marks one.
                            for (int i = 0; i < items.size(); i++) {
                                ImageView imageView = new ImageView(getActivity());
                                imageView.setLayoutParams(imageViewLP);
                                imageView.setBackgroundResource(R.drawable.icon_indicator_normal);
                                indexViewGroup.addView(imageView);//将View添加到ViewGroup中
                            }
                            // Starts the auto-advance chain; the first run moves from page 0 to
                            // page 1.
                            App.getInstance().getHandler().postDelayed(runnable, 5000);
                            bannerNumber = 1;
                        } else {
                            bannerNumber = 0;
                        }
                    }
                });
    }

    /**
     * On login the list reloads from page 1; getData reads the token on each call, so the request
     * carries the new login. Other Login values are ignored.
     */
    public void onEventMainThread(Login login) {
        switch (login) {
            case LOGIN:
                getData(1, null, null, contentId);
                return;
        }
    }

    public void onEventMainThread(UpOrDown upOrDown) {
        // Every loaded item with the event's id is patched, so duplicate ids all change, and the
        // list redraws after each match.
        for (int i = 0; i < adapter.getCount(); i++) {
            HeadLine headLine = (HeadLine) adapter.getItem(i);
            if (headLine != null && headLine.getId() == upOrDown.getId()) {
                switch (upOrDown.getAction()) {
                    // Both vote actions set thumbupDown; an up stores the event count as the up
                    // count, a down as the down count.
                    case UpOrDown.ACTION_UP:
                        headLine.setThumbup(true);
                        headLine.setThumbupCnt(upOrDown.getCount());
                        headLine.setThumbupDown(true);
                        break;
                    case UpOrDown.ACTION_DOWN:
                        headLine.setThumbup(false);
                        headLine.setThumbdownCnt(upOrDown.getCount());
                        headLine.setThumbupDown(true);
                        break;
                    case UpOrDown.ACTION_FOLLOW:
                        headLine.setFollowed(true);
                        break;
                    case UpOrDown.ACTION_UNFLOW:
                        headLine.setFollowed(false);
                        break;
                    // A comment only bumps the local count by one; nothing is fetched again.
                    case UpOrDown.ACTION_COMMENT:
                        headLine.setCommentCnt(headLine.getCommentCnt() + 1);

                }
                adapter.notifyDataSetChanged();
            }
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // Reports to UmengManager under the same event names that onCreateView and onDestroyView
        // use for each id.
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
            default:
                break;
        }
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Matches the register in onCreateView, so events stop reaching this fragment once its
        // view is gone.
        EventBus.getDefault().unregister(this);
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
            default:
                break;
        }
    }
    /**
     * Ends the timed event and sends the whole seconds elapsed since videoTime, both as the value
     * and as a string under key video; e.g. 95,400 ms elapsed gives 95.
     */
    private void setUmengEventEnd(String event)
    {
        long videoEndTime = System.currentTimeMillis();
        HashMap<String, String> map = new HashMap<>();
        UmengManager.getInstance().customEventEnd(getActivity(), event);
        int value = (int)((videoEndTime - videoTime) / 1000);
        map.put("video", "" + value);
        UmengManager.getInstance().customEventValue(getActivity(), event, map, value);
    }

    public void getData(final int page, String beginTime, String isForceFreshToken, int contentId) {
        // Stores the id passed in, so later paging and refresh use it.
        this.contentId = contentId;
        switch (contentId)
        {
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
            default:
                break;
        }
        // Set before the request so scroll paging and onRefresh hold off while this fetch runs.
        isFetching = true;

        HeadLineApiService service = RestClient.getHeadLineApiService(DidaLoginUtils.getToken());
        // The page size 10 must match the divisor in onScrollStateChanged that derives the next
        // page number.
        service.getUserHeadline(contentId, beginTime, isForceFreshToken, page, 10)
                .compose(RxJavaHelper.<ResponseHeadLine>observeOnMainThread())
                .subscribe(new RxSubscriber<ResponseHeadLine>(getActivity()) {
                    @Override
                    public void onSuccess(ResponseHeadLine headLines) {
                        // Page 1 replaces the list; later pages append to it.
                        if (page == 1) {
                            if (null == adapter) {
                                adapter = new VideoAdapter(getActivity(), -1);
                            }
                            adapter.clear();
                        }
                        isFetching = false;
                        srl.setRefreshing(false);
                        totalItemCount = headLines.getTotalItems();
                        beginTimeString = DidaTimeUtils.getTimeStr(headLines.getBeginTime());
                        adapter.addListData(headLines.getItems());
                        // E.g. a total of 23 with 23 loaded marks the last page, while with 20
                        // loaded paging continues.
                        isLastPage = totalItemCount > adapter.getCount() ? false : true;
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        super.onError(throwable);
                        // Clearing the flag and the spinner on failure lets the next bottom stop
                        // or pull retry.
                        isFetching = false;
                        srl.setRefreshing(false);
                    }
                });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(getActivity(), HeadLineDetailActivity.class);
        // A click on a header row starts nothing.
        if (position < lv.getHeaderViewsCount()) {
        } else {
            HeadLine headLine = (HeadLine) adapter.getItem(position - lv.getHeaderViewsCount());
            intent.putExtra("detail_id", headLine.getId());
            // The title extra is the news text, or the content title when the news text is null or
            // empty.
            if (TextUtils.isEmpty(headLine.getContent().getNewsText())) {
                intent.putExtra("detail_title", headLine.getContent().getTitle());
            } else {
                intent.putExtra("detail_title", headLine.getContent().getNewsText());
            }
            startActivity(intent);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Last adapter position counting headers and footers, e.g. 20 items with one banner header
        // gives 20, on the same scale as visibleLastIndex.
        int itemsLastIndex = adapter.getCount() - 1 + lv.getHeaderViewsCount() + lv.getFooterViewsCount();
        //滑动停止在列表底部时加载下一页
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && visibleLastIndex == itemsLastIndex && !isFetching && !isLastPage) {
            // Request the page after the loaded items at 10 per page, e.g. 25 loaded items gives
            // page 3. Once isLastPage is set, a bottom stop asks for nothing more.
            int requestPage = adapter.getCount() / 10 + 1;
            endPage = requestPage;
            getData(requestPage, beginTimeString, null, contentId);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // E.g. first visible row 15 with 6 rows on screen gives 20.
        int lastItemPosition = firstVisibleItem + visibleItemCount - 1;
        this.visibleLastIndex = lastItemPosition;
    }

    @Override
    public void onRefresh() {
        // While a fetch runs, the pull is dropped and the spinner stopped, so a pull does not
        // start a second request.
        if (isFetching) {
            srl.setRefreshing(false);
        } else {
            // Reset so paging can resume after the refresh; the stored begin time is sent as
            // isForceFreshToken.
            isLastPage = false;
            visibleLastIndex = 0;
            getData(1, null, beginTimeString, contentId);
            if (contentId == 20) {
            }
        }
    }
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }



    @Override
    public void onPageSelected(int position) {
        // The dot at pageIndex is highlighted, not the one at position. During auto-advance the
        // runnable has just shown page pageIndex, so the two match, and pageIndex then moves one
        // ahead. The bound check skips positions beyond the dots.
        int count = indexViewGroup.getChildCount();
        if (indexViewGroup != null && position <= count - 1) {
            for (int i = 0; i < count; i++) {
                ImageView indexView = (ImageView) indexViewGroup.getChildAt(i);
                //确定显示哪个图片
                if (i == pageIndex) {
                    indexView.setImageResource(R.drawable.icon_indicator_checked);
                } else {
                    indexView.setImageResource(R.drawable.icon_indicator_normal);
                }
            }
            pageIndex++;
        }
        // Manual swipes reach this too, so they also post an advance, not only the runnable's own
        // page changes.
        App.getInstance().getHandler().postDelayed(runnable, 5000);

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Passes the result to TencentManager and WeiboManager before the base class handles it.
        TencentManager.getInstance().setActivityResult(getActivity(), requestCode, resultCode, data);
        WeiboManager.getInstance().setActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

}

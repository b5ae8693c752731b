/*
 * Shows a scrolling list of headline items for one content category, taken from the fragment
 * arguments, with pull-to-refresh, load-more when scrolled to the bottom, and a banner header for
 * one category. onViewCreated builds the adapter, adds the banner header if needed, and loads page
 * 1. onScrollStateChanged requests further pages, and onRefresh reloads page 1. getData,
 * requestBannerList and both triggers share the isFetching flag so that loads do not overlap.
 * Analytics timing starts in onCreateView and is reported in onDestroyView, where the EventBus
 * registration made in onCreateView is also undone. UpOrDown events raise comment counts of listed
 * items.
 */
package com.lannovik.dida.droid.headline;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.lannovik.dida.droid.R;
import com.lannovik.dida.droid.activity.LiveDetailActivity;
import com.lannovik.dida.droid.activity.WebActivity;
import com.lannovik.dida.droid.app.App;
import com.lannovik.dida.droid.app.BaseListAdapter;
import com.lannovik.dida.droid.banner.Banner;
import com.lannovik.dida.droid.banner.BannerCallback;
import com.lannovik.dida.droid.banner.BannerFragment;
import com.lannovik.dida.droid.banner.ResponseBanner;
import com.lannovik.dida.droid.bean.HeadLine;
import com.lannovik.dida.droid.eventbus.UpOrDown;
import com.lannovik.dida.droid.rest.RestClient;
import com.lannovik.dida.droid.rest.model.ResponseHeadLine;
import com.lannovik.dida.droid.rest.service.GameApiService;
import com.lannovik.dida.droid.rest.service.HeadLineApiService;
import com.lannovik.dida.droid.thirdplatform.umeng.UmengManager;
import com.lannovik.dida.droid.util.DidaLoginUtils;
import com.lannovik.dida.droid.util.DidaTelephonyUtils;
import com.lannovik.dida.droid.util.DidaTimeUtils;
import com.lannovik.dida.droid.util.Logger;
import com.lannovik.dida.droid.util.PackageUtils;
import com.lannovik.dida.droid.widget.swipe.SwipeRefreshLayout;

import io.rong.eventbus.EventBus;

import java.util.ArrayList;
import java.util.HashMap;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * 热门
 */
public class HotFragment extends Fragment implements AdapterView.OnItemClickListener,
        SwipeRefreshLayout.OnRefreshListener, AbsListView.OnScrollListener {

    /**
     * Argument key under which newInstance stores the category id that onCreate reads back.
     */
    public static final String CONTENT_ID = "content_id";

    private static final String TAG = HotFragment.class.getSimpleName();

    /**
     * Category id sent to the headline API. It also picks the analytics event name (1, 2, 9, 5, 6)
     * and whether the banner header is shown (4 in debug builds, 1 otherwise).
     */
    private int contentId;
    private BaseListAdapter adapter;
    private SwipeRefreshLayout srl;
    private ListView lv;
    private View headView;
    private FrameLayout flHeaderViewBanner;
    //筛选后最后一页
    private int endPage;

    /**
     * Adapter position of the last row on screen, updated in onScroll and compared with the list's
     * last index in onScrollStateChanged; reset to 0 on refresh.
     */
    private int visibleLastIndex;

    /**
     * Static count compared with the adapter's item count after each page load to decide
     * isLastPage.
     */
    public static int totalItemCount;

    // 是否为最后一页
    private boolean isLastPage = false;

    /**
     * Set when getData or requestBannerList starts and cleared in every callback of either, so
     * whichever request finishes first clears it for both.
     */
    private boolean isFetching = false;
    /**
     * Set true when the banner request fails or returns a null response, and false on a usable
     * response.
     */
    private boolean mNeedReloadBannerList;
    private ArrayList<Banner> bannerList;
    /**
     * Formatted begin time of the latest page response, sent as beginTime when loading more pages
     * and as cachetime on refresh.
     */
    private String beginTimeString;

    /**
     * Start times in milliseconds for each tracked category, stored in onCreateView and turned
     * into whole seconds in onDestroyView.
     */
    private long hotTime = 0;
    private long carefullyChosenTime = 0;
    private long matchTime = 0;
    private long equipmentTime = 0;
    private long healthyTime = 0;

    /**
     * Keeping the id in the arguments bundle lets it survive fragment recreation, since onCreate
     * reads it back from there.
     */
    public static HotFragment newInstance(int contentId) {
        HotFragment fragment = new HotFragment();
        Bundle args = new Bundle();
        args.putInt(CONTENT_ID, contentId);
        fragment.setArguments(args);
        return fragment;
    }

    public HotFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments contentId stays 0, which matches no analytics case and no banner
        // category.
        if (getArguments() != null) {
            contentId = getArguments().getInt(CONTENT_ID);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Registered per view, matched by the unregister at the end of onDestroyView.
        EventBus.getDefault().register(this);

        // For each tracked category this logs a zero-value event, starts a duration event and
        // stores the start time; other ids record nothing.
        switch (contentId) {
            case 1:
                UmengManager.getInstance().customEventValue(getActivity(), "hot", null, 0);
                UmengManager.getInstance().customEventBegin(getActivity(), "hot");
                hotTime = System.currentTimeMillis();
                break;
            case 2:
                UmengManager.getInstance().customEventValue(getActivity(), "carefully_chosen", null, 0);
                UmengManager.getInstance().customEventBegin(getActivity(), "carefully_chosen");
                carefullyChosenTime = System.currentTimeMillis();
                break;
            case 9:
                UmengManager.getInstance().customEventValue(getActivity(), "match", null, 0);
                UmengManager.getInstance().customEventBegin(getActivity(), "match");
                matchTime = System.currentTimeMillis();
                break;
            case 5:
                UmengManager.getInstance().customEventValue(getActivity(), "equipment", null, 0);
                UmengManager.getInstance().customEventBegin(getActivity(), "equipment");
                equipmentTime = System.currentTimeMillis();
                break;
            case 6:
                UmengManager.getInstance().customEventValue(getActivity(), "healthy", null, 0);
                UmengManager.getInstance().customEventBegin(getActivity(), "healthy");
                healthyTime = System.currentTimeMillis();
                break;
            default:
                break;
        }

        return inflater.inflate(R.layout.fragment_hot, container, false);
    }

    //评论数更新
    public void onEventMainThread(UpOrDown upOrDown) {
        // Walks every adapter item; for each one whose id matches the event, action 5 adds one
        // comment, e.g. 7 becomes 8. The list is redrawn for each matching item whatever the
        // action.
        for (int i = 0; i < adapter.getCount(); i++) {
            HeadLine headLine = (HeadLine) adapter.getItem(i);
            if (headLine != null && headLine.getId() == upOrDown.getId()) {
                switch (upOrDown.getAction()) {
                    case 5:
                        headLine.setCommentCnt(headLine.getCommentCnt() + 1);
                        break;
                    default:
                        break;
                }
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Reports the duration event for the current category on every resume.
        switch (contentId) {
            case 1:
                UmengManager.getInstance().customEventDuration(getActivity(), "hot");
                break;
            case 2:
                UmengManager.getInstance().customEventDuration(getActivity(), "carefully_chosen");
                break;
            case 9:
                UmengManager.getInstance().customEventDuration(getActivity(), "match");
                break;
            case 5:
                UmengManager.getInstance().customEventDuration(getActivity(), "equipment");
                break;
            case 6:
                UmengManager.getInstance().customEventDuration(getActivity(), "healthy");
                break;
            default:
                break;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Elapsed time is whole seconds by integer division, e.g. a start at 1,000,000 ms and an
        // end at 1,065,500 ms gives 65. That is sent both as the string "65" in the map and as the
        // event value.
        long time = System.currentTimeMillis();
        HashMap<String, String> m = new HashMap<>();

        int du = 0;
        switch (contentId) {
            case 1:
                UmengManager.getInstance().customEventEnd(getActivity(), "hot");
                du = (int) ((time - hotTime) / 1000);
                m.put("hot", "" + du);
                UmengManager.getInstance().customEventValue(getActivity(), "hot", m, du);
                break;
            case 2:
                UmengManager.getInstance().customEventEnd(getActivity(), "carefully_chosen");
                du = (int) ((time - carefullyChosenTime) / 1000);
                m.put("carefully_chosen", "" + du);
                UmengManager.getInstance().customEventValue(getActivity(), "carefully_chosen", m, du);
                break;
            case 9:
                UmengManager.getInstance().customEventEnd(getActivity(), "match");
                du = (int) ((time - matchTime) / 1000);
                m.put("match", "" + du);
                UmengManager.getInstance().customEventValue(getActivity(), "match", m, du);
                break;
            case 5:
                UmengManager.getInstance().customEventEnd(getActivity(), "equipment");
                du = (int) ((time - equipmentTime) / 1000);
                m.put("equipment", "" + du);
                UmengManager.getInstance().customEventValue(getActivity(), "equipment", m, du);
                break;
            case 6:
                UmengManager.getInstance().customEventEnd(getActivity(), "healthy");
                du = (int) ((time - healthyTime) / 1000);
                m.put("healthy", "" + du);
                UmengManager.getInstance().customEventValue(getActivity(), "healthy", m, du);
                break;
            default:
                break;
        }

        // Unregistering last, after analytics, pairs with the register call in onCreateView.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        srl = (SwipeRefreshLayout) view.findViewById(R.id.srl_hot);
        lv = (ListView) view.findViewById(R.id.lv_hot);

        // Adapter built for this category; items from every page accumulate in it.
        adapter = new HotAdapter(getActivity(), -1, contentId);
        // The header is added before setAdapter, as ListView on older platform versions requires.
        // It stays hidden until a non-empty banner list arrives.
        if (contentId == (App.getInstance().isDebug() ? 4 : 1)) {
            headView = View.inflate(getActivity(), R.layout.header_view_headline, null);
            flHeaderViewBanner = (FrameLayout) headView.findViewById(R.id.fl_headline_banner);
            lv.addHeaderView(headView);
            headView.setVisibility(View.GONE);
            // The banner request runs alongside the first page load below, and both set
            // isFetching.
            requestBannerList();
        }

        lv.setAdapter(adapter);
        lv.setOnItemClickListener(this);
        // The first page is requested with no begin or cache time; the scroll and refresh
        // listeners are attached after it.
        getData(1, null, null);
        lv.setOnScrollListener(this);
        srl.setOnRefreshListener(this);
    }

    private void getData(final int page, String beginTime, String cachetime) {
        // Blocks refresh and load-more until this request's callback clears the flag.
        isFetching = true;
        HeadLineApiService apiService = RestClient.getHeadLineApiService(DidaLoginUtils.getToken());
        // Page size is fixed at 10, and pages are numbered from 1; onScrollStateChanged relies on
        // both when it computes the next page.
        apiService.getHeadLine(contentId, beginTime, cachetime, page, 10, new Callback<ResponseHeadLine>() {
            @Override
            public void success(ResponseHeadLine responseHeadLine, Response response) {
                // Page 1 (first load or refresh) replaces the list; other pages append to it.
                if (page == 1) {
                    adapter.clear();
                }
                isFetching = false;
                srl.setRefreshing(false);
                Logger.i(TAG, "总数目=" + HotFragment.totalItemCount);
                // Stored for the next load-more or refresh request.
                beginTimeString = DidaTimeUtils.getTimeStr(responseHeadLine.getBeginTime());
                Logger.d("时间：" + beginTimeString);
                adapter.addListData(responseHeadLine.getItems());
                // True once the adapter holds at least totalItemCount items, e.g. with 25 that is
                // false after 20 items and true after 30.
                isLastPage = totalItemCount > adapter.getCount() ? false : true;
                Logger.i("page=" + page + "count=" + totalItemCount + ";isLast=" + isLastPage);
            }

            @Override
            public void failure(RetrofitError retrofitError) {
                // A failure only clears the flag and spinner; the list and page state stay
                // unchanged.
                isFetching = false;
                srl.setRefreshing(false);
            }

        });
    }

    /**
     * Fetches the banner list for the installed app version and type 2, then puts a BannerFragment
     * into the list header.
     */
    public void requestBannerList() {
        String appVersion = PackageUtils.getVersionName(getActivity());
        GameApiService api = RestClient.getGameApiService();
        isFetching = true;
        api.getBannerList(appVersion, 2, new Callback<ResponseBanner>() {
            @Override
            public void failure(RetrofitError error) {
                mNeedReloadBannerList = true;
                isFetching = false;
                srl.setRefreshing(false);
            }

            @Override
            public void success(ResponseBanner responseBanner, Response res) {
                mNeedReloadBannerList = false;
                isFetching = false;
                srl.setRefreshing(false);

                // Cleared first so a previous list is never reused; a null response marks the
                // banners for reload.
                bannerList = null;
                if (responseBanner != null) {
                    bannerList = responseBanner.getItems();
                } else {
                    mNeedReloadBannerList = true;
                }

                // Only a non-empty list shows the header; an empty one leaves its visibility as it
                // was.
                if (bannerList != null && bannerList.size() > 0) {
                    headView.setVisibility(View.VISIBLE);
                    // The callback can arrive after the fragment has left its activity, so no
                    // transaction is attempted then.
                    if (isDetached() || getActivity() == null || getActivity().getSupportFragmentManager() == null) {
                        return;
                    }
                    FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                    FragmentTransaction transaction = fragmentManager.beginTransaction();
                    Bundle bundle = new Bundle();
                    // Banner width is the display width; height is passed as 0 dp converted to
                    // pixels.
                    bundle.putInt("keyWidth", DidaTelephonyUtils.getDeviceDisplayWidth(getActivity()));
                    bundle.putInt("keyHeight", DidaTelephonyUtils.dp2px(getActivity(), 0));
                    bundle.putSerializable("keyBannerList", bannerList);

                    BannerFragment fragment = new BannerFragment();
                    fragment.setCallback(new BannerCallback() {
                        @Override
                        public void onBannerItemClick(View view, Banner banner) {
                            bannerItemClick(view, banner);
                        }
                    });
                    fragment.setData(bundle);

                    // Replacing in the header frame swaps out any earlier BannerFragment on
                    // refresh instead of stacking them. commitAllowingStateLoss lets the commit go
                    // through even if the activity state was already saved.
                    transaction.replace(flHeaderViewBanner.getId(), fragment);
                    transaction.commitAllowingStateLoss();
                }
            }
        });
    }

    /**
     * Action 4 opens headline detail with the link parsed as a long id, and action 5 opens live
     * detail with it parsed as an int. Any other action opens a web page with the banner's name
     * and link. For 4 and 5 the link must be numeric, and an empty link starts nothing.
     */
    public void bannerItemClick(View view, Banner banner) {

        // The analytics event is counted before the null checks, so it is recorded even when
        // nothing opens.
        UmengManager.getInstance().customEvent(getActivity(), "banner");

        if (getActivity() == null || banner == null) {
            return;
        }

        Intent intent = null;
        if (banner.getAction() == 4) {
            // 新闻
            if (!TextUtils.isEmpty(banner.getLink())) {
                intent = new Intent(getActivity(), HeadLineDetailActivity.class);
                intent.putExtra("detail_id", Long.parseLong(banner.getLink()));
            }
        } else if (banner.getAction() == 5) {
            // 直播
            if (!TextUtils.isEmpty(banner.getLink())) {
                intent = new Intent(getActivity(), LiveDetailActivity.class);
                intent.putExtra("live_id", Integer.parseInt(banner.getLink()));
            }
        } else {
            intent = new Intent(getActivity(), WebActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("keyWebViewActivityTitle", banner.getName());
            bundle.putString("keyWebViewActivityURL", banner.getLink());
            bundle.putSerializable("key_web_view_banner", banner);
            intent.putExtras(bundle);
        }
        if (intent != null) {
            getActivity().startActivity(intent);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // ListView positions include header rows, e.g. with the banner header, position 3 is
        // adapter item 2; a tap on the header gives a negative value and is ignored.
        int releasePosition = position - lv.getHeaderViewsCount();
        if (releasePosition < 0) {
            return;
        }
        Intent intent = new Intent(getActivity(), HeadLineDetailActivity.class);
        HeadLine headLine = (HeadLine) adapter.getItem(releasePosition);

        boolean isYouku = false;
        // The video flag is set only for content type 1 whose source equals "youku" ignoring case.
        if (headLine.getContentType() == 1 && headLine.getSource().equalsIgnoreCase("youku")) {
            isYouku = true;
        }

        intent.putExtra("detail_id", headLine.getId());
        intent.putExtra("detail_title", headLine.getContent().getTitle());
        intent.putExtra("detail_is_video", isYouku);
        startActivity(intent);
    }

    @Override
    public void onRefresh() {
        // A refresh during a request just stops the spinner; no second request is sent.
        if (isFetching) {
            srl.setRefreshing(false);
        } else {
            // Paging state is reset, then page 1 is fetched with the last begin time as cachetime.
            // The banner category also reloads its banners.
            endPage = 0;
            isLastPage = false;
            visibleLastIndex = 0;
            getData(1, null, beginTimeString);
            if (contentId == (App.getInstance().isDebug() ? 4 : 1)) {
                requestBannerList();
            }
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Index of the list's final row including header and footer rows, e.g. 20 items and one
        // header give 20, matching visibleLastIndex when the last row shows.
        int lastIndex = adapter.getCount() - 1 + lv.getHeaderViewsCount() + lv.getFooterViewsCount();
        if (scrollState == SCROLL_STATE_IDLE && visibleLastIndex == lastIndex && !isFetching) {
            // Next page from the item count, e.g. 20 items gives page 3. Integer division also
            // makes 25 items give 3, so a partial page is requested again.
            int requestPage = adapter.getCount() / 10 + 1;
            // After the last page is reached, endPage advances by one per request instead of being
            // derived from the item count.
            if (isLastPage) {//筛选后最后一页
                endPage += 1;
                getData(endPage, beginTimeString, null);
                isLastPage = true;
            } else {
                endPage = requestPage;
                getData(requestPage, beginTimeString, null);
            }
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
        // For example, first visible 15 and 6 visible rows give 20.
        visibleLastIndex = firstVisibleItem + visibleItemCount - 1;// 首行位置+当页可见数目=最后一行的索引
    }

}

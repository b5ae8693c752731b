/*
 * Shows a pull-to-refresh list of recommended items for one content id, loaded ten at a time from
 * the headline API, above a header view that stays hidden until a banner list arrives.
 * onViewCreated wires the list, adapter and listeners and requests page 1. onRefresh resets the
 * paging state and reloads page 1, while onScroll records the last visible row so
 * onScrollStateChanged can request the next page when the list comes to rest on its last row. The
 * isFetching flag is shared by the page and banner requests so no new load starts while one is in
 * flight, and every callback clears it and stops the refresh spinner. For content id 10 the
 * fragment also reports a timed "special" analytics event, begun in onCreate and closed with the
 * elapsed seconds in onDestroyView.
 */
package com.lannovik.dida.droid.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.lannovik.dida.droid.R;
import com.lannovik.dida.droid.activity.WebActivity;
import com.lannovik.dida.droid.adapter.VideoRecommendAdapter;
import com.lannovik.dida.droid.app.DidaBaseFragment;
import com.lannovik.dida.droid.banner.Banner;
import com.lannovik.dida.droid.banner.BannerCallback;
import com.lannovik.dida.droid.banner.BannerFragment;
import com.lannovik.dida.droid.banner.ResponseBanner;
import com.lannovik.dida.droid.rest.RestClient;
import com.lannovik.dida.droid.rest.model.ResponseReommend;
import com.lannovik.dida.droid.rest.service.GameApiService;
import com.lannovik.dida.droid.rest.service.HeadLineApiService;
import com.lannovik.dida.droid.thirdplatform.umeng.UmengManager;
import com.lannovik.dida.droid.util.DidaLoginUtils;
import com.lannovik.dida.droid.util.DidaTelephonyUtils;
import com.lannovik.dida.droid.util.PackageUtils;
import com.lannovik.dida.droid.widget.swipe.SwipeRefreshLayout;

import java.util.ArrayList;
import java.util.HashMap;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class VideoRecommendFragment extends DidaBaseFragment implements SwipeRefreshLayout.OnRefreshListener, AbsListView.OnScrollListener {
    private static final String CONTENT_ID = "content_id";
    /**
     * Set by each successful page load once the server's total is no greater than the number of
     * loaded items; it changes how the next scroll-triggered page number is chosen.
     */
    private boolean isLastPage = false;
    private SwipeRefreshLayout srl;
    private String beginTimeString;
    private ListView lv;

    private VideoRecommendAdapter adapter;
    /**
     * Adapter position of the bottom row on screen, header rows included; written by onScroll and
     * compared with the last index in onScrollStateChanged.
     */
    private int visibleLastIndex;
    private View headView;
    private FrameLayout flHeaderViewBanner;
    private ArrayList<Banner> bannerList;
    /**
     * Set when a banner request fails or returns no body, and cleared by a successful response.
     */
    private boolean mNeedReloadBannerList;
    private Dialog waitingDlg;
    //标记正在加载新闻 默认是没有加载
    private boolean isFetching = false;
    /**
     * Page number of the last scroll-triggered request; reset to 0 by onRefresh.
     */
    private int endPage;
    /**
     * Static, so every instance shares one value and the latest successful response from any of
     * them overwrites it.
     */
    public static int totalItemCount;
    private int contentId;
    private long videoTime=0;

    /**
     * The content id goes into the arguments bundle so it survives the fragment being re-created;
     * onCreate reads it back.
     */
    public static VideoRecommendFragment newInstance(int mContentId) {
        VideoRecommendFragment fragment = new VideoRecommendFragment();
        Bundle args = new Bundle();
        args.putInt(CONTENT_ID, mContentId);
        fragment.setArguments(args);
        return fragment;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            contentId = getArguments().getInt(CONTENT_ID);
        }
        // Only content id 10 is timed; videoTime keeps the start in milliseconds for onDestroyView
        // to turn into a duration.
        if(contentId==10){
            UmengManager.getInstance().customEventValue(getActivity(), "special", null, 0);
            UmengManager.getInstance().customEventBegin(getActivity(), "special");
          videoTime= System.currentTimeMillis();
        }


    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        return inflater.inflate(R.layout.fragment_video_recommend, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);


        srl = (SwipeRefreshLayout) view.findViewById(R.id.srl_recommend);
        lv = (ListView) view.findViewById(R.id.lv_recommend);
        headView = View.inflate(getActivity(), R.layout.header_view_headline, null);
        flHeaderViewBanner = (FrameLayout) headView.findViewById(R.id.fl_headline_banner);
        // The header is added before setAdapter and then hidden, so list positions count it from
        // the start; requestBannerList makes it visible.
        lv.addHeaderView(headView);
        headView.setVisibility(View.GONE);
        adapter = new VideoRecommendAdapter(getActivity() , -1);
        lv.setAdapter(adapter);
        // The first page loads with no time arguments, before any scroll or refresh listener is
        // attached.
        getData(1, null, null);
        lv.setOnScrollListener(this);
        srl.setOnRefreshListener(this);
    }

    @Override
    public void onRefresh() {
        // A pull during a load is dropped and only the spinner is stopped, so two requests never
        // run at once.
        if (isFetching) {
           srl.setRefreshing(false);
        } else {
            // Paging state is reset so that the next scroll load is computed afresh; on page 1 the
            // success callback clears the adapter before adding rows.
            endPage = 0;
            isLastPage = false;
            visibleLastIndex = 0;
            getData(1, null, beginTimeString);
        }
    }
    /**
     * Sets isFetching, so a refresh or scroll load is blocked until the banner response or failure
     * arrives.
     */
    public void requestBannerList() {
        String appVersion = PackageUtils.getVersionName(getActivity());
        GameApiService api = RestClient.getGameApiService();
        isFetching = true;
        api.getBannerList(appVersion, 3, new Callback<ResponseBanner>() {

            @Override
            public void failure(RetrofitError error) {
                mNeedReloadBannerList = true;
                isFetching = false;
                srl.setRefreshing(false);
            }

            @Override
            public void success(ResponseBanner responseBanner, Response response) {
                mNeedReloadBannerList = false;
                isFetching = false;
                srl.setRefreshing(false);
                // Cleared first so a response with no body cannot leave an earlier list in place.
                bannerList = null;
                if (responseBanner != null) {
                    bannerList = responseBanner.getItems();
                } else {
                    mNeedReloadBannerList = true;
                }

                if (bannerList != null && bannerList.size() > 0) {
                    headView.setVisibility(View.VISIBLE);
                    // The transaction is attempted only while attached to an activity;
                    // commitAllowingStateLoss keeps a late callback from throwing after state has
                    // been saved.
                    if (!isDetached() && getActivity() != null && getActivity().getSupportFragmentManager() != null) {
                        FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                        Bundle bundle = new Bundle();
                        bundle.putInt("keyWidth", DidaTelephonyUtils.getDeviceDisplayWidth(getActivity()));
                        bundle.putInt("keyHeight", DidaTelephonyUtils.dp2px(getActivity(), 0));
                        bundle.putSerializable("keyBannerList", bannerList);
                        BannerFragment bannerFragment = new BannerFragment();
                        bannerFragment.setCallback(new BannerCallback() {
                            @Override
                            public void onBannerItemClick(View v, Banner banner) {
                                bannerItemClick(v, banner);
                            }
                        });
                        bannerFragment.setData(bundle);
                        // Replace, rather than add, so each successful response swaps out the
                        // BannerFragment already in the header frame.
                        transaction.replace(flHeaderViewBanner.getId(), bannerFragment);
                        transaction.commitAllowingStateLoss();
                    }
                }
            }
        });
    }
    /**
     * Logs the banner event first, then opens WebActivity with the banner's name as title, its
     * link as URL and the banner itself; nothing opens when detached or when the banner is null.
     */
    public void bannerItemClick(View v, Banner banner) {
        UmengManager.getInstance().customEvent(getActivity(), "banner");
        if (getActivity() != null && banner != null) {
            Intent i = new Intent(getActivity(), WebActivity.class);
            Bundle b = new Bundle();
            b.putString("keyWebViewActivityTitle", banner.getName());
            b.putString("keyWebViewActivityURL", banner.getLink());
            b.putSerializable("key_web_view_banner", banner);
            i.putExtras(b);
            getActivity().startActivity(i);
        }
    }
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

        // Example: 20 items, 1 header and 0 footers give 20, the adapter position of the bottom
        // row, which is what visibleLastIndex holds when that row shows.
        int itemsLastIndex = adapter.getCount() - 1 + lv.getHeaderViewsCount() + lv.getFooterViewsCount(); // 数据集最后一项的索引
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && visibleLastIndex == itemsLastIndex && !isFetching) {
            // Assumes pages of 10: 20 items give page 3, and 25 items also give 3 because of
            // integer division.
            int page = ((adapter.getCount()) / 10) + 1;
            if (isLastPage) {
                // Once the last page is known, numbers continue from endPage instead: endPage 2
                // asks for page 3, and the next bottom hit asks for 4.
                page = endPage + 1;
                endPage = page;
                getData(page, beginTimeString, null);
                isLastPage = true;
            } else {
                endPage = page;
                getData(page, beginTimeString, null);
            }
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Example: first visible 15 and 6 visible rows give 20; the totalItemCount parameter hides
        // the static field and is not stored.
        visibleLastIndex = firstVisibleItem + visibleItemCount - 1;
    }
    public void getData(final int page, String beginingTime, String cacheTime) {
        isFetching = true;
        HeadLineApiService apiService = RestClient.getHeadLineApiService(DidaLoginUtils.getToken());
        // Asks for 10 items of the given page; page 1 replaces the adapter contents, while any
        // other page is appended.
        apiService.getRecommend(contentId, page, 10, new Callback<ResponseReommend>() {
            @Override
            public void success(ResponseReommend responseChannel, Response response) {

                if (page == 1) {
                    adapter.clear();
                }
                isFetching = false;
                srl.setRefreshing(false);
                adapter.addListData(responseChannel.getItems());
                totalItemCount = responseChannel.getTotalItems();
                // Example: total 23 with 23 rows loaded makes this true; with 20 loaded it stays
                // false.
                isLastPage = (totalItemCount <= adapter.getCount());

            }

            @Override
            public void failure(RetrofitError retrofitError) {
                isFetching = false;
                srl.setRefreshing(false);
            }
        });
    }
    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, whatever the content id.
        UmengManager.getInstance().customEventDuration(getActivity(), "special");
    }
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if(contentId==10){
            long videoTimeStop=System.currentTimeMillis();

            HashMap<String, String> map = new HashMap<String, String>();
            UmengManager.getInstance().customEventEnd(getActivity(), "special");
            // Elapsed seconds, truncated: 95,500 ms gives 95, which is sent both as the "video"
            // map value and as the event value.
            int duration=(int)((videoTimeStop-videoTime)/1000);
            map.put("video", duration+"");
            UmengManager.getInstance().customEventValue(getActivity(), "special", map, duration);
        }
    }
}

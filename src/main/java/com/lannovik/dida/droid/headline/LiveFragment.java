/*
 * Shows a paged list of live headlines for the category id given in the arguments, inside a
 * swipe-to-refresh layout with load-more, plus an optional banner header. getData(page) fetches
 * ten items per page, sending the last cacheTime; page 1 clears the adapter, and each success
 * advances pageIndex and stores the server's begin time as the next cacheTime. Pull-to-refresh
 * reloads page 1 and load-more requests pageIndex. requestBannerList fills the header with a
 * BannerFragment when banners exist, and banner or row taps open a headline detail, live detail or
 * web activity.
 */
package com.lannovik.dida.droid.headline;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;

import com.lannovik.dida.droid.R;
import com.lannovik.dida.droid.activity.LiveDetailActivity;
import com.lannovik.dida.droid.activity.WebActivity;
import com.lannovik.dida.droid.banner.Banner;
import com.lannovik.dida.droid.banner.BannerCallback;
import com.lannovik.dida.droid.banner.BannerFragment;
import com.lannovik.dida.droid.banner.ResponseBanner;
import com.lannovik.dida.droid.bean.HeadLineLive;
import com.lannovik.dida.droid.rest.RestClient;
import com.lannovik.dida.droid.rest.model.ResponseHeadlineLive;
import com.lannovik.dida.droid.rest.service.GameApiService;
import com.lannovik.dida.droid.rest.service.HeadLineApiService;
import com.lannovik.dida.droid.thirdplatform.umeng.UmengManager;
import com.lannovik.dida.droid.util.DidaLoginUtils;
import com.lannovik.dida.droid.util.DidaTelephonyUtils;
import com.lannovik.dida.droid.util.DidaTimeUtils;
import com.lannovik.dida.droid.util.PackageUtils;
import com.lannovik.dida.droid.widget.LoadListView;
import com.lannovik.dida.droid.widget.swipe.SwipeRefreshLayout;

import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class LiveFragment extends Fragment implements LoadListView.onLoadListerner, SwipeRefreshLayout.OnRefreshListener, AdapterView.OnItemClickListener {

    /**
     * Argument keys written by newInstance and read back in onCreateView.
     */
    private static final String PARAM_ID = "param_id";
    private static final String BANER_TYPE = "baner_type";

    /**
     * Category id sent with every getHeadLineLive request.
     */
    private int id;
    private int banertype;
    private SwipeRefreshLayout srlLive;
    private LoadListView lvLive;
    private LiveAdapter adapter;
    private ArrayList<Banner> bannerList;
    private FrameLayout flHeaderViewBanner;
    /**
     * Null on the first request; afterwards the begin time of the last successful response.
     */
    private String cacheTime;
    /**
     * Next page for load-more; it stays 0 until the first success and is not advanced on failure,
     * so a retry asks for the same page.
     */
    private int pageIndex;
    private View headView;

    public static LiveFragment newInstance(int id, int banertype) {
        LiveFragment fragment = new LiveFragment();
        Bundle args = new Bundle();
        args.putInt(PARAM_ID, id);
        args.putInt(BANER_TYPE, banertype);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Without arguments both id and banertype stay 0.
        if (getArguments() != null) {
            id = getArguments().getInt(PARAM_ID);
            banertype = getArguments().getInt(BANER_TYPE);
        }
        return inflater.inflate(R.layout.fragment_live, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        srlLive = (SwipeRefreshLayout) view.findViewById(R.id.srl_live);
        lvLive = (LoadListView) view.findViewById(R.id.lv_live);
        // The banner header, as requestBannerList fills it; hidden until a banner arrives.
        headView = View.inflate(getActivity(), R.layout.header_view_headline, null);
        flHeaderViewBanner = (FrameLayout) headView.findViewById(R.id.fl_headline_banner);
        // The header is added before setAdapter, which older ListView versions require, and hidden
        // until requestBannerList finds banners.
        lvLive.addHeaderView(headView);
        headView.setVisibility(View.GONE);
        adapter = new LiveAdapter(getActivity(), R.layout.item_live_adpater);
        lvLive.setAdapter(adapter);
        lvLive.setOnItemClickListener(this);
        lvLive.setOnLoadListener(this);
        srlLive.setOnRefreshListener(this);

        // Only the first page is loaded here; the banner is fetched only when requestBannerList is
        // called.
        getData(1);
    }

    public void requestBannerList(int banertype) {
        String appVersion = PackageUtils.getVersionName(getActivity());
        GameApiService api = RestClient.getGameApiService();
        api.getBannerList(appVersion, banertype, new Callback<ResponseBanner>() {
            @Override
            public void failure(RetrofitError error) {
            }

            @Override
            public void success(ResponseBanner responseBanner, Response res) {
                // Reset on every success so an empty or null response does not leave an earlier
                // list in place; in that case the header keeps its current visibility.
                bannerList = null;
                if (responseBanner != null) {
                    bannerList = responseBanner.getItems();
                }
                if (bannerList != null && bannerList.size() > 0) {
                    headView.setVisibility(View.VISIBLE);
                    // The callback can arrive after the fragment left its activity, so no
                    // transaction is started then.
                    if (!isDetached() && getActivity() != null && getActivity().getSupportFragmentManager() != null) {
                        FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                        Bundle bundle = new Bundle();
                        bundle.putInt("keyWidth", DidaTelephonyUtils.getDeviceDisplayWidth(getActivity()));
                        // dp2px of 0 gives a height of 0 px.
                        bundle.putInt("keyHeight", DidaTelephonyUtils.dp2px(getActivity(), 0));
                        bundle.putSerializable("keyBannerList", bannerList);
                        BannerFragment fragment = new BannerFragment();
                        fragment.setCallback(new BannerCallback() {
                            @Override
                            public void onBannerItemClick(View itemView, Banner item) {
                                bannerItemClick(itemView, item);
                            }
                        });
                        fragment.setData(bundle);
                        // replace swaps any BannerFragment from an earlier call instead of
                        // stacking a second one.
                        transaction.replace(flHeaderViewBanner.getId(), fragment);
                        // The response may arrive after the activity saved its state, where a
                        // plain commit would throw.
                        transaction.commitAllowingStateLoss();
                    }
                }

            }
        });
    }

    public void bannerItemClick(View itemView, Banner item) {
        // The analytics event is logged before the null checks, so it counts taps even when
        // nothing opens.
        UmengManager.getInstance().customEvent(getActivity(), "banner");
        if (getActivity() == null || item == null) {
            return;
        }
        Intent intent = null;
        // Actions 4 and 5 need a numeric link, parsed as a long; an empty link leaves intent null
        // so nothing starts, and a non-numeric one throws NumberFormatException. Every other
        // action opens the web page with the banner's name, link and the banner itself.
        if (item.getAction() == 4) {//头条
            if (!TextUtils.isEmpty(item.getLink())) {
                intent = new Intent(getActivity(), HeadLineDetailActivity.class);
                intent.putExtra("detail_id", Long.parseLong(item.getLink()));
            }
        } else if(item.getAction() == 5) {//直播
            if (!TextUtils.isEmpty(item.getLink())) {
                intent = new Intent(getActivity(), LiveDetailActivity.class);
                intent.putExtra("live_id", Long.parseLong(item.getLink()));
            }
        } else {
            intent = new Intent(getActivity(), WebActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("keyWebViewActivityTitle", item.getName());
            bundle.putString("keyWebViewActivityURL", item.getLink());
            bundle.putSerializable("key_web_view_banner", item);
            intent.putExtras(bundle);
        }
        if (intent != null) {
            getActivity().startActivity(intent);
        }
    }

    private void getData(final int page) {
        HeadLineApiService apiService = RestClient.getHeadLineApiService(DidaLoginUtils.getToken());
        // Page size is fixed at 10.
        apiService.getHeadLineLive(id, cacheTime, page, 10, new Callback<ResponseHeadlineLive>() {
            @Override
            public void success(ResponseHeadlineLive responseHeadlineLive, retrofit.client.Response response) {
                if (page == 1) {
                    // Clearing only on page 1 makes both the first load and a refresh replace the
                    // list, while later pages append.
                    adapter.clear();
                }
                srlLive.setRefreshing(false);
                int totalItemCount = responseHeadlineLive.getTotalItems();
                pageIndex = page + 1;
                // The count is taken before this page is added, so the flag turns true one request
                // late: with 25 total, page 3 starts at 20 (false) and adds 5, and only page 4
                // starts at 25 and passes true.
                lvLive.loadComplete(adapter.getCount() < totalItemCount ? false : true);
                cacheTime = DidaTimeUtils.getTimeStr(responseHeadlineLive.getBeginTime());
                List<HeadLineLive> headLineLives = responseHeadlineLive.getItems();
                adapter.addListData(headLineLives);
            }

            @Override
            public void failure(RetrofitError retrofitError) {
                // Failure stops the spinner and passes false, leaving pageIndex and cacheTime
                // unchanged.
                srlLive.setRefreshing(false);
                lvLive.loadComplete(false);
            }
        });
    }

    @Override
    public void onLoad() {
        getData(pageIndex);
    }

    @Override
    public void onRefresh() {
        getData(1);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Positions include the banner header row, so the header count is subtracted to get the
        // adapter index.
        HeadLineLive headLineLive = adapter.getItem(position - lvLive.getHeaderViewsCount());
        String liveId = headLineLive.getContent().getLiveId();
        Intent intent = new Intent(getActivity(), LiveDetailActivity.class);
        // Unlike the banner path, the live id is sent as an int.
        intent.putExtra("live_id", Integer.parseInt(liveId));
        startActivity(intent);
    }
}

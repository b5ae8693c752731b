/*
 * Shows a paged list of live headlines inside a pull-to-refresh layout, with a banner header that
 * stays hidden until banners arrive. onViewCreated builds the header, adapter and listeners and
 * requests page 1. getData fetches ten items per page; it clears the adapter on page 1, advances
 * pageIndex and stores the server's begin time in cacheTime for the next request. Reaching the
 * list end calls onLoad with pageIndex; a pull, or a LiveStateEvent received through EventBus,
 * reloads page 1. Tapping a row opens live detail, and banner taps are routed by action code.
 */
package com.lannovik.dida.droid.ui.headline;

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
import com.lannovik.dida.droid.bean.HeadLineLive;
import com.lannovik.dida.droid.eventbus.LiveStateEvent;
import com.lannovik.dida.droid.rest.RestClient;
import com.lannovik.dida.droid.rest.RxJavaHelper;
import com.lannovik.dida.droid.rest.RxSubscriber;
import com.lannovik.dida.droid.rest.model.ResponseHeadlineLive;
import com.lannovik.dida.droid.rest.service.GameApiService;
import com.lannovik.dida.droid.rest.service.HeadLineApiService;
import com.lannovik.dida.droid.thirdplatform.umeng.UmengManager;
import com.lannovik.dida.droid.ui.banner.Banner;
import com.lannovik.dida.droid.ui.banner.BannerCallback;
import com.lannovik.dida.droid.ui.banner.BannerFragment;
import com.lannovik.dida.droid.ui.banner.ResponseBanner;
import com.lannovik.dida.droid.util.DeviceUtils;
import com.lannovik.dida.droid.util.DidaLoginUtils;
import com.lannovik.dida.droid.util.DidaTimeUtils;
import com.lannovik.dida.droid.util.PackageUtils;
import com.lannovik.dida.droid.widget.LoadListView;
import com.lannovik.dida.droid.widget.swipe.SwipeRefreshLayout;

import io.rong.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * Use the {@link LiveFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class LiveFragment extends Fragment implements LoadListView.onLoadListerner, SwipeRefreshLayout.OnRefreshListener, AdapterView.OnItemClickListener {

    private static final String PARAM_ID = "param_id";
    private static final String BANER_TYPE = "baner_type";
    private SwipeRefreshLayout srlLive;
    private LoadListView lvLive;
    private LiveAdapter adapter;
    /**
     * Sent as the first argument of every headline-live request; read from the arguments in
     * onCreateView and 0 without them.
     */
    private int id;
    /**
     * Null for the first request. After that, each request sends the begin time of the previous
     * response, refreshes included.
     */
    private String cacheTime;
    /**
     * The next page to request. It is set to page + 1 after each successful load, so it stays 0
     * until the first response arrives.
     */
    private int pageIndex;
    private FrameLayout flHeaderViewBanner;
    /**
     * Replaced on each banner response and handed whole to BannerFragment as a Serializable extra.
     */
    private ArrayList<Banner> bannerList;
    private View headView;

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @return A new instance of fragment LiveFragment.
     */
    public static LiveFragment newInstance(int id, int banertype) {
        // Values go into the fragment's arguments Bundle rather than into fields, so the framework
        // restores them when it re-creates the fragment.
        LiveFragment fragment = new LiveFragment();
        Bundle args = new Bundle();
        args.putInt(PARAM_ID, id);
        args.putInt(BANER_TYPE, id);
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Arguments are read here, before the view is inflated; when there are none, id keeps its
        // default of 0.
        if (getArguments() != null) {
            id = getArguments().getInt(PARAM_ID);
            getArguments().getInt(BANER_TYPE);
        }
        // Paired with the unregister in onDestroy; while registered, onEventMainThread can reload
        // the list.
        EventBus.getDefault().register(this);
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
        // The header is added before setAdapter, which ListView requires on older platform
        // versions. It starts GONE, so an empty banner area takes no space.
        lvLive.addHeaderView(headView);
        headView.setVisibility(View.GONE);
        adapter = new LiveAdapter(getActivity(), R.layout.item_live_adpater);
        lvLive.setAdapter(adapter);
        lvLive.setOnItemClickListener(this);
        lvLive.setOnLoadListener(this);
        srlLive.setOnRefreshListener(this);

        // The first page loads as soon as the view exists; no banner request is made here.
        getData(1);

    }

    /**
     * Shows the banners in the list's header (made in onViewCreated). With no items the header is
     * left untouched.
     */
    public void requestBannerList(final int banertype) {

        // Banners are requested for this app's version name and the given type.
        String appVersion = PackageUtils.getVersionName(getActivity());
        GameApiService api = RestClient.getGameApiService();
        api.getBannerList(appVersion, banertype)
                .compose(RxJavaHelper.observeOnMainThread())
                .subscribe(new RxSubscriber<ResponseBanner>(getActivity()) {
                    @Override
                    public void onSuccess(ResponseBanner responseBanner) {

                        // Reset first, so a null response leaves bannerList null and the header
                        // untouched.
                        bannerList = null;

                        if (responseBanner != null) {
                            bannerList = responseBanner.getItems();
                        }

                        if (bannerList != null && bannerList.size() > 0) {
                            headView.setVisibility(View.VISIBLE);
                            // The banner transaction is skipped when the fragment is detached or
                            // has no activity.
                            if (!isDetached() && getActivity() != null && getActivity().getSupportFragmentManager() != null) {
                                FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                                Bundle bundle = new Bundle();
                                bundle.putInt("keyWidth", DeviceUtils.getWidthPixels());
                                bundle.putInt("keyHeight", DeviceUtils.dp2px(getActivity(), 0));
                                bundle.putSerializable("keyBannerList", bannerList);

                                BannerFragment fragment = new BannerFragment();
                                fragment.setCallback(new BannerCallback() {
                                    @Override
                                    public void onBannerItemClick(View itemView, Banner item) {
                                        bannerItemClick(itemView, item);
                                    }
                                });
                                fragment.setData(bundle);
                                // Replacing rather than adding keeps a single BannerFragment in
                                // the container across repeated requests. commitAllowingStateLoss
                                // avoids the exception a plain commit throws once the activity has
                                // saved its state.
                                transaction.replace(flHeaderViewBanner.getId(), fragment);
                                transaction.commitAllowingStateLoss();
                            }
                        }
                    }


                });

    }

    /**
     * Every click is logged to analytics before any check. Action 4 opens headline detail and
     * action 5 opens live detail, each with the link parsed as a long; for example, action 5 with
     * link "42" starts LiveDetailActivity with live_id 42. Either action with an empty link starts
     * nothing. Any other action opens a web page with the banner name, the link and the banner
     * itself.
     */
    public void bannerItemClick(View itemView, Banner item) {
        UmengManager.getInstance().customEvent(getActivity(), "banner");
        if (getActivity() != null && item != null) {
            Intent intent = null;
            if (item.getAction() == 4) {
                if (!TextUtils.isEmpty(item.getLink())) {
                    intent = new Intent(getActivity(), HeadLineDetailActivity.class);
                    intent.putExtra("detail_id", Long.parseLong(item.getLink()));
                }
            } else if (item.getAction() == 5) {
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
    }


    /**
     * Requests one page of ten items, sending the category id and the cached time from the last
     * response.
     */
    private void getData(final int page) {
        HeadLineApiService apiService = RestClient.getHeadLineApiService(DidaLoginUtils.getToken());
        apiService.getHeadLineLive(id, cacheTime, page, 10)
                .compose(RxJavaHelper.observeOnMainThread())
                .subscribe(new RxSubscriber<ResponseHeadlineLive>(getActivity()) {
                    @Override
                    public void onSuccess(ResponseHeadlineLive responseHeadlineLive) {

                        // The adapter is cleared only after a page-1 response arrives, so the old
                        // rows stay visible while a refresh is in flight.
                        if (page == 1) {
                            adapter.clear();
                        }

                        srlLive.setRefreshing(false);
                        // With totalItems 25, the counts after pages 1, 2 and 3 are 10, 20 and 25,
                        // so only the third load passes true to loadComplete.
                        int totalItemCount = responseHeadlineLive.getTotalItems();
                        pageIndex = page + 1;

                        // The server's begin time becomes the cache time sent with the next
                        // request.
                        cacheTime = DidaTimeUtils.getTimeStr(responseHeadlineLive.getBeginTime());

                        List<HeadLineLive> headLineLives = responseHeadlineLive.getItems();
                        adapter.addListData(headLineLives);
                        // Passes true once the adapter count, this page added, is not below totalItems.
                        lvLive.loadComplete(adapter.getCount() < totalItemCount ? false : true);
                    }
                });
    }

    @Override
    public void onLoad() {
        // pageIndex already holds the page after the last one loaded.
        getData(pageIndex);
    }

    @Override
    public void onRefresh() {
        // Refreshing restarts at page 1, which clears the adapter once the response arrives.
        getData(1);
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Row positions count the header view, so the header count is subtracted: with the one
        // banner header, position 3 maps to adapter item 2.
        HeadLineLive headLineLive = adapter.getItem(position - lvLive.getHeaderViewsCount());
        String liveId = headLineLive.getContent().getLiveId();
        Intent intent = new Intent(getActivity(), LiveDetailActivity.class);
        // The live id and state strings are parsed to ints, so a state of "2" is passed as 2 under
        // "liveStreaming".
        intent.putExtra("live_id", Integer.parseInt(liveId));
        intent.putExtra("liveStreaming", Integer.parseInt(headLineLive.getContent().getLiveState()));
        intent.putExtra("game_schedule_id", headLineLive.getContent().getGameScheduleId());
        startActivity(intent);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Undoes the registration made in onCreateView so no events reach a destroyed fragment.
        EventBus.getDefault().unregister(this);

    }

    /**
     * Any LiveStateEvent triggers a full reload from page 1, delivered on the main thread.
     */
    public void onEventMainThread(LiveStateEvent event) {
        onRefresh();
    }
}

/*
 * Shows the mall tab: a two-column RecyclerView of clothes, topped by a banner header and a header
 * grid of mall entries, inside a swipe-to-refresh layout. onViewCreated builds the adapter and
 * both headers, hides the headers, then fires the banner, mall-entry and first clothes requests;
 * each response reveals or fills its own part on the main thread. Scrolling near the end reaches
 * loadMoreData through the inner scroll listener, which works out the next page from the adapter's
 * item count. onRefresh restarts from page 1 and resets the listener's stored total. isFetching is
 * shared by the banner and clothes requests and keeps a refresh from starting while either runs.
 */
package com.lannovik.dida.droid.ui.mall;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.lannovik.dida.droid.R;
import com.lannovik.dida.droid.activity.WebActivity;
import com.lannovik.dida.droid.app.App;
import com.lannovik.dida.droid.app.DidaBaseFragment;
import com.lannovik.dida.droid.bean.Clothes;
import com.lannovik.dida.droid.rest.RestClient;
import com.lannovik.dida.droid.rest.RxJavaHelper;
import com.lannovik.dida.droid.rest.RxSubscriber;
import com.lannovik.dida.droid.rest.model.ResponseClothes;
import com.lannovik.dida.droid.rest.model.ResponseMallLink;
import com.lannovik.dida.droid.rest.service.GameApiService;
import com.lannovik.dida.droid.rest.service.LiveApiService;
import com.lannovik.dida.droid.thirdplatform.umeng.UmengManager;
import com.lannovik.dida.droid.ui.add.customuniforms.CustomUniformsActivity;
import com.lannovik.dida.droid.ui.banner.Banner;
import com.lannovik.dida.droid.ui.banner.BannerCallback;
import com.lannovik.dida.droid.ui.banner.BannerFragment;
import com.lannovik.dida.droid.ui.banner.ResponseBanner;
import com.lannovik.dida.droid.util.BannerClick;
import com.lannovik.dida.droid.util.DeviceUtils;
import com.lannovik.dida.droid.util.DidaDialogUtils;
import com.lannovik.dida.droid.util.DidaLoginUtils;
import com.lannovik.dida.droid.util.Logger;
import com.lannovik.dida.droid.util.PackageUtils;
import com.lannovik.dida.droid.widget.MyGridView;
import com.lannovik.dida.droid.widget.swipe.SwipeRefreshLayout;

import java.util.ArrayList;

public class FragmentMall extends DidaBaseFragment implements SwipeRefreshLayout.OnRefreshListener,
        FragmentMallAdapter.ItemClickListener {

    private static final String TAG = "FragmentMall";
    private SwipeRefreshLayout srl;
    private RecyclerView lv;//通过RecycleView组合网格布局
    private FragmentMallAdapter adapter;
    private View headView;
    private FrameLayout flHeaderViewBanner;
    private ArrayList<Banner> bannerList;
    /**
     * Set when the banner response is null or fails, and cleared when a response arrives.
     */
    private boolean mNeedReloadBannerList;

    private View headView1;//放置商城入口的gridView
    private MyGridView gridView;
    private MallGridAdapter mallGridAdapter;
    /**
     * Becomes true once the server's total no longer exceeds the number of loaded clothes;
     * loadMoreData then stops requesting pages.
     */
    private boolean isLastPage = false;
    /**
     * Set by both the banner and the clothes requests, and cleared by whichever of their responses
     * or errors arrives.
     */
    private boolean isFetching = false;
    /**
     * Last page number requested by loadMoreData; reset to 0 on refresh.
     */
    private int endPage;
    OnScrollListener listener;

    /**
     * Total clothes count reported by the last clothes response, not the adapter's row count.
     */
    public int totalItemCount;//总共的item数量

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_mall, container, false);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        srl = (SwipeRefreshLayout) view.findViewById(R.id.srl_hot);
        lv = (RecyclerView) view.findViewById(R.id.lv_hot);
        adapter = new FragmentMallAdapter(getActivity(), R.layout.fragment_mall_adapter_item, null);
        headView = View.inflate(getActivity(), R.layout.header_view_headline, null);
        flHeaderViewBanner = (FrameLayout) headView.findViewById(R.id.fl_headline_banner);
        // The banner header is registered first, so it takes adapter position 0; it stays hidden
        // until a non-empty banner list arrives.
        adapter.addHeaderView(headView);
        headView.setVisibility(View.GONE);

        requestBannerList();


        headView1 = View.inflate(getActivity(), R.layout.fragment_head_view_1, null);
        gridView = (MyGridView) headView1.findViewById(R.id.gridview);
        mallGridAdapter = new MallGridAdapter(getActivity(), -1);
        gridView.setAdapter(mallGridAdapter);
        // The mall-entry header comes next at position 1, hidden until its request succeeds.
        adapter.addHeaderView1(headView1);
        headView1.setVisibility(View.GONE);
        requestMallList();
        lv.setItemAnimator(new DefaultItemAnimator());
        final GridLayoutManager grid = new GridLayoutManager(getActivity(), 2);
        // Header rows span both columns while each clothes item takes one, so the grid shows two
        // items per row under full-width headers.
        grid.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                int pos = adapter.getItemViewType(position);
                return pos == FragmentMallAdapter.TYPE_HEADER || pos == FragmentMallAdapter.TYPE_HEADER_1 ? grid.getSpanCount() : 1;
            }
        });
        lv.setAdapter(adapter);
        lv.setLayoutManager(grid);
        adapter.setOnItemCkickListener(this);
        // getData(1) clears the adapter on success, so both this first load and a refresh start
        // from an empty list.
        getData(1);
        srl.setOnRefreshListener(this);
        listener = new OnScrollListener(srl, adapter);
        lv.addOnScrollListener(listener);
    }

    /**
     * 请求商城入口数据
     */
    public void requestMallList() {
        LiveApiService apiService = RestClient.getLiveApiService(DidaLoginUtils.getToken());
        apiService
                .getMallLink()
                .compose(RxJavaHelper.observeOnMainThread())
                .subscribe(new RxSubscriber<ResponseMallLink>(getActivity()) {
            @Override
            public void onSuccess(ResponseMallLink responseMallLink) {
                if (responseMallLink != null) {
                    headView1.setVisibility(View.VISIBLE);
                    // The column count follows the number of entries, capped at five: 3 entries
                    // give 3 columns, and 8 give 5 columns over two rows.
                    if (responseMallLink.getItem().size() <= 5) {
                        gridView.setNumColumns(responseMallLink.getItem().size());
                    } else {
                        gridView.setNumColumns(5);
                    }
                    // Clearing first makes a repeated request, such as one from onRefresh, replace
                    // the entries rather than append to them.
                    mallGridAdapter.clear();
                    mallGridAdapter.addListData(responseMallLink.getItem());
                }
            }
        });
    }

    public void requestBannerList() {
        String appVersion = PackageUtils.getVersionName(getActivity());
        GameApiService api = RestClient.getGameApiService();
        isFetching = true;
        api
                .getBannerList(appVersion, 4)
                .compose(RxJavaHelper.observeOnMainThread())
                .subscribe(new RxSubscriber<ResponseBanner>(getActivity()) {

            @Override
            public void onSuccess(ResponseBanner responseBanner) {
                // Any response stops the spinner and clears isFetching; a null body flags the
                // banner for reloading and leaves bannerList null, so the header is left as it
                // was.
                mNeedReloadBannerList = false;
                //刷新加载完成
                isFetching = false;
                //刷新停止
                srl.setRefreshing(false);
                bannerList = null;
                if (responseBanner != null) {
                    bannerList = responseBanner.getItems();
                } else {
                    mNeedReloadBannerList = true;
                }

                if (bannerList != null && bannerList.size() > 0) {
                    headView.setVisibility(View.VISIBLE);
                    // The header is made visible before this check, but the child transaction is
                    // skipped once the fragment has no activity to host the banner fragment.
                    if (isDetached() || getActivity() == null) {
                        return;
                    }
                    FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
                    Bundle bundle = new Bundle();
                    bundle.putInt("keyWidth", DeviceUtils.getWidthPixels());

                    bundle.putInt("keyHeight", DeviceUtils.dp2px(getActivity(), 0.0F));
                    bundle.putSerializable("keyBannerList", bannerList);
                    BannerFragment fragment = new BannerFragment();
                    fragment.setCallback(new BannerCallback() {
                        @Override
                        public void onBannerItemClick(View v, Banner banner) {
                            UmengManager.getInstance().customEvent(getActivity(), "banner");
                            BannerClick.bannerClick(getActivity(), banner);
                        }
                    });
                    fragment.setData(bundle);
                    // Replacing into the banner frame swaps out any banner from an earlier
                    // response; commitAllowingStateLoss lets the commit go through even after the
                    // host state has been saved.
                    transaction.replace(flHeaderViewBanner.getId(), fragment);
                    transaction.commitAllowingStateLoss();
                }
            }

            // On failure the banner header is left untouched and flagged for reloading, and the
            // spinner and fetching flag are released.
            @Override
            public void onError(Throwable e) {
                super.onError(e);
                mNeedReloadBannerList = true;
                //刷新加载完成
                isFetching = false;
                //刷新停止
                srl.setRefreshing(false);
            }
        });

    }

    @Override
    public void itemClick(View view, int position, Clothes data) {
        if (data != null) {
            Intent intent;
            // Link type 0 opens the custom uniforms screen with the link as banner_url; any other
            // type opens the web page, with the title, the URL and a Banner built from the style
            // name and link.
            if (data.getLink_type() == 0) {
                intent = new Intent(getActivity(), CustomUniformsActivity.class);
                intent.putExtra("banner_url", data.getLink());
            } else {
                intent = new Intent(getActivity(), WebActivity.class);
                Bundle bundle = new Bundle();
                // 设置标题
                Banner banner = new Banner();
                banner.setName(data.getStyleName());
                banner.setLink(data.getLink());
                bundle.putString("keyWebViewActivityTitle", banner.getName());
                // 设置URL
                bundle.putString("keyWebViewActivityURL", banner.getLink());
                bundle.putSerializable("key_web_view_banner", banner);
                intent.putExtras(bundle);
            }
            startActivity(intent);
        }
    }

    private void getData(final int page) {
        isFetching = true;
        LiveApiService apiService = RestClient.getLiveApiService(DidaLoginUtils.getToken());

        apiService
                .clothingList(page, 10)
                .compose(RxJavaHelper.observeOnMainThread())
                .subscribe(new RxSubscriber<ResponseClothes>(getActivity()) {
            @Override
            public void onSuccess(ResponseClothes responseHeadLine) {
                // Page 1 means a first load or a refresh, so old items are dropped before the new
                // ones are added.
                if (page == 1) {
                    adapter.cleanData();
                }
                isFetching = false;
                srl.setRefreshing(false);
                adapter.addData(responseHeadLine.getItems());
                totalItemCount = responseHeadLine.getTotalItems();
                // Example: a server total of 25 with 20 loaded keeps paging on; after page 3 adds
                // 5 more, 25 > 25 is false and isLastPage becomes true.
                isLastPage = totalItemCount > adapter.getAllData().size() ? false : true;
                Logger.i(TAG, "page=" + page + "count=" + totalItemCount + ";isLast=" + isLastPage+"adapter.getItemCount(): "+adapter.getItemCount());
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                isFetching = false;
                srl.setRefreshing(false);
                if (App.getInstance().isDebug()) {
                    DidaDialogUtils.showConnectionErrorAlert(getActivity(), e.getMessage());
                }
            }
        });
    }

    @Override
    public void onRefresh() {
        // While a request runs, a pull only stops the spinner; otherwise clothes, banners and mall
        // entries all reload, starting from page 1.
        if (isFetching) {
            srl.setRefreshing(false);
        } else {
            endPage = 0;
            isLastPage = false;
            Logger.d(TAG, "endPage: " + endPage);
            getData(1);
            requestBannerList();
            requestMallList();
            // Resetting the listener's stored total lets the smaller page-1 count clear its
            // loading flag again.
            listener.setPreviousTotal(0);
        }
    }

    private void loadMoreData() {
        if (!isFetching) {
            // The adapter count includes both header rows, so 10 items give 12/10+1 = page 2, and
            // 20 items give 22/10+1 = page 3.
            int requestPage = adapter.getItemCount() / 10 + 1;
            if (!isLastPage) {
                endPage = requestPage;
                getData(endPage);
            }
            Logger.d(TAG, "endPage: " + endPage + "requestPage: " + requestPage + "   ");
        }
    }

    /**
     * Ignores the listener's own page counter and defers to loadMoreData, which works out the page
     * from the adapter instead.
     */
    class OnScrollListener extends EndLessOnScrollListener {
        public OnScrollListener(SwipeRefreshLayout srl, FragmentMallAdapter adapter) {
            super(srl, adapter);
        }

        @Override
        public void onLoadMore(int currentPage) {
            loadMoreData();
        }
    }


}

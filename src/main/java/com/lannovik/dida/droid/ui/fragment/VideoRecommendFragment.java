/*
 * Loads recommended items for the content id given at creation, ten per page, into a list topped
 * by a hidden header. getData is the only loader. A page-1 result replaces the rows and later
 * pages append, with isFetching guarding both pull-to-refresh and scroll loading. For content id
 * 10, custom analytics events through UmengManager time the span from onCreate to onDestroyView
 * and report it in seconds.
 */
package com.lannovik.dida.droid.ui.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

import com.lannovik.dida.droid.R;
import com.lannovik.dida.droid.adapter.VideoRecommendAdapter;
import com.lannovik.dida.droid.app.DidaBaseFragment;
import com.lannovik.dida.droid.rest.RestClient;
import com.lannovik.dida.droid.rest.RxJavaHelper;
import com.lannovik.dida.droid.rest.RxSubscriber;
import com.lannovik.dida.droid.rest.model.ResponseReommend;
import com.lannovik.dida.droid.rest.service.HeadLineApiService;
import com.lannovik.dida.droid.thirdplatform.umeng.UmengManager;
import com.lannovik.dida.droid.ui.banner.Banner;
import com.lannovik.dida.droid.util.DidaLoginUtils;
import com.lannovik.dida.droid.widget.swipe.SwipeRefreshLayout;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 相关推荐
 */
public class VideoRecommendFragment extends DidaBaseFragment implements SwipeRefreshLayout.OnRefreshListener, AbsListView.OnScrollListener {
    /**
     * Argument key under which newInstance stores the id and onCreate reads it back.
     */
    private static final String CONTENT_ID = "content_id";
    private Dialog waitingDlg;
    private boolean isLastPage = false;
    private boolean isFetching = false;
    /**
     * This field is static, so the latest response total is written to one value shared by all
     * instances.
     */
    public static int totalItemCount;
    /**
     * The last page asked for by scrolling. onRefresh resets it to 0, and it increments per
     * request once isLastPage is true.
     */
    private int endPage;
    private int contentId;
    private VideoRecommendAdapter adapter;
    private SwipeRefreshLayout srl;
    private ListView lv;
    private int visibleLastIndex;
    private View headView;
    private boolean mNeedReloadBannerList;
    private ArrayList<Banner> bannerList;
    private String beginTimeString;

    public static VideoRecommendFragment newInstance(int tagId) {
        VideoRecommendFragment fragment = new VideoRecommendFragment();
        Bundle args = new Bundle();
        args.putInt(CONTENT_ID, tagId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            contentId = getArguments().getInt(CONTENT_ID);
        }
        // Analytics run only for content id 10. videoTime marks the start that onDestroyView later
        // measures against.
        if (contentId == 10) {
            UmengManager.getInstance().customEventValue(getActivity(), "special", null, 0);
            UmengManager.getInstance().customEventBegin(getActivity(), "special");
            videoTime = System.currentTimeMillis();
        }
    }

    @Override
    
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_video_recommend, container, false);
        return v;

    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        srl = (SwipeRefreshLayout) view.findViewById(R.id.srl_recommend);
        lv = (ListView) view.findViewById(R.id.lv_recommend);
        // The header is added before setAdapter and then hidden. It still counts in
        // getHeaderViewsCount, which shifts every list position by one.
        headView = View.inflate(getActivity(), R.layout.header_view_headline, null);
        lv.addHeaderView(headView);
        headView.setVisibility(View.GONE);

        adapter = new VideoRecommendAdapter(getActivity(), -1);
        lv.setAdapter(adapter);
        //获取数据
        getData(1, null, null);
        lv.setOnScrollListener(this);
        srl.setOnRefreshListener(this);

    }

    @Override
    public void onRefresh() {
        if (isFetching) {
            srl.setRefreshing(false);
        } else {
            // Paging state is reset, but the rows stay on screen until the page-1 success clears
            // the adapter.
            endPage = 0;
            isLastPage = false;
            visibleLastIndex = 0;
            getData(1, null, beginTimeString);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // 判断滚到底部
        int lastIndex = adapter.getCount() - 1
                + lv.getHeaderViewsCount()
                + lv.getFooterViewsCount();
        // Example: 10 rows with one header and no footer give lastIndex 10, the final item. A load
        // fires when scrolling stops there and nothing is being fetched.
        if (scrollState == SCROLL_STATE_IDLE
                && visibleLastIndex == lastIndex
                && !isFetching) {
            // Assumes full pages of 10. For example, 20 rows give page 3.
            int requestPage = adapter.getCount() / 10 + 1;
            // After the last page, each rest at the bottom asks for the page after endPage rather
            // than the count-derived one. For example, endPage 3 leads to page 4.
            if (isLastPage) {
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
        this.visibleLastIndex = firstVisibleItem + visibleItemCount - 1;
    }


    /**
     * isFetching is raised for every load, including the first one from onViewCreated. The request
     * uses contentId, page and a size of 10, and callbacks run on the main thread.
     */
    public void getData(final int page, final String beginTime, String cacheTime) {
        isFetching = true;
        HeadLineApiService apiService = RestClient.getHeadLineApiService(DidaLoginUtils.getToken());
        apiService.getRecommend(contentId, page, 10).
                compose(RxJavaHelper.<ResponseReommend>observeOnMainThread()).
                subscribe(new RxSubscriber<ResponseReommend>(getActivity()) {
                    @Override
                    public void onSuccess(ResponseReommend data) {
                        // Clearing happens on arrival, not at request time, so a refresh never
                        // leaves an empty list while waiting.
                        if (page == 1) {
                            adapter.clear();
                        }
                        isFetching = false;
                        srl.setRefreshing(false);
                        adapter.addListData(data.getItems());
                        totalItemCount = data.getTotalItems();
                        // Example: a total of 25 with 25 rows loaded marks the last page. 25 with
                        // 20 rows does not.
                        isLastPage = (totalItemCount > adapter.getCount()) ? false : true;
                    }

                    @Override
                    public void onError(Throwable t) {
                        // The rows and isLastPage stay unchanged, so the same bottom scroll can be
                        // repeated.
                        super.onError(t);
                        isFetching = false;
                        srl.setRefreshing(false);
                    }
                });
    }

    // 友盟统计
    @Override
    
    public void onResume() {
        super.onResume();
        // This runs on every resume, whatever the content id.
        UmengManager.getInstance().customEventDuration(getActivity(), "special");
    }

    /**
     * Set in onCreate only for content id 10, so the elapsed-time calculation below is guarded by
     * the same check.
     */
    private long videoTime = 0;

    @Override
    
    public void onDestroyView() {
        super.onDestroyView();
        if (contentId == 10) {
            long time = System.currentTimeMillis();
            HashMap<String, String> m = new HashMap<>();
            UmengManager.getInstance().customEventEnd(getActivity(), "special");
            // Whole seconds, truncated. For example, 95,400 ms becomes 95. The value is sent both
            // as the "video" attribute and as the event value.
            int du = (int) ((time - videoTime) / 1000);
            m.put("video", du + "");
            UmengManager.getInstance().customEventValue(getActivity(), "special", m, du);
        }
    }

}

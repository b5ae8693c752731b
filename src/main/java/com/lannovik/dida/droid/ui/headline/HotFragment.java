/*
 * Shows a pull-to-refresh, endlessly paged list of headline items for one content id, with an
 * optional banner header and analytics timing for the time spent on the page. newInstance puts the
 * id in the arguments and onCreate reads it back. onCreateView registers for EventBus and starts
 * timing; onViewCreated builds the adapter and optional header and requests page 1 through
 * getData. Scrolling to the end while idle asks for the next page, a refresh reloads page 1, and
 * onDestroyView reports the elapsed time and unregisters. The isFetching flag is shared by the
 * list and banner requests and gates both refresh and paging.
 */
package com.lannovik.dida.droid.ui.headline;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.lannovik.dida.droid.R;
import com.lannovik.dida.droid.app.App;
import com.lannovik.dida.droid.app.BaseListAdapter;
import com.lannovik.dida.droid.bean.HeadLine;
import com.lannovik.dida.droid.eventbus.UpOrDown;
import com.lannovik.dida.droid.rest.RestClient;
import com.lannovik.dida.droid.rest.RxJavaHelper;
import com.lannovik.dida.droid.rest.RxSubscriber;
import com.lannovik.dida.droid.rest.model.ResponseHeadLine;
import com.lannovik.dida.droid.rest.service.GameApiService;
import com.lannovik.dida.droid.rest.service.HeadLineApiService;
import com.lannovik.dida.droid.thirdplatform.umeng.UmengManager;
import com.lannovik.dida.droid.ui.banner.Banner;
import com.lannovik.dida.droid.ui.banner.BannerCallback;
import com.lannovik.dida.droid.ui.banner.BannerFragment;
import com.lannovik.dida.droid.ui.banner.ResponseBanner;
import com.lannovik.dida.droid.util.BannerClick;
import com.lannovik.dida.droid.util.DeviceUtils;
import com.lannovik.dida.droid.util.DidaLoginUtils;
import com.lannovik.dida.droid.util.DidaTimeUtils;
import com.lannovik.dida.droid.util.Logger;
import com.lannovik.dida.droid.util.PackageUtils;
import com.lannovik.dida.droid.widget.swipe.SwipeRefreshLayout;

import io.rong.eventbus.EventBus;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 热点Fragment
 */
public class HotFragment extends Fragment implements AdapterView.OnItemClickListener, SwipeRefreshLayout.OnRefreshListener, AbsListView.OnScrollListener{
    private static final String TAG = "HotFragment";

    /**
     * Argument key that newInstance writes the content id under and onCreate reads it from.
     */
    public static final String CONTENT_ID ="content_id";// /**< 内容id */

    /**
     * Chooses the category requested from the server and the analytics event name; only 1, 2, 5, 6
     * and 9 get analytics, and the banner header appears for 1 (4 in debug builds).
     */
    private int contentId; /**< 内容标识，1=热点 */
    private SwipeRefreshLayout srl;// /**< 下拉刷新控件 */
    private ListView lv; ///**< listview控件 */
    private BaseListAdapter adapter;
    /**
     * List position of the last visible row, header rows included, written by onScroll and
     * compared against the last position in onScrollStateChanged.
     */
    private int visibleLastIndex;
    private int endPage;         /**< 当前请求到第几页 */

    private View headView;
    private FrameLayout flHeaderViewBanner;
    private ArrayList<Banner> bannerList;
    /**
     * Set to true when the banner request fails or returns a null response, and cleared on a
     * non-null response.
     */
    private boolean mNeedReloadBannerList;      /**< 是否需要重新加载banner信息 */
    /**
     * Becomes true once the adapter holds at least as many items as the server's reported total,
     * which stops further paging.
     */
    private boolean isLastPage = false;
    /**
     * Set by both getData and requestBannerList and cleared by whichever callback finishes, so one
     * finishing request clears it even while the other is still running.
     */
    private boolean isFetching = false;  /**< 是否正在获取数据 */

    /**
     * Static, so it is shared by every instance and holds the total from the most recent response
     * of any of them.
     */
    public static int totalItemCount;
    /**
     * Formatted begin time of the latest response; it is sent as cacheTime on refresh and as
     * beginTime on next-page requests.
     */
    private String beginTimeString;
    /**
     * Start timestamps in milliseconds, one per tracked category, set in onCreateView and
     * subtracted in onDestroyView to get the seconds spent.
     */
    private long hotTime = 0;
    private long carefullyChosenTime = 0;
    private long matchTime = 0;
    private long equipmentTime = 0;
    private long healthyTime = 0 ;

    /**
     * Passing the id through arguments rather than a field lets the framework restore it when it
     * recreates the fragment.
     */
    public static HotFragment newInstance(int id) {
        HotFragment fragment = new HotFragment();
        Bundle args = new Bundle();
        args.putInt(CONTENT_ID, id);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments contentId stays 0, which matches no analytics case and no banner
        // header.
        if (getArguments() != null) {
            contentId = getArguments().getInt(CONTENT_ID);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Registration follows the view lifecycle and is paired with the unregister at the end of
        // onDestroyView.
        EventBus.getDefault().register(this);
        // For a tracked id this logs a zero-value event, opens a duration event and stores the
        // start time; any other id records nothing.
        switch (contentId){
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
            case 9:
                UmengManager.getInstance().customEventValue(getActivity(), "match", null, 0);
                UmengManager.getInstance().customEventBegin(getActivity(), "match");
                matchTime = System.currentTimeMillis();
                break;
        }
        return inflater.inflate(R.layout.fragment_hot, container, false);
    }

    /**
     * EventBus calls this on the main thread because of its method name. It scans every adapter
     * row with the event's id; a comment action adds one to that row's comment count, and the list
     * is redrawn for each matching row.
     */
    public void onEventMainThread(UpOrDown upOrDown) {
        for (int i = 0; i < adapter.getCount(); i++){
            HeadLine headLine = (HeadLine) adapter.getItem(i);
            if (headLine != null && headLine.getId() == upOrDown.getId()){
                switch (upOrDown.getAction()){
                    case UpOrDown.ACTION_COMMENT: //评论
                        headLine.setCommentCnt(headLine.getCommentCnt() + 1);
                        break;
                }
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Logs a duration event for the tracked category each time the fragment resumes.
        switch (contentId){
            case 1:
                UmengManager.getInstance().customEventDuration(getActivity(), "hot");
                break;
            case 2:
                UmengManager.getInstance().customEventDuration(getActivity(), "carefully_chosen");
                break;
            case 5:
                UmengManager.getInstance().customEventDuration(getActivity(), "equipment");
                break;
            case 6:
                UmengManager.getInstance().customEventDuration(getActivity(), "healthy");
                break;
            case 9:
                UmengManager.getInstance().customEventDuration(getActivity(), "match");
                break;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Elapsed seconds truncate toward zero, e.g. start 10,000 ms and end 75,500 ms gives
        // 65,500 / 1000 = 65; the value is sent both as a string parameter and as the numeric
        // event value.
        int spendTime = 0;
        long endTime = System.currentTimeMillis();
        HashMap<String, String> params = new HashMap<String, String>();
        switch (contentId){
            case 1:
                UmengManager.getInstance().customEventEnd(getActivity(), "hot");
                spendTime = (int) ((endTime - hotTime) / 1000);
                params.put("hot", "" + spendTime);
                UmengManager.getInstance().customEventValue(getActivity(), "hot", params, spendTime);
                break;
            case 2:
                UmengManager.getInstance().customEventEnd(getActivity(), "carefully_chosen");
                spendTime = (int) ((endTime - carefullyChosenTime) / 1000);
                params.put("carefully_chosen", "" + spendTime);
                UmengManager.getInstance().customEventValue(getActivity(), "carefully_chosen", params, spendTime);
                break;
            case 5:
                UmengManager.getInstance().customEventEnd(getActivity(), "equipment");
                spendTime = (int) ((endTime - equipmentTime) / 1000);
                params.put("equipment", "" + spendTime);
                UmengManager.getInstance().customEventValue(getActivity(), "equipment", params, spendTime);
                break;
            case 6:
                UmengManager.getInstance().customEventEnd(getActivity(), "healthy");
                spendTime = (int) ((endTime - healthyTime) / 1000);
                params.put("healthy", "" + spendTime);
                UmengManager.getInstance().customEventValue(getActivity(), "healthy", params, spendTime);
                break;
            case 9:
                UmengManager.getInstance().customEventEnd(getActivity(), "match");
                spendTime = (int) ((endTime - matchTime) / 1000);
                params.put("match", "" + spendTime);
                UmengManager.getInstance().customEventValue(getActivity(), "match", params, spendTime);
                break;
        }
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        srl = (SwipeRefreshLayout) view.findViewById(R.id.srl_hot);
        lv = (ListView) view.findViewById(R.id.lv_hot);
        adapter = new HotAdapter(getActivity(), -1, contentId);

        // The header has to be added before setAdapter, because older ListView versions reject
        // header views added after an adapter is set. It stays hidden until banners arrive.
        if (contentId == (App.getInstance().isDebug() ? 4 : 1)) {
            headView = View.inflate(getActivity(), R.layout.header_view_headline, null);
            flHeaderViewBanner = (FrameLayout) headView.findViewById(R.id.fl_headline_banner);
            lv.addHeaderView(headView);
            headView.setVisibility(View.GONE);
            requestBannerList();
        }
        lv.setAdapter(adapter);
        lv.setOnItemClickListener(this);
        // The first load sends no begin time and no cache time; later loads pass beginTimeString.
        getData(1, null, null);
        lv.setOnScrollListener(this);
        srl.setOnRefreshListener(this);
    }

    /**
     * Requests one page of 10 items and handles the result on the main thread. Page 1 clears the
     * adapter first, so a refresh replaces the rows instead of appending to them. For example,
     * with a total of 25, count 20 after page 2 is not the last page, and count 25 after page 3
     * is.
     */
    private void getData(final int page, String beginTime, String cacheTime){
        isFetching = true;
        HeadLineApiService apiService = RestClient.getHeadLineApiService(DidaLoginUtils.getToken());
        apiService.getUserHeadline(contentId, beginTime, cacheTime, page, 10).compose(RxJavaHelper.<ResponseHeadLine>observeOnMainThread())
                .subscribe(new RxSubscriber<ResponseHeadLine>(getActivity()) {
                    @Override
                    public void onSuccess(ResponseHeadLine responseHeadLine) {
                        if (page == 1) {
                            adapter.clear();
                        }
                        // Both onSuccess and onError clear the flag and stop the spinner, so a
                        // failure does not block later refreshes or paging.
                        isFetching = false;
                        srl.setRefreshing(false);
                        totalItemCount = responseHeadLine.getTotalItems();
                        Logger.i(TAG, "总数目=" + totalItemCount);
                        beginTimeString = DidaTimeUtils.getTimeStr(responseHeadLine.getBeginTime());
                        Logger.d("时间：" + beginTimeString);
                        adapter.addListData(responseHeadLine.getItems());
                        isLastPage = true;
                        if (totalItemCount > adapter.getCount()) {
                            isLastPage = false;
                        }
                        Logger.i("page=" + page + "count=" + totalItemCount + ";isLast=" + isLastPage);
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        isFetching = false;
                        srl.setRefreshing(false);
                    }
                });
    }

    // 请求banner列表
    public void requestBannerList() {
        // Loads the banner list for the running app version, then hosts a BannerFragment in the
        // header frame when there is at least one banner. It shares isFetching and the refresh
        // spinner with getData.
        String appVersion = PackageUtils.getVersionName(getActivity());
        GameApiService api = RestClient.getGameApiService();
        isFetching = true;
        api.getBannerList(appVersion, 2).compose(RxJavaHelper.<ResponseBanner>observeOnMainThread())
                .subscribe(new RxSubscriber<ResponseBanner>(getActivity()) {
                    @Override
                    public void onSuccess(ResponseBanner responseBanner) {
                        mNeedReloadBannerList = false;
                        isFetching = false;
                        srl.setRefreshing(false);
                        // Reset first so a null response leaves no stale banners and keeps the
                        // header hidden.
                        bannerList = null;
                        if(responseBanner != null){
                            bannerList = responseBanner.getItems();
                        } else {
                            mNeedReloadBannerList = true;
                        }
                        if (bannerList != null && bannerList.size() > 0){
                            headView.setVisibility(View.VISIBLE);
                            // The child transaction runs only while the fragment still has an
                            // activity, because getChildFragmentManager and the banner sizes need
                            // one.
                            if (!isDetached() && getActivity() != null) {
                                FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
                                Bundle bundle = new Bundle();
                                bundle.putInt("keyWidth", DeviceUtils.getWidthPixels());
                                bundle.putInt("keyHeight", DeviceUtils.dp2px(getActivity(), 0));
                                bundle.putSerializable("keyBannerList", bannerList);
                                BannerFragment fragment = new BannerFragment();
                                fragment.setCallback(new BannerCallback() {
                                    @Override
                                    public void onBannerItemClick(View itemView, Banner item) {
                                        BannerClick.bannerClick(getActivity(), item);
                                    }
                                });
                                fragment.setData(bundle);
                                transaction.replace(flHeaderViewBanner.getId(), fragment);
                                // commitAllowingStateLoss lets the replace go through even if the
                                // response arrives after the activity has saved its state, where a
                                // plain commit would throw.
                                transaction.commitAllowingStateLoss();
                            }

                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        mNeedReloadBannerList = true;
                        isFetching = false;
                        srl.setRefreshing(false);
                    }
                });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        boolean isYouku = false;
        // ListView positions include header rows, so the header count is subtracted to get the
        // adapter index; with the banner header, position 1 maps to item 0.
        int releasePosition = position - lv.getHeaderViewsCount();
        Intent intent = new Intent(getActivity(), HeadLineDetailActivity.class);
        HeadLine headLine = (HeadLine) adapter.getItem(releasePosition);
        // The video flag is true only for video content whose source equals "youku" in any letter
        // case, and it is passed as detail_is_video.
        if (headLine.getContentType() == HeadLine.CONTENT_TYPE_VIDEO && headLine.getSource().equalsIgnoreCase("youku")) {
            isYouku = true;
        }
        intent.putExtra("detail_id", headLine.getId());
        intent.putExtra("detail_title", headLine.getContent().getTitle());
        intent.putExtra("detail_is_video", isYouku);
        startActivity(intent);
    }

    @Override
    public void onRefresh() {
        // A refresh while any request is in flight is dropped, and only the spinner is stopped.
        if (isFetching){
            srl.setRefreshing(false);
        } else {
            // Resets paging state, then reloads page 1 with the last begin time as cacheTime and
            // reloads the banners when the header is shown.
            endPage = 0;
            isLastPage = false;
            visibleLastIndex = 0;
            getData(1, null, beginTimeString);
            if (contentId == (App.getInstance().isDebug() ? 4 : 1)){
                requestBannerList();
            }
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Last list position including headers and footers; 20 items with one header and no footer
        // gives 20.
        int lastIndex = adapter.getCount() - 1 + lv.getHeaderViewsCount() + lv.getFooterViewsCount();
        // The next page loads only when scrolling stops with the final row visible, no request is
        // running and the total has not been reached.
        if(scrollState == SCROLL_STATE_IDLE && visibleLastIndex == lastIndex && !isFetching && !isLastPage){
            // The page number comes from the item count and assumes full pages of 10: 20 items
            // gives 20 / 10 + 1 = 3.
            int requestPage = adapter.getCount() / 10 + 1;
            endPage = requestPage;
            getData(requestPage,beginTimeString,null);
        }

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // The totalItemCount parameter here hides the static field of the same name. For example,
        // first row 15 with 6 rows visible gives a last visible position of 20.
        visibleLastIndex = firstVisibleItem + visibleItemCount - 1;
    }
}

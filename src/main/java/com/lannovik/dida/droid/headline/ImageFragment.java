/*
 * Shows a paged, pull-to-refresh list of headlines for one contentId, using ImageAdapter for the
 * rows. onViewCreated creates the adapter and loads page 1; scrolling to the last row while idle
 * loads the next page of 10, and a refresh reloads page 1. getData is the only request path, and
 * its isFetching flag keeps loads from overlapping. The fragment registers with EventBus in
 * onCreateView and unregisters in onDestroyView; login events reload the list, and UpOrDown events
 * patch matching items. For contentId 7 and 8 it also reports viewing time under the names "gif"
 * and "beauty".
 */
package com.lannovik.dida.droid.headline;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.lannovik.dida.droid.R;
import com.lannovik.dida.droid.app.BaseListAdapter;
import com.lannovik.dida.droid.app.DidaBaseFragment;
import com.lannovik.dida.droid.bean.HeadLine;
import com.lannovik.dida.droid.eventbus.Login;
import com.lannovik.dida.droid.eventbus.UpOrDown;
import com.lannovik.dida.droid.rest.RestClient;
import com.lannovik.dida.droid.rest.model.ResponseHeadLine;
import com.lannovik.dida.droid.rest.service.HeadLineApiService;
import com.lannovik.dida.droid.thirdplatform.umeng.UmengManager;
import com.lannovik.dida.droid.util.DidaLoginUtils;
import com.lannovik.dida.droid.util.DidaTimeUtils;
import com.lannovik.dida.droid.util.Logger;
import com.lannovik.dida.droid.widget.swipe.SwipeRefreshLayout;

import io.rong.eventbus.EventBus;

import java.util.HashMap;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class ImageFragment extends DidaBaseFragment implements AdapterView.OnItemClickListener,
        AbsListView.OnScrollListener, SwipeRefreshLayout.OnRefreshListener{

    private static final String CONTENT_ID = "content_id";
    /**
     * The total item count reported by the server; compared with the adapter count to set
     * isLastPage.
     */
    private int totalItemCount;
    /**
     * The position of the last visible row, kept current by onScroll and reset to 0 on refresh.
     */
    private int visibleLastIndex = 0;
    private boolean isLastPage = false;
    private BaseListAdapter adapter;
    private SwipeRefreshLayout srl;
    private ListView lv;
    private int contentId;
    /**
     * True from the start of getData until either callback runs; scroll loads and refreshes are
     * skipped while it is set.
     */
    private boolean isFetching = false;
    /**
     * The begin time from the last response, formatted; it is sent as beginTime when paging and as
     * cacheBeginTime when refreshing.
     */
    private String beginTimeString;
    /**
     * The last page number requested by scrolling; once isLastPage is set it is incremented on
     * each further load.
     */
    private int endPage;

    // 统计功能变量
    private long gifTime = 0;
    /**
     * Start times in milliseconds, set in onCreateView and used in onDestroyView to compute
     * durations.
     */
    private long beautyTime = 0;

    public static ImageFragment newInstance(int contentId) {
        ImageFragment fragment = new ImageFragment();
        Bundle args = new Bundle();
        // The id travels in the arguments Bundle so it survives re-creation; onCreate reads it
        // back.
        args.putInt(CONTENT_ID, contentId);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The framework needs a public no-argument constructor to re-create the fragment.
     */
    public ImageFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, contentId stays 0 and no analytics branch applies.
        if (getArguments() != null) {
            contentId = getArguments().getInt(CONTENT_ID);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (contentId == 7) {
            UmengManager.getInstance().customEventDuration(getActivity(), "gif");
        } else if (contentId == 8) {
            UmengManager.getInstance().customEventDuration(getActivity(), "beauty");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Paired with the unregister in onDestroyView; the handlers use adapter, which exists only
        // after onViewCreated.
        EventBus.getDefault().register(this);
        // 统计自定义事件触发
        if (contentId == 7) {
            UmengManager.getInstance().customEventValue(getActivity(), "gif", null, 0);
            UmengManager.getInstance().customEventBegin(getActivity(), "gif");
            gifTime = System.currentTimeMillis();
        } else if (contentId == 8) {
            UmengManager.getInstance().customEventValue(getActivity(), "beauty", null, 0);
            UmengManager.getInstance().customEventBegin(getActivity(), "beauty");
            beautyTime = System.currentTimeMillis();
        }
        return inflater.inflate(R.layout.fragment_image, container, false);
    }
    /**
     * A LOGIN event reloads page 1, so the vote and follow flags come back for the logged-in user.
     */
    public void  onEventMainThread(Login event){
        switch (event) {
            case LOGIN:
                getData(1,null,null);
                adapter.notifyDataSetChanged();
                break;
        }
    }

    /**
     * 上下赞 评论数, 收藏
     */
    public void onEventMainThread(UpOrDown upOrDown) {
        // Action 1 sets an up vote with the given count and 2 a down vote; 3 and 4 set or clear
        // follow, and 5 adds one comment. E.g. action 1 with count 7 sets thumbupCnt to 7 and
        // marks the item voted, so its row refuses further votes.
        for (int i = 0; i < adapter.getCount(); i++) {
            HeadLine item = (HeadLine) adapter.getItem(i);
            if (item != null && item.getId() == upOrDown.getId()) {
                switch (upOrDown.getAction()) {
                    case 1:
                        item.setThumbup(true);
                        item.setThumbupCnt(upOrDown.getCount());
                        item.setThumbupDown(true);
                        break;
                    case 2:
                        item.setThumbup(false);
                        item.setThumbdownCnt(upOrDown.getCount());
                        item.setThumbupDown(true);
                        break;
                    case 3:
                        item.setFollowed(true);
                        break;
                    case 4:
                        item.setFollowed(false);
                        break;
                    case 5:
                        item.setCommentCnt(item.getCommentCnt() + 1);
                        break;
                }
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The duration is in whole seconds after integer division, e.g. 95400 ms gives 95.
        long endTime = System.currentTimeMillis();
        HashMap<String, String> map;

        if (contentId == 7) {
            UmengManager.getInstance().customEventEnd(getActivity(), "gif");
            int duration = (int) ((endTime - gifTime)/1000);
            map = new HashMap<String, String>();
            map.put("gif", ""+duration);
            UmengManager.getInstance().customEventValue(getActivity(), "gif", map, duration);
        } else if (contentId == 8) {
            UmengManager.getInstance().customEventEnd(getActivity(), "beauty");
            int duration = (int) ((endTime - beautyTime)/1000);
            map = new HashMap<String, String>();
            map.put("beauty", ""+duration);
            UmengManager.getInstance().customEventValue(getActivity(), "beauty", map, duration);
        }
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        srl = (SwipeRefreshLayout) view.findViewById(R.id.srl_image);
        lv = (ListView) view.findViewById(R.id.lv_image);
        // The item view id is -1 because ImageAdapter inflates its own row layout in getView.
        adapter = new ImageAdapter(getActivity(), -1);
        lv.setAdapter(adapter);
        lv.setOnItemClickListener(this);
        lv.setOnScrollListener(this);
        srl.setOnRefreshListener(this);
        getData(1, null, null);
    }

    private void getData(final int page, String beginTime, String cacheBeginTime) {
        isFetching = true;
        HeadLineApiService apiService = RestClient.getHeadLineApiService(DidaLoginUtils.getToken());
        apiService.getHeadLine(contentId, beginTime, cacheBeginTime, page, 10, new Callback<ResponseHeadLine>() {
            @Override
            public void success(ResponseHeadLine responseHeadLineModel, Response response) {
                // Page 1 clears the adapter before appending, so a refresh or reload replaces the
                // list instead of extending it.
                if (page == 1) {
                    adapter.clear();
                }
                isFetching = false;
                srl.setRefreshing(false);
                totalItemCount = responseHeadLineModel.getTotalItems();
                beginTimeString = DidaTimeUtils.getTimeStr(responseHeadLineModel.getBeginTime());
                Logger.d("时间："  +beginTimeString);
                adapter.addListData(responseHeadLineModel.getItems());
                // E.g. a total of 25 with 20 loaded leaves isLastPage false; at 25 loaded it
                // becomes true.
                isLastPage = totalItemCount > adapter.getCount() ? false : true;

            }
            @Override
            public void failure(RetrofitError error) {
                isFetching = false;
                srl.setRefreshing(false);
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(getActivity(), HeadLineDetailActivity.class);
        intent.putExtra("detail_id", ((HeadLine)adapter.getItem(position)).getId());
        startActivity(intent);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // The last adapter position plus the header and footer counts; a load starts only when the
        // list is idle with that row visible.
        int loadIndex = adapter.getCount() - 1 + lv.getHeaderViewsCount() + lv.getFooterViewsCount();
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && visibleLastIndex == loadIndex) {
            //如果是自动加载,可以在这里放置异步加载数据的代码
            int startPage = adapter.getCount() / 10 + 1;
            if (isFetching) {
            } else {
                // Once isLastPage is set, endPage is raised by one and requested, and the flag
                // stays true.
                if (isLastPage) {
                    endPage++;
                    getData(endPage, beginTimeString, null);
                    isLastPage = true;
                } else {
                    endPage = startPage;
                    getData(startPage, beginTimeString, null);
                }
            }
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // E.g. a first visible item of 15 with 6 rows visible gives 20.
        visibleLastIndex = firstVisibleItem + visibleItemCount - 1;
    }

    @Override
    public void onRefresh() {
        // A refresh during a running fetch only stops the spinner.
        if (isFetching) {
            srl.setRefreshing(false);
        } else {
            // Resets paging state, then reloads page 1, sending the stored begin time as
            // cacheBeginTime.
            isLastPage = false;
            visibleLastIndex = 0;
            getData(1, null, beginTimeString);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // When the fragment becomes hidden, the list is rebound so rows reflect item changes made
        // while it was shown.
        if (!isVisibleToUser && lv != null && lv.getAdapter() != null) {
            ImageAdapter adapter = (ImageAdapter) lv.getAdapter();
            adapter.notifyDataSetChanged();
        }
        super.setUserVisibleHint(isVisibleToUser);
    }
}

/*
 * Shows a club's trajectory posts in a two-column staggered grid, loaded ten at a time for the
 * club id held statically by ClubDetailActivity. onViewCreated wires the views and requests page
 * one. After that, the scroll listener, pull-to-refresh and event-bus events all go through
 * getData, whose callback appends items, records the server total and advances pageIndex.
 * pageIndex, totalItemCount and isFetching are shared by these paths, and refresh and events clear
 * the adapter and reset pageIndex to 1 before requesting. The event-bus registration made in
 * onViewCreated is undone in onDestroyView.
 */
package com.lannovik.dida.droid.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lannovik.dida.droid.R;
import com.lannovik.dida.droid.activity.ClubDetailActivity;
import com.lannovik.dida.droid.activity.CreateDynamicActivity;
import com.lannovik.dida.droid.adapter.GameTrajectorAdapter;
import com.lannovik.dida.droid.app.DidaBaseFragment;
import com.lannovik.dida.droid.bean.ClubTrajector;
import com.lannovik.dida.droid.eventbus.ClubActionEvent;
import com.lannovik.dida.droid.rest.RestClient;
import com.lannovik.dida.droid.rest.model.ResponseClubTrajector;
import com.lannovik.dida.droid.rest.service.ClubApiService;
import com.lannovik.dida.droid.util.DidaLoginUtils;
import com.lannovik.dida.droid.util.Logger;
import com.lannovik.dida.droid.widget.swipe.SwipeRefreshLayout;

import io.rong.eventbus.EventBus;

import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class FragmentClubTrajector extends DidaBaseFragment implements View.OnClickListener,SwipeRefreshLayout.OnRefreshListener {

    GameTrajectorAdapter trajectorAdapter = null;
    RecyclerView recyclerView;
    ImageView ivTrajectoryCreate;
    private LinearLayout noDataLayout;
    private SwipeRefreshLayout srlList;
    private boolean isLastPage = false;
    /**
     * Total reported by the server in the last successful response; the scroll listener compares
     * it with the adapter's count to decide whether another page exists.
     */
    private int totalItemCount;
    /**
     * Next page to request, starting at 1; a successful response increments it only while the
     * server total still exceeds the loaded count.
     */
    private int pageIndex = 1;
    /**
     * True while a request started by a scroll, a refresh or an event is outstanding; it blocks
     * further scroll loads and makes onRefresh stop its spinner instead of reloading.
     */
    private boolean isFetching;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mView = inflater.inflate(R.layout.fragment_game_trajector, container, false);
        return mView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        //注册事件总线
        EventBus.getDefault().register(this);

        srlList = (SwipeRefreshLayout) view.findViewById(R.id.srlList);
        srlList.setOnRefreshListener(this);

        recyclerView = (RecyclerView) view.findViewById(R.id.rv_game_trajectory);
        noDataLayout = (LinearLayout) view.findViewById(R.id.no_data_layout);
        trajectorAdapter = new GameTrajectorAdapter(getActivity());

        // Two vertical columns; items keep their own heights, so rows need not line up across
        // columns.
        StaggeredGridLayoutManager mLayoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(mLayoutManager);
        //配置适配器
        recyclerView.setAdapter(trajectorAdapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // This is the adapter's item count minus one, not a visible position. When
                // scrolling stops with children attached, a page is requested whenever the loaded
                // count differs from the server total and no request is running. With an empty
                // list and no response yet, both sides are -1, so nothing is requested.
                int lastVisibleItem =(int)trajectorAdapter.getItemCount()-1;
                RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
                int visibleItemCount = manager.getChildCount();
                // Example with a server total of 25: after pages one and two the adapter holds 20,
                // so lastVisibleItem 19 differs from 24 and page 3 is fetched; once 25 are loaded,
                // 24 equals 24 and idle scrolls stop requesting.
                if (visibleItemCount > 0 && newState == RecyclerView.SCROLL_STATE_IDLE
                        && lastVisibleItem != totalItemCount - 1 && !isFetching) {
                    getData(pageIndex, false);
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });

        ivTrajectoryCreate = (ImageView) view.findViewById(R.id.iv_trajectory_create);
        ivTrajectoryCreate.setOnClickListener(this);
        //初始化加载第一页数据
        getData(pageIndex, true);

    }

    /**
     * Called by the event bus for ClubActionEvent values. Each of the five listed actions rebuilds
     * the list from page one instead of patching loaded items; any other value falls through
     * without effect.
     */
    public void onEventMainThread(ClubActionEvent event){
        switch (event){
            case CREATECLUBTRAJECTOR://发布球迹
            case DELETETRAJECTOR://删除球迹
            case COMMENT://评论
            case ADDPRAISE://点赞
            case DELETEPRAISE://取消点赞
                Logger.i("更新球迹列表");
                trajectorAdapter.removeAll();
                pageIndex = 1;
                getData(1, false);
                break;
        }
    }
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        //反注册事件总线
        EventBus.getDefault().unregister(this);
    }

    /**
     * 请求俱乐部球迹列表
     *
     * @param page
     * @param isShowDialog
     */
    private void getData(int page, final boolean isShowDialog) {
        // isShowDialog only decides whether isFetching is set and reset and whether the callbacks
        // stop the pull-to-refresh spinner. The first load passes true and leaves them alone.
        if (!isShowDialog) {
            isFetching = true;
        }
        // A service is built on each call with the current login token.
        ClubApiService clubApiService = RestClient.getClubApiService(DidaLoginUtils.getToken(getActivity()));
        // Requests the given page with a page size of 10 for ClubDetailActivity.clubId.
        clubApiService.getTrajector(ClubDetailActivity.clubId, page, 10, new Callback<ResponseClubTrajector>() {
            @Override
            public void success(ResponseClubTrajector response, Response response2) {
                if (!isShowDialog) {
                    isFetching = false;
                    srlList.setRefreshing(false);
                }
              List<ClubTrajector>   list=response.getItems();
                // Visibility follows only the page just returned: an empty page shows the no-data
                // view.
                if(list.size()==0){
               noDataLayout.setVisibility(View.VISIBLE);
                }else {
                    noDataLayout.setVisibility(View.GONE);
                }
                for(int i=0;i<list.size();i++){
                trajectorAdapter.addData(list.get(i));
                }
                // With a total of 25 and 20 items loaded after this page, 25 > 20 so pageIndex
                // moves on; with all 25 loaded it stays put and isLastPage becomes true.
                totalItemCount=response.getTotalItems();
                if(totalItemCount>trajectorAdapter.getItemCount()){
                    pageIndex++;
                    isLastPage = false;
                }else {
                    isLastPage = true;
                }
                //判断有没有编辑权限
                if (ClubDetailActivity.getRole() == 2 || ClubDetailActivity.getRole() == 1 || ClubDetailActivity.getRole() == 0) {
                    ivTrajectoryCreate.setVisibility(View.VISIBLE);
                } else {
                    ivTrajectoryCreate.setVisibility(View.GONE);
                }

            }

            @Override
            public void failure(RetrofitError retrofitError) {
                // pageIndex is left unchanged on failure, so the next idle scroll asks for the
                // same page again.
                if (!isShowDialog) {
                    isFetching = false;
                    srlList.setRefreshing(false);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        Intent intent = null;
        switch (v.getId()) {
            case R.id.iv_trajectory_create://发布球迹
                intent = new Intent(getActivity(), CreateDynamicActivity.class);
                // Marks the create screen as a club trajectory post and passes the club id it
                // belongs to.
                intent.putExtra(CreateDynamicActivity.IS_CREATE_CLUB_TRAJECTOR, true);
                intent.putExtra(CreateDynamicActivity.CLUB_ID, ClubDetailActivity.clubId);
                startActivity(intent);
                break;
        }
    }

    @Override
    public void onRefresh() {
        // A request is already running, so this pull only has its spinner stopped and starts no
        // second load.
        if (isFetching) {
            srlList.setRefreshing(false);
        } else {
            // Clearing before the request keeps the reloaded first page from being appended after
            // the old items.
            trajectorAdapter.removeAll();
            pageIndex = 1;
            getData(1, false);
        }
    }
}

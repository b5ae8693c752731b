/*
 * Shows a club's ClubTrajector items in a two-column staggered grid, loaded ten at a time from the
 * server, with pull-to-refresh and load-more on scroll. pageIndex holds the next page to request
 * and totalItemCount the server's total, and isFetching keeps a second load-more from starting
 * while one is pending. A full reload clears the adapter and requests page 1; it happens on
 * pull-to-refresh and on certain club events received through EventBus. The fragment registers for
 * those events in onViewCreated and unregisters in onDestroyView. A button for creating an item is
 * shown only for some member roles.
 */
package com.lannovik.dida.droid.ui.club;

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
import com.lannovik.dida.droid.rest.RxJavaHelper;
import com.lannovik.dida.droid.rest.RxSubscriber;
import com.lannovik.dida.droid.rest.model.ResponseClubTrajector;
import com.lannovik.dida.droid.rest.service.ClubApiService;
import com.lannovik.dida.droid.util.DidaLoginUtils;
import com.lannovik.dida.droid.util.Logger;
import com.lannovik.dida.droid.widget.swipe.SwipeRefreshLayout;

import io.rong.eventbus.EventBus;

import java.util.List;

public class FragmentClubTrajector extends DidaBaseFragment implements View.OnClickListener ,SwipeRefreshLayout.OnRefreshListener{
    RecyclerView recyclerView;
    GameTrajectorAdapter trajectorAdapter = null;
    ImageView ivTrajectoryCreate;
    /**
     * Set only by the scroll listener before a load-more, and cleared when any request started
     * with showDialog false finishes.
     */
    private boolean isFetching;
    private int totalItemCount;  // 返回数据的总数
    private SwipeRefreshLayout srlList;
    private LinearLayout noDataLayout;
    private boolean isLastPage = false;
    /**
     * Next page to request, starting at 1; getData advances it only while the server reports more
     * items than the adapter holds.
     */
    private int pageIndex = 1;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_game_trajector, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Registered here and unregistered in onDestroyView, so events arrive only while the views
        // and adapter this handler uses exist.
        EventBus.getDefault().register(this);
        srlList = (SwipeRefreshLayout) view.findViewById(R.id.srlList);
        srlList.setOnRefreshListener(this);

        recyclerView = (RecyclerView) view.findViewById(R.id.rv_game_trajectory);
        noDataLayout = (LinearLayout) view.findViewById(R.id.no_data_layout);
        trajectorAdapter = new GameTrajectorAdapter(getActivity());
        recyclerView.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
        recyclerView.setAdapter(trajectorAdapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                int lastIndex = trajectorAdapter.getItemCount()-1;
                RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                StaggeredGridLayoutManager staggeredGridLayoutManager = (StaggeredGridLayoutManager) layoutManager;
                int [] lastPositions = new int[((StaggeredGridLayoutManager)layoutManager).getSpanCount()];
                staggeredGridLayoutManager.findLastVisibleItemPositions(lastPositions);
                // The first visible position is taken from the first column's entry of the array
                // that findFirstVisibleItemPositions fills.
                int firstVisibleItem = staggeredGridLayoutManager.findFirstVisibleItemPositions(lastPositions)[0];

                View childView = recyclerView.getChildAt(0);
                // Pull-to-refresh is enabled only when the first child's top is at or below the
                // top padding and the first visible position is 0 or less, that is, when the grid
                // sits at its very top. Any other state disables it. This check runs only when the
                // scroll state changes.
                int top = childView == null ? recyclerView.getPaddingTop() : childView.getTop();
                int topEdge = recyclerView.getPaddingTop();
                if (top >= topEdge) {
                    if (firstVisibleItem <= 0) {
                        srlList.setEnabled(true);
                    } else {
                        srlList.setEnabled(false);
                    }
                } else {
                    srlList.setEnabled(false);
                }
                int visibleItemCount = layoutManager.getChildCount();
                // A further page is requested once scrolling stops, only if no request is pending
                // and the adapter's last index is not totalItemCount - 1, meaning it holds fewer
                // items than the server reports.
                if (!isFetching && visibleItemCount > 0 && newState == RecyclerView.SCROLL_STATE_IDLE && lastIndex != totalItemCount - 1) {
                        isFetching = true;
                        getData(pageIndex,false);
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

            }
        });
        ivTrajectoryCreate = (ImageView) view.findViewById(R.id.iv_trajectory_create);
        ivTrajectoryCreate.setOnClickListener(this);
        getData(pageIndex,true);
    }


    /**
     * Each of these five events clears the grid and reloads it from page 1; other events are
     * ignored.
     */
    public void onEventMainThread(ClubActionEvent event) {
        switch (event) {
             case CREATECLUBTRAJECTOR:
             case DELETETRAJECTOR:
             case COMMENT:
             case ADDPRAISE:
             case DELETEPRAISE:
                 Logger.i("更新球迹列表");
                 trajectorAdapter.removeAll();
                 pageIndex = 1;
                 getData(1,false);
                break;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    private void getData(int page,boolean showDialog){
        ClubApiService service;
        service = RestClient.getClubApiService(DidaLoginUtils.getToken());
         // Ten items per page; pageIndex moves forward only through the comparison after the items
         // are added.
         final int pageSize = 10;
        service.getTrajector(ClubDetailActivity.clubId,page,pageSize).compose(RxJavaHelper.<ResponseClubTrajector>observeOnMainThread()).subscribe(new RxSubscriber<ResponseClubTrajector>(this.getActivity()){

            @Override
            public void onSuccess(ResponseClubTrajector responseClubTrajector) {
                // Only calls made with showDialog false clear isFetching and stop the spinner. The
                // first load from onViewCreated passes true and does not set isFetching in the
                // first place.
                if (!showDialog){
                    isFetching = false;
                    srlList.setRefreshing(false);
                }
                List<ClubTrajector> list = responseClubTrajector.getItems();
                // The empty view follows only the page just returned, so it shows whenever a
                // response has no items, even if earlier pages filled the grid.
                if (list.size() == 0){
                    noDataLayout.setVisibility(View.VISIBLE);
                }else {
                    noDataLayout.setVisibility(View.GONE);
                }

                for(int  i = 0;i<list.size();i++){
                    trajectorAdapter.addData(list.get(i));
                }
                totalItemCount = responseClubTrajector.getTotalItems();

                // With 23 items in total, pages of 10 bring the adapter to 10, 20 and 23 items.
                // pageIndex therefore goes from 1 to 2 to 3, and the third response marks the last
                // page; the scroll check then sees last index 22 equal to 23 - 1 and requests
                // nothing more.
                if (totalItemCount > trajectorAdapter.getItemCount()) {
                    pageIndex++;
                    isLastPage = false;
                }else {
                    isLastPage = true;
                }

                // Roles 0, 1 and 2 show the create button and any other value hides it; the check
                // is repeated after every successful load.
                if(ClubDetailActivity.getRole()==2||ClubDetailActivity.getRole()==1||ClubDetailActivity.getRole()==0){
                    ivTrajectoryCreate.setVisibility(View.VISIBLE);
                }else {
                    ivTrajectoryCreate.setVisibility(View.GONE);
                }
            }


            @Override
            public void onError(Throwable e) {
                super.onError(e);
                if (!showDialog){
                    isFetching = false;
                    srlList.setRefreshing(false);
                }
            }
        });

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_trajectory_create:
                // Opens CreateDynamicActivity flagged to create an item for this club, passing the
                // static club id.
                Intent intent = new Intent(getActivity(), CreateDynamicActivity.class);
                intent.putExtra(CreateDynamicActivity.IS_CREATE_CLUB_TRAJECTOR, true);
                intent.putExtra(CreateDynamicActivity.CLUB_ID, ClubDetailActivity.clubId);
                startActivity(intent);
                break;

            default:
                break;
        }
    }

    @Override
    public void onRefresh() {
        // While a load-more is pending the pull is cancelled, so that page's items are not
        // appended after the adapter has been cleared.
        if (isFetching) {
            srlList.setRefreshing(false);
            return;
        } else {
            // 刷新数据
            trajectorAdapter.removeAll();
            pageIndex = 1;
            getData(1,false);
        }
    }
}

/*
 * Shows a game's live statistics screen. It reads the game_schedule_id extra from the host
 * activity's intent and sends two requests: one for per-player technical stats and one for
 * per-quarter scores. The results fill the home and away stat tables, the category leaders list
 * and the horizontal quarter-score strip. onCreateView binds the views and creates every adapter
 * before getData runs, because the response callbacks write straight into those adapters.
 * Pull-to-refresh calls getData again, and any callback that stops the spinner does so whether it
 * succeeds or fails. Tapping a team logo opens the club detail screen with the team id saved from
 * the latest stats response.
 */
package com.lannovik.dida.droid.ui.live;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.lannovik.dida.droid.R;
import com.lannovik.dida.droid.activity.ClubDetailActivity;
import com.lannovik.dida.droid.app.DidaBaseFragment;
import com.lannovik.dida.droid.bean.ThPoints;
import com.lannovik.dida.droid.rest.RestClient;
import com.lannovik.dida.droid.rest.RxJavaHelper;
import com.lannovik.dida.droid.rest.RxSubscriber;
import com.lannovik.dida.droid.rest.model.ResponseQuartStats;
import com.lannovik.dida.droid.rest.model.ResponseTechStatistics;
import com.lannovik.dida.droid.rest.service.MatchApiService;
import com.lannovik.dida.droid.thirdplatform.fresco.ImageLoader;
import com.lannovik.dida.droid.util.DidaLoginUtils;
import com.lannovik.dida.droid.widget.NoScrollListView;
import com.lannovik.dida.droid.widget.SyncHorizontalScrollView;
import com.lannovik.dida.droid.widget.swipe.SwipeRefreshLayout;

import java.util.ArrayList;
import java.util.List;

public class LiveStatisticFragment extends DidaBaseFragment implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener {

    private NoScrollListView maxList;

    private SimpleDraweeView team1Pic;
    private SimpleDraweeView team2Pic;
    private TextView team1PeopleName1;
    private TextView team1PeopleName2;
    private TextView team1PeopleName3;
    private TextView team1PeopleName4;
    private TextView team1PeopleName5;
    private TextView team1PeoplePoints1;
    private TextView team1PeoplePoints2;
    private TextView team1PeoplePoints3;
    private TextView team1PeoplePoints4;
    private TextView team1PeoplePoints5;
    private TextView team2PeopleName1;
    private TextView team2PeopleName2;
    private TextView team2PeopleName3;
    private TextView team2PeopleName4;
    private TextView team2PeopleName5;
    private TextView team2PeoplePoints1;
    private TextView team2PeoplePoints2;
    private TextView team2PeoplePoints3;
    private TextView team2PeoplePoints4;
    private TextView team2PeoplePoints5;
    private SimpleDraweeView team1PeoplePic1;
    private SimpleDraweeView team1PeoplePic2;
    private SimpleDraweeView team1PeoplePic3;
    private SimpleDraweeView team1PeoplePic4;
    private SimpleDraweeView team1PeoplePic5;
    private SimpleDraweeView team2PeoplePic1;
    private SimpleDraweeView team2PeoplePic2;
    private SimpleDraweeView team2PeoplePic3;
    private SimpleDraweeView team2PeoplePic4;
    private SimpleDraweeView team2PeoplePic5;
    private TextView team1Name;
    private TextView team2Name;

    private LinearLayout team1Layout;
    private LinearLayout team2Layout;

    private RecyclerView recyclerview;
    private ThPointsScorllAdapter mAdapter;
    /**
     * Team ids from the most recent stats response, read by onClick; both stay 0 until the first
     * successful response arrives.
     */
    private int team1Id;
    private int team2Id;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Empty-state label: shown at start-up, hidden as soon as getData begins, and shown again only
     * when the intent carries no schedule id.
     */
    private TextView noData;

    /**
     * 表格对象
     */
    private NoScrollListView mLeft;
    private NoScrollListView mData;
    private SyncHorizontalScrollView mDataHorizontal;
    private SyncHorizontalScrollView mHeaderHorizontal;
    private LeftAdapter mLeftAdapter;
    private DataAdapter mDataAdapter;
    /**
     * The same set of table views and adapters as above, bound to the away team's layout instead
     * of the home team's.
     */
    private NoScrollListView mLeft1;
    private NoScrollListView mData1;
    private SyncHorizontalScrollView mDataHorizontal1;
    private SyncHorizontalScrollView mHeaderHorizontal1;
    private LeftAdapter mLeftAdapter1;
    private DataAdapter mDataAdapter1;

    private MaxListAdapter maxListAdapter;

    private RelativeLayout points;
    private RelativeLayout rebound;
    private RelativeLayout assists;
    private RelativeLayout steals;
    private RelativeLayout blocks;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_live_statistic,container ,false);
        // initView must run before getData, since the request callbacks use the adapters and the
        // swipe layout it sets up.
        initView(view);
        getData();
        return view;
    }

    private void initView(View view) {
        this.maxList = (NoScrollListView) view.findViewById(R.id.max_list);
        this.team1Pic = (SimpleDraweeView) view.findViewById(R.id.team_1_pic);
        this.team2Pic = (SimpleDraweeView) view.findViewById(R.id.team_2_pic);
        this.team1Name = (TextView) view.findViewById(R.id.team_1_name);
        this.team2Name = (TextView) view.findViewById(R.id.team_2_name);
        this.team1Layout = (LinearLayout) view.findViewById(R.id.team_1_statistic);
        this.team2Layout = (LinearLayout) view.findViewById(R.id.team_2_statistic);
        this.recyclerview = (RecyclerView) view.findViewById(R.id.recyclerview);
        this.swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.srl_video);
        this.noData = (TextView) view.findViewById(R.id.no_data);
        // Visible by default; getData hides it right away unless the schedule id is missing.
        this.noData.setVisibility(View.VISIBLE);
        initTeamStatistic();
        team1Pic.setOnClickListener(this);
        team2Pic.setOnClickListener(this);
        swipeRefreshLayout.setOnRefreshListener(this);
        swipeRefreshLayout.setFocusable(true);
        swipeRefreshLayout.setFocusableInTouchMode(true);
        swipeRefreshLayout.requestFocus();
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        // Horizontal orientation, so the quarter cells sit side by side in one row.
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerview.setLayoutManager(linearLayoutManager);
        // The adapter starts with a null list, so it shows nothing until the first quarter-score
        // list is handed to addList.
        mAdapter = new ThPointsScorllAdapter(getActivity(),null);
        recyclerview.setAdapter(mAdapter);
        maxListAdapter = new MaxListAdapter(getActivity(),R.layout.item_live_statistic_type_1);
        maxList.setAdapter(maxListAdapter);
    }
    /**
     * Both team layouts contain the same child ids, so each lookup goes through its own team
     * layout to get that team's copy of the views.
     */
    private void initTeamStatistic() {
        /**团队一*/
        mLeft = (NoScrollListView) team1Layout.findViewById(R.id.lv_left);
        mData = (NoScrollListView) team1Layout.findViewById(R.id.lv_data);
        mDataHorizontal = (SyncHorizontalScrollView) team1Layout.findViewById(R.id.data_horizontal);
        mHeaderHorizontal = (SyncHorizontalScrollView) team1Layout.findViewById(R.id.header_horizontal);
        // Header and data scroll views are linked to each other in both directions, so scrolling
        // either one moves the other and the column headers stay above their columns.
        mDataHorizontal.setScrollView(mHeaderHorizontal);
        mHeaderHorizontal.setScrollView(mDataHorizontal);

        /**左边标题*/
        mLeftAdapter = new LeftAdapter(getActivity(),R.layout.item_member_name);
        mLeft.setAdapter(mLeftAdapter);

        /** 右边表格数据内容*/
        mDataAdapter = new DataAdapter(getActivity(),R.layout.item_live_statistic_type_3);
        mData.setAdapter(mDataAdapter);

        /**团队2*/
        mLeft1 = (NoScrollListView) team2Layout.findViewById(R.id.lv_left);
        mData1 = (NoScrollListView) team2Layout.findViewById(R.id.lv_data);
        mDataHorizontal1 = (SyncHorizontalScrollView) team2Layout.findViewById(R.id.data_horizontal);
        mHeaderHorizontal1 = (SyncHorizontalScrollView) team2Layout.findViewById(R.id.header_horizontal);
        mDataHorizontal1.setScrollView(mHeaderHorizontal1);
        mHeaderHorizontal1.setScrollView(mDataHorizontal1);
        /**左边标题*/
        mLeftAdapter1 = new LeftAdapter(getActivity(),R.layout.item_member_name);
        mLeft1.setAdapter(mLeftAdapter1);
        /** 右边表格数据内容*/
        mDataAdapter1 = new DataAdapter(getActivity(),R.layout.item_live_statistic_type_3);
        mData1.setAdapter(mDataAdapter1);
    }
    /**
     * Loads both data sets for the current game. The two requests run independently, so the
     * quarter strip can still update if the stats request fails, and the other way round.
     */
    private void getData() {
        noData.setVisibility(View.GONE);
        MatchApiService apiService = RestClient.getMatchApiService(DidaLoginUtils.getToken());
        // A missing extra reads as 0, which counts as no game: the empty label is shown and no
        // request is sent.
        int startStatisticId = getActivity().getIntent().getIntExtra("game_schedule_id",0);
        if (startStatisticId == 0 ){
            noData.setVisibility(View.VISIBLE);
            return;
        }
        // Same id as startStatisticId, read again from the intent.
        apiService.getTechStatistics(getActivity().getIntent().getIntExtra("game_schedule_id",0))
                .compose(RxJavaHelper.<ResponseTechStatistics>observeOnMainThread())
                .subscribe(new RxSubscriber<ResponseTechStatistics>(getActivity()) {
                    @Override
                    public void onSuccess(ResponseTechStatistics responseTechStatistics) {
                        // Only a non-null response updates the views or stops the spinner;
                        // otherwise the previous data stays on screen.
                        if (responseTechStatistics != null){
                            if (swipeRefreshLayout.isRefreshing()){
                                swipeRefreshLayout.setRefreshing(false);
                            }
                            // Saved for onClick so that each team logo opens the matching club.
                            team1Id = responseTechStatistics.getItem().getHomeTeam().getTeamId();
                            team2Id = responseTechStatistics.getItem().getAwayteam().getTeamId();
                            setTeamStatistic(responseTechStatistics);
                            // Cleared first so that a refresh replaces the leader rows instead of
                            // appending to them.
                            maxListAdapter.clear();
                            maxListAdapter.addListData(responseTechStatistics.getItem().getTop1());
                        }
                    }
                    @Override
                    public void onError(Throwable e) {
                        // The base subscriber's error handling runs first; this override only adds
                        // stopping the spinner.
                        super.onError(e);
                        if (swipeRefreshLayout.isRefreshing()){
                            swipeRefreshLayout.setRefreshing(false);
                        }
                    }
                });
        apiService.getQuartStats(getActivity().getIntent().getIntExtra("game_schedule_id",0))
                .compose(RxJavaHelper.<ResponseQuartStats>observeOnMainThread())
                .subscribe(new RxSubscriber<ResponseQuartStats>(getActivity()) {
                    @Override
                    public void onSuccess(ResponseQuartStats responseQuartStats) {
                        // Unlike the stats callback, this one stops the spinner before looking at
                        // the payload.
                        if (swipeRefreshLayout.isRefreshing()){
                            swipeRefreshLayout.setRefreshing(false);
                        }
                        // When items is null, the strip keeps its previous entries.
                        if (responseQuartStats.getItems() != null){
                            mAdapter.claer();
                            List<ThPoints> list = new ArrayList<>();
                            // Placeholder entries for quarters 1 to 4. Their id is 1, not 0, so
                            // the adapter labels them Q1 to Q4 rather than as the total. Only
                            // quarter and id are set on them.
                            ThPoints defaultTh = new ThPoints();
                            defaultTh.setQuarter(1);
                            defaultTh.setId(1);
                            ThPoints defaultTh1 = new ThPoints();
                            defaultTh1.setQuarter(2);
                            defaultTh1.setId(1);
                            ThPoints defaultTh2 = new ThPoints();
                            defaultTh2.setId(1);
                            defaultTh2.setQuarter(3);
                            ThPoints defaultTh3 = new ThPoints();
                            defaultTh3.setQuarter(4);
                            defaultTh3.setId(1);
                            // Pads the list to five entries by inserting the missing quarters
                            // where the first missing one belongs. With 2 items, Q2, Q3 and Q4 go
                            // in at index 1, giving [item0, Q2, Q3, Q4, item1]. With 4 items, only
                            // Q4 is inserted, at index 3. A list of 0 items, or of 5 or more, is
                            // left unchanged.
                            switch (responseQuartStats.getItems().size()){
                                case 1:
                                    list.add(defaultTh);
                                    list.add(defaultTh1);
                                    list.add(defaultTh2);
                                    list.add(defaultTh3);
                                    responseQuartStats.getItems().addAll(0,list);
                                    break;
                                case 2:
                                    list.add(defaultTh1);
                                    list.add(defaultTh2);
                                    list.add(defaultTh3);
                                    responseQuartStats.getItems().addAll(1,list);
                                    break;
                                case 3:
                                    list.add(defaultTh2);
                                    list.add(defaultTh3);
                                    responseQuartStats.getItems().addAll(2,list);
                                    break;
                                case 4:
                                    list.add(defaultTh3);
                                    responseQuartStats.getItems().addAll(3,list);
                                    break;
                                default:
                                    break;
                            }
                            // The server's own list, now padded, is passed in. On the first load
                            // the adapter keeps this same list object as its backing list.
                            mAdapter.addList(responseQuartStats.getItems());
                        }
                    }
                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        if (swipeRefreshLayout.isRefreshing()){
                            swipeRefreshLayout.setRefreshing(false);
                        }
                    }
                });
    }

    /**
     * The same per-player list feeds both the name column and the data grid, so each row's name
     * and numbers line up by index. Requires item and both teams in the response to be non-null.
     */
    private void setTeamStatistic(ResponseTechStatistics responseTechStatistics) {
        mLeftAdapter.clear();
        mLeftAdapter.addListData(responseTechStatistics.getItem().getHomeTeam().getHomeTeamTechStats());
        mLeftAdapter1.clear();
        mLeftAdapter1.addListData(responseTechStatistics.getItem().getAwayteam().getAwayTeamTechStats());

        mDataAdapter.clear();
        mDataAdapter.addListData(responseTechStatistics.getItem().getHomeTeam().getHomeTeamTechStats());
        mDataAdapter1.clear();
        mDataAdapter1.addListData(responseTechStatistics.getItem().getAwayteam().getAwayTeamTechStats());

        ImageLoader.getInstance().display(team1Pic,responseTechStatistics.getItem().getHomeTeam().getPictureUrl());
        ImageLoader.getInstance().display(team2Pic,responseTechStatistics.getItem().getAwayteam().getPictureUrl());
        team1Name.setText(responseTechStatistics.getItem().getHomeTeam().getTeamName());
        team2Name.setText(responseTechStatistics.getItem().getAwayteam().getTeamName());
    }

    /**
     * Both cases open the same club detail screen and differ only in which saved team id they
     * pass.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.team_1_pic:{
                Intent intent = new Intent(getActivity(), ClubDetailActivity.class);
                // The int id becomes the long the extra expects by formatting it as text and
                // parsing it back. Before any data loads, club id 0 is sent.
                intent.putExtra(ClubDetailActivity.PARAM_CLUB_ID, Long.parseLong(team1Id + ""));
                startActivity(intent);
                break;
            }
            case R.id.team_2_pic:{
                Intent intent = new Intent(getActivity(), ClubDetailActivity.class);
                intent.putExtra(ClubDetailActivity.PARAM_CLUB_ID, Long.parseLong("" + team2Id));
                startActivity(intent);
                break;
            }
            default:break;
        }
    }

    /**
     * Re-runs the full load, and the callbacks clear the old data before adding the new.
     */
    @Override
    public void onRefresh() {
        getData();
    }
}

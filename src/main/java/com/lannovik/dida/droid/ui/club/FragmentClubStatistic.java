/*
 * Shows a club's win/loss record and two lists, member statistics and the club's matches, inside a
 * pull-to-refresh layout. The win and loss counts and the club id are read from static fields of
 * ClubDetailActivity, so getData draws whatever those fields hold when it is called. getData runs
 * when the view is built, on each pull-to-refresh and each time the page becomes visible. Each run
 * replaces both lists rather than appending to them. Tapping a match opens its detail screen.
 */
package com.lannovik.dida.droid.ui.club;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.lannovik.dida.droid.R;
import com.lannovik.dida.droid.activity.ClubDetailActivity;
import com.lannovik.dida.droid.app.DidaBaseFragment;
import com.lannovik.dida.droid.rest.RestClient;
import com.lannovik.dida.droid.rest.RxJavaHelper;
import com.lannovik.dida.droid.rest.RxSubscriber;
import com.lannovik.dida.droid.rest.model.ResponseClubMatch;
import com.lannovik.dida.droid.rest.model.ResponsePlayerData;
import com.lannovik.dida.droid.rest.service.ClubApiService;
import com.lannovik.dida.droid.ui.live.ClubMathAdapter;
import com.lannovik.dida.droid.ui.live.ClubMemberStatisticAdapter;
import com.lannovik.dida.droid.ui.match.MatchDetailActivity;
import com.lannovik.dida.droid.util.DidaLoginUtils;
import com.lannovik.dida.droid.widget.NoScrollListView;
import com.lannovik.dida.droid.widget.TwoColorView;
import com.lannovik.dida.droid.widget.swipe.SwipeRefreshLayout;

public class FragmentClubStatistic extends DidaBaseFragment implements SwipeRefreshLayout.OnRefreshListener,AdapterView.OnItemClickListener{

    SwipeRefreshLayout srlList;

    TwoColorView loseColorView;

    TwoColorView successColorView;

    NoScrollListView mathList;

    NoScrollListView memberList;

    TextView successNumber;

    TextView loseNumber;

    ClubMemberStatisticAdapter memberStatisticAdapter;
    ClubMathAdapter mathAdapter;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_club_statistic, container, false);

        initView(view);
        return view;
    }

    /**
     * The views and adapters are bound before getData is called, because the callbacks it
     * subscribes write into both adapters and the refresh layout.
     */
    private void initView(View view) {
        srlList = (SwipeRefreshLayout) view.findViewById(R.id.srlList);
        srlList.setFocusable(true);
        srlList.setFocusableInTouchMode(true);
        srlList.requestFocus();
        loseColorView = (TwoColorView) view.findViewById(R.id.lose);
        successColorView = (TwoColorView) view.findViewById(R.id.success);
        mathList = (NoScrollListView) view.findViewById(R.id.math_list);
        memberList = (NoScrollListView) view.findViewById(R.id.member_list);
        successNumber = (TextView) view.findViewById(R.id.success_number);
        loseNumber = (TextView) view.findViewById(R.id.lose_number);
        memberStatisticAdapter = new ClubMemberStatisticAdapter(getActivity(),R.layout.item_club_member_statistic);
        memberList.setAdapter(memberStatisticAdapter);
        mathAdapter = new  ClubMathAdapter(getActivity(),R.layout.item_club_math);
        mathList.setAdapter(mathAdapter);
        mathList.setOnItemClickListener(this);
        getData();
        srlList.setOnRefreshListener(this);
    }
    private void getData() {
        // A zero total would divide by zero below, so both arcs are set to empty instead.
        if (ClubDetailActivity.loseCnt + ClubDetailActivity.winCnt == 0) {
            loseColorView.setProgress(0);
            successColorView.setProgress(0);
        } else {
            // Each arc gets its share of 360 through integer division, which truncates: 3 losses
            // and 1 win give 270 and 90, while 1 loss and 6 wins give 51 and 308, which sum to
            // 359.
            int pro = ClubDetailActivity.loseCnt * 360 / (ClubDetailActivity.loseCnt + ClubDetailActivity.winCnt);
            loseColorView.setProgress(pro);
            int winPro = ClubDetailActivity.winCnt * 360 / (ClubDetailActivity.loseCnt + ClubDetailActivity.winCnt);
            successColorView.setProgress(winPro);
        }
         // The counts are turned into strings by concatenation, because setText with a plain int
         // would be read as a resource id.
         loseNumber.setText(ClubDetailActivity.loseCnt+"");
         successNumber.setText(ClubDetailActivity.winCnt+"");
        // Both requests use a service built with the current login token and are sent together, so
        // either may finish first. Their callbacks run on the main thread, which lets them touch
        // the views directly.
        ClubApiService apiService = RestClient.getClubApiService(DidaLoginUtils.getToken());
        apiService.getPlayerData(ClubDetailActivity.clubId).compose(RxJavaHelper.<ResponsePlayerData>observeOnMainThread())
                .subscribe(new RxSubscriber<ResponsePlayerData>(getActivity()) {
                    @Override
                    public void onSuccess(ResponsePlayerData responsePlayerData) {
                        // Clearing before adding makes each run replace the member list, so
                        // repeated refreshes don't duplicate rows.
                        if(memberStatisticAdapter.getCount()!=0) {
                            memberStatisticAdapter.clear();
                        }
                        memberStatisticAdapter.addListData(responsePlayerData.getItems());
                    }
                });

        apiService.getClubMatch(ClubDetailActivity.clubId).compose(RxJavaHelper.<ResponseClubMatch>observeOnMainThread())
                .subscribe(new RxSubscriber<ResponseClubMatch>(getActivity()) {
                    @Override
                    public void onSuccess(ResponseClubMatch responseClubMatch) {
                        // Only the match request stops the refresh spinner, on success or on
                        // error. The member request leaves the spinner alone, so it can stop
                        // before the member list has arrived.
                        srlList.setRefreshing(false);
                        if(mathAdapter.getCount()!=0) {
                            mathAdapter.clear();
                        }
                        mathAdapter.addListData(responseClubMatch.getItems());
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        srlList.setRefreshing(false);
                    }
                });
    }


    @Override
    public void onRefresh() {
        getData();
    }

    /**
     * The pager makes this page before the club detail has arrived, so the record is read again
     * when the page is shown.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // srlList is null until onCreateView has run, and getData needs the views, so a visibility
        // change that comes earlier is ignored.
        if (isVisibleToUser && srlList != null) {
            getData();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // A match whose id is 0 opens nothing; any other match passes its id to
        // MatchDetailActivity as a string.
        if(mathAdapter.getItem(position).getId()==0)return;
        Intent intent = new Intent(getActivity(), MatchDetailActivity.class);
        intent.putExtra(MatchDetailActivity.PARAM_MATCH_ID,mathAdapter.getItem(position).getId()+"");
        startActivity(intent);

    }
}

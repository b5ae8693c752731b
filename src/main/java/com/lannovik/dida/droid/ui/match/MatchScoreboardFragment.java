/*
 * Shows one match's scoreboard in a pull-to-refresh list. Once the view exists, the fragment wires
 * the adapter and fetches straight away, using the static MatchDetailActivity.matchId. Each
 * refresh clears the list and fetches again. The isFetching flag stops a refresh from starting a
 * second request while one is still running.
 */
package com.lannovik.dida.droid.ui.match;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.lannovik.dida.droid.R;
import com.lannovik.dida.droid.app.DidaBaseFragment;
import com.lannovik.dida.droid.bean.ScoreBoard;
import com.lannovik.dida.droid.rest.RestClient;
import com.lannovik.dida.droid.rest.RxJavaHelper;
import com.lannovik.dida.droid.rest.RxSubscriber;
import com.lannovik.dida.droid.rest.model.ResponseScroeboard;
import com.lannovik.dida.droid.rest.service.MatchApiService;
import com.lannovik.dida.droid.util.DidaLoginUtils;
import com.lannovik.dida.droid.util.Logger;
import com.lannovik.dida.droid.widget.swipe.SwipeRefreshLayout;

import java.util.List;

public class MatchScoreboardFragment extends DidaBaseFragment implements SwipeRefreshLayout.OnRefreshListener{


    private SwipeRefreshLayout srlList;
    private MatchBoardAdapter boardAdapter;
    /**
     * Set true when a request starts and false on either success or error, so a failed request
     * does not block later refreshes.
     */
    private boolean isFetching = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_match_scoreboard, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        srlList = (SwipeRefreshLayout) view.findViewById(R.id.srlList);
        ListView lvMatchBoard = (ListView) view.findViewById(R.id.lv_match_scoreboard_board);
        boardAdapter = new MatchBoardAdapter(getActivity());
        lvMatchBoard.setAdapter(boardAdapter);
        srlList.setOnRefreshListener(this);
        getScoreboard();
    }

    private void getScoreboard() {
        isFetching = true;
        MatchApiService apiService = RestClient.getMatchApiService(DidaLoginUtils.getToken());
        // Results are delivered on the main thread, so the callbacks can touch the adapter and the
        // refresh spinner.
        apiService.getScoreboard(MatchDetailActivity.matchId)
                .compose(RxJavaHelper.<ResponseScroeboard>observeOnMainThread())
                .subscribe(new RxSubscriber<ResponseScroeboard>(getActivity()) {
                    @Override
                    public void onSuccess(ResponseScroeboard responseScroeboard) {
                        List<ScoreBoard> list = responseScroeboard.getItems();
                        // Appends to the adapter, so onRefresh clears it first to avoid duplicate
                        // rows.
                        boardAdapter.addListData(list);
                        isFetching = false;
                        srlList.setRefreshing(false);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Keeps the base subscriber's error handling, then logs the failure and
                        // releases the flag and spinner.
                        super.onError(e);
                        Logger.i("获取失败：" + e.getMessage());
                        isFetching = false;
                        srlList.setRefreshing(false);
                    }
                });

    }

    @Override
    public void onRefresh() {
        // While a request is still running, a pull only stops the spinner and leaves that request
        // to fill the list.
        if (isFetching) {
            srlList.setRefreshing(false);
        } else {
            boardAdapter.clear();
            getScoreboard();
        }
    }
}

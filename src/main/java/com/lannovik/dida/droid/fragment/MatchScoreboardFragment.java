/*
 * Shows the scoreboard of the match in MatchDetailActivity.matchId as one unpaged list.
 * onCreateView only inflates the layout; onViewCreated finds the list, attaches a new
 * MatchBoardAdapter and makes a single getScoreboard request whose items go into that adapter on
 * success.
 */
package com.lannovik.dida.droid.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.lannovik.dida.droid.R;
import com.lannovik.dida.droid.activity.MatchDetailActivity;
import com.lannovik.dida.droid.adapter.MatchBoardAdapter;
import com.lannovik.dida.droid.app.DidaBaseFragment;
import com.lannovik.dida.droid.bean.ScoreBoard;
import com.lannovik.dida.droid.rest.RestClient;
import com.lannovik.dida.droid.rest.model.ResponseScroeboard;
import com.lannovik.dida.droid.rest.service.MatchApiService;
import com.lannovik.dida.droid.util.DidaLoginUtils;
import com.lannovik.dida.droid.util.Logger;

import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class MatchScoreboardFragment extends DidaBaseFragment {
    private ListView lvMatchBoard;
    private MatchBoardAdapter boardAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_match_scoreboard, container, false);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        lvMatchBoard = (ListView) view.findViewById(R.id.lv_match_scoreboard_board);
        boardAdapter = new MatchBoardAdapter(getActivity());
        lvMatchBoard.setAdapter(boardAdapter);
        // The request runs once each time the view is created; there is no paging, refresh or
        // loading indicator here.
        MatchApiService service = RestClient.getMatchApiService(DidaLoginUtils.getToken());
        service.getScoreboard(MatchDetailActivity.matchId, new Callback<ResponseScroeboard>() {
            @Override
            public void success(ResponseScroeboard responseScroeboard, Response response) {
                List<ScoreBoard> list = responseScroeboard.getItems();
                // The adapter was created empty just above, so appending fills it with this
                // response only.
                boardAdapter.addListData(list);
            }

            @Override
            public void failure(RetrofitError retrofitError) {
                // A failure is only logged with the error message; the list stays empty and the
                // user sees no message.
                Logger.i("获取失败："+ retrofitError.getMessage());
            }
        });
    }

}

/*
 * Shows the players of one team in one match as a paged list. The game and team ids come from the
 * launching Intent, and getMatchTeamMember fetches a page of 10 from the match API and appends it
 * to the adapter. The scroll listener asks for the next page once the list comes to rest on its
 * last row, and pull-to-refresh clears the adapter and starts again from page 1. The isFetching
 * and isLastPage flags are shared by the request callbacks and the scroll and refresh handlers:
 * they keep a second request from starting while one runs, and they stop paging after a short
 * page. Tapping a player with a nonzero user id opens that user's contact detail.
 */
package com.lannovik.dida.droid.ui.match;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.lannovik.dida.droid.R;
import com.lannovik.dida.droid.app.DidaBaseActivity;
import com.lannovik.dida.droid.bean.MatchTeamMember;
import com.lannovik.dida.droid.bean.MatchTeamPlayer;
import com.lannovik.dida.droid.rest.RestClient;
import com.lannovik.dida.droid.rest.RxJavaHelper;
import com.lannovik.dida.droid.rest.RxSubscriber;
import com.lannovik.dida.droid.rest.model.ResponseMatchTeamMember;
import com.lannovik.dida.droid.rest.service.MatchApiService;
import com.lannovik.dida.droid.util.DidaDialogUtils;
import com.lannovik.dida.droid.util.DidaLoginUtils;
import com.lannovik.dida.droid.widget.swipe.SwipeRefreshLayout;

import java.util.List;

public class MatchTeamMemberActivity extends DidaBaseActivity implements
		View.OnClickListener, SwipeRefreshLayout.OnRefreshListener, AdapterView.OnItemClickListener, AbsListView.OnScrollListener {

	/**
	 * Intent extra keys read in onCreate; MatchTeamsFragment fills both when it opens this screen.
	 */
	public static final String PARAM_GAME_ID = "param_game_id";
	public static final String PARAM_TEAM_ID = "param_team_id";

	private ListView lvTeamMember;
	private SwipeRefreshLayout srlTeamMember;
	private TextView tvTitleBack;

	private MatchTeamPlayerAdapter adapter;

	/**
	 * Adapter index of the last row on screen; onScroll updates it and onScrollStateChanged
	 * compares it with the last item index.
	 */
	private int visibleLastIndex;
	private boolean isFetching = false;
	/**
	 * Set after each successful page when fewer than 10 players came back, and cleared by
	 * onRefresh.
	 */
	private boolean isLastPage = false;

	private int totalItemCount;

	String teamId;
	String gameId;
	/**
	 * Holds only the players of the most recently received page, not the whole list.
	 */
	List<MatchTeamPlayer> player;

	private Dialog waitingDlg;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_match_team_member);

		findViewById(R.id.tv_title_back).setOnClickListener(this);

		teamId = getIntent().getStringExtra(PARAM_TEAM_ID);
		gameId = getIntent().getStringExtra(PARAM_GAME_ID);
		adapter = new MatchTeamPlayerAdapter(MatchTeamMemberActivity.this,
				R.layout.list_item_match_team_member);
		lvTeamMember = (ListView) findViewById(R.id.lv_match_team_member);
		lvTeamMember.setOnScrollListener(this);
		srlTeamMember = (SwipeRefreshLayout) findViewById(R.id.srl_match_team_member);
		srlTeamMember.setOnRefreshListener(this);
		lvTeamMember.setAdapter(adapter);
		lvTeamMember.setOnItemClickListener(this);
		TextView footView = (TextView) View.inflate(MatchTeamMemberActivity.this, R.layout.list_footer_general, null).findViewById(R.id.tvListInfo);
		getMatchTeamMember(1);
	}

	/**
	 * Fetches one 1-based page of 10 players for gameId and teamId. The spinner, isFetching and
	 * the waiting dialog are all set before the call and undone in both callbacks, which run on
	 * the main thread because of observeOnMainThread.
	 */
	private void getMatchTeamMember(final int page) {
		srlTeamMember.setRefreshing(true);
		isFetching = true;
		waitingDlg = DidaDialogUtils.showWaitingDialog(MatchTeamMemberActivity.this);
		MatchApiService apiService = RestClient.getMatchApiService(DidaLoginUtils.getToken());
		apiService.getMatchMember(gameId, teamId, page, 10)
				.compose(RxJavaHelper.<ResponseMatchTeamMember> observeOnMainThread())
				.subscribe(new RxSubscriber<ResponseMatchTeamMember>(MatchTeamMemberActivity.this) {

					@Override
					public void onSuccess(ResponseMatchTeamMember responseMatchTeamMember) {
						if (waitingDlg != null && waitingDlg.isShowing()) {
							waitingDlg.dismiss();
						}
						srlTeamMember.setRefreshing(false);
						isFetching = false;
						
						MatchTeamMember teamMember = responseMatchTeamMember.getItems();
						player = teamMember.getPlayers();
						// Appends rather than replaces, so earlier pages stay; onRefresh clears
						// the adapter before asking for page 1 again. A page with fewer than 10
						// players, or none, marks the end: pages of 10, 10 and then 4 stop paging
						// after the third.
						adapter.addListData(player);
						isLastPage = player == null || player.size() < 10;
					}
					
					@Override
					public void onError(Throwable e) {
						super.onError(e);
						if (waitingDlg != null && waitingDlg.isShowing()) {
							waitingDlg.dismiss();
						}
						isFetching = false;
						srlTeamMember.setRefreshing(false);
					}
				});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_title_back:
			MatchTeamMemberActivity.this.finish();
			break;

		default:
			break;
		}
	}

	@Override
	public void onRefresh() {
		// A refresh during a running request only hides the spinner, so the list is not cleared
		// under a request that will still append its result.
		if (isFetching) {
			srlTeamMember.setRefreshing(false);
		} else {
			isLastPage = false;
			visibleLastIndex = 0;
			adapter.clear();
			getMatchTeamMember(1);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// No header views are added here, so the position maps straight to the adapter item.
		MatchTeamPlayer teamPlayer = adapter.getItem(position);
		if (teamPlayer.getUserId() != 0) {
			DidaLoginUtils.gotoContactDetailActivity(MatchTeamMemberActivity.this, teamPlayer.getUserId());
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// With no header or footer views, indexMax is the last item's index; for example, 20
		// players give 19.
		int indexMax = adapter.getCount()-1  + lvTeamMember.getHeaderViewsCount() + lvTeamMember.getFooterViewsCount();
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
				&& visibleLastIndex == indexMax && !isFetching && !isLastPage) {
			// The next page follows from the item count: 20 loaded players give 20/10+1 = 3. A
			// count that is not a multiple of 10 only comes after a short page, and isLastPage
			// already blocks the request then.
			int requestPage = adapter.getCount()/10 + 1;
			getMatchTeamMember(requestPage);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		visibleLastIndex = firstVisibleItem + visibleItemCount - 1;
	}
}

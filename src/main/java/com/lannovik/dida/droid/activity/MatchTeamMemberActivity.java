/*
 * Shows the players of one team in one game as a paged list, ten per page, using the team and game
 * ids from the launching intent. onCreate loads page 1. Pull-to-refresh clears the adapter and
 * loads page 1 again. Stopping a scroll on the last row asks for the next page. isFetching stops
 * requests from overlapping, and isLastPage stops paging once a page comes back short. Tapping a
 * player opens that player's contact details.
 */
package com.lannovik.dida.droid.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.lannovik.dida.droid.R;
import com.lannovik.dida.droid.adapter.MatchTeamPlayerAdapter;
import com.lannovik.dida.droid.app.DidaBaseActivity;
import com.lannovik.dida.droid.bean.MatchTeamMember;
import com.lannovik.dida.droid.bean.MatchTeamPlayer;
import com.lannovik.dida.droid.rest.RestClient;
import com.lannovik.dida.droid.rest.model.ResponseMatchTeamMember;
import com.lannovik.dida.droid.rest.service.MatchApiService;
import com.lannovik.dida.droid.util.DidaDialogUtils;
import com.lannovik.dida.droid.util.DidaLoginUtils;
import com.lannovik.dida.droid.widget.swipe.SwipeRefreshLayout;

import java.util.List;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class MatchTeamMemberActivity extends DidaBaseActivity implements View.OnClickListener,SwipeRefreshLayout.OnRefreshListener,
AdapterView.OnItemClickListener,AbsListView.OnScrollListener{
	/**
	 * Intent extra keys the caller sets to choose the team and game whose players are listed.
	 */
	public static final String PARAM_TEAM_ID="param_team_id";
	public static final String PARAM_GAME_ID="param_game_id";
	private TextView tvTitleBack;
	private Dialog waitingDlg;
	/**
	 * True from the start of a request until its callback runs; while it is set, onRefresh and
	 * onScrollStateChanged start no new request.
	 */
	private boolean isFetching = false;
	/**
	 * Set once a page returns fewer than ten players; onRefresh resets it so paging can start
	 * again.
	 */
	private boolean isLastPage = false;
	private SwipeRefreshLayout srlTeamMember;
	String teamId;
	String gameId;
	private ListView lvTeamMember;
	private MatchTeamPlayerAdapter adapter;
	List<MatchTeamPlayer> player;
	private View footerView;
	private TextView tvListInfo;
	/**
	 * Position of the last row on screen, kept up to date by onScroll and compared with the list's
	 * last position to detect reaching the bottom.
	 */
	private int visibleLastIndex;
	private int totalItemCount;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_match_team_member);
		findViewById(R.id.tv_title_back).setOnClickListener(this);
		//获得传来的TeamId值
		teamId=getIntent().getStringExtra(PARAM_TEAM_ID);
		gameId=getIntent().getStringExtra(PARAM_GAME_ID);
		adapter = new MatchTeamPlayerAdapter(this, R.layout.list_item_match_team_member);
		lvTeamMember=(ListView) findViewById(R.id.lv_match_team_member);
		lvTeamMember.setOnScrollListener(this);
		srlTeamMember= (SwipeRefreshLayout) findViewById(R.id.srl_match_team_member);
		srlTeamMember.setOnRefreshListener(this);
		lvTeamMember.setAdapter(adapter);
		lvTeamMember.setOnItemClickListener(this);
		footerView = View.inflate(this, R.layout.list_footer_general, null);
		tvListInfo = (TextView) footerView.findViewById(R.id.tvListInfo);
		// The first page is loaded right away; later pages come from scrolling.
		getMatchTeamMember(1);
	}

	
	/**
	 * Requests one 1-based page of ten players. The refresh spinner and a waiting dialog both show
	 * until either callback hides them and clears isFetching.
	 */
	private void getMatchTeamMember(int page) {
		srlTeamMember.setRefreshing(true);
		isFetching=true;
		waitingDlg = DidaDialogUtils.showWaitingDialog(this);
		MatchApiService service = RestClient.getMatchApiService(DidaLoginUtils.getToken(this));
		service.getMatchTeamMember(gameId, teamId,page, 10,new retrofit.Callback<ResponseMatchTeamMember>() {
			@Override
			public void success(ResponseMatchTeamMember responseMatchTeamMember, Response response) {
				if (waitingDlg != null && waitingDlg.isShowing()) {
					waitingDlg.dismiss();
				}
				srlTeamMember.setRefreshing(false);
				isFetching = false;
				MatchTeamMember member=responseMatchTeamMember.getItems();
				player=member.getPlayers();
				// Pages are appended, so any reload that restarts at page 1 must clear the adapter
				// first, as onRefresh does.
				adapter.addListData(player);
				// A short page means there is nothing more to load; 23 players arrive as 10, 10
				// and 3, and the third page sets this flag.
				if (player.size() < 10) {
					isLastPage = true;
				}
			}

			@Override
			public void failure(RetrofitError retrofitError) {
				if (waitingDlg != null && waitingDlg.isShowing()) {
					waitingDlg.dismiss();
				}
				// A failure leaves isLastPage as it was, so scrolling to the bottom again retries
				// the same page.
				isFetching = false;
				srlTeamMember.setRefreshing(false);
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_title_back:
			finish();
			break;

		default:
			break;
		}
		
	}

	@Override
	public void onRefresh() {
		if(isFetching){
			// A refresh during a running request only stops the spinner, so the request in flight
			// is not duplicated.
			srlTeamMember.setRefreshing(false);
		}else{
			isLastPage = false;
			visibleLastIndex = 0;
			adapter.clear();
			getMatchTeamMember(1);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		DidaLoginUtils.gotoContactDetailActivity(this, ((MatchTeamPlayer) parent.getItemAtPosition(position)).getUserId());
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Index of the last row including header and footer rows, in the same numbering as
		// visibleLastIndex.
		int lastIndex = adapter.getCount() - 1 + lvTeamMember.getHeaderViewsCount() + lvTeamMember.getFooterViewsCount();
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && visibleLastIndex == lastIndex && !isFetching) {
			if(!isLastPage){
				// The next page follows from how many players are loaded; with 20 loaded, 20/10+1
				// asks for page 3.
				int requestPage = adapter.getCount()/10+1;
				getMatchTeamMember(requestPage);
			}
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		visibleLastIndex = firstVisibleItem + visibleItemCount - 1;
	}
}

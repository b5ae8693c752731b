/*
 * Lists the teams entered in the match whose id is held in MatchDetailActivity.matchId, 10 per
 * page. A header shows the total team count, and a footer reports loading or an empty list.
 * getTeam requests a page and appends it, and isLastPage comes from comparing the server's total
 * count with the items held. Scrolling until the list rests on the footer either loads the next
 * page or, once everything is loaded, shows a toast. Pull-to-refresh clears the list and reloads
 * page 1, and tapping a team opens MatchTeamMemberActivity with that team id and the match id.
 */
package com.lannovik.dida.droid.ui.match;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lannovik.dida.droid.R;
import com.lannovik.dida.droid.app.App;
import com.lannovik.dida.droid.app.DidaBaseFragment;
import com.lannovik.dida.droid.bean.MatchTeam;
import com.lannovik.dida.droid.rest.RestClient;
import com.lannovik.dida.droid.rest.RxJavaHelper;
import com.lannovik.dida.droid.rest.RxSubscriber;
import com.lannovik.dida.droid.rest.model.ResponseMatchTeam;
import com.lannovik.dida.droid.rest.service.MatchApiService;
import com.lannovik.dida.droid.util.DidaDialogUtils;
import com.lannovik.dida.droid.util.DidaLoginUtils;
import com.lannovik.dida.droid.widget.swipe.SwipeRefreshLayout;

import java.util.List;

/**
 * 参赛球队
 */
public class MatchTeamsFragment extends DidaBaseFragment implements
		AdapterView.OnItemClickListener, SwipeRefreshLayout.OnRefreshListener, AbsListView.OnScrollListener {
	
	private SwipeRefreshLayout srl;
	private ListView lvMatchTeam;
	private MatchTeamAdapter adapter;
	private TextView tvListInfo;
	
	private boolean isLastPage = false;
	private boolean isFetching = false;
	/**
	 * Total team count from the last successful response; it drives isLastPage and the empty-list
	 * message.
	 */
	private int totalItemCount;
	private int visibleLastIndex;
	
	private TextView tvTeamCount;
	
	private Dialog waitingDlg;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_match_teams, container, false);
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		srl = (SwipeRefreshLayout) view.findViewById(R.id.srl_match_team);
		srl.setOnRefreshListener(this);
		lvMatchTeam = (ListView) view.findViewById(R.id.lv_match_team);
		adapter = new MatchTeamAdapter(getActivity(), R.layout.list_item_match_team);
		View footerView = View.inflate(getActivity(), R.layout.list_footer_general, null);
		tvListInfo = (TextView) footerView.findViewById(R.id.tvListInfo);
		// With one header and one footer, list positions run: header at 0, teams from 1 to count,
		// footer at count+1.
		lvMatchTeam.addFooterView(footerView);
		lvMatchTeam.setOnItemClickListener(this);
		
		View headerView = View.inflate(getActivity(), R.layout.list_match_team_header, null);
		tvTeamCount = (TextView) headerView.findViewById(R.id.tv_match_team_count);
		lvMatchTeam.addHeaderView(headerView);
		// Set after the header too: older ListView versions reject headers added after an adapter.
		lvMatchTeam.setAdapter(adapter);
		lvMatchTeam.setOnScrollListener(this);
		getTeam(1, false);
	}

	/**
	 * @param showDialog 是否显示进度框
	 */
	private void getTeam(final int page, final boolean showDialog) {
		// showDialog picks the loading indicator: either the waiting dialog, created once and
		// shown again on later calls, or the footer text set through updateListInfo. Every call in
		// this class passes false.
		isFetching = true;
		if(showDialog){
			if (waitingDlg == null) {
				waitingDlg = DidaDialogUtils.showWaitingDialog(getActivity());
			}else{
				waitingDlg.show();
			}
		}else{
			isFetching = true;
			updateListInfo();
		}
		MatchApiService apiService = RestClient.getMatchApiService(DidaLoginUtils.getToken());
		// 10 is the page size that onScrollStateChanged also uses to work out the next page
		// number.
		apiService.getMatchTeam(MatchDetailActivity.matchId, 2, page, 10)
				.compose(RxJavaHelper.<ResponseMatchTeam>observeOnMainThread())
				.subscribe(new RxSubscriber<ResponseMatchTeam>(getActivity()) {
					
					@Override
					public void onSuccess(ResponseMatchTeam responseMatchTeam) {
						if(showDialog){
							if (waitingDlg != null && waitingDlg.isShowing()) {
								waitingDlg.dismiss();
							}
						}else{
							isFetching = false;
							srl.setRefreshing(false);
						}
						totalItemCount = responseMatchTeam.getTotalItems();
						List<MatchTeam> matchTeams = responseMatchTeam.getItems();
						adapter.addListData(matchTeams);
						
						// The header shows the server's total, not only the rows loaded so far.
						String strTeamCount = String.format(App.getInstance().getString(R.string.str_match_team_count), responseMatchTeam.getTotalItems());
						tvTeamCount.setText(strTeamCount);
						
						// The end is reached once the adapter holds at least the server's total.
						// With 23 teams, page 2 leaves 20 < 23, so paging goes on; page 3 brings
						// the count to 23 and sets isLastPage.
						isLastPage = totalItemCount > adapter.getCount() ? false : true;
						updateListInfo();
					}
					
					@Override
					public void onError(Throwable e) {
						super.onError(e);
						if(showDialog){
							if (waitingDlg != null && waitingDlg.isShowing()) {
								waitingDlg.dismiss();
							}
						}else{
							isFetching = false;
							srl.setRefreshing(false);
						}
						updateListInfo();
					}
				});
	}

	/**
	 * Footer states: while fetching it shows the loading text, and while more pages remain it is
	 * hidden. At the end it shows the empty message when the total is zero or less, and otherwise
	 * stays hidden.
	 */
	private void updateListInfo() {
		if (isFetching) {
			tvListInfo.setVisibility(View.VISIBLE);
			tvListInfo.setText(R.string.msg_list_fetcthing);
		} else {
			if (!isLastPage) {
				tvListInfo.setVisibility(View.GONE);
			} else {
				tvListInfo.setVisibility(View.VISIBLE);
				if (totalItemCount <= 0) {
					tvListInfo.setText(R.string.msg_list_emtpy);
				}else{
					tvListInfo.setText(R.string.msg_timeline_list_fetched);
					tvListInfo.setVisibility(View.GONE);
				}
			}
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
    	// Positions include the header, so its count is subtracted. The header (giving -1) and the
    	// footer (giving count) fall outside 0 to count-1 and are ignored.
    	int positionTemp = position - lvMatchTeam.getHeaderViewsCount();
    	if(adapter != null && positionTemp >=0 && positionTemp <= adapter.getCount()-1){
        	MatchTeam registrylTeam = adapter.getItem(positionTemp);
        	Intent intent2RegistrylDetail = new Intent(getActivity(), MatchTeamMemberActivity.class);
        	intent2RegistrylDetail.putExtra(MatchTeamMemberActivity.PARAM_TEAM_ID, registrylTeam.getTeamId());
        	intent2RegistrylDetail.putExtra(MatchTeamMemberActivity.PARAM_GAME_ID, MatchDetailActivity.matchId);
        	startActivity(intent2RegistrylDetail);
		}
	}

	@Override
	public void onRefresh() {
		// A refresh while a page is loading only stops the spinner and lets the running request
		// finish.
		if (isFetching) {
			srl.setRefreshing(false);
		} else {
			adapter.clear();
			isLastPage = false;
			visibleLastIndex = 0;
			getTeam(1, false);
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// With one header and one footer, indexMax is count+1, which is the footer's position: 10
		// teams give 11, so resting there means the footer is on screen.
		int indexMax = adapter.getCount()-1  + lvMatchTeam.getHeaderViewsCount() + lvMatchTeam.getFooterViewsCount();
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
				&& visibleLastIndex == indexMax && !isFetching) {
			// At the end, a toast says everything is loaded and no request is sent.
			if (isLastPage) {
				Toast.makeText(getActivity(), R.string.msg_data_load_full, Toast.LENGTH_SHORT).show();
			}else{
				// Pages are 1-based: 20 loaded teams give 20/10+1 = 3.
				int requestPage = adapter.getCount()/10 + 1;
				getTeam(requestPage, false);
			}
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Last visible list position, header and footer included; for example, first 5 with 7
		// visible gives 11.
		visibleLastIndex = firstVisibleItem + visibleItemCount - 1;
	}
	
}

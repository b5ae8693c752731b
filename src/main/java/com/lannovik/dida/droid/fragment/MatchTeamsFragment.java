/*
 * Shows a match's teams in a paged list with pull-to-refresh and more loading when the list is
 * scrolled to its end. onViewCreated builds the list with a team-count header and a status footer,
 * then requests page one. getTeam calls the match API asynchronously; its callback appends the
 * items, stores the server's total and recomputes isLastPage. The scroll listeners track the last
 * visible row and ask for the next page when the list comes to rest on the footer, while onRefresh
 * clears the adapter and starts again at page one. isFetching, isLastPage and totalItemCount are
 * shared by these paths and decide the footer text chosen by updateListInfo.
 */
package com.lannovik.dida.droid.fragment;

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
import com.lannovik.dida.droid.activity.MatchDetailActivity;
import com.lannovik.dida.droid.activity.MatchTeamMemberActivity;
import com.lannovik.dida.droid.adapter.MatchTeamAdapter;
import com.lannovik.dida.droid.app.App;
import com.lannovik.dida.droid.app.DidaBaseFragment;
import com.lannovik.dida.droid.bean.MatchTeam;
import com.lannovik.dida.droid.rest.RestClient;
import com.lannovik.dida.droid.rest.model.ResponseMatchTeam;
import com.lannovik.dida.droid.rest.service.MatchApiService;
import com.lannovik.dida.droid.util.DidaDialogUtils;
import com.lannovik.dida.droid.util.DidaLoginUtils;
import com.lannovik.dida.droid.widget.swipe.SwipeRefreshLayout;

import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class MatchTeamsFragment extends DidaBaseFragment implements
		AdapterView.OnItemClickListener, SwipeRefreshLayout.OnRefreshListener,
		AbsListView.OnScrollListener {

	private SwipeRefreshLayout srl;

	private ListView lvMatchTeam;

	/**
	 * Becomes true once the adapter holds at least as many items as the server total, which stops
	 * further page requests.
	 */
	private boolean isLastPage = false;

	/**
	 * True while a footer-mode request is in flight, so refresh and scroll loading don't start a
	 * second request.
	 */
	private boolean isFetching = false;

	/**
	 * Server-reported total across all pages, not the number loaded so far.
	 */
	private int totalItemCount;

	/**
	 * Adapter position of the last row on screen, counting header and footer rows, updated on
	 * every scroll.
	 */
	private int visibleLastIndex;

	private View footerView;

	private TextView tvListInfo;

	private TextView tvTeamCount;

	private MatchTeamAdapter adapter;

	private Dialog waitingDlg;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.fragment_match_teams, container,
				false);

		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		srl = (SwipeRefreshLayout) view.findViewById(R.id.srl_match_team);
		srl.setOnRefreshListener(this);

		lvMatchTeam = (ListView) view.findViewById(R.id.lv_match_team);

		adapter = new MatchTeamAdapter(getActivity(),
				R.layout.list_item_match_team);

		footerView = View.inflate(getActivity(),
				R.layout.list_footer_general, null);
		tvListInfo = (TextView) footerView.findViewById(R.id.tvListInfo);
		// The footer row carries tvListInfo, where updateListInfo writes loading, error and empty
		// messages.
		lvMatchTeam.addFooterView(footerView);
		lvMatchTeam.setOnItemClickListener(this);

		View headerView = View.inflate(getActivity(),
				R.layout.list_match_team_header, null);
		tvTeamCount = (TextView) headerView
				.findViewById(R.id.tv_match_team_count);
		lvMatchTeam.addHeaderView(headerView);
		// Set after the header too: older ListView versions reject headers added after an adapter.
		lvMatchTeam.setAdapter(adapter);

		lvMatchTeam.setOnScrollListener(this);

		// 加载第一页球队
		getTeam(1, false);
	}

	/**
	 * Requests one page of 10 teams for the match id held statically by MatchDetailActivity.
	 * showDialog picks a blocking waiting dialog instead of the footer's loading text. Results are
	 * always appended, so a caller restarting at page 1 must clear the adapter first, as onRefresh
	 * does.
	 */
	private void getTeam(final int page, final boolean showDialog) {
		isFetching = true;
		if (showDialog) {
			if (waitingDlg == null) {
				// The dialog is created on first use and reused by later calls.
				waitingDlg = DidaDialogUtils.showWaitingDialog(getActivity());
			} else {
				waitingDlg.show();
			}
		} else {
			isFetching = true;
			updateListInfo(null);
		}

		MatchApiService apiService = RestClient.getMatchApiService(DidaLoginUtils
				.getToken(getActivity()));

		apiService.getMatchTeam(MatchDetailActivity.matchId, 2, page, 10,
				new Callback<ResponseMatchTeam>() {
					@Override
					public void success(ResponseMatchTeam responseMatchTeam,
							Response response) {
						if (showDialog) {
							if (waitingDlg != null && waitingDlg.isShowing()) {
								waitingDlg.dismiss();
							}
						} else {
							isFetching = false;
							srl.setRefreshing(false);
						}

						totalItemCount = responseMatchTeam.getTotalItems();
						List<MatchTeam> matchTeams = responseMatchTeam
								.getItems();
						adapter.addListData(matchTeams);

						String countStr = String.format(App.getInstance()
								.getString(R.string.str_match_team_count),
								responseMatchTeam.getTotalItems());

						tvTeamCount.setText(countStr);

						// For example, a total of 23 with 20 loaded leaves this false, and 23
						// loaded sets it true.
						isLastPage = totalItemCount > adapter.getCount() ? false
								: true;

						updateListInfo(null);
					}

					@Override
					public void failure(RetrofitError retrofitError) {
						if (showDialog) {
							if (waitingDlg != null && waitingDlg.isShowing()) {
								waitingDlg.dismiss();
							}
						} else {
							isFetching = false;
							srl.setRefreshing(false);
						}
						updateListInfo(retrofitError);
					}
				});
	}

	/**
	 * Picks the footer message in priority order: loading, then error, then last-page state, else
	 * hidden. On the last page it shows the empty message only when the server total is zero;
	 * otherwise the footer ends up hidden.
	 */
	private void updateListInfo(RetrofitError error) {
		if (isFetching) {
			tvListInfo.setVisibility(View.VISIBLE);
			tvListInfo.setText(R.string.msg_list_fetcthing);
		} else if (error != null) {
			tvListInfo.setVisibility(View.VISIBLE);
			tvListInfo.setText(DidaDialogUtils.getConnectionErrorMsg(
					getActivity(), error));
		} else if (isLastPage) {
			tvListInfo.setVisibility(View.VISIBLE);

			if (totalItemCount <= 0) {
				tvListInfo.setText(R.string.msg_list_emtpy);
			} else {
				tvListInfo.setText(R.string.msg_timeline_list_fetched);
				tvListInfo.setVisibility(View.GONE);
			}

		} else {
			tvListInfo.setVisibility(View.GONE);
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
							long id) {
		// ListView positions include the header row, so subtracting it gives the adapter index. A
		// tap on the header gives -1 and a tap on the footer gives getCount(), and both are
		// rejected below.
		position -= lvMatchTeam.getHeaderViewsCount();
		if (adapter != null && position >= 0
				&& position <= adapter.getCount() - 1) {
			MatchTeam matchTeam = adapter.getItem(position);

			Intent intent = new Intent(getActivity(),
					MatchTeamMemberActivity.class);
			intent.putExtra("param_team_id", matchTeam.getTeamId());
			intent.putExtra("param_game_id", MatchDetailActivity.matchId);
			startActivity(intent);
		}
	}

	@Override
	public void onRefresh() {
		// A refresh during a load only stops the spinner, so two requests never run at once.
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
		// Position of the footer row: with 20 teams, one header and one footer it is 20 - 1 + 1 +
		// 1 = 21.
		int lastIndex = adapter.getCount() - 1
				+ lvMatchTeam.getHeaderViewsCount()
				+ lvMatchTeam.getFooterViewsCount();
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
				&& visibleLastIndex == lastIndex && !isFetching) {
			if (isLastPage) {
				Toast.makeText(getActivity(), R.string.msg_data_load_full,
						Toast.LENGTH_SHORT).show();
			} else {
				// Pages hold 10 items, so 20 loaded teams request page 20 / 10 + 1 = 3.
				int requestPage = (adapter.getCount() / 10) + 1;
				getTeam(requestPage, false);
			}
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
						 int visibleItemCount, int totalItemCount) {
		// For example, first visible 15 with 7 rows on screen gives 21, which matches the footer
		// position above.
		visibleLastIndex = firstVisibleItem + visibleItemCount - 1;
	}

}

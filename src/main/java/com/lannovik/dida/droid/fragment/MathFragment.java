/*
 * Lists matches of one game type in a paged list, with a waiting dialog for the first load,
 * pull-to-refresh, and more loading when the list stops at its footer. onCreateView inflates the
 * page, wires the views through initView and requests page one. getMatches calls the match API;
 * its callback merges items into the adapter and updates totalItemCount and isLastPage. The
 * scroll, refresh and item-click handlers share those fields with isFetching, and tapping a match
 * opens MatchDetailActivity with its id.
 */
package com.lannovik.dida.droid.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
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
import com.lannovik.dida.droid.adapter.MatchListAdapter;
import com.lannovik.dida.droid.app.DidaBaseFragment;
import com.lannovik.dida.droid.bean.Match;
import com.lannovik.dida.droid.rest.RestClient;
import com.lannovik.dida.droid.rest.model.ResponseMatch;
import com.lannovik.dida.droid.rest.service.MatchApiService;
import com.lannovik.dida.droid.util.DidaDialogUtils;
import com.lannovik.dida.droid.util.DidaLoginUtils;
import com.lannovik.dida.droid.widget.swipe.SwipeRefreshLayout;

import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class MathFragment extends DidaBaseFragment implements
		AbsListView.OnScrollListener, SwipeRefreshLayout.OnRefreshListener,
		AdapterView.OnItemClickListener {
	private SwipeRefreshLayout srlList;

	private ListView lvMatch;

	private int visibleLastIndex;

	private int totalItemCount;

	private MatchListAdapter adapter;
	private View mPage;
	private TextView tvBack;

	private View footerView;

	private TextView tvListInfo;

	private Dialog waitingDlg;

	private boolean isLastPage = false;

	private boolean isFetching = false;

	/**
	 * Game type sent with every match request.
	 */
	private String GAME_TYPE = "1";

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		mPage = inflater.inflate(R.layout.activity_discover_match, container,
				false);
		// initView must run first, because the request callback writes into the adapter and footer
		// it creates.
		initView();
		getMatches(1, true);
		return mPage;
	}

	/**
	 * Fetches one page of 10 matches. When showDialog is true it shows a modal waiting dialog and
	 * leaves isFetching untouched. When it is false it shows the footer loading text and marks a
	 * fetch in progress, so refresh and scroll loading wait for it.
	 */
	private void getMatches(final int page, final boolean showDialog) {
		MatchApiService matchApiService = RestClient.getMatchApiService(DidaLoginUtils.getToken());
		if (showDialog) {
			if (waitingDlg == null) {
				waitingDlg = DidaDialogUtils.showWaitingDialog(getActivity());
			} else {
				waitingDlg.show();
			}
		} else {
			isFetching = true;
			updateListInfo(null);
		}
		matchApiService.getMatches(GAME_TYPE, page, 10,
				new Callback<ResponseMatch>() {

					@Override
					public void failure(RetrofitError error) {
						if (showDialog) {
							// Dismissing is skipped when the host activity is already finishing.
							if (waitingDlg != null && waitingDlg.isShowing()
									&& (!getActivity().isFinishing())) {
								waitingDlg.dismiss();
							}
						} else {
							isFetching = false;
							srlList.setRefreshing(false);
						}
						updateListInfo(error);
					}

					@Override
					public void success(ResponseMatch responseMatch,
							Response response) {

						if (showDialog) {
							if (waitingDlg != null && waitingDlg.isShowing()) {
								waitingDlg.dismiss();
							}
						} else {
							isFetching = false;
							srlList.setRefreshing(false);
						}

						totalItemCount = responseMatch != null ? responseMatch.getTotalItems() : totalItemCount;

						if (responseMatch != null) {
							// A page-one result replaces the list instead of appending to it, so
							// reloading the first page doesn't duplicate rows.
							if (page == 1) {
								adapter.clear();
							}
							totalItemCount = responseMatch.getTotalItems();

							List<Match> matches = responseMatch.getItems();
							adapter.addListData(matches);

							// This is the last page once the loaded count reaches the server
							// total, for example 10 loaded of 10.
							isLastPage = totalItemCount > adapter.getCount() ? false
									: true;

							updateListInfo(null);
						}
					}
				});
	}

	/**
	 * Footer priority is loading, then error, then, on the last page, an empty message when the
	 * total is zero; otherwise the footer is hidden.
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

	private void initView() {
		srlList = (SwipeRefreshLayout) mPage.findViewById(R.id.srlList);
		lvMatch = (ListView) mPage.findViewById(R.id.lv_discover_match);
		adapter = new MatchListAdapter(getActivity(), R.layout.list_item_match);

		footerView = View.inflate(getActivity(), R.layout.list_footer_general,
				null);
		tvListInfo = (TextView) footerView.findViewById(R.id.tvListInfo);
		// The footer is the row where updateListInfo writes loading, error and empty status.
		lvMatch.addFooterView(footerView);
		lvMatch.setAdapter(adapter);

		lvMatch.setOnScrollListener(this);
		lvMatch.setOnItemClickListener(this);
		srlList.setOnRefreshListener(this);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// initView adds no header, so with 30 matches the footer position is 30 - 1 + 0 + 1 = 30.
		int lastIndex = adapter.getCount() - 1 + lvMatch.getHeaderViewsCount()
				+ lvMatch.getFooterViewsCount();
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
				&& visibleLastIndex == lastIndex && !isFetching) {
			if (isLastPage) {
				Toast.makeText(getActivity(), R.string.msg_data_load_full,
						Toast.LENGTH_SHORT).show();
			} else {
				// 30 loaded matches request page 30 / 10 + 1 = 4.
				int requestPage = (adapter.getCount() / 10) + 1;
				getMatches(requestPage, false);
			}
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		visibleLastIndex = firstVisibleItem + visibleItemCount - 1;
	}

	@Override
	public void onRefresh() {
		if (isFetching) {
			srlList.setRefreshing(false);
		} else {
			// The adapter and paging state are reset before page one is fetched again in footer
			// mode.
			adapter.clear();
			isLastPage = false;
			visibleLastIndex = 0;
			getMatches(1, false);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Subtracting the header count keeps adapter indexes correct even though no header is
		// added. A tap on the footer lands at getCount() and is ignored.
		position -= lvMatch.getHeaderViewsCount();
		if (adapter != null && position >= 0
				&& position <= adapter.getCount() - 1) {
			Match match = adapter.getItem(position);
			if (match != null) {
				Intent intent = new Intent(getActivity(),
						MatchDetailActivity.class);
				intent.putExtra(MatchDetailActivity.PARAM_MATCH_ID,
						match.getId());
				startActivity(intent);
			}
		}
	}
}

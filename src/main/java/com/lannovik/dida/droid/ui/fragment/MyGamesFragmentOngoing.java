/*
 * Lists the user's games ten per page, in ascending order, with no state filter sent. It loads in
 * two modes: a waiting dialog for the first load and for event-driven reloads, and footer text for
 * scroll-to-end loads. fetchMyOngoingGames takes a showDialog flag that decides whether it sets
 * and clears isDialogFetching or isFetching. Both flags must be false before a refresh or another
 * page can start. Each successful response is appended to the adapter and recomputes isLastPage,
 * then updateListInfo chooses the footer or no-data view.
 */
package com.lannovik.dida.droid.ui.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lannovik.dida.droid.R;
import com.lannovik.dida.droid.activity.CompleteUserInfoActivity;
import com.lannovik.dida.droid.activity.CreateGameActivityFirst;
import com.lannovik.dida.droid.activity.TodayGameActivity;
import com.lannovik.dida.droid.adapter.GameListAdapter;
import com.lannovik.dida.droid.eventbus.GameDetailEvent;
import com.lannovik.dida.droid.rest.RestClient;
import com.lannovik.dida.droid.rest.RxJavaHelper;
import com.lannovik.dida.droid.rest.RxSubscriber;
import com.lannovik.dida.droid.rest.model.ResponseGetGames;
import com.lannovik.dida.droid.util.DidaDialogUtils;
import com.lannovik.dida.droid.util.DidaLoginUtils;

import io.rong.eventbus.EventBus;

public class MyGamesFragmentOngoing extends Fragment implements
		AbsListView.OnScrollListener, View.OnClickListener {

	// 球局列表
	private ListView lvGames;
	/**
	 * Loaded games in page order; its count sets the next page number and feeds the last-page
	 * test.
	 */
	private GameListAdapter adapter;
	// 状态标识
	private TextView tvListInfo;
	// 无数据
	private View rlNoData;

	// 表示离finish还有多远,决定要不要显示loadmore
	private int visibleLastIndex;
	// 是否已是最后一页
	private boolean isLastPage = false;
	private boolean isFetching = false;
	/**
	 * True while a dialog-mode load runs; it is kept apart from isFetching so the footer does not
	 * show loading text behind the dialog.
	 */
	private boolean isDialogFetching = false;
	private int totalItemCount;

	// 等待对话框
	private Dialog waitingDlg;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	                         Bundle savedInstanceState) {
		View page = inflater.inflate(R.layout.fragment_my_games, container,
				false);

		lvGames = (ListView) page.findViewById(R.id.lvGames);
		lvGames.setOnScrollListener(this);
		adapter = new GameListAdapter(getActivity(), R.layout.list_item_game);
		View footerView = inflater.inflate(R.layout.list_footer_general, null);
		lvGames.addFooterView(footerView);
		lvGames.setAdapter(adapter);
		tvListInfo = (TextView) footerView.findViewById(R.id.tvListInfo);

		rlNoData = page.findViewById(R.id.rlNoData);
		page.findViewById(R.id.llCreateNewGame).setOnClickListener(this);

		// The first load uses the waiting dialog rather than the footer text.
		fetchMyOngoingGames(1, true);
		EventBus.getDefault().register(this);
		return page;
	}

	// 查询我的未结束球局

	private void fetchMyOngoingGames(int page, final boolean showDialog) {
		// On the dialog path isFetching stays false, so the footer text tracks only footer loads;
		// isDialogFetching marks dialog loads for the scroll and refresh guards.
		if (showDialog) {
			isDialogFetching = true;
			if (waitingDlg == null) {
				waitingDlg = DidaDialogUtils.showWaitingDialog(getActivity());
			} else {
				waitingDlg.show();
			}
		} else {
			isFetching = true;
			updateListInfo();
		}

		// Sends null as the state with "asc" order, ten per page.
		RestClient.getMeApiService(DidaLoginUtils.getToken())
				.getMyAllGames(null, "asc", page, 10)
				.compose(RxJavaHelper.<ResponseGetGames>observeOnMainThread())
				.subscribe(new RxSubscriber<ResponseGetGames>(getActivity()) {
					@Override
					public void onSuccess(ResponseGetGames responseGetGames) {

						if (showDialog) {
							isDialogFetching = false;
							// The dialog is dismissed only if it is still showing.
							if (waitingDlg != null && waitingDlg.isShowing()) {
								waitingDlg.dismiss();
							}
						} else {
							isFetching = false;
						}

						totalItemCount = responseGetGames.getTotalItems();
						adapter.addListData(responseGetGames.getItems());
						// Example: total 7 with 7 items after page 1 sets this true, so the next
						// scroll to the end shows the toast instead of loading.
						isLastPage = totalItemCount <= adapter.getCount() ? true
								: false;
						updateListInfo();
					}

					@Override
					public void onError(Throwable e) {
						super.onError(e);

						// Each branch clears only the flag it set, leaving the other mode's state
						// untouched.
						if (showDialog) {
							isDialogFetching = false;
							if (waitingDlg != null && waitingDlg.isShowing()) {
								waitingDlg.dismiss();
							}
						} else {
							isFetching = false;
						}

						updateListInfo();
					}
				});
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		int lastIndex = adapter.getCount() - 1 + lvGames.getHeaderViewsCount()
				+ lvGames.getFooterViewsCount();

		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
				&& visibleLastIndex == lastIndex && !isFetching && !isDialogFetching) {
			if (isLastPage) {
				Toast.makeText(getActivity(), R.string.msg_game_load_full,
						Toast.LENGTH_SHORT).show();
			} else {
				// Example: 10 loaded games give page 10 / 10 + 1 = 2.
				int requestPage = adapter.getCount() / 10 + 1;
				fetchMyOngoingGames(requestPage, false);
			}
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
	                     int visibleItemCount, int totalItemCount) {
		// Counts header and footer rows, so it can equal lastIndex only when the footer is
		// visible.
		visibleLastIndex = firstVisibleItem + visibleItemCount - 1;
	}

	/**
	 * Resets paging and hides both status views before page 1 is fetched again.
	 */
	private void clearList() {
		adapter.clear();
		isLastPage = false;
		visibleLastIndex = 0;

		rlNoData.setVisibility(View.GONE);
		tvListInfo.setVisibility(View.GONE);
	}

	/**
	 * Only isFetching shows the loading text; during dialog loads this falls through to the
	 * last-page or hidden branch.
	 */
	private void updateListInfo() {
		if (isFetching) {
			tvListInfo.setVisibility(View.VISIBLE);
			tvListInfo.setText(R.string.msg_list_fetcthing);
		} else if (isLastPage) {
			tvListInfo.setVisibility(View.GONE);
			if (totalItemCount <= 0) {
				rlNoData.setVisibility(View.VISIBLE);
			} else {
				rlNoData.setVisibility(View.GONE);
			}
		} else {
			tvListInfo.setVisibility(View.GONE);
			rlNoData.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.llCreateNewGame:
			// A user whose contact is not bound goes to CompleteUserInfoActivity instead of the
			// create dialog.
			if (!DidaLoginUtils.getContact().isBinded()) {
				Intent intent = new Intent(getActivity(),
						CompleteUserInfoActivity.class);
				startActivity(intent);
			} else {
				AlertDialog alertDialog = new AlertDialog.Builder(getActivity())
						.setTitle(R.string.str_create_game)
						.setItems(R.array.create_game_only,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
									                    int which) {
										// Items 0 and 1 follow the order of the create_game_only
										// array; any other index does nothing.
										switch (which) {
											case 0:
												Intent intent = new Intent(
														getActivity(),
														TodayGameActivity.class);
												startActivity(intent);
												break;
											case 1:
												intent = new Intent(getActivity(),
														CreateGameActivityFirst.class);
												startActivity(intent);
												break;
										}
									}

								}).create();

				alertDialog.show();
			}
			break;
		default:
			break;
		}

	}

	/**
	 * Reloads without the dialog, so the footer shows the loading text instead.
	 */
	public void onRefresh() {
		refreshOrders(false);
	}

	/**
	 * Clears and reloads page 1, but only when no load is running; otherwise the refresh is
	 * dropped.
	 */
	public void refreshOrders(boolean showDialog) {
		// 当刷新的时候
		if (!isFetching && !isDialogFetching) {
			clearList();
			fetchMyOngoingGames(1, showDialog);
		}
	}

	public void onEventMainThread(GameDetailEvent event) {
		// These eight events reload page 1 with the waiting dialog; any other event is ignored.
		switch (event) {
			case JOINGAME:
			case QUITGAME:
			case EDITGAME:
			case CANCELGAME:
			case JOINTEAM:
			case QUITTEAM:
			case CANCELACCEPT:
			case KICKGAME:
				refreshOrders(true);
				break;
			default:
				break;
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Stops event delivery once the view is gone, undoing the registration in onCreateView.
		EventBus.getDefault().unregister(this);
	}
}

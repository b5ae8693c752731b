/*
 * Lists the user's ended games, ten per page and newest first, and loads further pages when the
 * list is scrolled to its footer. onCreateView builds the list and asks for page 1.
 * fetchMyFinishedGames appends each page and works out isLastPage from the server total, then
 * updateListInfo picks between the loading footer and the no-data panel. onRefresh clears and
 * reloads from page 1 unless a load is running, and a CANCELGAME event triggers it.
 */
package com.lannovik.dida.droid.ui.fragment;

import android.app.AlertDialog;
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
import com.lannovik.dida.droid.util.DidaLoginUtils;

import io.rong.eventbus.EventBus;

public class MyGamesFragmentFinished extends Fragment implements AbsListView.OnScrollListener, View.OnClickListener {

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
	/**
	 * True while a page request is running; onRefresh and scroll loading do nothing while it is
	 * set.
	 */
	private boolean isFetching = false;
	private int totalItemCount;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View page = inflater.inflate(R.layout.fragment_my_games, container, false);

		lvGames = (ListView) page.findViewById(R.id.lvGames);
		lvGames.setOnScrollListener(this);
		adapter = new GameListAdapter(getActivity(), R.layout.list_item_game);
		View footerView = inflater.inflate(R.layout.list_footer_general, null);
		// The footer is added before setAdapter, and its TextView shows the loading text.
		lvGames.addFooterView(footerView);
		lvGames.setAdapter(adapter);
		tvListInfo = (TextView) footerView.findViewById(R.id.tvListInfo);

		rlNoData = page.findViewById(R.id.rlNoData);
		page.findViewById(R.id.llCreateNewGame).setOnClickListener(this);
		((TextView) page.findViewById(R.id.tvNoGameInfo)).setText("没有相关球局");

		fetchMyFinishedGames(1);
		// Paired with unregister in onDestroyView.
		EventBus.getDefault().register(this);
		return page;
	}

	// 查询我的已结束球局
	private void fetchMyFinishedGames(int page) {

		isFetching = true;
		updateListInfo();

		// Asks for games with state "ended", sorted "desc", ten per page, with results delivered
		// on the main thread.
		RestClient.getMeApiService(DidaLoginUtils.getToken())
				.getMyAllGames("ended", "desc", page, 10)
				.compose(RxJavaHelper.<ResponseGetGames>observeOnMainThread())
				.subscribe(new RxSubscriber<ResponseGetGames>(getActivity()) {
					@Override
					public void onSuccess(ResponseGetGames responseGetGames) {
						isFetching = false;
						totalItemCount = responseGetGames.getTotalItems();
						adapter.addListData(responseGetGames.getItems());
						// Example: total 12 after page 2 leaves 12 items, so this is true. Total 0
						// with no items is also true and shows the no-data panel.
						isLastPage = totalItemCount <= adapter.getCount() ? true : false;
						updateListInfo();
					}

					@Override
					public void onError(Throwable e) {
						// The list is left as is, so a later scroll to the end asks for the same
						// page again.
						super.onError(e);
						isFetching = false;
						updateListInfo();
					}
				});

	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Position of the footer row; a load starts only when scrolling has stopped with it as the
		// last visible row.
		int lastIndex = adapter.getCount() - 1 + lvGames.getHeaderViewsCount() + lvGames.getFooterViewsCount();

		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && visibleLastIndex == lastIndex
				&& !isFetching) {
			if (isLastPage) {
				Toast.makeText(getActivity(), R.string.msg_game_load_full, Toast.LENGTH_SHORT).show();
			} else {
				// Example: 30 loaded games give page 30 / 10 + 1 = 4.
				int requestPage = adapter.getCount() / 10 + 1;
				fetchMyFinishedGames(requestPage);
			}
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		visibleLastIndex = firstVisibleItem + visibleItemCount - 1;
	}

	private void clearList() {
		adapter.clear();
		isLastPage = false;
		visibleLastIndex = 0;

		// Hides both status views so no old message stays up while page 1 loads.
		rlNoData.setVisibility(View.GONE);
		tvListInfo.setVisibility(View.GONE);
	}

	/**
	 * Called by onEventMainThread for CANCELGAME; a call during a load is ignored.
	 */
	public void onRefresh() {
		if (!isFetching) {
			clearList();
			fetchMyFinishedGames(1);
		}
	}

	/**
	 * The no-data panel shows only once the last page is reached with a server total of 0 or less.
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

	public void onEventMainThread(GameDetailEvent event) {
		switch (event) {
		case CANCELGAME:
			onRefresh();
			break;

		default:
			break;
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		EventBus.getDefault().unregister(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.llCreateNewGame:
			// A user whose contact is not bound goes to CompleteUserInfoActivity instead of the
			// create dialog.
			if (!DidaLoginUtils.getContact().isBinded()) {
				Intent intent = new Intent(getActivity(), CompleteUserInfoActivity.class);
				startActivity(intent);
			} else {
				AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).setTitle(R.string.str_create_game)
						.setItems(R.array.create_game_only, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								// Items 0 and 1 follow the order of the create_game_only array;
								// any other index does nothing.
								switch (which) {
								case 0:
									Intent intent = new Intent(getActivity(), TodayGameActivity.class);
									startActivity(intent);
									break;
								case 1:
									intent = new Intent(getActivity(), CreateGameActivityFirst.class);
									startActivity(intent);
									break;
								}
							}

						}).create();

				alertDialog.show();
			}
			break;
		}

	}
}

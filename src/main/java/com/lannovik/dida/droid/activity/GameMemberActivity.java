/*
 * Shows the paged player list of one game and lets the game's creator remove selected players.
 * onCreate reads the Game from the intent and loads page 1 behind a waiting dialog. Scrolling to
 * the bottom while idle requests the next page of 10, and pull-to-refresh clears the adapter and
 * reloads from page 1. The fetch callbacks, the scroll listener and updateListInfo share the
 * isFetching, isLastPage and totalItemCount fields, and updateListInfo renders the footer text
 * from them. Kicking sends the checked ids, then reloads the list and posts
 * GameDetailEvent.KICKGAME on the EventBus.
 */
package com.lannovik.dida.droid.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lannovik.dida.droid.R;
import com.lannovik.dida.droid.adapter.PlayerListAdapter;
import com.lannovik.dida.droid.app.DidaBaseActivity;
import com.lannovik.dida.droid.bean.Game;
import com.lannovik.dida.droid.bean.Player;
import com.lannovik.dida.droid.eventbus.GameDetailEvent;
import com.lannovik.dida.droid.rest.RestClient;
import com.lannovik.dida.droid.rest.Result;
import com.lannovik.dida.droid.rest.RxJavaHelper;
import com.lannovik.dida.droid.rest.RxSubscriber;
import com.lannovik.dida.droid.rest.model.RequestKickPlayer;
import com.lannovik.dida.droid.rest.model.ResponseGetPlayers;
import com.lannovik.dida.droid.rest.service.GameApiService;
import com.lannovik.dida.droid.util.DidaDialogUtils;
import com.lannovik.dida.droid.util.DidaLoginUtils;
import com.lannovik.dida.droid.widget.swipe.SwipeRefreshLayout;

import io.rong.eventbus.EventBus;

import java.util.List;

public class GameMemberActivity extends DidaBaseActivity implements
		AbsListView.OnScrollListener, SwipeRefreshLayout.OnRefreshListener,View.OnClickListener {

	public static final String PARAM_GAME_INSTANCE = "param_game_instance";

	private SwipeRefreshLayout srlList;
	private ListView lvGameMember;
	private TextView tvListInfo;
	private Dialog waitingDlg;
	private PlayerListAdapter adapter;
	/**
	 * Position of the last row on screen, counting header and footer rows; onScroll updates it and
	 * onScrollStateChanged compares it with the list's last position.
	 */
	private int visibleLastIndex;
	/**
	 * Becomes true once the adapter holds at least totalItemCount players, which stops further
	 * page requests.
	 */
	private boolean isLastPage = false;
	/**
	 * Set only by background loads, not by dialog loads; scroll and refresh check it so a second
	 * request is not started while one is running.
	 */
	private boolean isFetching = false;
	private int totalItemCount;
	private long gameId;
	private TextView tvManage;
	private boolean isSelected;
	private LinearLayout llSelect;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_game_member);

		initView();
		initData();
		FetchGameMember(1, true);
	}

	/**
	 * 初始化控件
	 */
	private void initView() {
		TextView tvBack = (TextView) findViewById(R.id.tvBack);
		tvManage = (TextView)findViewById(R.id.tv_manage);
		srlList = (SwipeRefreshLayout) findViewById(R.id.srlList);
		lvGameMember = (ListView) findViewById(R.id.lvGameMember);
		llSelect = (LinearLayout)findViewById(R.id.ll_select);
		TextView tvLook = (TextView)findViewById(R.id.tv_look);
		TextView tvKick = (TextView)findViewById(R.id.tv_kick);
		

		View footerView = View.inflate(GameMemberActivity.this,
				R.layout.list_footer_general, null);
		lvGameMember.addFooterView(footerView);
		tvListInfo = (TextView) footerView.findViewById(R.id.tvListInfo);

		adapter = new PlayerListAdapter(GameMemberActivity.this,
				R.layout.list_item_player);
		lvGameMember.setAdapter(adapter);

		tvBack.setOnClickListener(this);
		tvManage.setOnClickListener(this);
		lvGameMember.setOnScrollListener(this);
		srlList.setOnRefreshListener(this);
		tvLook.setOnClickListener(this);
		tvKick.setOnClickListener(this);
	}

	/**
	 * 初始化数据
	 */
	private void initData() {

		// Stays -1 when the intent carries no Game, and that value is still sent in the player
		// request.
		gameId = -1;
		Game mGame = null;
		isSelected = false;
		if(getIntent() != null && getIntent().hasExtra(PARAM_GAME_INSTANCE)){
			mGame = (Game) getIntent().getSerializableExtra(PARAM_GAME_INSTANCE);
		}
		if(mGame != null)
		{
			gameId = mGame.getId();	
		}
		adapter.setGame(mGame);
		// The manage button, and with it the selection bar, is only offered when the game is open
		// and the logged-in user created it.
		if(mGame != null && mGame.getState() == Game.STATE_OPEN && mGame.getCreator() == DidaLoginUtils.getCurrentID())
		{
			tvManage.setVisibility(View.VISIBLE);
		}else{
			tvManage.setVisibility(View.GONE);
		}
	}

	/**
	 * Requests one page of 10 players sorted by creation date ascending and appends them to the
	 * adapter, so callers restarting at page 1 must clear the list first. With showDialog the
	 * waiting dialog covers the load; otherwise isFetching is set and the footer shows loading
	 * text, and each callback undoes whichever of the two was used.
	 */
	private void FetchGameMember(int page, final boolean showDialog) {

		if (showDialog) {
			if (waitingDlg == null) {
				waitingDlg = DidaDialogUtils
						.showWaitingDialog(GameMemberActivity.this);
			} else {
				if (!waitingDlg.isShowing()) {
					waitingDlg.show();
				}
			}
		} else {
			isFetching = true;
			updateListInfo();
		}
		
		GameApiService api = RestClient.getGameApiService();
		String token = DidaLoginUtils.getToken();
		api.getGamePlayers(token, gameId,0L,"sysCreateDate", "asc",page,10).compose(RxJavaHelper.<ResponseGetPlayers>observeOnMainThread())
	    .subscribe(new RxSubscriber<ResponseGetPlayers>(this) {
	      @Override
	      public void onSuccess(ResponseGetPlayers responseGetPlayers) {
	  		if (showDialog) {
				if (waitingDlg != null && waitingDlg.isShowing()) {
					waitingDlg.dismiss();
				}
			} else {
				isFetching = false;
				srlList.setRefreshing(false);
			}
			
			totalItemCount = responseGetPlayers.getTotalItems();
			List<Player> newList = responseGetPlayers.getItems();
			adapter.addListData(newList);
			
			// For example, with 23 players in total and 20 loaded this stays false; after the
			// third page the adapter holds 23 and it becomes true.
			isLastPage = (totalItemCount  > adapter.getCount()) ?  false:true;

			updateListInfo();
	      }

	      @Override
	      public void onError(Throwable e) {
	        super.onError(e);
	  		if (showDialog) {
				if (waitingDlg != null && waitingDlg.isShowing()) {
					waitingDlg.dismiss();
				}
			} else {
				isFetching = false;
				srlList.setRefreshing(false);
			}
			updateListInfo();
	      }
	    });
	}

	@Override
	public void onRefresh() {
		onRefreshMember(false);
	}
	
	private void onRefreshMember(boolean isShowDialog){
		// A running load would append its page after the clear, so the refresh is dropped and only
		// the spinner is stopped.
		if (isFetching) {
			srlList.setRefreshing(false);
			return;
		}

		clearList();

		FetchGameMember(1, isShowDialog);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Last list position including header and footer rows; with 10 players, no header and one
		// footer it is 10, the footer's position, so paging starts once the footer row is visible.
		int lastIndex = adapter.getCount() - 1
				+ lvGameMember.getHeaderViewsCount()
				+ lvGameMember.getFooterViewsCount();
		if (scrollState == OnScrollListener.SCROLL_STATE_IDLE
				&& (visibleLastIndex == lastIndex)) {
			// 当滚到最后一行且停止滚动时，执行加载
			if (isFetching) {
				return;
			}

			if (isLastPage) {
				Toast.makeText(GameMemberActivity.this,
						R.string.msg_game_member_load_full, Toast.LENGTH_SHORT)
						.show();
				return;
			}

			// The page is derived from the loaded count, relying on full pages of 10: 20 players
			// give page 3.
			int requestPage = (adapter.getCount() / 10) + 1;

			FetchGameMember(requestPage, false);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// visibleItemCount includes header and footer rows; first visible 5 with 6 visible gives
		// 10.
		visibleLastIndex = firstVisibleItem + visibleItemCount - 1;
	}

	/**
	 * 更新列表底部信息栏
	 */
	private void updateListInfo() {
		if (isFetching) {
			tvListInfo.setVisibility(View.VISIBLE);
			tvListInfo.setText(R.string.msg_list_fetcthing);
		} else if (isLastPage) {
			tvListInfo.setVisibility(View.GONE);
			// At the end of the list the footer shows the empty message only when the server
			// reported zero players.
			if (totalItemCount <= 0) {
				tvListInfo.setVisibility(View.VISIBLE);
				tvListInfo.setText(R.string.str_game_member_empty);
			}else{
				tvListInfo.setVisibility(View.GONE);
			}
		} else {
			tvListInfo.setVisibility(View.GONE);
		}
	}
	
	/**
	 * 清空列表
	 */
	private void clearList() {
		adapter.clear();
		isLastPage = false;
		// Reset so a stale position cannot match the new list's last index and trigger paging.
		visibleLastIndex = 0;
		tvListInfo.setVisibility(View.GONE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tvBack:
			finish();
			break;
		case R.id.tv_manage:
			llSelect.setVisibility(View.VISIBLE);
			isSelected = true;
			adapter.setIsSelect(isSelected);
			adapter.notifyDataSetChanged();
			break;
		case R.id.tv_look:
			llSelect.setVisibility(View.GONE);
			isSelected = false;
			adapter.setIsSelect(isSelected);
			adapter.clearCheckedList();
			adapter.notifyDataSetChanged();
			break;
		case R.id.tv_kick:
			// Ids of the players checked in the adapter; nothing is sent when none are checked.
			List<Long> idList = adapter.getCheckedList();
			if(idList != null  && idList.size() >0 ){
				kickPlayer(idList);
			}
			break;			
		default:
			break;
		}
		
	}

	/**
	 * Sends all selected user ids in one request. On success it clears the selection, reloads from
	 * page 1 without the dialog and posts KICKGAME; on error only the dialog is dismissed, so the
	 * checked players stay selected.
	 */
	private void kickPlayer(List<Long> idList) {
		if(waitingDlg == null){
			waitingDlg = DidaDialogUtils.showWaitingDialog(GameMemberActivity.this);
		}else{
			if(!waitingDlg.isShowing()){
				waitingDlg.show();
			}
		}
		GameApiService api = RestClient.getGameApiService();
		String token = DidaLoginUtils.getToken();
		RequestKickPlayer kickPlayer = new RequestKickPlayer();
		
		kickPlayer.setUserIds(idList);
		
		api.kickPlayer(token, gameId, kickPlayer).compose(RxJavaHelper.<Result<String>> observeOnMainThread())
		.subscribe(new RxSubscriber<Result<String>>(this) {
			@Override
			public void onSuccess(Result<String> stringResult) {

				if (waitingDlg != null && waitingDlg.isShowing()) {
					waitingDlg.dismiss();
				}
				adapter.clearCheckedList();
				onRefreshMember(false);
				EventBus.getDefault().post(GameDetailEvent.KICKGAME);
			}

			@Override
			public void onError(Throwable e) {
				super.onError(e);
				if (waitingDlg != null && waitingDlg.isShowing()) {
					waitingDlg.dismiss();
				}
			}
		});
	}
}

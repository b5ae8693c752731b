/*
 * Lists game templates, either the user's own or a club's, in pages of 10, and turns a tapped
 * template into the next step. The intent sets the source (isClubTemplate with clubId), the
 * gameType filter and whether results go back to the caller. Loading, paging, refresh and the
 * footer use the same isFetching and isLastPage pattern, with showDetail and setError handling
 * both endpoints. A header row offers creating a game from scratch and is revealed when the server
 * reports no templates. Picking a template either returns it (gameType 4) or opens a creation
 * screen, and with sendMessage set an OK result from that screen is passed up before this screen
 * finishes.
 */
package com.lannovik.dida.droid.activity;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lannovik.dida.droid.R;
import com.lannovik.dida.droid.adapter.GameTemplateAdapter;
import com.lannovik.dida.droid.app.DidaBaseActivity;
import com.lannovik.dida.droid.bean.Game;
import com.lannovik.dida.droid.rest.RestClient;
import com.lannovik.dida.droid.rest.RxJavaHelper;
import com.lannovik.dida.droid.rest.RxSubscriber;
import com.lannovik.dida.droid.rest.model.ResponseGetGames;
import com.lannovik.dida.droid.rest.service.ClubApiService;
import com.lannovik.dida.droid.rest.service.GameApiService;
import com.lannovik.dida.droid.util.DidaDialogUtils;
import com.lannovik.dida.droid.util.DidaLoginUtils;
import com.lannovik.dida.droid.util.Logger;
import com.lannovik.dida.droid.widget.swipe.SwipeRefreshLayout;

import java.util.List;

public class GameTemplateActivity extends DidaBaseActivity implements
		View.OnClickListener,AdapterView.OnItemClickListener, AbsListView.OnScrollListener, SwipeRefreshLayout.OnRefreshListener {

	public static final String PARAM_GAME_TYPE = "param_game_type";
	public static final String PARAM_GAME_CIRCLE_ID = "param_game_circle_id";
	public static final String PARAM_SEND_MESSAGE = "param_send_message";
	public static final String PARAM_IS_CLUB_TEMPLATE = "param_is_club_template";
	public static final String PARMA_CLUB_ID = "parma_club_id";
	
	private SwipeRefreshLayout srlList;
	private ListView lvGameTemplate;
	private LinearLayout llNoneTemplate;
	private Dialog waitingDlg;
	private GameTemplateAdapter adapter;
	private int visibleLastIndex; //最后的可视项索引
	private boolean isLastPage;
	private boolean isFetching;
	private int gameType;
	private boolean sendMessage;
	private long circleId;
	private TextView tvListInfo;
	private boolean isClubTemplate;
	private long clubId;
	/**
	 * Request code used only when sendMessage is set; onActivityResult forwards an OK result
	 * carrying it.
	 */
	private int REQUEST_GAME = 112;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_game_template);
		
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		
		initView();
		
		// Default filter when there is no intent; the same -1 is used when the extra is absent.
		this.gameType = -1;
		if(getIntent() != null){
			gameType = getIntent().getIntExtra(PARAM_GAME_TYPE, -1);
			sendMessage = getIntent().getBooleanExtra(PARAM_SEND_MESSAGE, false);
			circleId = getIntent().getLongExtra(PARAM_GAME_CIRCLE_ID, 0);
			isClubTemplate = getIntent().getBooleanExtra(PARAM_IS_CLUB_TEMPLATE,false);
			clubId  = getIntent().getLongExtra(PARMA_CLUB_ID, -1);
		}
		fetchGameTemplate(1,true);
	}

	/**
	 * 初始化控件
	 */
	private void initView() {

		srlList = (SwipeRefreshLayout)findViewById(R.id.srlList);
		lvGameTemplate = (ListView)findViewById(R.id.lv_game_template);
        
		LayoutInflater inflater = LayoutInflater.from(this);
		// The header holds the empty-state block and the create button; as a list header it shifts
		// item positions by one, which onItemClick corrects.
		View headerView = inflater.inflate(R.layout.list_header_no_game_template, null);
		llNoneTemplate = (LinearLayout) headerView.findViewById(R.id.ll_game_none_template);
		TextView tvCreateGame = (TextView) headerView.findViewById(R.id.tv_create_game);
		lvGameTemplate.addHeaderView(headerView);
		
		View footerView = inflater.inflate(R.layout.list_footer_general, null);
		tvListInfo = (TextView) footerView.findViewById(R.id.tvListInfo);
		lvGameTemplate.addFooterView(footerView);
		
		adapter = new GameTemplateAdapter(this,R.layout.list_item_game_template);
		lvGameTemplate.setAdapter(adapter);
		
		srlList.setOnRefreshListener(this);
		lvGameTemplate.setOnItemClickListener(this);
		lvGameTemplate.setOnScrollListener(this);
		tvCreateGame.setOnClickListener(this);
	}
	
	/**
	 * Both non-fetching branches hide the footer; the empty case is shown by the llNoneTemplate
	 * header instead of footer text.
	 */
	private void updateListInfo() {
		if (isFetching) {
			tvListInfo.setVisibility(View.VISIBLE);
			tvListInfo.setText(R.string.msg_list_fetcthing);
		} else if (isLastPage) {
			tvListInfo.setVisibility(View.GONE);

		} else {
			tvListInfo.setVisibility(View.GONE);
		}
	}

	/**
	 * Hides the empty-state header too, so it only comes back if the reloaded first page reports
	 * zero templates.
	 */
	private void clearList() {
		adapter.clear();
		isLastPage = false;
		visibleLastIndex = 0;
		llNoneTemplate.setVisibility(View.GONE);
		tvListInfo.setVisibility(View.GONE);
	}

	/**
	 * Chooses the club endpoint, whose service is built with the token, or the personal endpoint
	 * that takes the token per call. Both request 10 items per page and route results to
	 * showDetail or setError, so dialog and isFetching handling stays in one place.
	 */
	private void fetchGameTemplate(int page,final boolean showDialog) {
		if(showDialog) {
			if (waitingDlg == null) {
				waitingDlg = DidaDialogUtils.showWaitingDialog(this);
			} else {
				if (!waitingDlg.isShowing()) {
					waitingDlg.show();
				}
			}
		} else {
			isFetching = true;
			updateListInfo();
		}
		
		String token = DidaLoginUtils.getToken();

		if(isClubTemplate) {
			ClubApiService apiService = RestClient.getClubApiService(token);
			apiService.getClubTemplate(clubId,gameType,page,10).compose(RxJavaHelper.<ResponseGetGames>observeOnMainThread())
					.subscribe(new RxSubscriber<ResponseGetGames>(this) {
						@Override
						public void onSuccess(ResponseGetGames responseGetGames) {
							showDetail(responseGetGames,showDialog);
						}

						@Override
						public void onError(Throwable e) {
							super.onError(e);
							setError(showDialog);
						}
					});
		}else {
			GameApiService api = RestClient.getGameApiService();

			api.getMyGameTemplate(token, gameType, page, 10).compose(RxJavaHelper.<ResponseGetGames>observeOnMainThread())
					.subscribe(new RxSubscriber<ResponseGetGames>(this) {
						@Override
						public void onSuccess(ResponseGetGames response) {
							showDetail(response, showDialog);
						}

						@Override
						public void onError(Throwable e) {
							super.onError(e);
							setError(showDialog);
						}
					});
		}
		
	}

	/**
	 * Undoes whichever loading indicator fetchGameTemplate turned on and leaves the list content
	 * unchanged.
	 */
	private void setError(boolean showDialog){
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

	private void showDetail(ResponseGetGames response, boolean showDialog){
		if (showDialog) {
			if (waitingDlg != null && waitingDlg.isShowing()) {
				waitingDlg.dismiss();
			}
		} else {
			isFetching = false;
			srlList.setRefreshing(false);
		}

		int totalItemCount = response.getTotalItems();
		List<Game> newList = response.getItems();
		adapter.addListData(newList);

		// For example, with 15 templates in total, page 1 leaves 10 loaded and this false; page 2
		// brings the count to 15 and sets it true.
		isLastPage = (totalItemCount <= adapter.getCount());

		if (totalItemCount == 0) {
			llNoneTemplate.setVisibility(View.VISIBLE);
		} else {
			llNoneTemplate.setVisibility(View.GONE);
		}

		updateListInfo();
	}
		
	@Override
	public void onClick(View v) {
		switch (v.getId()) {		
		case R.id.tv_create_game: {
			//组建对话框控件
			AlertDialog alertDialog = new AlertDialog.Builder(this)
					.setTitle(R.string.str_create_game)
					.setItems(R.array.create_game_only, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// which is the index into R.array.create_game_only: 0 opens
							// TodayGameActivity, 1 opens CreateGameActivityFirst. They start for a
							// result only when sendMessage is set, so onActivityResult can forward
							// the outcome.
							switch (which) {
								case 0:
									Intent intent = new Intent(GameTemplateActivity.this,TodayGameActivity.class);
									intent.putExtra(PARAM_SEND_MESSAGE, sendMessage);
									intent.putExtra(PARAM_GAME_CIRCLE_ID, circleId);
									if (sendMessage) {
										startActivityForResult(intent, REQUEST_GAME);
									}else{
										startActivity(intent);
									}
									break;
								case 1:
									final Intent intent1 = new Intent(GameTemplateActivity.this,CreateGameActivityFirst.class);
									intent1.putExtra(PARAM_SEND_MESSAGE, sendMessage);
									intent1.putExtra(PARAM_GAME_CIRCLE_ID, circleId);
									if (sendMessage) {
										startActivityForResult(intent1, REQUEST_GAME);
									}else{
										startActivity(intent1);
									}
									break;
							}
						}
					}).create();
			alertDialog.show();
		    break;
		}
		}
		
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The header row sits at position 0, so a tap at position 3 is adapter item 2; header and
		// footer taps fall outside the range and are ignored.
		int realPosition = position - lvGameTemplate.getHeaderViewsCount();
		
		if(adapter == null || realPosition < 0 || realPosition >= adapter.getCount()){
			return;
		}
		Game game = adapter.getItem(realPosition);
		if(game == null){
			return;
		}

		// A club template has its id zeroed and its team set to the club before it is passed on.
		if(isClubTemplate){
			game.setTeamId(clubId);
			game.setId(0L);
		}

		// With gameType 4 the tapped template goes back to the caller under PARAM_GAME_INSTANCE
		// instead of opening a creation screen.
		if(gameType == 4)
		{//模板选择页面
			Intent intent = new Intent();
			intent.putExtra(GameMemberActivity.PARAM_GAME_INSTANCE, game);
			setResult(RESULT_OK,intent);
			finish();
		}else{//已经进入创建页面

			Intent intent;

			// The team-member and club categories open TodayGameActivity with
			// param_is_club_private false or true; the club branch passes no sendMessage or circle
			// id. Every other category opens CreateGameActivityFirst. All three mark the intent as
			// a template and pass the game's team id as the club id.
			if (Game.CATEGORY_LOOKING_FOR_TEMA_MEMBER == game.getCategory()) {
				Logger.i("temp1");
				intent = new Intent(GameTemplateActivity.this,TodayGameActivity.class);
				intent.putExtra(GameMemberActivity.PARAM_GAME_INSTANCE, game);
				intent.putExtra(PARAM_SEND_MESSAGE, sendMessage);
				intent.putExtra(PARAM_GAME_CIRCLE_ID, circleId);
				intent.putExtra("param_is_club_private", false);
				intent.putExtra(ClubDetailActivity.PARAM_CLUB_ID, game.getTeamId());
				intent.putExtra("param_is_template", true);
			} else if (game.getCategory() == Game.CATEGORY_CLUB) {
				Logger.i("temp2");
				intent = new Intent(GameTemplateActivity.this, TodayGameActivity.class);
				intent.putExtra(GameMemberActivity.PARAM_GAME_INSTANCE, game);
				intent.putExtra("param_is_club_private", true);
				intent.putExtra(ClubDetailActivity.PARAM_CLUB_ID, game.getTeamId());
				intent.putExtra("param_is_template", true);

			} else {
				Logger.i("temp3");
				intent = new Intent(GameTemplateActivity.this, CreateGameActivityFirst.class);
				intent.putExtra(GameMemberActivity.PARAM_GAME_INSTANCE, game);
				intent.putExtra(PARAM_SEND_MESSAGE, sendMessage);
				intent.putExtra(PARAM_GAME_CIRCLE_ID, circleId);
				intent.putExtra(ClubDetailActivity.PARAM_CLUB_ID, game.getTeamId());
				intent.putExtra("param_is_template", true);
			}
			if (sendMessage) {
				startActivityForResult(intent, REQUEST_GAME);
			}else{
				startActivity(intent);
			}
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Last position including the header and footer; with 10 templates the header is 0, items
		// are 1 to 10, and the footer at 11 equals lastIndex.
		int lastIndex = adapter.getCount() - 1 + lvGameTemplate.getHeaderViewsCount() + lvGameTemplate.getFooterViewsCount();
		if (scrollState == OnScrollListener.SCROLL_STATE_IDLE
				&& (visibleLastIndex == lastIndex)) {
			// With no templates lastIndex is 1, the footer's position, which is always visible;
			// this guard keeps an empty list from requesting page 1 again.
			if(adapter.getCount() == 0){
				return;
			}
			//当滚到最后一行且停止滚动时，执行加载
			if(isFetching){
				return;
			}

			if (isLastPage) {
				Toast.makeText(this, R.string.msg_game_template_load_full,  Toast.LENGTH_SHORT).show();
				return;
			}

			// Assumes full pages of 10: 10 loaded templates request page 2.
			int requestPage = (adapter.getCount()/10) + 1;

			fetchGameTemplate(requestPage,false);
		}
		
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		 visibleLastIndex = firstVisibleItem + visibleItemCount - 1;
	}

	@Override
	public void onRefresh() {
		// Refresh always loads without the dialog; a running load would append after the clear, so
		// the refresh is dropped.
		if(isFetching){
			srlList.setRefreshing(false);
			return;
		}
		clearList();

		fetchGameTemplate(1, false);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode,Intent data) {
		if (resultCode == RESULT_OK) 
		{
			// Forwarding the creation screen's data with RESULT_OK and finishing hands the created
			// game straight to whoever started this screen.
			if (requestCode == REQUEST_GAME) {
				setResult(RESULT_OK, data);
				finish();
			}
		    super.onActivityResult(requestCode, resultCode, data);
		}
	}
}

/*
 * Shows the games tied to one team in a list, with a footer status line and a no-data panel.
 * onCreate builds the list and, when a team id was passed, loads games behind a waiting dialog.
 * When scrolling stops on the footer, another load starts without the dialog unless the server's
 * total shows every item is already held. Each response is appended to the adapter, isLastPage is
 * recomputed from the total, and updateListInfo then shows the loading text, an error, or the
 * empty panel. isFetching prevents overlapping scroll loads.
 */
package com.lannovik.dida.droid.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lannovik.dida.droid.R;
import com.lannovik.dida.droid.adapter.GameListAdapter;
import com.lannovik.dida.droid.app.DidaBaseActivity;
import com.lannovik.dida.droid.rest.RestClient;
import com.lannovik.dida.droid.rest.RxJavaHelper;
import com.lannovik.dida.droid.rest.RxSubscriber;
import com.lannovik.dida.droid.rest.model.ResponseGetGames;
import com.lannovik.dida.droid.rest.service.CircleApiService;
import com.lannovik.dida.droid.util.DidaDialogUtils;
import com.lannovik.dida.droid.util.DidaLoginUtils;

public class CircleOfGameActivity extends DidaBaseActivity implements
		OnScrollListener, OnItemClickListener {
	private long teamId;
	/**
	 * Default for a missing team-id extra; onCreate then alerts instead of fetching.
	 */
	private long INVALID = -1;
	private ListView lvCircleOfGame;
	private GameListAdapter adapter;
	private Dialog waitingDlg;
	private TextView tvListInfo;
	private View rlNoData;
	private View footerView;
	private int totalItemCount;
	private boolean isLastPage = false;
	/**
	 * Raised only for scroll-triggered loads, so a second load cannot start while one is pending.
	 */
	private boolean isFetching = false;
	private int visibleLastIndex;
	public static String TEAMID = "teamId";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_circle_of_game);
		this.getActionBar().setDisplayHomeAsUpEnabled(true);
		teamId = this.getIntent().getLongExtra(TEAMID,INVALID);
		lvCircleOfGame = (ListView) findViewById(R.id.lv_circle_game);
		footerView = View.inflate(this, R.layout.list_footer_general, null);
		tvListInfo = (TextView) footerView.findViewById(R.id.tvListInfo);
		// The footer is added before setAdapter, as older platform versions require.
		lvCircleOfGame.addFooterView(footerView);
		adapter = new GameListAdapter(this, R.layout.list_item_game);
		lvCircleOfGame.setAdapter(adapter);
		rlNoData = findViewById(R.id.rlNoData);
		lvCircleOfGame.setOnScrollListener(this);
		lvCircleOfGame.setOnItemClickListener(this);
		// The list and its listeners are built in either case; only the first fetch depends on a
		// valid id.
		if (INVALID==teamId) {
			DidaDialogUtils.showAlert(this, R.string.str_data_error);
		}else {
		fetchCircleGame(1, true);
		}
	}

	/**
	 * Loads the games for teamId, passing an empty string as the second argument, and appends the
	 * results. showDialog chooses between the waiting dialog and the footer loading state with
	 * isFetching.
	 */
	private void fetchCircleGame(int page, final boolean showDialog) {

		if (showDialog) {
			// The dialog is created once and shown again on later dialog-backed calls.
			if (waitingDlg == null)
				waitingDlg = DidaDialogUtils.showWaitingDialog(this);
			else
				waitingDlg.show();
		} else {
			isFetching = true;
			updateListInfo(null);
		}
		CircleApiService apiService = RestClient.getCircleApiService(DidaLoginUtils.
				getToken());
		apiService.getGamesByCircle(teamId, "")
				.compose(RxJavaHelper.<ResponseGetGames>observeOnMainThread())
				.subscribe(new RxSubscriber<ResponseGetGames>(this) {

			@Override
			public void onSuccess(ResponseGetGames gameActivities) {
				if (showDialog) {
					if ((waitingDlg != null) && (waitingDlg.isShowing()))
						waitingDlg.dismiss();
				} else {
					isFetching = false;
				}
				totalItemCount = gameActivities.getTotalItems();
				adapter.appendListData(gameActivities.getItems());
				// Example: a total of 5 with 5 rows held marks the last page. A total of 0 also
				// counts as the last page, which makes updateListInfo show rlNoData.
				isLastPage = totalItemCount <= adapter.getCount();
				updateListInfo(null);

			}

			@Override
			public void onError(Throwable error) {
				if (showDialog) {
					if ((waitingDlg != null) && (waitingDlg.isShowing()))
						waitingDlg.dismiss();
				} else {
					isFetching = false;
				}
				// On failure, rows and isLastPage are unchanged and the footer shows the
				// connection message.
				updateListInfo(error);
			}

		});
	}

	/**
	 * A pending load takes priority over an error. The empty panel appears only after a successful
	 * response reports zero items, because only onSuccess sets isLastPage.
	 */
	private void updateListInfo(Throwable error) {
		if (isFetching) {
			tvListInfo.setVisibility(View.VISIBLE);
			tvListInfo.setText(R.string.msg_list_fetcthing);
		} else if (error != null) {
			tvListInfo.setVisibility(View.VISIBLE);
			tvListInfo.setText(DidaDialogUtils.getConnectionErrorMsg(this, error));
		} else if (isLastPage) {
			if (totalItemCount > 0) {
				rlNoData.setVisibility(View.GONE);
				tvListInfo.setVisibility(View.GONE);
			} else {
				rlNoData.setVisibility(View.VISIBLE);
				tvListInfo.setVisibility(View.GONE);
			}
		} else {
			tvListInfo.setVisibility(View.GONE);
			rlNoData.setVisibility(View.GONE);
		}
	}
	/**
	 * Taps on game rows are received but start no action.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Position of the footer row: adapter rows plus header and footer rows, minus one.
		int lastIndex = adapter.getCount() - 1
				+ lvCircleOfGame.getHeaderViewsCount()
				+ lvCircleOfGame.getFooterViewsCount();
		if ((scrollState == OnScrollListener.SCROLL_STATE_IDLE)
				&& (visibleLastIndex == lastIndex) && !isFetching) {
			if (isLastPage) {
				Toast.makeText(this, R.string.msg_game_load_full,
						Toast.LENGTH_SHORT).show();
			} else {
				// Pages are assumed to hold ten items, so 10 rows gives page 2.
				int requestPage = (adapter.getCount() / 10) + 1;
				fetchCircleGame(requestPage, false);
			}
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Stores the last visible position for the idle check in onScrollStateChanged.
		visibleLastIndex = firstVisibleItem + visibleItemCount - 1;
	}

}

/*
 * Shows one gym's details above a paged list of its games. onCreate reads the gym id from the
 * intent and builds a ListView whose header holds the gym info and whose footer holds a status
 * line. fetchGymInfo then loads the gym, and showGymInfo fills the header, loads bookable field
 * counts for opened gyms, and requests page 1 of games. Later pages are requested from
 * onScrollStateChanged when the footer comes into view; isFetching and isLastPage, which the
 * request callbacks update, stop duplicate or needless requests. onScroll also fades a colour
 * layer in as the header scrolls away.
 */
package com.lannovik.dida.droid;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lannovik.dida.droid.adapter.GameListAdapter;
import com.lannovik.dida.droid.app.DidaBaseActivity;
import com.lannovik.dida.droid.facade.CacheFacade;
import com.lannovik.dida.droid.rest.RestClient;
import com.lannovik.dida.droid.rest.model.Game;
import com.lannovik.dida.droid.rest.model.Gym;
import com.lannovik.dida.droid.rest.model.GymReservePerDay;
import com.lannovik.dida.droid.rest.model.ResponseGetGames;
import com.lannovik.dida.droid.rest.model.ResponseGetGymReserveInfo;
import com.lannovik.dida.droid.rest.service.GymApiService;
import com.lannovik.dida.droid.util.DidaDialogUtils;
import com.lannovik.dida.droid.util.DidaTelephonyUtils;
import com.lannovik.dida.droid.util.DidaTextUtils;
import com.squareup.picasso.Picasso;

import java.util.Iterator;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * 球馆详情界面
 * 
 */
public class GymDetailsActivity extends DidaBaseActivity implements View.OnClickListener, AbsListView.OnScrollListener {

	/** 球馆ID */
	public static final String PARAM_GYM_ID = "param_gym_id";
	/**
	 * Sports type code; 0 and 2 get a sport name in the games title, and any other value gets only
	 * the generic label.
	 */
	public static final String PARAM_SPORTS_TYPE = "param_sports_type";

	// Views
	private TextView tvTitle, tvGymFieldType, tvGymOpenTime, tvGymAddress;
	private ImageView ivGymImage;
	private ViewGroup llFieldList;
	private TextView tvGameType;
	private TextView tvListInfo;
	private ListView lvGames;
	private View llReserveInfo, rlGymNotSupportReserveSign, llNoGames;
	private View headerView, footerView;
	private View colorLayer;

	// Data
	private long gymId;
	private Gym gym;
	private int sportsType;
	/**
	 * Paging guards: the scroll listener asks for a new page only when both flags are false.
	 */
	private boolean isLastPage = false;
	private boolean isFetching = false;
	private GameListAdapter adapter;
	/**
	 * Total game count reported by the server, compared with the adapter's count to decide whether
	 * more pages exist; onScroll's parameter of the same name hides it there.
	 */
	private int totalItemCount;

	// 用于处理翻页
	private int visibleLastIndex;
	private Dialog waitingDlg;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gym_details);

		// Defaults to -1, so a missing extra fails the check below, shows an error alert and skips
		// all view and listener setup.
		gymId = getIntent().getLongExtra(PARAM_GYM_ID, -1);
		if (gymId < 0) {
			DidaDialogUtils.showAlert(this, R.string.str_data_error);
		} else {
			sportsType = getIntent().getIntExtra(PARAM_SPORTS_TYPE, 0);
			colorLayer = findViewById(R.id.colorLayer);
			// Starts fully transparent; onScroll raises the alpha as the header moves up.
			colorLayer.setAlpha(0);
			tvTitle = (TextView) findViewById(R.id.tvTitle);
			lvGames = (ListView) findViewById(R.id.lvGames);
			adapter = new GameListAdapter(this);
			LayoutInflater inflater = LayoutInflater.from(this);

			// 顶部球馆相关信息
			headerView = inflater.inflate(R.layout.list_header_gym_details, null);
			ivGymImage = (ImageView) headerView.findViewById(R.id.ivGymImage);
			tvGymFieldType = (TextView) headerView.findViewById(R.id.tvGymFieldType);
			tvGymOpenTime = (TextView) headerView.findViewById(R.id.tvGymOpenTime);
			tvGymAddress = (TextView) headerView.findViewById(R.id.tvGymAddress);
			rlGymNotSupportReserveSign = headerView.findViewById(R.id.rlGymNotSupportReserveSign);
			llReserveInfo = headerView.findViewById(R.id.llReserveInfo);
			llFieldList = (ViewGroup) headerView.findViewById(R.id.llFieldList);
			llNoGames = headerView.findViewById(R.id.llNoGames);
			tvGameType = (TextView) headerView.findViewById(R.id.tvGameType);
			// Header and footer are added before setAdapter, which older Android versions require.
			lvGames.addHeaderView(headerView);

			// 底部进度条等
			footerView = inflater.inflate(R.layout.list_footer_general, null);
			lvGames.addFooterView(footerView);

			lvGames.setAdapter(adapter);
			tvListInfo = (TextView) footerView.findViewById(R.id.tvListInfo);
			lvGames.setOnScrollListener(this);

			tvTitle.setOnClickListener(this);
			findViewById(R.id.ivBack).setOnClickListener(this);
			findViewById(R.id.rlMoreDetails).setOnClickListener(this);
			rlGymNotSupportReserveSign.setOnClickListener(this);
			findViewById(R.id.llCreateNewGame).setOnClickListener(this);
			fetchGymInfo();
		}
	}

	/**
	 * 获取球馆信息
	 */
	private void fetchGymInfo() {
		// The first call creates the waiting dialog through DidaDialogUtils; later calls show the
		// same instance again.
		if (waitingDlg == null) {
			waitingDlg = DidaDialogUtils.showWaitingDialog(this);
		} else {
			waitingDlg.show();
		}
		GymApiService api = RestClient.getGymApiService();
		api.getGymDetails(gymId, true, new Callback<Gym>() {

			@Override
			public void failure(RetrofitError error) {
				waitingDlg.dismiss();
				DidaDialogUtils.showConnectionErrorAlert(GymDetailsActivity.this, error);
			}

			@Override
			public void success(Gym response, Response resp) {
				waitingDlg.dismiss();
				gym = response;
				// Successful loads continue the chain: showGymInfo fills the header and then
				// starts the first games request.
				showGymInfo();
			}
		});
	}

	/**
	 * 获取球馆对应的球局
	 */
	private void fetchGymGames(int page) {
		// Set before the request so the scroll listener cannot start a second one; updateListInfo
		// then shows the fetching text in the footer.
		isFetching = true;
		updateListInfo(null);
		if (gym != null) {
			GymApiService api = RestClient.getGymApiService();
			// Page size 10 must match the divisor used in onScrollStateChanged to compute the next
			// page number.
			api.getGymGames(gym.getId(), page, 10, 0, new Callback<ResponseGetGames>() {

				@Override
				public void failure(RetrofitError error) {
					isFetching = false;
					// A failed page ends paging and empties the list; updateListInfo gets null, so
					// no error text is shown.
					isLastPage = true;
					adapter.setListData(null);
					updateListInfo(null);
				}

				@Override
				public void success(ResponseGetGames response, Response resp) {
					isFetching = false;
					totalItemCount = response.getTotalItems();

					StringBuffer buff = new StringBuffer();
					// Example: sportsType 2 and 5 total items give "羽毛球球局(5)"; sportsType 1 gives
					// "球局(5)".
					switch (sportsType) {
					case 0:
						buff.append("篮球");
						break;

					case 2:
						buff.append("羽毛球");
						break;
					}
					buff.append("球局");
					buff.append("(").append(response.getTotalItems()).append(")");
					tvGameType.setText(buff.toString());

					// 更新列表
					List<Game> newList = response.getItems();
					adapter.appendListData(newList);

					// Example: 25 total games; after page 1 the adapter holds 10, so more pages
					// remain; after page 3 it holds 25 and paging stops.
					if (totalItemCount > adapter.getCount()) {
						isLastPage = false;
					} else {
						isLastPage = true;
					}

					updateListInfo(null);
				}
			});
		}
	}

	/**
	 * 显示球馆信息
	 */
	private void showGymInfo() {
		if (gym != null) {
			tvTitle.setText(gym.getName());
			tvGymFieldType.setText(gym.getFieldType(sportsType));
			tvGymOpenTime.setText(gym.getOpenTimePeriod());
			tvGymAddress.setText(gym.getAddress());
			String imageUrl = gym.getPhoto();
			// The photo is loaded only for a non-empty URL that is not the default picture;
			// otherwise the layout's own image stays.
			if (!TextUtils.isEmpty(imageUrl) && !gym.isDefaultPicture()) {
				Picasso.with(this).load(imageUrl).fit().centerCrop().into(ivGymImage);
			}

			// Opened gyms load bookable field counts and show the booking section; other gyms hide
			// it and show the call sign only when a phone number exists.
			if (gym.isOpened()) {
				fetchFieldInfo();
				rlGymNotSupportReserveSign.setVisibility(View.GONE);
				llReserveInfo.setVisibility(View.VISIBLE);
			} else {
				// 隐藏预订场地
				llReserveInfo.setVisibility(View.GONE);
				// 显示电话预约标识
				if (!TextUtils.isEmpty(gym.getPhone())) {
					rlGymNotSupportReserveSign.setVisibility(View.VISIBLE);
				} else {
					rlGymNotSupportReserveSign.setVisibility(View.GONE);
				}
			}
		}

		// Runs even when gym is null; clearList resets paging state before page 1 is requested.
		clearList();
		fetchGymGames(1);
	}

	/**
	 * 获取场地信息
	 */
	private void fetchFieldInfo() {
		if (waitingDlg == null) {
			waitingDlg = DidaDialogUtils.showWaitingDialog(this);
		} else {
			waitingDlg.show();
		}
		// Tile sizes are converted from dp to pixels: 80dp squares with an 8dp right margin.
		final int margin = DidaTelephonyUtils.dp2px(this, 8);
		final int size = DidaTelephonyUtils.dp2px(this, 80);
		GymApiService api = RestClient.getGymApiService();
		api.getGymFieldInfo(gymId, 0, true, new Callback<ResponseGetGymReserveInfo>() {

			@Override
			public void failure(RetrofitError error) {
				waitingDlg.dismiss();
				DidaDialogUtils.showConnectionErrorToast(GymDetailsActivity.this, error);
			}

			@Override
			public void success(ResponseGetGymReserveInfo response, Response resp) {
				waitingDlg.dismiss();
				// Each day becomes a tile with its date label and order info, tagged with the day
				// object and handled by this activity's onClick, which dispatches by view id.
				// Tiles are appended to llFieldList without clearing it first.
				if (response.getTotalItems() > 0) { // 有空闲场地
					List<GymReservePerDay> list = response.getItems();
					Iterator<GymReservePerDay> iterator = list.iterator();
					LayoutInflater inflater = LayoutInflater.from(GymDetailsActivity.this);
					while (iterator.hasNext()) {
						GymReservePerDay reservePerDay = (GymReservePerDay) iterator.next();
						View view = inflater.inflate(R.layout.list_item_reserve_field, null);
						TextView tvDate = (TextView) view.findViewById(R.id.tvDate);
						TextView tvNumber = (TextView) view.findViewById(R.id.tvNumber);
						String dateLabel = DidaTextUtils.getReserveFieldCustomDateLabel(reservePerDay.getOrderDate());
						tvDate.setText(dateLabel);
						tvNumber.setText(reservePerDay.getOrderInfo() + "");

						LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
						params.setMargins(0, 0, margin, 0);
						view.setLayoutParams(params);
						llFieldList.addView(view);
						view.setTag(reservePerDay);
						view.setOnClickListener(GymDetailsActivity.this);
					}
				}
			}
		});
	}

	/**
	 * Resets list data and paging state so the next request starts from page 1.
	 */
	private void clearList() {
		adapter.setListData(null);
		isLastPage = false;
		visibleLastIndex = 0;
		tvListInfo.setVisibility(View.GONE);
	}

	/**
	 * 更新List底部信息等
	 */
	private void updateListInfo(RetrofitError error) {
		// Footer states: fetching shows a loading text, an error shows its message, and otherwise
		// the last page with zero games hides the title and shows the no-games view; every other
		// case hides the footer text.
		if (isFetching) {
			tvListInfo.setVisibility(View.VISIBLE);
			tvListInfo.setText(R.string.msg_list_fetcthing);
		} else {
			if (error != null) {
				tvListInfo.setVisibility(View.VISIBLE);
				tvListInfo.setText(DidaDialogUtils.getConnectionErrorMsg(this, error));
			} else {
				tvGameType.setVisibility(View.VISIBLE);
				if (isLastPage) {
					if (totalItemCount <= 0) {
						tvListInfo.setVisibility(View.GONE);
						tvGameType.setVisibility(View.GONE);
						llNoGames.setVisibility(View.VISIBLE);
					} else {
						tvListInfo.setText("没有更多的球局了…");
						tvListInfo.setVisibility(View.GONE);
						llNoGames.setVisibility(View.GONE);
					}
				} else {
					tvListInfo.setVisibility(View.GONE);
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		// Title and back both close the screen; the other ids open screens or start a call.
		switch (v.getId()) {
		case R.id.tvTitle:
		case R.id.ivBack:
			finish();
			break;

		case R.id.llCreateNewGame:

			// Creating a game needs a logged-in user with bound account info; otherwise the user
			// is sent to log in or to complete their info first.
			if (CacheFacade.getCurrentUser(GymDetailsActivity.this) == null) { // 游客模式(如果没有登录则转入登陆界面)
				Intent intent = new Intent(GymDetailsActivity.this, LoginActivity.class);
				startActivity(intent);
			} else if (!CacheFacade.getCurrentUserInfo(GymDetailsActivity.this).isBinded()) { // 如果没有绑定，则转入绑定界面
				Intent intent = new Intent(GymDetailsActivity.this, CompleteUserInfoActivity.class);
				startActivity(intent);
			} else {
				// 跳转到创建球局界面
				Intent intent = new Intent(GymDetailsActivity.this, CreateGameActivityFirst.class);
				intent.putExtra("param_gym_of_game", gym);
				startActivity(intent);
			}

			break;

		case R.id.rlMoreDetails:
			Intent intent = new Intent(this, GymMoreDetailsActivity.class);
			intent.putExtra(GymMoreDetailsActivity.PARAM_GYM, gym);
			intent.putExtra(GymMoreDetailsActivity.PARAM_SPORTS_TYPE, sportsType);
			startActivity(intent);
			break;

		case R.id.rlGymNotSupportReserveSign:
			// 拨打球馆电话
			intent = DidaTelephonyUtils.getPhoneCallIntent(gym.getPhone());
			startActivity(intent);
			break;

		case R.id.llReserveField:
			if (CacheFacade.getCurrentUser(this) == null) { // 游客模式(如果没有登录则转入登陆界面)
				intent = new Intent(this, LoginActivity.class);
				startActivity(intent);
			} else {
				intent = new Intent(this, BookFieldActivity.class);
				intent.putExtra("param_gym", gym);
				startActivity(intent);
			}
			break;
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		int itemsLastIndex = adapter.getCount();
		// Position 0 is the header, 1..n are games and n+1 is the footer, so the check means the
		// footer is the last visible row. Example: with 10 games the footer sits at index 11.
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && visibleLastIndex == itemsLastIndex + 1 && !isFetching
				&& !isLastPage) {
			// Assumes full pages of 10: 10 loaded items request page 2, and 20 request page 3.
			int requestPage = adapter.getCount() / 10 + 1;
			fetchGymGames(requestPage);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Alpha is the header's scrolled distance divided by the image height minus the layer
		// height, capped at 1. Example: image 600px, layer 150px, scrolled 225px gives 225/450 =
		// 0.5.
		float scroll = -headerView.getTop();
		float sum = ivGymImage.getHeight() - colorLayer.getHeight();
		float alpha = 1;
		if (scroll < sum) {
			alpha = scroll / sum;
		}
		colorLayer.setAlpha(alpha);

		// Index of the last visible row, including header and footer rows, read by
		// onScrollStateChanged.
		visibleLastIndex = firstVisibleItem + visibleItemCount - 1;
	}
}

/*
 * Displays a profile screen for the user id passed in the launching intent, fetches that contact
 * from the server and fills in the portrait, name, gender, sport level, three counters and a grid
 * of sport tags. onCreate binds the views, then initData reads the id and sets labels depending on
 * whether it matches the cached current user, then getContactInfo requests the contact and
 * showContactInfo renders it. Clicks open a private chat, a timeline screen or the user's own
 * games and gyms, and add or remove the friendship through the server. All requests share one
 * waiting dialog, created on first use and reused afterwards.
 */
package com.lannovik.dida.droid;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.lannovik.dida.droid.app.App;
import com.lannovik.dida.droid.app.DidaBaseActivity;
import com.lannovik.dida.droid.eventbus.FriendEvent;
import com.lannovik.dida.droid.facade.CacheFacade;
import com.lannovik.dida.droid.rest.RestClient;
import com.lannovik.dida.droid.rest.model.Contact;
import com.lannovik.dida.droid.rest.model.RequestEmpty;
import com.lannovik.dida.droid.rest.model.ResponseGetContact;
import com.lannovik.dida.droid.rest.model.SportsTag;
import com.lannovik.dida.droid.rest.model.Tag;
import com.lannovik.dida.droid.rest.model.User;
import com.lannovik.dida.droid.rest.service.MeApiService;
import com.lannovik.dida.droid.rest.service.UserApiService;
import com.lannovik.dida.droid.util.DidaDialogUtils;
import com.lannovik.dida.droid.util.DidaImageUtils;
import com.lannovik.dida.droid.util.DidaLoginUtils;
import com.lannovik.dida.droid.util.DidaTelephonyUtils;
import com.lannovik.dida.droid.util.DidaUiUtils;
import com.lannovik.dida.droid.util.PicassoRoundTransformation;
import com.squareup.picasso.Picasso;

import de.greenrobot.event.EventBus;

import io.rong.imkit.RongIM;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class ContactActivity extends DidaBaseActivity implements
		View.OnClickListener {
	/**
	 * Intent extra key carrying the contact id as a long; when it is absent initData gets -1 and
	 * shows a data error alert.
	 */
	public static final String PARAM_CONTACT_ID = "param_contact_id";

	/**
	 * ARGB ring color passed to both the locally cropped default portrait and the Picasso round
	 * transformation, so both portraits get the same border.
	 */
	private static final int PORTRAIT_BORDER_COLOR = 0xfffafafa;

	/**
	 * Set by initData and compared with the cached user's id to tell the viewer's own profile from
	 * someone else's.
	 */
	private long contactId;
	/**
	 * Cached current user read in initData; null when nobody is cached, in which case the contact
	 * request is sent with an empty token.
	 */
	private User user;
	/**
	 * Null until the first successful fetch; the chat, timeline and friend click handlers check it
	 * before using it.
	 */
	private Contact contact;

	private ImageView ivPortrait;
	private TextView tvGameLocation;
	private TextView tvName;
	private ImageView ivGender;
	private TextView tvBasketballSportsGrade;
	private LinearLayout llFriend;
	private LinearLayout llCircle;
	private LinearLayout llPoint;
	private TextView tvFriendCount;
	private TextView tvCircleCount;
	private TextView tvPoints;
	private TextView tvFriendTitle;
	private TextView tvCircleTitle;
	private TextView tvPointTitle;
	private RelativeLayout rlMyGames;
	private RelativeLayout rlMyGyms;
	private LinearLayout llSendMessage;
	private ImageView ivSendMessage;
	private LinearLayout llFriendAction;
	private ImageView ivFriendAction;
	private TextView tvFriendAction;
	private RelativeLayout rlDidaLife;
	private ImageView ivBack;
	private GridView gvTags;
	private FrameLayout flBottom;
	private View line;

	/**
	 * Shared by the contact fetch and both friend requests; each callback dismisses it on success
	 * and on failure.
	 */
	private Dialog waitingDlg;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_contact);
		// initView has to run first because initData writes into the title views it looks up.
		initView();
		initData();
		getContactInfo();
	}

	private void initView() {
		ivPortrait = (ImageView) findViewById(R.id.ivPortrait);
		tvName = (TextView) findViewById(R.id.tvName);
		ivGender = (ImageView) findViewById(R.id.ivGender);
		tvGameLocation = (TextView) findViewById(R.id.tv_game_location);
		tvBasketballSportsGrade = (TextView) findViewById(R.id.tvBasketballSportsGrade);
		llSendMessage = (LinearLayout) findViewById(R.id.llSendMessage);
		ivSendMessage = (ImageView) findViewById(R.id.ivSendMessage);
		llFriendAction = (LinearLayout) findViewById(R.id.llFriendAction);
		ivFriendAction = (ImageView) findViewById(R.id.ivFriendAction);
		tvFriendAction = (TextView) findViewById(R.id.tvFriendAction);
		tvFriendTitle = (TextView) findViewById(R.id.tv_friend_title);
		tvCircleTitle = (TextView) findViewById(R.id.tv_circle_title);
		tvPointTitle = (TextView) findViewById(R.id.tv_point_title);
		gvTags = (GridView) findViewById(R.id.gvTags);
		rlMyGames = (RelativeLayout) findViewById(R.id.rlMyGames);
		rlMyGyms = (RelativeLayout) findViewById(R.id.rlMyGyms);
		flBottom = (FrameLayout) findViewById(R.id.flBottom);
		line = (View) findViewById(R.id.line);
		llFriend = (LinearLayout) findViewById(R.id.ll_friend);
		llCircle = (LinearLayout) findViewById(R.id.ll_circle);
		llPoint = (LinearLayout) findViewById(R.id.ll_point);
		tvFriendCount = (TextView) findViewById(R.id.tv_friend_count);
		tvCircleCount = (TextView) findViewById(R.id.tv_circle_count);
		tvPoints = (TextView) findViewById(R.id.tv_points);
		rlDidaLife = (RelativeLayout) findViewById(R.id.rlDidaLife);
		ivBack = (ImageView) findViewById(R.id.ivBack);

		// onClick tells these nine views apart by id; the portrait, tag grid and counters have no
		// listener of their own.
		llFriend.setOnClickListener(this);
		llCircle.setOnClickListener(this);
		llPoint.setOnClickListener(this);
		ivBack.setOnClickListener(this);
		llSendMessage.setOnClickListener(this);
		llFriendAction.setOnClickListener(this);
		rlDidaLife.setOnClickListener(this);
		rlMyGames.setOnClickListener(this);
		rlMyGyms.setOnClickListener(this);

	}

	private void initData() {
		contactId = this.getIntent().getLongExtra(PARAM_CONTACT_ID, -1);
		if (contactId < 0) {
			DidaDialogUtils.showAlert(this, R.string.str_data_error);
			return;
		}
		user = CacheFacade.getCurrentUser(this);
		// On the viewer's own profile the counters read friends, circles and sweat points, the
		// games and gyms rows appear, and the bottom bar and divider are hidden. Other profiles
		// label the counters height, weight and age instead.
		if (user != null && contactId == user.getUserId()) {
			tvFriendTitle.setText("好友");
			tvCircleTitle.setText("圈子");
			tvPointTitle.setText("汗水");
			rlMyGames.setVisibility(View.VISIBLE);
			rlMyGyms.setVisibility(View.VISIBLE);
			flBottom.setVisibility(View.GONE);
			line.setVisibility(View.GONE);
		} else {
			tvFriendTitle.setText("身高");
			tvCircleTitle.setText("体重");
			tvPointTitle.setText("年龄");
		}
	}

	private void getContactInfo() {
		// The dialog is reused rather than rebuilt, so repeated refreshes do not stack several
		// dialogs.
		if (waitingDlg == null) {
			waitingDlg = DidaDialogUtils.showWaitingDialog(this);
		} else {
			waitingDlg.show();
		}
		UserApiService api = RestClient.getUserApiService();
		String token = "";
		if (user != null) {
			token = user.getToken();
		}
		api.getContact(token, contactId, new Callback<ResponseGetContact>() {

			@Override
			public void failure(RetrofitError error) {
				waitingDlg.dismiss();
				DidaDialogUtils.showConnectionErrorAlert(ContactActivity.this,
						error);
			}

			@Override
			public void success(ResponseGetContact response, Response responseRaw) {
				waitingDlg.dismiss();
				// The contact is stored before rendering so later clicks can read it.
				contact = response.getItem();
				showContactInfo();
			}
		});

	}

	private void showContactInfo() {
		// The 86dp and 1dp values are converted to pixels once and passed to both portrait paths.
		int borderWidth = DidaTelephonyUtils.dp2px(this, 86);
		int circleBorderWidth = DidaTelephonyUtils.dp2px(this, 1);

		String picUrl = contact.getPictureUrl();
		// A null or empty URL falls back to the bundled default head, cropped locally; otherwise
		// Picasso loads the URL, fits it to the view and rounds it with the same border.
		if (TextUtils.isEmpty(picUrl)) {
			ivPortrait
					.setImageBitmap(DidaImageUtils
							.getCircleCroppedBitmapWithBorder(this,
									R.drawable.my_img_default_head,
									borderWidth, PORTRAIT_BORDER_COLOR,
									circleBorderWidth));
		} else {
			Picasso.with(this)
					.load(picUrl)
					.fit()
					.transform(
							new PicassoRoundTransformation(borderWidth,
									PORTRAIT_BORDER_COLOR, circleBorderWidth))
					.into(ivPortrait);
		}

		tvGameLocation.setText(App.getInstance().getString(
				R.string.str_game_location)
				+ contact.getPositionName());
		tvName.setText(contact.getNameToDisplay());
		// Gender 1 shows the male icon; any value other than 0 or 1 hides the icon.
		switch (contact.getGender()) {
		case 0:
			// female
			ivGender.setImageResource(R.drawable.my_icon_female);
			ivGender.setVisibility(View.VISIBLE);
			break;
		case 1:
			ivGender.setImageResource(R.drawable.my_icon_male);
			ivGender.setVisibility(View.VISIBLE);
			break;
		default:
			ivGender.setVisibility(View.GONE);
			break;
		}

		// The level at index 0 feeds both the grade text and the tag grid below; if it or its
		// level name is null, the default level string is shown.
		SportsTag sportsTag = contact.getSportsLevel(0);
		if (sportsTag != null) {
			if (sportsTag.getLevelName() != null) {
				tvBasketballSportsGrade.setText(getString(R.string.str_sport_level_title) +  sportsTag.getLevelName());
			} else {
				tvBasketballSportsGrade.setText(getString(R.string.str_sport_level_default));
			}
		} else {
			tvBasketballSportsGrade.setText(getString(R.string.str_sport_level_default));
		}

		// Reads the cached user again instead of using the field, and hides chat and friend
		// actions on the viewer's own profile.
		if (CacheFacade.getCurrentUser(this) != null
				&& CacheFacade.getCurrentUser(this).getUserId() == contactId) {
			llSendMessage.setVisibility(View.GONE);
			llFriendAction.setVisibility(View.GONE);
		} else {
			llSendMessage.setVisibility(View.VISIBLE);
			llFriendAction.setVisibility(View.VISIBLE);
			ivSendMessage.setImageResource(R.drawable.ic_send_message);
			// The remove action is shown only when isFriend is true and friendState equals 2;
			// every other combination shows add. onClick uses the same test to pick the request.
			if (contact.isFriend() && 2 == contact.getFriendState()) {
				ivFriendAction.setImageResource(R.drawable.ic_remove_friend);
				tvFriendAction.setText(R.string.str_remove_friend);
			} else {
				ivFriendAction.setImageResource(R.drawable.ic_add_friend);
				tvFriendAction.setText(R.string.str_add_friend);
			}
		}
		// Uses the same own-profile test as initData, so each counter value matches the title that
		// initData gave it.
		if (user != null && contactId == user.getUserId()) {
			tvFriendCount.setText(contact.getFriendCntString());
			tvCircleCount.setText(contact.getGroupCntString());
			tvPoints.setText(contact.getPointsString());
		} else {
			tvFriendCount.setText(contact.getHeightString());
			tvCircleCount.setText(contact.getWeightString());
			tvPoints.setText(contact.getAgeString());
		}

		// Each tag becomes one map whose single key is bound to R.id.tvSportsTag; with no sport
		// level or no tags the grid gets an empty adapter.
		ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
		if (sportsTag != null && sportsTag.getSportTypeTags() != null) {
			List<Tag> tagList = sportsTag.getSportTypeTags();
			for (Tag tag : tagList) {
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("tvSportsTag", tag.getLabel());
				list.add(map);
			}
		}
		SimpleAdapter adapter = new SimpleAdapter(this, list,
				R.layout.grid_item_sports_tag, new String[] { "tvSportsTag" },
				new int[] { R.id.tvSportsTag });
		gvTags.setAdapter(adapter);
		DidaUiUtils.setGridViewHeightBasedOnChildren(gvTags, 4,
				DidaTelephonyUtils.dp2px(this, 8));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.llSendMessage:
			// Chat needs a login and is opened with the contact's id as a string and its display
			// name as the title. It does nothing until the contact has loaded.
			if (DidaLoginUtils.isLogin(this)) {
				if (RongIM.getInstance() != null && contact != null) {
					RongIM.getInstance().startPrivateChat(this,
							String.valueOf(contact.getId()),
							contact.getNameToDisplay());
				}
			} else {
				DidaLoginUtils.login(this);
			}
			break;
		case R.id.ivBack:
			finish();
			break;
		// These rows are only made visible on the viewer's own profile in initData, and they open
		// screens that take no extras.
		case R.id.rlMyGames:
			Intent intent = new Intent(ContactActivity.this,
					MyGamesTabActivity.class);
			startActivity(intent);
			break;
		case R.id.rlMyGyms:
			Intent intent1 = new Intent(ContactActivity.this,
					MyGymsTabActivity.class);
			startActivity(intent1);
			break;
		case R.id.rlDidaLife:
			if (DidaLoginUtils.isLogin(this)) {
				if (contact != null) {
					Intent intent2 = new Intent(ContactActivity.this,
							ContactTimelineActivity.class);
					// Passes the id and the whole contact object as extras.
					intent2.putExtra("param_user_id", contact.getId());
					intent2.putExtra("param_contact", contact);
					startActivity(intent2);
				}
			} else {
				DidaLoginUtils.login(this);
			}
			break;
		case R.id.llFriendAction:
			// The checks run in order: login first, then a loaded contact, and only then the
			// waiting dialog, so an early exit never leaves the dialog showing.
			if (!DidaLoginUtils.isLogin(this)) {
				DidaLoginUtils.login(this);
				break;
			}
			// contact info not loaded yet
			if (contact == null) {
				break;
			}
			if (waitingDlg == null) {
				waitingDlg = DidaDialogUtils.showWaitingDialog(this);
			} else {
				waitingDlg.show();
			}
			// The API service is built with the token of the user currently in the cache.
			MeApiService meApiService = RestClient
					.getMeApiService(CacheFacade.getCurrentUser(this).getToken());

			// Only a confirmed friend (isFriend with state 2) is removed; any other state sends an
			// add request.
			if (contact.isFriend() && 2 == contact.getFriendState()) {
				//删除好友请求

				meApiService.deleteFriend(CacheFacade.getCurrentUser(this).getUserId(),contactId,new Callback<Response>() {

					@Override
					public void failure(RetrofitError error) {
						waitingDlg.dismiss();
						DidaDialogUtils.showConnectionErrorAlert(
								ContactActivity.this, error);
					}

					@Override
					public void success(Response item, Response responseRaw) {
						waitingDlg.dismiss();
						// 刷新页面数据
						getContactInfo();
						// Tells other subscribers that a friend was removed; the event is posted
						// after the refetch has started, not after it finishes.
						EventBus.getDefault().post(FriendEvent.DELECTFRIEND);
						// 发送更新消息
					}
				});

			} else {
				// 发送加为好友的服务器请求
				meApiService.requestToAddFriend(contactId, new RequestEmpty(),
						new Callback<Response>() {
							@Override
							public void failure(RetrofitError error) {
								waitingDlg.dismiss();
								DidaDialogUtils.showConnectionErrorAlert(
										ContactActivity.this, error);
							}

							@Override
							public void success(Response item,
									Response responseRaw) {
								waitingDlg.dismiss();
								DidaDialogUtils.showAlert(ContactActivity.this,
										"添加好友申请已发出");
								ivFriendAction
										.setImageResource(R.drawable.ic_add_friend);
								tvFriendAction
										.setText(R.string.str_apply_send);
								llFriendAction.setEnabled(false);
							}

						});
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a result for request code 101 that returns RESULT_OK reloads the page; other
		// results are ignored.
		if (requestCode == 101 && resultCode == RESULT_OK) {
			Refresh();
		}
	}

	private void Refresh() {
		// initData runs again before the fetch so the id, the cached user and the own-profile
		// labels are re-read and not left stale.
		initData();
		getContactInfo();
	}
}

/*
 * Hosts the main screen: a ViewPager of fragments from FragmentAdapter kept in step with a row of
 * radio buttons. A page change checks the matching button, and a button click moves the page
 * without animation. handleIntent runs from both onCreate and onNewIntent; it picks a tab from
 * PARAM_SELECT_TAB or a notification extra, and may redirect to MyProfileActivity or
 * LoginActivity. A refresh flag in CacheFacade makes onResume redraw the pages once, and two back
 * presses within two seconds stop LocationService and exit the process.
 */
package com.lannovik.dida.droid.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.lannovik.dida.droid.R;
import com.lannovik.dida.droid.adapter.FragmentAdapter;
import com.lannovik.dida.droid.app.App;
import com.lannovik.dida.droid.facade.CacheFacade;
import com.lannovik.dida.droid.service.LocationService;
import com.lannovik.dida.droid.ui.login.LoginActivity;
import com.lannovik.dida.droid.ui.me.MyProfileActivity;
import com.lannovik.dida.droid.util.DidaLoginUtils;
import com.lannovik.dida.droid.util.DidaDialogUtils;
import com.lannovik.dida.droid.util.Logger;
import com.lannovik.dida.droid.thirdplatform.umeng.UmengManager;
import com.umeng.analytics.MobclickAgent;

public class MainTabActivity extends FragmentActivity implements View.OnClickListener {
	/**
	 * Tab indices. They are both ViewPager page positions and the cases used in checkPosition and
	 * onPageSelected.
	 */
	public static final int TAB_CIRCLE = 0;
	public static final int TAB_GYM = 1;
	public static final int TAB_DISCOVER = 2;
	public static final int TAB_MESSAGE = 3;
	public static final int TAB_ME = 4;
	public static final String PARAM_SELECT_TAB = "param_select_tab";
	public static final String PARAM_IS_EDIT_PROFILE = "param_is_edit_profile";
	/**
	 * Tab requested by the last intent. It stays -1 when none was requested, and onCreate then
	 * applies DEFAULT_SELECT_TAB.
	 */
	private int position = -1;

	private static final long TIME_OF_TWO_BACK_TO_QUIT = 2 * 1000;
	private static final int DEFAULT_SELECT_TAB = TAB_DISCOVER;

	private ViewPager viewPager;
	private RadioButton rbDiscover;
	private RadioButton rbGym;
	private RadioButton rbMessage;
	private RadioButton rbMe;
	private RadioButton rbCircle;
	private RadioButton rbGame;

	private FragmentAdapter adapter;

	private TextView tvMessageNo;

	/**
	 * Tab to restore when a click on the message tab is refused for a user who is not logged in.
	 */
	private int lastCheckedPosition;

	private long backKeyPressTime = 0;


	@Override
	protected void onNewIntent(Intent intent) {
		Logger.i("结果onNewIntent()");

		handleIntent(intent);
		super.onNewIntent(intent);
	}

	/**
	 * Needs viewPager and adapter, so onCreate calls it after initView. A notification extra first
	 * selects the message tab and asks for login if needed. An explicit PARAM_SELECT_TAB then
	 * overrides that, but only when it falls within the adapter's range: 4 selects TAB_ME, while
	 * -1 is ignored.
	 */
	private void handleIntent(Intent intent) {
		boolean isShowEditProfile = CacheFacade.isShowEditProfile(this);

		if (isShowEditProfile && CacheFacade.getCurrentUser(this) != null) {// 显示编辑属性标志，并且已经登录
			Intent newIntent = new Intent(this, MyProfileActivity.class);
			newIntent.putExtra("param_my_profile", false);
			startActivity(newIntent);
			finish();
		}

		if (intent != null) {
			Bundle bun = intent.getExtras();
			if (bun != null && "notification".equals(bun.getString("view"))) {
				position = TAB_MESSAGE;
				lastCheckedPosition = TAB_MESSAGE;
				viewPager.setCurrentItem(TAB_MESSAGE);
				if (CacheFacade.getCurrentUser(this) == null) {
					Intent newIntent = new Intent(this, LoginActivity.class);
					startActivity(newIntent);
				}
			}
		}

		// 指定跳转Tab
		if (intent != null) {
			if (intent.hasExtra(PARAM_SELECT_TAB)) {
				position = intent.getIntExtra(PARAM_SELECT_TAB, -1);
				if(position > -1 && position < adapter.getCount()){
					lastCheckedPosition = position;
					viewPager.setCurrentItem(position);
				}
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main_tab);

		initView();
		addListener();
		handleIntent(this.getIntent());
		if(-1 == position){
			lastCheckedPosition = DEFAULT_SELECT_TAB;
			viewPager.setCurrentItem(DEFAULT_SELECT_TAB);
		}
		UmengManager.getInstance().upDateApp(this);
	}

	private void initView() {
		viewPager = (ViewPager) findViewById(R.id.viewpager);
		rbDiscover = (RadioButton) findViewById(R.id.rbDiscover);
		rbGym = (RadioButton) findViewById(R.id.rbGym);
		rbMessage = (RadioButton) findViewById(R.id.rbMessage);
		rbMe = (RadioButton) findViewById(R.id.rbMe);
		rbCircle = (RadioButton) findViewById(R.id.rbCircle);

		rbGym.setOnClickListener(this);
		rbMessage.setOnClickListener(this);
		rbMe.setOnClickListener(this);
		rbCircle.setOnClickListener(this);
		rbDiscover.setOnClickListener(this);
		findViewById(R.id.btnHomeAdd).setOnClickListener(this);

		adapter = new FragmentAdapter(getSupportFragmentManager());
		viewPager.setAdapter(adapter);
		// Keeps every page alive off screen, so switching tabs never recreates a fragment.
		viewPager.setOffscreenPageLimit(adapter.getCount());

		tvMessageNo = (TextView) findViewById(R.id.tvMessageNo);
	}

	private void addListener() {
		// Keeps the radio buttons in step when the page changes, whether by swipe or by
		// setCurrentItem.
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int id) {
				switch (id) {

				case TAB_GYM:
					rbGym.setChecked(true);
					break;
				case TAB_MESSAGE:
					rbMessage.setChecked(true);
					break;
				case TAB_DISCOVER:
					rbDiscover.setChecked(true);
					break;
				case TAB_CIRCLE:
					rbCircle.setChecked(true);
					break;
				case TAB_ME:
					rbMe.setChecked(true);
					break;

				}

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}
		});
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.rbCircle:
			lastCheckedPosition = TAB_CIRCLE;
			viewPager.setCurrentItem(TAB_CIRCLE, false);
			break;
		case R.id.rbGym:
			lastCheckedPosition = TAB_GYM;
			viewPager.setCurrentItem(TAB_GYM, false);
			break;
		case R.id.rbDiscover:
			lastCheckedPosition = TAB_DISCOVER;
			viewPager.setCurrentItem(TAB_DISCOVER, false);
			break;
		case R.id.rbMessage:
			// A logged-in user opens the message tab and the unread badge is hidden. Anyone else
			// stays on the previous tab, whose button is checked again because the click already
			// checked the message button, and is sent to login with the message tab requested for
			// the return.
			if (DidaLoginUtils.isLogin()) {// 已经登录
				lastCheckedPosition = TAB_MESSAGE;
				updateMessageNo(0,false);
				viewPager.setCurrentItem(TAB_MESSAGE, false);
			} else {
				checkPosition(lastCheckedPosition);
				viewPager.setCurrentItem(lastCheckedPosition, false);

				Intent intent = new Intent(this, LoginActivity.class);
				intent.putExtra(LoginActivity.PARAM_LOGIN_AT_START, true);
				intent.putExtra(MainTabActivity.PARAM_SELECT_TAB, MainTabActivity.TAB_MESSAGE);
				startActivity(intent);
			}
			break;
		case R.id.rbMe:
			lastCheckedPosition = TAB_ME;
			viewPager.setCurrentItem(TAB_ME, false);
			break;
		case R.id.btnHomeAdd:
			DidaDialogUtils.showHomePageAdd(this);
			break;

		}

	}

	/**
	 * Checks the radio button for a tab index. Unknown values check the discover button, matching
	 * DEFAULT_SELECT_TAB.
	 */
	private void checkPosition(int lastCheckedPosition) {
		switch (lastCheckedPosition) {
		case TAB_CIRCLE:
			rbCircle.setChecked(true);
			break;
		case TAB_GYM:
			rbGym.setChecked(true);
			break;
		case TAB_DISCOVER:
			rbDiscover.setChecked(true);
			break;
		case TAB_MESSAGE:
			rbMessage.setChecked(true);
			break;
		case TAB_ME:
			rbMe.setChecked(true);
			break;
		default:
			rbDiscover.setChecked(true);
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			long currentTime = System.currentTimeMillis();
			// The first press records its time and shows a toast. A second press within 2000 ms
			// quits: presses at 0 ms and 1500 ms exit, while presses at 0 ms and 2500 ms only show
			// the toast again. The back key is always consumed.
			if (currentTime - backKeyPressTime < TIME_OF_TWO_BACK_TO_QUIT) {
				Intent intent = new Intent(App.getInstance().getContext(), LocationService.class);
				stopService(intent);
				finish();
				System.exit(0);
			} else {
				Toast.makeText(this,R.string.toast_press_back_again_to_quit, Toast.LENGTH_SHORT).show();
				backKeyPressTime = currentTime;
			}
			handled = true;
		} else {
			handled = super.onKeyDown(keyCode, event);
		}

		return handled;

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onResume()
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// The flag is cleared before refreshing, so each setting of it causes one refresh.
		if (CacheFacade.isNeedRefreshMainPage()) {
			CacheFacade.setNeedRefreshMainPage(false);
			adapter.notifyDataSetChanged();
		}
		MobclickAgent.onResume(this);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onPause()
	 */
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/**
	 * Shows the unread count badge: zero or less hides it, 1 to 99 show the number, and larger
	 * values show "99+". With onlyUpdateMessage true, only the text changes, so a hidden badge
	 * stays hidden.
	 */
	public void updateMessageNo(int number, boolean onlyUpdateMessage) {
		if (number <= 0) {
			tvMessageNo.setVisibility(View.GONE);
		} else if (number <= 99) {
			tvMessageNo.setText(number + "");
			if(!onlyUpdateMessage) {
				tvMessageNo.setVisibility(View.VISIBLE);
			}
		} else {
			tvMessageNo.setText("99+");
			if (!onlyUpdateMessage) {
				tvMessageNo.setVisibility(View.VISIBLE);
			}
		}
	}

	public void setSelectItem(int position){
		viewPager.setCurrentItem(position);
	}
}

/*
 * Runs the launch screen: a chained intro animation, an optional server-supplied ad, and a
 * background auto-login, then opens the guide or the main tab screen. Leaving depends on two
 * static flags. isShowAD is set when the ad timer runs out, and isToMain is set when login
 * finishes or there is no saved login. Whichever of the handler or getUserInfo sets its flag
 * second calls goNextActivity, unless isToOut shows the user left through an ad link; onRestart
 * then resumes the check. A push notification passed in as JSON can send the user to a detail
 * screen after login.
 */
package com.lannovik.dida.droid.activity;

import android.animation.Animator;
import android.animation.TypeEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.Gson;
import com.lannovik.dida.droid.R;
import com.lannovik.dida.droid.app.App;
import com.lannovik.dida.droid.app.DidaBaseActivity;
import com.lannovik.dida.droid.bean.AD;
import com.lannovik.dida.droid.bean.Information;
import com.lannovik.dida.droid.bean.Point;
import com.lannovik.dida.droid.bean.UmNotification;
import com.lannovik.dida.droid.bean.User;
import com.lannovik.dida.droid.config.ChannelEnum;
import com.lannovik.dida.droid.facade.CacheFacade;
import com.lannovik.dida.droid.headline.HeadLineDetailActivity;
import com.lannovik.dida.droid.rest.RestClient;
import com.lannovik.dida.droid.rest.model.RequestDeviceInfo;
import com.lannovik.dida.droid.rest.model.RequsetLogin;
import com.lannovik.dida.droid.rest.model.ResponseAD;
import com.lannovik.dida.droid.rest.model.ResponseGetContact;
import com.lannovik.dida.droid.rest.model.ResponseLogin;
import com.lannovik.dida.droid.rest.service.MeApiService;
import com.lannovik.dida.droid.rest.service.UserApiService;
import com.lannovik.dida.droid.service.LocationService;
import com.lannovik.dida.droid.thirdplatform.fresco.ImageLoader;
import com.lannovik.dida.droid.util.DidaRongCloudUtils;
import com.lannovik.dida.droid.util.DidaSecurityUtils;
import com.lannovik.dida.droid.util.DidaTelephonyUtils;
import com.lannovik.dida.droid.util.PackageUtils;
import com.lannovik.dida.droid.util.SPUtil;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Request;
import retrofit.client.Response;

/**
 * Implements AnimatorUpdateListener so that onAnimationUpdate can turn huoxing2 to follow its
 * curved path while the Bezier animator moves it.
 */
public class SplashActivity extends DidaBaseActivity implements ValueAnimator.AnimatorUpdateListener {

	/**
	 * Shown last in the intro: wenzi when the xingxing rotation ends, and kouhao 300 ms later
	 * through handler message 101.
	 */
	private ImageView wenzi, kouhao;

	/**
	 * Intro images; each becomes visible or animates only when the step before it ends (see
	 * statAminan).
	 */
	private ImageView huoxing1, huoxing2, faguangdian, guangquan, xingxing,
			lanqiu;

	/**
	 * Moves huoxing2 along a quadratic curve. It is built in statAminan but started only from
	 * huoxing1's translate end callback.
	 */
	ValueAnimator valueAnimator;

	/**
	 * Screen size in pixels, read in statAminan; used for the path points and for the rotation
	 * threshold in onAnimationUpdate.
	 */
	int width, height;

	/**
	 * Delay before the first LOAD_AD message, and again for the single extension when the ad image
	 * has loaded.
	 */
	private static final int SPLASH_LASTS_MS = 3 * 1000;
	/**
	 * These flags are static, so they keep their values for the life of the process. onCreate
	 * resets them for each new splash.
	 */
	private static boolean isLoadADFinish = false;
	/**
	 * Set by the handler once the ad time is over; navigation needs it together with isToMain.
	 */
	private static boolean isShowAD = false;
	/**
	 * True while the user is away in another app after tapping an ad link; it blocks navigation
	 * until onRestart clears it.
	 */
	private static boolean isToOut = false;
	/**
	 * True once login has finished, or right away when no saved login exists.
	 */
	private static boolean isToMain = false;
	/**
	 * Intent extra key whose value is parsed as UmNotification JSON in onCreate.
	 */
	public static final String PARMA_MESSAGE_CONTENT = "parma_message_content";

	/**
	 * Must match case 100 in the handler.
	 */
	private static final int LOAD_AD =100;

	/**
	 * Stays null unless the launching intent carried PARMA_MESSAGE_CONTENT; getUserInfo uses it to
	 * choose between toOtherActivity and normal navigation.
	 */
	private UmNotification notification;

	private SimpleDraweeView sdvAD;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent service = new Intent(App.getInstance().getContext(), LocationService.class);
		startService(service);

		setContentView(R.layout.activity_splash);

		apiService = RestClient.getUserApiService();

		huoxing1 = (ImageView) findViewById(R.id.imageView);
		huoxing2 = (ImageView) findViewById(R.id.imageView2);
		faguangdian = (ImageView) findViewById(R.id.shanguang);
		guangquan = (ImageView) findViewById(R.id.guangquan);
		lanqiu = (ImageView) findViewById(R.id.logo);
		xingxing = (ImageView) findViewById(R.id.xingxing);
		wenzi = (ImageView) findViewById(R.id.imageView3);
		kouhao = (ImageView) findViewById(R.id.imageView4);

		// Starts the intro chain; the views above must be looked up first because the listeners
		// use them.
		statAminan();

		// Clears the cached user and user info so that only this launch's login fills them;
		// getUserInfo later reads the token from the current user.
		CacheFacade.setCurrentUser(this, null);
		CacheFacade.setCurrentUserInfo(App.getInstance().getContext(), null);

		Intent intentMessage = getIntent();
		if (intentMessage.hasExtra(PARMA_MESSAGE_CONTENT)) {
			String message = intentMessage.getStringExtra(PARMA_MESSAGE_CONTENT);
			Gson gson = new Gson();
			notification = gson.fromJson(message, UmNotification.class);
		}

		// Resets the static flags before getAD and launch, because a previous splash in the same
		// process may have left them set.
		isLoadADFinish = false;
		isShowAD = false;
		isToOut = false;
		isToMain = false;
		getAD();
		launch();
	}

	/**
	 * Picks a logo from the channel metadata value and hides the view for any other channel.
	 */
	private void setChannelLogo() {
		ImageView ivChannelLogo = (ImageView) findViewById(R.id.iv_channel_logo);
		String channel = App.getInstance().getApplicationMetadata(App.getInstance().getContext(), "UMENG_CHANNEL");
		switch (channel) {
			case "360":
				ivChannelLogo.setImageResource(R.drawable.channel_logo_360);
				break;
			case "sanx":
				ivChannelLogo.setImageResource(R.drawable.channel_logo_samsung);
				break;
			case "uc":
				ivChannelLogo.setImageResource(R.drawable.channel_logo_uc);
				break;
			default:
				ivChannelLogo.setVisibility(View.GONE);
		}
	}

	/**
	 * Chains the intro: huoxing1 slides left and down for 500 ms, then huoxing2 follows the curve
	 * for 400 ms. Next faguangdian scales up for 200 ms, after which lanqiu changes image,
	 * guangquan pulses and xingxing spins for 600 ms. Finally wenzi appears, and kouhao follows
	 * 300 ms later.
	 */
	private void statAminan() {

		WindowManager wm = (WindowManager) this
				.getSystemService(Context.WINDOW_SERVICE);

		width = wm.getDefaultDisplay().getWidth();
		height = wm.getDefaultDisplay().getHeight();

		TranslateAnimation translateAnimatio = new TranslateAnimation(0, -width,
				0, 400);
		translateAnimatio.setDuration(500);

		// Keeps huoxing1 at its end position after the slide instead of snapping back.
		translateAnimatio.setFillAfter(true);

		translateAnimatio.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				huoxing2.setVisibility(View.VISIBLE);

				// valueAnimator is assigned further down in this method; this callback runs only
				// after the 500 ms slide, by which time it is set.
				valueAnimator.start();
			}
		});

		huoxing1.startAnimation(translateAnimatio);

		int[] position = new int[2];

		huoxing2.getLocationInWindow(position);

		// The control point sits at 3/4 width and half height. On 1080x1920 it is (810, 960), the
		// start is (0, 1440) and the end is (216, 320).
		int pointX = width / 4 * 3;
		int pointY = height / 2;

		Point controllPoint = new Point(pointX, pointY);

		valueAnimator = ValueAnimator.ofObject(new BezierEvaluator(
				controllPoint), new Point(0, height / 4 * 3), new Point(width
				/ 5, height / 6));

		valueAnimator.setDuration(400);

		// This listener moves the view; the second listener added below (this activity) rotates it
		// on the same frames.
		valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				Point point = (Point) animation.getAnimatedValue();

				huoxing2.setX(point.x);
				huoxing2.setY(point.y);
			}
		});
		valueAnimator.setTarget(huoxing2);

		valueAnimator.addUpdateListener(this);

		valueAnimator.addListener(new Animator.AnimatorListener() {

			@Override
			public void onAnimationStart(Animator animation) {

			}

			@Override
			public void onAnimationRepeat(Animator animation) {

			}

			@Override
			public void onAnimationEnd(Animator animation) {

				huoxing2.setVisibility(View.GONE);
				lanqiu.setVisibility(View.VISIBLE);

				// Scales faguangdian to three times its size around its own centre.
				ScaleAnimation scale1 = new ScaleAnimation(1f, 3f, 1f, 3f,
						Animation.RELATIVE_TO_SELF, 0.5f,
						Animation.RELATIVE_TO_SELF, 0.5f);

				scale1.setDuration(200);

				scale1.setAnimationListener(new Animation.AnimationListener() {

					@Override
					public void onAnimationStart(Animation animation) {

					}

					@Override
					public void onAnimationRepeat(Animation animation) {

					}

					@Override
					public void onAnimationEnd(Animation animation) {

						lanqiu.setImageResource(R.drawable.logo);
						guangquan.setVisibility(View.VISIBLE);
						// The ring pulses by scaling up and fading at the same time; see
						// initAnimationSet.
						guangquan.startAnimation(initAnimationSet());

						RotateAnimation rotat = new RotateAnimation(0, 360,
								Animation.RELATIVE_TO_SELF, 0.5f,
								Animation.RELATIVE_TO_SELF, 0.5f);

						rotat.setDuration(600);

						xingxing.setVisibility(View.VISIBLE);

						rotat.setAnimationListener(new Animation.AnimationListener() {

							@Override
							public void onAnimationStart(Animation animation) {

							}

							@Override
							public void onAnimationRepeat(Animation animation) {

							}

							@Override
							public void onAnimationEnd(Animation animation) {
								wenzi.setVisibility(View.VISIBLE);
								// Message 101 only makes kouhao visible; it does not affect
								// navigation.
								handler.sendEmptyMessageDelayed(101, 300);
							}
						});

						xingxing.startAnimation(rotat);
					}
				});

				faguangdian.setVisibility(View.VISIBLE);
				faguangdian.startAnimation(scale1);
			}

			@Override
			public void onAnimationCancel(Animator animation) {

			}
		});

	}

	/**
	 * Angles huoxing2 from its current position. In the upper half of the screen the angle is
	 * negative and scaled by 160, and in the lower half it is positive and scaled by 180. Example:
	 * at (216, 320) on a 1920-high screen, y is below 960, y / x on ints is 1, and
	 * atan(1)/3.14*160 gives about -40 degrees.
	 */
	@Override
	public void onAnimationUpdate(ValueAnimator animation) {
		Point r = (Point) animation.getAnimatedValue();

		int x = r.x;
		int y = r.y;
		double du;

		// A zero x would make the int division y / x throw, so it is replaced by 1.
		if (x == 0)
			x = 1;

		if (y < height / 2) {
			du = -Math.atan(y / x) / 3.14 * 160;
		} else {
			du = Math.atan(y / x) / 3.14 * 180;
		}

		huoxing2.setRotation((float) du);
	}

	/**
	 * Builds the pulse for guangquan: grows to 1.5x around its centre while fading to 0.1 alpha,
	 * each lasting 200 ms with a repeat count of 3. true makes both children share the set's
	 * interpolator.
	 */
	private AnimationSet initAnimationSet() {
		AnimationSet as = new AnimationSet(true);

		ScaleAnimation sa = new ScaleAnimation(1f, 1.5f, 1f, 1.5f,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);

		sa.setDuration(200);
		sa.setRepeatCount(3);

		AlphaAnimation aa = new AlphaAnimation(1.0f, 0.1f);
		aa.setDuration(200);
		aa.setRepeatCount(3);

		as.addAnimation(sa);
		as.addAnimation(aa);

		return as;
	}

	/**
	 * Sends device details (channel number from ChannelEnum, serial, version, screen size, device
	 * type 0) to the server; both outcomes are ignored.
	 */
	private void postClientInfo() {
		RequestDeviceInfo info = new RequestDeviceInfo();
		String channelName = App.getInstance().getApplicationMetadata(App.getInstance().getContext(),"UMENG_CHANNEL");
		int channelValue=ChannelEnum.getChannelValue(channelName);
		info.setChannel(channelValue);
		info.setDeviceId(DidaTelephonyUtils.getSn(App.getInstance().getContext())); //设备号
		info.setDeviceType(0);
		info.setVersion(PackageUtils.getVersionName(App.getInstance().getContext()));//版本号
		info.setResolutionHeight(DidaTelephonyUtils.getDeviceDisplayHeight(App.getInstance().getContext()));//分辨率高
		info.setResolutionWidth(DidaTelephonyUtils.getDeviceDisplayWidth(App.getInstance().getContext()));//分辨率宽
		apiService.postDeviceInfo(info, new Callback<Request>() {
			@Override
			public void success(Request request, Response response) {

			}

			@Override
			public void failure(RetrofitError retrofitError) {

			}
		});
	}

	/**
	 * Posts the LOAD_AD timer before making the request, so the timer runs even if the request
	 * fails or returns no picture. In those cases isLoadADFinish stays false and the timer fires
	 * only once.
	 */
	private void getAD() {
		Message msg = Message.obtain();
		msg.what = LOAD_AD;
		handler.sendMessageDelayed(msg, SPLASH_LASTS_MS);

		sdvAD = (SimpleDraweeView) findViewById(R.id.iv_splash_ad);

		apiService.getAD(new Callback<ResponseAD>() {
			@Override
			public void failure(RetrofitError retrofitError) {
			}

			@Override
			public void success(final ResponseAD responseAD, Response response) {
				final AD ad = responseAD.getItem();

				if (ad == null
						|| TextUtils.isEmpty(ad.getPictureUrl()))
					return;

				int maxWidth = DidaTelephonyUtils
						.getDeviceDisplayWidth(App.getInstance().getContext());

				ImageLoader.getInstance().display(sdvAD, ad.getPictureUrl(),
						maxWidth, new ImageLoader.LoadCallbackListener() {
							@Override
							public void onFinish() {
								// Marks the ad as shown so the first LOAD_AD message extends the
								// wait instead of ending it.
								isLoadADFinish = true;
								sdvAD.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										int action = ad.getAction();
										if (TextUtils.isEmpty(ad.getLink()))
											return;
										// Action 1 opens the link in ADActivity inside the app.
										// Any other action hands the link to an external viewer
										// and sets isToOut, so navigation waits until the user
										// comes back (onRestart).
										if (action == 1) {
											Intent intent = new Intent(
													SplashActivity.this,
													ADActivity.class);
											intent.putExtra(
													ADActivity.PARAM_URL,
													ad.getLink());
											intent.putExtra(
													ADActivity.PARAM_NAME,
													ad.getName());
											startActivity(intent);
										} else {
											isToOut = true;
											Intent intent = new Intent();
											intent.setAction(Intent.ACTION_VIEW);
											Uri url = Uri.parse(ad.getLink());
											intent.setData(url);
											startActivity(intent);
										}
									}
								});
							}
						});
			}
		});
	}

	/**
	 * Created without a Looper, so it uses the creating thread's looper (here the main thread) and
	 * runs on the UI thread. It handles the ad timer (100) and the slogan reveal (101).
	 */
	public Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {

			// Fires SPLASH_LASTS_MS after getAD(). If the ad image finished loading, the message is
			// posted again for another SPLASH_LASTS_MS, so the ad stays up about 6 s in
			// total.
			case 100:
				// Message.obtain gives arg1 0, so the first message from getAD has 0 and the
				// re-posted one has 1; the wait is therefore extended at most once.
				if (isLoadADFinish && msg.arg1 == 0) {
					Message again = Message.obtain(this, LOAD_AD);
					again.arg1 = 1;
					sendMessageDelayed(again, SPLASH_LASTS_MS);
					break;
				}
				isShowAD = true;
				// Goes on only if login is done and the user is not away in an external app;
				// otherwise getUserInfo or onRestart will trigger navigation.
				if (isToMain && !isToOut) {
					goNextActivity();
				}
				break;
			case 101:
				kouhao.setVisibility(View.VISIBLE);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Assigned in onCreate before getAD and launch use it.
	 */
	UserApiService apiService = null;

	@Override
	protected void onRestart() {
		super.onRestart();
		// Only a return from an external ad link is handled here; any other restart leaves
		// navigation to the handler and getUserInfo.
		if (isToOut) {
			isToOut = false;
			if (isShowAD && isToMain) {
				goNextActivity();
			}
		}
	}

	/**
	 * 根据通知栏某个页面后跳转其他页面
	 */
	private void toOtherActivity() {
		int view = notification.getView();
		long id = notification.getId();
		int category = notification.getCategory();
		Intent intent = null;
		// view 1 opens notification detail; view 2 opens a game screen (GameDetailsActivity for
		// category 3 or 4, else GameListDetailsActivity); view 3 opens a circle; view 6 opens a
		// headline in a new task. Any other value falls back to goNextActivity.
		switch (view) {
		case 1:
			intent = new Intent(this, NotificationDetailActivity.class);
			intent.putExtra("param_actor_id", id);
			intent.putExtra("param_actor_name", notification.getName());
			startActivity(intent);
			break;
		case 2:
			if (4 != category && 3 != category) {
				intent = new Intent(this, GameListDetailsActivity.class);
				intent.putExtra("param_game_id", id);
			} else {
				intent = new Intent(this, GameDetailsActivity.class);
				intent.putExtra("param_game_id", id);
			}
			startActivity(intent);
			break;
		case 3:
			intent = new Intent(this,CircleDetailActivity.class);
			intent.putExtra("circle_id", id);
			startActivity(intent);
			break;
		case 6:
			intent = new Intent(this, HeadLineDetailActivity.class);
			intent.putExtra("detail_id", id);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
			break;
		default:
			goNextActivity();
		}

	}

	/**
	 * Chooses one login path in priority order: saved account, then Weixin, QQ, Sina. With none of
	 * them, isToMain is set at once, so leaving waits only for the ad timer.
	 */
	private void launch() {
		User user = CacheFacade.getPreviousUser(this);
		boolean isQuickLaunch = false;
		if (user != null)
			isQuickLaunch = true;

		Information informationWeixin = CacheFacade.getLoginWeixin(this);
		boolean isQuickLaunchWeixin = false;
		if (informationWeixin != null)
			isQuickLaunchWeixin = true;

		Information informationQQ = CacheFacade.getLoginQQ(this);
		boolean isQuickLaunchQQ = false;
		if (informationQQ != null)
			isQuickLaunchQQ = true;

		Information informationSina = CacheFacade.getLoginSina(this);
		boolean isQuickLaunchSina = false;
		if (informationSina != null)
			isQuickLaunchSina = true;

		if (isQuickLaunch) {
			quickLaunch();
		} else if (isQuickLaunchWeixin) {
			quickLanuchWeixin();
		} else if (isQuickLaunchQQ) {
			quickLanuchQQ();
		} else if (isQuickLaunchSina) {
			quickLanuchSina();
		} else {
			isToMain = true;
		}
	}


	/**
	 * Logs in again with the cached Weixin data. Failure navigates straight away without waiting
	 * for the ad; success caches the user and goes on to getUserInfo.
	 */
	private void quickLanuchWeixin() {
		Information request = CacheFacade.getLoginWeixin(this);
		UserApiService api = RestClient.getUserApiService();
		api.loginThirdPlatform(request, new Callback<ResponseLogin>() {
			@Override
			public void failure(RetrofitError error) {
				goNextActivity();
			}

			@Override
			public void success(ResponseLogin response, Response responseRaw) {
				User responseUser = response.getItem();
				CacheFacade.setCurrentUser(SplashActivity.this, responseUser);
				getUserInfo();
			}
		});
	}
	
	/**
	 * Same flow as quickLanuchWeixin, using the cached QQ login data.
	 */
	private void quickLanuchQQ() {
		Information request = CacheFacade.getLoginQQ(this);
		UserApiService api = RestClient.getUserApiService();
		api.loginThirdPlatform(request, new Callback<ResponseLogin>() {
			@Override
			public void failure(RetrofitError error) {
				goNextActivity();
			}

			@Override
			public void success(ResponseLogin response, Response responseRaw) {
				User responseUser = response.getItem();
				CacheFacade.setCurrentUser(SplashActivity.this, responseUser);
				getUserInfo();
			}
		});
	}

	/**
	 * Same flow as quickLanuchWeixin, using the cached Sina login data.
	 */
	private void quickLanuchSina() {
		Information request = CacheFacade.getLoginSina(this);
		UserApiService api = RestClient.getUserApiService();
		api.loginThirdPlatform(request, new Callback<ResponseLogin>() {
			@Override
			public void failure(RetrofitError error) {
				goNextActivity();
			}

			@Override
			public void success(ResponseLogin response, Response responseRaw) {
				User responseUser = response.getItem();
				CacheFacade.setCurrentUser(SplashActivity.this, responseUser);
				getUserInfo();
			}
		});
	}

	/**
	 * Only called when getPreviousUser returned non-null in launch. Sends the saved user name with
	 * the SHA-hashed password and device IMEI, and copies the saved user name onto the returned
	 * user before caching it.
	 */
	private void quickLaunch() {
		User user = CacheFacade.getPreviousUser(this);

		final String userName = user.getUserName();
		String encryped = DidaSecurityUtils.encryptSha(user.getPassword());

		RequsetLogin request = DidaTelephonyUtils.getLoginRequest(SplashActivity.this);

		request.setUserName(user.getUserName());
		request.setPassword(encryped);
		request.setPhoneDeviceId(PackageUtils.getIMEI(this));

		apiService.login(request, new Callback<ResponseLogin>() {

			@Override
			public void failure(RetrofitError error) {

				goNextActivity();

			}

			@Override
			public void success(ResponseLogin response, Response responseRaw) {

				User responseUser = response.getItem();
				responseUser.setUserName(userName);
				CacheFacade.setCurrentUser(SplashActivity.this, responseUser);
				getUserInfo();

			}

		});
	}

	/**
	 * Must run after a login callback has stored the current user, because its token is read here
	 * to build the authenticated service. It also connects to RongCloud first. A pending
	 * notification is opened right away without waiting for the ad; otherwise it sets isToMain and
	 * leaves only if the ad time is over.
	 */
	private void getUserInfo() {
		DidaRongCloudUtils.connectRongCloud(this);
		String token = CacheFacade.getCurrentUser(SplashActivity.this)
				.getToken();

		MeApiService api = RestClient.getMeApiService(token);

		api.getMyInfo(new Callback<ResponseGetContact>() {

			@Override
			public void failure(RetrofitError error) {
				goNextActivity();
			}

			@Override
			public void success(ResponseGetContact responseContact,
								Response response) {
				CacheFacade.setCurrentUserInfo(App.getInstance().getContext(), responseContact.getItem());
				if (notification != null) {
					toOtherActivity();
				} else {
					isToMain = true;
					if (isShowAD && !isToOut) {
						goNextActivity();
					}
				}
			}
		});

	}

	/**
	 * If the guide preference is true, opens EntryGuidActivity and finishes this screen. Clearing
	 * isToMain stops a pending LOAD_AD or onRestart from navigating a second time. Otherwise
	 * MainTabActivity starts with NEW_TASK|CLEAR_TASK, which replaces the current task including
	 * this screen.
	 */
	private void goNextActivity() {
		if (SPUtil.getBoolean("key_store_show_guide")) {
			isToMain = false;
			Intent intent = new Intent(SplashActivity.this,
					EntryGuidActivity.class);
			startActivity(intent);
			finish();
		} else {
			try {
				Intent i = new Intent(this, MainTabActivity.class);
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				startActivity(i);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Only calls the superclass; the flags are not touched when the user leaves.
	 */
	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * Only calls the superclass; returning from an ad link is handled in onRestart.
	 */
	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Gives the ValueAnimator a point on a quadratic Bezier curve through the fixed control point
	 * for each fraction t.
	 */
	class BezierEvaluator implements TypeEvaluator<Point> {
		private Point controllPoint;

		public BezierEvaluator(Point controllPoint) {
			this.controllPoint = controllPoint;
		}

		/**
		 * Example at t = 0.5 with start (0, 1440), control (810, 960) and end (216, 320): x =
		 * 0.25*0 + 0.5*810 + 0.25*216 = 459 and y = 360 + 480 + 80 = 920. The int casts cut off
		 * any fractional part.
		 */
		@Override
		public Point evaluate(float t, Point startValue, Point endValue) {

			// 此处写法为贝塞尔曲线的参数方程写法表示，t在0-1之间取值。
			// P0表示起始点，P1表示终点。p0=(x0,y0) p1=(x1,y1)，控制点p=(x2,y2);
			// x=(1 - t)*(1 - t)*x0 + 2 * t * (1 - t) * x2 + t * t * x1;
			// y=(1 - t)*(1 - t)*y0 + 2 * t * (1 - t) * y2 + t * t * y1;

			int x = (int) ((1 - t) * (1 - t) * startValue.x + 2 * t * (1 - t)
					* controllPoint.x + t * t * endValue.x);
			int y = (int) ((1 - t) * (1 - t) * startValue.y + 2 * t * (1 - t)
					* controllPoint.y + t * t * endValue.y);

			return new Point(x, y);
		}
	}
}

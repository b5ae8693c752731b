/*
 * Signs a user in, either with a mobile number and password or through WeChat, QQ or Weibo, then
 * caches the returned user, loads the profile and closes the screen with RESULT_OK. Password login
 * runs loginByDida, then validate, then api.login. Each social route builds an Information request
 * and sends it through loginThirdPlatform or its inline copy in loginByThirdPlatform. QQ uses the
 * Tencent SDK in loginQQ and Weibo uses UmengManager. WeChat sends an auth request, and onResume
 * picks up the returned code, exchanges it over HTTP on a worker thread and passes the result to
 * the main thread through handle. Every success path caches the current user before calling
 * getUserInfo, which reads that user's token and ends in goNextActivity; all paths share one
 * waitingDlg.
 */
package com.lannovik.dida.droid.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lannovik.dida.droid.R;
import com.lannovik.dida.droid.app.App;
import com.lannovik.dida.droid.app.DidaBaseActivity;
import com.lannovik.dida.droid.bean.Information;
import com.lannovik.dida.droid.bean.User;
import com.lannovik.dida.droid.config.SocialConfig;
import com.lannovik.dida.droid.eventbus.Login;
import com.lannovik.dida.droid.facade.CacheFacade;
import com.lannovik.dida.droid.qq.BaseUiListener;
import com.lannovik.dida.droid.rest.RestClient;
import com.lannovik.dida.droid.rest.model.RequestDevice;
import com.lannovik.dida.droid.rest.model.RequsetLogin;
import com.lannovik.dida.droid.rest.model.ResponseGetContact;
import com.lannovik.dida.droid.rest.model.ResponseLogin;
import com.lannovik.dida.droid.rest.service.MeApiService;
import com.lannovik.dida.droid.rest.service.UserApiService;
import com.lannovik.dida.droid.thirdplatform.umeng.LoginCallback;
import com.lannovik.dida.droid.thirdplatform.umeng.UmengManager;
import com.lannovik.dida.droid.util.DidaDialogUtils;
import com.lannovik.dida.droid.util.DidaRongCloudUtils;
import com.lannovik.dida.droid.util.DidaSecurityUtils;
import com.lannovik.dida.droid.util.DidaTelephonyUtils;
import com.lannovik.dida.droid.util.DidaTextUtils;
import com.lannovik.dida.droid.util.Logger;
import com.lannovik.dida.droid.util.MarketUtils;
import com.lannovik.dida.droid.util.PackageUtils;
import com.lannovik.dida.droid.wxapi.WXEntryActivity;
import com.tencent.connect.UserInfo;
import com.tencent.connect.auth.QQToken;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.umeng.socialize.bean.SHARE_MEDIA;

import io.rong.eventbus.EventBus;

import java.io.IOException;
import java.util.Map;
import java.util.Set;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class LoginActivity extends DidaBaseActivity implements View.OnClickListener {
	private EditText etUserName;
	private EditText etPassWord;
	private Button btLogin;
	private TextView tvForgetps;
	private TextView tvRegister;
	private ImageView ivWeixin;
	private ImageView ivQQ;
	private ImageView ivWeibo;
	private IWXAPI wxApi;
	/**
	 * Authorization code copied from WXEntryActivity.mResp in onResume; the worker thread started
	 * there reads it to build the token URL.
	 */
	private String weixinCode;

	public static final String PARAM_LOGIN_AT_START = "param_login_at_start";

	private static final int MAX_DECODE_PICTURE_SIZE = 1920 * 1440;
	private static final String SDCARD_ROOT = Environment
			.getExternalStorageDirectory().getAbsolutePath();

	/**
	 * validate rejects shorter passwords, so "12345" fails and "123456" passes.
	 */
	private static final int PASSWORD_MIN = 6;

	/**
	 * Created lazily by whichever login path first needs it and reused afterwards; every network
	 * callback in this class shows or dismisses this same instance.
	 */
	private Dialog waitingDlg;

	/**
	 * Taken from the "customuniforms" extra, false when absent; goNextActivity checks it to decide
	 * whether CustomUniformsActivity is also reloaded.
	 */
	private boolean isCostomUniforms;
	/**
	 * Stays -1 unless the starting intent carries "param_select_tab".
	 */
	private int selectPosition = -1;

	/**
	 * Message code that handle acts on; the WeChat worker in onResume posts it together with the
	 * finished request.
	 */
	private static final int WEXIN = 1;
	/**
	 * Created in loginQQ and read again from the worker thread to obtain the QQToken for the
	 * profile call.
	 */
	private Tencent mTencent;
	private SHARE_MEDIA[] platforms;


	/**
	 * Built during construction of the activity, so it is bound to the main thread's looper;
	 * WeChat results from the worker thread pass through here so that loginThirdPlatform and its
	 * dialog run on the UI thread. Other message codes are ignored.
	 */
	Handler handle = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case WEXIN:
				// The key "request" must match the one used with putSerializable in onResume.
				Information request = (Information) msg.getData()
						.get("request");
				loginThirdPlatform(request, SHARE_MEDIA.WEIXIN);
				break;
			}

		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		initView();
		// Registered with UmengManager before any click can reach loginByThirdPlatform.
		platforms = new SHARE_MEDIA[]{SHARE_MEDIA.WEIXIN,
				SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.QQ,
				SHARE_MEDIA.QZONE, SHARE_MEDIA.SINA};
		UmengManager.getInstance().addPlatform(this, platforms);

		isCostomUniforms = getIntent().getBooleanExtra("customuniforms", false);
		if (getIntent().hasExtra("param_select_tab")) {
			selectPosition = getIntent().getIntExtra("param_select_tab", -1);
		}
	}

	

	private void initView() {
		etUserName = (EditText) findViewById(R.id.et_user_name);
		etPassWord = (EditText) findViewById(R.id.et_pass_word);
		tvForgetps = (TextView) findViewById(R.id.tv_forgetps);
		tvRegister = (TextView) findViewById(R.id.tvRegister);
		btLogin = (Button) findViewById(R.id.bt_login);
		ivWeixin = (ImageView) findViewById(R.id.iv_weixin);
		ivQQ = (ImageView) findViewById(R.id.iv_qq);
		ivWeibo = (ImageView) findViewById(R.id.iv_weibo);
		// Restores the username and password that loginByDida saved after its last successful
		// login. The null check guards the length call that puts the cursor at the end of the
		// name.
		User previousUser = CacheFacade.getPreviousUser(this);
		if(previousUser != null) {
			etUserName.setText(previousUser.getUserName());
			if(previousUser.getUserName() != null){
				etUserName.setSelection(previousUser.getUserName().length());
			}
			etPassWord.setText(previousUser.getPassword());
		}
		btLogin.setOnClickListener(this);
		tvForgetps.setOnClickListener(this);
		tvRegister.setOnClickListener(this);
		ivWeixin.setOnClickListener(this);
		ivQQ.setOnClickListener(this);
		ivWeibo.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_login:
			loginByDida();
			break;
		case R.id.tvRegister:
			// Registration replaces this screen by finishing it, while reset-password opens on top
			// so the user comes back here.
			Intent intent = new Intent(LoginActivity.this,
					RegisterActivity.class);
			startActivity(intent);
			this.finish();
			break;
		case R.id.tv_forgetps:
			intent = new Intent(LoginActivity.this, ResetPasswordActivity.class);
			startActivity(intent);
			break;
		case R.id.iv_qq:
			// QQ and WeChat logins need their client apps installed; without them only a toast
			// appears. Weibo goes to Umeng with no such check.
			if (MarketUtils.isQQClientAvailable(this)) {
				loginQQ();
			} else {
				Toast.makeText(this, "您没有安装QQ，建议您前往官网下载！",
						Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.iv_weixin:
			if (MarketUtils.isWeixinAvilible(this)) {
				loginByWeiXin();
			} else {
				Toast.makeText(this, "您没有安装微信，建议您前往官网下载！",
						Toast.LENGTH_SHORT).show();
			}

			break;
		case R.id.iv_weibo:
			loginByThirdPlatform(SHARE_MEDIA.SINA);
			break;

		default:
			break;
		}
	}

	/**
	 * The reply does not come back here: WXEntryActivity stores it in its static mResp, and
	 * onResume reads it when this activity returns to the foreground.
	 */
	private void loginByWeiXin() {
		wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WEIXIN_APP_ID", true);
		wxApi.registerApp("YOUR_WEIXIN_APP_ID"); // 将Appid注册到微信
		final SendAuth.Req req = new SendAuth.Req();
		req.scope = "snsapi_userinfo";
		req.state = "carjob_wx_login";
		wxApi.sendReq(req);// 请求发送
	}
	/**
	 * Does nothing when the Tencent session is already valid. Otherwise, once QQ authorization
	 * completes, a new thread fills the request from the returned openid and the fetched profile,
	 * then calls loginThirdPlatform from the profile callback.
	 */
	public void loginQQ() {
		mTencent = Tencent.createInstance("YOUR_QQ_APP_ID",
				LoginActivity.this.getApplicationContext());
		if (!mTencent.isSessionValid()) {
			mTencent.login(LoginActivity.this, "all", new BaseUiListener() {
				@Override
				protected void doComplete(final JSONObject values) {
					super.doComplete(values);
					Thread thread = new Thread(new Runnable() {
						@Override
						public void run() {
							final Information request = DidaTelephonyUtils
									.getWeiXinLoginRequest(LoginActivity.this);

							try {
								// If "openid" is missing, the exception is only printed and the
								// request continues without ids; the same openid fills both
								// unionid and openid.
								String openidString = values.getString("openid");
								request.setUnionid(openidString);
								request.setOpenid(openidString);
							} catch (JSONException e) {
								e.printStackTrace();
							}

							final QQToken qqToken = mTencent.getQQToken();
							UserInfo info = new UserInfo(LoginActivity.this
									.getApplicationContext(), qqToken);
							info.getUserInfo(new IUiListener() {
								@Override
								public void onComplete(final Object value) {
									JSONObject info = (JSONObject) value;
									// Login type 1 is the value the QQ branch of
									// loginByThirdPlatform also uses.
									request.setLoginType(1);
									String[] strGender = App.getInstance()
											.getResources()
											.getStringArray(R.array.gender);
									try {
										// The sex is "0" when the profile's gender text equals the
										// first entry of R.array.gender and "1" otherwise. All
										// setters share one try, so a missing key keeps the fields
										// already set, skips the rest and still logs in.
										request.setSex(strGender[0]
												.equals(info.get("gender")
														.toString()) ? "0" : "1");
										request.setNickname(info.get("nickname")
												.toString());
										request.setProvince(info.get("province")
												.toString());
										request.setHeadimgurl(info.get("figureurl_qq_2")
												.toString());
										request.setCity(info.get("city")
												.toString());
									} catch (JSONException e) {
										e.printStackTrace();
									}
									loginThirdPlatform(request,
											SHARE_MEDIA.QQ);
								}

								@Override
								public void onError(final UiError uiError) {
								}

								@Override
								public void onCancel() {
								}
							});
						}
					});

					thread.start();
					
				}
			});
		}
	}


	/**
	 * The platform argument only chooses which CacheFacade slot stores the request on success; any
	 * other platform is logged in but not stored.
	 */
	public void loginThirdPlatform(final Information request,
			final SHARE_MEDIA platform) {
		// Creates the dialog if it does not exist yet, or re-shows it if it is hidden; when it is
		// already showing nothing happens, so repeated calls never stack dialogs.
		if (waitingDlg == null) {
			waitingDlg = DidaDialogUtils.showWaitingDialog(LoginActivity.this);
		} else if (!waitingDlg.isShowing()) {
			waitingDlg.show();
		}
		UserApiService api = RestClient.getUserApiService();
		api.loginThirdPlatform(request, new Callback<ResponseLogin>() {

			@Override
			public void failure(RetrofitError error) {
				// On failure the screen stays open with only a toast, so the user can retry.
				if (waitingDlg.isShowing()) {
					waitingDlg.dismiss();
				}
				DidaDialogUtils.showConnectionErrorToast(LoginActivity.this,
						error);
			}

			@Override
			public void success(final ResponseLogin response, Response resp) {
				final User responseUser = response.getItem();
				// Must run before getUserInfo, which reads the token from
				// CacheFacade.getCurrentUser.
				CacheFacade.setCurrentUser(LoginActivity.this, responseUser);

				if (SHARE_MEDIA.WEIXIN == platform) {
					CacheFacade.setLoginWeixin(LoginActivity.this, request);
				} else if (SHARE_MEDIA.QQ == platform) {
					CacheFacade.setLoginQQ(LoginActivity.this, request);
				} else if (SHARE_MEDIA.SINA == platform) {
					CacheFacade.setLoginSina(LoginActivity.this, request);
				}
				User user = response.getItem();
				user.isFirstLogin();
				getUserInfo();
			}
		});
	}

	/**
	 * Umeng-based social login, used by the Weibo button. The callback maps each platform's own
	 * keys into Information and then repeats the server exchange of loginThirdPlatform inline.
	 */
	private void loginByThirdPlatform(final SHARE_MEDIA platform) {
		// 友盟登陆
		UmengManager.getInstance().login(LoginActivity.this, platform,
				new LoginCallback() {

					@Override
					public void onLoginCompleted(int status,
							Map<String, Object> info, SHARE_MEDIA platform) {
						Logger.d("status =" + status + "info=" + (info == null));
						// Proceeds only when status is 200 and info is non-null; otherwise any
						// dialog that is showing is dismissed.
						if (status == 200 && info != null) {
							Set<String> keys = info.keySet();
							for (String s : keys) {
							}
							final Information request = DidaTelephonyUtils
									.getWeiXinLoginRequest(LoginActivity.this);

							// WeChat keys map one to one and sex is passed through as received.
							if (SHARE_MEDIA.WEIXIN == platform) {
								request.setLoginType(0);
								request.setSex(info.get("sex").toString());
								request.setNickname(info.get("nickname")
										.toString());
								request.setUnionid(info.get("unionid")
										.toString());
								request.setProvince(info.get("province")
										.toString());
								request.setOpenid(info.get("openid").toString());
								request.setLanguage(info.get("language")
										.toString());
								request.setHeadimgurl(info.get("headimgurl")
										.toString());
								request.setCountry(info.get("country")
										.toString());
								request.setCity(info.get("city").toString());
							} else if (SHARE_MEDIA.QQ == platform) {
								request.setLoginType(1);
								String[] strGender = App.getInstance()
										.getResources()
										.getStringArray(R.array.gender);
								request.setSex(strGender[0].equals(info.get(
										"gender").toString()) ? "0" : "1");
								request.setNickname(info.get("screen_name")
										.toString());
								request.setProvince(info.get("province")
										.toString());
								request.setHeadimgurl(info.get(
										"profile_image_url").toString());
								request.setCity(info.get("city").toString());
								request.setOpenid(info.get("openid").toString());
								request.setUnionid(info.get("openid").toString());
							} else if (SHARE_MEDIA.SINA == platform) {
								request.setLoginType(2);
								request.setSex(info.get("gender").toString());
								request.setNickname(info.get("screen_name")
										.toString());
								request.setHeadimgurl(info.get(
										"profile_image_url").toString());
								request.setCity(info.get("location").toString());
								request.setUnionid(info.get("uid").toString());
								request.setOpenid(info.get("uid").toString());
							}
							// Showing the dialog is wrapped in a try so that a failure there is
							// logged and the login request still goes out.
							try {
								if (waitingDlg == null) {
									waitingDlg = DidaDialogUtils
											.showWaitingDialog(LoginActivity.this);
								} else if (!waitingDlg.isShowing()) {
									waitingDlg.show();
								}
							} catch (Exception e) {
								e.printStackTrace();
								Logger.e(e + "");
							}

							UserApiService api = RestClient.getUserApiService();
							api.loginThirdPlatform(request,
									new Callback<ResponseLogin>() {

										@Override
										public void failure(
												RetrofitError error) {
											if (waitingDlg.isShowing()) {
												waitingDlg.dismiss();
											}
											DidaDialogUtils
													.showConnectionErrorToast(
															LoginActivity.this,
															error);
										}

										@Override
										public void success(
												final ResponseLogin response,
												Response resp) {
											final User responseUser = response
													.getItem();
											CacheFacade.setCurrentUser(
													LoginActivity.this,
													responseUser);

											if (SHARE_MEDIA.WEIXIN == platform) {
												CacheFacade.setLoginWeixin(
														LoginActivity.this,
														request);
											} else if (SHARE_MEDIA.QQ == platform) {
												CacheFacade.setLoginQQ(
														LoginActivity.this,
														request);
											} else if (SHARE_MEDIA.SINA == platform) {
												CacheFacade.setLoginSina(
														LoginActivity.this,
														request);
											}
											User user = response.getItem();
											user.isFirstLogin();
											getUserInfo();
										}
									});
						} else if (waitingDlg != null && waitingDlg.isShowing()) {
							waitingDlg.dismiss();
						}
					}
				});
	}

	/**
	 * Returns without a request when validate fails, since validate has already shown the alert.
	 * The password is hashed with DidaSecurityUtils.encryptSha before sending, and the IMEI is
	 * attached as the device id.
	 */
	private void loginByDida() {
		if (validate()) {
			final String userName = etUserName.getText().toString();
			final String password = etPassWord.getText().toString();

			String encryped = DidaSecurityUtils.encryptSha(password);

			UserApiService api = RestClient.getUserApiService();

			final RequsetLogin request = DidaTelephonyUtils
					.getLoginRequest(this);
			request.setUserName(userName);
			request.setPassword(encryped);
			request.setPhoneDeviceId(PackageUtils.getIMEI(this));

			if (waitingDlg == null) {
				waitingDlg = DidaDialogUtils.showWaitingDialog(LoginActivity.this);
			} else if (!waitingDlg.isShowing()) {
				waitingDlg.show();
			}

			api.login(request, new Callback<ResponseLogin>() {

				@Override
				public void failure(RetrofitError error) {
					if (waitingDlg.isShowing()) {
						waitingDlg.dismiss();
					}
					// Password login reports failures with an alert, where the social paths use a
					// toast.
					DidaDialogUtils.showConnectionErrorAlert(LoginActivity.this,
							error);
				}

				@Override
				public void success(ResponseLogin response, Response resp) {
					final User responseUser = response.getItem();
					// The typed name overwrites whatever name the server returned before the user
					// is cached.
					responseUser.setUserName(userName);

					CacheFacade.setCurrentUser(LoginActivity.this, responseUser);

					// Keeps the typed username and password so initView can prefill them next
					// time.
					User prevUser = new User();
					prevUser.setUserName(userName);
					prevUser.setPassword(password);
					CacheFacade.setPreviousUser(LoginActivity.this, prevUser);
					getUserInfo();
				}
			});
		}
	}

	/**
	 * Checks run in order and the first one that fails shows its alert and returns false: empty
	 * name, name not a mobile number by DidaTextUtils.isMobileNo, empty password, password under
	 * PASSWORD_MIN. For example, a valid number with "abc12" gets the password_error alert.
	 */
	private boolean validate() {
		boolean valid = false;
		String userName = etUserName.getText().toString();
		String password = etPassWord.getText().toString();

		if (TextUtils.isEmpty(userName)) {
			DidaDialogUtils.showAlert(LoginActivity.this, R.string.msg_validation_no_user_name);
		} else if (!DidaTextUtils.isMobileNo(userName)) {
			DidaDialogUtils.showAlert(LoginActivity.this,
					R.string.msg_validation_name_error);
		} else if (TextUtils.isEmpty(password)) {
			DidaDialogUtils.showAlert(LoginActivity.this, R.string.msg_validation_no_user_password);
		} else {
			int passWordLength = password.length();
			if (PASSWORD_MIN > passWordLength) {
				DidaDialogUtils.showAlert(LoginActivity.this,
						R.string.msg_validation_password_error);
			} else {
				valid = true;
			}
		}
		return valid;
	}

	/**
	 * 登录之后获取用户信息
	 */
	private void getUserInfo() {
		// Runs after a login has cached the current user. It calls postDevice, connects through
		// DidaRongCloudUtils, then fetches the user's own info with the cached token. On success
		// it stores the info, calls goNextActivity and then posts Login.LOGIN on EventBus.
		postDevice();
		
		DidaRongCloudUtils.connectRongCloud(this);

		String token = CacheFacade.getCurrentUser(this).getToken();
		MeApiService api = RestClient.getMeApiService(token);

		api.getMyInfo(new Callback<ResponseGetContact>() {
			@Override
			public void failure(RetrofitError error) {
				// On failure the user stays cached but the screen remains open with an alert.
				if (waitingDlg.isShowing()) {
					waitingDlg.dismiss();
				}
				DidaDialogUtils.showConnectionErrorAlert(LoginActivity.this,
						error);
			}

			@Override
			public void success(ResponseGetContact response, Response resp) {
				CacheFacade.setCurrentUserInfo(App.getInstance().getContext(),
						response.getItem());
				goNextActivity();
				EventBus.getDefault().post(Login.LOGIN);
			}
		});
	}

	/**
	 * Returns at once when PackageUtils.getIMEI gives an empty value; otherwise it fills a
	 * RequestDevice with the id, model, type "0", OS and OS version.
	 */
	private void postDevice() {
		if(TextUtils.isEmpty(PackageUtils.getIMEI(this))) return;
		
		RequestDevice device = new RequestDevice();
		device.setDeviceId(PackageUtils.getIMEI(this));
		device.setDeviceModel(PackageUtils.getDeviceMode());
		device.setDeviceType("0");
		device.setOs(PackageUtils.getDevice());
		device.setOs_version(PackageUtils.getOsVersion());
	}

	/**
	 * 登录之后界面跳转
	 */

	private void goNextActivity() {
		// The dialog is dismissed only while the activity is not already finishing.
		if (!isFinishing()) {
			if (waitingDlg.isShowing()) {
				waitingDlg.dismiss();
			}
		}
		// After reloadWeb and finish, execution falls through to the shared steps below, so
		// RESULT_OK is still set.
		if (isCostomUniforms) {
			CacheFacade.setNeedRefreshMainPage(true);
			new CustomUniformsActivity();
			CustomUniformsActivity.reloadWeb();
			finish();
		}
		CacheFacade.setNeedRefreshMainPage(true);
		// Tells the caller that started this screen for a result that login succeeded; the main
		// page is flagged to refresh.
		setResult(Activity.RESULT_OK);
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Forwards every result to UmengManager so Umeng's login flow can complete. On RESULT_OK
		// it shows or re-shows the shared dialog, and a failure to show it is only logged.
		super.onActivityResult(requestCode, resultCode, data);
		UmengManager.getInstance().onActivityResult(1, requestCode, resultCode,
				data);
		if (resultCode == Activity.RESULT_OK) {
			try {
				if (waitingDlg == null) {
					waitingDlg = DidaDialogUtils
							.showWaitingDialog(LoginActivity.this);
				} else if (!waitingDlg.isShowing()) {
					waitingDlg.show();
				}
			} catch (Exception e) {
				e.printStackTrace();
				Logger.e(e + "");
			}
		}
	}

	@Override
	protected void onResume() {
		// Runs on every resume and reads the static WeChat response; only a SendAuth reply starts
		// the two-step code exchange on a worker thread.
		super.onResume();
		// type 1 is the WeChat SendAuth response
		if (WXEntryActivity.mResp != null
				&& WXEntryActivity.mResp.getType() == 1) {
			// Copied into the field before the thread starts, and the thread reads it from there.
			weixinCode = ((SendAuth.Resp) WXEntryActivity.mResp).code;
			Thread thread = new Thread(new Runnable() {
				@Override
				public void run() {
					try {

						// OAuth2 token exchange built from SocialConfig's app id and secret plus
						// the trimmed code.
						String uriAPI = "https://api.weixin.qq.com/sns/oauth2/access_token?"
								+ "appid="
								+ SocialConfig.WEIXIN_APPID
								+ "&secret="
								+ SocialConfig.WEIXIN_APPSECRET
								+ "&code="
								+ weixinCode.trim()
								+ "&grant_type=authorization_code";
						final Information request = DidaTelephonyUtils
								.getWeiXinLoginRequest(LoginActivity.this);
						HttpGet httpRequest = new HttpGet(uriAPI);
						// 使用DefaultHttpClient类的execute方法发送HTTP GET请求，并返回HttpResponse对象
						HttpResponse httpResponse = new DefaultHttpClient()
								.execute(httpRequest);

						// 判断请求是否成功
						if (httpResponse.getStatusLine().getStatusCode() == 200) {
							// 获得返回的字符串
							String strResult = EntityUtils
									.toString(httpResponse.getEntity());
							// Only access_token and openid from this reply are used to build the
							// profile request.
							JSONObject tokenJson = getJSON(strResult);
							String access_token = (String) tokenJson
									.get("access_token");
							int expires_in = (Integer) tokenJson
									.get("expires_in");
							String refreshToken = (String) tokenJson
									.get("refresh_token");
							String scope = (String) tokenJson.get("scope");
							String openid = (String) tokenJson.get("openid");
							String unionid = (String) tokenJson.get("unionid");
							// Profile request in Chinese, authorized by the access token and
							// openid from the exchange.
							String uri = "https://api.weixin.qq.com/sns/userinfo?access_token="
									+ access_token
									+ "&openid="
									+ openid
									+ "&lang=" + "zh_CN";

							HttpGet userInfoRequest = new HttpGet(uri);
							// 使用DefaultHttpClient类的execute方法发送HTTP GET请求，并返回HttpResponse对象
							httpResponse = new DefaultHttpClient()
									.execute(userInfoRequest);

							// When the profile call does not return 200, the request keeps only
							// its base fields and still goes out with login type 0.
							if (httpResponse.getStatusLine().getStatusCode() == 200) {
								String result = EntityUtils.toString(
										httpResponse.getEntity(), "UTF-8");
								JSONObject info = getJSON(result);
								String[] strGender = App.getInstance()
										.getResources()
										.getStringArray(R.array.gender);

								// Same gender rule as the QQ paths: a match with the first
								// R.array.gender entry gives "0", anything else "1".
								request.setSex(strGender[0].equals(info.get(
										"sex").toString()) ? "0" : "1");

								request.setNickname(info.get("nickname")
										.toString());
								request.setProvince(info.get("province")
										.toString());

								request.setLanguage(info.get("language")
										.toString());
								request.setHeadimgurl(info.get("headimgurl")
										.toString());

								request.setCountry(info.get("country")
										.toString());
								request.setCity(info.get("city").toString());

								request.setOpenid(info.get("openid").toString());
								request.setUnionid(info.get("unionid")
										.toString());
							}

							// Login type 0 matches the WeChat branch of loginByThirdPlatform.
							request.setLoginType(0);

							// Handing the request to the main thread through handle; if the token
							// call does not return 200, nothing is posted and no dialog appears.
							Message message = new Message();
							message.what = WEXIN;
							Bundle bundle = new Bundle();
							bundle.putSerializable("request", request);
							message.setData(bundle);
							handle.sendMessage(message);
						}

					} catch (IOException e) {
						// IO and JSON errors are only printed; no message is posted, so the screen
						// shows no change.
						e.printStackTrace();
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			});

			thread.start();
		}
	}

	/**
	 * Parses the text into a JSONObject; malformed text throws JSONException, which the onResume
	 * worker catches.
	 */
	public JSONObject getJSON(String json) throws JSONException {
		return new JSONObject(json);
	}

}

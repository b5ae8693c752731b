/*
 * Signs a user in, either with a phone number and password or through a third-party platform, then
 * loads the user's profile before leaving the screen. Both login paths share one waiting dialog
 * and meet in getUserInfo, which stores the profile, may download the portrait through the Picasso
 * target, and ends in goNextActivity. That last step either starts the tab screen as a fresh task,
 * when this screen was opened at startup, or returns RESULT_OK to the caller. Results from the
 * platform login screens are passed back to UmengManager through onActivityResult.
 */
package com.lannovik.dida.droid;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lannovik.dida.droid.app.App;
import com.lannovik.dida.droid.app.DidaBaseActivity;
import com.lannovik.dida.droid.facade.CacheFacade;
import com.lannovik.dida.droid.rest.RestClient;
import com.lannovik.dida.droid.rest.model.Contact;
import com.lannovik.dida.droid.rest.model.Information;
import com.lannovik.dida.droid.rest.model.RequsetLogin;
import com.lannovik.dida.droid.rest.model.ResponseGetContact;
import com.lannovik.dida.droid.rest.model.ResponseLogin;
import com.lannovik.dida.droid.rest.model.SportsTag;
import com.lannovik.dida.droid.rest.model.User;
import com.lannovik.dida.droid.rest.service.MeApiService;
import com.lannovik.dida.droid.rest.service.UserApiService;
import com.lannovik.dida.droid.util.DidaDialogUtils;
import com.lannovik.dida.droid.util.DidaRongCloudUtils;
import com.lannovik.dida.droid.util.DidaSecurityUtils;
import com.lannovik.dida.droid.util.DidaTelephonyUtils;
import com.lannovik.dida.droid.util.DidaTextUtils;
import com.lannovik.dida.droid.util.Logger;
import com.lannovik.thirdplatform.umeng.LoginCallback;
import com.lannovik.thirdplatform.umeng.UmengManager;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class LoginActivity extends DidaBaseActivity implements View.OnClickListener {
    /**
     * Intent extra flag. When it is true, a successful login launches MainTabActivity and clears
     * the task instead of returning a result.
     */
    public static final String PARAM_LOGIN_AT_START = "param_login_at_start";
    private static final String TAG = "LoginActivity";
    /**
     * Minimum accepted password length in characters, checked last in validate.
     */
    private static final int PASSWORD_MIN = 6;
    private EditText etUserName;
    private EditText etPassWord;
    private TextView tvForgetps;
    private TextView tvRegister;
    private Button btLogin;
    private ImageView ivWeixin;
    private ImageView ivQQ;
    /**
     * Shared waiting dialog, created on the first login attempt and reused afterwards. Every
     * callback path that ends a login dismisses it.
     */
    private Dialog waitingDlg;

    private boolean isLoginAtStart;
    /**
     * Platforms registered with UmengManager in onCreate.
     */
    private SHARE_MEDIA[] platforms;
    /**
     * Tab index forwarded to MainTabActivity after a login at start. It stays -1 when the
     * launching intent carried none.
     */
    private int selectPosition = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        initView();
        platforms = new SHARE_MEDIA[]{SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE,
                SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE};
        // Registration happens here, before any click can reach loginByThirdPlatform.
        UmengManager.getInstance().addPlatform(this,platforms);
        isLoginAtStart = getIntent().getBooleanExtra(PARAM_LOGIN_AT_START, false);
        if(getIntent().hasExtra(MainTabActivity.PARAM_SELECT_TAB)){
            selectPosition = getIntent().getIntExtra(MainTabActivity.PARAM_SELECT_TAB, -1);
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

        // 填入上次登录的账号
        User prevUser = CacheFacade.getPreviousUser(this);
        // Prefills both fields from the credentials saved by the last successful password login,
        // so a returning user can tap login directly.
        if (prevUser != null) {
            etUserName.setText(prevUser.getUserName());
            etPassWord.setText(prevUser.getPassword());
        }

        // 注册事件监听
        btLogin.setOnClickListener(this);
        tvForgetps.setOnClickListener(this);
        tvRegister.setOnClickListener(this);
        ivWeixin.setOnClickListener(this);
        ivQQ.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_login:
                loginByDida();
                break;
            case R.id.tvRegister:
                Intent intent = new Intent(this, RegisterActivity.class);
                // Forwards the startup flag so that registration can finish the same way a login
                // would.
                intent.putExtra(RegisterActivity.PARAM_LOGIN_AT_START, isLoginAtStart);
                startActivity(intent);
                break;
            case R.id.tv_forgetps:
                intent = new Intent(this, ResetPasswordActivity.class);
                startActivity(intent);
                break;
            case R.id.iv_qq:
                loginByThirdPlatform(SHARE_MEDIA.QQ);
                break;
            case R.id.iv_weixin:
                loginByThirdPlatform(SHARE_MEDIA.WEIXIN);
                break;

        }
    }

    /**
     * Starts the platform login through UmengManager. On status 200 with a non-null profile map,
     * it turns the map into an Information request and logs in to the backend; any other status
     * only dismisses the dialog. On success it caches the returned user and, per platform, the
     * request, then loads the profile.
     */
    private void loginByThirdPlatform(final SHARE_MEDIA platform) {
        UmengManager.getInstance().login(this, platform, new LoginCallback() {

            @Override
            public void onLoginCompleted(int status, Map<String, Object> info, final SHARE_MEDIA platform) {
                Logger.d(TAG,"status ="+status);
                // The dialog is shown on every callback, including failed ones, which then reach
                // the else branch below and dismiss it.
                if(waitingDlg==null){
                    waitingDlg= DidaDialogUtils.showWaitingDialog(LoginActivity.this);
                }else{
                    waitingDlg.show();
                }
                if(status == 200&& info != null){
                    StringBuilder sb = new StringBuilder();
                    Set<String> keys = info.keySet();

                    // Builds a key=value dump of the profile map only for the debug log.
                    for(String key : keys){
                        sb.append(key + "=" + info.get(key) + "\r\n");
                    }
                    Logger.d(TAG,"获取信息：："+ sb.toString());
                    final Information request = DidaTelephonyUtils.getWeiXinLoginRequest(LoginActivity.this);
                    // WeChat keys map one-to-one onto request fields. Login type 0 marks WeChat
                    // and 1 marks QQ.
                    if (SHARE_MEDIA.WEIXIN == platform) {
                        request.setLoginType(0);
                        request.setSex(toStringOrNull(info.get("sex")));
                        request.setNickname(toStringOrNull(info.get("nickname")));
                        request.setUnionid(toStringOrNull(info.get("unionid")));
                        request.setProvince(toStringOrNull(info.get("province")));
                        request.setOpenid(toStringOrNull(info.get("openid")));
                        request.setLanguage(toStringOrNull(info.get("language")));
                        request.setHeadimgurl(toStringOrNull(info.get("headimgurl")));
                        request.setCountry(toStringOrNull(info.get("country")));
                        request.setCity(toStringOrNull(info.get("city")));
                    } else if (SHARE_MEDIA.QQ == platform) {
                        request.setLoginType(1);
                        String[] strGender = App.getInstance().getResources()
                                .getStringArray(R.array.gender);
                        // QQ reports gender as text. The sex field becomes "0" when that text
                        // matches the first entry of the gender string array, and "1" otherwise,
                        // including when the key is missing.
                        request.setSex(strGender[0].equals(toStringOrNull(info.get("gender"))) ? "0" : "1");
                        request.setNickname(toStringOrNull(info.get("screen_name")));

                        request.setProvince(toStringOrNull(info.get("province")));
                        request.setHeadimgurl(toStringOrNull(info.get("profile_image_url")));
                        request.setCity(toStringOrNull(info.get("city")));

                        request.setOpenid(toStringOrNull(info.get("openid")));
                        request.setUnionid(toStringOrNull(info.get("openid")));
                    }


                    UserApiService api = RestClient.getUserApiService();
                    api.loginThirdPlatform(request, new Callback<ResponseLogin>() {

                        @Override
                        public void failure(RetrofitError error) {
                            waitingDlg.dismiss();
                            DidaDialogUtils.showConnectionErrorToast(LoginActivity.this, error);
                        }

                        @Override
                        public void success(ResponseLogin response, Response resp) {
                            User responseUser = response.getItem();
                            CacheFacade.setCurrentUser(LoginActivity.this, responseUser);
                            if (SHARE_MEDIA.WEIXIN == platform) {
                                CacheFacade.setLoginWeixin(LoginActivity.this, request);
                            } else if (SHARE_MEDIA.QQ == platform) {
                                CacheFacade.setLoginQQ(LoginActivity.this, request);
                            }
                            getUserInfo();

                        }
                    });
                }else{
                    waitingDlg.dismiss();
                }
            }
        });
    }

    /**
     * Makes a missing map key become a null field rather than the text "null".
     */
    private static String toStringOrNull(Object value) {
        return value == null ? null : value.toString();
    }

    /**
     * Runs only after validate passes. The request carries the SHA form from DidaSecurityUtils,
     * not the typed password.
     */
    private void loginByDida() {
        if (validate()) {
            final String userName = etUserName.getText().toString();
            final String password = etPassWord.getText().toString();
            String encryped = DidaSecurityUtils.encryptSha(password);

            UserApiService api = RestClient.getUserApiService();
            RequsetLogin request = DidaTelephonyUtils.getLoginRequest(LoginActivity.this);
            request.setUserName(userName);
            request.setPassword(encryped);

            // Unlike the third-party path, this path shows the dialog again only when it is not
            // already visible.
            if (waitingDlg == null) {
                waitingDlg = DidaDialogUtils.showWaitingDialog(LoginActivity.this);
            } else if (!waitingDlg.isShowing()) {
                waitingDlg.show();
            }

            api.login(request, new Callback<ResponseLogin>() {
                @Override
                public void failure(RetrofitError error) {
                    waitingDlg.dismiss();
                    DidaDialogUtils.showConnectionErrorAlert(LoginActivity.this, error);
                }

                @Override
                public void success(ResponseLogin response, Response httpResponse) {
                    User responseUser = response.getItem();
                    responseUser.setUserName(userName);// 登录返回中不包含用户名，这里暂时保存一下当前输入用户名
                    CacheFacade.setCurrentUser(LoginActivity.this, responseUser);

                    // Saved apart from the current user so that initView can prefill the fields on
                    // the next visit.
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
     * Checks run in order and stop at the first failure, which shows one alert: empty username, a
     * username rejected by DidaTextUtils.isMobileNo, empty password, then a length below
     * PASSWORD_MIN. For example, a five-character password fails the last check and returns false,
     * while six characters pass.
     */
    private boolean validate() {
        boolean valid = false;

        String userName = etUserName.getText().toString();
        String password = etPassWord.getText().toString();

        if (TextUtils.isEmpty(userName)) {
            DidaDialogUtils.showAlert(this, R.string.msg_validation_no_user_name);
        } else if (!DidaTextUtils.isMobileNo(userName)) {
            DidaDialogUtils.showAlert(this, R.string.msg_validation_name_error);
        } else if (TextUtils.isEmpty(password)) {
            DidaDialogUtils.showAlert(this, R.string.msg_validation_no_user_password);
        } else {
            int passWordLength = password.length();
            if (PASSWORD_MIN > passWordLength) {
                DidaDialogUtils.showAlert(this, R.string.msg_validation_password_error);
            } else {
                valid = true;
            }
        }

        return valid;
    }

    /**
     * Requires the current user to be cached already, because the MeApiService token comes from
     * it. Both login paths call this only after setCurrentUser. It also starts the RongCloud
     * connection.
     */
    private void getUserInfo() {
        DidaRongCloudUtils.connectRongCloud(this);
        String token = CacheFacade.getCurrentUser(this).getToken();
        MeApiService api = RestClient.getMeApiService(token);
        api.getMyInfo(new Callback<ResponseGetContact>() {

            @Override
            public void failure(RetrofitError error) {
                waitingDlg.dismiss();
                DidaDialogUtils.showConnectionErrorAlert(LoginActivity.this, error);
            }

            @Override
            public void success(ResponseGetContact response, Response httpResponse) {//获取联系人信息
                // Stored even when the item is null. The null checks below only guard reading it.
                CacheFacade.setCurrentUserInfo(LoginActivity.this, response.getItem());
                String imageUrl=null;
                if (response.getItem() != null) {
                    imageUrl = response.getItem().getPictureUrl();
                }
                Contact loginUser = response.getItem();
                boolean hasTag=false;
                // hasTag becomes true when any sports tag holds at least one sport type tag. That
                // clears the edit-profile flag, so MainTabActivity.handleIntent will not redirect
                // to MyProfileActivity.
                if (loginUser != null) {
                    loginUser.isBinded();
                    List<SportsTag> sportsTag = loginUser.getTags();
                    Iterator<SportsTag> iterator = sportsTag.iterator();
                    while (iterator.hasNext()) {
                        SportsTag tag = iterator.next();
                        if (tag.getSportTypeTags().size() > 0) {
                            hasTag=true;
                        }
                    }
                }
                if (hasTag ) {
                    CacheFacade.setShowEditProfile(LoginActivity.this, false);
                }
                // Downloads the portrait only when CacheFacade reports that the URL needs
                // updating. Otherwise it navigates at once.
                boolean isNeedUpdatePortrait = CacheFacade.isUserPortratiNeedUpdate(LoginActivity.this, imageUrl);
                if(isNeedUpdatePortrait){
                    Picasso.with(LoginActivity.this).load(imageUrl).into(target);
                }else{
                    goNextActivity();
                }

            }
        });
    }

    private void goNextActivity() {
        if (waitingDlg.isShowing()) waitingDlg.dismiss();

        // Releases the portrait target from Picasso before leaving the screen.
        Picasso.with(this).cancelRequest(target);

        if (isLoginAtStart) {
            Intent intent = new Intent(LoginActivity.this, MainTabActivity.class);
            // NEW_TASK together with CLEAR_TASK discards the existing back stack, including this
            // screen, so MainTabActivity becomes the only activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.putExtra(MainTabActivity.PARAM_SELECT_TAB,selectPosition);
            startActivity(intent);
        } else {
            // Flag read by MainTabActivity.onResume, which refreshes its pages once and then
            // clears it.
            CacheFacade.setNeedRefreshMainPage(true);
            setResult(RESULT_OK);
            finish();
        }
    }

    /**
     * Picasso target that saves the downloaded portrait and then continues navigation.
     * onBitmapFailed also navigates, so login completes without a picture.
     */
    private Target target = new Target() {
        @Override
        public void onBitmapFailed(Drawable paramDrawable) {
            goNextActivity();
        }

        @Override
        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom paramLoadedFrom) {
            // Copies into a mutable ARGB_8888 bitmap. Bitmap.copy returns null when it cannot, and
            // then the original bitmap is stored instead.
            Bitmap cacheBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
            if(cacheBitmap == null) cacheBitmap = bitmap;

            long userId = CacheFacade.getCurrentUser(LoginActivity.this).getUserId();
            CacheFacade.storeUserPortrait(LoginActivity.this, userId, cacheBitmap);

            // Records which URL the stored portrait came from, read from the profile that
            // getUserInfo cached.
            String url = CacheFacade.getCurrentUserInfo(LoginActivity.this).getPictureUrl();
            CacheFacade.setUserPortraitUrl(LoginActivity.this, url);
            goNextActivity();
        }

        @Override
        public void onPrepareLoad(Drawable paramDrawable) {
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Hands the activity result to UmengManager, since the third-party login screens report
        // back through it.
        UmengManager.getInstance().onActivityResult(1,requestCode,resultCode,data);
    }
}

/*
 * Signs a user in either with a mobile number and password or through one of three third-party
 * platforms, then loads the user's profile and leaves the screen. The password path validates the
 * fields, hashes the password, calls the login API and stores the returned user through SPUtil.
 * The third-party path starts at a platform manager, whose result arrives later as an Information
 * event on the EventBus and is sent to the third-party login API. Both paths meet in getUserInfo,
 * which fetches the profile, posts Login.LOGIN and then opens the first-login screen or
 * goNextActivity, while one shared wait dialog covers each request.
 */
package com.lannovik.dida.droid.ui.login;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lannovik.dida.droid.R;
import com.lannovik.dida.droid.activity.SimpleInformationActivity;
import com.lannovik.dida.droid.app.DidaBaseActivity;
import com.lannovik.dida.droid.bean.Information;
import com.lannovik.dida.droid.bean.User;
import com.lannovik.dida.droid.entry.StartTask;
import com.lannovik.dida.droid.eventbus.Login;
import com.lannovik.dida.droid.rest.RestClient;
import com.lannovik.dida.droid.rest.RxJavaHelper;
import com.lannovik.dida.droid.rest.RxSubscriber;
import com.lannovik.dida.droid.rest.model.RequestDevice;
import com.lannovik.dida.droid.rest.model.RequsetLogin;
import com.lannovik.dida.droid.rest.model.ResponseGetContact;
import com.lannovik.dida.droid.rest.model.ResponseLogin;
import com.lannovik.dida.droid.rest.service.MeApiService;
import com.lannovik.dida.droid.rest.service.UserApiService;
import com.lannovik.dida.droid.thirdplatform.qq.TencentManager;
import com.lannovik.dida.droid.thirdplatform.weibo.WeiboManager;
import com.lannovik.dida.droid.thirdplatform.weixin.WeixinManager;
import com.lannovik.dida.droid.ui.add.customuniforms.CustomUniformsActivity;
import com.lannovik.dida.droid.util.DeviceUtils;
import com.lannovik.dida.droid.util.DidaDialogUtils;
import com.lannovik.dida.droid.util.DidaLoginUtils;
import com.lannovik.dida.droid.util.DidaRongCloudUtils;
import com.lannovik.dida.droid.util.DidaSecurityUtils;
import com.lannovik.dida.droid.util.DidaTextUtils;
import com.lannovik.dida.droid.util.Logger;
import com.lannovik.dida.droid.util.PackageUtils;
import com.lannovik.dida.droid.util.SPUtil;
import com.lannovik.dida.droid.util.dialog.DialogUtil;

import io.rong.eventbus.EventBus;

public class LoginActivity extends DidaBaseActivity implements View.OnClickListener {
    public static final String PARAM_LOGIN_AT_START = "param_login_at_start";
    private EditText etPassWord;
    private EditText etUserName;
    /**
     * Set only from the password-login response, and getUserInfo reads it to choose the next
     * screen, so a third-party login keeps whatever value the field already had, which is false on
     * a fresh activity.
     */
    private boolean isFirstIn;
    private Dialog waitDialog;
    /**
     * Read once from the "customuniforms" intent extra, defaulting to false, and used only by
     * goNextActivity to decide whether to call CustomUniformsActivity.reloadWeb.
     */
    private boolean isCostomUniforms;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        initView();
        isCostomUniforms=getIntent().getBooleanExtra("customuniforms",false);
        waitDialog = DialogUtil.waitDialog(this);
        // Registration is what lets onEventMainThread receive third-party login results; onDestroy
        // unregisters, so the two calls must stay paired or the bus keeps a reference to a
        // destroyed activity.
        EventBus.getDefault().register(this);
    }

    private void initView() {
        etUserName = (EditText) findViewById(R.id.et_user_name);
        etPassWord = (EditText) findViewById(R.id.et_pass_word);
        TextView tvForgetps = (TextView) findViewById(R.id.tv_forgetps);
        TextView tvRegister = (TextView) findViewById(R.id.tvRegister);
        Button btLogin = (Button) findViewById(R.id.bt_login);
        ImageView ivWeixin = (ImageView) findViewById(R.id.iv_weixin);
        ImageView ivQQ = (ImageView) findViewById(R.id.iv_qq);
        ImageView ivWeibo = (ImageView) findViewById(R.id.iv_weibo);
        // If a previous login stored a User under "1019", both fields are filled from it and the
        // cursor goes to the end of the name; otherwise only the name saved under "1026" is filled
        // in, and only when it is non-empty.
        User previousUser = SPUtil.getObject("1019", User.class);
        if (previousUser != null) {
            etUserName.setText(previousUser.getUserName());
            // setSelection takes the name's length, which would throw on a null name, hence this
            // guard.
            if (previousUser.getUserName() != null) {
                etUserName.setSelection(previousUser.getUserName().length());
            }
            etPassWord.setText(previousUser.getPassword());
        } else {
            if (!TextUtils.isEmpty(SPUtil.getString("1026"))) {
                etUserName.setText(SPUtil.getString("1026"));
            }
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
                // Opening registration finishes this screen, while the reset-password screen below
                // is stacked on top of it so Back returns here.
                Intent intent = new Intent(this, RegisterActivity.class);
                startActivity(intent);
                finish();
                break;
            case R.id.tv_forgetps:
                intent = new Intent(this, ResetPasswordActivity.class);
                startActivity(intent);
                break;
            case R.id.iv_qq:
                // The dialog stays up until the login result comes back and getUserInfo or an
                // error handler dismisses it, or until onResume dismisses it.
                waitDialog.show();
                TencentManager.getInstance().login(this);
                break;
            case R.id.iv_weixin:
                // Only this platform is checked for an installed app first; when it is missing no
                // dialog is shown and a toast is displayed instead.
                if (WeixinManager.getInstance().isInstalled()) {
                    waitDialog.show();
                    WeixinManager.getInstance().login();
                } else {
                    Toast.makeText(this, "您没有安装微信，建议您前往官网下载！",
                            Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.iv_weibo:
                waitDialog.show();
                WeiboManager.getInstance().login(this);
                break;
            default:
                break;
        }
    }

    private void loginByDida() {
        if (validate()) {
            final String userName = etUserName.getText().toString();
            final String password = etPassWord.getText().toString();
            // Only the SHA hash is put in the request; the typed name is kept final so the success
            // callback can store it.
            String encryped = DidaSecurityUtils.encryptSha(password);
            UserApiService api =  RestClient.getUserApiService();
            RequsetLogin request = DidaLoginUtils.getLoginRequest();
            request.setUserName(userName);
            request.setPassword(encryped);
            request.setPhoneDeviceId(PackageUtils.getIMEI(this));
            request.setNewDeviceId(DeviceUtils.getDeviceId());
            waitDialog.show();
            // observeOnMainThread makes the callbacks run on the UI thread, which they need
            // because they touch the dialog and start activities.
            api.login(request).compose(RxJavaHelper.<ResponseLogin>observeOnMainThread())
                    .subscribe(new RxSubscriber<ResponseLogin>(this){
                        @Override
                        public void onSuccess(ResponseLogin response) {
                            waitDialog.dismiss();
                            User responseUser = response.getItem();
                            // The typed name is set on the returned user before it is saved, so
                            // the next initView can prefill from "1019", while "1026" keeps the
                            // name on its own.
                            responseUser.setUserName(userName);
                            SPUtil.putObject("1019", responseUser);
                            SPUtil.putString("1026", userName);
                            isFirstIn = responseUser.isFirstLogin();
                            // The dialog was dismissed above and getUserInfo starts a second
                            // request without showing it again, which is why its own dismiss calls
                            // check isShowing first.
                            getUserInfo();
                        }
                        @Override
                        public void onError(Throwable e) {
                            super.onError(e);
                            waitDialog.dismiss();
                        }
            });
        }
    }


    /**
     * Checks run in order and only the first failing rule shows an alert: empty name, not a mobile
     * number, empty password, invalid password. For example, a name of "abc" stops at the second
     * check and returns false; true comes back only when all four pass.
     */
    private boolean validate() {
        boolean ret = false;
        String userName = etUserName.getText().toString();
        String password = etPassWord.getText().toString();
        if (TextUtils.isEmpty(userName)) {
            DidaDialogUtils.showAlert(this, R.string.msg_validation_no_user_name);
        } else if (!DidaTextUtils.isMobileNo(userName)) {
            DidaDialogUtils.showAlert(this, R.string.msg_validation_name_error);
        } else if (TextUtils.isEmpty(password)) {
            DidaDialogUtils.showAlert(this, R.string.msg_validation_no_user_password);
        } else if (!DidaTextUtils.isValidPassword(password)) {
            DidaDialogUtils.showAlert(this, R.string.msg_validation_password_error);
        } else {
            ret = true;
        }
        return ret;
    }


    private void getUserInfo() {
        // Both login paths reach this point only after storing the returned user under "1019".
        DidaRongCloudUtils.connectRongCloud(this);//登陆成功后要连接融云
        SPUtil.putInt("1006", -1);//我的俱乐部状态属于登录的用户，登录后重新查询
        new StartTask().getMyClubCount(this);
        String token = DidaLoginUtils.getToken();
        // The profile request is built with the token taken from DidaLoginUtils.
        MeApiService api = RestClient.getMeApiService(token);
        api.getMyInfo().compose(RxJavaHelper.<ResponseGetContact>observeOnMainThread()).subscribe(new RxSubscriber<ResponseGetContact>(this) {
            @Override
            public void onSuccess(ResponseGetContact response) {
                if (waitDialog.isShowing())
                    waitDialog.dismiss();
                // The profile is stored under "1021" before Login.LOGIN is posted, so subscribers
                // handling the event can read it.
                SPUtil.putObject("1021", response.getItem());
                Logger.e("获取个人信息：KEY_STORE_CURRENT_USER_INFO" + response.getItem().toString());
                EventBus.getDefault().post(Login.LOGIN);
                // A first login opens SimpleInformationActivity without setting a result or
                // finishing this activity; only goNextActivity sets RESULT_OK and finishes.
                if (isFirstIn) {
                    Intent intent = new Intent(LoginActivity.this, SimpleInformationActivity.class);
                    startActivity(intent);
                } else {
                    goNextActivity();
                }
            }
            @Override
            public void onError(Throwable e) {
                super.onError(e);
                if(waitDialog.isShowing()){
                    waitDialog.dismiss();
                }
            }
        });
    }

    private void postDevice() {
        if (!TextUtils.isEmpty(PackageUtils.getIMEI(this))) {
            RequestDevice device = new RequestDevice();
            device.setDeviceId(PackageUtils.getIMEI(this));
            device.setDeviceModel(PackageUtils.getDeviceMode());
            device.setDeviceType("0");
            device.setOs(PackageUtils.getDevice());
            device.setOs_version(PackageUtils.getOsVersion());
        }
    }


    private void goNextActivity() {
        // setResult(RESULT_OK) tells a caller that started this screen for a result that login
        // succeeded.
        waitDialog.dismiss();
        if(isCostomUniforms){
            new CustomUniformsActivity();
            CustomUniformsActivity.reloadWeb();
            finish();
        }
        setResult(RESULT_OK);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        // Every activity result is handed to both TencentManager and WeiboManager, and the wait
        // dialog is shown again afterwards.
        TencentManager.getInstance().setActivityResult(LoginActivity.this, requestCode, resultCode, data);
        WeiboManager.getInstance().setActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
        waitDialog.show();
    }

    /**
     * Receives Information events posted on the EventBus; following the onEventMainThread naming,
     * the bus delivers them on the main thread, and the object itself is the request body for the
     * third-party login.
     */
    public void onEventMainThread(final Information information) {
        waitDialog.show();
        UserApiService api = RestClient.getUserApiService();
        api.loginThirdPlatform(information).compose(RxJavaHelper.<ResponseLogin>observeOnMainThread())
                .subscribe(new RxSubscriber<ResponseLogin>(this){
            @Override
            public void onSuccess(ResponseLogin responseLogin) {
                // Unlike the password path, no user name is set on the returned user before it is
                // stored.
                User responseUser = responseLogin.getItem();
                SPUtil.putObject("1019", responseUser);
                Logger.e("登录后的信息：KEY_STORE_CURRENT_USER" + responseUser.toString());
                // Login types 0, 1 and 2 choose which key stores the Information; any other type
                // stores nothing but the login still continues.
                switch (information.getLoginType()) {
                    case 0:
                        SPUtil.putObject("1011", information);
                        break;
                    case 1:
                        SPUtil.putObject("1012", information);
                        break;
                    case 2:
                        SPUtil.putObject("1013", information);
                        break;
                    default:
                        break;
                }
                // The dialog is left showing here and is dismissed by getUserInfo's callbacks.
                getUserInfo();
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                waitDialog.dismiss();
            }
        });
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Closes a dialog still showing when the user comes back to this screen, for example after
        // leaving a platform screen without finishing the login.
        if(waitDialog.isShowing())
            waitDialog.dismiss();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters so events posted after destruction no longer reach this activity.
        EventBus.getDefault().unregister(this);
    }

}

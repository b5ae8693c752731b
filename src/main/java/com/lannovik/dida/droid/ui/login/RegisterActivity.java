/*
 * Registers a new account by phone number in two steps: first the user asks the server to send a
 * verification code, then submits phone, code and password. After a successful registration the
 * same phone and encoded password are used to log in at once. The returned user is saved, the chat
 * service is connected, and getUserInfo then loads and saves the profile before opening
 * SimpleInformationActivity and closing this screen. A shared waiting dialog stays up from submit
 * until that chain ends, and every error path along it dismisses the dialog. A per-second
 * countdown, driven by handler and runnable, hides the get-code button while a code request is in
 * flight.
 */
package com.lannovik.dida.droid.ui.login;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.lannovik.dida.droid.R;
import com.lannovik.dida.droid.activity.SimpleInformationActivity;
import com.lannovik.dida.droid.app.App;
import com.lannovik.dida.droid.app.DidaBaseActivity;
import com.lannovik.dida.droid.bean.User;
import com.lannovik.dida.droid.config.ChannelEnum;
import com.lannovik.dida.droid.rest.RestClient;
import com.lannovik.dida.droid.rest.Result;
import com.lannovik.dida.droid.rest.RxJavaHelper;
import com.lannovik.dida.droid.rest.RxSubscriber;
import com.lannovik.dida.droid.rest.model.DeviceInfo;
import com.lannovik.dida.droid.rest.model.RequestRegisterOrReset;
import com.lannovik.dida.droid.rest.model.RequestVerifyCode;
import com.lannovik.dida.droid.rest.model.RequsetLogin;
import com.lannovik.dida.droid.rest.model.ResponseGetContact;
import com.lannovik.dida.droid.rest.model.ResponseLogin;
import com.lannovik.dida.droid.rest.model.ResponseVerifyCode;
import com.lannovik.dida.droid.rest.service.MeApiService;
import com.lannovik.dida.droid.rest.service.UserApiService;
import com.lannovik.dida.droid.util.DeviceUtils;
import com.lannovik.dida.droid.util.DidaDialogUtils;
import com.lannovik.dida.droid.util.DidaLoginUtils;
import com.lannovik.dida.droid.util.DidaRongCloudUtils;
import com.lannovik.dida.droid.util.DidaSecurityUtils;
import com.lannovik.dida.droid.util.DidaTextUtils;
import com.lannovik.dida.droid.util.PackageUtils;
import com.lannovik.dida.droid.util.SPUtil;

/**
 * 注册界面
 */
public class RegisterActivity extends DidaBaseActivity implements View.OnClickListener {

    /** 验证码倒计时时间 */
    private static final int GET_VERIFY_CODE_COUNTDOWN = 60;

    /** 密码最小长度 */
    private static final int PASSWORD_MIN = 6;

    /**
     * Created with no Looper argument, so it binds to the thread that builds the activity, the
     * main thread; countdown ticks therefore touch views on the UI thread.
     */
    private final Handler handler = new Handler();

    /**
     * Seconds left before the get-code button comes back; set only through setCountdown and
     * lowered by one on each tick of runnable.
     */
    private int countdown;

    private TextView tvCountdown;

    private Button btnGetVerify;

    private EditText etPhone;

    private EditText etVerifyCode;

    private EditText etPassword;

    private EditText etTwoPassword;

    private CheckBox cbAgree;

    /**
     * One tick of the countdown, posted one second apart by setCountdown; it is created in
     * onCreate, before any click can start a countdown.
     */
    private Runnable runnable;

    /**
     * Created on the first valid submit and reused after that; every success or error branch of
     * the register, login and profile chain must dismiss it.
     */
    private Dialog waitingDlg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);

        runnable = new Runnable() {
            @Override
            public void run() {
                // Decrement first, then let setCountdown decide whether to show the next value and
                // repost or to stop.
                countdown--;
                setCountdown(countdown);
            }
        };

        TextView tvRegisterBack = (TextView) findViewById(R.id.tvRegisterBack);
        TextView tvLogin = (TextView) findViewById(R.id.tvLogin);
        etPhone = (EditText) findViewById(R.id.etPhone);
        etVerifyCode = (EditText) findViewById(R.id.etVerifyCode);
        btnGetVerify = (Button) findViewById(R.id.btnGetVerify);
        tvCountdown = (TextView) findViewById(R.id.tvCountdown);
        etPassword = (EditText) findViewById(R.id.etPassword);
        etTwoPassword = (EditText) findViewById(R.id.etTwoPassword);
        cbAgree = (CheckBox) findViewById(R.id.cbAgree);

        tvRegisterBack.setOnClickListener(this);
        tvLogin.setOnClickListener(this);
        btnGetVerify.setOnClickListener(this);
        findViewById(R.id.btnRegister).setOnClickListener(this);
        findViewById(R.id.tvEula).setOnClickListener(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvRegisterBack:
                finish();
                break;

            case R.id.tvLogin:
                Intent intent = new Intent(this, LoginActivity.class);
                startActivity(intent);
                break;

            case R.id.btnGetVerify:
                // The countdown starts only after the phone number passes validation, so an
                // invalid number leaves the button visible.
                if (validateVerify()) {
                    setCountdown(GET_VERIFY_CODE_COUNTDOWN);
                    RequestVerifyCode request = new RequestVerifyCode();
                    request.setCellphone(etPhone.getText().toString());
                    request.setVerifyType(0);
                    UserApiService api = RestClient.getUserApiService();

                    String token = DidaLoginUtils.getToken();
                    // A stored DeviceInfo supplies device id and channel; without one, the id
                    // comes from DeviceUtils and the channel value is mapped by ChannelEnum from
                    // the "UMENG_CHANNEL" manifest metadata.
                    DeviceInfo deviceInfo = SPUtil.getObject("1024", DeviceInfo.class);
                    if(deviceInfo == null){
                        request.setDeviceId(DeviceUtils.getDeviceId());
                        String channelName = PackageUtils.getApplicationMetadata(App.getInstance().getContext(), "UMENG_CHANNEL");
                        int channelValue = ChannelEnum.getChannelValue(channelName);
                        request.setChannel(channelValue);
                    }else{
                        request.setDeviceId(deviceInfo.getDeviceId());
                        request.setChannel(deviceInfo.getChannel());
                    }

                    // Nothing happens on success: the countdown started before the request simply
                    // keeps running until it reaches zero.
                    api.requestVerifyCode(token, request).compose(RxJavaHelper.<ResponseVerifyCode>observeOnMainThread()).subscribe(new RxSubscriber<ResponseVerifyCode>(this) {
                        @Override
                        public void onSuccess(ResponseVerifyCode responseVerifyCode) {

                        }

                        @Override
                        public void onError(Throwable e) {
                            super.onError(e);
                            // Showing the button again lets the user retry at once; the tick
                            // already queued then lowers the value to -1, takes the non-positive
                            // branch and does not repost.
                            setCountdown(0);
                        }
                    });
                }
                break;

            case R.id.btnRegister:
                if (validateRegister()) {

                    // A null check, so later submits show the same dialog instead of creating
                    // another one.
                    if(waitingDlg == null){
                        waitingDlg = DidaDialogUtils.showWaitingDialog(RegisterActivity.this);
                    }else{
                        waitingDlg.show();
                    }

                    final String phone = etPhone.getText().toString();
                    final String password = etPassword.getText().toString();
                    // The same encoded value is sent as the new password and reused below as the
                    // login password, so both requests carry identical credentials.
                    final String ciphertext = DidaSecurityUtils.encryptSha(password);
                    RequestRegisterOrReset requestRegister = new RequestRegisterOrReset();
                    requestRegister.setCellphone(phone);
                    requestRegister.setVerifyCode(etVerifyCode.getText().toString());
                    requestRegister.setPassword(ciphertext);
                    UserApiService api = RestClient.getUserApiService();
                    api.register(requestRegister).compose(RxJavaHelper.<Result<String>>observeOnMainThread()).subscribe(new RxSubscriber<Result<String>>(RegisterActivity.this) {
                        @Override
                        public void onSuccess(Result<String> stringResult) {
                            // 注册成功后进行登录
                            final RequsetLogin request = DidaLoginUtils.getLoginRequest();
                            request.setUserName(phone);
                            request.setPassword(ciphertext);
                            // The device id for login always comes from DeviceUtils, even when a
                            // stored DeviceInfo was used for the code request.
                            request.setNewDeviceId(DeviceUtils.getDeviceId());
                            UserApiService api = RestClient.getUserApiService();
                            api.login(request).compose(RxJavaHelper.<ResponseLogin>observeOnMainThread()).subscribe(new RxSubscriber<ResponseLogin>(RegisterActivity.this) {
                                @Override
                                public void onSuccess(ResponseLogin response) {
                                    User responseUser = response.getItem();
                                    // The phone number is written into the returned user as its
                                    // user name before the user is stored.
                                    responseUser.setUserName(phone);
                                    SPUtil.putObject("1019", responseUser);
                                    // 连接融云
                                    DidaRongCloudUtils.connectRongCloud(RegisterActivity.this);
                                    // The waiting dialog is left showing here; getUserInfo
                                    // dismisses it once the profile request finishes.
                                    getUserInfo();
                                }

                                @Override
                                public void onError(Throwable e) {
                                    super.onError(e);
                                    // The account is already registered at this point; only the
                                    // automatic login failed, and the user stays on this screen.
                                    waitingDlg.dismiss();
                                }
                            });
                        }

                        @Override
                        public void onError(Throwable e) {
                            super.onError(e);
                            waitingDlg.dismiss();
                        }
                    });
                }
                break;

            case R.id.tvEula:
                final Intent eulaIntent = new Intent(this, EulaActivity.class);
                startActivity(eulaIntent);
                break;
        }
    }

    /**
     * Last step after registration: it reads the token saved by the login, fetches the user's own
     * profile with it, stores the profile item and moves on to SimpleInformationActivity. On error
     * the dialog closes and the user stays here.
     */
    private void getUserInfo() {
        String token = DidaLoginUtils.getToken();
        MeApiService api = RestClient.getMeApiService(token);
        api.getMyInfo().compose(RxJavaHelper.<ResponseGetContact>observeOnMainThread()).subscribe(new RxSubscriber<ResponseGetContact>(RegisterActivity.this) {
            @Override
            public void onSuccess(ResponseGetContact responseGetContact) {
                waitingDlg.dismiss();
                SPUtil.putObject("1021", responseGetContact.getItem());
                final Intent intent = new Intent(RegisterActivity.this, SimpleInformationActivity.class);
                startActivity(intent);
                // Closing this screen keeps it out of the back stack once the user has moved on to
                // the next screen.
                finish();
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                waitingDlg.dismiss();
            }
        });

    }

    /**
     * Shows the remaining seconds and posts the next tick, or shows the button again at zero or
     * below. Example: a call with 60 shows "60秒" and posts runnable; each second later runnable
     * lowers the value and calls back in, down to 1. The tick after that passes 0, which shows the
     * button and posts nothing more, so the chain ends about 60 seconds after the first call.
     */
    private void setCountdown(int num) {
        countdown = num;
        if (num <= 0) {
            btnGetVerify.setVisibility(View.VISIBLE);
            tvCountdown.setVisibility(View.GONE);
        } else {
            tvCountdown.setText(num + "秒");
            btnGetVerify.setVisibility(View.GONE);
            tvCountdown.setVisibility(View.VISIBLE);

            handler.postDelayed(runnable, 1000);
        }
    }

    /**
     * Checks only what the code request needs, an empty phone first and then its format, and shows
     * an alert for the first failure.
     */
    private boolean validateVerify() {
        final String phoneNoStr = etPhone.getText().toString();
        String errorMsg;
        if (TextUtils.isEmpty(phoneNoStr)) {
            errorMsg = "请输入手机号";
            DidaDialogUtils.showAlert(this, errorMsg);
            return false;
        }

        if (!DidaTextUtils.isMobileNo(phoneNoStr)) {
            errorMsg = "请输入正确的手机号";
            DidaDialogUtils.showAlert(this, errorMsg);
            return false;
        }
        return true;
    }

    /**
     * Checks run in a fixed order and stop at the first failure: phone empty, phone format, code
     * empty, password empty, confirmation empty, length, agreement, match. Example: "12345" typed
     * in both password boxes fails at the length check (5 < 6), so the alert is about length and
     * the agreement box is not checked.
     */
    private boolean validateRegister() {
        final String phoneNoStr = etPhone.getText().toString();
        final String verifyCodeStr = etVerifyCode.getText().toString();
        final String passwordStr = etPassword.getText().toString();
        String errorMsg;
        if (TextUtils.isEmpty(phoneNoStr)) {
            errorMsg = "请输入手机号";
            DidaDialogUtils.showAlert(this, errorMsg);
            return false;
        }

        if (!DidaTextUtils.isMobileNo(phoneNoStr)) {
            errorMsg = "请输入正确的手机号";
            DidaDialogUtils.showAlert(this, errorMsg);
            return false;
        }

        if (TextUtils.isEmpty(verifyCodeStr)) {
            errorMsg = "请输入验证码";
            DidaDialogUtils.showAlert(this, errorMsg);
            return false;
        }

        if (TextUtils.isEmpty(passwordStr)) {
            errorMsg = App.getInstance().getString(R.string.msg_validation_no_user_password);
            DidaDialogUtils.showAlert(this, errorMsg);
            return false;
        }
        String passWordStr_two = etTwoPassword.getText().toString();
        if (TextUtils.isEmpty(passWordStr_two)) {
            errorMsg = App.getInstance().getString(R.string.msg_validation_no_user_password);
            DidaDialogUtils.showAlert(this, errorMsg);
            return false;
        }
        final int passWordLength = passwordStr.length();
        // Only the first password's length is checked; the confirmation is held to the same rule
        // by the equality check at the end.
        if (PASSWORD_MIN > passWordLength) {
            errorMsg = App.getInstance().getString(R.string.msg_validation_password_error);
            DidaDialogUtils.showAlert(this, errorMsg);
            return false;
        }
        if (!cbAgree.isChecked()) {
            errorMsg = "还没有同意协议";
            DidaDialogUtils.showAlert(this, errorMsg);
            return false;
        }
        if (!etPassword.getText().toString().equals(etTwoPassword.getText().toString())) {
            errorMsg = "两次输入密码不一致";
            DidaDialogUtils.showAlert(this, errorMsg);
            return false;
        }
        return true;
    }
}

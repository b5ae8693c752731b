/*
 * Lets a signed-in user bind a phone number and set a password. The phone field is filled from the
 * cached user info, a verify code is requested behind a 60-second countdown, and the submit button
 * sends the phone, the code and the encoded password. A successful bind caches the phone and
 * password as the previous user, then fetches the user's profile, caches it and closes the screen.
 * The countdown runs on a Handler: setCountdown shows the seconds left and posts the runnable,
 * which counts down and calls setCountdown again until zero brings the button back. validateVerify
 * and validateRegister check the fields before any request is sent.
 */
package com.lannovik.dida.droid;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.lannovik.dida.droid.app.App;
import com.lannovik.dida.droid.app.DidaBaseActivity;
import com.lannovik.dida.droid.facade.CacheFacade;
import com.lannovik.dida.droid.rest.RestClient;
import com.lannovik.dida.droid.rest.model.Contact;
import com.lannovik.dida.droid.rest.model.RequestBindPhone;
import com.lannovik.dida.droid.rest.model.RequestVerifyCode;
import com.lannovik.dida.droid.rest.model.ResponseGetContact;
import com.lannovik.dida.droid.rest.model.ResponseVerifyCode;
import com.lannovik.dida.droid.rest.model.User;
import com.lannovik.dida.droid.rest.service.MeApiService;
import com.lannovik.dida.droid.rest.service.UserApiService;
import com.lannovik.dida.droid.util.DidaDialogUtils;
import com.lannovik.dida.droid.util.DidaSecurityUtils;
import com.lannovik.dida.droid.util.DidaTextUtils;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * 完成资料
 * 
 */
public class CompleteUserInfoActivity extends DidaBaseActivity implements OnClickListener {
    
    /**
     * Seconds the get-code button stays hidden after a request.
     */
    private static final int GET_VERIFY_CODE_COUNTDOWN   = 60;
    
    private EditText         etPhone;                    // 手机号
    private EditText         etVerifyCode;               // 验证码
    private EditText         etPassword;                 // 密码
    private Button           btnRegister;                // 注册/提交信息按钮
    private Button           btnGetVerify;               // 获取验证码按钮
    private TextView         tvCountdown;                // 验证码倒计时
    
    private Dialog           waitingDlg;                 // 等待对话框
    /**
     * Created on the UI thread, so the posted runnable runs there and may update the views.
     */
    private final Handler    handler             = new Handler();
    /**
     * Each run counts down by one and calls setCountdown, which posts it again while the value is
     * above zero, giving one tick per second.
     */
    private Runnable         runnable;                   // 倒计时执行的动作
    /**
     * Seconds left; zero or less means the get-code button is shown again.
     */
    private int              countdown;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_complete_user_info);
        this.getActionBar().setDisplayHomeAsUpEnabled(true);
        
        // The agreement section of the shared layout is hidden on this screen.
        findViewById(R.id.agreement_view).setVisibility(View.GONE);
        
        runnable = new Runnable() {
            
            @Override
            public void run() {
                countdown--;
                setCountdown(countdown);
                
            }
        };
        
        // 找到控件
        etPhone = (EditText) findViewById(R.id.etPhone);
        
        // 缓存自动填充phone
        Contact curUserInfo = CacheFacade.getCurrentUserInfo(this);
        // The field is filled only when cached info with a non-empty phone exists; otherwise it
        // starts empty.
        if (null != curUserInfo) {
            String phone = curUserInfo.getPhone();
            if (null != phone && !TextUtils.isEmpty(phone)) {
                etPhone.setText(phone);
            }
        }
        
        etVerifyCode = (EditText) findViewById(R.id.etVerifyCode);
        btnGetVerify = (Button) findViewById(R.id.btnGetVerify);
        tvCountdown = (TextView) findViewById(R.id.tvCountdown);
        
        etPassword = (EditText) findViewById(R.id.etPassword);
        btnRegister = (Button) findViewById(R.id.btnRegister);
        // Only the label changes; onClick still dispatches on the btnRegister id.
        btnRegister.setText("提交信息");
        
        // 添加监听器
        btnGetVerify.setOnClickListener(this);
        btnRegister.setOnClickListener(this);
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret = false;
        // Up/home closes this screen directly; other items go to the base class.
        if (item.getItemId() == android.R.id.home) {
            finish();
            ret = true;
        } else {
            ret = super.onOptionsItemSelected(item);
        }
        return ret;
    }
    
    /**
     * 设置获取验证码倒计时
     * 
     * @param countdown
     */
    private void setCountdown(final int countdown) {
        this.countdown = countdown;
        if (countdown <= 0) {
            btnGetVerify.setVisibility(View.VISIBLE);
            tvCountdown.setVisibility(View.GONE);
        } else {
            String text = countdown + "秒";
            tvCountdown.setText(text);
            btnGetVerify.setVisibility(View.GONE);
            tvCountdown.setVisibility(View.VISIBLE);
            
            handler.postDelayed(runnable, 1000);
        }
    }
    
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.btnGetVerify:
            if (validateVerify()) { // 验证
                // The countdown starts before the request is sent, so repeat taps are blocked at
                // once; a failed request resets it with setCountdown(0).
                setCountdown(GET_VERIFY_CODE_COUNTDOWN);
                
                RequestVerifyCode request = new RequestVerifyCode();
                request.setCellphone(etPhone.getText().toString());
                request.setVerifyType(2);
                
                UserApiService api = RestClient.getUserApiService();
                // The token falls back to an empty string when no user is cached.
                String token = "";
                if (null != CacheFacade.getCurrentUser(this)) {
                    token = CacheFacade.getCurrentUser(this).getToken();
                }
                api.requestVerifyCode(token, request, new Callback<ResponseVerifyCode>() {
                    
                    @Override
                    public void success(ResponseVerifyCode res, Response resp) {
                    }
                    
                    @Override
                    public void failure(RetrofitError error) {
                        DidaDialogUtils.showConnectionErrorAlert(CompleteUserInfoActivity.this, error);
                        setCountdown(0);
                    }
                });
            }
            break;
        case R.id.btnRegister:// 提交信息
            if (validateRegister()) { // 验证
                // The waiting dialog is created once and reused on later submits; each end of the
                // bind and profile requests dismisses it.
                if (waitingDlg == null) {
                    waitingDlg = DidaDialogUtils.showWaitingDialog(this);
                } else {
                    waitingDlg.show();
                }
                
                // 绑定手机号
                UserApiService api = RestClient.getUserApiService();
                RequestBindPhone requestBind = new RequestBindPhone();
                // phone and password are final so the anonymous callback can cache them after the
                // bind succeeds.
                final String phone = etPhone.getText().toString();
                requestBind.setCellphone(etPhone.getText().toString());
                requestBind.setVerifyCode(etVerifyCode.getText().toString());
                final String password = etPassword.getText().toString();
                // The password goes through DidaSecurityUtils.encryptSha before it is set on the
                // request, while the plain value is kept for the cached previous user.
                String ciphertext = DidaSecurityUtils.encryptSha(password);
                requestBind.setPassword(ciphertext);
                api.bindPhone(CacheFacade.getCurrentUser(this).getToken(), requestBind, new Callback<Response>() {
                    
                    @Override
                    public void success(Response res, Response resp) {
                        // After binding, the phone and typed password are cached as the previous
                        // user and the profile is reloaded; the waiting dialog stays up until
                        // getUserInfo's callback.
                        User prevUser = new User();
                        prevUser.setUserName(phone);
                        prevUser.setPassword(password);
                        CacheFacade.setPreviousUser(CompleteUserInfoActivity.this, prevUser);
                        
                        getUserInfo();
                    }
                    
                    @Override
                    public void failure(RetrofitError error) {
                        waitingDlg.dismiss();
                        DidaDialogUtils.showConnectionErrorAlert(CompleteUserInfoActivity.this, error);
                    }
                });
            }
            break;
        default:
            break;
        }
    }
    
    /**
     * 获取登陆用户个人信息
     */
    private void getUserInfo() {
        // Runs after a successful bind. It caches the profile the server returns and closes the
        // screen; on failure the screen stays open with an alert.
        String token = CacheFacade.getCurrentUser(this).getToken();
        // 获取用户个人信息
        MeApiService api = RestClient.getMeApiService(token);
        api.getMyInfo(new Callback<ResponseGetContact>() {
            
            @Override
            public void failure(RetrofitError err) {
                waitingDlg.dismiss();
                DidaDialogUtils.showConnectionErrorAlert(CompleteUserInfoActivity.this, err);
            }
            
            @Override
            public void success(ResponseGetContact response, Response resp) {
                waitingDlg.dismiss();
                CacheFacade.setCurrentUserInfo(CompleteUserInfoActivity.this, response.getItem());// 登录用户个人信息
                finish();
            }
        });
    }
    
    /**
     * 获取验证码验证
     * 
     * @return
     */
    private boolean validateVerify() {
        // Checks only the phone: empty first, then the format through DidaTextUtils.isMobileNo.
        // The first failure shows an alert and returns false.
        boolean ret = false;
        String phoneNoStr = etPhone.getText().toString();
        String errorMsg = null;
        if (TextUtils.isEmpty(phoneNoStr)) {
            errorMsg = "请输入手机号";
            DidaDialogUtils.showAlert(this, errorMsg);
        } else if (!DidaTextUtils.isMobileNo(phoneNoStr)) {
            errorMsg = App.getInstance().getString(R.string.msg_validation_name_error);
            DidaDialogUtils.showAlert(this, errorMsg);
        } else {
            ret = true;
        }
        return ret;
    }
    
    /**
     * 提交信息验证
     * 
     * @return
     */
    private boolean validateRegister() {
        // Checks in order: phone empty, phone format, code empty, password empty. Only the first
        // failure is reported, so a form missing both the code and the password shows just the
        // code message.
        String phoneNoStr = etPhone.getText().toString();
        String verifyCodeStr = etVerifyCode.getText().toString();
        String passwordStr = etPassword.getText().toString();
        
        boolean ret = false;
        String errorMsg = null;
        if (TextUtils.isEmpty(phoneNoStr)) {
            errorMsg = "请输入手机号";
            DidaDialogUtils.showAlert(this, errorMsg);
        } else if (!DidaTextUtils.isMobileNo(phoneNoStr)) {
            errorMsg = "请输入正确的手机号";
            DidaDialogUtils.showAlert(this, errorMsg);
        } else if (TextUtils.isEmpty(verifyCodeStr)) {
            errorMsg = "请输入验证码";
            DidaDialogUtils.showAlert(this, errorMsg);
        } else if (TextUtils.isEmpty(passwordStr)) {
            errorMsg = App.getInstance().getString(R.string.msg_validation_no_user_password);
            DidaDialogUtils.showAlert(this, errorMsg);
        } else {
            ret = true;
        }
        return ret;
    }
}

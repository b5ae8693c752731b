/*
 * Runs the password-reset screen. The user asks for a verification code for a phone number, then
 * submits the phone, the code and a new password, which is hashed before it is sent. After that
 * the app logs in with the new password automatically and closes. onClick handles both buttons,
 * validateVerify and validateRegister guard the requests, and setCountdown with the handler and
 * runnable built in onCreate runs the 60-second resend timer. The waiting dialog stays open across
 * the reset and login calls, and each failure or the final success dismisses it.
 */
package com.lannovik.dida.droid.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.lannovik.dida.droid.R;
import com.lannovik.dida.droid.app.App;
import com.lannovik.dida.droid.app.DidaBaseActivity;
import com.lannovik.dida.droid.bean.User;
import com.lannovik.dida.droid.facade.CacheFacade;
import com.lannovik.dida.droid.rest.RestClient;
import com.lannovik.dida.droid.rest.model.RequestRegisterOrReset;
import com.lannovik.dida.droid.rest.model.RequestVerifyCode;
import com.lannovik.dida.droid.rest.model.RequsetLogin;
import com.lannovik.dida.droid.rest.model.ResponseLogin;
import com.lannovik.dida.droid.rest.model.ResponseVerifyCode;
import com.lannovik.dida.droid.rest.service.UserApiService;
import com.lannovik.dida.droid.util.DidaDialogUtils;
import com.lannovik.dida.droid.util.DidaSecurityUtils;
import com.lannovik.dida.droid.util.DidaTelephonyUtils;
import com.lannovik.dida.droid.util.DidaTextUtils;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class ResetPasswordActivity extends DidaBaseActivity implements View.OnClickListener {

    /**
     * Seconds the get-code button stays hidden after a request.
     */
    private static final int GET_VERIFY_CODE_COUNTDOWN = 60;

    /**
     * Minimum accepted length for the new password.
     */
    private static final int PASSWORD_MIN = 6;

    private EditText etPhone;

    private EditText etVerifyCode;

    private Button btnGetVerify;

    private TextView tvCountdown;

    private EditText etPassword;

    /**
     * Created the first time a reset is attempted and shown again after that.
     */
    private Dialog waitingDlg;

    /**
     * Each run lowers countdown and hands it to setCountdown, which posts this runnable again
     * while time remains.
     */
    private Runnable runnable;

    private int countdown;

    /**
     * Bound to the main thread's looper, so ticks run where views can be updated.
     */
    private final Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset_password);
        // Shows the up arrow; onOptionsItemSelected turns its home item into finish.
        getActionBar().setDisplayHomeAsUpEnabled(true);
        this.setTitle("重置密码");
        runnable = new Runnable() {
            @Override
            public void run() {
                countdown--;
                setCountdown(countdown);
            }
        };

        etPhone = (EditText) findViewById(R.id.etPhone);
        etVerifyCode = (EditText) findViewById(R.id.etVerifyCode);
        btnGetVerify = (Button) findViewById(R.id.btnGetVerify);
        tvCountdown = (TextView) findViewById(R.id.tvCountdown);
        etPassword = (EditText) findViewById(R.id.etPassword);

        btnGetVerify.setOnClickListener(this);
        findViewById(R.id.btnResetPassword).setOnClickListener(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        if (item.getItemId() == android.R.id.home) {
            finish();
        } else {
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnGetVerify:
                if (validateVerify()) {
                    // Starting the countdown first hides the button, so no second request can be
                    // sent while this one is pending.
                    setCountdown(GET_VERIFY_CODE_COUNTDOWN);
                    RequestVerifyCode request = new RequestVerifyCode();
                    request.setCellphone(etPhone.getText().toString());
                    // This screen sends verify type 1, where the sign-up screen sends 0.
                    request.setVerifyType(1);
                    UserApiService api = RestClient.getUserApiService();
                    String token = "";
                    // When no user is cached the token stays empty and the request goes out
                    // anyway.
                    if (CacheFacade.getCurrentUser(this) != null) {
                        token = CacheFacade.getCurrentUser(this).getToken();
                    }
                    api.requestVerifyCode(token, request, new Callback<ResponseVerifyCode>() {
                        @Override
                        public void failure(RetrofitError error) {
                            DidaDialogUtils.showConnectionErrorAlert(ResetPasswordActivity.this, error);
                            // Ends the countdown at once; the tick already queued lowers countdown
                            // below zero and stops without posting again.
                            setCountdown(0);
                        }

                        @Override
                        public void success(ResponseVerifyCode response, Response resp) {
                        }
                    });
                }
                break;
            case R.id.btnResetPassword:
                // Uses the same request type and the same validation as sign-up, but without the
                // agreement check.
                if (validateRegister()) {
                    if (waitingDlg == null) {
                        waitingDlg = DidaDialogUtils.showWaitingDialog(this);
                    } else {
                        waitingDlg.show();
                    }
                    final String phone = etPhone.getText().toString();
                    final String password = etPassword.getText().toString();
                    // Hash of the new password, sent to both the reset call and the follow-up
                    // login.
                    final String ciphertext = DidaSecurityUtils.encryptSha(password);
                    final RequestRegisterOrReset requestRegister = new RequestRegisterOrReset();
                    requestRegister.setCellphone(phone);
                    requestRegister.setVerifyCode(etVerifyCode.getText().toString());
                    requestRegister.setPassword(ciphertext);
                    final UserApiService api = RestClient.getUserApiService();

                    api.resetPassword(requestRegister, new Callback<Response>() {
                        @Override
                        public void failure(RetrofitError error) {
                            waitingDlg.dismiss();
                            DidaDialogUtils.showConnectionErrorAlert(ResetPasswordActivity.this, error);
                        }

                        @Override
                        public void success(Response response, Response resp) {
                            // auto login
                            final RequsetLogin request = DidaTelephonyUtils.getLoginRequest(ResetPasswordActivity.this);
                            // Logs in with the phone and the hash that were just set.
                            request.setUserName(phone);
                            request.setPassword(ciphertext);
                            UserApiService api = RestClient.getUserApiService();
                            api.login(request, new Callback<ResponseLogin>() {
                                @Override
                                public void failure(RetrofitError error) {
                                    waitingDlg.dismiss();
                                    DidaDialogUtils.showConnectionErrorAlert(ResetPasswordActivity.this, error);
                                }

                                @Override
                                public void success(ResponseLogin response, Response resp) {
                                    // Unlike sign-up, the chain ends here, so the dialog is
                                    // dismissed before caching and closing.
                                    waitingDlg.dismiss();
                                    User responseUser = response.getItem();
                                    responseUser.setUserName(phone);
                                    CacheFacade.setCurrentUser(ResetPasswordActivity.this, responseUser);
                                    // The remembered previous user holds the password as typed,
                                    // not the hash.
                                    User prevUser = new User();
                                    prevUser.setUserName(phone);
                                    prevUser.setPassword(password);
                                    CacheFacade.setPreviousUser(ResetPasswordActivity.this, prevUser);
                                    // Returns to the calling screen with the new user already
                                    // cached.
                                    finish();
                                }
                            });
                        }
                    });
                }
                break;
            default:
                break;
        }
    }

    /**
     * A positive value shows the remaining seconds and queues another tick one second later; zero
     * or less shows the button again and stops. Example: 3 shows 3秒, then 2, then 1, and the next
     * tick passes 0 and ends the countdown.
     */
    private void setCountdown(int countdown) {
        this.countdown = countdown;
        if (countdown <= 0) {
            btnGetVerify.setVisibility(View.VISIBLE);
            tvCountdown.setVisibility(View.GONE);
        } else {
            String countdownText = countdown + "秒";
            tvCountdown.setText(countdownText);
            btnGetVerify.setVisibility(View.GONE);
            tvCountdown.setVisibility(View.VISIBLE);
            handler.postDelayed(runnable, 1000);
        }
    }

    /**
     * Checks only the phone number for code requests; an empty or malformed number shows an alert.
     */
    private boolean validateVerify() {
        boolean valid = false;

        String phoneNoStr = etPhone.getText().toString();

        String errorMsg = null;
        if (TextUtils.isEmpty(phoneNoStr)) {
            errorMsg = "请输入手机号";
            DidaDialogUtils.showAlert(this, errorMsg);
        } else if (!DidaTextUtils.isMobileNo(phoneNoStr)) {
            errorMsg = "请输入正确的手机号";
            DidaDialogUtils.showAlert(this, errorMsg);
        } else {
            valid = true;
        }

        return valid;
    }

    /**
     * Checks the phone, the phone format, the code, and the password's presence and length in that
     * order, alerting only the first failure. Example: a six-character password passes, because
     * only lengths below 6 are rejected.
     */
    private boolean validateRegister() {
        boolean valid = false;

        String phoneNoStr = etPhone.getText().toString();
        String verifyCodeStr = etVerifyCode.getText().toString();
        String passwordStr = etPassword.getText().toString();

        String errorMsg = null;
        if (TextUtils.isEmpty(phoneNoStr)) {
            // Checks the phone number has been filled
            errorMsg = "请输入手机号";
            DidaDialogUtils.showAlert(this, errorMsg);
        } else if (!DidaTextUtils.isMobileNo(phoneNoStr)) {
            errorMsg = "请输入正确的手机号";
            DidaDialogUtils.showAlert(this, errorMsg);
        } else if (TextUtils.isEmpty(verifyCodeStr)) {
            errorMsg = "请输入验证码";
            DidaDialogUtils.showAlert(this, errorMsg);
        } else if (TextUtils.isEmpty(passwordStr)) {
            errorMsg = App.getInstance().getString(
                    R.string.msg_validation_no_user_password);
            DidaDialogUtils.showAlert(this, errorMsg);
        } else {
            int passWordLength = passwordStr.length();
            if (PASSWORD_MIN > passWordLength) {
                errorMsg = App.getInstance().getString(
                        R.string.msg_validation_password_error);
                DidaDialogUtils.showAlert(this, errorMsg);
            } else {
                valid = true;
            }
        }

        return valid;
    }
}

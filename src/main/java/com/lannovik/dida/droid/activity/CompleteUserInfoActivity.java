/*
 * Lets a logged-in user bind a phone number by requesting an SMS verification code and then
 * submitting the number, the code and a password. onCreate wires the views and pre-fills the phone
 * from the cached contact. Tapping the get-code button validates the phone, starts a 60-second
 * countdown and sends the code request. Tapping submit validates all three fields, shows a waiting
 * dialog and sends the bind request. A successful bind updates the cached user, then getUserInfo
 * refreshes the cached profile and closes the screen.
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
import com.lannovik.dida.droid.bean.Contact;
import com.lannovik.dida.droid.bean.User;
import com.lannovik.dida.droid.config.ChannelEnum;
import com.lannovik.dida.droid.rest.RestClient;
import com.lannovik.dida.droid.rest.RxJavaHelper;
import com.lannovik.dida.droid.rest.RxSubscriber;
import com.lannovik.dida.droid.rest.model.DeviceInfo;
import com.lannovik.dida.droid.rest.model.RequestBindPhone;
import com.lannovik.dida.droid.rest.model.RequestVerifyCode;
import com.lannovik.dida.droid.rest.model.ResponseGetContact;
import com.lannovik.dida.droid.rest.model.ResponsePointMessage;
import com.lannovik.dida.droid.rest.model.ResponseVerifyCode;
import com.lannovik.dida.droid.rest.service.MeApiService;
import com.lannovik.dida.droid.rest.service.UserApiService;
import com.lannovik.dida.droid.util.DeviceUtils;
import com.lannovik.dida.droid.util.DidaDialogUtils;
import com.lannovik.dida.droid.util.DidaLoginUtils;
import com.lannovik.dida.droid.util.DidaSecurityUtils;
import com.lannovik.dida.droid.util.DidaTextUtils;
import com.lannovik.dida.droid.util.PackageUtils;
import com.lannovik.dida.droid.util.SPUtil;

/**
 * <code>CompleteUserInfoActivity</code>
 * <p/>
 * 完善用户资料
 */
public class CompleteUserInfoActivity extends DidaBaseActivity implements View.OnClickListener {

    /**
     * Seconds the get-code button stays hidden after a request; onClick passes this to
     * setCountdown to start the countdown.
     */
    private static final int GET_VERIFY_CODE_COUNTDOWN = 60;

    //用于获取验证码倒计时期间重新刷新
    private final Handler handler = new Handler();

    /**
     * Decrements countdown and calls setCountdown, which reposts this runnable while the value is
     * above zero. The two form a one-second tick loop: starting from 60, the sixtieth tick reaches
     * 0 and the loop stops.
     */
    private Runnable runnable;
    private EditText etPhone, etVerifyCode, etPassword;
    private Button btnGetVerify;
    private TextView tvCountdown;
    /**
     * Remaining seconds, shared by setCountdown, which stores it, and runnable, which decrements
     * it.
     */
    private int countdown;
    /**
     * Created on the first submit and reused on later ones. Both error callbacks and the
     * successful profile fetch dismiss it.
     */
    private Dialog waitingDlg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_complete_user_info);
        getActionBar().setDisplayHomeAsUpEnabled(true);
        // The layout's agreement section and its button text (changed below) are adapted so the
        // layout serves this submit-info form.
        findViewById(R.id.agreement_view).setVisibility(View.GONE);
        runnable = new Runnable() {

            @Override
            public void run() {
                //计时器减1
                countdown--;
                setCountdown(countdown);
            }
        };
        etPhone = (EditText) findViewById(R.id.etPhone);
        // Pre-fills the phone only when a cached contact exists and its phone is non-empty.
        // Otherwise the field is left as the layout defines it.
        Contact userInfo = DidaLoginUtils.getContact();
        if (userInfo != null) {
            String phoneNumber = userInfo.getPhone();
            if (phoneNumber != null && !TextUtils.isEmpty(phoneNumber)) {
                etPhone.setText(phoneNumber);
            }
        }
        etVerifyCode = (EditText) findViewById(R.id.etVerifyCode);
        btnGetVerify = (Button) findViewById(R.id.btnGetVerify);
        tvCountdown = (TextView) findViewById(R.id.tvCountdown);
        etPassword = (EditText) findViewById(R.id.etPassword);
        Button btnRegister = (Button) findViewById(R.id.btnRegister);
        btnRegister.setText("提交信息");

        btnGetVerify.setOnClickListener(this);
        btnRegister.setOnClickListener(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home arrow enabled in onCreate simply closes this screen.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * 设置获取验证码的倒计时
     *
     * @param seconds 剩余秒数
     */
    private void setCountdown(int seconds) {
        // The value is stored here so that a direct call such as setCountdown(0) also resets the
        // counter the runnable works from. If a tick is already posted, it decrements 0 to -1.
        // That still takes the stop branch, so the loop ends.
        countdown = seconds;
        // Zero or negative ends the countdown: the button returns, the text hides and nothing is
        // reposted.
        if (seconds <= 0) {
            btnGetVerify.setVisibility(View.VISIBLE);
            tvCountdown.setVisibility(View.GONE);
        } else {
            String countdown = seconds + "秒";
            tvCountdown.setText(countdown);
            btnGetVerify.setVisibility(View.GONE);
            tvCountdown.setVisibility(View.VISIBLE);
            // Each positive call schedules exactly one further tick, 1000 ms later.
            handler.postDelayed(runnable, 1000);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnGetVerify:
                if (validateVerify()) {
                    // The countdown starts before the request is sent, so the button is hidden at
                    // once and cannot be tapped again while the request is in flight.
                    setCountdown(GET_VERIFY_CODE_COUNTDOWN);

                    //请求获得验证码
                    RequestVerifyCode request = new RequestVerifyCode();
                    request.setCellphone(etPhone.getText().toString());
                    request.setVerifyType(2);
                    UserApiService api = RestClient.getUserApiService();
                    String token = DidaLoginUtils.getToken();
                    // The device id and channel come from the DeviceInfo cached under "1024" when
                    // present. Otherwise they come from DeviceUtils and the UMENG_CHANNEL manifest
                    // metadata, mapped through ChannelEnum.
                    DeviceInfo deviceInfo = SPUtil.getObject("1024", DeviceInfo.class);
                    if (deviceInfo == null) {
                        request.setDeviceId(DeviceUtils.getDeviceId());
                        String channelName = PackageUtils.getApplicationMetadata(App.getInstance().getContext(), "UMENG_CHANNEL");
                        request.setChannel(ChannelEnum.getChannelValue(channelName));

                    } else {
                        request.setDeviceId(deviceInfo.getDeviceId());
                        request.setChannel(deviceInfo.getChannel());
                    }
                    api.requestVerifyCode(token, request)
                            .compose(RxJavaHelper.<ResponseVerifyCode>observeOnMainThread())
                            .subscribe(new RxSubscriber<ResponseVerifyCode>(this) {
                                // Nothing is done on success; the countdown keeps running until it
                                // reaches zero.
                                @Override
                                public void onSuccess(ResponseVerifyCode responseVerifyCode) {

                                }

                                @Override
                                public void onError(Throwable e) {
                                    super.onError(e);
                                    // Resetting to 0 brings the get-code button back right away,
                                    // so the user can retry.
                                    setCountdown(0);
                                }
                            });
                }
                break;
            case R.id.btnRegister:
                if (validateRegister()) {
                    if (waitingDlg == null) {
                        waitingDlg = DidaDialogUtils.showWaitingDialog(this);
                    } else {
                        waitingDlg.show();
                    }

                    UserApiService api = RestClient.getUserApiService();
                    final RequestBindPhone requestBind = new RequestBindPhone();
                    // The phone is captured now because the callback runs after this method
                    // returns, when the field may have changed. The callback uses it to rename the
                    // cached user.
                    final String phone = etPhone.getText().toString();
                    requestBind.setCellphone(etPhone.getText().toString());
                    requestBind.setVerifyCode(etVerifyCode.getText().toString());
                    final String password = etPassword.getText().toString();
                    // The password is sent as the output of encryptSha, not as the typed text.
                    String ciphertext = DidaSecurityUtils.encryptSha(password);
                    requestBind.setPassword(ciphertext);

                    api.bindPhone(DidaLoginUtils.getToken(), requestBind)
                            .compose(RxJavaHelper.<ResponsePointMessage>observeOnMainThread())
                            .subscribe(new RxSubscriber<ResponsePointMessage>(this) {
                                @Override
                                public void onSuccess(ResponsePointMessage responsePointMessage) {
                                    // 用户登录信息
                                    User user = SPUtil.getObject("1019", User.class);
                                    user.setUserName(phone);
                                    SPUtil.putObject("1019", user);
                                    // The waiting dialog stays up until getUserInfo finishes. That
                                    // method dismisses it and closes the activity.
                                    getUserInfo();
                                    //弹出汗水
                                    if(responsePointMessage != null && responsePointMessage.getItem() != null && responsePointMessage.getItem().getPoint() != 0) {
                                        DidaDialogUtils.showIntegralDialog(CompleteUserInfoActivity.this, "汗水 +" + responsePointMessage.getItem().getPoint(), responsePointMessage.getItem().getPointMessage());
                                    }
                                }

                                @Override
                                public void onError(Throwable e) {
                                    super.onError(e);
                                    // Dismissing the dialog here leaves the form usable for
                                    // another submit.
                                    waitingDlg.dismiss();
                                }
                            });
                }
                break;
            default:
                break;

        }
    }

    /**
     * Fetches the profile with the current token. On success it dismisses the waiting dialog,
     * caches the returned item under "1021" and finishes. On error it only dismisses the dialog,
     * so the screen stays open.
     */
    private void getUserInfo() {
        MeApiService api = RestClient.getMeApiService(DidaLoginUtils.getToken());
        api.getMyInfo()
                .compose(RxJavaHelper.<ResponseGetContact>observeOnMainThread())
                .subscribe(new RxSubscriber<ResponseGetContact>(this) {
                    @Override
                    public void onSuccess(ResponseGetContact responseGetContact) {
                        waitingDlg.dismiss();
                        //缓存用户资料
                        SPUtil.putObject("1021", responseGetContact.getItem());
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
     * Checks only the phone, first for emptiness and then with isMobileNo. An alert is shown for
     * the first failing check, and the method returns true only when both checks pass.
     */
    private boolean validateVerify() {
        boolean result = false;
        String phoneNoStr = etPhone.getText().toString();
        String errorMsg;
        if (TextUtils.isEmpty(phoneNoStr)) {
            errorMsg = "请输入手机号";
            DidaDialogUtils.showAlert(this, errorMsg);

        } else if (!DidaTextUtils.isMobileNo(phoneNoStr)) {
            errorMsg = App.getInstance().getString(R.string.msg_validation_name_error);
            DidaDialogUtils.showAlert(this, errorMsg);

        } else {
            result = true;
        }

        return result;
    }

    /**
     * 对用户输入的注册数据做验证
     *
     * @return true-验证通过,false-验证不通过
     */
    private boolean validateRegister() {
        // Runs four checks in order: phone empty, phone format, code empty, password empty. Only
        // the first failure is alerted. The password is checked for emptiness alone, not for
        // length or content.
        boolean result = false;
        String phoneNoStr = etPhone.getText().toString();
        String verifyCodeStr = etVerifyCode.getText().toString();
        String passwordStr = etPassword.getText().toString();
        String errorMsg;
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
            result = true;
        }

        return result;
    }

}

/*
 * First step of recovering the payment password. The user enters the bound account, asks for an
 * SMS code for the logged-in contact's phone, then sends the account and code to the server for
 * checking. Asking for a code starts a 60-second countdown: setCountdown and VerificationHandler
 * pass a decreasing value back and forth once a second until it reaches zero and the get-code
 * button returns. After the code is accepted, ResetPayPasswordActivity opens for a result; when it
 * returns RESULT_OK, this screen passes RESULT_OK back and closes.
 */
package com.lannovik.dida.droid.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lannovik.dida.droid.R;
import com.lannovik.dida.droid.app.App;
import com.lannovik.dida.droid.app.DidaBaseActivity;
import com.lannovik.dida.droid.bean.Contact;
import com.lannovik.dida.droid.config.ChannelEnum;
import com.lannovik.dida.droid.rest.RestClient;
import com.lannovik.dida.droid.rest.Result;
import com.lannovik.dida.droid.rest.RxJavaHelper;
import com.lannovik.dida.droid.rest.RxSubscriber;
import com.lannovik.dida.droid.rest.model.DeviceInfo;
import com.lannovik.dida.droid.rest.model.RequestVerifyCode;
import com.lannovik.dida.droid.rest.model.ResponseVerifyCode;
import com.lannovik.dida.droid.rest.service.UserApiService;
import com.lannovik.dida.droid.rest.service.WalletApiService;
import com.lannovik.dida.droid.util.DeviceUtils;
import com.lannovik.dida.droid.util.DidaDialogUtils;
import com.lannovik.dida.droid.util.DidaLoginUtils;
import com.lannovik.dida.droid.util.DidaTextUtils;
import com.lannovik.dida.droid.util.PackageUtils;
import com.lannovik.dida.droid.util.SPUtil;

import java.lang.ref.WeakReference;

/**
 * 找回支付密码
 */

public class FindPayPasswordActivity extends DidaBaseActivity implements View.OnClickListener {

    // 验证码长度
    private static final int VERIFICATION_LENGTH = 6;
    // 获取验证码倒计时
    private static final int GET_VERIFY_CODE_COUNTDOWN = 60;
    // 更新验证码信息
    private static final int MSG_UPDATE_VERIFICATION_COUNT = 100;

    private EditText etPayAccount;
    private TextView tvPhone;
    private TextView tvGetVerification;
    private TextView tvCountdown;
    private EditText etValidateCode;

    /**
     * Created in initData, before any countdown can start, because setCountdown posts its ticks to
     * this handler.
     */
    private VerificationHandler mHandler;
    // 等待提示框
    private Dialog waitingDlg;

    private static final int REQUEST_RESET_PASSWORD = 1002;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_find_paypassword);
        getActionBar().setDisplayHomeAsUpEnabled(true);

        initView();
        initData();
    }

    /**
     * 初始化界面
     */
    private void initView() {

        etPayAccount = (EditText) findViewById(R.id.et_pay_account);
        tvPhone = (TextView) findViewById(R.id.tv_phone);
        tvGetVerification = (TextView) findViewById(R.id.tv_get_verification);
        tvCountdown = (TextView) findViewById(R.id.tv_countdown);
        etValidateCode = (EditText) findViewById(R.id.et_validate_code);
        TextView tvConfirm = (TextView) findViewById(R.id.tv_confirm);

        tvGetVerification.setOnClickListener(this);
        tvConfirm.setOnClickListener(this);

    }

    /**
     * 初始化数据
     */
    private void initData() {
        mHandler = new VerificationHandler(this);
        tvGetVerification.setVisibility(View.VISIBLE);
        tvCountdown.setVisibility(View.GONE);
        Contact contact = DidaLoginUtils.getContact();
        if (contact != null && !TextUtils.isEmpty(contact.getPhone())) {
            // Only the masked form of the phone number is displayed. With no phone, the text keeps
            // whatever the layout sets.
            tvPhone.setText(DidaTextUtils.maskPhone(contact.getPhone()));
        }
    }

    /**
     * 设置验证码倒计时
     */
    public void setCountdown(int countdown) {
        // A positive value shows "N秒" and posts a tick one second later carrying N in arg1. The
        // handler subtracts one and calls back, so 60 gives 60, 59 … 1, and then 0 restores the
        // button. Zero or less posts nothing, which ends the chain.
        if (countdown <= 0) {
            tvGetVerification.setVisibility(View.VISIBLE);
            tvCountdown.setVisibility(View.GONE);
        } else {
            String text = countdown + "秒";
            tvCountdown.setText(text);
            Message message = new Message();
            message.what = MSG_UPDATE_VERIFICATION_COUNT;
            message.arg1 = countdown;
            mHandler.sendMessageDelayed(message, 1000);
        }

    }

    /**
     * 验证
     *
     * @return 是否验证通过
     */
    private boolean validate() {
        // The account and phone checks run first. The code field must then hold exactly 6
        // characters. Each failure shows an alert and returns false.
        boolean ret = false;
        if (validateVerify()) {
            if (TextUtils.isEmpty(etValidateCode.getText())) {
                DidaDialogUtils.showAlert(this, "请输入验证码");
            } else if (VERIFICATION_LENGTH != etValidateCode.length()) {
                DidaDialogUtils.showAlert(this, "请输入正确的验证码");
            } else {
                ret = true;
            }
        }

        return ret;
    }

    /**
     * 校验绑定账户及手机号码
     *
     * @return 是否验证通过
     */
    private boolean validateVerify() {
        boolean ret = false;
        if (TextUtils.isEmpty(etPayAccount.getText())) {
            DidaDialogUtils.showAlert(this, "请输入绑定账户");
        } else {
            // The phone checked is the logged-in contact's, not anything typed on this screen.
            Contact contact = DidaLoginUtils.getContact();
            if (contact != null && !TextUtils.isEmpty(contact.getPhone())) {
                ret = true;
            } else {
                DidaDialogUtils.showAlert(this, "请绑定手机号码");
            }
        }
        return ret;
    }

    /**
     * 获取验证码
     */
    private void handleGetVerification() {
        // The countdown starts before the request is sent, so the get-code button disappears at
        // once and cannot be tapped again during the countdown.
        Contact contact = DidaLoginUtils.getContact();
        if (contact != null && !TextUtils.isEmpty(contact.getPhone())) {
            tvGetVerification.setVisibility(View.GONE);
            tvCountdown.setVisibility(View.VISIBLE);
            setCountdown(GET_VERIFY_CODE_COUNTDOWN);

            // 调用用户验证码接口
            RequestVerifyCode request = new RequestVerifyCode();
            request.setCellphone(contact.getPhone());
            request.setVerifyType(4);
            UserApiService api = RestClient.getUserApiService();
            String token = DidaLoginUtils.getToken();
            // Device id and channel come from the stored DeviceInfo when present. Otherwise the id
            // comes from DeviceUtils and the channel from the UMENG_CHANNEL metadata, mapped
            // through ChannelEnum.
            DeviceInfo deviceInfo = SPUtil.getObject("1024", DeviceInfo.class);
            if (deviceInfo == null) {
                String deviceId = DeviceUtils.getDeviceId();
                request.setDeviceId(deviceId);
                String umengChannel = PackageUtils.getApplicationMetadata(App.getInstance().getContext(), "UMENG_CHANNEL");
                int channelId = ChannelEnum.getChannelValue(umengChannel);
                request.setChannel(channelId);
            } else {
                request.setDeviceId(deviceInfo.getDeviceId());
                request.setChannel(deviceInfo.getChannel());
            }

            api.requestVerifyCode(token, request)
                    .compose(RxJavaHelper.<ResponseVerifyCode>observeOnMainThread())
                    .subscribe(new RxSubscriber<ResponseVerifyCode>(this) {
                        @Override
                        public void onSuccess(ResponseVerifyCode responseVerifyCode) {
                        }

                        @Override
                        public void onError(Throwable e) {
                            super.onError(e);
                            // The pending tick is removed before setCountdown(0). Otherwise the
                            // queued message would keep counting after the button came back.
                            mHandler.removeMessages(MSG_UPDATE_VERIFICATION_COUNT);
                            setCountdown(0);
                        }
                    });

        } else {
            Intent intent = new Intent(this, CompleteUserInfoActivity.class);
            startActivity(intent);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_get_verification:
                if (validateVerify()) {
                    handleGetVerification();
                }
                break;
            case R.id.tv_confirm:
                if (validate()) {
                    handleVerifiaction();
                }
                break;
        }
    }

    // 处理验证码验证
    private void handleVerifiaction() {

        WalletApiService apiService = RestClient.getWalletApiService(DidaLoginUtils.getToken());
        if (waitingDlg == null) {
            waitingDlg = DidaDialogUtils.showWaitingDialog(this);
        } else if (!waitingDlg.isShowing()) {
            waitingDlg.show();
        }

        String account = etPayAccount.getText().toString();
        final String verifyCode = etValidateCode.getText().toString();
        apiService.resetPayPasswordAuthentication(account, verifyCode)
                .compose(RxJavaHelper.<Result<String>>observeOnMainThread())
                .subscribe(new RxSubscriber<Result<String>>(this) {
                    @Override
                    public void onSuccess(Result<String> stringResult) {
                        if (waitingDlg != null && waitingDlg.isShowing()) {
                            waitingDlg.dismiss();
                        }

                        Intent intent = new Intent(FindPayPasswordActivity.this, ResetPayPasswordActivity.class);
                        // The accepted code is passed on under "param_verifycode" for the reset
                        // screen to use.
                        intent.putExtra("param_verifycode", verifyCode);
                        startActivityForResult(intent, REQUEST_RESET_PASSWORD);
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        if (waitingDlg != null && waitingDlg.isShowing()) {
                            waitingDlg.dismiss();
                        }
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK from the reset screen closes this one. A cancel keeps it open so the user
        // can try again.
        if (RESULT_OK == resultCode) {
            switch (requestCode) {
                case REQUEST_RESET_PASSWORD:
                    setResult(RESULT_OK);
                    finish();
                    break;
            }

        }
    }

    /**
     * Holds the activity through a WeakReference, so queued countdown messages do not keep a
     * finished screen alive. Ticks that arrive after the activity has been collected are dropped.
     */
    private static class VerificationHandler extends Handler {
        WeakReference<FindPayPasswordActivity> mActivity;

        public VerificationHandler(FindPayPasswordActivity activity) {
            mActivity = new WeakReference<FindPayPasswordActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            FindPayPasswordActivity activity = mActivity.get();
            super.handleMessage(msg);
            // 界面已被回收时不再倒计时
            if (activity == null) {
                return;
            }
            int countdown = msg.arg1;
            switch (msg.what) {
                case MSG_UPDATE_VERIFICATION_COUNT:
                    // arg1 is the value that was on screen when this tick was posted, so
                    // subtracting one gives the next value to show.
                    countdown--;
                    activity.setCountdown(countdown);
                    break;
            }
        }
    }
}

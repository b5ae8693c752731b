/*
 * Collects an account (mobile number or email), a real name and a six-digit verification code,
 * then posts a bind request to the wallet service and returns the bound account to the caller as
 * the activity result. Requesting a code first checks the account and name, then sends a code to
 * the logged-in contact's phone and runs a 60-second countdown. The countdown runs through
 * VerificationHandler, which reposts a message every second through setCountdown. After a
 * successful bind, the screen finishes if a withdraw password is already set; otherwise it opens
 * PayPasswordActivity and finishes only when that returns RESULT_OK.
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
import com.lannovik.dida.droid.bean.BindAccount;
import com.lannovik.dida.droid.bean.Contact;
import com.lannovik.dida.droid.config.ChannelEnum;
import com.lannovik.dida.droid.rest.RestClient;
import com.lannovik.dida.droid.rest.RxJavaHelper;
import com.lannovik.dida.droid.rest.RxSubscriber;
import com.lannovik.dida.droid.rest.model.DeviceInfo;
import com.lannovik.dida.droid.rest.model.RequestBindAccount;
import com.lannovik.dida.droid.rest.model.RequestVerifyCode;
import com.lannovik.dida.droid.rest.model.ResponsePointMessage;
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

public class BindAccountActivity extends DidaBaseActivity implements View.OnClickListener {
    private EditText etAccount;
    private EditText etName;
    private Dialog waitingDlg;
    private TextView tvGetVerification;
    private TextView tvCountdown;
    private VerificationHandler mHandler;
    private EditText etVerificationCode;
    private static final int GET_VERIFY_CODE_COUNTDOWN = 60;
    private static final int MSG_UPDATE_VERIFICATION_COUNT = 100;
    private static final int VERIFICATION_LENGTH = 6;
    private static final int REQUEST_SET_PASSWORD = 1005;
    public static final String PARAM_BIND_ACCOUNT_INSTANCE = "param_bind_account_instance";
    /**
     * Read from the "param_is_withdraw_password_set" extra, defaulting to true, so a missing extra
     * means the screen finishes right after binding instead of opening the pay-password screen.
     */
    private boolean isSetPassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_account);
        getActionBar().setDisplayHomeAsUpEnabled(true);
        initView();
        initData();
    }

    private void initView() {
        etAccount = (EditText) findViewById(R.id.et_account);
        etName = (EditText) findViewById(R.id.et_name);
        tvGetVerification = (TextView) findViewById(R.id.tv_get_verification);
        tvCountdown = (TextView) findViewById(R.id.tvCountdown);
        etVerificationCode = (EditText) findViewById(R.id.et_verification_code);
        TextView tvBindAccount = (TextView) findViewById(R.id.tv_bind_account);
        tvGetVerification.setOnClickListener(this);
        tvBindAccount.setOnClickListener(this);
    }

    private void initData() {
        mHandler = new VerificationHandler(this);
        tvGetVerification.setVisibility(View.VISIBLE);
        tvCountdown.setVisibility(View.GONE);
        isSetPassword = true;
        if (getIntent() != null) {
            isSetPassword = getIntent().getBooleanExtra("param_is_withdraw_password_set", true);
        }
    }

    /**
     * Runs validateVerify first, so account and name errors are reported before any code error,
     * and the else-if chain shows at most one alert per call. The code must be exactly
     * VERIFICATION_LENGTH characters: five digits gives "请输入正确的验证码" and false.
     */
    private boolean validate() {
        boolean valid = false;
        //验证账户和真实姓名
        if (validateVerify()) {
            //非空校验
            if (TextUtils.isEmpty(etVerificationCode.getText())) {
                DidaDialogUtils.showAlert(this, "请输入验证码");
            } else if (VERIFICATION_LENGTH != etVerificationCode.length()) {
                DidaDialogUtils.showAlert(this, "请输入正确的验证码");
            } else {
                valid = true;
            }
        }
        return valid;
    }

    /**
     * Checks in a fixed order: empty account, then format, then empty name. An account passes the
     * format check if it is either a mobile number or an email as judged by DidaTextUtils. Only
     * the first failing check shows its alert.
     */
    private boolean validateVerify() {
        boolean valid = false;
        //非空校验
        if (TextUtils.isEmpty(etAccount.getText())) {
            DidaDialogUtils.showAlert(this, "请输入绑定账户");
        } else if (!DidaTextUtils.isMobileNo(etAccount.getText().toString()) && !DidaTextUtils.isEmail(etAccount.getText().toString())) {
            //邮箱或者手机号匹配验证
            DidaDialogUtils.showAlertWithConfirm(this, "不是有效的支付宝账户");
        } else if (TextUtils.isEmpty(etName.getText())) {
            DidaDialogUtils.showAlert(this, "请输入真实姓名");
        } else {
            valid = true;
        }
        return valid;
    }

    /**
     * 修改验证码获取按钮的状态字样
     *
     * @param count 剩余秒数
     */
    public void setCountdown(int count) {
        if (count <= 0) {
            tvGetVerification.setVisibility(View.VISIBLE);
            tvCountdown.setVisibility(View.GONE);
        } else {
            String countdown = count + "秒";
            tvCountdown.setText(countdown);
            Message message = new Message();
            message.what = MSG_UPDATE_VERIFICATION_COUNT;
            message.arg1 = count;
            mHandler.sendMessageDelayed(message, 1000);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_get_verification:
                //验证账户信息
                if (validateVerify()) {
                    handleGetVerification();
                }
                break;
            case R.id.tv_bind_account:
                if (validate()) {
                    handleBindAccount();
                }
                break;
        }
    }

    /**
     * The waiting dialog is created lazily and reused across clicks. It is shown only if it is not
     * already visible, so repeated taps do not stack dialogs.
     */
    private void handleBindAccount() {
        WalletApiService apiService = RestClient.getWalletApiService(DidaLoginUtils.getToken());
        if (waitingDlg == null) {
            waitingDlg = DidaDialogUtils.showWaitingDialog(this);
        } else if (!waitingDlg.isShowing()) {
            waitingDlg.show();
        }
        final RequestBindAccount requestBindAccount = new RequestBindAccount();
        requestBindAccount.setAccount(etAccount.getText().toString());
        // Account type is fixed at 0 for every bind request sent from this screen.
        requestBindAccount.setAccountType(0);
        requestBindAccount.setRealName(etName.getText().toString());
        requestBindAccount.setVerifyCode(etVerificationCode.getText().toString());
        apiService.bindAccount(requestBindAccount)
                .compose(RxJavaHelper.<ResponsePointMessage>observeOnMainThread())
                .subscribe(new RxSubscriber<ResponsePointMessage>(this) {
                    @Override
                    public void onSuccess(ResponsePointMessage response) {
                        // The dialog is dismissed only while the activity is not finishing, so a
                        // response that arrives during teardown does not touch a closing window.
                        if (waitingDlg != null && waitingDlg.isShowing()
                                && !BindAccountActivity.this.isFinishing())
                            waitingDlg.dismiss();
                        BindAccount account = new BindAccount();
                        account.setAccount(requestBindAccount.getAccount());
                        account.setAccountType(requestBindAccount.getAccountType());
                        account.setBankName(requestBindAccount.getBankName());
                        Intent intent = new Intent();
                        intent.putExtra(PARAM_BIND_ACCOUNT_INSTANCE, account);
                        // The result is set before either branch, so the caller receives RESULT_OK
                        // and the BindAccount extra whether this screen finishes now or after the
                        // pay-password screen.
                        setResult(RESULT_OK, intent);
                        if (isSetPassword) {
                            finish();
                        } else {
                            Intent intentPassword = new Intent(BindAccountActivity.this, PayPasswordActivity.class);
                            intentPassword.putExtra("param_is_withdraw_password_set", isSetPassword);
                            intentPassword.putExtra("PARAM_IS_RETURN", true);
                            startActivityForResult(intentPassword, REQUEST_SET_PASSWORD);
                        }
                        // The points dialog appears only when the response carries an item with a
                        // non-zero point value; a null response or a null item skips it.
                        if (null != response && null != response.getItem() && 0 != response.getItem().getPoint()) {
                            DidaDialogUtils.showIntegralDialog(BindAccountActivity.this, "汗水 +" + response.getItem().getPoint(), response.getItem().getPointMessage());
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        if (waitingDlg != null && waitingDlg.isShowing()
                                && !BindAccountActivity.this.isFinishing())
                            waitingDlg.dismiss();
                    }
                });
    }

    /**
     * The code is sent to the phone of the logged-in contact, not to the account typed on screen.
     * Without a stored phone, the user is sent to CompleteUserInfoActivity and no request is made.
     */
    private void handleGetVerification() {
        Contact contact = DidaLoginUtils.getContact();
        if (null != contact && !TextUtils.isEmpty(contact.getPhone())) {
            // The countdown starts before the request is sent, so the button is hidden at once and
            // cannot be tapped again while the request is pending.
            tvGetVerification.setVisibility(View.GONE);
            tvCountdown.setVisibility(View.VISIBLE);
            setCountdown(GET_VERIFY_CODE_COUNTDOWN);
            RequestVerifyCode request = new RequestVerifyCode();
            request.setCellphone(contact.getPhone());
            request.setVerifyType(3);
            UserApiService api = RestClient.getUserApiService();
            String token = DidaLoginUtils.getToken();
            // Device ID and channel come from the DeviceInfo stored under this key when present.
            // Otherwise they are read live from DeviceUtils and the UMENG_CHANNEL manifest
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
                        @Override
                        public void onSuccess(ResponseVerifyCode responseVerifyCode) {

                        }

                        @Override
                        public void onError(Throwable e) {
                            // On failure, pending tick messages are removed first, then
                            // setCountdown(0) restores the get-code button so the user can retry
                            // at once.
                            super.onError(e);
                            //取消倒计时
                            if (mHandler != null) {
                                mHandler.removeMessages(MSG_UPDATE_VERIFICATION_COUNT);
                            }
                            setCountdown(0);
                        }
                    });
        } else {
            Intent intent = new Intent(this, CompleteUserInfoActivity.class  );
            startActivity(intent);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK return from the pay-password screen closes this one. A cancelled return
        // leaves the bind screen open, with its result already set.
        if (RESULT_OK == resultCode) {
            switch (requestCode) {
                case REQUEST_SET_PASSWORD:
                    finish();
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing queued tick messages stops the handler from calling setCountdown on this
        // activity after it is destroyed.
        mHandler.removeMessages(MSG_UPDATE_VERIFICATION_COUNT);
        mHandler = null;
    }

    /**
     * 以弱引用方式持有Activity(静态内部类处理倒计时消息)
     */
    private static class VerificationHandler extends Handler {
        WeakReference<BindAccountActivity> mActivity;

        public VerificationHandler(BindAccountActivity bindAccountActivity) {
            mActivity = new WeakReference<BindAccountActivity>(bindAccountActivity);
        }

        @Override
        public void handleMessage(Message msg) {
            BindAccountActivity bindAccountActivity = mActivity.get();
            super.handleMessage(msg);
            // arg1 holds the seconds value last shown. It is decremented and fed back to
            // setCountdown, which either posts the next tick or, at zero, ends the countdown.
            int count = msg.arg1;
            switch (msg.what) {
                case MSG_UPDATE_VERIFICATION_COUNT:
                    count--;
                    bindAccountActivity.setCountdown(count);
                    break;
            }
        }
    }
}

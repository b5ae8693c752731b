/*
 * Lets the user create a wallet payment password or, once one exists, move on to changing or
 * recovering it. The intent flag for an existing password decides which controls
 * showPasswordDetail shows. The submit button branches on that same isSetPassword flag: it either
 * opens the change screen or validates the two entries and sends their hashes through the wallet
 * API. A successful set, or an OK result from the find or change screens, flips isSetPassword to
 * true and redraws the controls, so the page switches from setup mode to reset mode without being
 * reopened.
 */
package com.lannovik.dida.droid.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lannovik.dida.droid.R;
import com.lannovik.dida.droid.app.DidaBaseActivity;
import com.lannovik.dida.droid.eventbus.WalletEvent;
import com.lannovik.dida.droid.rest.RestClient;
import com.lannovik.dida.droid.rest.Result;
import com.lannovik.dida.droid.rest.RxJavaHelper;
import com.lannovik.dida.droid.rest.RxSubscriber;
import com.lannovik.dida.droid.rest.model.RequestSetPayPassword;
import com.lannovik.dida.droid.rest.service.WalletApiService;
import com.lannovik.dida.droid.util.DidaDialogUtils;
import com.lannovik.dida.droid.util.DidaLoginUtils;
import com.lannovik.dida.droid.util.DidaSecurityUtils;

import io.rong.eventbus.EventBus;

public class PayPasswordActivity extends DidaBaseActivity implements View.OnClickListener{

    /**
     * Intent extra key; when true, a successful password set ends this screen with RESULT_OK
     * instead of leaving it open in reset mode.
     */
    public static final String PARAM_IS_RETURN = "PARAM_IS_RETURN";
    /**
     * Request codes for the recover and change screens; onActivityResult treats an OK result from
     * either one the same way.
     */
    private static final int REQUEST_FIND_PASSWORD = 1000;
    private static final int REQUEST_CHANGE_PASSWORD = 1001;
    private TextView tvGetPassword;
    private ImageView ivResetPassword;
    private LinearLayout llPasswordSetting;
    private EditText etCurrentPassword;
    private EditText etCurrentPasswordAgain;
    private TextView tvSubmit;
    /**
     * True when a payment password already exists; it decides both which layout sections are shown
     * and what the submit button does.
     */
    private boolean isSetPassword;
    private boolean isReturn;
    /**
     * Created lazily on the first submit and reused afterwards, so repeated submits show the same
     * dialog rather than stacking new ones.
     */
    private Dialog waitingDlg;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_paypassword_setting);
        initView();
        initData();
    }

    private void initView() {

        // The reset icon and the two entry fields get no listener; only back, recover and submit
        // react to taps.
        ImageView ivBack = (ImageView) findViewById(R.id.iv_back);
        tvGetPassword = (TextView) findViewById(R.id.tv_get_paypassword);
        ivResetPassword = (ImageView) findViewById(R.id.iv_reset_paypassword);
        llPasswordSetting = (LinearLayout) findViewById(R.id.ll_password_setting);
        etCurrentPassword = (EditText) findViewById(R.id.et_current_paypassword);
        etCurrentPasswordAgain = (EditText) findViewById(R.id.et_current_paypassword_again);
        tvSubmit = (TextView) findViewById(R.id.tv_submit);

        ivBack.setOnClickListener(this);
        tvGetPassword.setOnClickListener(this);
        tvSubmit.setOnClickListener(this);
    }

    private void initData() {
        // Both flags default to false, so with no intent or without the extras the screen opens in
        // setup mode.
        isSetPassword=false;
        isReturn=false;
        if (getIntent()!=null) {
            isSetPassword=getIntent().getBooleanExtra("param_is_withdraw_password_set",false);
            isReturn=getIntent().getBooleanExtra(PayPasswordActivity.PARAM_IS_RETURN,false);
        }
        showPasswordDetail();
    }

    /**
     * Hides all three optional sections first, then re-shows the ones for the current mode, so
     * calling it again after isSetPassword changes leaves nothing from the previous mode visible.
     * Reset mode shows the recover link and reset icon, and setup mode shows the two entry fields;
     * the submit label follows the mode.
     */
    private void showPasswordDetail() {
        tvGetPassword.setVisibility(View.GONE);
        ivResetPassword.setVisibility(View.GONE);
        llPasswordSetting.setVisibility(View.GONE);
        if (isSetPassword) {
            ivResetPassword.setVisibility(View.VISIBLE);
            tvGetPassword.setVisibility(View.VISIBLE);
            tvSubmit.setText("重新设置");
        }else {
            llPasswordSetting.setVisibility(View.VISIBLE);
            tvSubmit.setText("确定");
        }
    }

    /**
     * Checks run in order and stop at the first failure, each showing one alert: first entry
     * non-empty, its length 6 to 16 characters, second entry non-empty, then both equal. An empty
     * second entry gets the same mismatch message as unequal entries. Example: "12345" fails the
     * length check, while "123456" against "123457" passes length but fails equality.
     */
    private boolean validate(){
        if (TextUtils.isEmpty(etCurrentPassword.getText())) {
            DidaDialogUtils.showAlert(this, "支付密码不能为空");
            return false;
        }
        int len = etCurrentPassword.length();
        if (len < 6 || len > 16) {
            DidaDialogUtils.showAlert(this, "支付密码必须为6-16位");
            return false;
        }

        if (TextUtils.isEmpty(etCurrentPasswordAgain.getText())) {
            DidaDialogUtils.showAlert(this, "两次密码不一致");
            return false;
        }

        if (!etCurrentPassword.getText().toString().equals(etCurrentPasswordAgain.getText().toString())) {
            DidaDialogUtils.showAlert(this, "两次密码不一致");
            return false;
        }
        return true;
    }

    private void handleChangePassword() {
        Intent intent = new Intent(this, ChangePayPasswordActivity.class);
        startActivityForResult(intent,REQUEST_CHANGE_PASSWORD);
    }


    private void handleSetPassword(){
        // Validation runs before any dialog or request, so invalid input never shows the waiting
        // dialog or reaches the API.
        if (!validate())
            return;

        WalletApiService apiService=RestClient.getWalletApiService(DidaLoginUtils.getToken());
        // Reuses the existing dialog when there is one and only calls show if it is currently
        // hidden.
        if (waitingDlg==null)
            waitingDlg = DidaDialogUtils.showWaitingDialog(this);
        else if (!waitingDlg.isShowing())
            waitingDlg.show();

        String currentPassword=etCurrentPassword.getText().toString();
        String currentPasswordAgain=etCurrentPasswordAgain.getText().toString();

        // Each entry is hashed separately and sent as password and confirmation, so only the
        // hashes go into the request body.
        String passwordSha=DidaSecurityUtils.encryptSha(currentPassword);//加密
        String passwordShaAgain=DidaSecurityUtils.encryptSha(currentPasswordAgain);//加密

        RequestSetPayPassword requestSetPayPassword=new RequestSetPayPassword();
        requestSetPayPassword.setPassword(passwordSha);
        requestSetPayPassword.setPassConfirm(passwordShaAgain);

        // Results are delivered on the main thread, which the callbacks need because they touch
        // dialogs and views.
        apiService.setPayPassword(requestSetPayPassword).compose(RxJavaHelper.<Result<String>>observeOnMainThread())
                .subscribe(new RxSubscriber<Result<String>>(this) {
                    @Override
                    public void onSuccess(Result<String> stringResult) {
                        if (waitingDlg!=null&&waitingDlg.isShowing())
                            waitingDlg.dismiss();
                        // Posts WalletEvent.UPDATE on the default EventBus so subscribers
                        // elsewhere can refresh wallet state.
                        EventBus.getDefault().post(WalletEvent.UPDATE);
                        DidaDialogUtils.showAlert(PayPasswordActivity.this, "设置支付密码成功");   //成功后的提示
                        // Switching to reset mode here means a further tap on submit opens the
                        // change screen instead of setting the password again.
                        isSetPassword = true;
                        showPasswordDetail();
                        if (isReturn) {
                            setResult(RESULT_OK);
                            finish();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // On failure only the dialog is dismissed; isSetPassword and the typed
                        // entries stay as they were, so the user can resubmit.
                        super.onError(e);
                        if (waitingDlg!=null&&waitingDlg.isShowing())
                            waitingDlg.dismiss();
                    }
                });
    }


    @Override
    public void onClick(View v) {
        Intent intent;
        switch(v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_get_paypassword:
                intent= new Intent(this, FindPayPasswordActivity.class);
                startActivityForResult(intent, REQUEST_FIND_PASSWORD);
                break;
            case R.id.tv_submit:
                // The same button label and handler serve both modes; the flag alone chooses
                // between change and first-time set.
                if (isSetPassword)
                    handleChangePassword();
                else
                    handleSetPassword();//执行网络请求
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Canceled or other result codes leave the mode unchanged, and the returned data intent is
        // never read.
        if (RESULT_OK == resultCode) {
            switch (requestCode) {
                case REQUEST_FIND_PASSWORD:
                    isSetPassword = true;
                    showPasswordDetail();
                    break;
                case REQUEST_CHANGE_PASSWORD:
                    isSetPassword = true;
                    showPasswordDetail();
                    break;
            }
        }
    }
}

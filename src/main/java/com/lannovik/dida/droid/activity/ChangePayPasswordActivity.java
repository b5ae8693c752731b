/*
 * Checks the current pay password, the new pay password and its repeat, then hashes all three with
 * DidaSecurityUtils.encryptSha and sends them to the wallet service. On success it shows an alert,
 * sets RESULT_OK for the caller and finishes. Validation and submission run only from the submit
 * view's click.
 */
package com.lannovik.dida.droid.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lannovik.dida.droid.R;
import com.lannovik.dida.droid.app.DidaBaseActivity;
import com.lannovik.dida.droid.rest.RestClient;
import com.lannovik.dida.droid.rest.Result;
import com.lannovik.dida.droid.rest.RxJavaHelper;
import com.lannovik.dida.droid.rest.RxSubscriber;
import com.lannovik.dida.droid.rest.model.RequestChangePayPassword;
import com.lannovik.dida.droid.rest.service.WalletApiService;
import com.lannovik.dida.droid.util.DidaDialogUtils;
import com.lannovik.dida.droid.util.DidaLoginUtils;
import com.lannovik.dida.droid.util.DidaSecurityUtils;

public class ChangePayPasswordActivity extends DidaBaseActivity implements View.OnClickListener {
    private EditText etOriginalPassword;
    private EditText etCurrentPassword;
    private EditText etCurrentPasswordAgain;
    private Dialog waitingDlg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_paypassword);
        getActionBar().setDisplayHomeAsUpEnabled(true);
        initView();
    }

    private void initView() {
        etOriginalPassword = (EditText) findViewById(R.id.et_original_paypassword);
        etCurrentPassword = (EditText) findViewById(R.id.et_current_paypassword);
        etCurrentPasswordAgain = (EditText) findViewById(R.id.et_current_paypassword_again);
        TextView tvSubmit = (TextView) findViewById(R.id.tv_submit);
        tvSubmit.setOnClickListener(this);
    }

    /**
     * Lengths are of the raw text, with no trimming, and both the current and new passwords must
     * be 6 to 16 characters inclusive. The repeat field is only checked for being non-empty and
     * equal to the new password, so its length follows from that equality. An empty repeat shows
     * the same message as a mismatch.
     */
    private boolean validate() {
        boolean valid = false;
        if (TextUtils.isEmpty(etOriginalPassword.getText())) {
            DidaDialogUtils.showAlert(this, "当前支付密码不能为空");
        } else {
            int originalLength = etOriginalPassword.length();
            if (originalLength < 6 || originalLength > 16) {
                DidaDialogUtils.showAlert(this, "当前支付密码不正确");
            } else if (TextUtils.isEmpty(etCurrentPassword.getText())) {
                DidaDialogUtils.showAlert(this, "修改的支付密码不能为空");
            } else {
                int currentLength = etCurrentPassword.length();
                if (currentLength < 6 || currentLength > 16) {
                    DidaDialogUtils.showAlert(this, "修改的支付密码必须为6-16位");
                } else if (TextUtils.isEmpty(etCurrentPasswordAgain.getText())) {
                    DidaDialogUtils.showAlert(this, "修改的两次密码不一致");
                } else if (!etCurrentPassword.getText().toString().equals(etCurrentPasswordAgain.getText().toString())) {
                    DidaDialogUtils.showAlert(this, "修改的两次密码不一致");
                } else {
                    valid = true;
                }
            }
        }
        return valid;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_submit:
                handleChangePassword();
                break;
        }

    }

    private void handleChangePassword() {
        if (validate()) {
            WalletApiService apiService = RestClient.getWalletApiService(DidaLoginUtils.getToken());
            // The waiting dialog is created on first use and reused after that. It is shown again
            // only when not already visible.
            if (waitingDlg == null) {
                waitingDlg = DidaDialogUtils.showWaitingDialog(this);
            } else if (!waitingDlg.isShowing()) {
                waitingDlg.show();
            }
            String originalPassword = etOriginalPassword.getText().toString();
            String password = etCurrentPassword.getText().toString();
            String passWordAgain = etCurrentPasswordAgain.getText().toString();
            String encryptedOriginalPassword = DidaSecurityUtils.encryptSha(originalPassword);
            String encryptedPassword = DidaSecurityUtils.encryptSha(password);
            String encryptedPasswordAgain = DidaSecurityUtils.encryptSha(passWordAgain);
            RequestChangePayPassword request = new RequestChangePayPassword();
            request.setOldPass(encryptedOriginalPassword);
            request.setPassword(encryptedPassword);
            request.setPassConfirm(encryptedPasswordAgain);
            apiService.changePayPassword(request)
                    .compose(RxJavaHelper.<Result<String>>observeOnMainThread())
                    .subscribe(new RxSubscriber<Result<String>>(this) {
                        @Override
                        public void onSuccess(Result<String> stringResult) {
                            // The dialog is dismissed only while the activity is not finishing, so
                            // a late response does not act on a closing window.
                            if (waitingDlg != null && waitingDlg.isShowing()
                                    && !ChangePayPasswordActivity.this.isFinishing())
                                waitingDlg.dismiss();
                            DidaDialogUtils.showAlert(ChangePayPasswordActivity.this, "修改支付密码成功");
                            // RESULT_OK tells the launching screen the pay password changed before
                            // this one closes.
                            setResult(RESULT_OK);
                            finish();
                        }

                        @Override
                        public void onError(Throwable e) {
                            super.onError(e);
                            if (waitingDlg != null && waitingDlg.isShowing()
                                    && !ChangePayPasswordActivity.this.isFinishing())
                                waitingDlg.dismiss();
                        }
                    });
        }
    }
}

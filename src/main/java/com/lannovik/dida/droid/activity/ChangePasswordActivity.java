/*
 * Checks the old, new and confirmation login passwords, hashes each with
 * DidaSecurityUtils.encryptSha, and sends them with the current user ID to the Me API. On success
 * it shows an alert and closes the screen. validate stores the trimmed inputs in fields that
 * onClick then reads, so it must run before the request is built.
 */
package com.lannovik.dida.droid.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.lannovik.dida.droid.R;
import com.lannovik.dida.droid.app.DidaBaseActivity;
import com.lannovik.dida.droid.rest.RestClient;
import com.lannovik.dida.droid.rest.Result;
import com.lannovik.dida.droid.rest.RxJavaHelper;
import com.lannovik.dida.droid.rest.RxSubscriber;
import com.lannovik.dida.droid.rest.model.RequestChangePassword;
import com.lannovik.dida.droid.rest.service.MeApiService;
import com.lannovik.dida.droid.util.DidaDialogUtils;
import com.lannovik.dida.droid.util.DidaLoginUtils;
import com.lannovik.dida.droid.util.DidaSecurityUtils;

public class ChangePasswordActivity extends DidaBaseActivity implements View.OnClickListener {
    private EditText etOldPassword;
    private EditText etNewPassword;
    private EditText etConfirmPassword;
    private Dialog waitingDlg;
    private String oldPassword;
    private String newPassword;
    private String confirmPassword;
    private static final int MINLENGTH = 6;
    private static final int MAXLENGTH = 16;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password);
        getActionBar().setDisplayHomeAsUpEnabled(true);
        etOldPassword = (EditText) findViewById(R.id.et_old_password);
        etNewPassword = (EditText) findViewById(R.id.et_new_password);
        etConfirmPassword = (EditText) findViewById(R.id.et_confirm_password);
        Button btSubmit = (Button) findViewById(R.id.bt_submit);
        btSubmit.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The button is the only view registered with this listener, so any click here means
        // submit.
        if (validate()) {
            if (waitingDlg == null) {
                waitingDlg = DidaDialogUtils.showWaitingDialog(this);
            } else {
                waitingDlg.show();
            }
            RequestChangePassword request = new RequestChangePassword();
            request.setOldPass(DidaSecurityUtils.encryptSha(oldPassword));
            request.setNewPass(DidaSecurityUtils.encryptSha(newPassword));
            request.setNewPassConfirm(DidaSecurityUtils.encryptSha(confirmPassword));
            MeApiService api = RestClient.getMeApiService(DidaLoginUtils.getToken());
            api.changePassword(DidaLoginUtils.getCurrentID(), request)
                    .compose(RxJavaHelper.<Result<String>>observeOnMainThread())
                    .subscribe(new RxSubscriber<Result<String>>(this) {
                        @Override
                        public void onSuccess(Result<String> stringResult) {
                            waitingDlg.dismiss();
                            DidaDialogUtils.showAlert(ChangePasswordActivity.this, "密码修改成功");
                            finish();
                        }

                        @Override
                        public void onError(Throwable e) {
                            super.onError(e);
                            waitingDlg.dismiss();
                        }
                    });
        }
    }

    private boolean validate() {
        boolean valid = false;
        oldPassword = etOldPassword.getText().toString().trim();
        newPassword = etNewPassword.getText().toString().trim();
        confirmPassword = etConfirmPassword.getText().toString().trim();
        // isInvalidPassword shows its own alert, so this branch only stops the chain.
        // Short-circuiting means only the first bad field is reported.
        if (isInvalidPassword(oldPassword) || isInvalidPassword(newPassword) || isInvalidPassword(confirmPassword)) {
        } else if (oldPassword.equals(newPassword)) {
            DidaDialogUtils.showAlert(this, "新旧密码一致");
        } else if (!newPassword.equals(confirmPassword)) {
            DidaDialogUtils.showAlert(this, "两次输入的密码不一致");
        } else {
            valid = true;
        }
        return valid;
    }

    /**
     * Returns true and shows an alert when the password is empty or shorter than MINLENGTH or
     * longer than MAXLENGTH. The range is inclusive: 5 characters fails, 6 and 16 pass, and 17
     * fails. The length is of the trimmed text set by validate.
     */
    private boolean isInvalidPassword(String password) {
        boolean invalid = true;
        int length = password.length();
        if (TextUtils.isEmpty(password)) {
            DidaDialogUtils.showAlert(this, R.string.msg_validation_no_user_password);
        } else if (MINLENGTH > length || MAXLENGTH < length) {
            DidaDialogUtils.showAlert(this, R.string.msg_validation_password_error);
        } else {
            invalid = false;
        }
        return invalid;
    }
}

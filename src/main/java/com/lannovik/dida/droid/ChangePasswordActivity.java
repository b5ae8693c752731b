/*
 * Lets the signed-in user change their password. On submit, validate() reads and checks the three
 * fields. onClick then shows a waiting dialog, hashes each value with encryptSha and sends them
 * with the cached user's token and id. The callback dismisses the dialog and shows either a
 * connection error, or a success alert before closing the screen. validate() must run before the
 * request is built, because it fills the password fields that onClick reads.
 */
package com.lannovik.dida.droid;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.lannovik.dida.droid.app.DidaBaseActivity;
import com.lannovik.dida.droid.facade.CacheFacade;
import com.lannovik.dida.droid.rest.RestClient;
import com.lannovik.dida.droid.rest.model.RequestChangePassword;
import com.lannovik.dida.droid.rest.service.MeApiService;
import com.lannovik.dida.droid.util.DidaDialogUtils;
import com.lannovik.dida.droid.util.DidaSecurityUtils;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/** <b>描述</b>：修改密码<br/> */
public class ChangePasswordActivity extends DidaBaseActivity implements View.OnClickListener {
    /**
     * The length bounds are inclusive: a 6-character or 16-character password passes, while 5 or
     * 17 characters are rejected.
     */
    private static final int MAXLENGTH = 16;
    private static final int MINLENGTH = 6;

    private EditText etOldPassword;
    private EditText etNewPassword;
    private EditText etConfirmPassword;
    private Button   btSubmit;

    /**
     * Filled with trimmed field text by validate() on each submit, then read by onClick to build
     * the request.
     */
    private String  oldPassword;
    private String  newPassword;
    private String  confirmPassword;
    /**
     * Created on the first valid submit and reused on later ones; both callbacks dismiss it.
     */
    private Dialog  waitingDlg;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_change_password);
        getActionBar().setDisplayHomeAsUpEnabled(true);

        etOldPassword = (EditText) findViewById(R.id.et_old_password);
        etNewPassword = (EditText) findViewById(R.id.et_new_password);
        etConfirmPassword = (EditText) findViewById(R.id.et_confirm_password);
        btSubmit = (Button) findViewById(R.id.bt_submit);
        btSubmit.setOnClickListener(this);
    }

    @Override public void onClick(View v) {
        if (validate()) {
            if (waitingDlg == null) {
                waitingDlg = DidaDialogUtils.showWaitingDialog(this);

            } else {
                waitingDlg.show();
            }

            final RequestChangePassword request = new RequestChangePassword();
            // Only the hashed values go into the request.
            request.setOldPass(DidaSecurityUtils.encryptSha(oldPassword));
            request.setNewPass(DidaSecurityUtils.encryptSha(newPassword));
            request.setNewPassConfirm(DidaSecurityUtils.encryptSha(confirmPassword));

            // The cached current user supplies both the auth token here and the user id in the
            // path below.
            MeApiService api = RestClient.getMeApiService(CacheFacade.getCurrentUser(this).getToken());

            api.changePassword(CacheFacade.getCurrentUser(this).getUserId(), request, new Callback<Response>() {
                @Override public void failure(RetrofitError error) {
                    waitingDlg.dismiss();
                    DidaDialogUtils.showConnectionErrorAlert(ChangePasswordActivity.this, error);
                }

                // finish() closes the screen right after the success alert is requested.
                @Override public void success(Response response, Response secondResponse) {
                    waitingDlg.dismiss();
                    DidaDialogUtils.showAlert(ChangePasswordActivity.this, "密码修改成功");
                    finish();
                }
            });
        }
    }

    private boolean validate() {
        boolean valid = false;
        oldPassword = etOldPassword.getText().toString().trim();
        newPassword = etNewPassword.getText().toString().trim();
        confirmPassword = etConfirmPassword.getText().toString().trim();
        // The && short-circuits, so checking stops at the first bad field and only that field's
        // alert appears. Whitespace-only input trims to empty and gets the empty-password alert.
        if ((!isInvalidPassword(oldPassword)) && (!isInvalidPassword(newPassword)) && (!isInvalidPassword(confirmPassword))) {
            // Equality checks run only after all three lengths pass; old equal to new is reported
            // before a confirmation mismatch.
            if (oldPassword.equals(newPassword)) {
                DidaDialogUtils.showAlert(this, "新旧密码一致");
            } else if (!newPassword.equals(confirmPassword)) {
                DidaDialogUtils.showAlert(this, "两次输入的密码不一致");
            } else {
                valid = true;
            }
        }
        return valid;
    }

    private boolean isInvalidPassword(String password) {
        boolean invalid = true;
        // Length is measured on the already-trimmed text, so "  abc123  " counts as 6 and passes.
        int passwordLength = password.length();

        if (TextUtils.isEmpty(password)) {
            DidaDialogUtils.showAlert(this, R.string.msg_validation_no_user_password);
        } else if ((MINLENGTH <= passwordLength) && (MAXLENGTH >= passwordLength)) {
            invalid = false;
        } else {
            DidaDialogUtils.showAlert(this, R.string.msg_validation_password_error);
        }
        return invalid;
    }
}

/*
 * Resets the payment password once a verification code, passed in by the caller as an intent
 * extra, is available. The user enters the new password twice and validate checks it.
 * handleResetPassword then hashes both entries with DidaSecurityUtils.encryptSha and sends them
 * with the code, showing a waiting dialog meanwhile. On success it sets RESULT_OK and finishes; on
 * error it only dismisses the dialog.
 */
package com.lannovik.dida.droid.activity;

import android.app.Activity;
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
import com.lannovik.dida.droid.rest.model.RequestResetPayPassword;
import com.lannovik.dida.droid.rest.service.WalletApiService;
import com.lannovik.dida.droid.util.DidaDialogUtils;
import com.lannovik.dida.droid.util.DidaLoginUtils;
import com.lannovik.dida.droid.util.DidaSecurityUtils;

public class ResetPayPasswordActivity extends DidaBaseActivity implements View.OnClickListener {
	/**
	 * Intent extra key for the verification code. If the extra is absent, mVerifyCode stays "".
	 */
	public static final String PARAM_VERIFYCODE = "param_verifycode";

	private EditText etCurrentPassword;
	private EditText etCurrentPasswordAgain;
	private Dialog waitingDlg;

	private String mVerifyCode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reset_paypassword);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		initView();
		initData();
	}

	private void initView() {
		etCurrentPassword = (EditText) findViewById(R.id.et_current_paypassword);
		etCurrentPasswordAgain = (EditText) findViewById(R.id.et_current_paypassword_again);

		TextView tvSubmit = (TextView) findViewById(R.id.tv_submit);
		tvSubmit.setOnClickListener(this);
	}

	private void initData() {
		mVerifyCode = "";
		if(getIntent() != null && getIntent().hasExtra(PARAM_VERIFYCODE)) {
			mVerifyCode = getIntent().getStringExtra(PARAM_VERIFYCODE);
		}
	}

	/**
	 * Checks run in order, and the first failure shows an alert and returns false. Example: 5
	 * characters gives the 6-16 alert; "abcdef" then "abcdeg" gives the mismatch alert. An empty
	 * confirmation gets the same mismatch message.
	 */
	private boolean validate() {
		boolean result = false;
		if (TextUtils.isEmpty(etCurrentPassword.getText())) {
			DidaDialogUtils.showAlert(this, "重置的支付密码不能为空");
		} else {
			// Length counts the characters of the current text; 6 and 16 are both accepted.
			int currentLength = etCurrentPassword.length();
			if (currentLength < 6 || currentLength > 16) {
				DidaDialogUtils.showAlert(this, "重置的支付密码必须为6-16位");
			} else if (TextUtils.isEmpty(etCurrentPasswordAgain.getText())) {
				DidaDialogUtils.showAlert(this, "重置的两次密码不一致");
			} else if (!etCurrentPassword.getText().toString().equals(
					etCurrentPasswordAgain.getText().toString())) {
				DidaDialogUtils.showAlert(this, "重置的两次密码不一致");
			} else {
				result = true;
			}
		}

		return result;
	}

	private void handleResetPassword() {
		// Validation comes first, so invalid input opens no dialog and makes no request.
		if (validate()) {
			if (waitingDlg == null) {
				waitingDlg = DidaDialogUtils.showWaitingDialog(this);
			} else if (!waitingDlg.isShowing()) {
				waitingDlg.show();
			}

			// Here the token goes into the service factory rather than into the request object.
			WalletApiService apiService = RestClient
					.getWalletApiService(DidaLoginUtils.getToken());

			String password = etCurrentPassword.getText().toString();
			String passWordAgain = etCurrentPasswordAgain.getText().toString();

			// Each field is hashed separately. Since validate already made them equal, both hashes
			// match, and only hashes are sent.
			String encryptedPassword = DidaSecurityUtils.encryptSha(password);
			String encryptedPasswordAgain = DidaSecurityUtils.encryptSha(passWordAgain);

			RequestResetPayPassword request = new RequestResetPayPassword();
			request.setVerifyCode(mVerifyCode);
			request.setPassword(encryptedPassword);
			request.setPassConfirm(encryptedPasswordAgain);

			apiService.resetPayPassword(request)
					.compose(RxJavaHelper.<Result<String>> observeOnMainThread())
					.subscribe(new RxSubscriber<Result<String>>(this) {
						@Override
						public void onSuccess(Result<String> stringResult) {
							if (waitingDlg != null && waitingDlg.isShowing()) {
								waitingDlg.dismiss();
							}

							DidaDialogUtils.showAlert(ResetPayPasswordActivity.this, "重置密码成功");
							// RESULT_OK tells the caller the reset succeeded before the screen
							// closes.
							ResetPayPasswordActivity.this.setResult(Activity.RESULT_OK);
							ResetPayPasswordActivity.this.finish();
						}

						@Override
						public void onError(Throwable e) {
							super.onError(e);
							// On failure the screen stays open with its input, so the user can
							// retry.
							if (waitingDlg != null && waitingDlg.isShowing()) {
								waitingDlg.dismiss();
							}
						}
					});
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_submit:
			handleResetPassword();
			break;
		}
	}
}

/*
 * Lets a logged-in user accept a game challenge whose id comes in through the launching intent.
 * onCreate sends users with no cached account to login and stops there. Otherwise it reads the
 * game id, shows a data-error alert if the id is missing, or wires up the form with the cached
 * phone number filled in. Tapping the start button validates the form, shows a waiting dialog and
 * sends the accept request with the user's token. The callback dismisses the dialog and shows
 * either a success confirmation or a connection error.
 */
package com.lannovik.dida.droid;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.lannovik.dida.droid.app.DidaBaseActivity;
import com.lannovik.dida.droid.facade.CacheFacade;
import com.lannovik.dida.droid.rest.RestClient;
import com.lannovik.dida.droid.rest.model.RequestAcceptTeamGame;
import com.lannovik.dida.droid.rest.service.GameApiService;
import com.lannovik.dida.droid.util.DidaDialogUtils;
import com.lannovik.dida.droid.util.DidaTextUtils;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class AcceptGameActivity extends DidaBaseActivity implements
		View.OnClickListener {
	/**
	 * Intent extra key for the game id; when the extra is missing, getLongExtra returns -1, which
	 * onCreate treats as a data error.
	 */
	public final static String PARAM_GAME_ID = "param_game_id";
	private long gameId;
	private EditText etTeamName;
	private EditText etPhone;
	private Button btnStart;

	/**
	 * Created on the first submit and shown again on later submits, so each click reuses one
	 * dialog; both request callbacks dismiss it.
	 */
	private Dialog waitingDlg;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// With no cached user there is no token for the request, so the user is sent to login; the
		// return skips setContentView and view lookups on an activity that is finishing.
		if (CacheFacade.getCurrentUser(this) == null) {
			Intent intent = new Intent(this, LoginActivity.class);
			startActivity(intent);
			this.finish();
			return;
		}
		setContentView(R.layout.activity_accept_game);
		gameId = getIntent().getLongExtra(PARAM_GAME_ID, -1);
		// With a bad id the views are never looked up and no click listener is attached, so no
		// accept request can be sent from this screen.
		if (gameId < 0) {
			DidaDialogUtils.showAlert(this, R.string.str_data_error);
		} else {
			etTeamName = (EditText) findViewById(R.id.etTeamName);
			etPhone = (EditText) findViewById(R.id.etPhone);
			etPhone.setText(CacheFacade.getCurrentUserInfo(this).getPhone());
			btnStart = (Button) findViewById(R.id.btnStart);
			btnStart.setOnClickListener(this);
		}
	}

	@Override
	public void onClick(View v) {
		if (v == btnStart) {
			// validate shows its own alert when it fails, so nothing more is needed here.
			if (validate()) {
				if (waitingDlg == null) {
					waitingDlg = DidaDialogUtils.showWaitingDialog(this);
				} else {
					waitingDlg.show();
				}
				GameApiService api = RestClient.getGameApiService();
				String token = CacheFacade.getCurrentUser(AcceptGameActivity.this)
						.getToken();
				RequestAcceptTeamGame request = new RequestAcceptTeamGame();
				request.setCellPhone(etPhone.getText().toString());
				request.setTeamName(etTeamName.getText().toString());
				// The game id goes as a separate argument and the body carries only phone and team
				// name; Retrofit runs these callbacks on the main thread on Android, so they can
				// touch dialogs directly.
				api.acceptGame(token, request, gameId, new Callback<Response>() {
					@Override
					public void failure(RetrofitError error) {
						waitingDlg.dismiss();
						DidaDialogUtils.showConnectionErrorAlert(
								AcceptGameActivity.this, error);

					}

					@Override
					public void success(Response result, Response response) {
						waitingDlg.dismiss();
						DidaDialogUtils.showAlertWithConfirm(
								AcceptGameActivity.this, "应战成功", null);

					}

				});
			}
		}
	}

	/**
	 * Checks run in order and only the first failure is shown: an empty team name with a bad phone
	 * number alerts only about the team name.
	 */
	private boolean validate() {
		boolean isValidate = false;
		if (TextUtils.isEmpty(etTeamName.getText())) {
			DidaDialogUtils.showAlert(this, "请输入战队名称");
		} else if (!DidaTextUtils.isMobileNo(etPhone.getText().toString())) {
			DidaDialogUtils.showAlert(this, "请输入正确的电话号码");
		} else {
			isValidate = true;
		}
		return isValidate;
	}
}

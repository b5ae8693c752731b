/*
 * Lets the user accept a game on behalf of a team. onCreate reads the game id from the intent and
 * pre-fills the phone field from the stored contact. It then asks the server for the user's teams
 * and may pre-fill the team name. On the start button, the inputs are validated, a shared waiting
 * dialog is shown, and the accept request is posted with the login token. On success the activity
 * records RESULT_OK.
 */
package com.lannovik.dida.droid.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.lannovik.dida.droid.R;
import com.lannovik.dida.droid.app.App;
import com.lannovik.dida.droid.app.DidaBaseActivity;
import com.lannovik.dida.droid.bean.Team;
import com.lannovik.dida.droid.rest.RestClient;
import com.lannovik.dida.droid.rest.Result;
import com.lannovik.dida.droid.rest.RxJavaHelper;
import com.lannovik.dida.droid.rest.RxSubscriber;
import com.lannovik.dida.droid.rest.model.RequestAcceptTeamGame;
import com.lannovik.dida.droid.rest.model.ResponseTeam;
import com.lannovik.dida.droid.rest.service.GameApiService;
import com.lannovik.dida.droid.util.DidaDialogUtils;
import com.lannovik.dida.droid.util.DidaLoginUtils;
import com.lannovik.dida.droid.util.DidaTextUtils;

import java.util.ArrayList;

public class AcceptGameActivity extends DidaBaseActivity implements View.OnClickListener {

    /**
     * Intent extra key for the id of the game to accept.
     */
    public static final String PARAM_GAME_ID = "param_game_id";

    /**
     * Holds -1 when the intent has no game id.
     */
    private long gameId;

    private EditText etTeamName;
    private EditText etPhone;
    private Button btnStart;

    private Dialog waitingDlg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_accept_game);
        // A negative id makes onCreate show an alert and return before any views are wired, so the
        // start button never gets a listener.
        gameId = getIntent().getLongExtra(PARAM_GAME_ID, -1);
        if (gameId < 0) {
            DidaDialogUtils.showAlert(this, R.string.str_data_error);
            return;
        }
        etTeamName = (EditText) findViewById(R.id.etTeamName);
        etPhone = (EditText) findViewById(R.id.etPhone);
        // Pre-fills the phone with the contact's number; the user can still edit it.
        etPhone.setText(DidaLoginUtils.getContact().getPhone());
        btnStart = (Button) findViewById(R.id.btnStart);
        btnStart.setOnClickListener(this);

        // Runs asynchronously, so the team name may appear after the user has already begun
        // typing.
        getMyTeam();

    }

    /**
     * Takes the name of the last team in the response and puts it in the team field only if the
     * field is empty after trimming. Example: with teams [A, B] and a blank field, the field
     * becomes "B"; if the user has typed anything, it is left unchanged.
     */
    private void getMyTeam() {
        GameApiService api = RestClient.getGameApiService();
        String token = DidaLoginUtils.getToken();
        api.getMyTeam(token).compose(RxJavaHelper.observeOnMainThread())
                .subscribe(new RxSubscriber<ResponseTeam>(this) {
                    @Override
                    public void onSuccess(ResponseTeam responseTeam) {
                        ArrayList<Team> items = responseTeam.getItems();
                        if (items != null && items.size() > 0) {
                            String teamName = items.get(items.size() - 1).getName();
                            if (TextUtils.isEmpty(etTeamName.getText().toString().trim()) && teamName != null
                                    ) {
                                etTeamName.setText(teamName);
                            }
                        }

                    }
                });
    }

    @Override
    public void onClick(View v) {
        if (v == btnStart) {
            if (validate()) {
                // The dialog is built on the first tap and only shown again on later taps, so each
                // request reuses one instance.
                if (waitingDlg == null) {
                    waitingDlg = DidaDialogUtils.showWaitingDialog(this);
                } else {
                    waitingDlg.show();
                }
                GameApiService api = RestClient.getGameApiService();
                RequestAcceptTeamGame request = new RequestAcceptTeamGame();
                // Both values are sent exactly as entered, without trimming.
                request.setCellPhone(etPhone.getText().toString());
                request.setTeamName(etTeamName.getText().toString());
                api.acceptGame(DidaLoginUtils.getToken(), request, gameId)
                        .compose(RxJavaHelper.observeOnMainThread())
                        .subscribe(new RxSubscriber<Result<String>>(this) {
                            @Override
                            public void onSuccess(Result<String> stringResult) {
                                // Dismisses the waiting dialog before showing the confirmation, so
                                // the two are not on screen at once.
                                waitingDlg.dismiss();
                                DidaDialogUtils.showAlertWithConfirm(AcceptGameActivity.this, App.getInstance().getString(R.string.dialog_accept_game_success),
                                        null);
                                // Sets the result without finishing; the caller receives RESULT_OK
                                // when the user leaves this screen.
                                setResult(RESULT_OK);
                            }

                            @Override
                            public void onError(Throwable e) {
                                // The base subscriber handles the error first; dismissing the
                                // dialog afterwards lets the user tap start again.
                                super.onError(e);
                                waitingDlg.dismiss();
                            }
                        });
            }
        }
    }


    /**
     * Checks the team name first, then the phone, and shows only the first failing alert. It
     * returns true only when both checks pass.
     */
    private boolean validate() {
        boolean isValid = false;

        if (TextUtils.isEmpty(etTeamName.getText())) {
            DidaDialogUtils.showAlert(this, R.string.msg_validation_team_name_empty);
        } else if (!DidaTextUtils.isMobileNo(etPhone.getText().toString())) {
            DidaDialogUtils.showAlert(this, R.string.msg_validation_name_error);
        } else {
            isValid = true;
        }

        return isValid;
    }
}

/*
 * Lets the user report one headline item: its id comes from the "detail_id" intent extra (-1 when
 * absent), and a trimmed, non-empty reason is required before anything is sent. The report goes to
 * the user API with fixed target type 6 and accuse type 0 while a waiting dialog is shown. On
 * success a confirmation alert appears and the activity finishes; on failure a connection error
 * alert appears and the screen stays open for another attempt.
 */
package com.lannovik.dida.droid.headline;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.lannovik.dida.droid.R;
import com.lannovik.dida.droid.app.DidaBaseActivity;
import com.lannovik.dida.droid.rest.RestClient;
import com.lannovik.dida.droid.rest.model.RequestReport;
import com.lannovik.dida.droid.rest.service.UserApiService;
import com.lannovik.dida.droid.util.DidaDialogUtils;
import com.lannovik.dida.droid.util.DidaLoginUtils;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class HeadLineReportActivity extends DidaBaseActivity implements View.OnClickListener {

    private EditText et;
    private TextView tvReport;
    /**
     * Static, so every instance shares it and the last onCreate overwrites it.
     */
    private static long id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_headline_report);
        id = getIntent().getLongExtra("detail_id", -1);
        findViewById(R.id.tvBack).setOnClickListener(this);
        et = (EditText) findViewById(R.id.et_headline_report);
        tvReport = (TextView) findViewById(R.id.tv_headline_report);
        tvReport.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvBack:
                finish();
                break;
            case R.id.tv_headline_report:
                String content = et.getText().toString().trim();
                // An empty or whitespace-only reason shows a toast and sends nothing.
                if (TextUtils.isEmpty(content)) {
                    Toast.makeText(HeadLineReportActivity.this, "请输入举报原因", Toast.LENGTH_SHORT).show();
                    break;
                }
                final Dialog waitingDlg = DidaDialogUtils.showWaitingDialog(HeadLineReportActivity.this);
                UserApiService apiService = RestClient.getUserApiService();
                RequestReport request = new RequestReport();
                request.setTargetId(id);
                request.setTargetType(6);
                request.setAccuseType(0);
                request.setReason(content);
                apiService.report(DidaLoginUtils.getToken(), request, new Callback<Response>() {
                    @Override
                    public void success(Response response, Response response2) {
                        // Checked before dismissing because the dialog may already be gone by the
                        // time the callback runs.
                        if (waitingDlg != null && waitingDlg.isShowing()) {
                            waitingDlg.dismiss();
                        }
                        DidaDialogUtils.showAlertWithConfirm(HeadLineReportActivity.this, "举报成功", null);
                        // finish is called right after the alert is requested, not after the user
                        // confirms it.
                        finish();
                    }

                    @Override
                    public void failure(RetrofitError retrofitError) {
                        if (waitingDlg != null && waitingDlg.isShowing()) {
                            waitingDlg.dismiss();
                        }
                        DidaDialogUtils.showConnectionErrorAlert(HeadLineReportActivity.this, retrofitError);
                    }
                });
                break;
        }

    }
}

/*
 * Screen for reporting a headline. The headline's ID arrives in the "detail_id" intent extra, the
 * user types a reason, and tapping report sends it through the user API with the login token. A
 * blank or whitespace-only reason is rejected with a toast before any request is made. A waiting
 * dialog covers the request. Success dismisses it, shows a toast and closes the screen, while an
 * error dismisses it and leaves the screen open.
 */
package com.lannovik.dida.droid.ui.headline;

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
import com.lannovik.dida.droid.rest.Result;
import com.lannovik.dida.droid.rest.RxJavaHelper;
import com.lannovik.dida.droid.rest.RxSubscriber;
import com.lannovik.dida.droid.rest.model.RequestReport;
import com.lannovik.dida.droid.rest.service.UserApiService;
import com.lannovik.dida.droid.util.DidaDialogUtils;
import com.lannovik.dida.droid.util.DidaLoginUtils;

/**
 * 头条 - 举报
 */
public class HeadLineReportActivity extends DidaBaseActivity implements View.OnClickListener{

    /**
     * Static, so every instance shares one value, and each onCreate overwrites it with its own
     * extra.
     */
    private static long id;// 举报头条的ID
    private EditText et;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_headline_report);

        // If the extra is missing, -1 is stored and would be sent as the target ID.
        id = getIntent().getLongExtra("detail_id", -1);// 举报头条的ID
        // 返回
        findViewById(R.id.tvBack).setOnClickListener(this);
        et = (EditText) findViewById(R.id.et_headline_report);
        // 举报
        TextView tvReport = (TextView) findViewById(R.id.tv_headline_report);
        tvReport.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            // 返回
            case R.id.tvBack:
                finish();
                break;
            // 举报
            case R.id.tv_headline_report:
                // Trimming first means a reason made only of spaces counts as empty.
                String content = et.getText().toString().trim();
                if(TextUtils.isEmpty(content)){
                    Toast.makeText(this, "请输入举报原因", Toast.LENGTH_SHORT).show();
                }else{
                    // The dialog is final so both callbacks below can dismiss it.
                    final Dialog waitingDlg = DidaDialogUtils.showWaitingDialog(this);

                    UserApiService apiService = RestClient.getUserApiService();
                    RequestReport request = new RequestReport();
                    // Every report from this screen is typed as a headline report with the "other"
                    // accuse type, and the typed text becomes the reason.
                    request.setTargetId(id);
                    request.setTargetType(RequestReport.REPORT_TYPE_HEADLINE);
                    request.setAccuseType(RequestReport.REPORT_ACCUSETYPE_OTHER);
                    request.setReason(content);
                    apiService.report(DidaLoginUtils.getToken(), request)
                            .compose(RxJavaHelper.observeOnMainThread())
                            .subscribe(new RxSubscriber<Result<String>>(this) {
                                @Override
                                public void onSuccess(Result<String> stringResult) {
                                    if (waitingDlg != null && waitingDlg.isShowing()) {
                                        waitingDlg.dismiss();
                                    }

                                    Toast.makeText(getApplicationContext(), "举报成功", Toast.LENGTH_SHORT).show();
                                    finish();
                                }

                                @Override
                                public void onError(Throwable e) {
                                    // super.onError runs the shared subscriber's error handling
                                    // first. The dialog must also be dismissed here, or it would
                                    // stay on screen after a failure.
                                    super.onError(e);
                                    if (waitingDlg != null && waitingDlg.isShowing()) {
                                        waitingDlg.dismiss();
                                    }
                                }
                            });
                }
                break;
        }
    }

}

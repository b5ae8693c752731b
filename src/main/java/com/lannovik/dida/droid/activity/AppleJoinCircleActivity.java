/*
 * Collects a join reason for the circle whose id arrives in the APPLETEAMID extra and submits it
 * through the circle API. A TextWatcher keeps a live "length/50" counter of the trimmed text. The
 * submit button sends the request only when a team id was supplied. On success the screen shows a
 * toast and closes; on failure it logs the error.
 */
package com.lannovik.dida.droid.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.lannovik.dida.droid.R;
import com.lannovik.dida.droid.app.DidaBaseActivity;
import com.lannovik.dida.droid.rest.RestClient;
import com.lannovik.dida.droid.rest.RxJavaHelper;
import com.lannovik.dida.droid.rest.RxSubscriber;
import com.lannovik.dida.droid.rest.model.RequestAppleJoinCircle;
import com.lannovik.dida.droid.rest.service.CircleApiService;
import com.lannovik.dida.droid.util.DidaLoginUtils;
import com.lannovik.dida.droid.util.Logger;

/**
 * 描述：申请加入圈子页面
 */
public class AppleJoinCircleActivity extends DidaBaseActivity implements View.OnClickListener{

    /**
     * Intent extra key; callers put a long team id under it.
     */
    public static String APPLETEAMID = "appleTeamId";
    /**
     * Used only in the counter text; the shown code does not cut input at this length.
     */
    private static final int TEXTMAXLENGHT = 50;
    private TextView tvTextlimit;
    /**
     * Default for a missing extra; submit is skipped while teamId equals it.
     */
    private long INVALID  = -1;
    private long teamId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_apple_join_circle);

        teamId = getIntent().getLongExtra(APPLETEAMID,INVALID);

        final EditText etJoinReason = (EditText) findViewById(R.id.et_join_reason);
        tvTextlimit = (TextView) findViewById(R.id.tv_circle_declaration_limit);

        etJoinReason.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The count uses trimmed text, so "  hi " shows "2/50".
                tvTextlimit.setText(etJoinReason.getText().toString().trim().length()+"/"+TEXTMAXLENGHT);
            }
        });

        findViewById(R.id.tv_apple_back).setOnClickListener(this);
        findViewById(R.id.tv_apple_submit).setOnClickListener(this);

        // This listener replaces the one set just above for the same view, so submit clicks reach
        // this one and the activity's onClick only sees the back button.
        findViewById(R.id.tv_apple_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String joinReason = etJoinReason.getText().toString().trim();
                if(INVALID!=teamId){
                    submitJoinReason(joinReason);
                }
            }
        });
    }

    /**
     * 提交加入圈子的理由
     * @param joinReason
     */
    private void submitJoinReason(final String joinReason) {
        // The API service is built with the current login token on every submit.
        CircleApiService circleApiService = RestClient.getCircleApiService(DidaLoginUtils.getToken());
        RequestAppleJoinCircle  requestAppleJoinCircle = new RequestAppleJoinCircle();
        requestAppleJoinCircle.setApplyMessage(joinReason);

        circleApiService.applyToJoinCircle(teamId,requestAppleJoinCircle)
                .compose(RxJavaHelper.<String>observeOnMainThread())
                .subscribe(new RxSubscriber<String>(this) {
                    @Override
                    public void onSuccess(String s) {
                        // The activity closes only after the server accepts the application; on
                        // error it stays open so the user can resubmit.
                        Toast.makeText(AppleJoinCircleActivity.this, "申请已提交", Toast.LENGTH_SHORT).show();
                        finish();
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        Logger.i("错误是："+e.toString());
                    }
                });
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_apple_back:
                finish();
                break;
        }
    }
}

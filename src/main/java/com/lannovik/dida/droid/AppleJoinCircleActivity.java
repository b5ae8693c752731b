/*
 * Collects a reason for asking to join a circle and submits it. The circle id arrives as a long
 * intent extra under APPLETEAMID. A text watcher keeps a trimmed-length counter current as the
 * user types. The submit button trims the text and sends it through CircleApiService, but only
 * when an id was passed. A successful response shows a toast and closes the page, while a failure
 * is only logged.
 */
package com.lannovik.dida.droid;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.lannovik.dida.droid.app.DidaBaseActivity;
import com.lannovik.dida.droid.rest.RestClient;
import com.lannovik.dida.droid.rest.model.RequestAppleJoinCircle;
import com.lannovik.dida.droid.rest.service.CircleApiService;
import com.lannovik.dida.droid.util.DidaLoginUtils;
import com.lannovik.dida.droid.util.Logger;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * 类描述：苹果加入圈子申请理由页面
 */
public class AppleJoinCircleActivity extends DidaBaseActivity implements View.OnClickListener
{

    /**
     * Intent extra key under which the caller must put the circle id as a long.
     */
    public static String APPLETEAMID = "appleTeamId";
    private long teamId;
    private TextView tvTextlimit;
    private static final int TEXTMAXLENGHT = 50;
    /**
     * Sentinel for a missing circle id: getLongExtra returns it when the extra is absent, and
     * submission is skipped while teamId equals it.
     */
    private long INVALID = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_apple_join_circle);
        //获取传递的圈子Id
        teamId = getIntent().getLongExtra(APPLETEAMID, INVALID);
        //获取控件
        final EditText etJoinReason = (EditText)this.findViewById(R.id.et_join_reason);
        tvTextlimit = (TextView)this.findViewById(R.id.tv_circle_declaration_limit);

        etJoinReason.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {

            }

            @Override
            public void afterTextChanged(Editable s)
            {
                // Counts trimmed characters, so leading and trailing spaces are not counted; for
                // example "  hi " shows 2/50.
                tvTextlimit.setText(etJoinReason.getText().toString ().trim().length()+"/50");
            }
        });
        //返回事件
        findViewById(R.id.tv_apple_back).setOnClickListener(this);
        //提交理由
        findViewById(R.id.tv_apple_submit).setOnClickListener(this);
        //提交
        findViewById(R.id.tv_apple_submit).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                String reason = etJoinReason.getText().toString().trim();
                if (INVALID!=teamId){
                    submitJoinReason(reason);
                }
            }
        });
    }

    private void submitJoinReason(String joinReason)
    {
        // The service is built with the login token fetched at each submit, not once at page
        // creation.
        CircleApiService service = RestClient.getCircleApiService(DidaLoginUtils.getToken(this));
        RequestAppleJoinCircle requestAppleJoinCircle = new RequestAppleJoinCircle();

        requestAppleJoinCircle.setApplyMessage(joinReason);
        // The call is asynchronous, so the page stays open until success calls finish.
        service.applyToJoinCircle(teamId, requestAppleJoinCircle, new Callback<Response>() {
            @Override
            public void success(Response response, Response response2) {
                Toast.makeText(AppleJoinCircleActivity.this, "申请已提交", Toast.LENGTH_SHORT).show();
                finish();
            }

            @Override
            public void failure(RetrofitError error) {
                // On failure nothing is shown to the user and the page stays open, so submit can
                // be tapped again.
                Logger.i("错误是：" + error.toString());
            }
        });

    }

    @Override
    public void onClick(View v)
    {
        // Only the back view is handled here, because the anonymous listener set later in onCreate
        // replaces this one on the submit view.
        switch (v.getId()){
            case R.id.tv_apple_back:
                this.finish();
                break;
        }
    }
}

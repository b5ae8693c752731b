package com.tencent.connect.common;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Stand-in for the QQ connect SDK's AssistActivity (declared in the app's manifest), the screen
 * through which QQ hands the answer of a share back to the app. Here QQ takes every share: the
 * screen finishes at once with RESULT_OK and the answer {"ret":0} in the result, which the app
 * passes on to {@link com.tencent.tauth.Tencent#onActivityResultData}.
 */
public class AssistActivity extends Activity {

    /** Result extra holding QQ's answer as JSON text. */
    public static final String EXTRA_RESPONSE = "key_response";
    /** Extra naming the request ("shareToQQ" / "shareToQzone"). */
    public static final String EXTRA_ACTION = "key_action";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent answer = new Intent();
        answer.putExtra(EXTRA_ACTION, getIntent().getStringExtra(EXTRA_ACTION));
        answer.putExtra(EXTRA_RESPONSE, "{\"ret\":0}");
        setResult(RESULT_OK, answer);
        finish();
    }
}

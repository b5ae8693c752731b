/*
 * Shows a fixed message from the app's string resources with one button that logs the user out
 * through DidaLoginUtils.logOut.
 */
package com.lannovik.dida.droid.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.lannovik.dida.droid.R;
import com.lannovik.dida.droid.app.App;
import com.lannovik.dida.droid.app.DidaBaseActivity;
import com.lannovik.dida.droid.util.DidaLoginUtils;

public class OutOfDataActivity extends DidaBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_out_of_data);
        TextView tvMsg = (TextView) findViewById(R.id.tv_out_msg);

        // The text comes from the App instance's resources rather than this activity's.
        tvMsg.setText(App.getInstance().getString(R.string.str_out));

        findViewById(R.id.tv_out_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DidaLoginUtils.logOut(OutOfDataActivity.this);
            }
        });
    }
}

/*
 * Shows the message layout on a DidaBaseActivity screen and adds no logic of its own.
 */
package com.lannovik.dida.droid.ui.me;

import android.os.Bundle;

import com.lannovik.dida.droid.R;
import com.lannovik.dida.droid.app.DidaBaseActivity;

/** 动态通知列表 */
public class MyMessageActivity extends DidaBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_message);
    }
}

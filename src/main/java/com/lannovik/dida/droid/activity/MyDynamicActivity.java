/*
 * Shows the user's own dynamic-feed screen: after the base activity's setup it only inflates the
 * activity_my_dynamic layout.
 */
package com.lannovik.dida.droid.activity;

import android.os.Bundle;

import com.lannovik.dida.droid.R;
import com.lannovik.dida.droid.app.DidaBaseActivity;

/**
 * 我的动态.
 */
public class MyDynamicActivity extends DidaBaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_dynamic);
    }
}

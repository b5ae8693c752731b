/*
 * Shows the club home screen: after the base activity's setup it only inflates the activity_club
 * layout, with no further logic.
 */
package com.lannovik.dida.droid.activity;

import android.os.Bundle;

import com.lannovik.dida.droid.R;
import com.lannovik.dida.droid.app.DidaBaseActivity;

/**
 * 俱乐部首页.
 */
public class ClubActivity extends DidaBaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_club);
    }
}

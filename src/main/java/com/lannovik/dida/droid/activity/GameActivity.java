/*
 * Shows the activity_game layout and adds no behaviour of its own beyond DidaBaseActivity.
 */
package com.lannovik.dida.droid.activity;

import android.os.Bundle;

import com.lannovik.dida.droid.R;
import com.lannovik.dida.droid.app.DidaBaseActivity;

public class GameActivity extends DidaBaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game);
    }
}

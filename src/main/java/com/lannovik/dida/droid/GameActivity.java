/*
 * Shows the activity_game layout and adds no behaviour beyond the base activity.
 */
package com.lannovik.dida.droid;

import android.os.Bundle;

import com.lannovik.dida.droid.app.DidaBaseActivity;

/**
 * 游戏界面的activity
 */
public class GameActivity extends DidaBaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_game);
	}
}

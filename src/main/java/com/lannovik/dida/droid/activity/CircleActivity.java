/*
 * Shows a screen whose content view is the activity_circle layout, set after the base activity's
 * own setup.
 */
package com.lannovik.dida.droid.activity;

import android.os.Bundle;

import com.lannovik.dida.droid.R;
import com.lannovik.dida.droid.app.DidaBaseActivity;

public class CircleActivity extends DidaBaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_circle);
	}
}

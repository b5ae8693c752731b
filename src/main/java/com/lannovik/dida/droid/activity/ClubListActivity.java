/*
 * Shows the club list layout with the window title bar removed. requestWindowFeature is called
 * before setContentView, the order Android requires.
 */
package com.lannovik.dida.droid.activity;

import android.os.Bundle;
import android.view.Window;

import com.lannovik.dida.droid.R;
import com.lannovik.dida.droid.app.DidaBaseActivity;

public class ClubListActivity extends DidaBaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.fragment_club_list_new);
    }
}

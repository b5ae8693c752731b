/*
 * Activity whose only own work is setting activity_game as its content; the rest comes from that
 * layout and its base class.
 */
package com.lannovik.dida.droid.ui.add.game;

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

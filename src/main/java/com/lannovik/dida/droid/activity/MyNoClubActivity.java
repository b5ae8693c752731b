/*
 * Shown when the user has no club, with a back action and a button that leads to the club list.
 */
package com.lannovik.dida.droid.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.lannovik.dida.droid.R;
import com.lannovik.dida.droid.app.DidaBaseActivity;

public class MyNoClubActivity extends DidaBaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_no_club);
        findViewById(R.id.tv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyNoClubActivity.this.finish();
            }
        });
        findViewById(R.id.bt_to_club_list).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MyNoClubActivity.this,ClubListActivity.class);
                startActivity(intent);
                // Finishing after starting the club list removes this screen from the back stack,
                // so back from the list skips it.
                finish();
            }
        });
    }
}

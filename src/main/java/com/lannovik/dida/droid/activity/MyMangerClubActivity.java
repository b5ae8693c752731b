/*
 * Lists the teams passed in the intent and lets the user pick one for sign-up, share the match, or
 * create a club. The picked team goes back to the calling screen as the "team_name" extra with
 * SignUpActivity.REQUESTCODE as result code, and the screen closes. An empty team list swaps the
 * list view for an empty layout.
 */
package com.lannovik.dida.droid.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lannovik.dida.droid.R;
import com.lannovik.dida.droid.adapter.MyMangerTeamAdapter;
import com.lannovik.dida.droid.app.DidaBaseActivity;
import com.lannovik.dida.droid.bean.MatchDetail;
import com.lannovik.dida.droid.bean.Share;
import com.lannovik.dida.droid.bean.Team;
import com.lannovik.dida.droid.util.DidaLoginUtils;
import com.lannovik.dida.droid.util.ShareUtils;
import com.lannovik.dida.droid.util.dialog.DialogUtil;

import java.util.ArrayList;

public class MyMangerClubActivity extends DidaBaseActivity {
    MyMangerTeamAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_manger_team);
        TextView tv_back = (TextView) findViewById(R.id.tv_back);
        ListView lv_club = (ListView) findViewById(R.id.lv_club);
        LinearLayout emptyLayout = (LinearLayout) findViewById(R.id.empty_layout);
        LinearLayout share = (LinearLayout) findViewById(R.id.share);
        LinearLayout create = (LinearLayout) findViewById(R.id.create_club);

        adapter = new MyMangerTeamAdapter(this, R.layout.list_item_club);
        lv_club.setAdapter(adapter);
        // The "team_list" extra must be present; its size decides below whether the list or the
        // empty layout shows.
        ArrayList<Team> items = (ArrayList<Team>) getIntent().getSerializableExtra("team_list");
        adapter.addListData(items);

        tv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyMangerClubActivity.this.finish();
            }
        });
        if (items.size() == 0) {
            lv_club.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.VISIBLE);
        }

        lv_club.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent mIntent = new Intent();
                mIntent.putExtra("team_name", adapter.getItem(position));
                // REQUESTCODE is passed as the result code, so the caller must compare resultCode
                // against that constant rather than RESULT_OK.
                MyMangerClubActivity.this.setResult(SignUpActivity.REQUESTCODE, mIntent);
                MyMangerClubActivity.this.finish();
            }
        });
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The match detail is read from the "team_detail" extra only when share is tapped,
                // turned into share content by ShareUtils.getSignUp, and shown in a share dialog.
                Share share = ShareUtils.getSignUp((MatchDetail) getIntent().getSerializableExtra("team_detail"));
                DialogUtil.showShareDialog(MyMangerClubActivity.this, share);
            }
        });
        create.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens club creation only when the login check passes; how a signed-out user is
                // handled stays inside DidaLoginUtils.
                if (DidaLoginUtils.checkLoginState2(MyMangerClubActivity.this)) {
                    Intent intentAdd = new Intent(MyMangerClubActivity.this, CreateClubActivity.class);
                    startActivity(intentAdd);
                }
            }
        });
    }
}

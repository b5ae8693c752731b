/*
 * Shows a ListView of games through MyLiveAdpater and closes when the back image is tapped. The
 * list handed to the adapter holds two null Game entries, and the layouts for the header area and
 * the no-data view are only looked up.
 */
package com.lannovik.dida.droid.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lannovik.dida.droid.R;
import com.lannovik.dida.droid.adapter.MyLiveAdpater;
import com.lannovik.dida.droid.app.DidaBaseActivity;
import com.lannovik.dida.droid.bean.Game;

import java.util.ArrayList;
import java.util.List;

public class MyLiveListActivity extends DidaBaseActivity {
    ListView listView ;
    MyLiveAdpater adpater ;
    ImageView back;
    List<Game> gameList ;
    TextView start ;
    RelativeLayout layout ;
    RelativeLayout tvNoData ;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_live);
        back = (ImageView)findViewById(R.id.back);
        listView = (ListView)findViewById(R.id.lvGames);
        start = (TextView)findViewById(R.id.start_live);
        layout = (RelativeLayout)findViewById(R.id.layout1);
        tvNoData = (RelativeLayout)findViewById(R.id.tvNoData);
        adpater = new MyLiveAdpater(this);
        // The list holds two null entries, so no row built from it has a Game object behind it.
        gameList = new ArrayList<>() ;
        gameList.add(null) ;
        gameList.add(null) ;
        // The adapter is attached to the list first; its rows come from the later setListData
        // call.
        listView.setAdapter(adpater);
        adpater.setListData(gameList);


       // The back image simply finishes the activity.
       back.setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View v) {
               finish();
           }
       });

        start.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

    }
}

/*
 * Shows a list of team members handed over in the intent extra under TEAM_NUMBER_LIST, one row per
 * member with name and portrait, and tapping a row's card opens that member's contact detail.
 * onCreate reads the serialized list and builds the adapter only when the list is present;
 * otherwise it shows a short toast and the list stays empty. The inner adapter holds the same list
 * reference and recycles row views through a ViewHolder kept in each view's tag.
 */
package com.lannovik.dida.droid.activity;

import android.os.Bundle;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;
import com.lannovik.dida.droid.R;
import com.lannovik.dida.droid.app.DidaBaseActivity;
import com.lannovik.dida.droid.bean.MemberLocation;
import com.lannovik.dida.droid.thirdplatform.fresco.ImageLoader;
import com.lannovik.dida.droid.util.DidaLoginUtils;

import java.util.List;

public class TeamNumberList extends DidaBaseActivity {
    public static final String TEAM_NUMBER_LIST = "team_number_list";
    private ListView listView;
    private TeamNumberAdapter adapter;
    private TextView backTv;
    private List<MemberLocation> gameMemberList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_team_number_list);
        // Unchecked cast: the sender must put a serializable List of MemberLocation under this
        // key, and getSerializableExtra returns null when the extra is missing.
        gameMemberList = (List<MemberLocation>) getIntent().getSerializableExtra(TEAM_NUMBER_LIST);
        listView = (ListView) findViewById(R.id.team_number_list);
        // Without an adapter the ListView shows nothing, but the back button below is still wired
        // so the user can leave.
        if (gameMemberList != null) {
            adapter = new TeamNumberAdapter(gameMemberList);
            listView.setAdapter(adapter);
        } else {
            Toast.makeText(this, "网络不太给力啊，请返回上一层！", Toast.LENGTH_SHORT).show();
        }
        backTv = (TextView) findViewById(R.id.team_number_list_back);
        backTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Backs the ListView directly with the list passed in, so its count, items and rows always
     * reflect that one list.
     */
    class TeamNumberAdapter extends BaseAdapter {
        List<MemberLocation> gameMemberList;

        public TeamNumberAdapter(List<MemberLocation> list) {
            gameMemberList = list;
        }

        @Override
        public int getCount() {
            // Never sees a null list, because onCreate constructs the adapter only after its null
            // check.
            return gameMemberList.size();
        }

        @Override
        public Object getItem(int position) {
            return gameMemberList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the id; nothing here maps members to stable ids.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // A null convertView means no recycled row is available, so a new row is inflated and
            // its child views are looked up once.
            if (convertView == null) {
                holder = new ViewHolder();
                // Inflated without a parent; the ListView attaches the returned view itself.
                convertView = LayoutInflater.from(TeamNumberList.this).inflate(R.layout.list_team_number, null);
                holder.name = (TextView) convertView.findViewById(R.id.tvDisplayName);
                holder.picture = (SimpleDraweeView) convertView.findViewById(R.id.sdv_person_portrait);
                holder.card = (CardView) convertView.findViewById(R.id.team_number_list_card);
                // Storing the holder as the tag lets later recycled calls skip the findViewById
                // lookups.
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Name and picture are rebound on every call because a recycled row may still show
            // another member's data.
            holder.name.setText(gameMemberList.get(position).getUserName());
            ImageLoader.getInstance().display(holder.picture, gameMemberList.get(position).getPictureUrl());
            // A new listener replaces the old one on each bind, so a row recycled from position 0
            // to position 5 opens member 5's contact detail, not member 0's.
            holder.card.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DidaLoginUtils.gotoContactDetailActivity(TeamNumberList.this, gameMemberList.get(position)
                            .getId());
                }
            });
            return convertView;
        }

        /**
         * Caches the three child views of one row so each bind reuses them.
         */
        class ViewHolder {
            TextView name;
            SimpleDraweeView picture;
            CardView card;
        }
    }
}

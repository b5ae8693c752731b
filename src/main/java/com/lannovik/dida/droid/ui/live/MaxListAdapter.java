/*
 * List adapter for the leaders list. Each row compares the home and away players who lead one stat
 * category, showing the category label and each player's photo, name and value. Tapping a photo
 * opens that player's contact detail when a user id is present.
 */
package com.lannovik.dida.droid.ui.live;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.lannovik.dida.droid.R;
import com.lannovik.dida.droid.app.BaseListAdapter;
import com.lannovik.dida.droid.bean.MaxStatistics;
import com.lannovik.dida.droid.thirdplatform.fresco.ImageLoader;
import com.lannovik.dida.droid.util.DidaLoginUtils;
import com.lannovik.dida.droid.util.ViewHolder;

public class MaxListAdapter extends BaseListAdapter<MaxStatistics> {
    /**
     * 容器
     *
     * @param mContext   上下文
     * @param viewItemId view界面
     */
    public MaxListAdapter(Activity mContext, int viewItemId) {
        super(mContext, viewItemId);
    }

    /**
     * Called for each row with its item. Views come from a recycled holder, so every field is set
     * again and each photo gets a new click listener bound to this row's item, replacing the
     * listener from the row the view showed last.
     */
    @Override
    protected void getConverView(int position, ViewHolder holder, final MaxStatistics item) {
        SimpleDraweeView team1PeoplePic1 = (SimpleDraweeView) holder.getView(R.id.team_1_people_pic);
        SimpleDraweeView team2PeoplePic1 = (SimpleDraweeView) holder.getView(R.id.team_2_people_pic);
        TextView team1PeopleName1 = (TextView) holder.getView(R.id.team_1_people_name);
        TextView team2PeopleName1 = (TextView) holder.getView(R.id.team_2_people_name);
        TextView team1PeoplePoints1 = (TextView) holder.getView(R.id.team_1_people_points);
        TextView team2PeoplePoints1 = (TextView) holder.getView(R.id.team_2_people_points);
        TextView score = (TextView) holder.getView(R.id.score);
        score.setText(item.getTechItem());
        ImageLoader.getInstance().display(team1PeoplePic1,item.getHomeUserPic());
        ImageLoader.getInstance().display(team2PeoplePic1,item.getAwayUserPic());
        team1PeopleName1.setText(item.getHomeUserName());
        team2PeopleName1.setText(item.getAwayUserName());
        // Concatenating with an empty string turns the value into text, so setText never gets a
        // bare int, which it would read as a string resource id.
        team1PeoplePoints1.setText(""+item.getHomePoint());
        team2PeoplePoints1.setText(""+item.getAwayPoint());

        team1PeoplePic1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A user id of 0 is treated as no linked player, so the tap does nothing.
                if (item.getHomeUserId() != 0) {
                    DidaLoginUtils.gotoContactDetailActivity(getActivity(), item.getHomeUserId());
                }
            }
        });
        team2PeoplePic1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (item.getAwayUserId() != 0) {
                    DidaLoginUtils.gotoContactDetailActivity(getActivity(), item.getAwayUserId());
                }
            }
        });

    }
}

/*
 * Fills one club-ranking row from a Club: it sets the section title's visibility from the item id,
 * loads the background and logo images, and writes the win, loss and points counts and the club
 * name. getConverView overrides BaseListAdapter's row hook and reads each widget through the
 * ViewHolder.
 */
package com.lannovik.dida.droid.adapter;

import android.app.Activity;
import android.net.Uri;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.lannovik.dida.droid.R;
import com.lannovik.dida.droid.app.BaseListAdapter;
import com.lannovik.dida.droid.bean.Club;
import com.lannovik.dida.droid.thirdplatform.fresco.ImageLoader;
import com.lannovik.dida.droid.util.ViewHolder;

public class ClubListAdapter extends BaseListAdapter<Club> {

    public  ClubListAdapter(Activity context, int itemViewId){
        super(context, itemViewId);
    }

    @Override
    protected void getConverView(int position, ViewHolder holder, Club item) {
        TextView title = holder.getView(R.id.title);
        SimpleDraweeView sdvBackground = holder.getView(R.id.sdv_background);
        SimpleDraweeView sdvLogo = holder.getView(R.id.sdv_logo);
        TextView tvName = holder.getView(R.id.tv_club_name);
        TextView win = holder.getView(R.id.sdv_win);
        TextView lose = holder.getView(R.id.sdv_lose);
        TextView points = holder.getView(R.id.points);
        LinearLayout view = holder.getView(R.id.ranking_layout);

        // Only item id 2 shows the title text; id 1 and every other value hide it. Each branch
        // sets visibility, so a recycled row never keeps a title from an earlier item.
        if(item.getItemId() == 1){
            title.setVisibility(View.GONE);
        }else if(item.getItemId()==2){
            title.setVisibility(View.VISIBLE);
            title.setText("俱乐部排行");
        }else{
            title.setVisibility(View.GONE);
        }
        // A null URL skips the image load and clears that view for this row.
        if (item.getGroupPictureUrl() != null) {
            ImageLoader.getInstance().display(sdvBackground, item.getGroupPictureUrl());
        } else {
            sdvBackground.setImageURI((Uri) null);
        }
        if (item.getPictureUrl() != null) {
            ImageLoader.getInstance().displayPortrait(sdvLogo, item.getPictureUrl());
        } else {
            sdvLogo.setImageURI((Uri) null);
        }
        // String.valueOf turns the counts into text. Passing an int straight to setText would make
        // TextView look it up as a string resource id.
        win.setText(String.valueOf(item.getWinCnt()));
        lose.setText(String.valueOf(item.getLoseCnt()));
        points.setText(String.valueOf(item.getPoints()));
        tvName.setText(item.getName());
    }
}

/*
 * Binds a Team into a card layout, always hiding that layout's win, lose, points and title views.
 * The group picture fills the background, the team picture goes into the logo slot through the
 * portrait loader, and the team name is shown.
 */
package com.lannovik.dida.droid.adapter;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.lannovik.dida.droid.R;
import com.lannovik.dida.droid.app.BaseListAdapter;
import com.lannovik.dida.droid.bean.Team;
import com.lannovik.dida.droid.thirdplatform.fresco.ImageLoader;
import com.lannovik.dida.droid.util.ViewHolder;

public class MyMangerTeamAdapter extends BaseListAdapter<Team> {
    public MyMangerTeamAdapter(Activity context, int itemViewId) {
        super(context, itemViewId);
    }

    @Override
    protected void getConverView(int position, ViewHolder holder, Team item) {
        TextView title = holder.getView(R.id.title);
        SimpleDraweeView sdvBackground = holder.getView(R.id.sdv_background);
        SimpleDraweeView sdvLogo = holder.getView(R.id.sdv_logo);
        TextView tvName = holder.getView(R.id.tv_club_name);
        TextView win = holder.getView(R.id.sdv_win);
        TextView lose = holder.getView(R.id.sdv_lose);
        TextView points = holder.getView(R.id.points);
        win.setVisibility(View.GONE);
        lose.setVisibility(View.GONE);
        points.setVisibility(View.GONE);
        title.setVisibility(View.GONE);
        // Each image is loaded only when its URL is non-null. With a null URL, a recycled row
        // keeps whatever image it showed before.
        if (item.getGroupPictureUrl() != null) {
            ImageLoader.getInstance().display(sdvBackground, item.getGroupPictureUrl());
        }
        if (item.getPictureUrl() != null) {
            ImageLoader.getInstance().displayPortrait(sdvLogo, item.getPictureUrl());
        }

        tvName.setText(item.getName());
    }
}

/*
 * Shows each team player as a portrait with the real name, height, weight and jersey number.
 */
package com.lannovik.dida.droid.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.lannovik.dida.droid.R;
import com.lannovik.dida.droid.app.BaseListAdapter;
import com.lannovik.dida.droid.bean.MatchTeamPlayer;
import com.lannovik.dida.droid.thirdplatform.fresco.ImageLoader;
import com.lannovik.dida.droid.util.ViewHolder;

public class MatchTeamPlayerAdapter extends BaseListAdapter<MatchTeamPlayer> {
    public MatchTeamPlayerAdapter(Context context, int itemViewId) {
        super(context, itemViewId);
    }

    @Override
    protected void getConverView(int position, ViewHolder holder, MatchTeamPlayer item) {
        SimpleDraweeView sdv = (SimpleDraweeView) holder.getView(R.id.sdv_match_team_member_portrait);
        ImageView view = (ImageView)holder.getView(R.id.ivCertified);
        TextView tvDisplayName = (TextView) holder.getView(R.id.tv_display_name);
        TextView tvHeight = (TextView)holder.getView(R.id.tv_user_height);
        TextView tvWeight = (TextView)holder.getView(R.id.tv_user_weight);
        TextView tvShirt = (TextView)holder.getView(R.id.tv_user_shirt);

        ImageLoader.getInstance().display(sdv, item.getPictureUrl());
        tvDisplayName.setText(item.getRealName());
        // Numbers are concatenated with an empty string so setText receives text, not a resource
        // id.
        tvHeight.setText(item.getHeight()+"");
        tvWeight.setText(item.getWeight()+ "");
        // Made visible on every bind, so a shirt view that the layout or a recycled row left
        // hidden still shows the jersey number.
        tvShirt.setVisibility(View.VISIBLE);
        tvShirt.setText(item.getJerseyNo() + "");
    }
}

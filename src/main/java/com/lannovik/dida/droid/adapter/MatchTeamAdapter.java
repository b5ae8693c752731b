/*
 * Shows each team in a match as a logo loaded through the shared ImageLoader and the team name.
 */
package com.lannovik.dida.droid.adapter;

import android.content.Context;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.lannovik.dida.droid.R;
import com.lannovik.dida.droid.app.BaseListAdapter;
import com.lannovik.dida.droid.bean.MatchTeam;
import com.lannovik.dida.droid.thirdplatform.fresco.ImageLoader;
import com.lannovik.dida.droid.util.ViewHolder;

public class MatchTeamAdapter extends BaseListAdapter<MatchTeam> {
    public MatchTeamAdapter(Context context, int itemViewId) {
        super(context, itemViewId);
    }

    @Override
    protected void getConverView(int position, ViewHolder holder, MatchTeam item) {
        SimpleDraweeView sdv = (SimpleDraweeView) holder
                .getView(R.id.sdv_match_team_logo);
        TextView tv = (TextView) holder.getView(R.id.tv_match_team_name);

        // The logo is loaded from a URL, while the name is set directly on the TextView.
        ImageLoader.getInstance().display(sdv, item.getPictureUrl());
        tv.setText(item.getTeamName());
    }
}

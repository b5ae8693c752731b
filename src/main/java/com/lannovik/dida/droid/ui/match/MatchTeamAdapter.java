/*
 * Binds each MatchTeam row by loading its logo through the shared ImageLoader instance and setting
 * its team name.
 */
package com.lannovik.dida.droid.ui.match;

import android.app.Activity;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.lannovik.dida.droid.R;
import com.lannovik.dida.droid.app.BaseListAdapter;
import com.lannovik.dida.droid.bean.MatchTeam;
import com.lannovik.dida.droid.thirdplatform.fresco.ImageLoader;
import com.lannovik.dida.droid.util.ViewHolder;

public class MatchTeamAdapter extends BaseListAdapter<MatchTeam> {

    public MatchTeamAdapter(Activity context, int itemViewId) {
        super(context, itemViewId);
    }

    @Override
    protected void getConverView(int position, ViewHolder holder, MatchTeam item) {
        SimpleDraweeView sdv = (SimpleDraweeView) holder.getView(R.id.sdv_match_team_logo);
        TextView tv = (TextView) holder.getView(R.id.tv_match_team_name);
        // The logo URL is handed to the shared loader, and the team name is set as plain text.
        ImageLoader.getInstance().display(sdv, item.getPictureUrl());
        tv.setText(item.getTeamName());
    }
}

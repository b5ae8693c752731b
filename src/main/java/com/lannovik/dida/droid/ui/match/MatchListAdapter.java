/*
 * Binds one Match to each list row: its background picture is loaded through the image loader with
 * a controller listener, and its name and its start and end dates are shown, the dates formatted
 * into a string resource.
 */
package com.lannovik.dida.droid.ui.match;

import android.app.Activity;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.lannovik.dida.droid.R;
import com.lannovik.dida.droid.app.App;
import com.lannovik.dida.droid.app.BaseListAdapter;
import com.lannovik.dida.droid.bean.Match;
import com.lannovik.dida.droid.thirdplatform.fresco.ImageLoader;
import com.lannovik.dida.droid.util.ViewHolder;

/**
 * @ClassName: MatchListAdapter
 * @Description: 比赛列表 Adapter
 */
public class MatchListAdapter extends BaseListAdapter<Match> {

    public MatchListAdapter(Activity context, int itemViewId) {
        super(context, itemViewId);
    }

    @Override
    protected void getConverView(int position, ViewHolder holder, Match item) {
        SimpleDraweeView sdvBackgroundPicture = holder.getView(R.id.sdv_background_picture);
        TextView tvMatchName = holder.getView(R.id.tv_match_name);
        TextView tvMatchTime = holder.getView(R.id.tv_match_time);
        ImageLoader.getInstance().setControllerListener(sdvBackgroundPicture, item.getBackgroundPicture());
        tvMatchName.setText(item.getGameName());
        // The start and end dates go in as the first and second format arguments of the resource
        // string, in that order.
        tvMatchTime.setText(String.format(App.getInstance().getString(R.string.str_discover_match_start_end_time), item.getStartDate(), item.getEndDate()));
    }

}

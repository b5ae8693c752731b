/*
 * Fills each match row of a list with a background image, the match name and a start-to-end date
 * line. BaseListAdapter supplies the row holder and the Match item for each position.
 */
package com.lannovik.dida.droid.adapter;

import android.content.Context;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.lannovik.dida.droid.R;
import com.lannovik.dida.droid.app.App;
import com.lannovik.dida.droid.app.BaseListAdapter;
import com.lannovik.dida.droid.bean.Match;
import com.lannovik.dida.droid.thirdplatform.fresco.ImageLoader;
import com.lannovik.dida.droid.util.ViewHolder;

public class MatchListAdapter extends BaseListAdapter<Match> {
    public MatchListAdapter(Context context, int itemViewId) {
        super(context, itemViewId);
    }

    @Override
	protected void getConverView(int position, ViewHolder holder, Match item) {
		SimpleDraweeView sdvBackgroundPicture = (SimpleDraweeView) holder
				.getView(R.id.sdv_background_picture);
		TextView tvMatchName = (TextView) holder.getView(R.id.tv_match_name);
		TextView tvMatchTime = (TextView) holder.getView(R.id.tv_match_time);

		// Fresco's SimpleDraweeView loads the picture through the shared ImageLoader, so the row
		// only passes the URL.
		ImageLoader.getInstance()
				.display(sdvBackgroundPicture, item.getBackgroundPicture());
		tvMatchName.setText(item.getGameName());
		// The format string takes the start date first and the end date second, matching the
		// argument order below.
		tvMatchTime
				.setText(String.format(App.getInstance().getString(R.string.str_discover_match_start_end_time),
						item.getStartDate(), item.getEndDate()));
	}
}

/*
 * Binds match description rows, showing each news title with its formatted creation time and a
 * border that opens each run of rows sharing a text type.
 */
package com.lannovik.dida.droid.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.lannovik.dida.droid.R;
import com.lannovik.dida.droid.app.BaseListAdapter;
import com.lannovik.dida.droid.bean.MatchDescription;
import com.lannovik.dida.droid.util.DidaTimeUtils;
import com.lannovik.dida.droid.util.ViewHolder;

public class MatchDescriptionListAdapter extends BaseListAdapter<MatchDescription> {

	public MatchDescriptionListAdapter(Context context, int itemViewId) {
		super(context, itemViewId);
	}

	@Override
	protected void getConverView(int position, ViewHolder holder, MatchDescription item) {
		View vBorder = holder.getView(R.id.v_border);
		TextView tvNewsTitle = (TextView) holder.getView(R.id.tv_description_newsTitle);
		TextView tvTime = (TextView) holder.getView(R.id.tv_description_time);
		// Show the border only at the start of each text type group
		if (position == 0 || !item.getTextType().equals(getItem(position - 1).getTextType())) {
			vBorder.setVisibility(View.VISIBLE);
		} else {
			vBorder.setVisibility(View.GONE);
		}
		tvNewsTitle.setText(item.getNewsTitle());
		// DidaTimeUtils.getTimeStr turns the creation date into display text. Because only the
		// previous row is compared, borders group correctly only when rows arrive ordered by text
		// type, and that type must be non-null.
		tvTime.setText(DidaTimeUtils.getTimeStr(item.getSysCreateDate()));
	}

}

/*
 * Binds the left column of a statistics row, the player's name and jersey number, from a
 * Statistic.
 */
package com.lannovik.dida.droid.ui.live;

import android.app.Activity;
import android.text.TextUtils;
import android.widget.TextView;

import com.lannovik.dida.droid.R;
import com.lannovik.dida.droid.app.BaseListAdapter;
import com.lannovik.dida.droid.bean.Statistic;
import com.lannovik.dida.droid.util.ViewHolder;

public  class LeftAdapter extends BaseListAdapter<Statistic> {

    public LeftAdapter(Activity context, int itemViewResourceId) {
        super(context, itemViewResourceId);
    }

    @Override
    protected void getConverView(int position, ViewHolder holder, Statistic item) {
        TextView name = (TextView) holder.getView(R.id.member_name);
        TextView number = (TextView) holder.getView(R.id.member_number);

        // The name is set only when it is non-empty, otherwise the view keeps its previous text;
        // the jersey number is always written.
        if(!TextUtils.isEmpty(item.getUserName()))
        name.setText(item.getUserName());
        number.setText(""+item.getJerseyNo());
    }
}

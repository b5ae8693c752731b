/*
 * Fills a simple list row with a club's name, using the view holder from BaseListAdapter to find
 * the text view in the row layout given to the constructor.
 */
package com.lannovik.dida.droid.adapter;

import android.app.Activity;
import android.widget.TextView;

import com.lannovik.dida.droid.R;
import com.lannovik.dida.droid.app.BaseListAdapter;
import com.lannovik.dida.droid.bean.Club;
import com.lannovik.dida.droid.util.ViewHolder;

public class ClubAdapter extends BaseListAdapter<Club> {

    public ClubAdapter(Activity context, int itemViewId) {
        super(context, itemViewId);
    }

    @Override
    protected void getConverView(int position, ViewHolder holder, Club item) {
        TextView learnTvItem = (TextView) holder.getView(R.id.popup_learn_ball_address_lv_item);
        learnTvItem.setText(item.getName());
    }
}

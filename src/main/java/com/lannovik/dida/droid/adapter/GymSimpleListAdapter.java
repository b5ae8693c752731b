/*
 * Binds Gym items into a compact row that shows only the gym's name and address, with no image,
 * distance or status, using the same BaseListAdapter row callback as the fuller gym list.
 */
package com.lannovik.dida.droid.adapter;

import android.app.Activity;
import android.widget.TextView;

import com.lannovik.dida.droid.R;
import com.lannovik.dida.droid.app.BaseListAdapter;
import com.lannovik.dida.droid.bean.Gym;
import com.lannovik.dida.droid.util.ViewHolder;

public class GymSimpleListAdapter extends BaseListAdapter<Gym> {
    public GymSimpleListAdapter(Activity c, int itemViewResId) {
        super(c, itemViewResId);
    }

    @Override
    protected void getConverView(int position, ViewHolder holder, Gym item) {
        TextView tvGymName = holder.getView(R.id.tvGymName);
        TextView tvGymAddress = holder.getView(R.id.tvGymAddress);
        tvGymName.setText(item.getName());
        tvGymAddress.setText(item.getAddress());
    }
}

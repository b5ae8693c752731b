/*
 * Shows a list of text labels in which the row at the selected index is drawn white with orange
 * text. Every other row uses the common background with description-coloured text. The index is
 * first set in the constructor and later moved with setPos, which redraws the list.
 */
package com.lannovik.dida.droid.ui.match;

import android.app.Activity;
import android.widget.TextView;

import com.lannovik.dida.droid.R;
import com.lannovik.dida.droid.app.BaseListAdapter;
import com.lannovik.dida.droid.util.ViewHolder;

public class FragmentStatisticLeftAdapter extends BaseListAdapter<String>{

    /**
     * 当前选中项,用于变色
     */
    private int pos; 

    public FragmentStatisticLeftAdapter(Activity activity, int itemViewId, int pos) {
        super(activity, itemViewId);
        this.pos = pos;
    }
    @Override
    protected void getConverView(int position, ViewHolder holder,
            String item) {
        TextView tv_name = (TextView)holder.getView(R.id.name);
        tv_name.setText(item);

        if (pos == position) {
            tv_name.setBackgroundColor(getActivity().getResources().getColor(R.color.white));
            tv_name.setTextColor(getActivity().getResources().getColor(R.color.orangle));
        } else {
            tv_name.setBackgroundColor(getActivity().getResources().getColor(R.color.common_interface_background));
            tv_name.setTextColor(getActivity().getResources().getColor(R.color.headline_item_des));
        }
    
    }
    /**
     * An index outside the list matches no row, so every label is drawn unselected.
     */
    public void setPos(int pos) {
        this.pos = pos;
        notifyDataSetChanged();
    }
}

/*
 * Renders a sign-in calendar grid from a Calendar bean, with one cell per entry in its point list,
 * numbered from 1. A cell with more than one point shows the point count and a smaller day number.
 * Cells whose index is below the sign-in count show the signed mark. ViewHolder caches the three
 * child views in the tag of each recycled cell.
 */
package com.lannovik.dida.droid.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lannovik.dida.droid.R;
import com.lannovik.dida.droid.bean.Calendar;
import com.lannovik.dida.droid.util.DisplayUtil;

public class CalendarAdapter extends BaseAdapter {
    Calendar calendar;
    Activity context;

    public CalendarAdapter(Activity context, Calendar calendar) {
        this.calendar = calendar;
        this.context = context;
    }

    @Override
    public int getCount() {
        // The number of cells equals the length of the point list, so the calendar passed in must
        // not be null.
        return calendar.getPointList().size();
    }

    @Override
    public Object getItem(int position) {
        return calendar.getPointList().get(position);

    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = context.getLayoutInflater().inflate(R.layout.item_calendar, null);
            viewHolder.data = (TextView) convertView.findViewById(R.id.data);
            viewHolder.number = (TextView) convertView.findViewById(R.id.number);
            viewHolder.sign = (ImageView) convertView.findViewById(R.id.sign_true);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();

        }
            viewHolder.sign.setVisibility(View.GONE);
            // The day label is the position plus one, so position 0 shows "1".
            viewHolder.data.setText(position + 1 + "");
            // Example: a value of 3 shows "3" with the smaller day text and no padding; a value of
            // 1 or less hides the count and uses the larger text with 32 pixels of bottom padding.
            if (calendar.getPointList().get(position) > 1) {
                viewHolder.number.setVisibility(View.VISIBLE);
                viewHolder.number.setText(calendar.getPointList().get(position)+"");
                viewHolder.data.setTextSize(DisplayUtil.sp2px(context, 4));
                viewHolder.data.setPadding(0, 0, 0, 0);
            } else {
                viewHolder.number.setVisibility(View.GONE);
                viewHolder.data.setTextSize(DisplayUtil.sp2px(context, 6));
                viewHolder.data.setPadding(0, 0, 0, 32);
            }

            // Sign-ins are counted from the first cell: with a sign-in count of 3, positions 0 to
            // 2 (days 1 to 3) show the mark.
            if (position < calendar.getSignInCnt()) {
                viewHolder.sign.setVisibility(View.VISIBLE);
            } else {
                viewHolder.sign.setVisibility(View.GONE);
            }
        return convertView;
    }

    static class ViewHolder {
        TextView data;
        TextView number;
        ImageView sign;
    }
}

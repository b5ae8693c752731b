/*
 * Binds a match description to a list row: the title, the creation time formatted by
 * DidaTimeUtils, and a top border view shown at the start of each run of rows with the same text
 * type, so consecutive items of one type read as a group.
 */
package com.lannovik.dida.droid.ui.match;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.lannovik.dida.droid.R;
import com.lannovik.dida.droid.app.BaseListAdapter;
import com.lannovik.dida.droid.bean.MatchDescription;
import com.lannovik.dida.droid.util.DidaTimeUtils;
import com.lannovik.dida.droid.util.ViewHolder;

/**
 * 比赛简述列表适配器
 *
 */
public class MatchDescriptionListAdapter extends BaseListAdapter<MatchDescription> {

    public MatchDescriptionListAdapter(Activity context, int itemViewId) {
        super(context, itemViewId);
    }

    @Override
    protected void getConverView(int position, ViewHolder holder, MatchDescription item) {
        final View vBorder = holder.getView(R.id.v_border);

        final TextView tvNewsTitle = (TextView) holder.getView(R.id.tv_description_newsTitle); // 标题
        final TextView tvTime = (TextView) holder.getView(R.id.tv_description_time); // 创建时间

        // The first row always gets the border, because it has no previous item to compare with.
        if (position == 0) {
            vBorder.setVisibility(View.VISIBLE);
        } else {
            // Compares with the previous item, so item.getTextType() must be non-null; e.g. types
            // A, A, B show borders on rows 0 and 2.
            if (item.getTextType().equals(getItem(position - 1).getTextType())) {
                vBorder.setVisibility(View.GONE);
            } else {
                vBorder.setVisibility(View.VISIBLE);
            }
        }

        tvNewsTitle.setText(item.getNewsTitle());
        tvTime.setText(DidaTimeUtils.getTimeStr(item.getSysCreateDate()));
    }
}

/*
 * Fills each consumption row with a month header, a signed amount, an income or expense icon, an
 * "more" icon, the summary and a minute-precision time. Every date first passes through
 * timestampOf, and then it is reformatted to month precision for the header and to minute
 * precision for the row.
 */
package com.lannovik.dida.droid.adapter;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lannovik.dida.droid.R;
import com.lannovik.dida.droid.app.App;
import com.lannovik.dida.droid.app.BaseListAdapter;
import com.lannovik.dida.droid.bean.ConsumptionDetail;
import com.lannovik.dida.droid.util.DidaTimeUtils;
import com.lannovik.dida.droid.util.ViewHolder;

/**
 * Groups consumption rows by month: the month header shows only when a row's month differs from
 * the row above it.
 */
public class ConsumptionDetailAdapter extends BaseListAdapter<ConsumptionDetail> {

    public ConsumptionDetailAdapter(Activity activity, int itemViewId) {
        super(activity, itemViewId);
    }

    @Override
    protected void getConverView(int position, ViewHolder holder, ConsumptionDetail item) {
        TextView tvTime = holder.getView(R.id.tv_time);
        RelativeLayout view = holder.getView(R.id.rl_consumption);
        ImageView ivShou = holder.getView(R.id.iv_shou);
        ImageView ivZhi = holder.getView(R.id.iv_zhi);
        ImageView ivMore = holder.getView(R.id.iv_more);
        TextView tvConsumptionCount = holder.getView(R.id.tv_consumption_count);
        TextView tvTitle = holder.getView(R.id.tv_title);
        TextView tvContentTime = holder.getView(R.id.tv_content_time);

        // All three strings come from one normalized timestamp, so the header and the row time
        // always agree.
        String timeStr = timestampOf(item);
        String time = DidaTimeUtils.getDateFormat(timeStr, "yyyy-MM");
        String timeInfo = DidaTimeUtils.getDateFormat(timeStr, "yyyy-MM-dd HH:mm");

        // Read from the row above, so rows may be bound in any order (scrolling up, a refresh).
        String previousTime = position == 0 ? null
                : DidaTimeUtils.getDateFormat(timestampOf(getItem(position - 1)), "yyyy-MM");
        // Position 0 gets a null previousTime. equalsIgnoreCase(null) returns false, so the first
        // row always shows its header.
        if (time.equalsIgnoreCase(previousTime)) {
            tvTime.setVisibility(View.GONE);
        } else {
            tvTime.setVisibility(View.VISIBLE);
        }
        // All icons are reset before one is chosen, because a recycled row keeps its previous
        // visibility.
        ivZhi.setVisibility(View.GONE);
        ivShou.setVisibility(View.GONE);
        ivMore.setVisibility(View.INVISIBLE);
        String amount = item.getAmount();
        // A minus sign marks an expense, and the text after the first "-" is shown. For example,
        // "-12.50" becomes "-￥12.50" with the expense icon and color, and "30" becomes "+￥30" with
        // the income icon.
        if (amount.contains("-")) {
            ivZhi.setVisibility(View.VISIBLE);
            tvConsumptionCount.setText("-￥" + amount.substring(amount.indexOf("-") + 1));
            tvConsumptionCount.setTextColor(App.getInstance().getColor(R.color.color_consumption_zhi));
        } else {
            ivShou.setVisibility(View.VISIBLE);
            tvConsumptionCount.setText("+￥" + amount);
            tvConsumptionCount.setTextColor(App.getInstance().getColor(R.color.color_consumption_shou));
        }

        // Category 3 leaves the more icon INVISIBLE, which keeps its space in the layout. Every
        // other category shows it.
        if(3!=item.getCategory()){
            ivMore.setVisibility(View.VISIBLE);
        }

        tvTime.setText(time);
        tvTitle.setText(item.getSummary());

        tvContentTime.setText(timeInfo);
    }

    /** The row's creation date as a full timestamp ("yyyy-MM-dd HH:mm:ss"). */
    private static String timestampOf(ConsumptionDetail item) {
        return DidaTimeUtils.getDateFormat(item.getSysCreateDate(), "yyyy-MM-dd HH:mm:ss");
    }
}

/*
 * Lists membership card transactions grouped by month. Each row shows a signed amount in income or
 * expense style, its type name and full time, plus a yyyy-MM header only when its month differs
 * from the row above. Dates pass through dateOf, which cuts off fractional seconds before
 * DidaTimeUtils.getDateFormat formats them.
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
import com.lannovik.dida.droid.bean.MembershipCardDetails;
import com.lannovik.dida.droid.util.DidaTimeUtils;
import com.lannovik.dida.droid.util.ViewHolder;


public class MembershipDetailAdaper extends BaseListAdapter<MembershipCardDetails> {


    public MembershipDetailAdaper(Activity context, int itemViewId) {
        super(context, itemViewId);
    }

    @Override
    protected void getConverView(int position, ViewHolder holder, MembershipCardDetails item) {
        TextView tvTime = (TextView) holder.getView(R.id.tv_time);
        RelativeLayout rlConsumption = (RelativeLayout) holder.getView(R.id.rl_consumption);
        ImageView ivShou = (ImageView) holder.getView(R.id.iv_shou);
        ImageView ivZhi = (ImageView) holder.getView(R.id.iv_zhi);
        TextView tvConsumptionCount = (TextView) holder.getView(R.id.tv_consumption_count);
        TextView tvTitle = (TextView) holder.getView(R.id.tv_title);
        TextView tvContentTime = (TextView) holder.getView(R.id.tv_content_time);

        if (item != null) {
            // One trimmed date feeds two formats: the month header text and the minute-precision
            // time shown in the row.
            String timeStamp1 = dateOf(item);
            String time = DidaTimeUtils.getDateFormat(timeStamp1, "yyyy-MM");
            String timeInfo = DidaTimeUtils.getDateFormat(timeStamp1, "yyyy-MM-dd HH:mm");
            // Read from the row above, so rows may be bound in any order (scrolling up, a refresh).
            // While previousTime is null the comparison is false, so the first row always shows
            // its header.
            String previousTime = position == 0 ? null
                    : DidaTimeUtils.getDateFormat(dateOf(getItem(position - 1)), "yyyy-MM");
            // For example, two consecutive rows in the same month show the header on the first row
            // and hide it on the second.
            if (time.equalsIgnoreCase(previousTime))
                tvTime.setVisibility(View.GONE);
            else
                tvTime.setVisibility(View.VISIBLE);
            String amount = item.getCost() + "";
            // Cost types 0 and 2 are expenses, shown with ivZhi, a minus sign and the zhi colour.
            // Every other type is income, shown with ivShou and a plus, e.g. type 1 with a cost
            // that prints as 50 shows "+￥50".
            if (item.getCostType() != 0 && item.getCostType() != 2) {
                ivZhi.setVisibility(View.GONE);
                ivShou.setVisibility(View.VISIBLE);
                tvConsumptionCount.setText("+￥" + amount);
                tvConsumptionCount.setTextColor(App.getInstance().getColor(R.color.color_consumption_shou));
            } else {
                ivZhi.setVisibility(View.VISIBLE);
                ivShou.setVisibility(View.GONE);
                tvConsumptionCount.setText("-￥" + amount);
                tvConsumptionCount.setTextColor(App.getInstance().getColor(R.color.color_consumption_zhi));
            }
            // The month text is set even when the header is hidden.
            tvTime.setText(time);
            tvTitle.setText(item.getCostTypeName());
            tvContentTime.setText(timeInfo);
        }
    }

    /** The row's date without fractional seconds: "10:20:30.123" becomes "10:20:30". */
    private static String dateOf(MembershipCardDetails item) {
        // getDate() must not be null, since indexOf is called on it.
        String timeStamp = item.getDate();
        // Cuts at the first dot. A date without a dot is used as is.
        int endIndex = timeStamp.indexOf(".");
        // strip the fractional seconds if present
        return endIndex >= 0 ? timeStamp.substring(0, endIndex) : timeStamp;
    }
}

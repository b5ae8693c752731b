/*
 * Fills one player statistics row from a PlayerData item: picture, real name, team, appearance
 * count, a rank number and an average, which comes either with a total or as a percentage. The
 * techItemPer field chooses between those two forms for every row, and setTechItemPer changes it
 * and redraws the list. The rank comes from the row position, not from the item, and the first
 * five rows get an orange background.
 */
package com.lannovik.dida.droid.ui.match;

import android.app.Activity;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.lannovik.dida.droid.R;
import com.lannovik.dida.droid.app.BaseListAdapter;
import com.lannovik.dida.droid.bean.PlayerData;
import com.lannovik.dida.droid.thirdplatform.fresco.ImageLoader;
import com.lannovik.dida.droid.util.ViewHolder;

public class FragmentStatisticDateAdapter extends BaseListAdapter<PlayerData>{

    /**
     * 0是技术统计,1是投票统计
     */
    private int techItemPer;

    public FragmentStatisticDateAdapter(Activity activity, int itemViewId) {
        super(activity, itemViewId);
    }

    @Override
    protected void getConverView(int position, ViewHolder holder,
            PlayerData item) {
        TextView tv_Rank = (TextView) holder.getView(R.id.rank);
        TextView tv_Name = (TextView) holder.getView(R.id.member_name);
        TextView tv_ClubName = (TextView) holder.getView(R.id.club_name);
        TextView tv_MatchNumber = (TextView) holder.getView(R.id.match_number);
        // Each view is looked up before the null check, so a null item leaves the row's views
        // exactly as they were before.
        SimpleDraweeView member_pic = (SimpleDraweeView) holder.getView(R.id.member_pic);
        TextView averaged = (TextView)holder.getView(R.id.averaged);
        TextView total = (TextView)holder.getView(R.id.total);

        if (item != null) {
            // An empty picture URL clears the image.
            if (!TextUtils.isEmpty(item.getPictureUrl())) {
                ImageLoader.getInstance().display(member_pic, item.getPictureUrl());
            } else {
                member_pic.setImageURI((Uri) null);
            }

            // Mode 0 shows the average next to a visible total. Any other value hides the total
            // and appends a percent sign to the average instead.
            if (techItemPer == 0) {    
                averaged.setText(item.getAverage());
                // Concatenating with "" turns the value into text, so setText never reads a number
                // as a string resource id.
                total.setText(item.getTotal()+"");
                total.setVisibility(View.VISIBLE);
            } else {
                total.setVisibility(View.GONE);
                averaged.setText(item.getAverage()+"%");
            }

            tv_MatchNumber.setText(item.getAppearanceCnt()+"");
            // Empty team or real names clear the text.
            if (!TextUtils.isEmpty(item.getTeamName())) {
                tv_ClubName.setText(item.getTeamName());
            } else {
                tv_ClubName.setText("");
            }

            if (!TextUtils.isEmpty(item.getRealName())) {
                tv_Name.setText(item.getRealName());
            } else {
                tv_Name.setText("");
            }

            // Position 0 shows rank 1. Positions 0 to 4, which are ranks 1 to 5, take the orange
            // colour, and every later row takes the description colour.
            tv_Rank.setText((position+1)+"");
            if (position < 5) {
                tv_Rank.setBackgroundColor(getActivity().getResources().getColor(R.color.orangle));
            } else {
                tv_Rank.setBackgroundColor(getActivity().getResources().getColor(R.color.color_vote_description));
            }
        }
       
    }

    /**
     * The list is redrawn at once, so rows already on screen switch to the new mode.
     */
    public void setTechItemPer(int techItemPer) {
        this.techItemPer = techItemPer;
        notifyDataSetChanged();
    }
}

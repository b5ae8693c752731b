/*
 * Fills one player statistics row from a PlayerData item: the player's picture, real name,
 * average, number of appearances and total points. The picture is loaded through the shared
 * ImageLoader when a URL is present and cleared when it is not.
 */
package com.lannovik.dida.droid.ui.live;

import android.app.Activity;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.lannovik.dida.droid.R;
import com.lannovik.dida.droid.app.BaseListAdapter;
import com.lannovik.dida.droid.bean.PlayerData;
import com.lannovik.dida.droid.thirdplatform.fresco.ImageLoader;
import com.lannovik.dida.droid.util.ViewHolder;

public class ClubMemberStatisticAdapter extends BaseListAdapter<PlayerData> {

    public ClubMemberStatisticAdapter(Activity context, int itemViewResourceId) {
        super(context, itemViewResourceId);
    }

    @Override
    protected void getConverView(int position, ViewHolder holder, PlayerData item) {
        SimpleDraweeView pic = (SimpleDraweeView) holder.getView(R.id.member_pic);
        TextView name = (TextView) holder.getView(R.id.member_name);
        TextView view=(TextView) holder.getView(R.id.member_number);
        TextView averaged=(TextView) holder.getView(R.id.member_averaged);
        TextView appearance=(TextView) holder.getView(R.id.member_appearance);
        TextView points=(TextView) holder.getView(R.id.member_points);

        // A null item leaves every view in the row untouched.
        if (item!=null){

        if(!TextUtils.isEmpty(item.getPictureUrl())){

            ImageLoader.getInstance().display(pic,item.getPictureUrl());

        }else{
            // Clears the image when there is no picture URL, so the row shows no picture instead
            // of the one it held before.
            pic.setImageURI((Uri) null);
        }
        name.setText(item.getRealName());
        averaged.setText(item.getAverage());
        // Concatenating with an empty string turns the count into text, so it is not taken up by
        // the setText overload that treats an int as a string resource id.
        appearance.setText(""+item.getAppearanceCnt());
        points.setText(""+item.getTotal());
        }
    }
}

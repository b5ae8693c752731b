/*
 * Binds each Friend into a list row showing the portrait, display name, a certified badge, height
 * and weight with their unit strings, and the level name from the first sports tag. Every value
 * comes straight from the Friend; only the level name has a default.
 */
package com.lannovik.dida.droid.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.lannovik.dida.droid.R;
import com.lannovik.dida.droid.app.App;
import com.lannovik.dida.droid.app.BaseListAdapter;
import com.lannovik.dida.droid.bean.Friend;
import com.lannovik.dida.droid.bean.FriendSportsTag;
import com.lannovik.dida.droid.thirdplatform.fresco.ImageLoader;
import com.lannovik.dida.droid.util.ViewHolder;

import java.util.List;

public class MyFriendListAdapter extends BaseListAdapter<Friend> {

    public MyFriendListAdapter(Activity activity, int itemView) {
        super(activity, itemView);
    }

    @Override
    protected void getConverView(int position, ViewHolder holder, Friend data) {
        SimpleDraweeView sdvFriendItemPortrait = (SimpleDraweeView) holder.getView(R.id.sdv_friend_item_portrait);
        ImageView ivCertified = (ImageView) holder.getView(R.id.ivCertified);
        TextView tvFriendDisplayName = (TextView) holder.getView(R.id.tv_friend_display_name);
        TextView tvFriendLevelName = (TextView) holder.getView(R.id.tv_friend_level_name);
        TextView tvFriendHeight = (TextView) holder.getView(R.id.tv_friend_height);
        TextView tvFriendWeight = (TextView) holder.getView(R.id.tv_friend_weight);

        Friend item = data;
        // verify type 4: certified
        if (4 == item.getVerifyType()) {
            // The badge is removed from the layout for every other verify type.
            ivCertified.setVisibility(View.VISIBLE);
        } else {
            ivCertified.setVisibility(View.GONE);
        }
        tvFriendDisplayName.setText(item.getFriendDisplayName());
        // Each number is followed by a unit string resource, e.g. a height of 180 becomes "180"
        // plus str_height_cm.
        tvFriendHeight.setText(item.getHeight() + App.getInstance().getString(R.string.str_height_cm));
        tvFriendWeight.setText(item.getWeight() + App.getInstance().getString(R.string.str_weight_kg));

        // Only the first tag is read. A null or empty list, or a first tag with an empty level
        // name, falls back to str_levelName_default.
        List<FriendSportsTag> sportsTags = item.getTags();
        //运动标签
        if (sportsTags != null && sportsTags.size() > 0 && !TextUtils.isEmpty(sportsTags.get(0).getLevelName())) {
            tvFriendLevelName.setText(sportsTags.get(0).getLevelName());
        } else {
            tvFriendLevelName.setText(App.getInstance().getString(R.string.str_levelName_default));
        }
        // The photo is handed to ImageLoader on every bind, with no empty check.
        ImageLoader.getInstance().display(sdvFriendItemPortrait, item.getPhoto());
    }
}

/*
 * Binds users who gave a praise into friend-style rows with portrait, certified badge, name,
 * height, weight and a level name. The level name comes from the first sports tag only, and a
 * default string is shown when there are no tags, the first tag is null or its level name is
 * empty.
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
import com.lannovik.dida.droid.bean.Praise;
import com.lannovik.dida.droid.bean.SportsTag;
import com.lannovik.dida.droid.thirdplatform.fresco.ImageLoader;
import com.lannovik.dida.droid.util.ViewHolder;

public class PraiseMemberListAdapter extends BaseListAdapter<Praise>{

    public PraiseMemberListAdapter(Activity activity, int itemViewId) {
        super(activity, itemViewId);
    }

    @Override
    protected void getConverView(int position, ViewHolder holder, Praise praise) {
        SimpleDraweeView friendPortrait = (SimpleDraweeView) holder.getView(R.id.sdv_friend_item_portrait);
        ImageView ivCertified = (ImageView) holder.getView(R.id.ivCertified);
        TextView friendDisplayName = (TextView) holder.getView(R.id.tv_friend_display_name);
        TextView friendLevelName = (TextView) holder.getView(R.id.tv_friend_level_name);
        TextView friendHeight = (TextView) holder.getView(R.id.tv_friend_height);
        TextView friendWeight = (TextView) holder.getView(R.id.tv_friend_weight);

        // A null item leaves every view of the row as it was; nothing is bound.
        if (praise != null){
            ImageLoader.getInstance().displayPortrait(friendPortrait,praise.getPictureUrl());
            // Only verify type 4 shows the certified badge, and every other value hides it.
            if (4 == praise.getVerifyType()){
                ivCertified.setVisibility(View.VISIBLE);
            }else{
                ivCertified.setVisibility(View.GONE);
            }
            friendDisplayName.setText(praise.getDisplayName());
            friendHeight.setText(praise.getHeight() + App.getInstance().getString(R.string.str_height_cm));
            friendWeight.setText(praise.getWeight() + App.getInstance().getString(R.string.str_weight_kg));
            String levelName = "";
            // The list is checked for null, for being empty and for a null first element before
            // the first tag's level name is read; later tags are ignored.
            if(praise.getTags() != null && !praise.getTags().isEmpty() && praise.getTags().get(0) !=null){
                levelName = praise.getTags().get(0).getLevelName();
            }
            // TextUtils.isEmpty covers both a null and an empty level name, and either one shows
            // the default level text.
            if(TextUtils.isEmpty(levelName)){
                friendLevelName.setText(App.getInstance().getString(R.string.str_levelName_default));
            }else{
                friendLevelName.setText(levelName);
            }
        }
    }
}

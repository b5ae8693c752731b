/*
 * Fills one list row for a NearbyPerson: a certification mark, the portrait, the display name cut
 * to a fixed length, a level taken from the person's sport tags, and height, weight and distance.
 * Unit and default-level texts come from App's string resources.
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
import com.lannovik.dida.droid.bean.FriendSportsTag;
import com.lannovik.dida.droid.bean.NearbyPerson;
import com.lannovik.dida.droid.thirdplatform.fresco.ImageLoader;
import com.lannovik.dida.droid.util.DidaTextUtils;
import com.lannovik.dida.droid.util.ViewHolder;

import java.util.List;

/**
 * 周围的用户
 */
public class NearbyPersonListAdapter extends BaseListAdapter<NearbyPerson> {

    /**
     * Names longer than this are cut to their first 11 characters and followed by the tvEllipsize
     * view. A name of exactly 11 characters is shown whole.
     */
    private static final int NAME_MAX_LENGTH = 11;

    public NearbyPersonListAdapter(Activity context, int itemViewId) {
        super(context, itemViewId);
    }

    @Override
    protected void getConverView(int position, ViewHolder holder,
                                 NearbyPerson item) {

        SimpleDraweeView sdvPersonPortrait = (SimpleDraweeView)
                holder.getView(R.id.sdv_person_portrait);
        ImageView ivCertified = (ImageView) holder.getView(R.id.ivCertified);
        TextView tvName = (TextView) holder.getView(R.id.tvDisplayName);
        TextView tvEllipsize = (TextView) holder.getView(R.id.tvEllipsize);
        TextView tvBasketballLevel = (TextView) holder.getView(R.id.tvBasketballLevel);
        TextView tvHeight = (TextView) holder.getView(R.id.tv_user_height);
        TextView tvWeight = (TextView) holder.getView(R.id.tv_user_weight);
        TextView tvDistance = (TextView) holder.getView(R.id.tvDistance);


        if (4 == item.getVerifyType()) {
            ivCertified.setVisibility(View.VISIBLE);
        } else {
            ivCertified.setVisibility(View.GONE);
        }

        ImageLoader.getInstance().displayPortrait(sdvPersonPortrait, item.getPictureUrl());

        // The display name must be non-null here. For example, a 15-character name shows its first
        // 11 characters with tvEllipsize visible, while an 8-character name shows in full with
        // tvEllipsize gone.
        if (item.getDisplayName().length() > NAME_MAX_LENGTH) {
            tvName.setText(item.getDisplayName().substring(0, NAME_MAX_LENGTH));
            tvEllipsize.setVisibility(View.VISIBLE);
        } else {
            tvName.setText(item.getDisplayName());
            tvEllipsize.setVisibility(View.GONE);
        }


        List<FriendSportsTag> tags = item.getTags();

        // show the level of the first tag with sport type 0
        tvBasketballLevel.setText("");
        // The text is cleared first, so it stays empty when tags is null or holds no tag of sport
        // type 0. A matching tag whose level name is null or only whitespace shows
        // str_levelName_default instead. The loop stops at the first match, so later tags of type
        // 0 are ignored.
        if (tags != null) {
            for (FriendSportsTag tag : tags) {
                if (tag != null && 0 == tag.getSportType()) {
                    if (tag.getLevelName() == null || TextUtils.isEmpty(tag.getLevelName().trim())) {
                        tvBasketballLevel.setText(App.getInstance().getString(R.string.str_levelName_default));
                    } else {
                        tvBasketballLevel.setText(tag.getLevelName());
                    }
                    break;
                }
            }
        }
        // Height and weight are concatenated with their unit strings from resources, so a height
        // of 180 is followed directly by the str_height_cm text. Distance formatting is left
        // entirely to DidaTextUtils.getDistanceString.
        tvHeight.setText(item.getHeight() + App.getInstance().getString(R.string.str_height_cm));
        tvWeight.setText(item.getWeight() + App.getInstance().getString(R.string.str_weight_kg));
        tvDistance.setText(DidaTextUtils.getDistanceString(item.getDistance()));
    }
}

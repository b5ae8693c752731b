/*
 * Fills one nearby-person row from a NearbyPerson: portrait, certified badge, a name cut to a
 * fixed length, basketball level, height, weight and distance. It overrides BaseListAdapter's
 * getConverView hook, which hands it the position, a ViewHolder for looking up the row's views by
 * id, and the item to show.
 */
package com.lannovik.dida.droid.adapter;

import android.content.Context;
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

import java.util.Iterator;
import java.util.List;

public class NearbyPersonAdapter extends BaseListAdapter<NearbyPerson> {
	/**
	 * Names longer than this are cut to their first 11 characters and a separate ellipsis view is
	 * shown; for example, a 14-character name shows 11 characters plus the ellipsis view.
	 */
	private final static int NAME_MAX_LENGTH = 11;

	public NearbyPersonAdapter(Context context, int layoutId) {
		super(context, layoutId);
	}

	@Override
	protected void getConverView(int position, ViewHolder holder, NearbyPerson item) {
		SimpleDraweeView sdv_person_portrait = (SimpleDraweeView) holder.getView(R.id.sdv_person_portrait);
		ImageView verifyImg = (ImageView) holder.getView(R.id.ivCertified);
		TextView tv_person_name = (TextView) holder.getView(R.id.tvDisplayName);
		TextView tv_person_name_ellipsize = (TextView) holder.getView(R.id.tvEllipsize);
		TextView tv_person_basketball_level = (TextView) holder.getView(R.id.tvBasketballLevel);
		TextView tv_person_height = (TextView) holder.getView(R.id.tv_user_height);
		TextView tv_person_weight = (TextView) holder.getView(R.id.tv_user_weight);
		TextView tv_person_distance = (TextView) holder.getView(R.id.tvDistance);
		ImageLoader.getInstance().displayPortrait(sdv_person_portrait, item.getPictureUrl());
		// verify type 4: certified user
		if (4 == item.getVerifyType()) {
			verifyImg.setVisibility(View.VISIBLE);
		} else {
			verifyImg.setVisibility(View.GONE);
		}
		if (item.getDisplayName().length() > NAME_MAX_LENGTH) {
			tv_person_name.setText(item.getDisplayName().substring(0, NAME_MAX_LENGTH));
			tv_person_name_ellipsize.setVisibility(View.VISIBLE);
		} else {
			tv_person_name.setText(item.getDisplayName());
			tv_person_name_ellipsize.setVisibility(View.GONE);
		}
		List<FriendSportsTag> tmpTags = item.getTags();
		// Cleared first so a recycled row does not keep the previous person's level when this
		// person has no basketball tag.
		tv_person_basketball_level.setText("");
		if (tmpTags != null) {
			Iterator<FriendSportsTag> it = tmpTags.iterator();
			while (it.hasNext()) {
				FriendSportsTag tmpTagItem = it.next();
				// sport type 0: basketball
				if (tmpTagItem != null && 0 == tmpTagItem.getSportType()) {
					if (tmpTagItem.getLevelName() != null && !TextUtils.isEmpty(tmpTagItem.getLevelName().trim())) {
						tv_person_basketball_level.setText(tmpTagItem.getLevelName());
					} else {
						tv_person_basketball_level.setText(App.getInstance().getString(R.string.str_levelName_default));
					}
					break;
				}
			}
		}
		// The numeric height and weight are followed by unit strings from resources, e.g. 180
		// followed by the cm string.
		tv_person_height.setText(item.getHeight() + App.getInstance().getString(R.string.str_height_cm));
		tv_person_weight.setText(item.getWeight() + App.getInstance().getString(R.string.str_weight_kg));
		tv_person_distance.setText(DidaTextUtils.getDistanceString(item.getDistance()));
	}
}

/*
 * Binds one MatchTeamPlayer to a row of the player list in MatchTeamMemberActivity. It looks up
 * the row's views through the ViewHolder that BaseListAdapter passes in, then fills the portrait,
 * real name, height, weight and jersey number.
 */
package com.lannovik.dida.droid.ui.match;

import android.app.Activity;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.lannovik.dida.droid.R;
import com.lannovik.dida.droid.app.BaseListAdapter;
import com.lannovik.dida.droid.bean.MatchTeamPlayer;
import com.lannovik.dida.droid.thirdplatform.fresco.ImageLoader;
import com.lannovik.dida.droid.util.ViewHolder;

public class MatchTeamPlayerAdapter extends BaseListAdapter<MatchTeamPlayer> {
	
	public MatchTeamPlayerAdapter(Activity context, int itemViewId) {
		super(context, itemViewId);
	}
	
	@Override
	protected void getConverView(int position, ViewHolder holder, MatchTeamPlayer item) {
		SimpleDraweeView sdvPortrait = (SimpleDraweeView) holder.getView(R.id.sdv_match_team_member_portrait);
		ImageView ivCertified = (ImageView) holder.getView(R.id.ivCertified);
		TextView tvDisplayName = (TextView) holder.getView(R.id.tv_display_name);
		TextView tvHeight = (TextView) holder.getView(R.id.tv_user_height);
		TextView tvWeight = (TextView) holder.getView(R.id.tv_user_weight);
		TextView tvShirt = (TextView) holder.getView(R.id.tv_user_shirt);
		
		// A non-empty picture URL is loaded through the Fresco ImageLoader. Otherwise a null URI
		// clears any image already on the view; the cast picks the Uri overload of setImageURI.
		if (!TextUtils.isEmpty(item.getPictureUrl())) {
			ImageLoader.getInstance().display(sdvPortrait, item.getPictureUrl());
		} else {
			sdvPortrait.setImageURI((Uri) null);
		}
		tvDisplayName.setText(item.getRealName());
		// Numbers are turned into text with String.valueOf; if they are ints, setText(int) would
		// read them as a string resource id.
		tvHeight.setText(String.valueOf(item.getHeight()));
		tvWeight.setText(String.valueOf(item.getWeight()));
		// Visibility is set on every bind, so the jersey number shows whatever state the view was
		// in before.
		tvShirt.setVisibility(View.VISIBLE);
		tvShirt.setText(String.valueOf(item.getJerseyNo()));
	}

}

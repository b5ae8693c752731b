/*
 * Binds activity notifications. Each row shows the actor's portrait with a certified badge, an
 * unread dot, the actor name with the template text, a relative time, optional comment text and a
 * preview of the related item's image and name. The portrait and the detail block carry the
 * notification as their tag and share this adapter as click listener. onClick uses the view id to
 * open either the actor's contact page or HeadLineDetailActivity for the container.
 */
package com.lannovik.dida.droid.adapter;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.lannovik.dida.droid.R;
import com.lannovik.dida.droid.app.App;
import com.lannovik.dida.droid.app.BaseListAdapter;
import com.lannovik.dida.droid.bean.DynamicNotification;
import com.lannovik.dida.droid.thirdplatform.fresco.ImageLoader;
import com.lannovik.dida.droid.ui.headline.HeadLineDetailActivity;
import com.lannovik.dida.droid.util.DidaLoginUtils;
import com.lannovik.dida.droid.util.DidaTextUtils;
import com.lannovik.dida.droid.util.ViewHolder;

public class DynamicNotificationListAdapter extends BaseListAdapter<DynamicNotification> implements View.OnClickListener {

    public DynamicNotificationListAdapter(Activity activity, int itemViewId) {
        super(activity, itemViewId);
    }

    @Override
    protected void getConverView(int position, ViewHolder holder, DynamicNotification item) {
        SimpleDraweeView sdvPortrait = holder.getView(R.id.sdv_dynamic_item_portrait);
        ImageView ivCertified = holder.getView(R.id.ivCertified);
        View vDot = holder.getView(R.id.vDot);
        TextView tvContent = holder.getView(R.id.tvContent);
        TextView tvTimeInfo = holder.getView(R.id.tvTimeInfo);
        TextView tvCommentContent = holder.getView(R.id.tvCommentContent);
        LinearLayout llDynamicDetail = holder.getView(R.id.llDynamicDetail);
        SimpleDraweeView sdvDynamicImage = holder.getView(R.id.sdv_dynamic_notification_image);
        TextView tvDynamicContent = holder.getView(R.id.tvDynamicContent);

        ImageLoader.getInstance().displayPortrait(sdvPortrait, item.getPictureUrl());
        // Only verify type 4 shows the certified badge.
        if (4 == item.getVerifyType()) {
            ivCertified.setVisibility(View.VISIBLE);
        } else {
            ivCertified.setVisibility(View.GONE);
        }
        // The dot appears only when handleState is 0 and state is 1 together. Any other
        // combination hides it.
        if (item.getHandleState() == 0 && 1 == item.getState()) {
            vDot.setVisibility(View.VISIBLE);
        } else {
            vDot.setVisibility(View.GONE);

        }

        // Three spaces separate the actor name from the template text.
        tvContent.setText(item.getActorName() + "   " + item.getTemplate());
        tvTimeInfo.setText(DidaTextUtils.getPassedTimeString(App.getInstance().getContext(), item.getCreateDate()));

        // Comment text is shown, trimmed, only for these two notification names. Other
        // notifications hide the view, so a recycled row drops an old comment.
        if ("profiles.event.comment".equals(item.getName()) || "profiles.comment.replied".equals(item.getName())) {
            tvCommentContent.setVisibility(View.VISIBLE);
            tvCommentContent.setText(item.getContent().trim());
        } else {
            tvCommentContent.setVisibility(View.GONE);
        }

        // TextUtils.isEmpty treats both null and "" as no image, and the image view is then
        // hidden.
        if (TextUtils.isEmpty(item.getContainerPictureUrl())) {
            sdvDynamicImage.setVisibility(View.GONE);
        } else {
            sdvDynamicImage.setVisibility(View.VISIBLE);
            ImageLoader.getInstance().display(sdvDynamicImage, item.getContainerPictureUrl());
        }

        tvDynamicContent.setText(item.getContainerName());

        // Tags are set on every bind, so a click on a recycled view resolves to the item currently
        // shown.
        sdvPortrait.setTag(item);
        llDynamicDetail.setTag(item);
        sdvPortrait.setOnClickListener(this);
        llDynamicDetail.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        Object tag = v.getTag();
        DynamicNotification notification = (DynamicNotification) tag;
        // A null tag, or a view id other than these two, does nothing.
        switch (v.getId()) {
            case R.id.sdv_dynamic_item_portrait:
                if (notification != null) {
                    DidaLoginUtils.gotoContactDetailActivity(getActivity(), notification.getActorId());
                }
                break;
            case R.id.llDynamicDetail:
                if (notification != null) {
                    Intent intent = new Intent(getActivity(), HeadLineDetailActivity.class);
                    // The detail screen receives the container id under "detail_id".
                    intent.putExtra("detail_id", notification.getContainerId());
                    getActivity().startActivity(intent);
                }
                break;
        }
    }
}

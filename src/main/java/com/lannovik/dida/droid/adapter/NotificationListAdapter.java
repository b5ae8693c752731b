/*
 * Binds each summary notification row: a certified badge for verifyType 4, an unread dot and
 * unread count only at state 1, a system icon for category 0, the portrait, name, relative time
 * and template text. Unlike the detail adapter, it registers no click handling and does no
 * placeholder substitution or HTML parsing.
 */
package com.lannovik.dida.droid.adapter;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.lannovik.dida.droid.R;
import com.lannovik.dida.droid.app.BaseListAdapter;
import com.lannovik.dida.droid.bean.Notification;
import com.lannovik.dida.droid.thirdplatform.fresco.ImageLoader;
import com.lannovik.dida.droid.util.DidaTextUtils;
import com.lannovik.dida.droid.util.ViewHolder;

public class NotificationListAdapter extends BaseListAdapter<Notification> {
    public NotificationListAdapter(Activity activity, int itemViewId) {
        super(activity, itemViewId);
    }


    @Override
    protected void getConverView(int position, ViewHolder holder, Notification notification) {

        View vDot = holder.getView(R.id.vDot);
        SimpleDraweeView sdvPortrait = (SimpleDraweeView) holder.getView(R.id.sdv_notification_item_portrait);
        ImageView ivCertified = (ImageView) holder.getView(R.id.ivCertified);
        View ivSystem = holder.getView(R.id.ivSystem);
        TextView tvName = (TextView) holder.getView(R.id.tvName);
        TextView tvTimeInfo = (TextView) holder.getView(R.id.tvTimeInfo);
        TextView tvUnreadCount = (TextView) holder.getView(R.id.tvUnreadCount);
        TextView tvMessageContent = (TextView) holder.getView(R.id.tvMessageContent);
        if (4 == notification.getVerifyType()) {
            ivCertified.setVisibility(View.VISIBLE);
        } else {
            ivCertified.setVisibility(View.GONE);
        }
        if (notification.getState() == 1) {
            vDot.setVisibility(View.VISIBLE);
        } else {
            vDot.setVisibility(View.GONE);
        }
        // Loads the portrait with ImageLoader.display, whereas the detail rows use
        // displayPortrait.
        ImageLoader.getInstance().display(sdvPortrait, notification.getPictureUrl());
        if (notification.getCategory() == 0) {
            ivSystem.setVisibility(View.VISIBLE);
        } else {
            ivSystem.setVisibility(View.GONE);
        }
        tvName.setText(notification.getActorName());
        tvTimeInfo.setText(DidaTextUtils.getPassedTimeString(getActivity(), notification.getCreateDate()));
        // The count appears with the dot only when state is 1, formatted through the
        // notification_unread_count string resource with getCount().
        if (notification.getState() == 1) {
            tvUnreadCount.setVisibility(View.VISIBLE);
            tvUnreadCount.setText(getActivity().getString(R.string.notification_unread_count, notification.getCount()));
        } else {
            tvUnreadCount.setVisibility(View.GONE);
        }
        // The template is set as plain text, so any markup or placeholders in it show as written.
        tvMessageContent.setText(notification.getTemplate());
    }
}

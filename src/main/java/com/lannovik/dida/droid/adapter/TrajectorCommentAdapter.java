/*
 * Binds one comment row: the commenter's portrait, a certification badge, the time since posting,
 * the commenter's name and the message. Tapping the portrait opens the commenter's contact detail.
 */
package com.lannovik.dida.droid.adapter;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.lannovik.dida.droid.R;
import com.lannovik.dida.droid.app.App;
import com.lannovik.dida.droid.app.BaseListAdapter;
import com.lannovik.dida.droid.bean.TrajectorComment;
import com.lannovik.dida.droid.thirdplatform.fresco.ImageLoader;
import com.lannovik.dida.droid.util.DidaLoginUtils;
import com.lannovik.dida.droid.util.DidaTextUtils;
import com.lannovik.dida.droid.util.ViewHolder;

/**
 * 轨迹（足迹，履歴）
 * 评论内容显示Adapter
 */
public class TrajectorCommentAdapter extends BaseListAdapter<TrajectorComment> {

    public TrajectorCommentAdapter(Activity context, int itemViewId) {
        super(context, itemViewId);
    }

    @Override
    protected void getConverView(int position, ViewHolder holder, final TrajectorComment item) {
        SimpleDraweeView commenterPortrait = (SimpleDraweeView) holder.getView(R.id.sdv_comment_portrait);
        ImageView ivCertified = (ImageView) holder.getView(R.id.iv_comment_item_certified);
        TextView tvCommentTime = (TextView) holder.getView(R.id.tv_comment_time);
        TextView tvCommenterName = (TextView) holder.getView(R.id.tv_commenter_name);
        TextView tvCommentContent = (TextView) holder.getView(R.id.tv_comment_content);
        ImageLoader.getInstance().displayPortrait(commenterPortrait, item.getCommenterPictureUrl());
        // The badge shows only for verify type 4; otherwise it is GONE so a recycled row does not
        // keep it and it takes no space.
        if (item.getVerifyType() == 4) {
            ivCertified.setVisibility(View.VISIBLE);
        } else {
            ivCertified.setVisibility(View.GONE);
        }
        // A new listener is set on each bind and captures this row's item, so a recycled portrait
        // opens the current commenter.
        commenterPortrait.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DidaLoginUtils.gotoContactDetailActivity(getActivity(), item.getCommenter());
            }
        });
        // The time is shown relative to now, based on the server creation date.
        tvCommentTime.setText(DidaTextUtils.getPassedTimeString(App.getInstance().getContext(),
                item.getSysCreateDate()));
        tvCommenterName.setText(item.getCommenterName());
        // Surrounding whitespace is trimmed; the message must not be null.
        String message = item.getMessage().trim();
        tvCommentContent.setText(message);
    }

}

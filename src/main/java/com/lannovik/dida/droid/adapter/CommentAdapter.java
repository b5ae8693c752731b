/*
 * Binds Comment items to rows supplied by BaseListAdapter, which passes each position, its
 * ViewHolder and item to getConverView. Each bind shows the commenter's portrait, name, time
 * passed since creation and message, toggles the certified badge, and makes the portrait open that
 * commenter's contact detail.
 */
package com.lannovik.dida.droid.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.lannovik.dida.droid.R;
import com.lannovik.dida.droid.app.App;
import com.lannovik.dida.droid.app.BaseListAdapter;
import com.lannovik.dida.droid.bean.Comment;
import com.lannovik.dida.droid.thirdplatform.fresco.ImageLoader;
import com.lannovik.dida.droid.util.DidaLoginUtils;
import com.lannovik.dida.droid.util.DidaTextUtils;
import com.lannovik.dida.droid.util.ViewHolder;

/**
 * 描述：评论列表适配器
 */
public class CommentAdapter extends BaseListAdapter<Comment> {

    public CommentAdapter(Context context, int itemViewId) {
        super(context, itemViewId);
    }

    @Override
    protected void getConverView(int position, ViewHolder holder, final Comment item) {
        SimpleDraweeView commenterPortrait = (SimpleDraweeView) holder.getView(R.id.sdv_comment_portrait);
        ImageView ivCertified = (ImageView) holder.getView(R.id.iv_comment_item_certified);
        TextView tvCommentTime = (TextView) holder.getView(R.id.tv_comment_time);
        TextView tvCommenterName = (TextView) holder.getView(R.id.tv_commenter_name);
        TextView tvCommentContent = (TextView) holder.getView(R.id.tv_comment_content);
        ImageLoader.getInstance().displayPortrait(commenterPortrait, item.getPictureUrl());

        // Verify type 4 shows the badge; other values hide it, which clears state left on a
        // recycled row.
        if (item.getVerifyType() == 4) {
            ivCertified.setVisibility(View.VISIBLE);
        } else {
            ivCertified.setVisibility(View.GONE);
        }

        // Set again on every bind, so the captured item always matches the row being shown.
        commenterPortrait.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DidaLoginUtils.gotoContactDetailActivity(getContext(), item.getCommenterId());
            }
        });
        //time
        tvCommentTime.setText(DidaTextUtils.getPassedTimeString(App.getInstance().getContext(), item.getSysCreateDate()));
        //姓名
        tvCommenterName.setText(item.getCommenterName());
        String message;
        // The @name prefix needs both a nonzero replied user id and a non-null replied name; e.g.
        // replied name "abc" with message " hi " gives "@abc: hi", otherwise just "hi".
        if (item.getRepliedUserId() == 0 || item.getRepliedUserName() == null) {
            message = item.getMessage().trim();
        } else {
            message = "@" + item.getRepliedUserName() + ": " + item.getMessage().trim();
        }
        tvCommentContent.setText(message);
    }
}

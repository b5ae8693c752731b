/*
 * Binds CircleMember items into list rows for a BaseListAdapter: each row shows the member's
 * portrait, loaded through the shared ImageLoader from the item's picture URL, and the member's
 * user name.
 */
package com.lannovik.dida.droid.adapter;

import android.app.Activity;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.lannovik.dida.droid.R;
import com.lannovik.dida.droid.app.BaseListAdapter;
import com.lannovik.dida.droid.bean.CircleMember;
import com.lannovik.dida.droid.thirdplatform.fresco.ImageLoader;
import com.lannovik.dida.droid.util.ViewHolder;

public class GroupMemberAdapter extends BaseListAdapter<CircleMember> {
    public GroupMemberAdapter(Activity context, int itemViewResId) {
        super(context, itemViewResId);
    }


    @Override
    protected void getConverView(int position, ViewHolder holder, CircleMember item) {
        //获取控件
        SimpleDraweeView sdvPortrait = (SimpleDraweeView) holder.getView(R.id.sdv_select_group_member_portrait);
        TextView tvName = holder.getView(R.id.tv_name);


        //设置数据
        ImageLoader.getInstance().displayPortrait(sdvPortrait, item.getPictureUrl());
        tvName.setText(item.getUserName());
    }
}

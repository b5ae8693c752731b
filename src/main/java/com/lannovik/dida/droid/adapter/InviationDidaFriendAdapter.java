/*
 * Backs a list of friends for an invitation screen. Each row shows the friend's portrait, name,
 * level, height, weight and a certified icon. Check state lives in mCheckedList, keyed by row
 * position. getView reads that state to set each row's checkbox, and getSelectedIdList turns the
 * true entries into friend ids.
 */
package com.lannovik.dida.droid.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.lannovik.dida.droid.R;
import com.lannovik.dida.droid.app.App;
import com.lannovik.dida.droid.bean.Friend;
import com.lannovik.dida.droid.bean.FriendSportsTag;
import com.lannovik.dida.droid.thirdplatform.fresco.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class InviationDidaFriendAdapter extends BaseAdapter {

    private Context context;
    private List<Friend> list;
    /**
     * Maps a row position to its checked state. A position with no entry counts as unchecked.
     */
    public SparseBooleanArray mCheckedList = new SparseBooleanArray();

    public InviationDidaFriendAdapter(Context context) {
        this.context = context;
    }

    /**
     * 追加好友列表信息
     */
    public void appendListData(List<Friend> listData) {
        if (listData != null) {
            if (list == null) {
                list = listData;
                notifyDataSetChanged();
            } else {
                list.addAll(listData);
                notifyDataSetChanged();
            }
        }
    }

    @Override
    public int getCount() {
        return list != null ? list.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        InviationDidaFriendAdapter.ViewHolder holder = null;
        if (convertView == null) {
            holder = new InviationDidaFriendAdapter.ViewHolder();
            convertView = View.inflate(context, R.layout.list_item_inviation_dida_friend, null);
            holder.friendPortrait = (SimpleDraweeView) convertView.findViewById(R.id.sdv_inviation_friend_portrait);
            holder.ivCertified = (ImageView) convertView.findViewById(R.id.ivCertified);
            holder.friendDisplayName = (TextView) convertView.findViewById(R.id.tv_friend_display_name);
            holder.friendLevelName = (TextView) convertView.findViewById(R.id.tv_friend_level_name);
            holder.friendHeight = (TextView) convertView.findViewById(R.id.tv_friend_height);
            holder.friendWeight = (TextView) convertView.findViewById(R.id.tv_friend_weight);
            holder.cb = (CheckBox) convertView.findViewById(R.id.cb_checked);
            convertView.setTag(holder);
        } else {
            holder = (InviationDidaFriendAdapter.ViewHolder) convertView.getTag();
        }

        Friend friend = (Friend) getItem(position);
        // Only a verify type of 4 shows the certified icon. Every other value hides it, which also
        // clears the icon on a reused row.
        if (4 == friend.getVerifyType()) { // 认证用户
            holder.ivCertified.setVisibility(View.VISIBLE);
        } else {
            holder.ivCertified.setVisibility(View.GONE);
        }

        holder.friendDisplayName.setText(friend.getFriendDisplayName());
        // The number is followed by the unit string from resources, for example 175 followed by
        // the height unit text.
        holder.friendHeight.setText(friend.getHeight() + App.getInstance().getString(R.string.str_height_cm));
        holder.friendWeight.setText(friend.getWeight() + App.getInstance().getString(R.string.str_weight_kg));
        // The level is taken from the first tag. An empty name is replaced by the default level
        // string.
        String levelName = friend.getTags().get(0).getLevelName();
        if (TextUtils.isEmpty(levelName)) {
            holder.friendLevelName.setText(App.getInstance().getString(R.string.str_levelName_default));
        } else {
            holder.friendLevelName.setText(levelName);
        }

        ImageLoader.getInstance().displayPortrait(holder.friendPortrait, friend.getPhoto());

        // The row position is stored on the checkbox so a handler can tell which row it belongs
        // to.
        holder.cb.setTag(position);
        // SparseBooleanArray.get returns false for a missing key, so a row that was never checked
        // shows unchecked even when its view is reused.
        holder.cb.setChecked(mCheckedList.get(position)); // 根据checkbox当前的状态设置去设置

        return convertView;
    }

    public static class ViewHolder {
        public SimpleDraweeView friendPortrait; // 好友头像
        public ImageView ivCertified; // 认证标识
        public TextView friendDisplayName; // 好友昵称
        public TextView friendLevelName; // 好友运动等级
        public TextView friendHeight;
        public TextView friendWeight;
        public CheckBox cb; // 邀请好友的checkbox
    }

    /**
     * 获取选中好友的ID序列
     */
    public ArrayList<Long> getSelectedIdList() {
        // Goes through the stored entries in ascending key order and keeps ids only for true
        // entries. For example, {1:true, 3:false, 4:true} yields the ids of list[1] and list[4].
        // Keys must be valid positions in list.
        ArrayList<Long> idList = new ArrayList<Long>();
        int count = mCheckedList.size();

        for (int i = 0; i < count; ++i) {
            if (mCheckedList.valueAt(i)) {
                idList.add(Long.valueOf(list.get(mCheckedList.keyAt(i)).getId()));
            }
        }

        return idList;
    }
}

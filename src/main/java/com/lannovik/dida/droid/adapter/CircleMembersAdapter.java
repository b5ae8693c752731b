/*
 * Shows a circle's members with portrait, name, distance, sport level, height and weight, and
 * offers a delete mode that removes members through the circle API. Data arrives through
 * appendListData and is dropped with cleanerList; delete() sets the shared isDelete flag, which
 * getView reads to swap the distance text for a delete button on rows whose role is not 2. Tapping
 * that button asks for confirmation, then exitMembers shows a reused waiting dialog and calls
 * exitCircle. On success the adapter leaves delete mode, removes the row and posts DELECTMEMBER on
 * the event bus.
 */
package com.lannovik.dida.droid.adapter;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.lannovik.dida.droid.R;
import com.lannovik.dida.droid.app.App;
import com.lannovik.dida.droid.bean.CircleMember;
import com.lannovik.dida.droid.bean.LocationInfo;
import com.lannovik.dida.droid.eventbus.CircleDetailEvent;
import com.lannovik.dida.droid.rest.RestClient;
import com.lannovik.dida.droid.rest.Result;
import com.lannovik.dida.droid.rest.RxJavaHelper;
import com.lannovik.dida.droid.rest.RxSubscriber;
import com.lannovik.dida.droid.rest.service.CircleApiService;
import com.lannovik.dida.droid.thirdplatform.fresco.ImageLoader;
import com.lannovik.dida.droid.util.DidaDialogUtils;
import com.lannovik.dida.droid.util.DidaLoginUtils;
import com.lannovik.dida.droid.util.DidaTextUtils;
import com.lannovik.dida.droid.util.SPUtil;

import io.rong.eventbus.EventBus;

import java.util.ArrayList;

/**
 * 圈子成员列表适配器
 */
public class CircleMembersAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<CircleMember> memberList;
    /**
     * Set by delete() and cleared only after a successful removal; while true, every row is bound
     * in delete mode.
     */
    private boolean isDelete = false;
    /**
     * Created on the first removal and shown again for later ones, so one waiting dialog is reused
     * per adapter.
     */
    private Dialog waitingDlg;

    public CircleMembersAdapter(Context context) {
        this.context = context;
    }

    /**
     * 向List中追加数据
     */
    public void appendListData(ArrayList<CircleMember> listData) {
        // A null batch is ignored; with no list yet, the batch itself becomes the backing list and
        // later appends add into it.
        if (null != listData) {
            if (null == this.memberList) {
                this.memberList = listData;
                notifyDataSetChanged();
            } else {
                this.memberList.addAll(listData);
                notifyDataSetChanged();
            }
        }
    }

    /**
     * Drops the reference instead of clearing the list, so the list handed to appendListData keeps
     * its items; the next append becomes the new backing list.
     */
    public void cleanerList() {
        if (null != this.memberList) {
            this.memberList = null;
            notifyDataSetChanged();
        }
    }

    /**
     * Only changes how rows are drawn; nothing is removed until a delete button is confirmed.
     */
    public void delete() {
        isDelete = true;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return (null == memberList) ? 0 : memberList.size();
    }

    @Override
    public Object getItem(int position) {
        return memberList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        // Without a row to reuse, the layout is inflated and all child views are looked up once
        // and cached in the tag.
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.list_item_circle_member, null);
            holder = new ViewHolder();
            holder.userPortrait = (SimpleDraweeView) convertView.findViewById(R.id.sdv_circle_member_portrait);
            holder.ivCertified = (ImageView) convertView.findViewById(R.id.ivCertified);
            holder.displayName = (TextView) convertView.findViewById(R.id.tv_display_name);
            holder.distance = (TextView) convertView.findViewById(R.id.tv_distance);
            holder.level = (TextView) convertView.findViewById(R.id.tv_level_name);
            holder.height = (TextView) convertView.findViewById(R.id.tv_user_height);
            holder.weight = (TextView) convertView.findViewById(R.id.tv_user_weight);
            holder.titleView = convertView.findViewById(R.id.ll_title_view);
            holder.title = (TextView) convertView.findViewById(R.id.tv_title);
            holder.deleteMember = (ImageView) convertView.findViewById(R.id.iv_del_member);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final CircleMember member = (CircleMember) getItem(position);
        // Verify type 4 shows the certified badge; any other value hides it, which also resets a
        // recycled row.
        if (4 == member.getVerifyType()) {
            holder.ivCertified.setVisibility(View.VISIBLE);
        } else {
            holder.ivCertified.setVisibility(View.GONE);
        }

        // 头像
        ImageLoader.getInstance().displayPortrait(holder.userPortrait, member.getPictureUrl());

        // Reads a LocationInfo stored under key "1015" and measures the member's coordinates
        // against it.
        LocationInfo location = SPUtil.getObject("1015", LocationInfo.class);
        String distance = DidaTextUtils.getDistanceString(member.getLatitude(), member.getLongitude(),
                                                          location.getLatitude(), location.getLongitude());
        // 显示的名称
        holder.displayName.setText(member.getUserName());
        // 距离
        holder.distance.setText(distance);
        // 等级
        holder.level.setText(member.getSportLevelName());
        // 身高
        holder.height.setText(member.getHeight() + App.getInstance().getString(R.string.str_height_cm));
        // 体重
        holder.weight.setText(member.getWeight() + App.getInstance().getString(R.string.str_weight_kg));

        // Headers appear only at these two positions: a role-2 member at position 0 gets the "圈主"
        // header and a role-0 member at position 1 gets "成员"; a role-2 member anywhere else gets
        // no header, and every other row hides it.
        if (member.getRole() == 2 && position == 0) {
            holder.titleView.setVisibility(View.VISIBLE);
            holder.title.setText("圈主");
        } else if (member.getRole() == 0 && position == 1) {
            holder.titleView.setVisibility(View.VISIBLE);
            holder.title.setText("成员");
        } else {
            holder.titleView.setVisibility(View.GONE);
        }

        // In delete mode the distance is hidden on every row, and the delete button is shown for
        // every role except 2.
        if (isDelete) {
            if (member.getRole() != 2) {
                holder.deleteMember.setVisibility(View.VISIBLE);
            } else {
                // 圈主不可被删除，复用的视图需隐藏删除按钮
                holder.deleteMember.setVisibility(View.GONE);
            }
            holder.distance.setVisibility(View.GONE);
            DidaLoginUtils.getToken();
            // The listener captures this bind's position and member and is replaced on each bind,
            // so a recycled row acts on the item it currently shows.
            holder.deleteMember.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    DidaDialogUtils.showMessageBox(context, App.getInstance().getString(R.string.str_exit_members),
                                                   null, null, null, new DidaDialogUtils.OnClickListener() {
                                @Override
                                public void onClick(Dialog dialog) {
                                    // The confirmation box closes first, then the removal starts
                                    // with the position and member captured at bind time.
                                    dialog.dismiss();
                                    exitMembers(position, member);
                                }
                            }, null);
                }
            });
        } else {
            holder.deleteMember.setVisibility(View.GONE);
            holder.distance.setVisibility(View.VISIBLE);
        }
        return convertView;
    }

    private void exitMembers(final int position, final CircleMember member) {
        // Reuses the dialog when it already exists, so repeated removals do not stack new dialogs.
        if (null == waitingDlg) {
            waitingDlg = DidaDialogUtils.showWaitingDialog(context);
        } else {
            waitingDlg.show();
        }
        CircleApiService apiService = RestClient.getCircleApiService(DidaLoginUtils.getToken());
        // The request is keyed by the member's team id and user id, and the result stream is
        // passed through observeOnMainThread before the subscriber attaches.
        apiService.exitCircle(member.getTeamId(),member.getUserId())
                .compose(RxJavaHelper.<Result<String>>observeOnMainThread())
                .subscribe(new RxSubscriber<Result<String>>(context) {
            @Override
            public void onSuccess(Result<String> arg0) {
                if(waitingDlg.isShowing()) {
                    waitingDlg.dismiss();
                }
                // Success leaves delete mode for the whole list, removes the row at the captured
                // position, redraws, and tells event bus subscribers that a member was deleted.
                isDelete = false;
                memberList.remove(position);
                notifyDataSetChanged();
                EventBus.getDefault().post(CircleDetailEvent.DELECTMEMBER);
            }

            @Override
            public void onError(Throwable error) {
                // On failure only the waiting dialog closes; delete mode and the list stay as they
                // were, so the button can be tapped again.
                if(waitingDlg.isShowing()) {
                    waitingDlg.dismiss();
                }
            }
        });
    }

    /**
     * Inner class holding the cached child views of one member row, attached as that row's tag.
     */
    class ViewHolder {
        private SimpleDraweeView userPortrait; // 圈成员用户头像
        private ImageView ivCertified; // 已认证图标
        private TextView displayName; // 圈成员用户昵称
        private TextView distance; // 距自己的距离
        private TextView level; // 用户等级名称
        private TextView height; // 用户身高
        private TextView weight; // 用户体重
        private View titleView;
        private TextView title;//标题
        private ImageView deleteMember;//删除成员
    }
}

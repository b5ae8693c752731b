/*
 * Shows a contact list in two sections: users who can be added as friends (state 1), then phone
 * contacts who can be invited (state 0). setCount gives the section sizes. The header logic
 * assumes the add rows come first from position 0 and the invitation rows start at position
 * addCount. The add button sends a friend request through MeApiService and relabels itself on
 * success. The invite button opens an SMS composer with share text and a link, then records point
 * history.
 */
package com.lannovik.dida.droid.adapter;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.lannovik.dida.droid.R;
import com.lannovik.dida.droid.app.App;
import com.lannovik.dida.droid.app.BaseListAdapter;
import com.lannovik.dida.droid.bean.FriendState;
import com.lannovik.dida.droid.rest.RestClient;
import com.lannovik.dida.droid.rest.Result;
import com.lannovik.dida.droid.rest.RxJavaHelper;
import com.lannovik.dida.droid.rest.RxSubscriber;
import com.lannovik.dida.droid.rest.model.RequestEmpty;
import com.lannovik.dida.droid.rest.service.MeApiService;
import com.lannovik.dida.droid.thirdplatform.fresco.ImageLoader;
import com.lannovik.dida.droid.ui.me.MyPointActivity;
import com.lannovik.dida.droid.util.DidaLoginUtils;
import com.lannovik.dida.droid.util.ViewHolder;

public class ContactAdapter extends BaseListAdapter<FriendState> {

    /**
     * addCount is also the index of the first invitation row, so it must equal the number of
     * state-1 rows at the front of the list.
     */
    private int addCount;
    private int invitationCount;

    public ContactAdapter(Activity activity, int itemViewId) {
        super(activity, itemViewId);
    }

    /**
     * Call this before the list binds so the section headers show the right text and fall on the
     * right rows.
     */
    public void setCount(int add, int invitation) {
        this.addCount = add;
        this.invitationCount = invitation;
    }

    @Override
    protected void getConverView(int position, ViewHolder holder, FriendState item) {
        RelativeLayout rlAddfriend = holder.getView(R.id.rl_add_friend);
        TextView tvAddCount = holder.getView(R.id.tv_can_add_count);
        SimpleDraweeView friendPortrait = holder.getView(R.id.sdv_add_friend_portrait);
        TextView friendDisplayName = holder.getView(R.id.tv_add_friend_display_name);
        TextView friendName = holder.getView(R.id.tv_add_friend_name);
        Button addFriend = holder.getView(R.id.bt_add_friend);
        RelativeLayout rlInvitation = holder.getView(R.id.rl_invitation_friend);
        TextView tvInvitationCount = holder.getView(R.id.tv_can_invitation_count);
        TextView contactName = holder.getView(R.id.tv_contact_name);
        Button invitation = holder.getView(R.id.bt_invitation);

        final int state = item.getState();
        final int friendId = item.getUserId();
        final String friendPhone = item.getPhone();


        // 根据请求数量给相对应的标题
        if (position == 0 && state == 1) {
            tvAddCount.setVisibility(View.VISIBLE);
            tvAddCount.setText(addCount + "个好友可添加");
            tvInvitationCount.setVisibility(View.GONE);
        } else if (position == addCount && state == 0) {
            tvInvitationCount.setVisibility(View.VISIBLE);
            tvInvitationCount.setText(invitationCount + "个好友可邀请");
            tvAddCount.setVisibility(View.GONE);
        } else {
            tvAddCount.setVisibility(View.GONE);
            tvInvitationCount.setVisibility(View.GONE);
        }

        // A state other than 0 or 1 changes neither section's visibility, so such a row keeps
        // whatever its recycled view last showed.
        if (state == 1) {
            rlInvitation.setVisibility(View.GONE);
            rlAddfriend.setVisibility(View.VISIBLE);

            friendDisplayName.setText(item.getDisplayName());
            friendName.setText(item.getName());
            ImageLoader.getInstance().display(friendPortrait, item.getPictureUrl());

            // Restore the layout's button text so a recycled row does not keep another user's state.
            addFriend.setText("添加好友");

            // The listener is replaced on every bind and captures this row's friendId.
            addFriend.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    MeApiService api = RestClient.getMeApiService(DidaLoginUtils.getToken());
                    api.requestToAddFriend(friendId, new RequestEmpty())
                            .compose(RxJavaHelper.<Result<String>>observeOnMainThread())
                            .subscribe(new RxSubscriber<Result<String>>(getActivity()) {
                                @Override
                                public void onSuccess(Result<String> stringResult) {
                                    // The clicked button is relabeled only on success. Errors are
                                    // left to RxSubscriber's default handling through
                                    // super.onError.
                                    Button bt = (Button) v;
                                    bt.setText("已请求");
                                }

                                @Override
                                public void onError(Throwable e) {
                                    super.onError(e);
                                }
                            });
                }
            });
        } else if (state == 0) {
            rlInvitation.setVisibility(View.VISIBLE);
            rlAddfriend.setVisibility(View.GONE);

            contactName.setText(item.getName());
            invitation.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String url = "";
                    // The debug flag chooses which share link goes into the message.
                    if (App.getInstance().isDebug()) {
                        url = "http://share.example/debug";
                    } else {
                        url = "http://share.example/app";
                    }
                    // A smsto: URI with ACTION_SENDTO opens an SMS app addressed to the contact.
                    // The "sms_body" extra fills in the share string followed by the link.
                    Uri uri = Uri.parse("smsto:" + friendPhone);
                    Intent it = new Intent(Intent.ACTION_SENDTO, uri);
                    it.putExtra("sms_body", App.getInstance().getString(R.string.str_shard_content) + url);
                    getActivity().startActivity(it);
                    // Point history is recorded as soon as the SMS screen is launched, whether or
                    // not the message is sent.
                    MyPointActivity.pointHistory(getActivity(), 11);
                }
            });
        }
    }
}

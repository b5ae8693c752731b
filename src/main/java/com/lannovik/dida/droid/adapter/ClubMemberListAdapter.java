/*
 * Binds club members to rows with a portrait, name, role label and sport level. It also handles a
 * chat click, which opens a RongIM private conversation or starts login first. Two private helpers
 * call ClubApiService: one appoints or relieves an admin, the other removes a member. Both share
 * one waiting dialog. They show it before the request and dismiss it when the request succeeds or
 * fails. On success they post REFRESHCLUBMEMBER on the event bus and then show a confirmation
 * alert. The click handler reads the member from the clicked view's tag, so that tag must hold a
 * ClubMember.
 */
package com.lannovik.dida.droid.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.lannovik.dida.droid.R;
import com.lannovik.dida.droid.app.App;
import com.lannovik.dida.droid.app.BaseListAdapter;
import com.lannovik.dida.droid.bean.ClubMember;
import com.lannovik.dida.droid.eventbus.ClubActionEvent;
import com.lannovik.dida.droid.rest.RestClient;
import com.lannovik.dida.droid.rest.Result;
import com.lannovik.dida.droid.rest.RxJavaHelper;
import com.lannovik.dida.droid.rest.RxSubscriber;
import com.lannovik.dida.droid.rest.model.RequestAppointRelieveAdmin;
import com.lannovik.dida.droid.rest.service.ClubApiService;
import com.lannovik.dida.droid.thirdplatform.fresco.ImageLoader;
import com.lannovik.dida.droid.util.DidaDialogUtils;
import com.lannovik.dida.droid.util.DidaLoginUtils;
import com.lannovik.dida.droid.util.ViewHolder;

import io.rong.eventbus.EventBus;
import io.rong.imkit.RongIM;

public class ClubMemberListAdapter extends BaseListAdapter<ClubMember> implements View.OnClickListener {

    /**
     * One dialog is reused across requests. It is created on the first request and shown again
     * later, and both callbacks dismiss it.
     */
    private Dialog waitingDlg;

    public ClubMemberListAdapter(Activity activity, int itemViewId) {
        super(activity, itemViewId);
    }

    @Override
    protected void getConverView(int position, ViewHolder holder, ClubMember item) {
        SimpleDraweeView sdvMemberPortrait = holder.getView(R.id.sdv_member_portrait);
        TextView tvName = holder.getView(R.id.tv_name);
        TextView tvRole = holder.getView(R.id.tv_role);
        TextView tvSportLevel = holder.getView(R.id.tv_sport_level);

        ImageLoader.getInstance().displayPortrait(sdvMemberPortrait, item.getPictureUrl());

        tvName.setText(item.getUserName());
        // Role 2 shows the creator label and role 1 the admin label. Any other role gets an empty
        // string, which clears a label left on a recycled row.
        if(item.getRole()==2){
            tvRole.setText(App.getInstance().getString(R.string.str_club_detail_member_creater));
        }else if(item.getRole()==1){
            tvRole.setText(App.getInstance().getString(R.string.str_club_detail_member_admin));
        }else{
            tvRole.setText("");
        }
        tvSportLevel.setText(item.getSportLevelName());
    }

    @Override
    public void onClick(View v) {
        Object tag = v.getTag();
        // The cast expects a ClubMember or null. A null tag skips all handling.
        final ClubMember clubMember = (ClubMember) tag;

        if (clubMember != null) {
            switch (v.getId()) {
                case R.id.ll_chat:
                    // A logged-out user is sent to login instead of chat. If RongIM has no
                    // instance, the click does nothing.
                    if (DidaLoginUtils.isLogin()) {
                        if (RongIM.getInstance() != null) {
                            // RongIM targets chats by a String id, so the numeric user id is
                            // converted.
                            RongIM.getInstance().startPrivateChat(getActivity(), String.valueOf(clubMember.getUserId()), clubMember.getUserName());
                        }
                    } else {
                        DidaLoginUtils.login(getActivity());
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 任命/解除管理员
     * @param member
     * @param isAppoint
     */
    private void handleAdmin(ClubMember member, final boolean isAppoint) {
        if(member!=null){
            // The service is built per call with the current login token.
            ClubApiService api = RestClient.getClubApiService(DidaLoginUtils.getToken());
            // The first call creates the dialog. Later calls show it again only when it is hidden,
            // so overlapping requests share one dialog.
            if (waitingDlg == null) {
                waitingDlg = DidaDialogUtils.showWaitingDialog(getActivity());
            } else {
                if(!waitingDlg.isShowing()) {
                    waitingDlg.show();
                }
            }

            RequestAppointRelieveAdmin request = new RequestAppointRelieveAdmin();
            // Role 1 appoints an admin and role 0 relieves one. This matches the display mapping
            // above, where role 1 shows the admin label.
            if(isAppoint){
                request.setRole(1);
            }else{
                request.setRole(0);
            }

            // Results are observed on the main thread, so the callbacks can dismiss the dialog and
            // show alerts directly.
            api.appointOrRelieveAdmin(member.getTeamId(), member.getUserId(), request)
                    .compose(RxJavaHelper.<Result<String>>observeOnMainThread())
                    .subscribe(new RxSubscriber<Result<String>>(getActivity()) {
                        @Override
                        public void onSuccess(Result<String> stringResult) {
                            if (waitingDlg != null && waitingDlg.isShowing()) {
                                waitingDlg.dismiss();
                            }
                            // The refresh event is posted before the alert, whichever way the role
                            // changed.
                            EventBus.getDefault().post(ClubActionEvent.REFRESHCLUBMEMBER);

                            if(isAppoint){
                                DidaDialogUtils.showAlert(getActivity(), "任命管理员成功");
                            }else{
                                DidaDialogUtils.showAlert(getActivity(), "解除管理员成功");
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            // The base subscriber handles the error first. Dismissing here as well
                            // keeps the dialog from staying up after a failed request.
                            super.onError(e);
                            if (waitingDlg != null && waitingDlg.isShowing()) {
                                waitingDlg.dismiss();
                            }
                        }
                    });
        }
    }

    /**
     * 踢出队员/退出俱乐部
     * @param member
     */
    private void handleKickOut(ClubMember member) {
        if(member!=null){
            ClubApiService api = RestClient.getClubApiService(DidaLoginUtils.getToken());
            if (waitingDlg == null) {
                waitingDlg = DidaDialogUtils.showWaitingDialog(getActivity());
            } else {
                if(!waitingDlg.isShowing()) {
                    waitingDlg.show();
                }
            }

            // This follows the same flow as handleAdmin, but sends no request body; the team id
            // and user id alone select the membership.
            api.KickOutOrQuitClub(member.getTeamId(), member.getUserId())
                    .compose(RxJavaHelper.<Result<String>>observeOnMainThread())
                    .subscribe(new RxSubscriber<Result<String>>(getActivity()) {
                        @Override
                        public void onSuccess(Result<String> stringResult) {
                            if (waitingDlg != null && waitingDlg.isShowing()) {
                                waitingDlg.dismiss();
                            }
                            EventBus.getDefault().post(ClubActionEvent.REFRESHCLUBMEMBER);
                            DidaDialogUtils.showAlert(getActivity(), "踢出成功");
                        }

                        @Override
                        public void onError(Throwable e) {
                            super.onError(e);
                            if (waitingDlg != null && waitingDlg.isShowing()) {
                                waitingDlg.dismiss();
                            }
                        }
                    });
        }

    }

}

/*
 * Binds each notification detail row and handles its accept and ignore buttons. The row shows the
 * avatar, name, relative time and unread dot. The message body comes from a template whose ${...}
 * placeholders become HTML links, each carrying a Gson-serialized DidaAction; after Html.fromHtml,
 * those links are rewrapped as DidaUriSpan so taps go through that span. Rows for category 1 from
 * a USER or TEAM source show add/ignore buttons, or the state already chosen. The adapter is the
 * click listener for every row and finds the item through the view's tag. Accepting calls one of
 * four APIs picked by notification name, and each result feeds into updateNotificationState, which
 * posts an EventBus event, updates the item and dismisses the shared waiting dialog.
 */
package com.lannovik.dida.droid.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.Gson;
import com.lannovik.dida.droid.R;
import com.lannovik.dida.droid.app.BaseListAdapter;
import com.lannovik.dida.droid.bean.MessageContentArgs;
import com.lannovik.dida.droid.bean.MessageContentItem;
import com.lannovik.dida.droid.bean.NotificationDetail;
import com.lannovik.dida.droid.eventbus.UpdateNotificationEvent;
import com.lannovik.dida.droid.rest.RestClient;
import com.lannovik.dida.droid.rest.Result;
import com.lannovik.dida.droid.rest.RxJavaHelper;
import com.lannovik.dida.droid.rest.RxSubscriber;
import com.lannovik.dida.droid.rest.model.RequestAddFriend;
import com.lannovik.dida.droid.rest.model.RequestAppleJoinCircle;
import com.lannovik.dida.droid.rest.model.RequestApprovedMembers;
import com.lannovik.dida.droid.rest.model.RequestChangeNotficationState;
import com.lannovik.dida.droid.rest.service.CircleApiService;
import com.lannovik.dida.droid.rest.service.ClubApiService;
import com.lannovik.dida.droid.rest.service.MeApiService;
import com.lannovik.dida.droid.rest.service.MessageApiService;
import com.lannovik.dida.droid.thirdplatform.fresco.ImageLoader;
import com.lannovik.dida.droid.util.DidaDialogUtils;
import com.lannovik.dida.droid.util.DidaLoginUtils;
import com.lannovik.dida.droid.util.DidaTextUtils;
import com.lannovik.dida.droid.util.Logger;
import com.lannovik.dida.droid.util.ViewHolder;
import com.lannovik.dida.droid.vo.DidaAction;
import com.lannovik.dida.droid.widget.DidaUriSpan;

import io.rong.eventbus.EventBus;

/**
 * The adapter is the single OnClickListener for btnAdd, btnIgnore and the portrait in every row,
 * so onClick can only tell rows apart through the NotificationDetail tag that getConverView sets
 * on those views.
 */
public class NotificationDetailListAdapter extends BaseListAdapter<NotificationDetail> implements View.OnClickListener {
    public NotificationDetailListAdapter(Activity activity, int itemViewId) {
        super(activity, itemViewId);
    }


    /**
     * Rebuilds the whole row from the item on every call, setting each visibility both ways,
     * because a ViewHolder may still hold another item's state.
     */
    @Override
    protected void getConverView(int position, ViewHolder holder, final NotificationDetail notification) {
        View vDot = holder.getView(R.id.vDot);
        final SimpleDraweeView sdvPortrait = (SimpleDraweeView) holder.getView(R.id.sdv_notificaiton_detail_porttait);
        final ImageView ivCertified = (ImageView) holder.getView(R.id.ivCertified);
        final View ivSystem = holder.getView(R.id.ivSystem);
        final TextView tvName = (TextView) holder.getView(R.id.tvName);
        TextView tvTimeInfo = (TextView) holder.getView(R.id.tvTimeInfo);
        TextView tvMessageContent = (TextView) holder.getView(R.id.tvMessageContent);
        final LinearLayout llApplayMessage = (LinearLayout) holder.getView(R.id.llApplayMessage);
        final TextView tvApplayMessage = (TextView) holder.getView(R.id.tvApplayMessage);
        final View llAddContact = holder.getView(R.id.llAddContact);
        final Button btnAdd = (Button) holder.getView(R.id.btnAdd);
        final Button btnIgnore = (Button) holder.getView(R.id.btnIgnore);
        final TextView tvAddInfo = (TextView) holder.getView(R.id.tvAddInfo);
        // The listener is re-set on every bind; which notification a click belongs to comes from
        // the tags set at the end of this method, not from the listener.
        btnAdd.setOnClickListener(this);
        btnIgnore.setOnClickListener(this);
        sdvPortrait.setOnClickListener(this);
        // A verifyType of exactly 4 shows the certified badge; any other value hides it.
        if (4 == notification.getVerifyType()) {
            ivCertified.setVisibility(View.VISIBLE);
        } else {
            ivCertified.setVisibility(View.GONE);
        }
        // Only state 1 shows the dot. Accept and ignore write 2 or 3 here, and a failed accept
        // writes 0, so all of those hide it on the next bind.
        if (notification.getState() == 1) {
            vDot.setVisibility(View.VISIBLE);
        } else {
            vDot.setVisibility(View.GONE);
        }
        //载入消息旁边的头像
        ImageLoader.getInstance().displayPortrait(sdvPortrait, notification.getPictureUrl());
        //载入消息名称，显示名字
        tvName.setText(notification.getActorName());
        tvTimeInfo.setText(DidaTextUtils.getPassedTimeString(getActivity(), notification.getCreateDate()));
        //载入消息显示内容
        String contentStr = "";
        if (notification.getNewContent() != null) {
            contentStr = notification.getNewContent().getTemplate();
            if (contentStr == null) {
                contentStr = "";
            }
            if (notification.getNewContent().getArgs() != null) {
                MessageContentArgs args = notification.getNewContent().getArgs();
                DidaAction action;
                // Each linked placeholder is replaced by an anchor whose href is the JSON of a
                // DidaAction. For example, a team item with id 42 yields an action with id 42 and
                // type 1 inside <a href='...'>name</a>, and every occurrence of ${team} is
                // replaced.
                if (args.getTeam() != null) {
                    MessageContentItem item = args.getTeam();
                    String itemName = item.getItemName();
                    action = new DidaAction();
                    action.setId(item.getItemId());
                    action.setType(1);
                    StringBuffer buff = new StringBuffer();
                    // Non-system notifications (category not 0) get a full-width colon before the
                    // anchor, outside the link text; category 0 gets none.
                    if (notification.getCategory() != 0) {
                        buff.append("：");
                    }
                    // Gson writes JSON with double quotes, so the single-quoted href can hold it;
                    // DidaUriSpan later receives this JSON string as its URL.
                    buff.append("<a href='").append(new Gson().toJson(action)).append("'>");
                    // The name is HTML-escaped so characters such as < or & show as text instead
                    // of markup; a null name makes htmlText return null, which StringBuffer
                    // appends as the text "null".
                    buff.append(htmlText(itemName));
                    buff.append("</a>");
                    contentStr = contentStr.replace("${team}", buff.toString());
                }
                // Unlike team, this replacement runs only when the template contains ${user}. If
                // there is no user argument, the placeholder is left for the actor fallback below.
                if (args.getUser() != null && contentStr.contains("${user}")) {
                    MessageContentItem item = args.getUser();
                    String itemName = item.getItemName();
                    action = new DidaAction();
                    action.setId(item.getItemId());
                    action.setType(0);
                    StringBuffer buff = new StringBuffer();
                    if (notification.getCategory() != 0) {
                        buff.append("：");
                    }
                    buff.append("<a href='").append(new Gson().toJson(action)).append("'>");
                    buff.append(htmlText(itemName));
                    buff.append("</a>");
                    contentStr = contentStr.replace("${user}", buff.toString());
                }
                if (args.getGroup() != null && contentStr.contains("${group}")) {
                    MessageContentItem item = args.getGroup();
                    String itemName = item.getItemName();
                    action = new DidaAction();
                    action.setId(item.getItemId());
                    action.setType(6);
                    StringBuffer buff = new StringBuffer();
                    if (notification.getCategory() != 0) {
                        buff.append("：");
                    }
                    buff.append("<a href='").append(new Gson().toJson(action)).append("'>");
                    buff.append(htmlText(itemName));
                    buff.append("</a>");
                    contentStr = contentStr.replace("${group}", buff.toString());
                }
                if (args.getOrder() != null && contentStr.contains("${order}")) {
                    MessageContentItem item = args.getOrder();
                    String itemName = item.getItemName();
                    action = new DidaAction();
                    action.setId(item.getItemId());
                    action.setType(5);
                    StringBuffer buff = new StringBuffer();
                    if (notification.getCategory() != 0) {
                        buff.append("：");
                    }
                    buff.append("<a href='").append(new Gson().toJson(action)).append("'>");
                    buff.append(htmlText(itemName));
                    buff.append("</a>");
                    contentStr = contentStr.replace("${order}", buff.toString());
                }
                // ${album} takes its name and id from the user argument, with action type 4.
                if (args.getUser() != null && contentStr.contains("${album}")) {
                    MessageContentItem item = args.getUser();
                    String itemName = item.getItemName();
                    action = new DidaAction();
                    action.setId(item.getItemId());
                    action.setType(4);
                    StringBuffer buff = new StringBuffer();
                    if (notification.getCategory() != 0) {
                        buff.append("：");
                    }
                    buff.append("<a href='").append(new Gson().toJson(action)).append("'>");
                    buff.append(htmlText(itemName));
                    buff.append("</a>");
                    contentStr = contentStr.replace("${album}", buff.toString());
                }
                // The activity link is the only one that also carries the notification's ext
                // value, as the action's category.
                if (args.getActivity() != null) {
                    MessageContentItem item = args.getActivity();
                    String itemName = item.getItemName();
                    action = new DidaAction();
                    action.setId(item.getItemId());
                    action.setType(2);
                    action.setCategory(notification.getExt());
                    StringBuffer buff = new StringBuffer();
                    if (notification.getCategory() != 0) {
                        buff.append("：");
                    }
                    buff.append("<a href='").append(new Gson().toJson(action)).append("'>");
                    buff.append(htmlText(itemName));
                    buff.append("</a>");
                    contentStr = contentStr.replace("${activity}", buff.toString());
                }
                // Time is inserted as escaped plain text with no link and no colon prefix.
                if (args.getTime() != null) {
                    MessageContentItem item = args.getTime();
                    String itemName = item.getItemName();
                    contentStr = contentStr.replace("${time}", htmlText(itemName));
                }
                if (args.getGym() != null) {
                    MessageContentItem item = args.getGym();
                    String itemName = item.getItemName();
                    action = new DidaAction();
                    action.setId(item.getItemId());
                    action.setType(3);
                    StringBuffer buff = new StringBuffer();
                    if (notification.getCategory() != 0) {
                        buff.append("：");
                    }
                    buff.append("<a href='").append(new Gson().toJson(action)).append("'>");
                    buff.append(htmlText(itemName));
                    buff.append("</a>");
                    contentStr = contentStr.replace("${gym}", buff.toString());
                }
                // The club link uses the notification's own itemId as the action id, not the club
                // item's id; the club item supplies only the displayed name.
                if (args.getClub() != null && contentStr.contains("${club}")) {
                    MessageContentItem item = args.getClub();
                    String itemName = item.getItemName();
                    action = new DidaAction();
                    action.setId(notification.getItemId());
                    action.setType(7);
                    StringBuffer buff = new StringBuffer();
                    if (notification.getCategory() != 0) {
                        buff.append("：");
                    }
                    buff.append("<a href='").append(new Gson().toJson(action)).append("'>");
                    buff.append(htmlText(itemName));
                    buff.append("</a>");
                    contentStr = contentStr.replace("${club}", buff.toString());
                }
            }
            // Fallback for a ${user} the arguments did not fill: it links to the notification's
            // actor with the actor's name, type 0 and no colon prefix.
            if (contentStr.contains("${user}")) {
                DidaAction action = new DidaAction();
                action.setId(notification.getActorId());
                action.setType(0);
                StringBuffer buff = new StringBuffer();
                buff.append("<a href='").append(new Gson().toJson(action)).append("'>");
                buff.append(htmlText(notification.getActorName()));
                buff.append("</a>");
                contentStr = contentStr.replace("${user}", buff.toString());
            }
        }
        // Html.fromHtml turns each anchor into a URLSpan, and LinkMovementMethod makes the
        // clickable spans respond to taps.
        tvMessageContent.setText(Html.fromHtml(contentStr));
        tvMessageContent.setMovementMethod(LinkMovementMethod.getInstance());
        CharSequence text = tvMessageContent.getText();
        // The text is copied and every span is stripped, then a DidaUriSpan is placed over each
        // former link range with the same JSON href, so only DidaUriSpan handles the tap. Clearing
        // also removes any other styling spans fromHtml produced.
        if (text instanceof Spannable) {
            int end = text.length();
            Spannable sp = (Spannable) tvMessageContent.getText();
            URLSpan[] urls = sp.getSpans(0, end, URLSpan.class);
            SpannableStringBuilder style = new SpannableStringBuilder(text);
            style.clearSpans();// should clear old spans
            for (URLSpan url : urls) {
                DidaUriSpan didaUriSpan = new DidaUriSpan(getActivity(), url.getURL());
                style.setSpan(didaUriSpan, sp.getSpanStart(url),
                        sp.getSpanEnd(url), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            tvMessageContent.setText(style);
        }


        //入群申请显示申请留言
        if ("TEAM".equals(notification.getSource()) &&
                "community.group.member.created".equals(notification.getName())) {
            // Shows the applicant's message box only for source "TEAM" (case-sensitive here) with
            // name community.group.member.created; null content shows str_none instead.
            llApplayMessage.setVisibility(View.VISIBLE);
            if (notification.getContent() != null) {
                tvApplayMessage.setText(notification.getContent());
            } else {
                tvApplayMessage.setText(R.string.str_none);
            }
        } else {
            llApplayMessage.setVisibility(View.GONE);
        }
        // Either USER or TEAM source, compared case-insensitively, qualifies for the add/ignore
        // area; a null source leaves it false.
        boolean isUserInfo = false;
        if (notification.getSource() != null &&
                "USER".equalsIgnoreCase(notification.getSource())) {
            isUserInfo = true;
        }
        if (notification.getSource() != null &&
                "TEAM".equalsIgnoreCase(notification.getSource())) {
            isUserInfo = true;
        }
        // States 2 and 3 are what updateNotificationState stores after accept and ignore, so after
        // notifyDataSetChanged the buttons give way to the matching label. State 0, stored after a
        // failed accept, shows the buttons again.
        if (notification.getCategory() == 1 &&
                isUserInfo) {
            //判断是否已经同意或忽略
            if (notification.getState() == 2) {
                llAddContact.setVisibility(View.GONE);
                tvAddInfo.setVisibility(View.VISIBLE);
                tvAddInfo.setText(R.string.str_state_add);
            } else if (notification.getState() == 3) {
                llAddContact.setVisibility(View.GONE);
                tvAddInfo.setVisibility(View.VISIBLE);
                tvAddInfo.setText(R.string.str_state_ignore);
            } else {
                llAddContact.setVisibility(View.VISIBLE);
                tvAddInfo.setVisibility(View.GONE);
            }
        } else {
            llAddContact.setVisibility(View.GONE);
            tvAddInfo.setVisibility(View.GONE);
        }


        //系统消息图标
        if (notification.getCategory() == 0) {
            // Category 0 marks a system notification: it shows this icon, gets no colon before
            // links, and its portrait click does nothing.
            ivSystem.setVisibility(View.VISIBLE);
        } else {
            ivSystem.setVisibility(View.GONE);
        }

        // Tags are set last so recycled views always point at the item just bound; onClick casts
        // them back to NotificationDetail.
        btnAdd.setTag(notification);
        btnIgnore.setTag(notification);
        sdvPortrait.setTag(notification);

    }

    /**
     * Returns null for null, otherwise TextUtils.htmlEncode escapes <, >, &, ' and " so the name
     * cannot break out of the anchor markup.
     */
    private static String htmlText(String text) {
        return text == null ? null : TextUtils.htmlEncode(text);
    }

    /**
     * One waiting dialog is shared by all rows. It is created on the first add or ignore click and
     * shown again on later ones; only the updateNotificationState callbacks dismiss it.
     */
    Dialog waitingDlg;

    /**
     * Clicks on views without a tag are ignored; otherwise the view id picks the action for the
     * tagged notification.
     */
    @Override
    public void onClick(View v) {
        if (v.getTag() != null) {
            final NotificationDetail notificationDetail = (NotificationDetail) v.getTag();
            switch (v.getId()) {
                case R.id.sdv_notificaiton_detail_porttait:
                    // Opens the contact page only for non-system notifications whose actor id is
                    // positive.
                    if (notificationDetail.getCategory() != 0 &&
                            notificationDetail.getActorId() > 0) {
                        DidaLoginUtils.gotoContactDetailActivity(getActivity(), notificationDetail.getActorId());
                    }
                    break;
                case R.id.btnAdd:
                    //需要处理添加联系人
                    if (waitingDlg == null) {
                        waitingDlg = DidaDialogUtils.showWaitingDialog(getActivity());
                    } else {
                        waitingDlg.show();
                    }
                    final long userId = notificationDetail.getActorId();
                    // The notification name picks the accept request: friend request, group join
                    // application, group invite or club join. The actor id is the user being
                    // accepted, except for the invite, which uses the notification's own data.
                    if (notificationDetail.getName().equals("profiles.user.friend")) {
                        addFriend(notificationDetail, userId);
                    } else if (notificationDetail.getName().equals("community.group.member.created")) {
                        addCircleMember(notificationDetail, userId);
                    } else if (notificationDetail.getName().equals("community.group.invite")) {
                        agreedToJoin(notificationDetail);
                    } else if (notificationDetail.getName().equals("community.club.member.created")) {
                        addClubMember(notificationDetail, userId);
                    }
                    break;
                case R.id.btnIgnore:
                    //忽略
                    if (waitingDlg == null) {
                        waitingDlg = DidaDialogUtils.showWaitingDialog(getActivity());
                    } else {
                        waitingDlg.show();
                    }
                    // Ignoring calls no other API; it directly marks only this notification's id
                    // as state 3 through updateNotificationState.
                    RequestChangeNotficationState request = new RequestChangeNotficationState();
                    if (notificationDetail != null) {
                        request.setState(3);
                        request.addNotificationId(notificationDetail.getId());
                        updateNotificationState(request, notificationDetail, 3);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Approves the actor into the club whose id is the notification's itemId. Success shows a
     * toast and stores state 2; an error stores state 0, so in both cases updateNotificationState
     * runs and dismisses the dialog.
     */
    private void addClubMember(final NotificationDetail notificationDetail, long userId) {
        ClubApiService service = RestClient.getClubApiService(DidaLoginUtils.getToken());
        service.agreedJoinClub(notificationDetail.getItemId(), userId)
                .compose(RxJavaHelper.observeOnMainThread())
                .subscribe(new RxSubscriber<Result<String>>(getActivity()) {
                    @Override
                    public void onSuccess(Result<String> stringResult) {
                        Toast.makeText(NotificationDetailListAdapter.this.getActivity(), "成功", Toast.LENGTH_SHORT).show();

                        RequestChangeNotficationState request = new RequestChangeNotficationState();
                        if (notificationDetail != null) {
                            request.setState(2);
                            request.addNotificationId(notificationDetail.getId());
                            updateNotificationState(request, notificationDetail, 2);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        Logger.i("错误是：" + e.toString());

                        RequestChangeNotficationState request = new RequestChangeNotficationState();
                        if (notificationDetail != null) {
                            request.setState(0);
                            request.addNotificationId(notificationDetail.getId());
                            updateNotificationState(request, notificationDetail, 0);
                        }
                    }
                });
    }

    /**
     * Accepts a group invitation: the group id is the notification's itemId and the body carries
     * the actor id. Unlike the other accept calls, the response is a plain String; success stores
     * state 2 with a toast, and an error stores state 0.
     */
    private void agreedToJoin(final NotificationDetail notification) {
        CircleApiService service = RestClient.getCircleApiService(DidaLoginUtils.getToken());
        long groupId = notification.getItemId();
        RequestAppleJoinCircle request = new RequestAppleJoinCircle();
        request.setActorId(notification.getActorId());
        service.applyToJoinCircle(groupId, request)
                .compose(RxJavaHelper.observeOnMainThread())
                .subscribe(new RxSubscriber<String>(getActivity()) {
                    @Override
                    public void onSuccess(String s) {
                        Toast.makeText(NotificationDetailListAdapter.this.getActivity(), "成功", Toast.LENGTH_SHORT).show();

                        RequestChangeNotficationState request = new RequestChangeNotficationState();
                        if (notification != null) {
                            request.setState(2);
                            request.addNotificationId(notification.getId());
                            updateNotificationState(request, notification, 2);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        Logger.i("错误是：" + e.toString());

                        RequestChangeNotficationState request = new RequestChangeNotficationState();
                        if (notification != null) {
                            request.setState(0);
                            request.addNotificationId(notification.getId());
                            updateNotificationState(request, notification, 0);
                        }
                    }
                });
    }

    /**
     * Approves the actor's application to the circle whose id is itemId, passing this
     * notification's id in the body. No toast is shown; success stores state 2 and an error stores
     * 0.
     */
    private void addCircleMember(final NotificationDetail notification, long userId) {
        CircleApiService service = RestClient.getCircleApiService(DidaLoginUtils.getToken());
        long circleId = notification.getItemId();
        long id = notification.getId();
        RequestApprovedMembers request = new RequestApprovedMembers();
        request.setNotificationId(id);
        service.approvedMembers(request, circleId, userId)
                .compose(RxJavaHelper.observeOnMainThread())
                .subscribe(new RxSubscriber<Result<String>>(getActivity()) {
                    @Override
                    public void onSuccess(Result<String> stringResult) {
                        RequestChangeNotficationState request = new RequestChangeNotficationState();
                        if (notification != null) {
                            request.setState(2);
                            request.addNotificationId(notification.getId());
                            updateNotificationState(request, notification, 2);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        RequestChangeNotficationState request = new RequestChangeNotficationState();
                        if (notification != null) {
                            request.setState(0);
                            request.addNotificationId(notification.getId());
                            updateNotificationState(request, notification, 0);
                        }
                    }
                });
    }

    /**
     * Adds the actor as a friend of the logged-in user, passing this notification's id in the
     * body. Success stores state 2 and an error stores 0, with no toast.
     */
    private void addFriend(final NotificationDetail notification, long userId) {
        MeApiService api = RestClient.getMeApiService(DidaLoginUtils.getToken());
        RequestAddFriend requestAdd = new RequestAddFriend();
        requestAdd.setNotificationId(notification.getId());
        api.addFriend(DidaLoginUtils.getCurrentID(), requestAdd, userId)
                .compose(RxJavaHelper.observeOnMainThread())
                .subscribe(new RxSubscriber<Result<String>>(getActivity()) {
                    @Override
                    public void onSuccess(Result<String> stringResult) {
                        RequestChangeNotficationState request = new RequestChangeNotficationState();
                        if (notification != null) {
                            request.setState(2);
                            request.addNotificationId(notification.getId());
                            updateNotificationState(request, notification, 2);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        RequestChangeNotficationState request = new RequestChangeNotficationState();
                        if (notification != null) {
                            request.setState(0);
                            request.addNotificationId(notification.getId());
                            updateNotificationState(request, notification, 0);
                        }
                    }
                });
    }

    /**
     * Relies on waitingDlg already existing, which every path from onClick ensures before any
     * request. On success the item's state changes locally, so notifyDataSetChanged rebinds it
     * with the label instead of the buttons; on error the dialog is dismissed but the item keeps
     * its old state.
     */
    private void updateNotificationState(RequestChangeNotficationState request, final NotificationDetail notification, final int stateRead) {
        MessageApiService notificaitonApi = RestClient.getMessageApiService(DidaLoginUtils.getToken());
        notificaitonApi.updateNotificationState(request).compose(RxJavaHelper.observeOnMainThread())
                .subscribe(new RxSubscriber<Result<String>>(getActivity()) {

                    @Override
                    public void onSuccess(Result<String> stringResult) {
                        UpdateNotificationEvent event = new UpdateNotificationEvent();
                        if (null != notification) {
                            // The event's unreadNotificationId is filled with the actor id, not
                            // the notification id; the state is set even when notification is
                            // null.
                            event.setUnreadNotificationId(notification.getActorId());
                            notification.setState(stateRead);
                        }
                        event.setState(stateRead);
                        EventBus.getDefault().post(event);
                        if (waitingDlg.isShowing()) {
                            waitingDlg.dismiss();
                        }
                        notifyDataSetChanged();
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        if (waitingDlg.isShowing()) {
                            waitingDlg.dismiss();
                        }
                    }
                });
    }
}

/*
 * Shows one contact's profile fetched by id from the user API and lets the viewer chat with them
 * or add or remove them as a friend. onCreate binds views, reads the contact id from the intent
 * and the saved User, then requests the contact. The response is stored in the contact field and
 * drawn by showContactInfo. Clicks go through onClick. Removing a friend asks for confirmation,
 * calls deleteFriend, then reloads the profile and posts an event. A single waitingDlg is shared
 * by every request, and a successful login result repeats initData and getContactInfo.
 */
package com.lannovik.dida.droid.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.lannovik.dida.droid.R;
import com.lannovik.dida.droid.app.App;
import com.lannovik.dida.droid.app.DidaBaseActivity;
import com.lannovik.dida.droid.bean.Contact;
import com.lannovik.dida.droid.bean.SportsTag;
import com.lannovik.dida.droid.bean.Tag;
import com.lannovik.dida.droid.bean.User;
import com.lannovik.dida.droid.eventbus.FriendEvent;
import com.lannovik.dida.droid.rest.RestClient;
import com.lannovik.dida.droid.rest.Result;
import com.lannovik.dida.droid.rest.RxJavaHelper;
import com.lannovik.dida.droid.rest.RxSubscriber;
import com.lannovik.dida.droid.rest.model.RequestEmpty;
import com.lannovik.dida.droid.rest.model.ResponseGetContact;
import com.lannovik.dida.droid.rest.service.MeApiService;
import com.lannovik.dida.droid.rest.service.UserApiService;
import com.lannovik.dida.droid.thirdplatform.fresco.ImageLoader;
import com.lannovik.dida.droid.ui.me.MyGamesTabActivity;
import com.lannovik.dida.droid.ui.me.MyGymsTabActivity;
import com.lannovik.dida.droid.util.DeviceUtils;
import com.lannovik.dida.droid.util.DidaDialogUtils;
import com.lannovik.dida.droid.util.DidaLoginUtils;
import com.lannovik.dida.droid.util.DidaUiUtils;
import com.lannovik.dida.droid.util.SPUtil;

import io.rong.eventbus.EventBus;
import io.rong.imkit.RongIM;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Registers itself as the listener for the back, send-message, friend-action, games and gyms
 * views, and onClick tells them apart by view id.
 */
public class ContactActivity extends DidaBaseActivity implements View.OnClickListener {
    /**
     * Intent extra key holding the contact id as a long; a missing extra reads as -1, and initData
     * treats any negative value as a data error.
     */
    public final static String PARAM_CONTACT_ID = "param_contact_id";

    private SimpleDraweeView sdvPortrait;
    private ImageView ivGender;
    private TextView tvName;
    private TextView tvHeight;
    private TextView tvWeight;
    private TextView tvAge;
    private ImageView ivSendMessage;
    private TextView tvFriendAction;
    private ImageView ivFriendAction;
    private LinearLayout llFriendAction;
    private View vBorder;
    private GridView gvTags;
    private LinearLayout llSendMessage;
    private ImageView ivCertified;
    private TextView tvGameLocation;
    private TextView tvBasketballSportsGrade;
    private RelativeLayout rlStarts;
    private RelativeLayout rlSupportTeam;
    private RelativeLayout rlEquipment;


    /**
     * Id taken from the intent, or -1 when the extra is absent; used for the profile request, the
     * own-profile check and both friend calls.
     */
    private long contactId;
    /**
     * Set from each successful getContact response; read by showContactInfo and by the message and
     * friend branches of onClick.
     */
    private Contact contact;
    /**
     * Saved user read in initData; stays null when the contact id is negative or nothing is saved,
     * and getContactInfo then sends an empty token.
     */
    private User user;

    /**
     * Created on the first request and reused with show() afterwards; every request path dismisses
     * it in both onSuccess and onError.
     */
    private Dialog waitingDlg;
    private TextView tvReachJump;
    private TextView tvArmspan;
    private TextView tvTrainingYear;
    private TextView tvStarts;
    private TextView tvSupportTeam;
    private TextView tvEquipment;


    /**
     * Order matters: views must be bound before showContactInfo can fill them, and initData must
     * set contactId and user before getContactInfo builds the request.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact);

        initView();
        initData();
        getContactInfo();
    }

    /**
     * Keeps the views that are later filled or toggled in fields; the games, gyms and back views
     * only need listeners, so they stay local.
     */
    private void initView() {
        sdvPortrait = (SimpleDraweeView) this.findViewById(R.id.sdv_contact_portait);
        tvName = (TextView) this.findViewById(R.id.tvName);
        ivGender = (ImageView) this.findViewById(R.id.ivGender);
        ivCertified = (ImageView) this.findViewById(R.id.ivCertified);

        tvGameLocation = (TextView) this.findViewById(R.id.tv_game_location);
        tvBasketballSportsGrade = (TextView) this.findViewById(R.id.tvBasketballSportsGrade);

        llSendMessage = (LinearLayout) this.findViewById(R.id.llSendMessage);
        ivSendMessage = (ImageView) this.findViewById(R.id.ivSendMessage);
        llFriendAction = (LinearLayout) this.findViewById(R.id.llFriendAction);
        ivFriendAction = (ImageView) this.findViewById(R.id.ivFriendAction);
        tvFriendAction = (TextView) this.findViewById(R.id.tvFriendAction);
        vBorder = this.findViewById(R.id.vBorder);
        tvHeight = (TextView) this.findViewById(R.id.tvHeight);
        tvWeight = (TextView) this.findViewById(R.id.tvWeight);
        tvAge = (TextView) this.findViewById(R.id.tvAge);
        gvTags = (GridView) this.findViewById(R.id.gvTags);
        RelativeLayout rlMyGames = (RelativeLayout) this.findViewById(R.id.rlMyGames);
        RelativeLayout rlMyGyms = (RelativeLayout) this.findViewById(R.id.rlMyGyms);
        FrameLayout layout = (FrameLayout) this.findViewById(R.id.flBottom);
        View line = this.findViewById(R.id.line);
        ImageView ivBack = (ImageView) this.findViewById(R.id.ivBack);

        tvReachJump = (TextView) findViewById(R.id.tv_reach_jump);
        tvArmspan = (TextView) findViewById(R.id.tv_armspan);
        tvTrainingYear = (TextView) findViewById(R.id.tv_training_year);
        tvStarts = (TextView) findViewById(R.id.tv_starts);
        tvSupportTeam = (TextView) findViewById(R.id.tv_support_team);
        tvEquipment = (TextView) findViewById(R.id.tv_equipment);

        rlStarts = (RelativeLayout) findViewById(R.id.rl_stars);
        rlSupportTeam = (RelativeLayout) findViewById(R.id.rl_support_team);
        rlEquipment = (RelativeLayout) findViewById(R.id.rl_equipment);


        // All five clickable views share this activity as listener, so any new clickable view also
        // needs a case in onClick.
        ivBack.setOnClickListener(this);
        llSendMessage.setOnClickListener(this);
        llFriendAction.setOnClickListener(this);
        rlMyGames.setOnClickListener(this);
        rlMyGyms.setOnClickListener(this);

    }

    /**
     * Reads the contact id and, for a valid id, the saved user whose token getContactInfo sends.
     */
    private void initData() {
        contactId = getIntent().getLongExtra(PARAM_CONTACT_ID, -1);

        // A negative id, including the -1 default, only shows an alert; the activity stays open
        // and user is not read.
        if (contactId < 0) {
            DidaDialogUtils.showAlert(this, R.string.str_data_error);
        } else {
            // The same key is read again in showContactInfo to decide whether the viewed profile
            // is the viewer's own.
            user = SPUtil.getObject("1019", User.class);
        }

    }

    @Override
    public void onPanelClosed(int featureId, Menu menu) {
        super.onPanelClosed(featureId, menu);
    }

    /**
     * Requests the contact with the saved token and observes on the main thread so callbacks can
     * touch views. On success it stores the item and redraws. On error the old contact and screen
     * stay as they were.
     */
    private void getContactInfo() {

        // The dialog is built once on the first call and shown again on later calls such as a
        // refresh after deleting a friend.
        if (waitingDlg == null) {
            waitingDlg = DidaDialogUtils.showWaitingDialog(this);
        } else {
            waitingDlg.show();
        }

        UserApiService api = RestClient.getUserApiService();
        // Empty token when no user is saved, so the request is still sent for a visitor.
        String token = "";
        if (user != null) {
            token = user.getToken();
        }
        api.getContact(token, contactId)
                .compose(RxJavaHelper.observeOnMainThread())
                .subscribe(new RxSubscriber<ResponseGetContact>(this) {
                    @Override
                    public void onSuccess(ResponseGetContact t) {
                        waitingDlg.dismiss();
                        contact = t.getItem();
                        showContactInfo();
                    }

                    @Override
                    public void onError(Throwable e) {
                        // The base subscriber handles the error; only the dialog is closed here.
                        super.onError(e);
                        waitingDlg.dismiss();
                    }
                })
        ;
    }

    /**
     * Fills the header, sports grade, action buttons, body stats, optional text rows and tag grid
     * from the loaded contact.
     */
    private void showContactInfo() {

        ImageLoader.getInstance().displayPortrait(sdvPortrait, contact.getPictureUrl());
        // The location text is the localized prefix joined to the position name; Java string
        // concatenation turns a null name into the text null.
        tvGameLocation.setText((App.getInstance().getString(R.string.str_game_location) + contact.getPositionName()));
        tvName.setText(contact.getNameToDisplay());

        // Only verify type 4 shows the badge; every other value hides it with GONE.
        if (4 == contact.getVerifyType()) {
            ivCertified.setVisibility(View.VISIBLE);
        } else {
            ivCertified.setVisibility(View.GONE);
        }

        // Gender 0 selects my_icon_felame and gender 1 selects my_icon_male. Any other value sets
        // the unknown icon but hides the view.
        switch (contact.getGender()) {
            case 0:
                ivGender.setImageResource(R.drawable.my_icon_felame);
                ivGender.setVisibility(View.VISIBLE);
                break;
            case 1:
                ivGender.setImageResource(R.drawable.my_icon_male);
                ivGender.setVisibility(View.VISIBLE);
                break;
            default:
                ivGender.setImageResource(R.drawable.my_icon_unknow_gender);
                ivGender.setVisibility(View.GONE);
                break;
        }


        // sports type 0 is basketball
        SportsTag sportsTag = contact.getSportsLevel(0);
        // Title plus level name is shown only when both the tag and its name exist; a missing tag
        // and a null name fall back to the same default text.
        if (null != sportsTag) {   //处理篮球为空的情况
            if (null != sportsTag.getLevelName()) {
                tvBasketballSportsGrade.setText(getString(R.string.str_sport_level_title) + sportsTag.getLevelName());
            } else {
                tvBasketballSportsGrade.setText(getString(R.string.str_sport_level_default));
            }
        } else {
            tvBasketballSportsGrade.setText(getString(R.string.str_sport_level_default));
        }

        // hide the message and friend actions when viewing one's own profile
        if (SPUtil.getObject("1019", User.class) == null || DidaLoginUtils.getCurrentID() != contactId) {

            // Reached when no user is saved or the logged-in id differs from contactId, for
            // example current id 7 and contactId 12.
            llSendMessage.setVisibility(View.VISIBLE);
            llFriendAction.setVisibility(View.VISIBLE);
            vBorder.setVisibility(View.VISIBLE);
            ivSendMessage.setImageResource(R.drawable.ic_send_message);
            // Remove is offered only when isFriend is true and friend state is 2. Any other
            // combination offers add, including a friend with state 1. onClick uses the same test,
            // so the label and the action agree.
            if (contact.isFriend() && 2 == contact.getFriendState()) {
                ivFriendAction.setImageResource(R.drawable.ic_remove_friend);
                tvFriendAction.setText(R.string.str_remove_friend);
            } else {
                ivFriendAction.setImageResource(R.drawable.ic_add_friend);
                tvFriendAction.setText(R.string.str_add_friend);
            }
        } else {
            // Own profile: both actions and their border are hidden, so onClick cannot reach the
            // friend or message branches.
            llSendMessage.setVisibility(View.GONE);
            llFriendAction.setVisibility(View.GONE);
            vBorder.setVisibility(View.GONE);
        }

        if (contact != null) {

            tvHeight.setText(contact.getHeightString());
            tvWeight.setText(contact.getWeightString());
            tvAge.setText(contact.getAgeString());
            tvReachJump.setText(contact.getReachJumpString());
            tvArmspan.setText(contact.getArmspanString());
            tvTrainingYear.setText(contact.getTrainingYearString());

            tvStarts = (TextView) this.findViewById(R.id.tv_starts);
            tvSupportTeam = (TextView) this.findViewById(R.id.tv_support_team);
            tvEquipment = (TextView) this.findViewById(R.id.tv_equipment);

            String starts = contact.getStars();
            String supportTeam = contact.getSupportTeam();
            String equipment = contact.getEquipment();

            // TextUtils.isEmpty treats null and "" alike, so either one hides the whole row
            // instead of showing an empty label.
            if (TextUtils.isEmpty(starts)) {
                rlStarts.setVisibility(View.GONE);
            } else {
                rlStarts.setVisibility(View.VISIBLE);
                tvStarts.setText(starts);
            }

            if (TextUtils.isEmpty(supportTeam)) {
                rlSupportTeam.setVisibility(View.GONE);
            } else {
                rlSupportTeam.setVisibility(View.VISIBLE);
                tvSupportTeam.setText(supportTeam);
            }

            if (TextUtils.isEmpty(equipment)) {
                rlEquipment.setVisibility(View.GONE);
            } else {
                rlEquipment.setVisibility(View.VISIBLE);
                tvEquipment.setText(equipment);
            }

        }


        // Each tag becomes a one-entry map keyed by tvSportsTag, matching the adapter's
        // from-array. With no basketball tag or no tag list, the grid gets an empty list.
        ArrayList<HashMap<String, String>> arrayList = new ArrayList<>();
        if (null != sportsTag && null != sportsTag.getSportTypeTags()) {
            List<Tag> tags = sportsTag.getSportTypeTags();
            for (Tag item : tags) {
                HashMap<String, String> map = new HashMap<>();
                map.put("tvSportsTag", item.getLabel());
                arrayList.add(map);
            }

        }

        // SimpleAdapter copies each map's tvSportsTag value into the R.id.tvSportsTag view of a
        // grid_item_sports_tag row.
        SimpleAdapter simpleAdapter = new SimpleAdapter(
                this,
                arrayList,
                R.layout.grid_item_sports_tag,
                new String[]{"tvSportsTag"},
                new int[]{R.id.tvSportsTag}
        );
        gvTags.setAdapter(simpleAdapter);
        // Sets the grid height from its children, passing 4 and an 8dp spacing converted to
        // pixels; it has to run after setAdapter so the children exist.
        DidaUiUtils.setGridViewHeightBasedOnChildren(gvTags, 4, DeviceUtils.dp2px(this, 8.0F));


    }

    /**
     * Dispatches on view id. Message and friend actions send a logged-out viewer to login first.
     */
    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.ivBack:
                this.finish();
                break;
            case R.id.rlMyGames:
                Intent intentGame = new Intent(this, MyGamesTabActivity.class);
                startActivity(intentGame);
                break;
            case R.id.rlMyGyms:
                Intent intentGym = new Intent(this, MyGymsTabActivity.class);
                startActivity(intentGym);
                break;
            case R.id.llSendMessage:
                // The chat opens with the contact id as a string and the display name as title.
                // Nothing happens when RongIM.getInstance() returns null.
                if (DidaLoginUtils.isLogin()) {
                    if (RongIM.getInstance() != null) {
                        RongIM.getInstance().startPrivateChat(this, String.valueOf(contact.getId()), contact.getNameToDisplay());
                    }
                } else {
                    DidaLoginUtils.login(this);
                }
                break;
            case R.id.llFriendAction:
                if (!DidaLoginUtils.isLogin()) {
                    DidaLoginUtils.login(this);
                } else {
                    // Me API client built with the current login token; final so the confirmation
                    // listener can capture it.
                    final MeApiService api = RestClient.getMeApiService(DidaLoginUtils.getToken());

                    if (contact.isFriend() && 2 == contact.getFriendState()) {
                        // Runs only after the user confirms. It closes the confirmation, shows the
                        // waiting dialog and sends the delete.
                        DidaDialogUtils.OnClickListener okListener = new DidaDialogUtils.OnClickListener() {

                            @Override
                            public void onClick(Dialog dialog) {
                                dialog.dismiss();
                                if (waitingDlg == null) {
                                    waitingDlg = DidaDialogUtils.showWaitingDialog(ContactActivity.this);
                                } else {
                                    waitingDlg.show();
                                }


                                // deleteFriend takes the logged-in user's id first and the contact
                                // id second.
                                api.deleteFriend(DidaLoginUtils.getCurrentID(), contactId)
                                        .compose(RxJavaHelper.observeOnMainThread())
                                        .subscribe(new RxSubscriber<Result<String>>(ContactActivity.this) {
                                            @Override
                                            public void onSuccess(Result<String> t) {
                                                waitingDlg.dismiss();
                                                // Reloading the profile redraws the friend button
                                                // from fresh friend state. The DELECTFRIEND event
                                                // goes to any EventBus subscriber tracking friend
                                                // changes.
                                                getContactInfo();

                                                EventBus.getDefault().post(FriendEvent.DELECTFRIEND);
                                            }

                                            @Override
                                            public void onError(Throwable e) {
                                                super.onError(e);
                                                waitingDlg.dismiss();
                                            }
                                        })
                                ;
                            }
                        };

                        // Confirmation box using the relieve-friend text with an empty second
                        // text; only the OK listener is given, and the other listeners are null.
                        DidaDialogUtils.showMessageBox(this, App.getInstance().getString(R.string.str_relieve_friend), "", null, null, okListener, null);
                    } else {
                        if (waitingDlg == null) {
                            waitingDlg = DidaDialogUtils.showWaitingDialog(this);
                        } else {
                            waitingDlg.show();
                        }

                        // The add request carries only the contact id in the path and an empty
                        // body.
                        api.requestToAddFriend(contactId, new RequestEmpty())
                                .compose(RxJavaHelper.observeOnMainThread()).subscribe(new RxSubscriber<Result<String>>(this) {
                            @Override
                            public void onSuccess(Result<String> t) {
                                waitingDlg.dismiss();
                                DidaDialogUtils.showAlert(ContactActivity.this, "添加好友申请已发出");
                                // Keeps the add icon, switches the label to apply-sent and
                                // disables the row so later taps are ignored; no code in this
                                // class enables it again.
                                ivFriendAction.setImageResource(R.drawable.ic_add_friend);
                                tvFriendAction.setText(R.string.str_apply_send);
                                llFriendAction.setEnabled(false);
                            }

                            @Override
                            public void onError(Throwable e) {
                                super.onError(e);
                                waitingDlg.dismiss();
                            }
                        });


                    }
                }
                break;
        }
    }

    /**
     * Reloads only for REQUEST_LOGIN_CODE with RESULT_OK; a cancelled login or any other request
     * code leaves the screen unchanged.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == DidaLoginUtils.REQUEST_LOGIN_CODE && resultCode == RESULT_OK) {
            Refresh();
        }
    }

    /**
     * Re-reads the saved user so the new token is sent, then fetches again. showContactInfo then
     * re-checks whether the profile is the viewer's own under the new login.
     */
    private void Refresh() {
        initData();
        getContactInfo();
    }
}

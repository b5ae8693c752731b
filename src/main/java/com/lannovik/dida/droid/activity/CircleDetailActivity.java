/*
 * Shows one circle's details, loaded by the id passed in the launching intent, and offers actions
 * that depend on the user's member role. onCreate binds the views, reads the id, token and stored
 * user, then requests the circle. Once the circle arrives, its games and members are requested and
 * rendered into their own views. The loaded circle, the ids and one reused waiting dialog are
 * shared by the fetch callbacks, the click handler and the quit flow. Edits, logins, member quits
 * and kicked-member events re-run fetchCircleDetails, while a game-creation result is posted into
 * the circle's group chat instead.
 */
package com.lannovik.dida.droid.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.lannovik.dida.droid.R;
import com.lannovik.dida.droid.app.App;
import com.lannovik.dida.droid.app.DidaBaseActivity;
import com.lannovik.dida.droid.bean.CircleDetail;
import com.lannovik.dida.droid.bean.CircleMember;
import com.lannovik.dida.droid.bean.Game;
import com.lannovik.dida.droid.bean.LocationInfo;
import com.lannovik.dida.droid.bean.User;
import com.lannovik.dida.droid.eventbus.CircleDetailEvent;
import com.lannovik.dida.droid.rest.RestClient;
import com.lannovik.dida.droid.rest.Result;
import com.lannovik.dida.droid.rest.RxJavaHelper;
import com.lannovik.dida.droid.rest.RxSubscriber;
import com.lannovik.dida.droid.rest.model.ResponseGetCircle;
import com.lannovik.dida.droid.rest.model.ResponseGetCircleMember;
import com.lannovik.dida.droid.rest.model.ResponseGetGames;
import com.lannovik.dida.droid.rest.service.CircleApiService;
import com.lannovik.dida.droid.thirdplatform.fresco.ImageLoader;
import com.lannovik.dida.droid.thirdplatform.rongcloud.DidaRichContentMessage;
import com.lannovik.dida.droid.thirdplatform.rongcloud.MessageCallback;
import com.lannovik.dida.droid.thirdplatform.rongcloud.RCManager;
import com.lannovik.dida.droid.thirdplatform.umeng.UmengManager;
import com.lannovik.dida.droid.util.DidaDialogUtils;
import com.lannovik.dida.droid.util.DidaLoginUtils;
import com.lannovik.dida.droid.util.DidaTextUtils;
import com.lannovik.dida.droid.util.PicassoRoundTransformation;
import com.lannovik.dida.droid.util.SPUtil;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import io.rong.eventbus.EventBus;
import io.rong.imkit.RongIM;
import io.rong.imlib.model.Conversation;

import java.util.List;

/**
 * Registers itself as the click listener of every tappable view, so onClick dispatches by view id.
 */
public class CircleDetailActivity extends DidaBaseActivity implements View.OnClickListener {

    /**
     * Intent extra key for the circle id, read as a long; when it is absent, circleId stays -1.
     */
    public static final String PARAM_CIRCLE_ID = "circle_id";
    /**
     * Request code for the edit screen; a RESULT_OK return triggers a refetch of the details.
     */
    private static final int REQUEST_EDIT_CIRCLE = 102;
    /**
     * Result extra key under which onActivityResult reads the created Game back from the
     * create-game screens.
     */
    public static final String PARAM_GAME_DETAIL = "chat_game_detail";
    /**
     * Request code shared by both create-game screens; their Game result is forwarded to the group
     * chat.
     */
    private static final int REQUEST_CREATE_CIRCLE_GAME = 103;

    /**
     * Divider toggled together with the member-only action buttons.
     */
    private View vBorder;
    private SimpleDraweeView sdvCirclePortrait;
    private TextView tvCircleName;
    private TextView tvAvgAge;
    private TextView tvAvgHeight;
    private RelativeLayout rlCircleOwner;
    private SimpleDraweeView sdvCircleOwnerPortrait;
    private TextView tvCircleOwnerName;
    private RelativeLayout rlCircleGame;
    private TextView tvCircleGameName;
    private ImageView ivCirCleMemberMore;
    private LinearLayout llCircleMember;
    /**
     * Up to three member avatar slots, filled in list order; the ellipsis image marks that more
     * than three members were returned.
     */
    private ImageView ivCircleMemberFirst;
    private ImageView ivCircleMemberSecond;
    private ImageView ivCircleMemberThird;
    private ImageView ivCircleMemberEllipsis;
    private TextView tvMemberCnt;
    private RelativeLayout rlAddress;
    private TextView tvCircleDistance;
    private TextView tvCircleAddress;
    private TextView tvCircleDescription;
    private RelativeLayout rlCircleShare;
    private Button bCircleQuit;
    private TextView tvCircleDetailBack;
    private TextView tvEditCircleDetail;
    private LinearLayout llJoinCircle;
    private LinearLayout llSendMessage;
    private LinearLayout llCreateGame;
    /**
     * Container whose background is replaced through target by the group picture, or by a default
     * picture on failure.
     */
    private FrameLayout flGroupPortrait;

    /**
     * Null until the first successful fetch with a non-null item; most click handlers check it
     * before reading its fields.
     */
    private CircleDetail circle;
    /**
     * Holds -1 when the intent carries no id; that value is still passed to every request.
     */
    private long circleId;

    private CircleApiService api;

    /**
     * Latest results of the game and member requests, replaced on each refresh.
     */
    private List<Game> gameList;
    private List<CircleMember> circleMemberList;
    /**
     * User read from storage in initData; when it is null, quitCircle shows an alert instead of
     * calling exitCircle.
     */
    private User user;
    /**
     * Single waiting dialog shared by every request on this screen; it is created on first use and
     * re-shown afterwards.
     */
    private Dialog waitingDlg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_circle_detail);
        // Views must be bound before the fetch callbacks write into them. initData must run before
        // fetchCircleDetails because it creates api and sets circleId.
        initView();
        initData();
        fetchCircleDetails();
        // Paired with unregister in onDestroy; while this activity is registered,
        // CircleDetailEvent posts reach onEventMainThread.
        EventBus.getDefault().register(this);
    }

    /**
     * Binds every view field by id and routes all clickable views to onClick; it must run before
     * any show method touches the fields.
     */
    private void initView() {
        flGroupPortrait = (FrameLayout) findViewById(R.id.flGroupPortrait);
        sdvCirclePortrait = (SimpleDraweeView) findViewById(R.id.sdv_circle_detail_portrait);
        tvCircleName = (TextView) findViewById(R.id.tvCircleName);
        tvAvgAge = (TextView) findViewById(R.id.tvAvgAge);
        tvAvgHeight = (TextView) findViewById(R.id.tvAvgHeight);
        rlCircleOwner = (RelativeLayout) findViewById(R.id.rlCircleOwner);
        sdvCircleOwnerPortrait = (SimpleDraweeView) findViewById(R.id.sdv_circle_owner_portrait);
        tvCircleOwnerName = (TextView) findViewById(R.id.tvCircleOwnerName);
        rlCircleGame = (RelativeLayout) findViewById(R.id.rlCircleGame);
        tvCircleGameName = (TextView) findViewById(R.id.tvCircleGameName);
        ivCirCleMemberMore = (ImageView) findViewById(R.id.ivCirCleMemberMore);
        llCircleMember = (LinearLayout) findViewById(R.id.llCircleMember);
        ivCircleMemberFirst = (ImageView) findViewById(R.id.ivCircleMemberFirst);
        ivCircleMemberSecond = (ImageView) findViewById(R.id.ivCircleMemberSecond);
        ivCircleMemberThird = (ImageView) findViewById(R.id.ivCircleMemberThird);
        ivCircleMemberEllipsis = (ImageView) findViewById(R.id.ivCircleMemberEllipsis);
        tvMemberCnt = (TextView) findViewById(R.id.tvMemberCnt);
        rlAddress = (RelativeLayout) findViewById(R.id.rlAddress);
        tvCircleDistance = (TextView) findViewById(R.id.tvCircleDistance);
        tvCircleAddress = (TextView) findViewById(R.id.tvCircleAddress);
        tvCircleDescription = (TextView) findViewById(R.id.tvCircleDescription);
        rlCircleShare = (RelativeLayout) findViewById(R.id.rlCircleShare);
        bCircleQuit = (Button) findViewById(R.id.bCircleQuit);
        llJoinCircle = (LinearLayout) findViewById(R.id.llJoinCircle);
        llSendMessage = (LinearLayout) findViewById(R.id.llSendMessage);
        llCreateGame = (LinearLayout) findViewById(R.id.llCreateGame);
        tvCircleDetailBack = (TextView) findViewById(R.id.tv_circle_detail_back);
        tvEditCircleDetail = (TextView) findViewById(R.id.tv_edit_circle_detail);
        vBorder = findViewById(R.id.vBorder);

        llCircleMember.setOnClickListener(this);
        tvCircleDetailBack.setOnClickListener(this);
        tvEditCircleDetail.setOnClickListener(this);
        rlCircleOwner.setOnClickListener(this);
        rlCircleGame.setOnClickListener(this);
        ivCirCleMemberMore.setOnClickListener(this);
        rlAddress.setOnClickListener(this);
        rlCircleShare.setOnClickListener(this);
        bCircleQuit.setOnClickListener(this);
        llJoinCircle.setOnClickListener(this);
        llSendMessage.setOnClickListener(this);
        llCreateGame.setOnClickListener(this);
    }

    /**
     * Resets circleId to -1 before reading the extra, so a later call from Refresh falls back the
     * same way. api is rebuilt with the current token, which is why Refresh calls this after a
     * login.
     */
    private void initData() {
        circleId = -1L;
        api = RestClient.getCircleApiService(DidaLoginUtils.getToken());
        if (null != getIntent() && getIntent().hasExtra(PARAM_CIRCLE_ID)) {
            circleId = getIntent().getLongExtra(PARAM_CIRCLE_ID, -1L);
        }

        // Reads the stored user under a fixed key; the result may be null, and quitCircle handles
        // that case.
        user = SPUtil.getObject("1019", User.class);
    }

    /**
     * Shows the shared waiting dialog, then requests the circle. On success it dismisses the
     * dialog, stores the item and, only when the item is non-null, renders it and starts the game
     * and member requests. A null item leaves the previous screen content as it was. Errors
     * dismiss the dialog before the base subscriber's own error handling runs.
     */
    private void fetchCircleDetails() {
        // The first call creates the dialog through the helper and later calls re-show the same
        // instance, so repeated refreshes reuse one dialog.
        if (null == waitingDlg) {
            waitingDlg = DidaDialogUtils.showWaitingDialog(this);
        } else {
            waitingDlg.show();
        }
        api.getCircle(circleId)
                .compose(RxJavaHelper.<ResponseGetCircle>observeOnMainThread())
                .subscribe(new RxSubscriber<ResponseGetCircle>(this) {
            @Override
            public void onSuccess(ResponseGetCircle reponse) {
                // The dialog is shared with other requests, so it is dismissed only while it is
                // still showing.
                if (waitingDlg.isShowing()) {
                    waitingDlg.dismiss();
                }
                circle = reponse.getItem();
                if (null != circle) {
                    showCircleDetail();
                    // The game and member requests start only after the circle arrives, and
                    // showCircleMembers reads its counts from circle, so this order is needed.
                    fetchCircleGame();
                    fetchCircleMembers();
                }
            }

            @Override
            public void onError(Throwable retrofitError) {
                if (waitingDlg.isShowing()) {
                    waitingDlg.dismiss();
                }
                super.onError(retrofitError);
            }
        });
    }

    /**
     * Requests the circle's games with an empty second argument and shows the first one. Errors
     * are ignored, so the game label keeps whatever it showed before.
     */
    private void fetchCircleGame() {
        api.getGamesByCircle(circleId, "")
                .compose(RxJavaHelper.<ResponseGetGames>observeOnMainThread())
                .subscribe(new RxSubscriber<ResponseGetGames>(this) {
            @Override
            public void onSuccess(ResponseGetGames reponse) {
                gameList = reponse.getItems();
                showCircleGame();
            }

            @Override
            public void onError(Throwable error) {

            }
        });
    }

    /**
     * Requests members in the normal state, passing 1, 10 and two nulls, and renders them. Errors
     * are ignored, so the avatar row stays as it was.
     */
    private void fetchCircleMembers() {

        api.getCircleMembers(circleId, CircleApiService.CIRCLE_MEMBER_STATE_NORMAL,
                1, 10, null, null)
                .compose(RxJavaHelper.<ResponseGetCircleMember>observeOnMainThread())
                .subscribe(new RxSubscriber<ResponseGetCircleMember>(this) {
                    @Override
                    public void onSuccess(ResponseGetCircleMember reponse) {
                        circleMemberList = reponse.getItems();
                        showCircleMembers();
                    }

                    @Override
                    public void onError(Throwable error) {

                    }
                });
    }

    /**
     * Fills the header, owner, location and description views from circle, then switches the
     * action buttons by memberRole.
     */
    private void showCircleDetail() {
        if (null != circle) {
            String groupPortrait = circle.getGroupPictureUrl();
            if (!TextUtils.isEmpty(groupPortrait)) {
                // Loads the group picture into target, which sets it as the background of
                // flGroupPortrait. An empty url skips the load and keeps the current background.
                Picasso.with(this).load(groupPortrait).into(target);
            }
            ImageLoader.getInstance().displayPortrait(sdvCirclePortrait, circle.getPictureUrl());
            tvCircleName.setText(circle.getName());
            tvAvgAge.setText(getString(R.string.str_avg_age, circle.getAvgAge()));
            tvAvgHeight.setText(getString(R.string.str_avg_height, circle.getAvgHeight()));

            ImageLoader.getInstance().displayPortrait(sdvCircleOwnerPortrait, circle.getOwnerPictureUrl());
            tvCircleOwnerName.setText(circle.getOwnerName());

            // Distance is shown only when a stored location exists under this fixed key; otherwise
            // the distance view keeps its previous text.
            LocationInfo location = SPUtil.getObject("1015", LocationInfo.class);
            if (null != location) {
                String distance = DidaTextUtils.getDistanceString(location.getLatitude(), location.getLongitude(), circle.getLatitude(), circle.getLongitude());
                tvCircleDistance.setText(distance);
            }
            tvCircleAddress.setText(App.getInstance().getResources().getString(R.string.str_nearby, circle.getAddress()));
            // A null or empty description falls back to a placeholder string resource.
            if (TextUtils.isEmpty(circle.getDescription())) {
                tvCircleDescription.setText(R.string.str_circle_description);
            } else {
                tvCircleDescription.setText(circle.getDescription());
            }
            // role -1: not a member, 2: creator
            if (-1 == circle.getMemberRole()) {
                // Non-members see only the join entry; the quit, message and create-game buttons
                // and the divider are hidden.
                llJoinCircle.setVisibility(View.VISIBLE);
                bCircleQuit.setVisibility(View.GONE);
                llSendMessage.setVisibility(View.GONE);
                llCreateGame.setVisibility(View.GONE);
                vBorder.setVisibility(View.GONE);
            } else if (2 == circle.getMemberRole()) {
                // Creator: the quit button gets the dissolve label, and quitCircle dissolves the
                // circle instead of exiting for this role.
                llJoinCircle.setVisibility(View.GONE);
                bCircleQuit.setVisibility(View.VISIBLE);
                bCircleQuit.setText(getString(R.string.str_circle_quit_del));
                llSendMessage.setVisibility(View.VISIBLE);
                llCreateGame.setVisibility(View.VISIBLE);
                vBorder.setVisibility(View.VISIBLE);
            } else {
                // Any other role, including 1, gets the member actions with the plain quit label.
                llJoinCircle.setVisibility(View.GONE);
                bCircleQuit.setVisibility(View.VISIBLE);
                bCircleQuit.setText(getString(R.string.str_circle_quit));
                llSendMessage.setVisibility(View.VISIBLE);
                llCreateGame.setVisibility(View.VISIBLE);
                vBorder.setVisibility(View.VISIBLE);
            }

            // These two entries are only set visible here; any other visibility they have comes
            // from the layout.
            if (2 == circle.getMemberRole()) {
                tvEditCircleDetail.setVisibility(View.VISIBLE);
            }

            if (-1 != circle.getMemberRole()) {
                ivCirCleMemberMore.setVisibility(View.VISIBLE);
            }
        }
    }

    //显示正在比赛
    private void showCircleGame() {
        // Falls back to the add-game prompt when the list is null, empty or starts with a null
        // entry; only the first game's name is shown.
        if (null != gameList && !gameList.isEmpty() && gameList.get(0) != null) {
            tvCircleGameName.setText(gameList.get(0).getName());
        } else {
            tvCircleGameName.setText(R.string.str_add_game);
        }
    }

    //显示前3名成员
    private void showCircleMembers() {
        // All three avatars are hidden first, so a refresh that returns fewer members does not
        // leave earlier avatars visible.
        ivCircleMemberFirst.setVisibility(View.GONE);
        ivCircleMemberSecond.setVisibility(View.GONE);
        ivCircleMemberThird.setVisibility(View.GONE);

        // With a null or empty list, the avatars stay hidden and the count text and ellipsis keep
        // their previous state.
        if (null != circleMemberList && !circleMemberList.isEmpty()) {

            // The counts come from circle, not from the list size. With memberCnt 12 and insideCnt
            // 5, the three format arguments are 12, 5 and 7.
            tvMemberCnt.setText(getString(R.string.str_circle_member_detail, circle.getMemberCnt(),
                    circle.getInsideCnt(), circle.getMemberCnt() - circle.getInsideCnt()));

            //判断显示的个数
            if (circleMemberList.size() > 3) {
                ivCircleMemberEllipsis.setVisibility(View.VISIBLE);
            } else {
                ivCircleMemberEllipsis.setVisibility(View.GONE);
            }

            // Fills as many slots as the list allows, up to three. A list of 5 fills all three and
            // shows the ellipsis, a list of 2 fills the first two, and a list of 1 fills only the
            // first. A slot becomes visible only when its member is non-null and has a non-empty
            // picture url; Picasso then fits the image and rounds it.
            if (circleMemberList.size() > 2) {
                if (null != circleMemberList.get(0)) {
                    String circleMemberFirst = circleMemberList.get(0).getPictureUrl();
                    if (!TextUtils.isEmpty(circleMemberFirst)) {
                        ivCircleMemberFirst.setVisibility(View.VISIBLE);
                        Picasso.with(this).load(circleMemberFirst).fit().transform(new PicassoRoundTransformation()).into(ivCircleMemberFirst);
                    }
                }

                if (null != circleMemberList.get(1)) {
                    String circleMemberSecond = circleMemberList.get(1).getPictureUrl();
                    if (!TextUtils.isEmpty(circleMemberSecond)) {
                        ivCircleMemberSecond.setVisibility(View.VISIBLE);
                        Picasso.with(this).load(circleMemberSecond).fit().transform(new PicassoRoundTransformation()).into(ivCircleMemberSecond);
                    }
                }

                if (null != circleMemberList.get(2)) {
                    String circleMemberThird = circleMemberList.get(2).getPictureUrl();
                    if (!TextUtils.isEmpty(circleMemberThird)) {
                        ivCircleMemberThird.setVisibility(View.VISIBLE);
                        Picasso.with(this).load(circleMemberThird).fit().transform(new PicassoRoundTransformation()).into(ivCircleMemberThird);
                    }
                }
            } else if (circleMemberList.size() > 1) {
                if (null != circleMemberList.get(0)) {
                    String circleMemberFirst = circleMemberList.get(0).getPictureUrl();
                    if (!TextUtils.isEmpty(circleMemberFirst)) {
                        ivCircleMemberFirst.setVisibility(View.VISIBLE);
                        Picasso.with(this).load(circleMemberFirst).fit().transform(new PicassoRoundTransformation()).into(ivCircleMemberFirst);
                    }
                }

                if (null != circleMemberList.get(1)) {
                    String circleMemberSecond = circleMemberList.get(1).getPictureUrl();
                    if (!TextUtils.isEmpty(circleMemberSecond)) {
                        ivCircleMemberSecond.setVisibility(View.VISIBLE);
                        Picasso.with(this).load(circleMemberSecond).fit().transform(new PicassoRoundTransformation()).into(ivCircleMemberSecond);
                    }
                }
            } else {
                if (null != circleMemberList.get(0)) {
                    String circleMemberFirst = circleMemberList.get(0).getPictureUrl();
                    if (!TextUtils.isEmpty(circleMemberFirst)) {
                        ivCircleMemberFirst.setVisibility(View.VISIBLE);
                        Picasso.with(this).load(circleMemberFirst).fit().transform(new PicassoRoundTransformation()).into(ivCircleMemberFirst);
                    }
                }
            }
        }

    }


    @Override
    public void onClick(View view) {
        // Dispatches by view id for each listener set in initView.
        switch (view.getId()) {
            case R.id.tv_circle_detail_back:
                finish();
                break;
            case R.id.tv_edit_circle_detail:
                // Opens the create screen in edit mode with the loaded circle; a RESULT_OK return
                // refetches the details through onActivityResult.
                Intent intent = new Intent(this, CreateCircleActivity.class);
                intent.putExtra("param_is_edit", true);
                intent.putExtra("param_circle_instance", circle);
                startActivityForResult(intent, REQUEST_EDIT_CIRCLE);
                break;

            case R.id.rlCircleOwner: //创建者信息
                UmengManager.getInstance().customEvent(this, "circle_detail_creater_info");
                //跳到个人详情
                if (null != circle) {
                    DidaLoginUtils.gotoContactDetailActivity(this, circle.getOwnerId());
                }
                break;
            case R.id.rlCircleGame: //战队正在争霸
                UmengManager.getInstance().customEvent(this, "circle_detail_game");
                if (null != circle) {
                    Intent circleOfGameIntent = new Intent(this, CircleOfGameActivity.class);
                    // Passes circle.getId() from the loaded circle, while the member, join and
                    // chat entries use circleId from the intent.
                    circleOfGameIntent.putExtra(CircleOfGameActivity.TEAMID, circle.getId());
                    startActivity(circleOfGameIntent);
                }
                break;
            case R.id.ivCirCleMemberMore: //显示用户列表更多
                UmengManager.getInstance().customEvent(this, "circle_detail_invitation_friend");
                //邀请好友

                if (null != circle) {
                    Intent memberInvite = new Intent(this, InviteFriendActivity.class);
                    memberInvite.putExtra(InviteFriendActivity.PARAME_GROUP_ID, circle.getId());
                    memberInvite.putExtra(InviteFriendActivity.PARAME_GROUP_NAME, circle.getName());
                    memberInvite.putExtra(InviteFriendActivity.PARAME_GROUP_PHOTO, circle.getPictureUrl());
                    startActivity(memberInvite);
                }
                break;
            case R.id.llCircleMember:
                UmengManager.getInstance().customEvent(this, "circle_detail_member");
                if (null != circle) {
                    // Roles 2 and 1 open the member list with the creator flag set; other roles
                    // open it without the flag.
                    Intent CircleMembersIntent = new Intent(this, CircleMembersActivity.class);
                    CircleMembersIntent.putExtra(CircleMembersActivity.TEAMID, circleId);
                    if (2 == circle.getMemberRole() || circle.getMemberRole() == 1) {
                        CircleMembersIntent.putExtra(CircleMembersActivity.ISCREATER, true);
                    }
                    startActivity(CircleMembersIntent);
                }
                break;
            case R.id.rlCircleShare: //战队分享
                //分享信息
                if (null != circle) {
                    // Opens the same invite screen as the member-more icon, but without the
                    // picture url.
                    Intent circleShare = new Intent(this, InviteFriendActivity.class);
                    circleShare.putExtra(InviteFriendActivity.PARAME_GROUP_ID, circle.getId());
                    circleShare.putExtra(InviteFriendActivity.PARAME_GROUP_NAME, circle.getName());
                    startActivity(circleShare);
                }
                break;
            case R.id.bCircleQuit: //退出战队
                quitCircle();
                break;
            case R.id.llSendMessage://发消息
                // The group chat id is circleId as text, and the title is empty if the circle has
                // not loaded yet. Nothing happens when the chat instance is null.
                String teamName = "";
                if (null != circle) {
                    teamName = circle.getName();
                }
                if (null != RongIM.getInstance()) {
                    RongIM.getInstance().startGroupChat(CircleDetailActivity.this, String.valueOf(circleId), teamName);
                }
                break;
            case R.id.llCreateGame://组局
                // Offers the items of the create_game_only array. Index 0 opens the in-circle
                // screen and index 1 the create-game screen; both carry the circle id and a
                // send-message flag, and both return a Game that onActivityResult posts into the
                // group chat. Other indexes do nothing.
                AlertDialog alertDialog = new AlertDialog.Builder(this).setTitle(R.string.str_create_game)
                        .setItems(R.array.create_game_only, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent publicIntent;
                                switch (which) {
                                    case 0:
                                        publicIntent = new Intent(CircleDetailActivity.this, TodayGameActivity.class); //组内约
                                        publicIntent.putExtra("param_send_message", true);
                                        publicIntent.putExtra("param_game_circle_id", circleId);
                                        startActivityForResult(publicIntent, REQUEST_CREATE_CIRCLE_GAME);
                                        break;
                                    case 1:
                                        publicIntent = new Intent(CircleDetailActivity.this, CreateGameActivityFirst.class); //发起约球
                                        publicIntent.putExtra("param_send_message", true);
                                        publicIntent.putExtra("param_game_circle_id", circleId);
                                        startActivityForResult(publicIntent, REQUEST_CREATE_CIRCLE_GAME);
                                        break;
                                    default:
                                        break;
                                }

                            }
                        })
                        .create();
                alertDialog.show();
                break;
            case R.id.llJoinCircle: //申请加入战队
                // Logged-out users go to the login flow, and a RESULT_OK return under
                // REQUEST_LOGIN_CODE triggers Refresh. Logged-in users open the join-request
                // screen with circleId.
                if (!DidaLoginUtils.isLogin()) {
                    DidaLoginUtils.login(this);
                } else {
                    Intent joinCircleIntent = new Intent(this, AppleJoinCircleActivity.class);
                    joinCircleIntent.putExtra(AppleJoinCircleActivity.APPLETEAMID, circleId);
                    startActivity(joinCircleIntent);
                }
                break;
        }
    }

    //退出战队
    private void quitCircle() {
        DidaDialogUtils.OnClickListener okListener = new DidaDialogUtils.OnClickListener() {
            @Override
            public void onClick(Dialog dialog) {
                dialog.dismiss();
                // Reuses the shared waiting dialog in the same way as fetchCircleDetails.
                if (null == waitingDlg) {
                    waitingDlg = DidaDialogUtils.showWaitingDialog(CircleDetailActivity.this);
                } else {
                    waitingDlg.show();
                }
                // Reads memberRole from circle, so this listener relies on the circle having
                // loaded.
                if (2 == circle.getMemberRole()) {
                    //解散战队
                    api.dissolutionCircle(circleId)
                            .compose(RxJavaHelper.<Result<String>>observeOnMainThread())
                            .subscribe(new RxSubscriber<Result<String>>(CircleDetailActivity.this) {
                        @Override
                        public void onSuccess(Result<String> response) {
                            if (waitingDlg.isShowing()) {
                                waitingDlg.dismiss();
                            }
                            //通知战队详情关闭
                            EventBus.getDefault().post(CircleDetailEvent.CANCELCIRCLE);
                            //关闭此界面
                            CircleDetailActivity.this.finish();
                        }

                        @Override
                        public void onError(Throwable retrofitError) {
                            if (waitingDlg.isShowing()) {
                                waitingDlg.dismiss();
                            }
                            super.onError(retrofitError);
                        }
                    });
                } else {
                    //退出战队
                    if (null != user) {
                        // exitCircle needs the stored user's id. The waiting dialog opened above
                        // is closed on each branch, including the no-user alert below.
                        api.exitCircle(circleId, user.getUserId())
                                .compose(RxJavaHelper.<Result<String>>observeOnMainThread())
                                .subscribe(new RxSubscriber<Result<String>>(CircleDetailActivity.this) {
                            @Override
                            public void onSuccess(Result<String> response) {
                                waitingDlg.dismiss();
                                EventBus.getDefault().post(CircleDetailEvent.QUITCIRCLE);
                                fetchCircleDetails();
                            }

                            @Override
                            public void onError(Throwable retrofitError) {
                                waitingDlg.dismiss();
                                super.onError(retrofitError);
                            }
                        });
                    } else {
                        // With no stored user, the waiting dialog is closed and an alert is shown
                        // instead of sending a request.
                        waitingDlg.dismiss();
                        DidaDialogUtils.showAlert(CircleDetailActivity.this, getString(R.string.str_circle_user_empty));
                    }
                }
            }
        };
        // Shows the box with the quit string, an empty string and okListener, passing null for the
        // other arguments.
        DidaDialogUtils.showMessageBox(CircleDetailActivity.this, getString(R.string.str_circle_quit),
                "", null, null, okListener, null);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result other than RESULT_OK is ignored, including a cancelled login or edit.
        if (Activity.RESULT_OK != resultCode) {
            return;
        }
        switch (requestCode) {
            // After a login the token and stored user may have changed, so Refresh rebuilds api
            // before refetching.
            case DidaLoginUtils.REQUEST_LOGIN_CODE:
                Refresh();
                break;
            case REQUEST_EDIT_CIRCLE:
                fetchCircleDetails();
                break;
            case REQUEST_CREATE_CIRCLE_GAME:
                if (null != data) {
                    // Reads the Game as a Serializable under PARAM_GAME_DETAIL; a missing intent
                    // or game sends nothing.
                    Game game = (Game) data.getSerializableExtra(PARAM_GAME_DETAIL);
                    if (null != game) {
                        String title = game.getName();
                        // The message body formats the game's begin date, begin time and address
                        // into a string resource. The card carries the game's id, name, category
                        // and picture url.
                        String content = App.getInstance().getResources()
                                .getString(R.string.str_game_rich_message_content, game.getBeginDate(),
                                        game.getBeginTime(), game.getAddress());
                        DidaRichContentMessage gameMessage = new DidaRichContentMessage(game.getId(), title,
                                game.getCategory(), content, game.getPictureUrl(), null);
                        // Sends to the group conversation keyed by circleId as text, the same id
                        // used to open the group chat. The callback ignores both outcomes, so a
                        // failed send gives no feedback.
                        RCManager.getInstance().sendMessage(Conversation.ConversationType.GROUP, circleId + "", gameMessage, null, new MessageCallback() {
                            @Override
                            public void onSuccess() {

                            }

                            @Override
                            public void onError() {

                            }
                        });
                    }
                }
                break;
        }

    }

    /**
     * Re-reads the intent, token and user, then refetches; onActivityResult calls it after a
     * login.
     */
    private void Refresh() {
        initData();
        fetchCircleDetails();
    }


    /**
     * Only DELECTMEMBER triggers a refetch, so the counts and avatars reflect the removed member;
     * other events are ignored here.
     */
    public void onEventMainThread(CircleDetailEvent event) {
        switch (event) {
            case DELECTMEMBER://踢出成员
                fetchCircleDetails();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering stops the bus from delivering events to a destroyed activity.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Kept in a field because Picasso holds its target weakly; a local object could be collected
     * before the bitmap arrives.
     */
    private Target target = new Target() {
        @Override
        public void onBitmapLoaded(final Bitmap bitmap, Picasso.LoadedFrom from) {
            // Wraps the bitmap with the app's resources so it can be set as a view background.
            Drawable cacheDrawable = new BitmapDrawable(App.getInstance().getResources(), bitmap);
            flGroupPortrait.setBackgroundDrawable(cacheDrawable);
        }

        @Override
        public void onBitmapFailed(Drawable errorDrawable) {
            // On failure, the default circle portrait becomes the background.
            Drawable drawable = getResources().getDrawable(R.drawable.default_circle_portrait);
            flGroupPortrait.setBackgroundDrawable(drawable);
        }

        // Nothing is set while the load is pending, so the previous background stays until one of
        // the callbacks above runs.
        @Override
        public void onPrepareLoad(Drawable placeHolderDrawable) {

        }
    };

}

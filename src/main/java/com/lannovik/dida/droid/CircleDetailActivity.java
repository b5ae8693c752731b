/*
 * Shows one circle's details, loaded by the id passed in the starting intent. onCreate binds the
 * views and reads the id, an API client built from the login token, and the cached user, then
 * requests the circle. A successful response fills the header, owner, address and role-dependent
 * buttons, and starts two more requests: one for the circle's games and one for its members. The
 * loaded circle and the reused waiting dialog are shared by the callbacks and the click handlers.
 * The page reloads after a confirmed quit, after an OK result from the edit screen or from request
 * code 101, and on a DELECTMEMBER event, which it receives while registered on EventBus between
 * onCreate and onDestroy.
 */
package com.lannovik.dida.droid;

import android.app.Dialog;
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

import com.baidu.location.BDLocation;
import com.lannovik.dida.droid.app.DidaBaseActivity;
import com.lannovik.dida.droid.eventbus.CircleDetailEvent;
import com.lannovik.dida.droid.facade.CacheFacade;
import com.lannovik.dida.droid.rest.RestClient;
import com.lannovik.dida.droid.rest.model.CircleDetail;
import com.lannovik.dida.droid.rest.model.CircleMember;
import com.lannovik.dida.droid.rest.model.Game;
import com.lannovik.dida.droid.rest.model.ResponseGetCircle;
import com.lannovik.dida.droid.rest.model.ResponseGetCircleMember;
import com.lannovik.dida.droid.rest.model.ResponseGetGames;
import com.lannovik.dida.droid.rest.model.User;
import com.lannovik.dida.droid.rest.service.CircleApiService;
import com.lannovik.dida.droid.util.DidaDialogUtils;
import com.lannovik.dida.droid.util.DidaLoginUtils;
import com.lannovik.dida.droid.util.DidaTextUtils;
import com.lannovik.dida.droid.util.PicassoRoundTransformation;
import com.lannovik.dida.droid.widget.RoundImageView;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import de.greenrobot.event.EventBus;

import io.rong.imkit.RongIM;

import java.util.List;

import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * One onClick switch serves every view that initView registers, dispatching on the view id.
 */
public class CircleDetailActivity extends DidaBaseActivity implements View.OnClickListener {

    /**
     * Intent extra holding the circle id as a long; if it is missing, circleId stays -1 and that
     * value is sent to the API as is.
     */
    public static final String PARAM_CIRCLE_ID = "circle_id";
    /**
     * Request code for the edit screen; onActivityResult reloads the circle when this request
     * returns RESULT_OK.
     */
    private static final int REQUEST_EDIT_CIRCLE = 102;

    private FrameLayout flGroupPortrait;
    private RoundImageView rvCirclePortrait;
    private TextView tvCircleName;
    private TextView tvAvgAge;
    private TextView tvAvgHeight;

    private RelativeLayout rlCircleOwner;
    private ImageView ivCircleOwnerPortrait;
    private TextView tvCircleOwnerName;

    private RelativeLayout rlCircleGame;
    private TextView tvCircleGameName;

    private ImageView ivCirCleMemberMore;
    private LinearLayout llCircleMember;
    private ImageView ivCircleMemberFirst;
    private ImageView ivCircleMemberSecond;
    private ImageView ivCircleMemberThird;
    private ImageView ivCircleMemberEllipsis;
    private TextView tvMemberCnt;

    private RelativeLayout rlAddress;
    private TextView tvCircleDistance; // 圈子距离（请求的坐标距离圈里的距离）
    private TextView tvCircleAddress;
    private TextView tvCircleDescription;

    private RelativeLayout rlCircleShare;
    private Button bCircleQuit;

    private LinearLayout llJoinCircle;
    private LinearLayout llCreateGame;
    private LinearLayout llSendMessage;
    private TextView tvCircleDetailBack;
    private TextView tvEditCircleDetail;
    private View vBorder;

    /**
     * The api client is built from the login token in initData, and Refresh rebuilds it.
     */
    private CircleApiService api;
    private String token;
    private User user;
    /**
     * Created on first use and then shown again for later requests, so one dialog instance serves
     * the loading, dissolve and exit calls.
     */
    private Dialog waitingDlg;
    private long circleId;

    //保存数据
    private CircleDetail circle;
    /**
     * Replaced on each successful member response and read only by showCircleMembers.
     */
    private List<CircleMember> circleMemberList;
    /**
     * Only the first element is ever shown, by showCircleGame.
     */
    private List<Game> gameList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initView must run before the fetch because every callback writes into the bound views,
        // and initData must run before it because it sets api and circleId.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_circle_detail);

        initView();
        initData();
        fetchCircleDetails();
        // Registration here is paired with unregister in onDestroy; events are handled by
        // onEventMainThread.
        EventBus.getDefault().register(this);
    }

    /**
     * Binds every view once and registers this activity as the click listener of twelve of them.
     */
    private void initView() {
        flGroupPortrait = (FrameLayout) findViewById(R.id.flGroupPortrait);
        rvCirclePortrait = (RoundImageView) findViewById(R.id.rvCirclePortrait);
        tvCircleName = (TextView) findViewById(R.id.tvCircleName);
        tvAvgAge = (TextView) findViewById(R.id.tvAvgAge);
        tvAvgHeight = (TextView) findViewById(R.id.tvAvgHeight);

        rlCircleOwner = (RelativeLayout) findViewById(R.id.rlCircleOwner);
        ivCircleOwnerPortrait = (ImageView) findViewById(R.id.ivCircleOwnerPortrait);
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
     * Reads the request inputs again on every call, so Refresh also picks up a new token or cached
     * user.
     */
    private void initData() {
        // 从上一页面获得创建的圈子的id
        circleId = -1L;
        // 获取token
        api = RestClient.getCircleApiService(DidaLoginUtils.getToken(this));
        if (getIntent() != null && getIntent().hasExtra(PARAM_CIRCLE_ID)) {
            circleId = getIntent().getLongExtra(PARAM_CIRCLE_ID, -1);
        }
        // May be null; quitCircle then refuses the exit request and shows an alert.
        user = CacheFacade.getCurrentUser(this);
    }

    /**
     * Shows the waiting dialog and requests the circle by circleId. On success it stores the
     * response item and, if that item is not null, renders it and starts the game and member
     * requests. On failure it shows a connection error and keeps the previous circle.
     */
    private void fetchCircleDetails() {
        if (waitingDlg == null) {
            waitingDlg = DidaDialogUtils.showWaitingDialog(this);
        } else {
            waitingDlg.show();
        }
        api.getCircle(circleId, new retrofit.Callback<ResponseGetCircle>() {
            @Override
            public void success(ResponseGetCircle reponse, Response httpResponse) {
                // Dismissing only when the dialog is still showing avoids acting on a dialog
                // another path has already closed.
                if (waitingDlg.isShowing()) {
                    waitingDlg.dismiss();
                }
                // The field is overwritten even with null. A null item then skips rendering, the
                // views keep their earlier content, and the click handlers guarded by circle stop
                // acting.
                circle = reponse.getItem();
                if (circle != null) {
                    showCircleDetail();
                    // These requests start only after circle is set, because showCircleMembers
                    // reads the member counts from circle.
                    fetchCircleGame();
                    fetchCircleMembers();
                }
            }

            @Override
            public void failure(RetrofitError error) {
                if (waitingDlg.isShowing()) {
                    waitingDlg.dismiss();
                }
                DidaDialogUtils.showConnectionErrorAlert(CircleDetailActivity.this, error);
            }
        });
    }

    /**
     * Requests the circle's games with an empty second argument. A failure is ignored, so the game
     * label keeps whatever it showed before.
     */
    private void fetchCircleGame() {
        api.getGamesByCircle(circleId, "", new retrofit.Callback<ResponseGetGames>() {
            @Override
            public void failure(RetrofitError error) {

            }

            @Override
            public void success(ResponseGetGames reponse, Response httpResponse) {
                // A null or empty item list is handled in showCircleGame, which then shows the
                // add-game label.
                gameList = reponse.getItems();
                showCircleGame();
            }
        });
    }

    private void fetchCircleMembers() {
        // The numeric and null arguments are passed as they stand. A failure is ignored, so the
        // avatars from an earlier load stay on screen.
        api.getCircleMembers(circleId, 1, 1, 10, null, null, new retrofit.Callback<ResponseGetCircleMember>() {
            @Override
            public void failure(RetrofitError error) {

            }

            @Override
            public void success(ResponseGetCircleMember response, Response httpResponse) {

                circleMemberList = response.getItems();

                showCircleMembers();
            }
        });
    }

    /**
     * Renders every field taken from circle, then sets the action buttons by the caller's member
     * role.
     */
    private void showCircleDetail() {
        if (circle != null) {
            // 圈子背景图片
            String groupPortrait = circle.getGroupPictureUrl();
            if (!TextUtils.isEmpty(groupPortrait)) {
                // Loaded into the target field, not a view, so the bitmap becomes the frame
                // layout's background. Picasso holds targets only weakly, which is why it is kept
                // in a field.
                Picasso.with(this)
                        .load(groupPortrait)
                        .into(target);
            }
            // 圈子头像
            String circlePortrait = circle.getPictureUrl();
            if (!TextUtils.isEmpty(circlePortrait)) {
                // The error drawable applies only when a URL is present and its load fails; with
                // an empty URL the view keeps its layout image.
                Picasso.with(this)
                        .load(circlePortrait)
                        .error(R.drawable.default_circle_portrait)
                        .fit()
                        .into(rvCirclePortrait);
            }
            // 圈子名称
            tvCircleName.setText(circle.getName());
            // 平均年龄
            tvAvgAge.setText(getString(R.string.str_avg_age, circle.getAvgAge()));
            // 平均身高
            tvAvgHeight.setText(getString(R.string.str_avg_height, circle.getAvgHeight()));
            // 创建人头像
            String circleOwnerPortrait = circle.getOwnerPictureUrl();
            if (!TextUtils.isEmpty(circleOwnerPortrait)) {
                Picasso.with(this)
                        .load(circleOwnerPortrait)
                        .fit()
                        .transform(new PicassoRoundTransformation())
                        .into(ivCircleOwnerPortrait);
            }
            // 创建人昵称
            tvCircleOwnerName.setText(circle.getOwnerName());

            // Distance is shown only when a cached location fix exists; otherwise the text stays
            // as it was. It is computed from the fix's coordinates to the circle's coordinates.
            BDLocation location = CacheFacade.getLocationFix(this);
            if (location != null) {
                String distance = DidaTextUtils.getDistanceString(location.getLatitude(),
                        location.getLongitude(), circle.getLatitude(), circle.getLongitude());
                tvCircleDistance.setText(distance);
            }
            // 圈子地址
            tvCircleAddress.setText(circle.getAddress());
            // 圈子说明
            tvCircleDescription.setText(circle.getDescription());

            // 未加入的情况
            if (-1 == circle.getMemberRole()) {
                // Role -1 shows only the join entry and hides quit, message, create-game and the
                // divider. Role 2 and every other role show those four, differing only in the quit
                // button's text.
                llJoinCircle.setVisibility(View.VISIBLE);
                bCircleQuit.setVisibility(View.GONE);
                llSendMessage.setVisibility(View.GONE);
                llCreateGame.setVisibility(View.GONE);
                vBorder.setVisibility(View.GONE);
            } else if (2 == circle.getMemberRole()) {
                // 圈主角色
                llJoinCircle.setVisibility(View.GONE);
                // Role 2 gets its own label because quitCircle dissolves the circle for this role
                // instead of leaving it.
                bCircleQuit.setVisibility(View.VISIBLE);
                bCircleQuit.setText(getString(R.string.str_circle_quit_del));
                llSendMessage.setVisibility(View.VISIBLE);
                llCreateGame.setVisibility(View.VISIBLE);
                vBorder.setVisibility(View.VISIBLE);
            } else {
                llJoinCircle.setVisibility(View.GONE);
                bCircleQuit.setVisibility(View.VISIBLE);
                bCircleQuit.setText(getString(R.string.str_circle_quit));
                llSendMessage.setVisibility(View.VISIBLE);
                llCreateGame.setVisibility(View.VISIBLE);
                vBorder.setVisibility(View.VISIBLE);
            }

            // This only ever sets the edit button to VISIBLE. A reload with another role leaves it
            // as an earlier call set it.
            if (2 == circle.getMemberRole()) {
                tvEditCircleDetail.setVisibility(View.VISIBLE);
            }


            // 已加入时显示成员更多按钮
            if (-1 != circle.getMemberRole()) {
                // Like the edit button, this is only set to VISIBLE here and never hidden by this
                // method.
                ivCirCleMemberMore.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Shows the first game's name, for example "A" for items [A, B]. A null list, an empty list or
     * a null first element falls back to the add-game text.
     */
    private void showCircleGame() {
        // 圈子游戏
        // 根据数据显示设置
        if (gameList != null && !gameList.isEmpty() && gameList.get(0) != null) {
            tvCircleGameName.setText(gameList.get(0).getName());
        } else {
            tvCircleGameName.setText(R.string.str_add_game);
        }
    }

    /**
     * Hides the three avatar slots first so a reload with fewer members does not leave old avatars
     * behind. For a non-empty list it sets the count text from circle, with the third argument
     * being memberCnt minus insideCnt (12 and 5 give 7). It then fills slots by list size: three
     * or more fill slots 0 to 2, two fill 0 and 1, one fills 0. For an empty list the count text
     * and ellipsis are left unchanged.
     */
    private void showCircleMembers() {
        // 初始化，设置所有成员view不可见
        ivCircleMemberFirst.setVisibility(View.GONE);
        ivCircleMemberSecond.setVisibility(View.GONE);
        ivCircleMemberThird.setVisibility(View.GONE);

        // 圈子成员
        if (circleMemberList != null && !circleMemberList.isEmpty()) {

            // 修正成员数text
            tvMemberCnt.setText(getString(R.string.str_circle_member_detail,
                    circle.getMemberCnt(), circle.getInsideCnt(), circle.getMemberCnt() - circle.getInsideCnt()));

            // ellipsis的显示与否
            if (circleMemberList.size() > 3) {
                // The ellipsis appears only when the list holds more members than the three slots,
                // e.g. 5 members give three avatars plus the ellipsis, while exactly 3 give no
                // ellipsis.
                ivCircleMemberEllipsis.setVisibility(View.VISIBLE);
            } else {
                ivCircleMemberEllipsis.setVisibility(View.GONE);
            }

            if (circleMemberList.size() > 2) {
                // A slot becomes visible only when its member is not null and has a non-empty
                // picture URL, so a gap can appear between visible avatars.
                if (circleMemberList.get(0) != null) {
                    String circleMemberFirst = circleMemberList.get(0).getPictureUrl();
                    if (!TextUtils.isEmpty(circleMemberFirst)) {
                        ivCircleMemberFirst.setVisibility(View.VISIBLE);
                        Picasso.with(this)
                                .load(circleMemberFirst)
                                .fit()
                                .transform(new PicassoRoundTransformation())
                                .into(ivCircleMemberFirst);
                    }
                }
                if (circleMemberList.get(1) != null) {
                    String circleMemberSecond = circleMemberList.get(1).getPictureUrl();
                    if (!TextUtils.isEmpty(circleMemberSecond)) {
                        ivCircleMemberSecond.setVisibility(View.VISIBLE);
                        Picasso.with(this)
                                .load(circleMemberSecond)
                                .fit()
                                .transform(new PicassoRoundTransformation())
                                .into(ivCircleMemberSecond);
                    }
                }
                if (circleMemberList.get(2) != null) {
                    String circleMemberThird = circleMemberList.get(2).getPictureUrl();
                    if (!TextUtils.isEmpty(circleMemberThird)) {
                        ivCircleMemberThird.setVisibility(View.VISIBLE);
                        Picasso.with(this)
                                .load(circleMemberThird)
                                .fit()
                                .transform(new PicassoRoundTransformation())
                                .into(ivCircleMemberThird);
                    }
                }
            } else if (circleMemberList.size() > 1) {
                // Exactly two members, since larger lists took the branch above.
                if (circleMemberList.get(0) != null) {
                    String circleMemberFirst = circleMemberList.get(0).getPictureUrl();
                    if (!TextUtils.isEmpty(circleMemberFirst)) {
                        ivCircleMemberFirst.setVisibility(View.VISIBLE);
                        Picasso.with(this)
                                .load(circleMemberFirst)
                                .fit()
                                .transform(new PicassoRoundTransformation())
                                .into(ivCircleMemberFirst);
                    }
                }
                if (circleMemberList.get(1) != null) {
                    String circleMemberSecond = circleMemberList.get(1).getPictureUrl();
                    if (!TextUtils.isEmpty(circleMemberSecond)) {
                        ivCircleMemberSecond.setVisibility(View.VISIBLE);
                        Picasso.with(this)
                                .load(circleMemberSecond)
                                .fit()
                                .transform(new PicassoRoundTransformation())
                                .into(ivCircleMemberSecond);
                    }
                }
            } else {
                // Exactly one member, since the empty case was excluded above and larger lists
                // took earlier branches.
                if (circleMemberList.get(0) != null) {
                    String circleMemberFirst = circleMemberList.get(0).getPictureUrl();
                    if (!TextUtils.isEmpty(circleMemberFirst)) {
                        ivCircleMemberFirst.setVisibility(View.VISIBLE);
                        Picasso.with(this)
                                .load(circleMemberFirst)
                                .fit()
                                .transform(new PicassoRoundTransformation())
                                .into(ivCircleMemberFirst);
                    }
                }
            }
        }
    }

    /**
     * Handles the group background image loaded in showCircleDetail. A failed load shows the
     * default circle portrait, and onPrepareLoad leaves the current background in place.
     */
    private Target target = new Target() {
        @Override
        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
            // The bitmap is copied into a mutable ARGB_8888 bitmap; Bitmap.copy returns null when
            // the copy cannot be made, and the original is then used instead.
            Bitmap cacheBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
            if (cacheBitmap == null) {
                cacheBitmap = bitmap;
            }
            Drawable cacheDrawable = new BitmapDrawable(getResources(), cacheBitmap);
            flGroupPortrait.setBackgroundDrawable(cacheDrawable);
        }

        @Override
        public void onBitmapFailed(Drawable errorDrawable) {
            Drawable drawable = getResources().getDrawable(R.drawable.default_circle_portrait);
            flGroupPortrait.setBackgroundDrawable(drawable);
        }

        @Override
        public void onPrepareLoad(Drawable placeHolderDrawable) {

        }
    };

    /**
     * 设置点击事件
     *
     * @param v
     */
    @Override
    public void onClick(View v) {
        // Handlers that need circle check it for null first; before the first successful load they
        // do nothing.
        switch (v.getId()) {
            case R.id.tv_circle_detail_back:
                // 返回键
                finish();
                break;
            case R.id.tv_edit_circle_detail:
                // 创建人点击编辑后进行修改
                Intent intent = new Intent(this, CreateCircleActivity.class);
                intent.putExtra("param_is_edit", true);
                intent.putExtra("param_circle_instance", circle);
                // The edit screen's OK result is handled in onActivityResult, which reloads the
                // circle.
                startActivityForResult(intent, REQUEST_EDIT_CIRCLE);
                break;
            case R.id.rlCircleOwner:
                if (circle != null) {
                    Intent intentContacts = new Intent(this, ContactActivity.class);
                    intentContacts.putExtra("param_contact_id", circle.getOwnerId());
                    startActivity(intentContacts);
                }
                break;
            case R.id.rlCircleGame:
                if (circle != null) {
                    Intent intentCircleOfGame = new Intent(this, CircleOfGameActivity.class);
                    // The id comes from the loaded circle here, while the member, join, chat and
                    // create-game actions use the circleId read from the intent.
                    intentCircleOfGame.putExtra(CircleOfGameActivity.TEAMID, circle.getId());
                    startActivity(intentCircleOfGame);
                }
                break;
            case R.id.ivCirCleMemberMore:
                if (circle != null) {
                    Intent intentCircleMemberMore = new Intent(this, InviteFriendActivity.class);
                    // Opens the same screen as the share row, but also passes the circle's picture
                    // URL.
                    intentCircleMemberMore.putExtra(InviteFriendActivity.PARAME_GROUP_ID, circle.getId());
                    intentCircleMemberMore.putExtra(InviteFriendActivity.PARAME_GROUP_NAME, circle.getName());
                    intentCircleMemberMore.putExtra(InviteFriendActivity.PARAME_GROUP_PHOTO, circle.getPictureUrl());
                    startActivity(intentCircleMemberMore);
                }
                break;
            case R.id.llCircleMember:
                if (circle != null) {
                    Intent intentCircleMember = new Intent(this, CircleMembersActivity.class);
                    // Only roles 2 and 1 add the ISCREATER flag; for other roles the extra is left
                    // out and the receiver's default applies.
                    intentCircleMember.putExtra(CircleMembersActivity.TEAMID, circleId);

                    if (2 == circle.getMemberRole() || 1 == circle.getMemberRole()) {
                        intentCircleMember.putExtra(CircleMembersActivity.ISCREATER, true);
                    }

                    startActivity(intentCircleMember);
                }
                break;
            case R.id.rlCircleShare:
                if (circle != null) {
                    Intent intentShare = new Intent(this, InviteFriendActivity.class);
                    intentShare.putExtra(InviteFriendActivity.PARAME_GROUP_ID, circle.getId());
                    intentShare.putExtra(InviteFriendActivity.PARAME_GROUP_NAME, circle.getName());
                    startActivity(intentShare);
                }
                break;
            case R.id.bCircleQuit:
                quitCircle();
                break;
            case R.id.llJoinCircle:
                // Users who are not logged in are sent to the login flow instead of the join
                // screen.
                if (DidaLoginUtils.isLogin(this)) {
                    Intent intentAppleJoinCircle = new Intent(this, AppleJoinCircleActivity.class);
                    intentAppleJoinCircle.putExtra(AppleJoinCircleActivity.APPLETEAMID, circleId);
                    startActivity(intentAppleJoinCircle);

                } else {
                    DidaLoginUtils.login(this);
                }
                break;
            case R.id.llSendMessage:
                // The chat title falls back to an empty string when no circle has loaded; the
                // group chat id is circleId as a decimal string.
                String title = "";
                if(circle != null){
                    title = circle.getName();
                }
                if (RongIM.getInstance() != null) {
                    RongIM.getInstance().startGroupChat(CircleDetailActivity.this, String.valueOf(circleId), title);
                }
                break;
            case R.id.llCreateGame:
                // The create-game screen receives the circle id from the intent.
                Intent intent1 = new Intent(this, CreateGameActivityFirst.class);
                intent1.putExtra("param_game_circle_id", circleId);
                startActivity(intent1);
            default:
                break;
        }
    }

    /**
     * 退圈，取消圈子按钮点击后触发的操作
     */
    private void quitCircle() {
        // Asks for confirmation and does all the work inside okListener. Role 2 dissolves the
        // circle, then posts CANCELCIRCLE and closes this page. Any other role leaves the circle
        // using the cached user's id, then posts QUITCIRCLE and reloads so the buttons are redrawn
        // from the new role.
        DidaDialogUtils.OnClickListener okListener = new DidaDialogUtils.OnClickListener() {
            @Override
            public void onClick(Dialog dialog) {
                dialog.dismiss();
                if (waitingDlg == null) {
                    waitingDlg = DidaDialogUtils.showWaitingDialog(CircleDetailActivity.this);
                } else {
                    waitingDlg.show();
                }
                // The role is read when OK is pressed, from the circle loaded at that moment.
                if (2 == circle.getMemberRole()) {
                    // 取消圈子

                    api.dissolutionCircle(circleId, new retrofit.Callback<Response>() {

                        @Override
                        public void failure(RetrofitError error) {
                            if (waitingDlg.isShowing()) {
                                waitingDlg.dismiss();
                            }
                            DidaDialogUtils.showConnectionErrorAlert(CircleDetailActivity.this, error);
                        }

                        @Override
                        public void success(Response responseBody, Response httpResponse) {
                            if (waitingDlg.isShowing()) {
                                waitingDlg.dismiss();
                            }
                            // The event is posted before finish, while this activity is still
                            // registered on EventBus.
                            EventBus.getDefault().post(CircleDetailEvent.CANCELCIRCLE);
                            finish();
                        }
                    });
                } else {
                    // 退圈
                    if (user != null) {
                        api.exitCircle(circleId, user.getUserId(), new retrofit.Callback<Response>() {
                            @Override
                            public void failure(RetrofitError error) {
                                waitingDlg.dismiss();
                                DidaDialogUtils.showConnectionErrorAlert(CircleDetailActivity.this, error);
                            }

                            @Override
                            public void success(Response responseBody, Response httpResponse) {
                                waitingDlg.dismiss();
                                EventBus.getDefault().post(CircleDetailEvent.QUITCIRCLE);
                                // The reload shows the same waiting dialog again and redraws the
                                // buttons from the returned role.
                                fetchCircleDetails();
                            }
                        });
                    } else {
                        // Without a cached user no exit request is sent; the dialog is closed and
                        // an alert is shown instead.
                        waitingDlg.dismiss();
                        DidaDialogUtils.showAlert(CircleDetailActivity.this,
                                CircleDetailActivity.this.getString(R.string.str_circle_user_empty));
                    }

                }
            }
        };

        // The quit string is used whichever role applies, and only the OK listener is supplied;
        // the other listener arguments are null.
        DidaDialogUtils.showMessageBox(this, getString(R.string.str_circle_quit), "", null, null, okListener, null);
    }

    /**
     * 回调处理方法
     * @param requestCode
     * @param resultCode
     * @param data
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK results trigger a reload. Code 101 goes through Refresh, which also
        // re-reads the intent, token and user.
        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_EDIT_CIRCLE) {
                fetchCircleDetails();
            }
            if(requestCode == 101){
                Refresh();
            }
        }
    }

    /**
     * 内部方法，页面刷新
     */
    private void Refresh(){
        // initData runs first so the fetch uses the rebuilt api client and the current circleId.
        initData();
        fetchCircleDetails();
    }

    /**
     * 事件总线，监听事件
     * @param event
     */
    @SuppressWarnings("unused")
    public void onEventMainThread(CircleDetailEvent event) {
        // Only DELECTMEMBER reloads the circle; every other value is ignored. The
        // onEventMainThread name makes EventBus deliver on the main thread, so the views can be
        // updated from here.
        switch (event) {
            case DELECTMEMBER:
                fetchCircleDetails();
                break;
            default:
                break;
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering here matches the registration in onCreate and stops events from reaching a
        // destroyed activity.
        EventBus.getDefault().unregister(this);
    }
}

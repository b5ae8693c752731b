/*
 * Builds the personal page: it binds the profile header, counters, sports tags and a menu of
 * entries, each of which opens another screen or a support chat. On every onResume a User cached
 * in SPUtil decides between the logged-out layout and the logged-in one, which fills the header
 * from the locally stored Contact and then starts network requests for the followed-headline count
 * and the sign-in state. Later updates arrive as event bus events between onCreateView and
 * onDestroyView, refreshing points, unread messages, the sign-in button or, through getUserInfo,
 * the profile counters and portrait. Server replies are observed on the main thread before they
 * touch views.
 */
package com.lannovik.dida.droid.ui.me;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.lannovik.dida.droid.R;
import com.lannovik.dida.droid.activity.AboutActivity;
import com.lannovik.dida.droid.activity.AppRecommendActivity;
import com.lannovik.dida.droid.activity.ClubDetailActivity;
import com.lannovik.dida.droid.activity.ClubListActivity;
import com.lannovik.dida.droid.activity.ContactTimelineActivity;
import com.lannovik.dida.droid.activity.MyNoClubActivity;
import com.lannovik.dida.droid.activity.SingInActivity;
import com.lannovik.dida.droid.app.App;
import com.lannovik.dida.droid.app.DidaBaseFragment;
import com.lannovik.dida.droid.bean.Contact;
import com.lannovik.dida.droid.bean.SportsTag;
import com.lannovik.dida.droid.bean.Tag;
import com.lannovik.dida.droid.bean.User;
import com.lannovik.dida.droid.eventbus.CircleDetailEvent;
import com.lannovik.dida.droid.eventbus.FriendEvent;
import com.lannovik.dida.droid.eventbus.PointEvent;
import com.lannovik.dida.droid.eventbus.SignClick;
import com.lannovik.dida.droid.eventbus.UnreadMessageEvent;
import com.lannovik.dida.droid.rest.RestClient;
import com.lannovik.dida.droid.rest.RxJavaHelper;
import com.lannovik.dida.droid.rest.RxSubscriber;
import com.lannovik.dida.droid.rest.model.ResponseGetContact;
import com.lannovik.dida.droid.rest.model.ResponseHeadLine;
import com.lannovik.dida.droid.rest.model.ResponseSingIn;
import com.lannovik.dida.droid.rest.service.LiveApiService;
import com.lannovik.dida.droid.rest.service.MeApiService;
import com.lannovik.dida.droid.thirdplatform.fresco.ImageLoader;
import com.lannovik.dida.droid.thirdplatform.umeng.UmengManager;
import com.lannovik.dida.droid.ui.add.customuniforms.CustomUniformsActivity;
import com.lannovik.dida.droid.ui.login.LoginActivity;
import com.lannovik.dida.droid.util.DeviceUtils;
import com.lannovik.dida.droid.util.DidaLoginUtils;
import com.lannovik.dida.droid.util.DidaUiUtils;
import com.lannovik.dida.droid.util.Logger;
import com.lannovik.dida.droid.util.SPUtil;

import io.rong.eventbus.EventBus;
import io.rong.imkit.RongIM;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * FragmentMe.java
 * <p/>
 * Description 个人页面
 */
public class FragmentMe extends DidaBaseFragment implements View.OnClickListener {

    /**
     * Request code matched in onActivityResult; an OK result carrying it re-runs showUser.
     */
    private static final int REQUEST_EDIT_PROFILE = 501;

    private SimpleDraweeView ivPortrait;
    private TextView tvFriendCount;
    private ImageView ivCertified;
    private TextView tvPoints;
    private ImageView ivGender;
    private View llMeContent;
    private View tvNotLoginInfo;
    private TextView tvName;
    private TextView tvCircle;
    private ImageView ivToMyInfomaiton;
    private GridView gvTags;
    /**
     * 未登录显示按钮
     */
    private TextView tvNuLogin;
    private LinearLayout bottom;
    private TextView tvMessageCount;

    /**
     * User last read from SPUtil by showUser; null here is what makes the login entry and portrait
     * clicks open LoginActivity.
     */
    private User user;
    private TextView signBtn;
    /**
     * Latest sign-in state from mySignIn; true when the server reports sign-in as done.
     */
    private boolean isClick;

    /**
     * Target id of the customer service chat; -1 until onCreateView replaces it with a value
     * chosen by the debug flag.
     */
    long contactId = -1;

    /**
     * Inflates the page, looks up its views and routes all their clicks to onClick, whose switch
     * tells them apart by view id. It also registers this fragment on the event bus, which
     * onDestroyView undoes, and opens the Umeng timing for this page. Nothing is filled in here;
     * data appears only when onResume calls showUser.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View page = inflater.inflate(R.layout.fragment_me, container, false);

        ivPortrait = (SimpleDraweeView) page.findViewById(R.id.ivPortrait);
        tvNuLogin = (TextView) page.findViewById(R.id.tv_un_login);
        tvNuLogin.setOnClickListener(this);
        tvFriendCount = (TextView) page.findViewById(R.id.tv_friend_count);
        tvCircle = (TextView) page.findViewById(R.id.tv_circle);
        llMeContent = page.findViewById(R.id.llMeContent);
        tvNotLoginInfo = page.findViewById(R.id.tvNotLoginInfo);
        ivToMyInfomaiton = (ImageView) page.findViewById(R.id.iv_to_my_information);
        tvName = (TextView) page.findViewById(R.id.tvName);
        ivCertified = (ImageView) page.findViewById(R.id.ivCertified);
        ivGender = (ImageView) page.findViewById(R.id.ivGender);
        signBtn = (TextView) page.findViewById(R.id.sign_btn);
        gvTags = (GridView) page.findViewById(R.id.gvTags);
        bottom = (LinearLayout) page.findViewById(R.id.bottom);

        RelativeLayout rlWallet = (RelativeLayout) page.findViewById(R.id.rl_wallet);
        ivToMyInfomaiton.setOnClickListener(this);
        page.findViewById(R.id.rl_my).setOnClickListener(this);
        page.findViewById(R.id.ll_my_friend).setOnClickListener(this);
        page.findViewById(R.id.ll_my_follow).setOnClickListener(this);
        page.findViewById(R.id.ll_my_point).setOnClickListener(this);
        page.findViewById(R.id.rl_my_club).setOnClickListener(this);
        page.findViewById(R.id.rlMessage).setOnClickListener(this);
        page.findViewById(R.id.rl_my_video).setOnClickListener(this);
        page.findViewById(R.id.rlclothes).setOnClickListener(this);
        ivPortrait.setOnClickListener(this);

        tvPoints = (TextView) page.findViewById(R.id.tv_points);
        RelativeLayout rlSetting = (RelativeLayout) page.findViewById(R.id.rlSetting);
        tvMessageCount = (TextView) page.findViewById(R.id.tvMessageNo);

        rlWallet.setOnClickListener(this);
        page.findViewById(R.id.rlMyMessage).setOnClickListener(this);
        page.findViewById(R.id.rlDidaLife).setOnClickListener(this);
        page.findViewById(R.id.rlMyGames).setOnClickListener(this);
        page.findViewById(R.id.rlMyGyms).setOnClickListener(this);
        page.findViewById(R.id.app_recommend).setOnClickListener(this);
        page.findViewById(R.id.rl_about).setOnClickListener(this);
        page.findViewById(R.id.rl_customer_service).setOnClickListener(this);
        page.findViewById(R.id.sign_btn).setOnClickListener(this);
        rlSetting.setOnClickListener(this);

        // 注册事件
        EventBus.getDefault().register(this);

        // 客服
        contactId = App.getInstance().isDebug() ? 4 : 3;

        // Begins the Umeng event for time on this page; onResume reports a duration on the same
        // key and onDestroyView ends it.
        UmengManager.getInstance().customEventBegin(getActivity(), "main_icon_me_time");
        return page;
    }

    // 从本地获取user然后显示
    private void showUser() {
        // Re-read on every call, so a login or logout elsewhere shows up the next time the page
        // resumes.
        user = SPUtil.getObject("1019", User.class);

        if (user == null) {
            showUnLoginUser();
        } else {
            showLoginUser();
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshing here rather than in onCreateView keeps the page in step with login state
        // changed on other screens while this fragment stayed alive.
        showUser();

        UmengManager.getInstance().customEventDuration(getActivity(), "main_icon_me_time");
    }

    /**
     * 显示未登录的用户
     */
    private void showUnLoginUser() {
        tvNuLogin.setVisibility(View.VISIBLE);
        ivToMyInfomaiton.setVisibility(View.GONE);
        tvFriendCount.setText("---");
        tvCircle.setText("---");
        tvPoints.setText("---");
        // The cached User and DidaLoginUtils' login state are checked separately, so with no
        // cached User but a login still reported, the follow count is fetched and overwrites the
        // "---" set above.
        if (DidaLoginUtils.isLogin()) {
            Logger.i("count=1");
            getfollowCount();
        }
        llMeContent.setVisibility(View.GONE);
        tvNotLoginInfo.setVisibility(View.VISIBLE);
        tvName.setVisibility(View.GONE);
        ivGender.setVisibility(View.GONE);
        signBtn.setVisibility(View.GONE);
        ivCertified.setVisibility(View.GONE);
        bottom.setVisibility(View.GONE);

        Uri uri = Uri.parse("res://com.lannovik.dida.droid/2130837911");
        ivPortrait.setImageURI(uri);
    }

    /**
     * 显示登陆用户的信息
     */
    private void showLoginUser() {
        tvNuLogin.setVisibility(View.GONE);
        ivToMyInfomaiton.setVisibility(View.VISIBLE);
        llMeContent.setVisibility(View.VISIBLE);
        tvNotLoginInfo.setVisibility(View.GONE);
        tvName.setVisibility(View.VISIBLE);
        ivGender.setVisibility(View.VISIBLE);
        signBtn.setVisibility(View.VISIBLE);
        bottom.setVisibility(View.VISIBLE);

        // Header data comes from the Contact stored by DidaLoginUtils, not from the User read in
        // showUser; a missing Contact is replaced by an empty one so the getters below run on
        // default values.
        Contact contact = DidaLoginUtils.getContact();
        if(contact == null){
            contact = new Contact();
        }

        // 4: 已认证
        if (4 == contact.getVerifyType()) {
            ivCertified.setVisibility(View.VISIBLE);
        } else {
            ivCertified.setVisibility(View.GONE);
        }

        ImageLoader.getInstance().displayPortrait(ivPortrait, contact.getPictureUrl());

        List<SportsTag> tags = contact.getTags();
        SportsTag basketballTag = null;
        if (tags != null) {
            // Scans all tags and keeps the last one whose sport type is 0; no match leaves
            // basketballTag null and the grid empty.
            Iterator<SportsTag> iterator = tags.iterator();
            while (iterator.hasNext()) {
                SportsTag tag = iterator.next();
                switch (tag.getSportType()) {
                    // 0: 篮球
                    case 0:
                        basketballTag = tag;
                        break;
                }
            }
        }

        // Sign-in state is fetched on every display, and the button keeps its previous text until
        // the reply arrives.
        mySignIn();

        tvName.setText(contact.getNameToDisplay());
        tvName.setVisibility(View.VISIBLE);

        // Gender 0 selects the female icon, 1 the male icon, and any other value the unknown icon.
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
                ivGender.setVisibility(View.VISIBLE);
                break;
        }


        tvPoints.setText(contact.getPointsString());
        tvFriendCount.setText(contact.getFriendCntString());

        // The circle counter is not filled from Contact but from a server request; until it
        // returns, the counter keeps its previous text.
        if (DidaLoginUtils.isLogin()) {
            getfollowCount();
        }

        // Each label becomes a one-entry map whose key "tvSportsTag" the SimpleAdapter binds to
        // the view with that id in grid_item_sports_tag; labels A and B give two cells.
        ArrayList<HashMap<String, String>> mapList = new ArrayList<HashMap<String, String>>();
        if (basketballTag != null && basketballTag.getSportTypeTags() != null) {
            List<Tag> labels = basketballTag.getSportTypeTags();
            for (Tag tag : labels) {
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("tvSportsTag", tag.getLabel());
                mapList.add(map);
            }
        }

        SimpleAdapter simpleAdapter = new SimpleAdapter(
                getActivity(),
                mapList,
                R.layout.grid_item_sports_tag,
                new String[]{"tvSportsTag"},
                new int[]{R.id.tvSportsTag}
        );
        gvTags.setAdapter(simpleAdapter);
        // Sized after setAdapter so the helper measures the new cells; 8dp is converted to pixels
        // for the current screen first.
        DidaUiUtils.setGridViewHeightBasedOnChildren(gvTags, 4, DeviceUtils.dp2px(getActivity(), 8.0F));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_un_login:
            case R.id.ivPortrait:
                // Both entries open login only when showUser cached no User; with a cached User
                // the click does nothing.
                if (user == null) {
                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                    startActivity(intent);
                }
                break;
            case R.id.rlSetting:
                UmengManager.getInstance().customEvent(getActivity(), "me_stytem_setting");
                // This intent is declared in the switch block, so later cases reuse the variable,
                // and each of them assigns it before use.
                Intent intent = new Intent(getActivity(), SettingActivity.class);
                startActivity(intent);
                break;
            case R.id.rl_my:
            case R.id.iv_to_my_information: {
                // Several entries check DidaLoginUtils.isLogin and do nothing when it is false,
                // while rlMessage and customer service go through login helpers instead.
                if (DidaLoginUtils.isLogin()) {
                    intent = new Intent(getActivity(), MyProfileActivity.class);
                    startActivity(intent);

                }
                break;
            }
            case R.id.ll_my_friend:
                UmengManager.getInstance().customEvent(getActivity(), "me_friend");
                if (DidaLoginUtils.isLogin()) {
                    intent = new Intent(getActivity(), MyFriendActivity.class);
                    startActivity(intent);
                }
                break;
            case R.id.ll_my_follow:
                if (DidaLoginUtils.isLogin()) {
                    intent = new Intent(getActivity(), MyFollowActivity.class);
                    startActivity(intent);
                }
                break;
            case R.id.ll_my_point:
                UmengManager.getInstance().customEvent(getActivity(), "me_point");
                if (DidaLoginUtils.isLogin()) {
                    intent = new Intent(getActivity(), MyPointActivity.class);
                    startActivity(intent);
                }
                break;
            case R.id.rlMyMessage:
                UmengManager.getInstance().customEvent(getActivity(), "me_message");
                // Opens messages without a login check, unlike rlMessage below, which opens the
                // same screen only after checkLoginState.
                intent = new Intent(getActivity(), MyMessageActivity.class);
                startActivity(intent);
                break;
            case R.id.rl_my_video:
                intent = new Intent(getActivity(), MyVideoActivity.class);
                startActivity(intent);
                break;
            case R.id.rl_my_club:
                // The stored int is widened to long; a value of 1 opens MyNoClubActivity, and any
                // other value, such as 25, is passed to ClubListActivity as the club id.
                long clubId = SPUtil.getInt("1006");
                if (clubId == 1) {
                    intent = new Intent(getActivity(), MyNoClubActivity.class);
                    startActivity(intent);
                } else {
                    intent = new Intent(getActivity(), ClubListActivity.class);
                    intent.putExtra(ClubDetailActivity.PARAM_CLUB_ID, clubId);
                    startActivity(intent);
                }
                break;
            case R.id.rlclothes:
                intent = new Intent(getActivity(), CustomUniformsActivity.class);
                intent.putExtra("my_url", 100);
                startActivity(intent);
                break;
            case R.id.rl_wallet:
                if (DidaLoginUtils.isLogin()) {
                    intent = new Intent(getActivity(), WalletActivity.class);
                    startActivity(intent);
                }
                break;
            case R.id.rlDidaLife:
                UmengManager.getInstance().customEvent(getActivity(), "me_timeline");
                intent = new Intent(getActivity(), ContactTimelineActivity.class);
                intent.putExtra("param_user_id", DidaLoginUtils.getCurrentID());
                startActivity(intent);
                break;
            case R.id.rlMyGames:
                UmengManager.getInstance().customEvent(getActivity(), "me_game");
                intent = new Intent(getActivity(), MyGamesTabActivity.class);
                startActivity(intent);
                break;
            case R.id.rlMyGyms:
                UmengManager.getInstance().customEvent(getActivity(), "me_gym");
                intent = new Intent(getActivity(), MyGymsTabActivity.class);
                startActivity(intent);
                break;
            case R.id.sign_btn:
                intent = new Intent(getActivity(), SingInActivity.class);
                startActivity(intent);
                break;
            case R.id.rlMessage:
                UmengManager.getInstance().customEvent(getActivity(), "main_icon_rb_message");

                if (DidaLoginUtils.checkLoginState(getActivity())) {
                    intent = new Intent(getActivity(), MyMessageActivity.class);
                    startActivity(intent);
                }
                break;
            case R.id.app_recommend:
                intent = new Intent(getActivity(), AppRecommendActivity.class);
                startActivity(intent);
                break;

            case R.id.rl_about:
                intent = new Intent(getActivity(), AboutActivity.class);
                startActivity(intent);
                break;

            case R.id.rl_customer_service:
                if (DidaLoginUtils.isLogin()) {
                    // The chat opens only when the RongIM instance exists, with contactId as a
                    // string for the peer and "客服" as the title; when logged out, the login flow
                    // starts instead.
                    if(RongIM.getInstance() != null)
                        RongIM.getInstance().startPrivateChat(getActivity(), String.valueOf(contactId), "客服");
                } else {
                    DidaLoginUtils.login(getActivity());
                }
                break;

        }
    }

    /**
     * 接收未读消息数量
     * @param event
     */
    public void onEventMainThread(UnreadMessageEvent event) {
        // The event handlers below are called by the event bus this fragment joins in onCreateView
        // and leaves in onDestroyView, so the views they touch exist. The count text is set even
        // for zero, but the badge shows only for counts above zero.
        int unReadCount = event.getUnreadCount();
        tvMessageCount.setText(String.valueOf(unReadCount));
        if (unReadCount > 0) {
            tvMessageCount.setVisibility(View.VISIBLE);
        } else {
            tvMessageCount.setVisibility(View.GONE);
        }
    }

    /**
     * 接收好友删除事件
     * @param event
     */
    public void onEventMainThread(final FriendEvent event) {
        // Only DELECTFRIEND triggers a refresh; other FriendEvent values are ignored.
        switch (event) {
            case DELECTFRIEND:
                getUserInfo();
                break;
        }
    }
    /**
     * 接收点数变化事件
     * @param event
     */
    public void onEventMainThread(PointEvent event) {
        // Shows the raw points value from the event's contact, whereas the other paths format it
        // with getPointsString.
        tvPoints.setText("" + event.getContact().getPoints());
    }
    /**
     * 接收圈子变化事件
     * @param event
     */
    public void onEventMainThread(CircleDetailEvent event) {
        switch (event) {
            case CREATECIRCLE:
            case CANCELCIRCLE:
            case JOINCIRCLE:
            case QUITCIRCLE:
                // Creating, cancelling, joining or quitting a circle refreshes the profile, but
                // only while logged in.
                if(DidaLoginUtils.isLogin()){
                    getUserInfo();
                }
                break;
        }
    }
    private void getfollowCount() {
        // Asks for page 1 with 10 items of followed headlines only to read totalItems; a total of
        // 0 shows "---" and a total of 12 shows "12".
        RestClient.getHeadLineApiService(DidaLoginUtils.getToken())
                .getMyFollowHeadline(
                        1, 10)
                .compose(RxJavaHelper.<ResponseHeadLine>observeOnMainThread())
                .subscribe(new RxSubscriber<ResponseHeadLine>(getActivity()) {
                    @Override
                    public void onSuccess(ResponseHeadLine responseHeadLine) {
                        int count = responseHeadLine.getTotalItems();
                        if (count > 0) {
                            tvCircle.setText(String.valueOf(count));
                        } else {
                            tvCircle.setText("---");
                        }
                    }
                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        // The error goes to RxSubscriber first and is then logged; the counter
                        // keeps its previous text.
                        Logger.i("错误是："+e.getMessage());

                    }
                });
    }
    private void getUserInfo() {
        // Fetches the profile from the server, caches its item under key "1021", refreshes friend
        // count, points and portrait, then requests the follow count; name, gender and tags are
        // not redrawn here.
        MeApiService api = RestClient.getMeApiService(DidaLoginUtils.getToken());
        api.getMyInfo()
                .compose(RxJavaHelper.<ResponseGetContact>observeOnMainThread())
                .subscribe(new RxSubscriber<ResponseGetContact>(getActivity()) {
                    @Override
                    public void onSuccess(ResponseGetContact contact) {
                        if (contact != null) {
                            SPUtil.putObject("1021", contact.getItem());
                            Contact con = contact.getItem();
                            tvFriendCount.setText(con.getFriendCntString());
                            if (DidaLoginUtils.isLogin()) {
                                Logger.i("count=3");
                                getfollowCount();
                            }
                            tvPoints.setText(con.getPointsString());

                            ImageLoader.getInstance().displayPortrait(ivPortrait, con.getPictureUrl());
                        }
                    }
                });
    }
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // 注销Event事件
        EventBus.getDefault().unregister(this);

        // Ends the page timing begun in onCreateView; the event bus is left just before, so no
        // handler runs on views being torn down.
        UmengManager.getInstance().customEventEnd(getActivity(), "main_icon_me_time");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result with REQUEST_EDIT_PROFILE re-reads the cached user; other codes and
        // cancelled results change nothing.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case REQUEST_EDIT_PROFILE:
                    showUser();
                    break;
            }
        }
    }
    private void mySignIn() {
        // Called from showLoginUser and on each SignClick event, so every such event re-reads the
        // state from the server.
        LiveApiService apiService = RestClient.getLiveApiService(DidaLoginUtils.getToken());
        apiService.mySignIn()
                .compose(RxJavaHelper.<ResponseSingIn>observeOnMainThread())
                .subscribe(new RxSubscriber<ResponseSingIn>(getActivity()) {

                    @Override
                    public void onSuccess(ResponseSingIn responseSingIn) {
                        // isSignIn true means signing in is already done: the button shows a gray
                        // "已签到". Otherwise it shows a white "签到". The colours come through the
                        // button, which keeps its context when the answer lands after the page has
                        // been left.
                        isClick = responseSingIn.getItem().isSignIn();
                        if (isClick) {
                            signBtn.setText("已签到");
                            signBtn.setTextColor(signBtn.getResources().getColor(R.color.gray));
                        } else {
                            signBtn.setText("签到");
                            signBtn.setTextColor(signBtn.getResources().getColor(R.color.white));
                        }
                    }
                });
    }
    /**
     * 接收签到事件
     * @param event
     */
    public void onEventMainThread(SignClick event) {
        // Re-reads the sign-in state rather than setting the button directly, so the server reply
        // decides the text.
        mySignIn();
    }
}

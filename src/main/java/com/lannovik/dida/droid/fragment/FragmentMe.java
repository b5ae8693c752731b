/*
 * Shows the current user's profile summary, or a signed-out placeholder, and sends taps on its
 * rows to other screens. onCreateView binds the views, wires every clickable row to onClick,
 * registers for event-bus events and starts a Umeng timer. onResume calls showUser, which reads
 * the cached user and draws either the signed-in or signed-out layout. The event handlers and
 * getUserInfo refetch the contact from the server, write it back to the cache and refresh the
 * counters, while getfollowCount fills the circle counter from a headline query. onDestroyView
 * unregisters from the bus and ends the timer, balancing the calls made in onCreateView.
 */
package com.lannovik.dida.droid.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.lannovik.dida.droid.R;
import com.lannovik.dida.droid.activity.ClubDetailActivity;
import com.lannovik.dida.droid.activity.ClubListActivity;
import com.lannovik.dida.droid.activity.ContactTimelineActivity;
import com.lannovik.dida.droid.activity.CustomUniformsActivity;
import com.lannovik.dida.droid.activity.LoginActivity;
import com.lannovik.dida.droid.activity.MyCircleActivity;
import com.lannovik.dida.droid.activity.MyFollowActivity;
import com.lannovik.dida.droid.activity.MyFriendActivity;
import com.lannovik.dida.droid.activity.MyGamesTabActivity;
import com.lannovik.dida.droid.activity.MyGymsTabActivity;
import com.lannovik.dida.droid.activity.MyMessageActivity;
import com.lannovik.dida.droid.activity.MyNoClubActivity;
import com.lannovik.dida.droid.activity.MyPointActivity;
import com.lannovik.dida.droid.activity.MyProfileActivity;
import com.lannovik.dida.droid.activity.MyVideoActivity;
import com.lannovik.dida.droid.activity.SettingActivity;
import com.lannovik.dida.droid.activity.WalletActivity;
import com.lannovik.dida.droid.app.App;
import com.lannovik.dida.droid.app.DidaBaseFragment;
import com.lannovik.dida.droid.bean.Contact;
import com.lannovik.dida.droid.bean.SportsTag;
import com.lannovik.dida.droid.bean.Tag;
import com.lannovik.dida.droid.bean.User;
import com.lannovik.dida.droid.eventbus.CircleDetailEvent;
import com.lannovik.dida.droid.eventbus.FriendEvent;
import com.lannovik.dida.droid.eventbus.UnreadMessageEvent;
import com.lannovik.dida.droid.facade.CacheFacade;
import com.lannovik.dida.droid.rest.RestClient;
import com.lannovik.dida.droid.rest.model.ResponseGetContact;
import com.lannovik.dida.droid.rest.model.ResponseHeadLine;
import com.lannovik.dida.droid.rest.service.HeadLineApiService;
import com.lannovik.dida.droid.rest.service.MeApiService;
import com.lannovik.dida.droid.thirdplatform.fresco.ImageLoader;
import com.lannovik.dida.droid.thirdplatform.umeng.UmengManager;
import com.lannovik.dida.droid.util.DidaDialogUtils;
import com.lannovik.dida.droid.util.DidaLoginUtils;
import com.lannovik.dida.droid.util.DidaTelephonyUtils;
import com.lannovik.dida.droid.util.DidaUiUtils;
import com.lannovik.dida.droid.util.Logger;
import com.lannovik.dida.droid.util.SPUtil;

import io.rong.eventbus.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * “我的”界面，用于显示“我”的主要信息
 */
public class FragmentMe extends DidaBaseFragment implements View.OnClickListener {

    private static final int PORTRAIT_BORDER_COLOR = 0xfffafafa;
    /**
     * onActivityResult handles only this request code, and only with RESULT_OK, by redrawing the
     * user; any other code or result is ignored.
     */
    private static final int REQUEST_EDIT_PROFILE = 501;



    //个人信息
    private SimpleDraweeView ivPortrait;//头像
    private TextView tvName;//用户姓名
    private ImageView ivGender;//性别图标
    private ImageView ivCertified;//认证标志
    private GridView gvTags;//运动标签
    private View llMeContent;
    private View tvNotLoginInfo;
    private TextView tvNuLogin;

    private TextView tvFriendCount;//好友数量
    private TextView tvCircle;//圈子数量
    private TextView tvPoints;//运动值
    private ImageView ivToMyInfomaiton;//进入个人信息的编辑页
    private TextView tvMessageCount;
    private RelativeLayout rlMy;
    private RelativeLayout rlWallet;
    private RelativeLayout rlMessage;
    private RelativeLayout rlSetting;

    /**
     * Both pixel sizes are computed in onCreateView, from 86dp and 1dp through dp2px, so they
     * depend on the device density.
     */
    private int portraitSize;
    private int portraitBorderWidth;

    /**
     * Reassigned from the cache on each showUser call; null means signed out. onClick reads this
     * cached copy rather than the live cache to decide whether the portrait or login text opens
     * LoginActivity.
     */
    private User user;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated with attachToRoot set to false because the fragment manager
        // attaches the returned view itself.
        View root = inflater.inflate(R.layout.fragment_me, container, false);
        ivPortrait = (SimpleDraweeView) root.findViewById(R.id.ivPortrait);
        tvNuLogin = (TextView) root.findViewById(R.id.tv_un_login);
        tvNuLogin.setOnClickListener(this);
        tvFriendCount = (TextView) root.findViewById(R.id.tv_friend_count);
        tvCircle = (TextView) root.findViewById(R.id.tv_circle);
        llMeContent = root.findViewById(R.id.llMeContent);
        tvNotLoginInfo = root.findViewById(R.id.tvNotLoginInfo);
        ivToMyInfomaiton = (ImageView) root.findViewById(R.id.iv_to_my_information);
        tvName = (TextView) root.findViewById(R.id.tvName);
        ivCertified = (ImageView) root.findViewById(R.id.ivCertified);
        ivGender = (ImageView) root.findViewById(R.id.ivGender);
        gvTags = (GridView) root.findViewById(R.id.gvTags);
        rlWallet = (RelativeLayout) root.findViewById(R.id.rl_wallet);
        ivToMyInfomaiton.setOnClickListener(this);
        root.findViewById(R.id.rl_my).setOnClickListener(this);
        root.findViewById(R.id.ll_my_friend).setOnClickListener(this);
        root.findViewById(R.id.ll_my_follow).setOnClickListener(this);
        root.findViewById(R.id.ll_my_point).setOnClickListener(this);
        root.findViewById(R.id.rl_my_club).setOnClickListener(this);
        root.findViewById(R.id.rlMessage).setOnClickListener(this);
        root.findViewById(R.id.rl_my_video).setOnClickListener(this);
        root.findViewById(R.id.rlclothes).setOnClickListener(this);
        ivPortrait.setOnClickListener(this);
        tvPoints = (TextView) root.findViewById(R.id.tv_points);
        rlSetting = (RelativeLayout) root.findViewById(R.id.rlSetting);
        portraitSize = DidaTelephonyUtils.dp2px(getActivity(), 86.0F);
        portraitBorderWidth = DidaTelephonyUtils.dp2px(getActivity(), 1.0F);
        tvMessageCount = (TextView) root.findViewById(R.id.tvMessageNo);
        rlWallet.setOnClickListener(this);
        root.findViewById(R.id.rlMyMessage).setOnClickListener(this);
        root.findViewById(R.id.rlMyDynamic).setOnClickListener(this);
        root.findViewById(R.id.rlDidaLife).setOnClickListener(this);
        root.findViewById(R.id.rlMyGames).setOnClickListener(this);
        root.findViewById(R.id.rlMyGyms).setOnClickListener(this);
        rlSetting.setOnClickListener(this);
        // Registering here lets the onEventMainThread methods receive UnreadMessageEvent,
        // FriendEvent and CircleDetailEvent on the main thread. onDestroyView unregisters, so each
        // recreated view registers once again.
        EventBus.getDefault().register(this);
        // Begins the Umeng custom timing for "main_icon_me_time". onResume reports its duration
        // and onDestroyView ends it, so a begin must come before the other two calls.
        UmengManager.getInstance().customEventBegin(getActivity(), "main_icon_me_time");
        return root;
    }

    private void showUser(){
        // The cache is reread on every call so that signing in or out in another activity shows up
        // when this fragment resumes.
        user = CacheFacade.getCurrentUser(getActivity());
        if(user == null){
            showUnLoginUser();
        }else{
            showLoginUser();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Redrawing on each resume keeps the layout in step with the cache, for example right
        // after returning from LoginActivity.
        showUser();
        UmengManager.getInstance().customEventDuration(getActivity(), "main_icon_me_time");
    }

    private void showUnLoginUser(){
        tvNuLogin.setVisibility(View.VISIBLE);
        ivToMyInfomaiton.setVisibility(View.GONE);
        // The three counters show "---" as placeholders; the signed-out layout never shows real
        // numbers for them.
        tvFriendCount.setText("---");
        tvCircle.setText("---");
        tvPoints.setText("---");
        // Login state from DidaLoginUtils is checked apart from the cached user, so the headline
        // count can still overwrite the "---" in tvCircle while the signed-out layout is showing.
        if (DidaLoginUtils.isLogin()) {
            Logger.i("count=1");
            getfollowCount();
        }
        llMeContent.setVisibility(View.GONE);
        tvNotLoginInfo.setVisibility(View.VISIBLE);
        tvName.setVisibility(View.GONE);
        ivGender.setVisibility(View.GONE);
        ivCertified.setVisibility(View.GONE);
    }

    private void showLoginUser() {
        tvNuLogin.setVisibility(View.GONE);
        ivToMyInfomaiton.setVisibility(View.VISIBLE);

        llMeContent.setVisibility(View.VISIBLE);
        tvNotLoginInfo.setVisibility(View.GONE);
        tvName.setVisibility(View.VISIBLE);
        ivGender.setVisibility(View.VISIBLE);

        Contact contact = CacheFacade.getCurrentUserInfo(getActivity());
        // A missing cached contact is replaced by an empty Contact, so the getters below still run
        // and draw that object's defaults instead of failing on null.
        if (contact == null) {
            contact = new Contact();
        }
        long id = CacheFacade.getCurrentUser(getActivity()).getUserId();
        //认证
        if (4 == contact.getVerifyType()) {
            // The badge shows only when the verify type equals 4; any other value hides it, which
            // also clears a badge left from an earlier draw.
            ivCertified.setVisibility(View.VISIBLE);
        } else {
            ivCertified.setVisibility(View.GONE);
        }

        ImageLoader.getInstance().displayPortrait(ivPortrait,contact.getPictureUrl());
        List<SportsTag> tags = contact.getTags();
        SportsTag tag = null;
        // The loop keeps the last tag whose sport type is 0 and skips every other type. With two
        // type-0 tags the second wins, and with a null list or no match, tag stays null and the
        // grid gets no items.
        if (tags != null) {
            for (SportsTag tagin : tags) {
                switch (tagin.getSportType()) {
                    case 0:
                        // 篮球标签
                        tag = tagin;

                        break;
                    default:
                        break;
                }
            }

        }


        tvName.setText(contact.getNameToDisplay());
        tvName.setVisibility(View.VISIBLE);
        // Gender 0 uses my_icon_felame, 1 uses my_icon_male, and any other value uses the
        // unknown-gender icon; each branch leaves the icon visible.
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
        // The circle counter is not part of the cached contact, so it is always fetched from the
        // server with a separate request.
        if (DidaLoginUtils.isLogin()) {
            Logger.i("count=2");
            getfollowCount();
        }
        List<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
        // Each label becomes one map under the key "tvSportsTag", which SimpleAdapter binds to the
        // R.id.tvSportsTag view. Three labels therefore give three grid cells, and no tag gives an
        // empty list and an empty grid.
        if (tag != null && tag.getSportTypeTags() != null) {
            List<Tag> sportsTages = tag.getSportTypeTags();
            for (Tag tagSpots : sportsTages) {
                HashMap<String, String> hashMap = new HashMap<String, String>();
                hashMap.put("tvSportsTag", tagSpots.getLabel());
                list.add(hashMap);
            }
        }
        SimpleAdapter simpleAdapter = new SimpleAdapter(getActivity(), list, R.layout.grid_item_sports_tag, new String[]{"tvSportsTag"}, new int[]{R.id.tvSportsTag});
        gvTags.setAdapter(simpleAdapter);
        // The grid height is recomputed after each new adapter with 4 and 8dp in pixels, because
        // the number of tag rows can change between draws.
        DidaUiUtils.setGridViewHeightBasedOnChildren(gvTags, 4, DidaTelephonyUtils.dp2px(getActivity(), 8.0F));
    }


    @Override
    public void onClick(View v) {
        // Rows follow three different rules. Some do nothing when DidaLoginUtils reports no login,
        // some send a signed-out user to LoginActivity, and the rest open their screen with no
        // check at all.
        switch (v.getId()) {
            case R.id.ivPortrait:
            case R.id.tv_un_login:
                // A tap while signed in does nothing, because only a null user opens the login
                // screen.
                if(user == null){
                    Intent intent1 = new Intent(getActivity(), LoginActivity.class);
                    startActivity(intent1);
                }
                break;
            case R.id.rlMyGames://我的比赛
                UmengManager.getInstance().customEvent(getActivity(),
                        "me_game");
                Intent intent23 = new Intent(getActivity(),
                        MyGamesTabActivity.class);
                startActivity(intent23);
                break;
            case R.id.rlMyGyms://我的场馆
                UmengManager.getInstance().customEvent(getActivity(),
                        "me_gym");
                Intent intent22 = new Intent(getActivity(), MyGymsTabActivity.class);
                startActivity(intent22);
                break;
            case R.id.rl_my://我的资料
            case R.id.iv_to_my_information://我的资料
                // When the user is not logged in the tap is silently ignored; no login prompt is
                // shown.
                if (DidaLoginUtils.isLogin()) {
                    Intent intent6 = new Intent(getActivity(), MyProfileActivity.class);
                    startActivity(intent6);
                }
                break;
            case R.id.ll_my_friend://我的好友
                UmengManager.getInstance().customEvent(getActivity(),
                        "me_friend");
                if (DidaLoginUtils.isLogin()) {
                    Intent intent7 = new Intent(getActivity(), MyFriendActivity.class);
                    startActivity(intent7);
                }
                break;
            case R.id.ll_my_follow://我的关注
                if (DidaLoginUtils.isLogin()) {
                    Intent intent8 = new Intent(getActivity(), MyFollowActivity.class);
                    startActivity(intent8);
                }
                break;
            case R.id.ll_my_point://我的积分
                UmengManager.getInstance().customEvent(getActivity(),
                        "me_point");
                if (DidaLoginUtils.isLogin()) {
                    Intent intent9 = new Intent(getActivity(), MyPointActivity.class);
                    startActivity(intent9);
                }
                break;
            case R.id.rlMyMessage://消息
                UmengManager.getInstance().customEvent(getActivity(),
                        "me_message");
                Intent intent10 = new Intent(getActivity(), MyMessageActivity.class);
                startActivity(intent10);
                break;
            case R.id.rlMyDynamic://我的动态
                UmengManager.getInstance().customEvent(getActivity(),
                        "me_dynamic");
                Intent intent11 = new Intent(getActivity(), MyCircleActivity.MyDynamicActivity.class);
                startActivity(intent11);
                break;
            case R.id.rl_my_video://我的视频
                Intent intent = new Intent(getActivity(), MyVideoActivity.class);
                startActivity(intent);
                break;
            case R.id.rl_my_club:
                //我的俱乐部
                long userId = SPUtil.getInt("key_store_join_club");
                if (userId == -1) {
                    Intent intent1 = new Intent(getActivity(), MyNoClubActivity.class);
                    startActivity(intent1);
                } else {
                    Intent intent3 = new Intent(getActivity(), ClubListActivity.class);
                    intent3.putExtra(ClubDetailActivity.PARAM_CLUB_ID, userId);
                    startActivity(intent3);
                }
                break;
            case R.id.rlclothes:
                //自定义队服
                Intent intent5 = new Intent(getActivity(), CustomUniformsActivity.class);
                intent5.putExtra("my_url", 100);
                startActivity(intent5);
                break;
            case R.id.rl_wallet://钱包
                if (DidaLoginUtils.isLogin()) {
                    Intent intent2 = new Intent(getActivity(), WalletActivity.class);
                    startActivity(intent2);
                }
                break;
            case R.id.rlDidaLife://嘀嘀生活
                UmengManager.getInstance().customEvent(getActivity(),
                        "me_timeline");
                // The cache is read fresh here instead of using the user field, so this check
                // reflects a login that happened after the last showUser call.
                User currentUser = CacheFacade.getCurrentUser(getActivity());
                if (currentUser == null) {
                    Intent intent1 = new Intent(getActivity(), LoginActivity.class);
                    startActivity(intent1);
                    break;
                }
                Intent intent3 = new Intent(getActivity(), ContactTimelineActivity.class);
                // The id is put as a long extra under "param_user_id" for ContactTimelineActivity.
                intent3.putExtra("param_user_id", currentUser.getUserId());
                startActivity(intent3);
                break;
            case R.id.rlMessage://消息
                UmengManager.getInstance().customEvent(getActivity(),
                        "main_icon_rb_message");
                // Unlike rlMyMessage, which opens MyMessageActivity with no check, this row first
                // sends a signed-out user to LoginActivity.
                if(CacheFacade.getCurrentUser(getActivity()) == null){
                    Intent intent1 = new Intent(getActivity(), LoginActivity.class);
                    startActivity(intent1);
                }else {
                    Intent intent1 = new Intent(getActivity(), MyMessageActivity.class);
                    startActivity(intent1);
                }
                break;
            case R.id.rlSetting://设置
                UmengManager.getInstance().customEvent(getActivity(),
                        "me_stytem_setting");
                Intent intent4 = new Intent(getActivity(), SettingActivity.class);
                startActivity(intent4);
                break;

        }

    }

    public void onEventMainThread(UnreadMessageEvent event) {
        int unReadCount = event.getUnreadCount();
        // The text is always set and only visibility depends on the count. For example, 3 shows
        // "3", while 0 or a negative count hides the badge.
        tvMessageCount.setText("" + unReadCount);
        if (unReadCount > 0) {
            tvMessageCount.setVisibility(View.VISIBLE);
        } else {
            tvMessageCount.setVisibility(View.GONE);
        }
    }

    public void onEventMainThread(FriendEvent event) {
        // Only DELECTFRIEND triggers a refetch; other FriendEvent values are ignored. Unlike the
        // circle handler, it does not check login before calling getUserInfo.
        switch (event) {
            case DELECTFRIEND:
                Logger.i("getUserInfo:1");
                getUserInfo();
                break;
        }
    }

    public void onEventMainThread(CircleDetailEvent event) {
        // Creating, cancelling, joining or quitting a circle leads to a refetch of the profile and
        // the circle counter, but only when logged in; other CircleDetailEvent values are ignored.
        switch (event) {
            case CREATECIRCLE:
            case CANCELCIRCLE:
            case JOINCIRCLE:
            case QUITCIRCLE:
                Logger.i("getUserInfo:2");
                if (DidaLoginUtils.isLogin()) {
                    getUserInfo();
                }
                break;
        }
    }

    /**
     * 获取信息条数
     */
    private void getfollowCount() {
        // The service is built with the current token on every call. Only the response's total
        // item count is used, so the 1 and 10 arguments change no shown output beyond that total.
        HeadLineApiService apiService = RestClient.getHeadLineApiService(DidaLoginUtils
                .getToken());
        apiService.getMyFollowHeadline(1, 10, new Callback<ResponseHeadLine>() {
            @Override
            public void success(ResponseHeadLine headLine, Response response) {
                int count = headLine.getTotalItems();
                // A positive total is shown as is, for example 7 shows "7", and zero shows "---".
                // On failure the error is only logged and tvCircle keeps whatever text it had.
                if (count > 0) {
                    tvCircle.setText(count + "");
                } else {
                    tvCircle.setText("---");
                }
                Logger.i("获取成功：");

            }

            @Override
            public void failure(RetrofitError error) {
                Logger.i("错误是：" + error.getMessage());

            }
        });
    }

    /**
     * 获取个人信息，刷新好友数量、运动值和头像
     */
    private void getUserInfo() {
        MeApiService api = RestClient.getMeApiService(DidaLoginUtils
                .getToken());
        // The call is asynchronous. Retrofit's Callback runs success or failure later, after the
        // request completes, and the view fields are updated from there.
        api.getMyInfo(new Callback<ResponseGetContact>() {
            @Override
            public void success(ResponseGetContact responseGetContact, Response response) {
                if (responseGetContact != null) {
                    // The cache is written first, using the application context, so the next
                    // showUser reads the fresh contact. Name, gender, badge and tags are not
                    // redrawn here and change only on the next showUser.
                    CacheFacade.setCurrentUserInfo(App.getInstance().getContext(),responseGetContact.getItem());
                    Contact contact = responseGetContact.getItem();
                    tvFriendCount.setText(contact.getFriendCntString());

                    if (DidaLoginUtils.isLogin()) {
                        Logger.i("count=3");
                        getfollowCount();
                    }
                    tvPoints.setText(contact.getPointsString());
                    ImageLoader.getInstance().displayPortrait(ivPortrait,contact.getPictureUrl());
                }
            }

            @Override
            public void failure(RetrofitError error) {
                // getActivity returns null once the fragment is detached, so the error toast is
                // skipped in that case.
                if (getActivity() != null) {
                    DidaDialogUtils.showConnectionErrorToast(getActivity(), error);
                }
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // This unregister pairs with the register in onCreateView, so events stop reaching this
        // fragment once its view is destroyed.
        EventBus.getDefault().unregister(this);
        UmengManager.getInstance().customEventEnd(getActivity(), "main_icon_me_time");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results return early, leaving the current layout unchanged.
        if (resultCode != Activity.RESULT_OK)
            return;

        switch (requestCode) {
            case REQUEST_EDIT_PROFILE:
                showUser();
                break;
        }
    }
}

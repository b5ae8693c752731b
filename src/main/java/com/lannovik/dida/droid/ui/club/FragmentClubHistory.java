/*
 * Shows a club's introduction, with up to three photos and a description, or an empty state with
 * an add button. The club id comes from ClubDetailActivity's static field when the view is
 * created; getClubHistory then loads the record through the REST service and fills the views on
 * the main thread. The fragment listens on EventBus from onCreateView until onDestroy and reloads
 * after a history is created or edited. Tapping a loaded photo opens ImageViewerActivity at that
 * index, and the add button opens CreateClubHistoryActivity for a logged-in user.
 */
package com.lannovik.dida.droid.ui.club;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.lannovik.dida.droid.R;
import com.lannovik.dida.droid.activity.ClubDetailActivity;
import com.lannovik.dida.droid.activity.CreateClubHistoryActivity;
import com.lannovik.dida.droid.activity.ImageViewerActivity;
import com.lannovik.dida.droid.app.App;
import com.lannovik.dida.droid.app.DidaBaseFragment;
import com.lannovik.dida.droid.bean.ClubHistory;
import com.lannovik.dida.droid.eventbus.ClubActionEvent;
import com.lannovik.dida.droid.rest.RestClient;
import com.lannovik.dida.droid.rest.RxJavaHelper;
import com.lannovik.dida.droid.rest.RxSubscriber;
import com.lannovik.dida.droid.rest.model.ResponseClubHistory;
import com.lannovik.dida.droid.rest.service.ClubApiService;
import com.lannovik.dida.droid.thirdplatform.fresco.ImageLoader;
import com.lannovik.dida.droid.util.DeviceUtils;
import com.lannovik.dida.droid.util.DidaLoginUtils;
import com.lannovik.dida.droid.util.Logger;

import io.rong.eventbus.EventBus;

/**
 * Description: 俱乐部简介-fragment
 */
public class FragmentClubHistory extends DidaBaseFragment{

    // 俱乐部简介显示
    private ClubHistory mClubHistory;
    /**
     * Copied from ClubDetailActivity.clubId in initData; used both for the request and for the
     * create screen.
     */
    private long clubId;
    private LinearLayout llClubHistoryContent;
    private SimpleDraweeView sdvClubHistoryContentPhoto0;
    private SimpleDraweeView sdvClubHistoryContentPhoto1;
    private SimpleDraweeView sdvClubHistoryContentPhoto2;
    private TextView tvClubHistoryContent;
    private RelativeLayout rlClubHistoryEmpty;
    private ImageView ivClubHistoryAdd;
    private TextView tvClubHistoryAdd;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        
        View view = inflater.inflate(R.layout.fragment_game_history, container, false);
        initView(inflater, view);
        initData();
        // The check avoids a second registration when the view is created again while the fragment
        // instance lives on, since unregistering happens only in onDestroy.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        return view;
    }

    private void initView(LayoutInflater inflater, View view) {
        llClubHistoryContent = (LinearLayout) view.findViewById(R.id.ll_club_history_content);
        sdvClubHistoryContentPhoto0 = (SimpleDraweeView) view.findViewById(R.id.sdv_club_history_content_photo0);
        sdvClubHistoryContentPhoto1 = (SimpleDraweeView) view.findViewById(R.id.sdv_club_history_content_photo1);
        sdvClubHistoryContentPhoto2 = (SimpleDraweeView) view.findViewById(R.id.sdv_club_history_content_photo2);
        tvClubHistoryContent = (TextView) view.findViewById(R.id.tv_club_history_content);
        rlClubHistoryEmpty = (RelativeLayout) view.findViewById(R.id.rl_club_history_empty);
        ivClubHistoryAdd = (ImageView) view.findViewById(R.id.iv_club_history_add);
        tvClubHistoryAdd = (TextView) view.findViewById(R.id.tv_club_history_add);
        // 编辑俱乐部履程
        ivClubHistoryAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The create screen opens only when the login check passes, and it receives the
                // club id under ClubDetailActivity.PARAM_CLUB_ID.
                if (DidaLoginUtils.checkLoginState2(getActivity())){
                    Intent clubHistoryIntent = new Intent(getActivity(), CreateClubHistoryActivity.class);
                    clubHistoryIntent.putExtra(ClubDetailActivity.PARAM_CLUB_ID, clubId);
                    getActivity().startActivity(clubHistoryIntent);
                }
            }
        });
    }

    private void initData() {
        // Must be set before getClubHistory, which sends this id.
        clubId = ClubDetailActivity.clubId;
        getClubHistory();
    }

    /**
     * 创建, 编辑俱乐部履程返回处理
     * @param clubActionEvent
     */
    public void onEventMainThread(ClubActionEvent clubActionEvent){
        // EventBus delivers this on the main thread, following its method-name convention; values
        // other than the two history actions are ignored.
        switch (clubActionEvent){
            case CREATECLUBHISTORY:
            case EDITCLUBHISTORY:
                getClubHistory();
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * 获取俱乐部简介
     */
    public void getClubHistory() {
        // The service is built with the current login token on every call.
        ClubApiService clubApiService = RestClient.getClubApiService(DidaLoginUtils.getToken());
        clubApiService.getClubHistory(clubId)
                .compose(RxJavaHelper.<ResponseClubHistory>observeOnMainThread())
                .subscribe(new RxSubscriber<ResponseClubHistory >(getActivity()) {
                    @Override
                    public void onSuccess(ResponseClubHistory responseClubHistory) {
                        // A null response or a null item leaves the views as they were.
                        if (responseClubHistory != null){
                            mClubHistory = responseClubHistory.getItem();
                            if (mClubHistory != null){
                                // Only both fields being null counts as empty; an empty photo
                                // array or an empty description still goes to the content branch.
                                if (mClubHistory.getPhoto() == null && mClubHistory.getDescription() == null){
                                    // 没有俱乐部简介时，仅成员角色为2时显示添加俱乐部简介按钮
                                    rlClubHistoryEmpty.setVisibility(View.VISIBLE);
                                    llClubHistoryContent.setVisibility(View.GONE);
                                    // INVISIBLE rather than GONE keeps the layout space of the add
                                    // controls for roles other than 2.
                                    if (ClubDetailActivity.memberRole == 2){
                                        tvClubHistoryAdd.setVisibility(View.VISIBLE);
                                        ivClubHistoryAdd.setVisibility(View.VISIBLE);
                                    }else{
                                        tvClubHistoryAdd.setVisibility(View.INVISIBLE);
                                        ivClubHistoryAdd.setVisibility(View.INVISIBLE);
                                    }
                                }else {
                                    Logger.i("ClubHistory", "---------clubHistory---------" + mClubHistory.toString());
                                    rlClubHistoryEmpty.setVisibility(View.GONE);
                                    llClubHistoryContent.setVisibility(View.VISIBLE);
                                    showClubHistoryCount(mClubHistory.getPhoto(), mClubHistory.getDescription());
                                }
                            }
                        }
                    }
                });
    }

    /**
     * 显示俱乐部简介
     * @param photo
     * @param description
     */
    public void showClubHistoryCount(String[] photo, String description){

        // Target width for image loading is the screen width minus 32 dp; for example, a 1080 px
        // screen at density 3 gives 1080 - 96 = 984 px.
        int screenWidth = DeviceUtils.getWidthPixels()-DeviceUtils.dp2px(App.getInstance().getContext(), 32);
        // All three slots are hidden first so that a reload with fewer photos leaves none of the
        // old ones showing.
        sdvClubHistoryContentPhoto0.setVisibility(View.GONE);
        sdvClubHistoryContentPhoto1.setVisibility(View.GONE);
        sdvClubHistoryContentPhoto2.setVisibility(View.GONE);
        if(photo != null){
            // Only indices 0 to 2 have views, so any further photos are skipped.
            for (int i = 0; i < photo.length; i++) {
                if(i == 0){
                    sdvClubHistoryContentPhoto0.setVisibility(View.VISIBLE);
                    ImageLoader.getInstance().display(sdvClubHistoryContentPhoto0, photo[0], screenWidth, new ImageLoader.LoadCallbackListener() {
                        @Override
                        public void onFinish() {
                            // 显示大图
                            sdvClubHistoryContentPhoto0.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    gotoImagView(0);
                                }
                            });
                        }
                    });
                }
                if(i == 1){
                    sdvClubHistoryContentPhoto1.setVisibility(View.VISIBLE);
                    ImageLoader.getInstance().display(sdvClubHistoryContentPhoto1, photo[1], screenWidth, new ImageLoader.LoadCallbackListener() {
                        @Override
                        public void onFinish() {
                            // 显示大图
                            sdvClubHistoryContentPhoto1.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    gotoImagView(1);
                                }
                            });
                        }
                    });
                }
                if(i == 2){
                    sdvClubHistoryContentPhoto2.setVisibility(View.VISIBLE);
                    ImageLoader.getInstance().display(sdvClubHistoryContentPhoto2, photo[2], screenWidth, new ImageLoader.LoadCallbackListener() {
                        @Override
                        public void onFinish() {
                            // 显示大图
                            sdvClubHistoryContentPhoto2.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    gotoImagView(2);
                                }
                            });
                        }
                    });
                }
            }
        }

        // A null or empty description leaves whatever text the view already holds.
        if(!TextUtils.isEmpty(description)){
            tvClubHistoryContent.setText(description);
        }
    }

    /**
     * 进入图片浏览
     * @param index 点击的图片位置
     */
    private void gotoImagView(int index){

        // Reads mClubHistory at tap time, so the viewer gets the most recently loaded photos.
        if(mClubHistory != null && mClubHistory.getPhoto() != null && mClubHistory.getPhoto().length > 0){
            Intent img = new Intent(getActivity(), ImageViewerActivity.class);
            img.putExtra("param_urls", mClubHistory.getPhoto());
            img.putExtra("param_index", index);
            // The same URL array is passed as both the full-size list and the previews.
            img.putExtra("preview_url", mClubHistory.getPhoto());
            img.putExtra("param_is_dynamic", true);
            this.startActivity(img);
        }
    }

    /**
     * Null until the first successful load returns an item.
     */
    public ClubHistory getClubHistoryDetail() {
        return mClubHistory;
    }
}

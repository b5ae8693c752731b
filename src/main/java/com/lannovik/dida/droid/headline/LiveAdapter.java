/*
 * Binds each HeadLineLive row to its view: thumbnail, title, team names, a live-state block,
 * author, creation date and a follow toggle. The share icon builds a Share from the row's content
 * and passes it to UmengManager with the same platforms the constructor registered. The follow
 * toggle first requires a login, then calls follow or unfollow on the headline API depending on
 * the item's own flag, and only inside the success callback updates both the item and the button.
 * A successful follow also posts HeadlineEvent.REFULSH on the default event bus.
 */
package com.lannovik.dida.droid.headline;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.lannovik.dida.droid.R;
import com.lannovik.dida.droid.app.BaseListAdapter;
import com.lannovik.dida.droid.bean.HeadLineContent;
import com.lannovik.dida.droid.bean.HeadLineLive;
import com.lannovik.dida.droid.bean.Share;
import com.lannovik.dida.droid.eventbus.HeadlineEvent;
import com.lannovik.dida.droid.rest.RestClient;
import com.lannovik.dida.droid.rest.service.HeadLineApiService;
import com.lannovik.dida.droid.thirdplatform.fresco.ImageLoader;
import com.lannovik.dida.droid.thirdplatform.umeng.UmengManager;
import com.lannovik.dida.droid.util.DidaLoginUtils;
import com.lannovik.dida.droid.util.DidaTimeUtils;
import com.lannovik.dida.droid.util.ShareUtils;
import com.lannovik.dida.droid.util.ViewHolder;
import com.umeng.socialize.bean.SHARE_MEDIA;

import io.rong.eventbus.EventBus;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class LiveAdapter extends BaseListAdapter<HeadLineLive> {

    /**
     * Static, so it is shared by every adapter instance; it is reassigned with the current login
     * token on each follow click before use.
     */
    private static HeadLineApiService apiService;
    private Activity activity;
    /**
     * The same array is registered once in the constructor and passed to every share call, so both
     * always cover the same five platforms.
     */
    private SHARE_MEDIA platforms[];

    public LiveAdapter(Activity context, int itemViewId) {
        super(context, itemViewId);
        this.activity = context;
        platforms = new SHARE_MEDIA[]{SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE, SHARE_MEDIA.SINA};
        UmengManager.getInstance().addPlatform(context, platforms);
    }

    @Override
    protected void getConverView(final int position, ViewHolder holder, final HeadLineLive item) {
        SimpleDraweeView sdvBackground = holder.getView(R.id.sdv_item_toutiao1);
        TextView tvTitle = holder.getView(R.id.game_name);
        TextView tvHomeClubName = holder.getView(R.id.tv_home_club_name);
        TextView tvAwayClubName = holder.getView(R.id.tv_away_club_name);
        TextView tvState = holder.getView(R.id.game_state);
        TextView homeGameResult = holder.getView(R.id.home_game_result);
        TextView awayGameResult = holder.getView(R.id.away_game_result);
        TextView tvAuthor = holder.getView(R.id.sdv_name);
        TextView tvDate = holder.getView(R.id.date);
        ImageView ivShare = holder.getView(R.id.iv_item_headline_share);
        TextView tvOnlineNumber = holder.getView(R.id.online_number);
        final RadioButton rbFlow = holder.getView(R.id.iv_item_headline_follow);

        final HeadLineContent content = item.getContent();
        ImageLoader.getInstance().display(sdvBackground, content.getThumbnailUrl());
        tvTitle.setText(content.getTitle());
        tvHomeClubName.setText(content.getHomeTeamName());
        tvAwayClubName.setText(content.getAwayTeamName());

        // States "1" (live: scores hidden, online count shown) and "3" (ended: scores and
        // watch count shown) fill the state, score and count views; any other state clears them.
        if (content.getLiveState().equals("1")) {
            tvState.setText("正在直播");
            tvOnlineNumber.setText("在线人数 " + content.getOnlineCnt());
            awayGameResult.setVisibility(View.INVISIBLE);
            homeGameResult.setVisibility(View.INVISIBLE);
        } else if (content.getLiveState().equals("3")) {
            tvState.setText("直播结束,可观看重播!");
            awayGameResult.setVisibility(View.VISIBLE);
            homeGameResult.setVisibility(View.VISIBLE);
            homeGameResult.setText(content.getHomeTeamScore());
            awayGameResult.setText(content.getAwayTeamScore());
            tvOnlineNumber.setText("已看过人数 " + content.getWatchCnt());
        } else {
            tvState.setText("");
            tvOnlineNumber.setText("");
            awayGameResult.setVisibility(View.INVISIBLE);
            homeGameResult.setVisibility(View.INVISIBLE);
        }

        tvAuthor.setText(item.getUserName());
        // The creation date is shown as day only, e.g. 2019-03-07, with no time part.
        tvDate.setText(DidaTimeUtils.getDateFormat(item.getCreateDate(), "yyyy-MM-dd"));
        // Set on every bind so a recycled row shows this item's follow flag, not the previous
        // one's.
        rbFlow.setChecked(item.isFollowed());

        ivShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The live id is parsed as an int here; a non-numeric id throws
                // NumberFormatException inside the click.
                Share share = ShareUtils.getLivedetail(content.getTitle(), content.getHomeTeamName(), content.getAwayTeamName(), Integer.parseInt(item.getContent().getLiveId()));
                UmengManager.getInstance().share(activity, platforms, share, false);
            }
        });
        rbFlow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a login the click is undone by unchecking the button, and no request is
                // sent.
                if (!DidaLoginUtils.checkLoginState(getContext())) {
                    rbFlow.setChecked(false);
                    return;
                }
                // The token is read at click time, so a login that happened after the row was
                // bound is used.
                apiService = RestClient.getHeadLineApiService(DidaLoginUtils.getToken());
                // The item's flag decides the direction, not the button, because a RadioButton
                // click has already checked it by the time this listener runs.
                if (item.isFollowed()) {
                    apiService.unfollowHeadLine(item.getId(), new Callback<Response>() {
                        @Override
                        public void success(Response response, Response response2) {
                            // The item captured by this row is updated, so the next bind of the
                            // same item shows the new state.
                            item.setFollowed(false);
                            rbFlow.setChecked(false);
                        }

                        @Override
                        public void failure(RetrofitError retrofitError) {
                        }
                    });
                } else {
                    apiService.followHeadLine(item.getId(), new Callback<Response>() {
                        @Override
                        public void success(Response response, Response response2) {
                            item.setFollowed(true);
                            rbFlow.setChecked(true);
                            // Only a follow posts the refresh event; an unfollow does not.
                            EventBus.getDefault().post(HeadlineEvent.REFULSH);
                        }

                        @Override
                        public void failure(RetrofitError retrofitError) {
                        }
                    });
                }
            }
        });
    }
}

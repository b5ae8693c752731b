/*
 * Binds each live-broadcast headline item to a list row: it fills the cover, title, team names,
 * state label, scores, viewer counts, author and date from the item's content, then sets click
 * handlers on the same row. The content's state strings "1", "2" and "3" choose the live, paused
 * and ended displays. The live-control button appears only in the live and paused states, and only
 * when the logged-in contact's id equals the item's user id. Follow and unfollow go through the
 * headline API and update the item and the radio button only after the call succeeds. The
 * live-control button opens a bottom dialog that either fetches publish data and starts the camera
 * streaming activity, or shows the end-live dialog.
 */
package com.lannovik.dida.droid.ui.headline;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.Gson;
import com.lannovik.dida.droid.R;
import com.lannovik.dida.droid.activity.ClubDetailActivity;
import com.lannovik.dida.droid.app.BaseListAdapter;
import com.lannovik.dida.droid.bean.HeadLineContent;
import com.lannovik.dida.droid.bean.HeadLineLive;
import com.lannovik.dida.droid.bean.Share;
import com.lannovik.dida.droid.eventbus.HeadlineEvent;
import com.lannovik.dida.droid.rest.RestClient;
import com.lannovik.dida.droid.rest.Result;
import com.lannovik.dida.droid.rest.RxJavaHelper;
import com.lannovik.dida.droid.rest.RxSubscriber;
import com.lannovik.dida.droid.rest.model.ResponseLive;
import com.lannovik.dida.droid.rest.service.HeadLineApiService;
import com.lannovik.dida.droid.rest.service.LiveApiService;
import com.lannovik.dida.droid.thirdplatform.fresco.ImageLoader;
import com.lannovik.dida.droid.thirdplatform.qiniu.SWCodecCameraStreamingActivity;
import com.lannovik.dida.droid.util.DidaDialogUtils;
import com.lannovik.dida.droid.util.DidaLoginUtils;
import com.lannovik.dida.droid.util.DidaTimeUtils;
import com.lannovik.dida.droid.util.ShareUtils;
import com.lannovik.dida.droid.util.ViewHolder;
import com.lannovik.dida.droid.util.dialog.DialogUtil;

import io.rong.eventbus.EventBus;

/**
 * Rows are built by BaseListAdapter calling getConverView with a ViewHolder. Listeners are set
 * again on every bind, so each anonymous listener captures the item now shown in that row, not one
 * a recycled row showed before.
 */
public class LiveAdapter extends BaseListAdapter<HeadLineLive> {
    /**
     * Static, so every adapter instance shares it. It is reassigned on each follow click with the
     * current login token, so a token obtained after the adapter was made is still used.
     */
    private static HeadLineApiService apiService;
    /**
     * Kept so the club-name listeners can start ClubDetailActivity from an Activity.
     */
    private Activity activity;

    /**
     * itemViewId is the row layout handed to the base class; the context must be an Activity
     * because intents are started from it.
     */
    public LiveAdapter(Activity context, int itemViewId) {
        super(context, itemViewId);
        this.activity = context;

    }

    @Override
    protected void getConverView(final int position, ViewHolder holder, final HeadLineLive item) {
        SimpleDraweeView sdvBackground = holder.getView(R.id.sdv_item_toutiao1);
        TextView tvTitle = holder.getView(R.id.game_name);
        final TextView tvHomeClubName = holder.getView(R.id.tv_home_club_name);
        final TextView tvAwayClubName = holder.getView(R.id.tv_away_club_name);
        TextView tvState = holder.getView(R.id.game_state);
        TextView homeGameResult = holder.getView(R.id.home_game_result);
        TextView awayGameResult = holder.getView(R.id.away_game_result);
        SimpleDraweeView pic = holder.getView(R.id.sdv_item_pic);
        TextView tvAuthor = holder.getView(R.id.sdv_name);
        TextView tvDate = holder.getView(R.id.date);
        TextView liveGo = holder.getView(R.id.live_go);
        ImageView ivShare = holder.getView(R.id.iv_item_headline_share);
        TextView tvOnlineNumber = holder.getView(R.id.online_number);
        final RadioButton rbFlow = holder.getView(R.id.iv_item_headline_follow);

        // An empty or null logo hides the picture with GONE so it takes no layout space. Otherwise
        // the logo is loaded and the view is made visible again, which matters when a recycled row
        // had hidden it.
        if (!TextUtils.isEmpty(item.getLogo())) {
            ImageLoader.getInstance().display(pic, item.getLogo());
            pic.setVisibility(View.VISIBLE);
        } else {
            pic.setVisibility(View.GONE);
        }

        // Final so the click listeners below can capture it; it supplies the team ids, scores,
        // state and live id read throughout this method.
        final HeadLineContent content = item.getContent();

        ImageLoader.getInstance().display(sdvBackground, content.getThumbnailUrl());
        tvTitle.setText(content.getTitle());
        tvHomeClubName.setText(content.getHomeTeamName());
        tvAwayClubName.setText(content.getAwayTeamName());
        // Tapping the home name opens club detail for the home team id, converted from its string
        // form with Long.parseLong.
        tvHomeClubName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, ClubDetailActivity.class);
                intent.putExtra(ClubDetailActivity.PARAM_CLUB_ID, Long.parseLong(content.getHomeTeamId()));
                activity.startActivity(intent);
            }
        });
        tvAwayClubName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike the home side, an away team id that parses to 0 opens nothing.
                if (Long.parseLong(content.getAwayTeamId()) != 0) {
                    Intent intent = new Intent(activity, ClubDetailActivity.class);
                    intent.putExtra(ClubDetailActivity.PARAM_CLUB_ID, Long.parseLong(content.getAwayTeamId()));
                    activity.startActivity(intent);
                }

            }
        });
        // State "1" is live. The publisher sees the live-control button instead of the state
        // label; everyone else, logged-out users included, sees the live label. The online count
        // is shown.
        if (content.getLiveState().equals("1")) {
            if (DidaLoginUtils.isLogin()) {
                // The row's publisher is found by comparing the logged-in contact id with the
                // item's user id.
                if (DidaLoginUtils.getContact().getId() == item.getUserId()) {
                    liveGo.setVisibility(View.VISIBLE);
                    tvState.setVisibility(View.GONE);
                } else {
                    liveGo.setVisibility(View.GONE);
                    tvState.setVisibility(View.VISIBLE);
                    tvState.setText("正在直播");
                }
            } else {
                liveGo.setVisibility(View.GONE);
                tvState.setVisibility(View.VISIBLE);
                tvState.setText("正在直播");
            }
            tvOnlineNumber.setText("在线人数 " + content.getOnlineCnt());
            // Scores are parsed as ints and shown only once either side is above zero. For "0" and
            // "0" both go INVISIBLE, which keeps their space, while "0" and "2" shows both views
            // with 0 and 2.
            if (Integer.parseInt(content.getHomeTeamScore()) > 0 || Integer.parseInt(content.getAwayTeamScore()) > 0) {
                awayGameResult.setVisibility(View.VISIBLE);
                homeGameResult.setVisibility(View.VISIBLE);
                homeGameResult.setText(content.getHomeTeamScore());
                awayGameResult.setText(content.getAwayTeamScore());
            } else {
                homeGameResult.setVisibility(View.INVISIBLE);
                awayGameResult.setVisibility(View.INVISIBLE);
            }
        } else if (content.getLiveState().equals("3")) {
            tvState.setText("直播结束,可观看重播!");
            liveGo.setVisibility(View.GONE);
            tvState.setVisibility(View.VISIBLE);
            awayGameResult.setVisibility(View.VISIBLE);
            homeGameResult.setVisibility(View.VISIBLE);
            homeGameResult.setText(content.getHomeTeamScore());
            awayGameResult.setText(content.getAwayTeamScore());
            tvOnlineNumber.setText("已看过人数 " + content.getWatchCnt());
        } else if (content.getLiveState().equals("2")) {
            if (DidaLoginUtils.isLogin()) {
                if (DidaLoginUtils.getContact().getId() == item.getUserId()) {
                    liveGo.setVisibility(View.VISIBLE);
                    tvState.setVisibility(View.GONE);
                } else {
                    liveGo.setVisibility(View.GONE);
                    tvState.setVisibility(View.VISIBLE);
                    tvState.setText("直播暂停!");
                }
            } else {
                liveGo.setVisibility(View.GONE);
                tvState.setVisibility(View.VISIBLE);
                tvState.setText("直播暂停!");
            }
            if (Integer.parseInt(content.getHomeTeamScore()) > 0 || Integer.parseInt(content.getAwayTeamScore()) > 0) {
                awayGameResult.setVisibility(View.VISIBLE);
                homeGameResult.setVisibility(View.VISIBLE);
                homeGameResult.setText(content.getHomeTeamScore());
                awayGameResult.setText(content.getAwayTeamScore());
            } else {
                homeGameResult.setVisibility(View.INVISIBLE);
                awayGameResult.setVisibility(View.INVISIBLE);
            }
            // As in the live branch, the count is of online viewers, not of total watchers.
            tvOnlineNumber.setText("在线人数 " + content.getOnlineCnt());
        }
        tvAuthor.setText(item.getUserName());
        tvDate.setText(DidaTimeUtils.getDateFormat(item.getCreateDate(), "yyyy-MM-dd"));

        // Taken from the item on each bind, so a recycled row shows this item's follow state and
        // not the previous one's.
        rbFlow.setChecked(item.isFollowed());

        ivShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Share data is built from the title, both team names and the live id parsed to an
                // int; the dialog opens on the adapter's activity.
                Share share = ShareUtils.getLivedetail(content.getTitle(), content.getHomeTeamName(), content.getAwayTeamName(), Integer.parseInt(item.getContent().getLiveId()));
                DialogUtil.showShareDialog(getActivity(), share);
            }
        });

        rbFlow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When not logged in, the button is forced back to unchecked, undoing the check a
                // RadioButton applies on click, and no request is sent.
                if (!DidaLoginUtils.checkLoginState(getActivity())) {
                    rbFlow.setChecked(false);
                    return;
                }
                // A new service is built per click with the current token and stored in the shared
                // static field.
                apiService = RestClient.getHeadLineApiService(DidaLoginUtils.getToken());
                // The item's cached flag, not the button's checked state, decides the call: a
                // followed item is unfollowed, any other is followed.
                if (item.isFollowed()) {
                    apiService.unfollowHeadLine(item.getId())
                            .compose(RxJavaHelper.observeOnMainThread())
                            .subscribe(new RxSubscriber<Result<String>>(getActivity()) {
                                @Override
                                public void onSuccess(Result<String> stringResult) {

                                    // The item flag changes only in this success callback, so a
                                    // failed call leaves it as it was.
                                    item.setFollowed(false);
                                    rbFlow.setChecked(false);
                                }
                            });
                } else {
                    apiService.followHeadLine(item.getId())
                            .compose(RxJavaHelper.observeOnMainThread())
                            .subscribe(new RxSubscriber<Result<String>>(getActivity()) {
                                @Override
                                public void onSuccess(Result<String> stringResult) {
                                    item.setFollowed(true);
                                    rbFlow.setChecked(true);
                                    // Only a successful follow posts the refresh event on the
                                    // EventBus; the unfollow path posts nothing.
                                    EventBus.getDefault().post(HeadlineEvent.REFULSH);
                                }
                            });
                }
            }
        });
        // The dialog offers two actions: the first listener resumes streaming, the second ends the
        // broadcast.
        liveGo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                DidaDialogUtils.showBottomDialog(getActivity(), "继续直播", "结束直播", new DidaDialogUtils.OnClickListener() {
                    @Override
                    public void onClick(Dialog dialog) {
                        // A local LiveApiService built with the current token, apart from the
                        // static headline service field.
                        LiveApiService apiService = RestClient.getLiveApiService(DidaLoginUtils.getToken());
                        if (item.getContent().getGameScheduleId() == 0) {// live without a game schedule
                            // Publish data is fetched by live id here. The match id extra still
                            // carries the schedule id, so it is the string "0".
                            apiService.getPublish(item.getContent().getLiveId()).
                                    compose(RxJavaHelper.observeOnMainThread()).
                                    subscribe(new RxSubscriber<ResponseLive>(getActivity()) {
                                        @Override
                                        public void onSuccess(ResponseLive responseLive) {

                                            // The live item is sent twice, as a Gson JSON string
                                            // under "josnstr" and as the object under "liveitem".
                                            // "is_open" is true only when the tech-stats type
                                            // equals 1.
                                            String liveStr = new Gson().toJson(responseLive.getItem());
                                            Intent intent = new Intent(getActivity(), SWCodecCameraStreamingActivity.class);
                                            intent.putExtra("josnstr", liveStr);
                                            intent.putExtra("liveitem", responseLive.getItem());
                                            intent.putExtra("home_team_name", item.getContent().getHomeTeamName());
                                            intent.putExtra("home_team_pic", responseLive.getItem().getPictureUrl());
                                            intent.putExtra("away_team_name", item.getContent().getAwayTeamName());
                                            intent.putExtra("is_open", responseLive.getItem().getTechStatsType() == 1);
                                            intent.putExtra("match_id", "" + item.getContent().getGameScheduleId());
                                            getActivity().startActivity(intent);

                                        }
                                    });
                        } else {// live bound to a game schedule
                            // The schedule id is sent as a string. Beyond the fields of the other
                            // branch, this one adds both team ids, the quarter and the current
                            // scores.
                            apiService.getGameSchedulePublish("" + item.getContent().getGameScheduleId()).
                                    compose(RxJavaHelper.observeOnMainThread()).
                                    subscribe(new RxSubscriber<ResponseLive>(getActivity()) {
                                        @Override
                                        public void onSuccess(ResponseLive responseLive) {

                                            String liveStr = new Gson().toJson(responseLive.getItem());
                                            Intent intent = new Intent(getActivity(), SWCodecCameraStreamingActivity.class);
                                            intent.putExtra("josnstr", liveStr);
                                            intent.putExtra("liveitem", responseLive.getItem());
                                            intent.putExtra("home_team_name", item.getContent().getHomeTeamName());
                                            intent.putExtra("home_team_pic", responseLive.getItem().getPictureUrl());
                                            intent.putExtra("away_team_name", item.getContent().getAwayTeamName());
                                            intent.putExtra("home_team_id", item.getContent().getHomeTeamId());
                                            intent.putExtra("away_team_id", item.getContent().getAwayTeamId());
                                            intent.putExtra("is_open", responseLive.getItem().getTechStatsType() == 1);
                                            intent.putExtra("match_id", "" + item.getContent().getGameScheduleId());
                                            // Quarter and scores come from the fresh response, not
                                            // from the list item, so streaming resumes with the
                                            // server's current values.
                                            intent.putExtra("quarter", responseLive.getItem().getQuarter());
                                            intent.putExtra("home_team_score", responseLive.getItem().getHomeTeamScore());
                                            intent.putExtra("away_team_score", responseLive.getItem().getAwayTeamScore());
                                            getActivity().startActivity(intent);

                                        }
                                    });
                        }
                    }
                }, new DidaDialogUtils.OnClickListener() {
                    @Override
                    public void onClick(Dialog dialog) {
                        // Ending passes the watch count as a string and the live id parsed to an
                        // int, along with the title and team names.
                        DidaDialogUtils.showLiveEnd(getActivity(), "" + item.getContent().getWatchCnt(), item.getContent().getTitle(), item.getContent().getHomeTeamName(), item.getContent().getAwayTeamName(), Integer.parseInt(item.getContent().getLiveId()));

                    }
                });

            }
        });


    }


}

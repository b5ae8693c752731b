/*
 * Binds each LiveDetail into a freshly inflated row that shows its title, thumbnail, teams, scores
 * and live state, and wires the row's share, follow, delete and broadcaster buttons to
 * LiveApiService calls. getView skips the base getConverView hook and calls setVideo, which fills
 * a new Holder and attaches listeners that capture the row's item and holder. In club mode the
 * online-number view becomes a delete button, and in the other mode it shows a follow toggle and
 * viewer counts. Each request passes through RxJavaHelper.observeOnMainThread() before its
 * RxSubscriber.onSuccess updates the item, the views or the list.
 */
package com.lannovik.dida.droid.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.Gson;
import com.lannovik.dida.droid.R;
import com.lannovik.dida.droid.activity.ClubDetailActivity;
import com.lannovik.dida.droid.app.BaseListAdapter;
import com.lannovik.dida.droid.bean.LiveDetail;
import com.lannovik.dida.droid.bean.Share;
import com.lannovik.dida.droid.eventbus.HeadlineEvent;
import com.lannovik.dida.droid.rest.RestClient;
import com.lannovik.dida.droid.rest.Result;
import com.lannovik.dida.droid.rest.RxJavaHelper;
import com.lannovik.dida.droid.rest.RxSubscriber;
import com.lannovik.dida.droid.rest.model.ResponseLive;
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

public class LiveListAdapter extends BaseListAdapter <LiveDetail> {

    private Activity activity;
    /**
     * Fixes the row mode for the adapter's lifetime: true hides the follow toggle and turns the
     * online-number view into a delete button, false shows follow state and viewer counts.
     */
    private boolean isClub;
    /**
     * Static, so every adapter instance shares it; each delete, follow or unfollow click reassigns
     * it with a client built from the login token current at click time before sending its
     * request.
     */
    private static LiveApiService apiService = null;

    public LiveListAdapter(Activity activity, int itemViewId, boolean isClub) {
        super(activity, itemViewId);
        this.activity = activity;
        this.isClub = isClub;
    }

    /**
     * Has no body; rows are bound by the overridden getView through setVideo instead.
     */
    @Override
    protected void getConverView(int position, ViewHolder holder, LiveDetail item) {
    }
    /**
     * Inflates a new row on every call rather than reusing convertView, so each bind starts from
     * the layout's default visibilities and gets fresh listeners. The Holder is only a local
     * bundle of view references for setVideo.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        final LiveDetail item = getItem(position);
        Holder holder = new Holder();
        convertView = View.inflate(getActivity(), R.layout.item_live_adpater, null);
        setVideo(convertView, item, holder);
        return convertView;

    }

    /**
     * Looks up all row views into holder, then fills them in order: common text, club or follow
     * mode, the live-state block, and finally the click listeners. The listeners capture item and
     * holder, so a later click acts on this row's data.
     */
    private void setVideo(View convertView, final LiveDetail item, final Holder holder) {

        holder.tvTitle = (TextView) convertView.findViewById(R.id.game_name);
        holder.ivShare = (ImageView) convertView.findViewById(R.id.iv_item_headline_share);
        holder.sdv1 = (SimpleDraweeView) convertView.findViewById(R.id.sdv_item_toutiao1);
        holder.tvClub = (TextView) convertView.findViewById(R.id.game_club);
        holder.homeGameResult = (TextView) convertView.findViewById(R.id.home_game_result);
        holder.awayGameResult = (TextView) convertView.findViewById(R.id.away_game_result);
        holder.tvState = (TextView) convertView.findViewById(R.id.game_state);
        holder.tvAuthor = (TextView) convertView.findViewById(R.id.sdv_name);
        holder.tvDate = (TextView) convertView.findViewById(R.id.date);
        holder.tvOnlineNumber = (TextView) convertView.findViewById(R.id.online_number);
        holder.rbFlow = (RadioButton) convertView.findViewById(R.id.iv_item_headline_follow);
        holder.tvTitle.setText(item.getTitle());
        holder.liveGo = (TextView) convertView.findViewById(R.id.live_go);

        // A null or empty thumbnail URL skips loading, leaving the drawee as the inflated layout
        // shows it.
        if (!TextUtils.isEmpty(item.getThumbnailUrl()))
            ImageLoader.getInstance().display(holder.sdv1, item.getThumbnailUrl());

        holder.tvHomeClubName = (TextView) convertView.findViewById(R.id.tv_home_club_name);
        holder.tvAwayClubName = (TextView) convertView.findViewById(R.id.tv_away_club_name);
        // The author line is removed from the layout, not just blanked, when there is no user
        // name.
        if (!TextUtils.isEmpty(item.getUserName())) {
            holder.tvAuthor.setText(item.getUserName());
            holder.tvAuthor.setVisibility(View.VISIBLE);
        } else {
            holder.tvAuthor.setVisibility(View.GONE);
        }
        holder.tvDate.setText(DidaTimeUtils.getTimeStr(item.getSysLastUpdate()));                 //时间

        // In club mode the online-number view loses its text and takes the delete icon as its
        // background.
        if (isClub){
            holder.rbFlow.setVisibility(View.GONE);
            holder.tvOnlineNumber.setText("");
            holder.tvOnlineNumber.setBackgroundResource(R.drawable.icon_delete);
            holder.tvOnlineNumber.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    apiService = RestClient.getLiveApiService(DidaLoginUtils.getToken());
                    // The club id is read from the static ClubDetailActivity.clubId at click time,
                    // not from the item; the video id comes from the item.
                    apiService.deleteVideo(ClubDetailActivity.clubId,item.getId())
                            .compose(RxJavaHelper.<Result<String>>observeOnMainThread())
                            .subscribe(new RxSubscriber<Result<String>>(getActivity()) {
                                @Override
                                public void onSuccess(Result<String> stringResult) {
                                    Toast.makeText(getActivity(),"删除成功",Toast.LENGTH_SHORT).show();
                                    // The row is removed only inside onSuccess; when the request
                                    // fails the row stays and any error display is left to
                                    // RxSubscriber.
                                    deleteItem(item);

                                }

                            });
                }
            });

        }else {
            holder.rbFlow.setVisibility(View.VISIBLE);
            holder.rbFlow.setChecked(item.isFollowed());                   //是否关注
            // State 1 shows the online count, e.g. onlineCnt 35 gives "在线人数:35"; any other state
            // shows the watch count, e.g. watchCnt 120 gives "120人已看过".
            holder.tvOnlineNumber.setText(
                    item.getState() == 1 ? "在线人数:" + item.getOnlineCnt() : item.getWatchCnt() + "人已看过");//是否正在直播


        }
        holder.tvHomeClubName.setText(item.getHomeTeamName());    //主队名字
        holder.tvAwayClubName.setText(item.getAwayTeamName());    //客队名字

        // 1: 直播中, 2: 直播暂停
        if (item.getState() == 1 || item.getState() == 2) {

            // Only a logged-in user whose contact id equals item.getUserId() sees liveGo.
            // isLogin() is tested first, so getContact() is never called while logged out.
            if (DidaLoginUtils.isLogin() && DidaLoginUtils.getContact().getId() == item.getUserId()) {
                holder.liveGo.setVisibility(View.VISIBLE);                   //主播显示操作按钮
                holder.tvState.setVisibility(View.GONE);                     //主播隐藏直播状态
            } else {
                holder.tvState.setText(item.getState() == 1 ? "正在直播" : "直播暂停");  //其他用户显示直播状态
                holder.liveGo.setVisibility(View.GONE);                      //其他用户隐藏操作按钮
                holder.tvState.setVisibility(View.VISIBLE);
            }
            // While live or paused, both scores stay hidden as long as each is zero or below, e.g.
            // 0:0. Once either side is positive both show, so a 3:0 score displays 3 and 0.
            if (item.getHomeScore() <= 0 && item.getAwayScore() <= 0) {
                holder.awayGameResult.setVisibility(View.INVISIBLE);                                 //客队比分
                holder.homeGameResult.setVisibility(View.INVISIBLE);                                  //主队比分
            } else {
                holder.awayGameResult.setVisibility(View.VISIBLE);                                    //客队比分
                holder.homeGameResult.setVisibility(View.VISIBLE);                                     //主队比分
                holder.homeGameResult.setText(String.valueOf(item.getHomeScore()));
                holder.awayGameResult.setText(String.valueOf(item.getAwayScore()));
            }


        } else {
            // Any state other than 1 or 2 is handled as ended: the broadcaster button is hidden
            // and both scores always show, 0:0 included.
            holder.liveGo.setVisibility(View.GONE);
            holder.tvState.setVisibility(View.VISIBLE);
            holder.tvState.setText("直播结束,可观看录制内容");
            holder.awayGameResult.setVisibility(View.VISIBLE);                                    //客队比分
            holder.homeGameResult.setVisibility(View.VISIBLE);                                     //主队比分
            holder.homeGameResult.setText(String.valueOf(item.getHomeScore()));
            holder.awayGameResult.setText(String.valueOf(item.getAwayScore()));

        }

        holder.ivShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Builds the share content from the title, both team names and the live id, then
                // shows it in the share dialog.
                Share share = ShareUtils.getLivedetail(item.getTitle(),item.getHomeTeamName(),item.getAwayTeamName(),item.getId());
                DialogUtil.showShareDialog(getActivity(),share);

            }
        });

        //用户关注
        holder.rbFlow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When checkLoginState fails, the button is unchecked again after the
                // RadioButton's own click checked it, and no request is sent.
                if (!DidaLoginUtils.checkLoginState(getActivity())) {
                    holder.rbFlow.setChecked(false);
                    return;
                }
                apiService = RestClient.getLiveApiService(DidaLoginUtils.getToken());
                // The direction comes from item.isFollowed(), not from the button's checked state.
                // The item and the button change only on success, so a failed request leaves the
                // stored follow state as it was.
                if (item.isFollowed()) {
                    apiService.unfollow(item.getId())
                            .compose(RxJavaHelper.<Result<String>>observeOnMainThread())
                            .subscribe(new RxSubscriber<Result<String>>(getActivity()) {
                                @Override
                                public void onSuccess(Result<String> stringResult) {
                                    // Both branches post HeadlineEvent.REFULSH on the default
                                    // EventBus; unfollow posts before updating the row, follow
                                    // posts after.
                                    EventBus.getDefault().post(HeadlineEvent.REFULSH);
                                    item.setFollowed(false);
                                    holder.rbFlow.setChecked(false);
                                }
                            });

                } else {
                    apiService.follow(item.getId())
                            .compose(RxJavaHelper.<Result<String>>observeOnMainThread())
                            .subscribe(new RxSubscriber<Result<String>>(getActivity()) {
                                @Override
                                public void onSuccess(Result<String> stringResult) {
                                    item.setFollowed(true);
                                    holder.rbFlow.setChecked(true);
                                    EventBus.getDefault().post(HeadlineEvent.REFULSH);
                                }
                            });

                }
            }
        });


        // 继续或者结束直播
        holder.liveGo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Offers two choices in a bottom dialog: the first resumes streaming, the second
                // shows the end-live dialog with the watch count, title, team names and live id.
                DidaDialogUtils.showBottomDialog(getActivity(), "继续直播", "结束直播", new DidaDialogUtils.OnClickListener() {
                    @Override
                    public void onClick(final Dialog d) {

                        // A local service is used here, so the shared static field is left
                        // unchanged.
                        final LiveApiService apiService = RestClient.getLiveApiService(DidaLoginUtils.getToken());

                        // A gameScheduleId of 0 fetches publish data by the live item id. Any
                        // other value fetches it by schedule id, and the streaming screen then
                        // also receives the team ids, quarter and current scores.
                        if (item.getGameScheduleId() == 0) {
                            apiService.getPublish(item.getId() + "")
                                    .compose(RxJavaHelper.<ResponseLive>observeOnMainThread())
                                    .subscribe(new RxSubscriber<ResponseLive>(getActivity()) {
                                        @Override
                                        public void onSuccess(ResponseLive responseLive) {

                                            // The fetched item is passed twice: as Gson JSON under
                                            // "josnstr" and as the object itself under "liveitem".
                                            String joson = new Gson().toJson(responseLive.getItem());

                                            Intent intent = new Intent(getActivity(), SWCodecCameraStreamingActivity.class);
                                            intent.putExtra("josnstr", joson);
                                            intent.putExtra("liveitem", responseLive.getItem());
                                            intent.putExtra("home_team_name", item.getHomeTeamName());
                                            intent.putExtra("home_team_pic", responseLive.getItem().getPictureUrl());
                                            intent.putExtra("away_team_name", item.getAwayTeamName());
                                            // This branch runs only when gameScheduleId is 0, so
                                            // match_id is always "0" here.
                                            intent.putExtra("match_id",item.getGameScheduleId()+"");
                                            // is_open is true only when techStatsType is 1.
                                            intent.putExtra("is_open",responseLive.getItem().getTechStatsType()==1);
                                            getActivity().startActivity(intent);
                                        }
                                    });
                        } else {
                            apiService.getGameSchedulePublish(item.getGameScheduleId() + "")
                                    .compose(RxJavaHelper.<ResponseLive>observeOnMainThread())
                                    .subscribe(new RxSubscriber<ResponseLive>(getActivity()) {
                                        @Override
                                        public void onSuccess(ResponseLive responseLive) {

                                            String joson = new Gson().toJson(responseLive.getItem());

                                            Intent intent = new Intent(getActivity(), SWCodecCameraStreamingActivity.class);
                                            intent.putExtra("josnstr", joson);
                                            intent.putExtra("liveitem", responseLive.getItem());
                                            intent.putExtra("home_team_name", item.getHomeTeamName());
                                            intent.putExtra("home_team_pic", responseLive.getItem().getPictureUrl());
                                            intent.putExtra("away_team_name", item.getAwayTeamName());
                                            // match_id here is the nonzero schedule id, as a
                                            // string.
                                            intent.putExtra("match_id",item.getGameScheduleId()+"");
                                            intent.putExtra("home_team_id",item.getHomeTeamId());
                                            intent.putExtra("away_team_id",item.getAwayTeamId());
                                            intent.putExtra("is_open",responseLive.getItem().getTechStatsType()==1);
                                            intent.putExtra("quarter",responseLive.getItem().getQuarter());
                                            intent.putExtra("home_team_score",responseLive.getItem().getHomeTeamScore());
                                            intent.putExtra("away_team_score",responseLive.getItem().getAwayTeamScore());
                                            getActivity().startActivity(intent);
                                        }
                                    });
                        }

                    }

                }, new DidaDialogUtils.OnClickListener() {
                    @Override
                    public void onClick(final Dialog d) {
                        // Ending the stream is handed off to DidaDialogUtils.showLiveEnd, with the
                        // watch count passed as text.
                        DidaDialogUtils.showLiveEnd(getActivity(), item.getWatchCnt() + "", item.getTitle(), item.getHomeTeamName(), item.getAwayTeamName(), item.getId());
                    }
                });

            }
        });
    }

    /**
     * Created fresh for each getView call and captured by that row's listeners, which update
     * rbFlow through it after follow requests.
     */
    static class Holder {
        TextView tvTitle;               //标题
        TextView tvClub;                //队伍
        TextView homeGameResult;                //主队比分
        TextView awayGameResult;                //客队比分
        SimpleDraweeView sdv1;          //图片
        TextView tvResult;             //比分
        TextView tvAuthor;             //作者
        TextView tvDate;               //时间
        /**
         * Shows the viewer count, or serves as the delete button in club mode.
         */
        TextView tvOnlineNumber;
        RadioButton rbFlow;             //关注
        ImageView ivShare;
        TextView tvState;             //直播状态
        TextView tvHomeClubName;             //主队名字
        TextView tvAwayClubName;             //客队名字
        /**
         * Shown only to the item's broadcaster while live or paused; opens the continue or end
         * dialog.
         */
        TextView liveGo;

    }

}

/*
 * Binds each MatchSchedule row of a schedule list. It shows a stage header and a date/level title
 * only when they differ from the previous row, so the list must keep rows of the same stage and
 * day next to each other. It shows team logos, names, court and kick-off time, and then either the
 * final score or a "VS" with a live-stream button. Whether that button shows, and what tapping it
 * does, depends on the static MatchDetailActivity.isAuthGame flag and on the row's liveState and
 * activityLiveId. Tapping it opens a new stream, a continue/end dialog, or a replay. Tapping a
 * team logo opens that club's detail page.
 */
package com.lannovik.dida.droid.ui.match;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.Gson;
import com.lannovik.dida.droid.R;
import com.lannovik.dida.droid.activity.ClubDetailActivity;
import com.lannovik.dida.droid.activity.LiveDetailActivity;
import com.lannovik.dida.droid.app.BaseListAdapter;
import com.lannovik.dida.droid.bean.MatchSchedule;
import com.lannovik.dida.droid.rest.RestClient;
import com.lannovik.dida.droid.rest.RxJavaHelper;
import com.lannovik.dida.droid.rest.RxSubscriber;
import com.lannovik.dida.droid.rest.model.ResponseLive;
import com.lannovik.dida.droid.rest.service.LiveApiService;
import com.lannovik.dida.droid.thirdplatform.fresco.ImageLoader;
import com.lannovik.dida.droid.thirdplatform.qiniu.OneSWCodeCamerStreamingActivity;
import com.lannovik.dida.droid.thirdplatform.qiniu.SWCodecCameraStreamingActivity;
import com.lannovik.dida.droid.util.DidaDialogUtils;
import com.lannovik.dida.droid.util.DidaLoginUtils;
import com.lannovik.dida.droid.util.DidaTimeUtils;
import com.lannovik.dida.droid.util.ViewHolder;

public class MatchScheduleListAdapter extends BaseListAdapter<MatchSchedule> {

    public MatchScheduleListAdapter(Activity context, int itemViewId) {
        super(context, itemViewId);
    }

    @Override
    protected void getConverView(int position, ViewHolder holder, final MatchSchedule item) {
        TextView tvStageName = (TextView) holder.getView(R.id.tv_stageName);
        TextView tvTiteLevel = (TextView) holder.getView(R.id.tv_level_name_title);

        SimpleDraweeView sdvHomeTeam = (SimpleDraweeView) holder.getView(R.id.sdv_homeTeam);
        TextView tvHomeTeamName = (TextView) holder.getView(R.id.tv_homeTeam_name);

        TextView tvTime = (TextView) holder.getView(R.id.tv_center_time);

        SimpleDraweeView sdvAwayTeam = (SimpleDraweeView) holder.getView(R.id.sdv_awayTeam);
        TextView tvAwayTeamName = (TextView) holder.getView(R.id.tv_awayTeam_name);

        TextView tvHomeTeamIntegral = (TextView) holder.getView(R.id.tv_homeTeam_integral);
        TextView tvAwayTeamIntegral = (TextView) holder.getView(R.id.tv_awayTeam_integral);
        TextView tvCenterGym = (TextView) holder.getView(R.id.tv_center_gym);
        TextView tvCenterVS = (TextView) holder.getView(R.id.tv_center_VS);
        TextView tvCenterBottom = (TextView) holder.getView(R.id.tv_center_bottom);
        // Every view is looked up before this check, so a null item returns and leaves the
        // recycled row showing whatever it held before.
        if (item==null)return;
        // The stage header shows on the first row and wherever the stage id changes from the row
        // above. For stage ids A, A, B, headers appear on rows 0 and 2. getGameStageId must not be
        // null, because equals is called on it.
        if (position==0||!item.getGameStageId().equals(getItem(position-1).getGameStageId())) {
            tvStageName.setVisibility(View.VISIBLE);
            tvStageName.setText(item.getStageName());
        }else {
            tvStageName.setVisibility(View.GONE);
        }

        //赛事日期排版在最上方，仅显示一次

        String date = DidaTimeUtils.getDateFormat(item.getScheduleDate(), "yyyy-MM-dd");
        // This branch runs when the row falls on the same day as the row above. For same-day rows
        // with levels "A", "A", "B", the title is hidden on the second row and shown again as
        // "date  B" on the third. A first row or a new day always shows the title, with the level
        // appended only when it is non-empty.
        if (position != 0 && date.equals(DidaTimeUtils.getDateFormatYearToDay(getItem(position -1).getScheduleDate()))) {
            if (TextUtils.isEmpty(item.getLevelName()) || item.getLevelName().equals(getItem(position -1).getLevelName())) {
                tvTiteLevel.setVisibility(View.GONE);
            } else {
                tvTiteLevel.setVisibility(View.VISIBLE);
                tvTiteLevel.setText(date + "  " + item.getLevelName());
            }
        } else {
            if (TextUtils.isEmpty(item.getLevelName())) {
                tvTiteLevel.setText(date);
            } else {
                tvTiteLevel.setText(date + "  " + item.getLevelName());
            }
            tvTiteLevel.setVisibility(View.VISIBLE);
        }


        // Hour-and-minute text for the centre time view; it is set further down, after the live
        // button logic.
        String matchDate=DidaTimeUtils.getDateFormatHourToMinute(item.getScheduleDate());
        //场地
        tvCenterGym.setText(item.getGameCourt());
        //判断这场比赛已经结束
        if (item.getStatus() == 1) {
            // gameType 0 shows both sides' points as "积N分". gameType 1 shows "胜出" only on the
            // higher-scoring side and nothing on a tie. Any other type hides both labels.
            if (item.getGameType() == 0) {
                tvAwayTeamIntegral.setVisibility(View.VISIBLE);
                tvHomeTeamIntegral.setVisibility(View.VISIBLE);
                tvHomeTeamIntegral.setText("积" + item.getHomeTeamPoint() + "分");
                tvAwayTeamIntegral.setText("积" + item.getAwayTeamPoint() + "分");
            } else if (item.getGameType() == 1) {
                if (item.getHomeTeamScore() == item.getAwayTeamScore()) {
                    tvHomeTeamIntegral.setVisibility(View.INVISIBLE);
                    tvAwayTeamIntegral.setVisibility(View.INVISIBLE);
                } else if (item.getHomeTeamScore() > item.getAwayTeamScore()) {
                    tvHomeTeamIntegral.setVisibility(View.VISIBLE);
                    tvHomeTeamIntegral.setText("胜出");
                    tvAwayTeamIntegral.setVisibility(View.INVISIBLE);
                } else {
                    tvHomeTeamIntegral.setVisibility(View.INVISIBLE);
                    tvAwayTeamIntegral.setVisibility(View.VISIBLE);
                    tvAwayTeamIntegral.setText("胜出");
                }
            } else {
                tvAwayTeamIntegral.setVisibility(View.INVISIBLE);
                tvHomeTeamIntegral.setVisibility(View.INVISIBLE);
            }
            // Shows the score as home:away, for example 78:65, in orange, with a white "比赛结束"
            // footer.
            tvCenterVS.setText(item.getHomeTeamScore() + ":" + item.getAwayTeamScore());
            tvCenterVS.setTextColor(getActivity().getResources().getColor(R.color.orangle));
            tvCenterBottom.setText("比赛结束");
            tvCenterBottom.setTextColor(getActivity().getResources().getColor(R.color.text_color_1));
            tvCenterBottom.setBackgroundResource(R.color.white);
        } else {
            // For a match not yet finished, both result labels are hidden. The footer reads "开始直播"
            // when no live exists (activityLiveId 0) and "继续直播" otherwise.
            tvAwayTeamIntegral.setVisibility(View.INVISIBLE);
            tvHomeTeamIntegral.setVisibility(View.INVISIBLE);
            tvCenterVS.setText("VS");
            tvCenterVS.setTextColor(getActivity().getResources().getColor(R.color.black));
            if (item.getActivityLiveId() == 0) {
                tvCenterBottom.setText("开始直播");
            } else {
                tvCenterBottom.setText("继续直播");
            }
            tvCenterBottom.setTextColor(getActivity().getResources().getColor(R.color.white));
            tvCenterBottom.setBackgroundResource(R.drawable.bg_edit_org);
        }






        // This block can overwrite the footer text set above. For liveState 3, a row with a live
        // id becomes "观看回放" and opens LiveDetailActivity, while a row without one reads "比赛结束".
        // Any other liveState keeps the text and gets the start/continue click handler. Rows for
        // users without the flag have the footer hidden.
        if (MatchDetailActivity.isAuthGame) {
            if (item.getLiveState() == 3) {
                tvCenterBottom.setVisibility(View.VISIBLE);
                if(item.getActivityLiveId() != 0) {
                    tvCenterBottom.setText("观看回放");
                    tvCenterBottom.setTextColor(getActivity().getResources().getColor(R.color.white));
                    tvCenterBottom.setBackgroundResource(R.drawable.bg_edit_org);
                    tvCenterBottom.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(getActivity(), LiveDetailActivity.class);
                            intent.putExtra("live_id", item.getActivityLiveId());
                            getActivity().startActivity(intent);
                        }
                    });
                }else{
                    tvCenterBottom.setText("比赛结束");
                    tvCenterBottom.setTextColor(getActivity().getResources().getColor(R.color.text_color_1));
                    // Drops any handler the recycled view kept from a row bound earlier, so
                    // tapping this row does nothing.
                    tvCenterBottom.setOnClickListener(null);
                }
            } else {
                tvCenterBottom.setVisibility(View.VISIBLE);
                tvCenterBottom.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // With no live yet, a new stream starts. It receives the whole schedule
                        // item, the static match title and is_match 1.
                        if (item.getActivityLiveId() == 0) {
                            Intent intent = new Intent(getActivity(), OneSWCodeCamerStreamingActivity.class);
                            intent.putExtra("match_item", item);
                            intent.putExtra("match_title", MatchDetailActivity.matchTitle);
                            intent.putExtra("is_match", 1);
                            getActivity().startActivity(intent);
                        } else {
                            // With a live already running, a bottom dialog offers two choices:
                            // "继续直播" (continue) and "结束直播" (end).
                            DidaDialogUtils.showBottomDialog(getActivity(), "继续直播", "结束直播", new DidaDialogUtils.OnClickListener() {
                                @Override
                                public void onClick(Dialog dialog) {
                                    // Continuing first asks the server for the schedule's publish
                                    // data, passing the schedule id as a string. The result
                                    // arrives on the main thread, so the activity can be started
                                    // from the callback.
                                    LiveApiService apiService = RestClient.getLiveApiService(DidaLoginUtils.getToken());
                                    apiService.getGameSchedulePublish(item.getId() + "")
                                            .compose(RxJavaHelper.observeOnMainThread())
                                            .subscribe(new RxSubscriber<ResponseLive>(getActivity()) {
                                                @Override
                                                public void onSuccess(ResponseLive responseStadium) {
                                                    // The live item goes into the intent twice: once as
                                                    // a JSON string and once as the object itself.
                                                    // is_open is true only when techStatsType is 1.
                                                    String josnstr = new Gson().toJson(responseStadium.getItem());
                                                    Intent intent = new Intent(getActivity(), SWCodecCameraStreamingActivity.class);
                                                    intent.putExtra("josnstr", josnstr);
                                                    intent.putExtra("liveitem", responseStadium.getItem());
                                                    intent.putExtra("home_team_name", item.getHomeTeamName());
                                                    intent.putExtra("home_team_pic", responseStadium.getItem().getPictureUrl());
                                                    intent.putExtra("away_team_name", item.getAwayTeamName());
                                                    intent.putExtra("match_id", item.getId());
                                                    intent.putExtra("is_open", responseStadium.getItem().getTechStatsType() == 1 ? true : false);
                                                    intent.putExtra("quarter", responseStadium.getItem().getQuarter());
                                                    intent.putExtra("home_team_score", responseStadium.getItem().getHomeTeamScore());
                                                    intent.putExtra("away_team_score", responseStadium.getItem().getAwayTeamScore());
                                                    getActivity().startActivity(intent);
                                                }
                                            });
                                }
                            }, new DidaDialogUtils.OnClickListener() {
                                @Override
                                public void onClick(Dialog dialog) {
                                    // Ending builds the dialog title from the static match title
                                    // plus the stage name, and passes the live id so that live can
                                    // be closed.
                                    DidaDialogUtils.showLiveEnd(getActivity(), "", MatchDetailActivity.matchTitle + item.getStageName()
                                            , item.getHomeTeamName(), item.getAwayTeamName(), item.getActivityLiveId());
                                }
                            });
                        }
                    }
                });
            }
        }else {
            tvCenterBottom.setVisibility(View.GONE);
        }
        // Logos load through the shared ImageLoader instance; the names are set as plain text.
        ImageLoader.getInstance().display(sdvHomeTeam, item.getHomeTeamPicture());
        tvHomeTeamName.setText(item.getHomeTeamName());


        tvTime.setText(matchDate);

        ImageLoader.getInstance().display(sdvAwayTeam, item.getAwayTeamPicture());
        tvAwayTeamName.setText(item.getAwayTeamName());
        sdvHomeTeam.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), ClubDetailActivity.class);
                // The team id is stored as a string and parsed here. A value that is not a decimal
                // number makes Long.parseLong throw inside the click handler.
                intent.putExtra(ClubDetailActivity.PARAM_CLUB_ID, Long.parseLong(item.getHomeTeamId()));
                getActivity().startActivity(intent);
            }
        });
        sdvAwayTeam.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), ClubDetailActivity.class);
                // Same as the home logo, but using the away team's id.
                intent.putExtra(ClubDetailActivity.PARAM_CLUB_ID, Long.parseLong(item.getAwayTeamId()));
                getActivity().startActivity(intent);
            }
        });
    }

}

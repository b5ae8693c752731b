/*
 * Binds match schedule items to result rows showing both teams, the kick-off time and the score. A
 * stage header and a date header appear only on the first row of each run, by comparing each item
 * with the item just above it, so the list must arrive sorted by stage and date for the headers to
 * group correctly. Game type decides how the point labels look, and tapping either team logo opens
 * that club's detail screen.
 */
package com.lannovik.dida.droid.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.lannovik.dida.droid.R;
import com.lannovik.dida.droid.activity.ClubDetailActivity;
import com.lannovik.dida.droid.app.App;
import com.lannovik.dida.droid.app.BaseListAdapter;
import com.lannovik.dida.droid.bean.MatchSchedule;
import com.lannovik.dida.droid.thirdplatform.fresco.ImageLoader;
import com.lannovik.dida.droid.util.DidaTimeUtils;
import com.lannovik.dida.droid.util.ViewHolder;

public class MatchResultListAdapter extends BaseListAdapter<MatchSchedule> {
    private String stageId = "";
    boolean[] showTitle;

    public MatchResultListAdapter(Context context, int itemViewId) {
        super(context, itemViewId);
    }

    @Override
    protected void getConverView(int position, ViewHolder holder, final MatchSchedule item) {

        TextView tvStageName = (TextView) holder.getView(R.id.tv_stageName);
        TextView tvLevel = (TextView) holder.getView(R.id.tv_level_name_result);

        SimpleDraweeView sdvHomeTeam = (SimpleDraweeView) holder.getView(R.id.sdv_homeTeam);
        TextView tvHomeTeamName = (TextView) holder.getView(R.id.tv_homeTeam_name);
        TextView tvHomeTeamPoint = (TextView) holder.getView(R.id.tv_homeTeam_point);

        TextView tvTime = (TextView) holder.getView(R.id.tv_center_time);
        TextView tvScore = (TextView) holder.getView(R.id.tv_center_score);

        SimpleDraweeView sdvAwayTeam = (SimpleDraweeView) holder.getView(R.id.sdv_awayTeam);
        TextView tvAwayTeamName = (TextView) holder.getView(R.id.tv_awayTeam_name);
        TextView tvAwayTeamPoint = (TextView) holder.getView(R.id.tv_awayTeam_point);

        // 赛事阶段处理
        if (position != 0 && item.getGameStageId().equals(getItem(position - 1).getGameStageId())) {
            // Hidden when the row above has the same stage id; row 0 always shows its stage name
            // because it has no row above.
            tvStageName.setVisibility(View.GONE);
        } else {
            tvStageName.setVisibility(View.VISIBLE);
            tvStageName.setText(item.getStageName());
        }

        // The previous item is formatted with getDateFormatYearToDay, so the two strings match
        // only if that method also yields yyyy-MM-dd; for example, two games on one day show the
        // date once, above the first.
        String date = DidaTimeUtils.getDateFormat(item.getScheduleDate(),"yyyy-MM-dd");
        // 赛事用日期做分割处理
        if (position != 0 && date.equals(DidaTimeUtils.getDateFormatYearToDay(getItem(position - 1).getScheduleDate()))) {
            tvLevel.setVisibility(View.GONE);
        } else {
            tvLevel.setVisibility(View.VISIBLE);
            tvLevel.setText(date);
        }

        // home
        ImageLoader.getInstance().display(sdvHomeTeam, item.getHomeTeamPicture());
        tvHomeTeamName.setText(item.getHomeTeamName());

        // center
        // 00:00
        tvTime.setText(DidaTimeUtils.getDateFormatHourToMinute(item.getScheduleDate()));
        // The score format receives the home score first and the away score second.
        tvScore.setText(String.format(App.getInstance().getString(R.string.match_result_score),item.getHomeTeamScore(), item.getAwayTeamScore()));

        // away
        ImageLoader.getInstance().display(sdvAwayTeam, item.getAwayTeamPicture());
        tvAwayTeamName.setText(item.getAwayTeamName());

        // 类型0显示双方积分，类型1只显示胜方标记
        if (item.getGameType() == 0) {
            // Type 0 shows both teams' points as 积N分 in the schedule colour at size 12; visibility
            // is set back each time because a recycled type 1 row may have hidden them.
            tvHomeTeamPoint.setText("积" + item.getHomeTeamPoint() + "分");
            tvAwayTeamPoint.setText("积" + item.getAwayTeamPoint() + "分");
            tvHomeTeamPoint.setTextColor(App.getInstance().getColor(R.color.match_schedule));
            tvAwayTeamPoint.setTextColor(App.getInstance().getColor(R.color.match_schedule));
            tvHomeTeamPoint.setTextSize(12);
            tvAwayTeamPoint.setTextSize(12);
            tvHomeTeamPoint.setVisibility(View.VISIBLE);
            tvAwayTeamPoint.setVisibility(View.VISIBLE);
        } else if (item.getGameType() == 1) {
            // Type 1 shows the label only beside the team with the higher score; a tie hides both.
            if (item.getHomeTeamScore() == item.getAwayTeamScore()) {
                tvHomeTeamPoint.setVisibility(View.GONE);
                tvAwayTeamPoint.setVisibility(View.GONE);
            } else if (item.getHomeTeamScore() > item.getAwayTeamScore()) {
                tvHomeTeamPoint.setVisibility(View.VISIBLE);
                tvAwayTeamPoint.setVisibility(View.GONE);
            } else {
                tvHomeTeamPoint.setVisibility(View.GONE);
                tvAwayTeamPoint.setVisibility(View.VISIBLE);
            }
        }
        // Listeners are set on every bind so a recycled row opens the club of the item now shown;
        // item is final so the listener can capture it.
        sdvHomeTeam.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), ClubDetailActivity.class);
                // The team id is a string parsed to long at click time; a non-numeric id throws
                // NumberFormatException here.
                intent.putExtra(ClubDetailActivity.PARAM_CLUB_ID, Long.parseLong(item.getHomeTeamId()));
                getContext().startActivity(intent);
            }
        });
        sdvAwayTeam.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), ClubDetailActivity.class);
                intent.putExtra(ClubDetailActivity.PARAM_CLUB_ID, Long.parseLong(item.getAwayTeamId()));
                getContext().startActivity(intent);
            }
        });
    }
}

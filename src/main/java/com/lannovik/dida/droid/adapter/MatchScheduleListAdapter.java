/*
 * Binds match schedule items to fixture rows showing both teams and the kick-off time, with no
 * score. As in the result list, a stage header and a date header appear only where an item differs
 * from the one above, so the list order decides the grouping. Tapping a team logo opens that
 * club's detail screen.
 */
package com.lannovik.dida.droid.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.lannovik.dida.droid.R;
import com.lannovik.dida.droid.activity.ClubDetailActivity;
import com.lannovik.dida.droid.app.BaseListAdapter;
import com.lannovik.dida.droid.bean.MatchSchedule;
import com.lannovik.dida.droid.thirdplatform.fresco.ImageLoader;
import com.lannovik.dida.droid.util.DidaTimeUtils;
import com.lannovik.dida.droid.util.ViewHolder;

public class MatchScheduleListAdapter extends BaseListAdapter<MatchSchedule> {
    public MatchScheduleListAdapter(Context context, int itemViewId) {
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

        // 赛事阶段处理
        if (position != 0 && item.getGameStageId().equals(getItem(position - 1).getGameStageId())) {
            // Row 0 always shows its stage; later rows hide it when the stage id equals the row
            // above.
            tvStageName.setVisibility(View.GONE);
        } else {
            tvStageName.setVisibility(View.VISIBLE);
            tvStageName.setText(item.getStageName());
        }

        // Compared below with the previous item's getDateFormatYearToDay value, so both must yield
        // the same pattern for same-day rows to hide the header.
        String date = DidaTimeUtils.getDateFormat(item.getScheduleDate(), "yyyy-MM-dd");
        // 赛事用日期做分割处理
        if (position != 0 && date.equals(DidaTimeUtils.getDateFormatYearToDay(getItem(position - 1).getScheduleDate()))) {
            // Rows that follow a game on the same day hide the date, leaving one date header per
            // day.
            tvTiteLevel.setVisibility(View.GONE);
        } else {
            tvTiteLevel.setVisibility(View.VISIBLE);
            tvTiteLevel.setText(date);
        }

        // home
        ImageLoader.getInstance().display(sdvHomeTeam, item.getHomeTeamPicture());
        tvHomeTeamName.setText(item.getHomeTeamName());

        // center
        // 00:00
        tvTime.setText(DidaTimeUtils.getDateFormatHourToMinute(item.getScheduleDate()));

        // away
        ImageLoader.getInstance().display(sdvAwayTeam, item.getAwayTeamPicture());
        tvAwayTeamName.setText(item.getAwayTeamName());

        // Reset on every bind so recycled rows open the club of the current item; the id is parsed
        // with Long.parseLong at click time.
        sdvHomeTeam.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), ClubDetailActivity.class);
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

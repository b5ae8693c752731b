/*
 * Binds one match schedule entry to a list row: a stage heading, both team logos and names, the
 * kickoff time, and logo taps that open the club detail screen. getConverView is the
 * BaseListAdapter hook that receives the row's position, its ViewHolder and the item. The stage
 * heading depends on the previous item, so rows of one stage share a single heading only when they
 * sit next to each other in the adapter.
 */
package com.lannovik.dida.droid.ui.match;

import android.app.Activity;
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

public class MatchResultListAdapter extends BaseListAdapter<MatchSchedule> {

    public MatchResultListAdapter(Activity context, int itemViewId) {
        super(context, itemViewId);
    }

    @Override
    protected void getConverView(final int position, ViewHolder holder,
                                 final MatchSchedule item) {
        TextView tvStageName = (TextView) holder.getView(R.id.tv_stageName);
        SimpleDraweeView sdvHomeTeam = (SimpleDraweeView) holder.getView(R.id.sdv_homeTeam);
        TextView tvHomeTeamName = (TextView) holder.getView(R.id.tv_homeTeam_name);
        TextView tvTime = (TextView) holder.getView(R.id.tv_center_time);
        SimpleDraweeView sdvAwayTeam = (SimpleDraweeView) holder.getView(R.id.sdv_awayTeam);
        TextView tvAwayTeamName = (TextView) holder.getView(R.id.tv_awayTeam_name);

        // A heading appears on the first row and wherever the stage id changes; for example, stage
        // ids A, A, B show headings on rows 0 and 2 only.
        if ((position == 0)
                || !item.getGameStageId().equals(
                getItem(position - 1).getGameStageId())) {
            // 第一条数据或者阶段不一样
            tvStageName.setVisibility(View.VISIBLE);
            tvStageName.setText(item.getStageName());
        } else {
            tvStageName.setVisibility(View.GONE);
        }

        //对时间做处理
        DidaTimeUtils.getDateFormat(item.getScheduleDate(), "yyyy-MM-dd");

        //设置主队信息
        ImageLoader.getInstance().display(sdvHomeTeam,item.getHomeTeamPicture());
        tvHomeTeamName.setText(item.getHomeTeamName());
        //设置比赛时间
        tvTime.setText(DidaTimeUtils.getDateFormatHourToMinute(item.getScheduleDate()));

        //设置客队
        ImageLoader.getInstance().display(sdvAwayTeam,item.getAwayTeamPicture());
        tvAwayTeamName.setText(item.getAwayTeamName());

        // The listeners are set again on every bind, so a recycled row opens the club of the item
        // it currently shows.
        sdvHomeTeam.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(),ClubDetailActivity.class);
                // The team id arrives as a string and is parsed to a long for the extra; a
                // non-numeric id throws NumberFormatException when the logo is tapped.
                intent.putExtra(ClubDetailActivity.PARAM_CLUB_ID,Long.parseLong(item.getHomeTeamId()));
                getActivity().startActivity(intent);
            }
        });

        sdvAwayTeam.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(getActivity(),ClubDetailActivity.class);
                // The away logo follows the same path, using the away team id.
                intent.putExtra(ClubDetailActivity.PARAM_CLUB_ID,Long.parseLong(item.getAwayTeamId()));
                getActivity().startActivity(intent);

            }
        });
    }

}

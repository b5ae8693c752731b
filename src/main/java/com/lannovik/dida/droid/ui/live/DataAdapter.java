/*
 * Binds one Statistic per row to fixed box-score columns: points, rebounds, assists, steals and
 * blocks; made-attempted pairs and percentages for two-pointers, three-pointers and free throws;
 * fouls and turnovers. Each call looks the views up from the holder and writes every value without
 * a null check, so the item must not be null.
 */
package com.lannovik.dida.droid.ui.live;

import android.app.Activity;
import android.widget.TextView;

import com.lannovik.dida.droid.R;
import com.lannovik.dida.droid.app.BaseListAdapter;
import com.lannovik.dida.droid.bean.Statistic;
import com.lannovik.dida.droid.util.ViewHolder;

public  class DataAdapter extends BaseListAdapter<Statistic> {

    public DataAdapter(Activity context, int itemViewResourceId) {
        super(context, itemViewResourceId);
    }


    @Override
    protected void getConverView(int position, ViewHolder holder, Statistic item) {

        final TextView points = (TextView) holder.getView(R.id.points);

        final TextView rebound = (TextView) holder.getView(R.id.rebound);

        final TextView assists = (TextView) holder.getView(R.id.assists);

        final TextView steals = (TextView) holder.getView(R.id.steals);

        final TextView blocks = (TextView) holder.getView(R.id.blocks);

        final TextView twoPoint = (TextView) holder.getView(R.id.twoPoint);

        // Despite its id, this view shows the two-point percentage.
        final TextView twoPointLose = (TextView) holder.getView(R.id.twoPointLose);

        final TextView threePoint = (TextView) holder.getView(R.id.threePoint);

        final TextView threePointLose = (TextView) holder.getView(R.id.threePointLose);

        final TextView freeThrow = (TextView) holder.getView(R.id.freeThrow);

        final TextView freeThrowPercentage = (TextView) holder.getView(R.id.freeThrowPercentage);

        final TextView fouls = (TextView) holder.getView(R.id.fouls);

        // Despite its id, this view shows the turnover count.
        final TextView miss = (TextView) holder.getView(R.id.miss);

        // The empty-string prefix makes each number into text before it is set.
        points.setText(""+item.getPoints());
        assists.setText(""+item.getAssist());

        rebound.setText(""+item.getRebound());

        steals.setText(""+item.getSteal());

        blocks.setText(""+item.getBlockShot());

        // Made and attempted are joined by a hyphen, for example 4 made of 9 shows "4-9".
        twoPoint.setText(item.getTwoPointMade()+"-"+item.getTwoPointAttempts());

        // The percentage is shown as the getter returns it with "%" added, for example 44 shows
        // "44%"; no rounding is done here.
        twoPointLose.setText(item.getTwoPointPer()+"%");

        threePoint.setText(item.getThreePointMade()+"-"+item.getThreePointAttempts());

        threePointLose.setText(item.getThreePointPer()+"%");

        freeThrow.setText(item.getFreeThrowMade()+"-"+item.getFreeThrowAttempts());

        freeThrowPercentage.setText(item.getFreeThrowPer()+"%");

        fouls.setText(""+item.getFoul());

        miss.setText(""+item.getTurnover());
    }
}

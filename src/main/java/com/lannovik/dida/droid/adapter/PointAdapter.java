/*
 * Fills point-rule rows with the rule name, its point value, a task-kind label and a completed
 * state. Task type 0 is labelled one-time and any other type daily. Finished rules get a muted
 * title and a visible completion mark, and the rule with id 1 is always drawn as completed,
 * whatever isFinished returns.
 */
package com.lannovik.dida.droid.adapter;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lannovik.dida.droid.R;
import com.lannovik.dida.droid.app.BaseListAdapter;
import com.lannovik.dida.droid.bean.PointRule;
import com.lannovik.dida.droid.util.ViewHolder;

public class PointAdapter extends BaseListAdapter<PointRule>{


    public PointAdapter(Activity activity, int itemViewId) {
        super(activity, itemViewId);
    }

    @Override
    protected void getConverView(int position, ViewHolder holder, PointRule item) {
        TextView title =  (TextView) holder.getView(R.id.title);
        TextView content =  (TextView) holder.getView(R.id.content);
        TextView number =  (TextView) holder.getView(R.id.number);
        ImageView complete =  (ImageView) holder.getView(R.id.complete);

        title.setText(item.getName());
        // Adding an empty string turns the point value into text; passing an int straight to
        // setText would select the overload that reads it as a resource id.
        number.setText(item.getPoint()+"");
        if(item.getTaskType() == 0){
            content.setText("一次性任务") ;
        }else{
            content.setText("日常任务");
        }

        // Both branches set the colour and the mark, so a recycled row never keeps the previous
        // item's state.
        if(item.isFinished()){
            title.setTextColor(getActivity().getResources().getColor(R.color.headline_item_des));
            complete.setVisibility(View.VISIBLE);
        }else{
            title.setTextColor(getActivity().getResources().getColor(R.color.black));
            complete.setVisibility(View.GONE);
        }

        // Runs after the finished check, so for id 1 it overrides an unfinished result.
        if(item.getId()==1){
            title.setTextColor(getActivity().getResources().getColor(R.color.headline_item_des));
            complete.setVisibility(View.VISIBLE);
        }

    }
}

/*
 * Binds a list of Circle beans to list_item_circle rows: callers fill or extend the data with
 * setListData or appendListData, each of which refreshes the view, and getView reads items back
 * through getCount and getItem. Rows are recycled through a ViewHolder kept as the view tag, so
 * each row view is inflated and searched only once. The distance text comes from the circle's own
 * distance value, or, when the isNoDistance flag is set, from the circle's coordinates and the
 * last cached location fix.
 */
package com.lannovik.dida.droid.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.lannovik.dida.droid.R;
import com.lannovik.dida.droid.app.App;
import com.lannovik.dida.droid.bean.Circle;
import com.lannovik.dida.droid.bean.LocationInfo;
import com.lannovik.dida.droid.facade.CacheFacade;
import com.lannovik.dida.droid.thirdplatform.fresco.ImageLoader;
import com.lannovik.dida.droid.util.DidaTextUtils;

import java.util.ArrayList;

/**
 * 描述：圈子列表适配器
 */
public class CircleListAdapter extends BaseAdapter {

    private Activity activity;
    private boolean isNoDistance;       // 为 true 时根据缓存的定位自行计算距离
    // 数据源
    private ArrayList<Circle> circleList;

    /**
     * Leaves isNoDistance false, so rows show the distance that arrives with each circle.
     */
    public CircleListAdapter(Activity activity) {
        this.activity = activity;
    }

    public CircleListAdapter(Activity activity, boolean isNoDistance) {
        this.activity = activity;
        this.isNoDistance = isNoDistance;
    }

    public void setListData(ArrayList<Circle> listData) {
        // Keeps the caller's list itself, so a later appendListData adds into that same list;
        // passing null empties the view because getCount then returns 0.
        this.circleList = listData;
        notifyDataSetChanged();
    }

    /**
     * 向List中追加数据
     */
    public void appendListData(ArrayList<Circle> listData) {
        // A null batch is ignored; with no list yet, the batch itself becomes the backing list.
        if (null != listData) {
            if (null == this.circleList) {
                this.circleList = listData;
                notifyDataSetChanged();
            } else {
                this.circleList.addAll(listData);
                notifyDataSetChanged();
            }
        }
    }

    @Override
    public int getCount() {
        return (null == circleList) ? 0 : circleList.size();
    }

    @Override
    public Object getItem(int position) {
        return circleList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A null convertView means there is no row to reuse, so the layout is inflated once and
        // its child views are cached in the holder.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = View.inflate(activity, R.layout.list_item_circle, null);
            holder.portrait = (SimpleDraweeView) convertView.findViewById(R.id.sdv_circle_portrait);
            holder.name = (TextView) convertView.findViewById(R.id.tv_circle_name);
            holder.distance = (TextView) convertView.findViewById(R.id.tv_circle_distance);
            holder.description = (TextView) convertView.findViewById(R.id.tv_circle_description);
            holder.avgAge = (TextView) convertView.findViewById(R.id.tv_circle_avg_age);
            holder.avgHeight = (TextView) convertView.findViewById(R.id.tv_circle_avg_height);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        Circle circle = (Circle) getItem(position);
        // 头像
        ImageLoader.getInstance().displayPortrait(holder.portrait, circle.getPictureUrl());
        // 圈子名称
        holder.name.setText(circle.getName());
        // Here the distance is built from two coordinate pairs; the else branch formats a single
        // precomputed distance.
        if(isNoDistance) {
            // 从缓存中读取最近一次定位
            LocationInfo location = CacheFacade.getLocationFix(activity);
            String distance = DidaTextUtils.getDistanceString(circle.getLatitude(), circle.getLongitude(), location.getLatitude(), location.getLongitude());
            holder.distance.setText(distance);
        } else {
            // 距离
            holder.distance.setText(DidaTextUtils.getDistanceString(circle.getDistance()));
        }
        // 描述
        String description = circle.getDescription();
        // Null or empty descriptions fall back to a fixed string resource, so a recycled row never
        // keeps the previous circle's text.
        if (!TextUtils.isEmpty(description)) {
            holder.description.setText(description);
        } else {
            holder.description.setText(App.getInstance().getString(R.string.str_circle_description));
        }
        // 平均年龄
        holder.avgAge.setText(circle.getAvgAge() + "");
        // 平均身高
        holder.avgHeight.setText(circle.getAvgHeight() + "");
        return convertView;
    }

    /**
     * Static, so a holder carries no reference to the adapter; one is attached to each inflated
     * row.
     */
    static class ViewHolder {
        SimpleDraweeView portrait;
        TextView name;
        TextView distance;
        TextView description;
        TextView avgAge;
        TextView avgHeight;
    }

}

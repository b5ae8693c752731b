/*
 * Backs a list of circles that always shows at least a fixed number of rows. setListData pads the
 * data with null entries up to that number, and appendListData adds more after it. getView binds
 * each circle's name and picture through a ViewHolder stored in the row's tag. Each row container
 * also carries its Circle as a tag. The shared onClick reads that tag back to open
 * CircleDetailActivity with the circle's id and ignores padding rows.
 */
package com.lannovik.dida.droid.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lannovik.dida.droid.activity.CircleDetailActivity;
import com.lannovik.dida.droid.R;
import com.lannovik.dida.droid.bean.Circle;
import com.lannovik.dida.droid.widget.RoundImageView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class DiscoverCircleListAdapter extends BaseAdapter implements View.OnClickListener {

    private Activity activity;
    /**
     * Minimum number of rows setListData pads the list up to.
     */
    private int count;
    private List<Circle> circleList;

    public DiscoverCircleListAdapter(Activity activity,int count) {
        this.activity = activity;
        this.count=count;
    }

    /**
     * A null list becomes an empty one and is then padded with nulls, so count 4 with one circle
     * gives [circle, null, null, null]; the padding is added to the list object passed in.
     */
    public void setListData(List<Circle> listData) {
        if (listData==null){
            listData = new ArrayList<Circle>();
        }
        this.circleList = listData;
        int size = listData.size();
        if(count>size){
            for (int i =0;i<count-size;i++){
                circleList.add(null);
            }
        }
        notifyDataSetChanged();
    }

    /**
     * A null list is ignored. With nothing stored yet, the given list is adopted as it is.
     * Otherwise its items go after any null padding rows.
     */
    public void appendListData(List<Circle> listData) {
        if (listData == null) {
            return;
        }
        if (this.circleList == null) {
            this.circleList = listData;
            notifyDataSetChanged();
            return;
        }
        this.circleList.addAll(listData);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return this.circleList == null ? 0 : this.circleList.size();
    }

    @Override
    public Object getItem(int position) {
        return this.circleList == null ? null : this.circleList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Views are inflated and looked up only for a new row; a recycled row reuses the holder
        // kept in its tag.
        if (convertView == null) {
            LayoutInflater inflater = activity.getLayoutInflater();
            convertView = inflater.inflate(R.layout.list_item_discover_circle, null);
            ViewHolder vh = new ViewHolder();
            vh.llListItemCircle= (LinearLayout) convertView.findViewById(R.id.llListItemCircle);
            vh.rvPortrait= (RoundImageView) convertView.findViewById(R.id.rvPortrait);
            vh.tvName= (TextView) convertView.findViewById(R.id.tvName);
            vh.llListItemCircle.setOnClickListener(this);
            convertView.setTag(vh);
        }

        ViewHolder vh = (ViewHolder) convertView.getTag();

        Circle circle= (Circle)this.getItem(position);
        // The tag is set even to null so a recycled row never keeps an earlier circle; onClick
        // then does nothing for it.
        vh.llListItemCircle.setTag(circle);
        if (circle!=null) {
            String imageUrl = circle.getPictureUrl();
            // With a URL, Picasso loads a picture sized to the view and shows the default portrait
            // on failure. Without one, any pending load on this recycled view is cancelled so it
            // cannot replace the default portrait set next.
            if(!TextUtils.isEmpty(imageUrl)){
                BitmapDrawable bd = new BitmapDrawable(activity.getResources(),
                        BitmapFactory.decodeResource(activity.getResources(),R.drawable.default_portrait));
                Picasso.with(activity).load(imageUrl).fit().error(bd).into(vh.rvPortrait);
            } else {
                Picasso.with(activity).cancelRequest(vh.rvPortrait);
                vh.rvPortrait.setImageResource(R.drawable.default_portrait);
            }
            vh.tvName.setText(circle.getName());
        }
        return convertView;
    }

    static class ViewHolder {
        LinearLayout llListItemCircle;
        RoundImageView rvPortrait;
        TextView tvName;
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()){
            // A tap on a row container opens the circle stored in its tag, passing the id under
            // "circle_id".
            case R.id.llListItemCircle:{
                Circle circle = (Circle)v.getTag();
                if(circle!=null) {
                    Intent intent = new Intent(activity, CircleDetailActivity.class);
                    intent.putExtra("circle_id", circle.getId());
                    activity.startActivity(intent);
                }
                break;
            }
        }
    }
}

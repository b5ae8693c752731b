/*
 * Backs a list of gyms that always shows at least a fixed number of rows, with null entries as
 * padding. getView binds each gym's photo and name through a ViewHolder stored in the row's tag.
 * Each row container also carries its Gym as a tag. onClick reads that tag back to open
 * GymDetailsActivity with the gym's id and the sport type set through setSportType.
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

import com.lannovik.dida.droid.ui.add.gym.GymDetailsActivity;
import com.lannovik.dida.droid.R;
import com.lannovik.dida.droid.bean.Gym;
import com.lannovik.dida.droid.widget.RoundImageView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class DiscoverGymListAdapter extends BaseAdapter implements View.OnClickListener {

    private Activity activity;
    /**
     * Minimum number of rows setListData pads the list up to.
     */
    private int count;
    private List<Gym> gymList;
    /**
     * Stays 0 until setSportType is called. It is read at click time, so the latest value set is
     * the one sent with a click.
     */
    private int sportType;

    public DiscoverGymListAdapter(Activity activity,int count) {
        this.activity = activity;
        this.count=count;
    }

    /**
     * A null list becomes an empty one and is then padded with nulls, so count 3 with no gyms
     * gives three null rows; the padding is added to the list object passed in.
     */
    public void setListData(List<Gym> listData) {
        if (listData==null){
            listData = new ArrayList<Gym>();
        }
        this.gymList = listData;
        int size = listData.size();
        if(count>size){
            for (int i =0;i<count-size;i++){
                gymList.add(null);
            }
        }
        notifyDataSetChanged();
    }

    public void setSportType(int sportType){
        this.sportType = sportType;
    }

    /**
     * A null list is ignored. With nothing stored yet, the given list is adopted as it is.
     * Otherwise its items go after any null padding rows.
     */
    public void appendListData(List<Gym> listData) {
        if (listData == null) {
            return;
        }
        if (this.gymList == null) {
            this.gymList = listData;
            notifyDataSetChanged();
            return;
        }
        this.gymList.addAll(listData);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return this.gymList == null ? 0 : this.gymList.size();
    }

    @Override
    public Object getItem(int position) {
        return this.gymList == null ? null : this.gymList.get(position);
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
            convertView = inflater.inflate(R.layout.list_item_discover_gym, null);
            ViewHolder vh = new ViewHolder();
            vh.llListItemGym = (LinearLayout) convertView.findViewById(R.id.llListItemGym);
            vh.rvPortrait= (RoundImageView) convertView.findViewById(R.id.rvPortrait);
            vh.tvName= (TextView) convertView.findViewById(R.id.tvName);
            vh.llListItemGym.setOnClickListener(this);
            convertView.setTag(vh);
        }

        ViewHolder vh = (ViewHolder) convertView.getTag();

        Gym gym= (Gym)this.getItem(position);
        // The tag is set even to null so a recycled row never keeps an earlier gym; onClick then
        // ignores it.
        vh.llListItemGym.setTag(gym);
        if (gym!=null) {
            String imageUrl = gym.getPhoto();
            // With a photo URL, Picasso loads a picture sized to the view and shows the default
            // portrait on failure. Without one, any pending load is cancelled so it cannot replace
            // the default portrait.
            if(!TextUtils.isEmpty(imageUrl)){
                BitmapDrawable bd = new BitmapDrawable(activity.getResources(),
                        BitmapFactory.decodeResource(activity.getResources(),R.drawable.default_portrait));
                Picasso.with(activity).load(imageUrl).fit().error(bd).into(vh.rvPortrait);
            } else {
                Picasso.with(activity).cancelRequest(vh.rvPortrait);
                vh.rvPortrait.setImageResource(R.drawable.default_portrait);
            }
            vh.tvName.setText(gym.getName());
        }
        return convertView;
    }

    static class ViewHolder {
        LinearLayout llListItemGym;
        RoundImageView rvPortrait;
        TextView tvName;
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()){
            // A tap on a row opens that gym's details, sending its id under "param_gym_id" and the
            // current sport type under "param_sports_type".
            case R.id.llListItemGym:{
                Gym gym = (Gym)v.getTag();
                if(gym!=null) {
                    Intent intent = new Intent(activity, GymDetailsActivity.class);
                    intent.putExtra("param_gym_id", gym.getId());
                    intent.putExtra("param_sports_type",sportType);
                    activity.startActivity(intent);
                }
                break;
            }
        }
    }
}

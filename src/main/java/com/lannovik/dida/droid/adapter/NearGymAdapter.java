/*
 * Pages nearby gyms through a PagerAdapter. Each page is inflated fresh with the gym's numbered
 * name, address, distance, open marker, and charge and field-type labels with icons, and a tap
 * opens GymDetailsActivity with the gym's ID. getItemPosition returns POSITION_NONE, so every
 * notifyDataSetChanged from clearGymList or setGymList drops and recreates all pages.
 */
package com.lannovik.dida.droid.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lannovik.dida.droid.R;
import com.lannovik.dida.droid.app.App;
import com.lannovik.dida.droid.bean.Gym;
import com.lannovik.dida.droid.bean.LocationInfo;
import com.lannovik.dida.droid.ui.add.gym.GymDetailsActivity;
import com.lannovik.dida.droid.util.DidaTextUtils;
import com.lannovik.dida.droid.util.SPUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 附近场馆适配器
 */
public class NearGymAdapter extends PagerAdapter {

    private Context context;

    /**
     * Null after the one-argument constructor; getCount then reports 0, so no page is requested
     * until a list is set.
     */
    private List<Gym> mGymList = null;

    public NearGymAdapter(Context context) {
        this.context = context;
    }

    public NearGymAdapter(Context context, List<Gym> gymlist) {
        this.context = context;
        mGymList = gymlist;
    }

    @Override
    public int getCount() {
        return mGymList == null ? 0 : mGymList.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The page object is the inflated view itself, as returned by instantiateItem.
        return view == object;
    }

    @Override
    public int getItemPosition(Object object) {
        // Pages are rebuilt whenever the data set changes.
        return POSITION_NONE;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Undoes the container.addView done in instantiateItem.
        container.removeView((View) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        final Gym gym = mGymList.get(position);
        View view = View.inflate(context, R.layout.list_item_near_gym_map, null);
        TextView tvName = (TextView) view.findViewById(R.id.tv_gym_name);
        TextView tvAddress = (TextView) view.findViewById(R.id.tv_gym_address);
        TextView tvDistance = (TextView) view.findViewById(R.id.tv_gym_distance);
        ImageView ivIsOpen = (ImageView) view.findViewById(R.id.iv_to_reserve);
        TextView tvFieldType = (TextView) view.findViewById(R.id.tv_gym_fieldType);
        TextView tvGymCharge = (TextView) view.findViewById(R.id.tv_gym_charge);

        // Numbering is 1-based: position 0 shows "1." before the name.
        tvName.setText((position + 1) + "." + gym.getName());
        tvAddress.setText(gym.getAddress());
        // The gym's own distance value is shown first and is replaced below whenever a saved
        // location exists.
        tvDistance.setText(DidaTextUtils.getDistanceString(gym
                .getDistance()));

        // If a LocationInfo is stored under key "1015", the distance is recomputed from it to the
        // gym's coordinates.
        LocationInfo location = SPUtil.getObject("1015",
                LocationInfo.class);
        if (location != null) {
            double latitude = location.getLatitude();
            double longitude = location.getLongitude();
            String distance = DidaTextUtils.getDistanceString(latitude, longitude, gym.getLatitude(), gym.getLongitude());

            tvDistance.setText(distance);
        }

        // The reserve icon is shown only for gyms that report being open.
        if (gym.isOpened()) {
            ivIsOpen.setVisibility(View.VISIBLE);
        } else {
            ivIsOpen.setVisibility(View.GONE);
        }
        view.findViewById(R.id.ll_gym).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, GymDetailsActivity.class);
                intent.putExtra("param_gym_id",
                        gym.getId());
                context.startActivity(intent);
            }
        });
        String str = "";
        Drawable drawable = null;
        // Unmatched charge codes fall back to the unknown label and icon, as 0 does, so drawable
        // is non-null after this switch.
        switch (gym.getCharge()) {  // 是否收费 0.未知1.免费2.收费
            case 0:
                str = App.getInstance().getString(R.string.str_unknow);
                drawable = App.getInstance().getResources().getDrawable(
                        R.drawable.icon_unknow);
                break;
            case 1:
                str = App.getInstance().getString(R.string.str_charge_free);
                drawable = App.getInstance().getResources().getDrawable(
                        R.drawable.icon_charge_free);
                break;
            case 2:
                str = App.getInstance().getString(R.string.str_charge_need);
                drawable = App.getInstance().getResources().getDrawable(
                        R.drawable.icon_charge_need);
                break;
            default:
                str = App.getInstance().getString(R.string.str_unknow);
                drawable = App.getInstance().getResources().getDrawable(
                        R.drawable.icon_unknow);
                break;
        }

        // setCompoundDrawables draws nothing unless bounds are set, so the drawable is sized to
        // its minimum width and height.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(),
                drawable.getMinimumHeight());
        tvGymCharge.setCompoundDrawables(drawable, null, null,
                null);
        tvGymCharge.setText(str);

        // This switch has no default. Code 3 reuses the indoor icon, and any other value keeps str
        // and drawable from the charge switch, so the field-type view then repeats the charge
        // label and icon.
        switch (gym.getFieldType()) { // 场馆类型
            case 0:
                str = App.getInstance().getString(R.string.str_unknow);
                drawable = App.getInstance().getResources()
                        .getDrawable(R.drawable.icon_unknow);
                break;
            case 1:
                str = App.getInstance().getString(
                        R.string.str_fieldtype_indoor);
                drawable = App.getInstance().getResources().getDrawable(
                        R.drawable.icon_fieldtype_indoor);
                break;
            case 2:
                str = App.getInstance().getString(
                        R.string.str_fieldtype_outdoor);
                drawable = App.getInstance().getResources().getDrawable(
                        R.drawable.icon_fieldtype_outdoor);
                break;
            case 3:
                str = App.getInstance().getString(
                        R.string.str_fieldtype_in_and_out);
                drawable = App.getInstance().getResources().getDrawable(
                        R.drawable.icon_fieldtype_indoor);
                break;
        }

        drawable.setBounds(0, 0, drawable.getMinimumWidth(),
                drawable.getMinimumHeight());
        tvFieldType.setCompoundDrawables(drawable, null, null, null);
        tvFieldType.setText(str);


        // The page must be added to the container before it is returned; destroyItem removes the
        // same view.
        container.addView(view);
        return view;
    }

    /**
     * Creates an empty list when none exists, so the clear and later rebuilds work on a non-null
     * list.
     */
    public void clearGymList() {
        if (mGymList == null) {
            mGymList = new ArrayList<>();
        }
        mGymList.clear();
        notifyDataSetChanged();
    }

    public void setGymList(List<Gym> lists) {
        if (mGymList == null) {
            mGymList = new ArrayList<>();
        }
        // The previous list object, which may be a caller's list, is left untouched, and the
        // adapter starts holding the new list itself.
        mGymList = lists;
        // Every page is rebuilt through POSITION_NONE. Passing null makes getCount return 0 again.
        notifyDataSetChanged();
    }
}

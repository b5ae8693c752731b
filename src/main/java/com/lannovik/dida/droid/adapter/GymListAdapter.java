/*
 * Fills each gym row from a Gym item with its photo, name and address, a distance label, a reserve
 * marker, and two icon-plus-label fields for charge and field type. The distance comes from the
 * item when positive. Otherwise it is computed from a location object stored under key "1015" in
 * SPUtil and the gym's coordinates, and the label is hidden when either is missing. The charge and
 * field-type codes each go through a switch that picks a string and a drawable from App's
 * resources, and unlisted codes fall back to the shared unknown pair.
 */
package com.lannovik.dida.droid.adapter;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.lannovik.dida.droid.R;
import com.lannovik.dida.droid.app.App;
import com.lannovik.dida.droid.app.BaseListAdapter;
import com.lannovik.dida.droid.bean.Gym;
import com.lannovik.dida.droid.bean.LocationInfo;
import com.lannovik.dida.droid.thirdplatform.fresco.ImageLoader;
import com.lannovik.dida.droid.util.DidaTextUtils;
import com.lannovik.dida.droid.util.SPUtil;
import com.lannovik.dida.droid.util.ViewHolder;

public class GymListAdapter extends BaseListAdapter<Gym> {
    public GymListAdapter(Activity c, int itemViewResId) {
        super(c, itemViewResId);
    }

    @Override
    protected void getConverView(int position, ViewHolder holder, final Gym item) {
        SimpleDraweeView sdv_gym_list = (SimpleDraweeView) holder.getView(R.id.sdv_gym_list_portrait);
        TextView tvName = holder.getView(R.id.tvName);
        TextView tvAddress = holder.getView(R.id.tvAddress);
        TextView tvDistance = holder.getView(R.id.tvDistance);
        View tvToReserve = holder.getView(R.id.tvToReserve);
        TextView tv_charge = holder.getView(R.id.tv_charge);
        TextView tv_fieldType = holder.getView(R.id.tv_fieldType);

        ImageLoader.getInstance().displayPortrait(sdv_gym_list, item.getPhoto());
        tvName.setText(item.getName());
        tvAddress.setText(item.getAddress());
        // A distance of zero or below counts as not supplied by the item, so the row tries to work
        // it out from the stored location.
        if (item.getDistance() <= 0) {
            // fall back to the last stored location
            LocationInfo locationInfo1 = SPUtil.getObject("1015", LocationInfo.class);
            // A stored location and strictly positive gym coordinates are all required. Otherwise
            // the label is set GONE, and every branch sets visibility, so no earlier setting
            // carries over.
            if (locationInfo1 != null && item.getLatitude() > 0 && item.getLongitude() > 0) {
                double lon1 = locationInfo1.getLongitude();
                double lat1 = locationInfo1.getLatitude();
                // The helper takes the stored position first and the gym second, and the
                // empty-string concatenation turns its result into a String for setText.
                tvDistance.setText(DidaTextUtils.getDistanceString(lat1, lon1, item.getLatitude(), item.getLongitude()) + "");
                tvDistance.setVisibility(View.VISIBLE);

            } else {
                tvDistance.setVisibility(View.GONE);
            }
        } else {
            tvDistance.setText(DidaTextUtils.getDistanceString(item.getDistance()));
            tvDistance.setVisibility(View.VISIBLE);
        }
        // Both branches set visibility explicitly so the marker always matches the current item's
        // opened flag.
        if (item.isOpened()) {
            tvToReserve.setVisibility(View.VISIBLE);
        } else {
            tvToReserve.setVisibility(View.GONE);
        }
        String chargeString = null;
        Drawable drawable_charge = null;
        // Charge code mapping: 1 is free, 2 needs payment, and 0 or any other value shows the
        // unknown label and icon, so a code of 7 takes the default branch.
        switch (item.getCharge()) {
            case 0:
                chargeString = App.getInstance().getString(R.string.str_unknow);
                drawable_charge = App.getInstance().getResources().getDrawable(R.drawable.icon_unknow);
                break;
            case 1:
                chargeString = App.getInstance().getString(R.string.str_charge_free);
                drawable_charge = App.getInstance().getResources().getDrawable(R.drawable.icon_charge_free);
                break;
            case 2:
                chargeString = App.getInstance().getString(R.string.str_charge_need);
                drawable_charge = App.getInstance().getResources().getDrawable(R.drawable.icon_charge_need);
                break;
            default:
                chargeString = App.getInstance().getString(R.string.str_unknow);
                drawable_charge = App.getInstance().getResources().getDrawable(R.drawable.icon_unknow);
                break;
        }
        // setCompoundDrawables uses the bounds already set on the drawable, so they are sized to
        // its minimum width and height first. Every switch branch assigns a drawable, so it is not
        // left null here.
        drawable_charge.setBounds(0, 0, drawable_charge.getMinimumWidth(), drawable_charge.getMinimumHeight());
        tv_charge.setCompoundDrawables(drawable_charge, null, null, null);
        tv_charge.setText(chargeString);


        String fieldTypeString = null;
        Drawable drawable_fieldType = null;
        // Field type mapping: 1 is indoor, 2 outdoor, and 3 both, with its own label but the
        // indoor icon. 0 or any other value is unknown.
        switch (item.getFieldType()) {
            case 0:
                fieldTypeString = App.getInstance().getString(R.string.str_unknow);
                drawable_fieldType = App.getInstance().getResources().getDrawable(R.drawable.icon_unknow);
                break;
            case 1:
                fieldTypeString = App.getInstance().getString(R.string.str_fieldtype_indoor);
                drawable_fieldType = App.getInstance().getResources().getDrawable(R.drawable.icon_fieldtype_indoor);
                break;
            case 2:
                fieldTypeString = App.getInstance().getString(R.string.str_fieldtype_outdoor);
                drawable_fieldType = App.getInstance().getResources().getDrawable(R.drawable.icon_fieldtype_outdoor);
                break;
            case 3:
                fieldTypeString = App.getInstance().getString(R.string.str_fieldtype_in_and_out);
                drawable_fieldType = App.getInstance().getResources().getDrawable(R.drawable.icon_fieldtype_indoor);
                break;
            default:
                fieldTypeString = App.getInstance().getString(R.string.str_unknow);
                drawable_fieldType = App.getInstance().getResources().getDrawable(R.drawable.icon_unknow);
                break;
        }
        // Bounds are set before attaching, for the same reason as the charge icon above.
        drawable_fieldType.setBounds(0, 0, drawable_fieldType.getMinimumWidth(), drawable_fieldType.getMinimumHeight());
        tv_fieldType.setCompoundDrawables(drawable_fieldType, null, null, null);
        tv_fieldType.setText(fieldTypeString);


    }
}

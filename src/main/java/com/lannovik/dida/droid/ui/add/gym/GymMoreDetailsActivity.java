/*
 * Shows a read-only page of a gym's extra details, taken from a Gym object passed in the intent,
 * with links to navigation and to a phone call. onCreate fills every field in one pass: field
 * type, a sport-specific value, charge mode, hours, address, phone, description and a grid of
 * facility names. No network request is made. The two clickable rows start other activities, and
 * the action bar's home item closes the screen.
 */
package com.lannovik.dida.droid.ui.add.gym;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.lannovik.dida.droid.R;
import com.lannovik.dida.droid.activity.NavActivity;
import com.lannovik.dida.droid.app.App;
import com.lannovik.dida.droid.app.DidaBaseActivity;
import com.lannovik.dida.droid.bean.Gym;
import com.lannovik.dida.droid.thirdplatform.umeng.UmengManager;
import com.lannovik.dida.droid.util.DeviceUtils;
import com.lannovik.dida.droid.util.DidaDialogUtils;
import com.lannovik.dida.droid.util.DidaUiUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class GymMoreDetailsActivity extends DidaBaseActivity implements View.OnClickListener {

    public static final String PARAM_GYM = "param_gym";
    public static final String PARAM_SPORTS_TYPE = "param_sports_type";
    private Gym gym;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gym_more_details);
        // Enables the up arrow, which onOptionsItemSelected handles.
        getActionBar().setDisplayHomeAsUpEnabled(true);

        //先获取传递过来的参数
        gym = (Gym) getIntent().getSerializableExtra(PARAM_GYM);
        if (gym == null) {
            DidaDialogUtils.showAlert(GymMoreDetailsActivity.this, R.string.str_data_error);
            return;
        }

        // Sport code from GymDetailsActivity, defaulting to 0; it is used only in the Gym lookup
        // for the field row below.
        int sportsType = getIntent().getIntExtra(PARAM_SPORTS_TYPE, 0);

        //Other
        GridView gvFacility = (GridView) findViewById(R.id.gvFacility);
        TextView tvFieldType = (TextView) findViewById(R.id.tvFieldType);
        TextView tvFieldFloor = (TextView) findViewById(R.id.tvFieldFloor);
        TextView tvOpenPeriod = (TextView) findViewById(R.id.tvOpenPeriod);
        TextView tvFieldIsHalf = (TextView) findViewById(R.id.tvFieldIsHalf);
        TextView tvAddress = (TextView) findViewById(R.id.tvAddress);
        TextView tvPhone = (TextView) findViewById(R.id.tvPhone);
        TextView tvDescription = (TextView) findViewById(R.id.tvDescription);
        ImageView ivPhone = (ImageView) findViewById(R.id.ivPhone);

        TextView tvGymCharge = (TextView) findViewById(R.id.tvGymCharge);

        String fieldTypeDesc = null;
        // Uses the same field type codes 0 to 3 as the details screen; any other code leaves the
        // text empty.
        switch (gym.getFieldType()) {
            case 0:
                fieldTypeDesc = App.getInstance().getString(R.string.str_unknow);
                break;
            case 1:
                fieldTypeDesc = App.getInstance().getString(R.string.str_fieldtype_indoor);
                break;
            case 2:
                fieldTypeDesc = App.getInstance().getString(R.string.str_fieldtype_outdoor);
                break;
            case 3:
                fieldTypeDesc = App.getInstance().getString(R.string.str_fieldtype_in_and_out);
                break;
        }

        tvFieldType.setText(fieldTypeDesc);
        tvFieldFloor.setText(gym.getFieldType(sportsType));


        //收费方式
        String charge = null;
        // Charge code 1 means free and 2 means paid; 0 and any other code show the unknown text.
        switch (gym.getCharge()) {
            case 0:
                charge = App.getInstance().getString(R.string.str_unknow);
                break;
            case 1:
                charge = App.getInstance().getString(R.string.str_charge_free);
                break;

            case 2:
                charge = App.getInstance().getString(R.string.str_charge_need);
                break;
            default:
                charge = App.getInstance().getString(R.string.str_unknow);
        }


        tvGymCharge.setText(charge);
        tvOpenPeriod.setText(gym.getOpenTimePeriod());
        tvAddress.setText(gym.getAddress());
        tvPhone.setText(gym.getPhone());

        //没有电话时隐藏电话图标
        if (TextUtils.isEmpty(tvPhone.getText())) {
            ivPhone.setVisibility(View.INVISIBLE);
        } else {
            ivPhone.setVisibility(View.VISIBLE);
        }

        String description = gym.getDescription();
        // Without a description, the text view keeps whatever text the layout gives it.
        if (!TextUtils.isEmpty(description)) {
            tvDescription.setText(description);
        }

        //获取设施
        ArrayList<HashMap<String, String>> list = new ArrayList<>();
        // Each service is an integer index into the gym_facility string array. An index outside
        // the array, or a null entry, throws; the exception is caught and that service is skipped.
        // For example, services [0, 99] on a shorter array show only the first name.
        List<Integer> serviceList = gym.getServices();
        if (null != serviceList && serviceList.size() > 0) {
            String[] facilityNameArray = getResources().getStringArray(R.array.gym_facility);
            for (int i = 0; i < serviceList.size(); i++) {
                HashMap<String, String> map = new HashMap<>();

                try {
                    map.put("tvGymFacility", facilityNameArray[serviceList.get(i)]);
                    list.add(map);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Each map's single key feeds the tvGymFacility view of one grid cell; the grid is
            // built only when the gym lists at least one service.
            SimpleAdapter simpleAdapter = new SimpleAdapter(this, list, R.layout.grid_item_facility,
                    new String[]{"tvGymFacility"}, new int[]{R.id.tvGymFacility});
            gvFacility.setAdapter(simpleAdapter);
            DidaUiUtils.setGridViewHeightBasedOnChildren(gvFacility, 3, 0);
        }

        findViewById(R.id.llGymAddress).setOnClickListener(this);
        findViewById(R.id.llGymPhone).setOnClickListener(this);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the up arrow is handled here; other items go to the base class.
        int viewId = item.getItemId();
        switch (viewId) {

            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.llGymAddress:
                UmengManager.getInstance().customEvent(this, "gym_detail_info_planning");
                // Navigation starts only when there is an address and a positive latitude, so a
                // latitude of 0 counts as no location; the analytics event above is logged either
                // way.
                if (!TextUtils.isEmpty(gym.getAddress()) && gym.getLatitude() > 0) {
                    Intent intent = new Intent(this, NavActivity.class);
                    intent.putExtra("param_destination_gym", gym);
                    startActivity(intent);
                }

                break;

            case R.id.llGymPhone:
                UmengManager.getInstance().customEvent(this, "gym_detail_info_call");
                // The call intent is built only for a non-empty phone number, which matches the
                // icon being hidden in onCreate.
                if (!TextUtils.isEmpty(gym.getPhone())) {
                    Intent phoneCallIntent = DeviceUtils.getPhoneCallIntent(gym.getPhone());
                    startActivity(phoneCallIntent);
                }
                break;
        }
    }

}

/*
 * Shows the full details of a Gym passed as a serialized extra: name, field type, hours, address,
 * phone, description and a grid of facilities. A null gym shows an error alert and nothing else is
 * bound. Tapping the address opens navigation only when the gym has an address and a positive
 * latitude, and tapping the phone row starts a call only when a number exists. The action bar's up
 * arrow closes the screen through onOptionsItemSelected.
 */
package com.lannovik.dida.droid;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.lannovik.dida.droid.app.DidaBaseActivity;
import com.lannovik.dida.droid.rest.model.Gym;
import com.lannovik.dida.droid.util.DidaDialogUtils;
import com.lannovik.dida.droid.util.DidaTelephonyUtils;
import com.lannovik.dida.droid.util.DidaUiUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 球馆详情界面
 * 
 */
public class GymMoreDetailsActivity extends DidaBaseActivity implements View.OnClickListener {

	public static final String PARAM_GYM = "param_gym";
	public static final String PARAM_SPORTS_TYPE = "param_sports_type";
	
	// View
	private GridView gvFacility;
	private TextView tvGymName, tvFieldFloor, tvOpenPeriod, tvFieldIsHalf, tvAddress, tvPhone, tvDescription;
	private ImageView ivPhone;

	// Data
	private Gym gym;
	private int sportsType;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gym_more_details);

		ActionBar actionBar = getActionBar();
		// Enables the up arrow, whose android.R.id.home click is handled in onOptionsItemSelected.
		actionBar.setDisplayHomeAsUpEnabled(true);

		gym = (Gym) getIntent().getSerializableExtra(PARAM_GYM);
		if (gym == null) {
			DidaDialogUtils.showAlert(this, R.string.str_data_error);
		} else {
			sportsType = getIntent().getIntExtra(PARAM_SPORTS_TYPE, 0);
			gvFacility = (GridView) findViewById(R.id.gvFacility);
			tvGymName = (TextView) findViewById(R.id.tvGymName);
			tvFieldFloor = (TextView) findViewById(R.id.tvFieldFloor);
			tvOpenPeriod = (TextView) findViewById(R.id.tvOpenPeriod);
			tvFieldIsHalf = (TextView) findViewById(R.id.tvFieldIsHalf);
			tvAddress = (TextView) findViewById(R.id.tvAddress);
			tvPhone = (TextView) findViewById(R.id.tvPhone);
			tvDescription = (TextView) findViewById(R.id.tvDescription);
			ivPhone = (ImageView) findViewById(R.id.ivPhone);

			tvGymName.setText(gym.getName());
			tvFieldFloor.setText(gym.getFieldType(sportsType));
			tvOpenPeriod.setText(gym.getOpenTimePeriod());
			tvAddress.setText(gym.getAddress());
			tvPhone.setText(gym.getPhone());
			// INVISIBLE rather than GONE, so the icon keeps its space in the layout when there is
			// no phone number.
			if (TextUtils.isEmpty(tvPhone.getText())) {
				ivPhone.setVisibility(View.INVISIBLE);
			} else {
				ivPhone.setVisibility(View.VISIBLE);
			}

			String description = gym.getDescription();
			if (!TextUtils.isEmpty(description)) {
				tvDescription.setText(description);
			}

			// Each service code indexes the gym_facility string array. Example: services [0, 2]
			// show the names at positions 0 and 2; an index outside the array throws and that
			// entry is skipped.
			ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
			List<Integer> serviceList = gym.getServices();
			SimpleAdapter simpleAdapter = null;
			if (serviceList != null && serviceList.size() > 0) {
				String[] facilityNameArray = getResources().getStringArray(R.array.gym_facility);
				for (int i = 0; i < serviceList.size(); i++) {
					HashMap<String, String> map = new HashMap<String, String>();
					try {
						map.put("tvGymFacility", facilityNameArray[serviceList.get(i)]);
						list.add(map);
					} catch (Exception e) {
						// 忽略无法识别的设施
					}
				}
				simpleAdapter = new SimpleAdapter(this, list, R.layout.grid_item_facility, new String[] { "tvGymFacility" },
						new int[] { R.id.tvGymFacility });
				gvFacility.setAdapter(simpleAdapter);

				// Called after setAdapter so the grid's children exist when its height is computed
				// from them.
				DidaUiUtils.setGridViewHeightBasedOnChildren(gvFacility, 3, 0);
			}

			findViewById(R.id.llGymAddress).setOnClickListener(this);
			findViewById(R.id.llGymPhone).setOnClickListener(this);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Returns true for the up arrow after finishing; any other item goes to the superclass.
		boolean result = true;
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;

		default:
			result = super.onOptionsItemSelected(item);
			break;
		}
		return result;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.llGymAddress:
			// 跳转查看导航界面
			if (!TextUtils.isEmpty(gym.getAddress()) && gym.getLatitude() > 0) {
				Intent intent = new Intent(GymMoreDetailsActivity.this, NavActivity.class);
				intent.putExtra("param_destination_gym", gym);
				startActivity(intent);
			}
			break;

		case R.id.llGymPhone:
			// 拨打球馆电话
			if (!TextUtils.isEmpty(gym.getPhone())) {
				Intent intent = DidaTelephonyUtils.getPhoneCallIntent(gym.getPhone());
				startActivity(intent);
			}
			break;
		}
	}
}

/*
 * Shows a gym's full details from a Gym passed as a serializable extra, without any network
 * request. onCreate maps the field type and charge codes to string resources and fills the hours,
 * address, phone and description. It also builds a facility grid from the gym's service codes. The
 * sport code extra is passed only to gym.getFieldType for the floor line. onClick opens navigation
 * from the address row or a phone call from the phone row.
 */
package com.lannovik.dida.droid.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.lannovik.dida.droid.R;
import com.lannovik.dida.droid.app.App;
import com.lannovik.dida.droid.app.DidaBaseActivity;
import com.lannovik.dida.droid.bean.Gym;
import com.lannovik.dida.droid.thirdplatform.umeng.UmengManager;
import com.lannovik.dida.droid.util.DidaDialogUtils;
import com.lannovik.dida.droid.util.DidaTelephonyUtils;
import com.lannovik.dida.droid.util.DidaUiUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class GymMoreDetailsActivity extends DidaBaseActivity implements OnClickListener {

	/**
	 * Extra holding the Gym as a Serializable; without it onCreate shows an error alert and binds
	 * nothing.
	 */
	public static final String PARAM_GYM = "param_gym";
	public static final String PARAM_SPORTS_TYPE = "param_sports_type";

	private GridView gvFacility;
	private TextView tvFieldType;
	private TextView tvFieldFloor;
	private TextView tvOpenPeriod;
	private TextView tvFieldIsHalf;
	private TextView tvAddress;
	private TextView tvPhone;
	private TextView tvDescription;
	private ImageView ivPhone;
	private TextView tvGymCharge;

	private Gym gym;
	private int sportsType;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gym_more_details);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		gym = (Gym) getIntent().getSerializableExtra(PARAM_GYM);
		// Returning early leaves every view unbound and sets no click listeners.
		if (gym == null) {
			DidaDialogUtils.showAlert(this, R.string.str_data_error);
			return;
		}
		sportsType = getIntent().getIntExtra(PARAM_SPORTS_TYPE, 0);

		gvFacility = (GridView) findViewById(R.id.gvFacility);
		tvFieldType = (TextView) findViewById(R.id.tvFieldType);
		tvFieldFloor = (TextView) findViewById(R.id.tvFieldFloor);
		tvOpenPeriod = (TextView) findViewById(R.id.tvOpenPeriod);
		tvFieldIsHalf = (TextView) findViewById(R.id.tvFieldIsHalf);
		tvAddress = (TextView) findViewById(R.id.tvAddress);
		tvPhone = (TextView) findViewById(R.id.tvPhone);
		tvDescription = (TextView) findViewById(R.id.tvDescription);
		ivPhone = (ImageView) findViewById(R.id.ivPhone);
		tvGymCharge = (TextView) findViewById(R.id.tvGymCharge);

		String text = null;
		// Codes 0 to 3 map to labels; any other code leaves text null and clears the view, and
		// text is then reused for the charge.
		switch (gym.getFieldType()) {
		case 0:
			text = App.getInstance().getString(R.string.str_unknow);
			break;
		case 1:
			text = App.getInstance().getString(R.string.str_fieldtype_indoor);
			break;
		case 2:
			text = App.getInstance().getString(R.string.str_fieldtype_outdoor);
			break;
		case 3:
			text = App.getInstance().getString(R.string.str_fieldtype_in_and_out);
			break;
		}
		tvFieldType.setText(text);
		
		tvFieldFloor.setText(gym.getFieldType(sportsType));


		// Unlike the field type, an unmatched charge code falls back to the unknown label.
		switch (gym.getCharge()) {
		case 0:
			text = App.getInstance().getString(R.string.str_unknow);
			break;
		case 1:
			text = App.getInstance().getString(R.string.str_charge_free);
			break;
		case 2:
			text = App.getInstance().getString(R.string.str_charge_need);
			break;
		default:
			text = App.getInstance().getString(R.string.str_unknow);
			break;
		}
		tvGymCharge.setText(text);

		tvOpenPeriod.setText(gym.getOpenTimePeriod());
		tvAddress.setText(gym.getAddress());
		tvPhone.setText(gym.getPhone());
		// The icon becomes INVISIBLE rather than GONE, so it keeps its space in the row.
		if (TextUtils.isEmpty(tvPhone.getText())) {
			ivPhone.setVisibility(View.INVISIBLE);
		} else {
			ivPhone.setVisibility(View.VISIBLE);
		}
		String description = gym.getDescription();
		// An empty description leaves the layout's own text in place.
		if (!TextUtils.isEmpty(description)) {
			tvDescription.setText(description);
		}
		
		//设备信息
		ArrayList<HashMap<String, String>> list=new ArrayList<HashMap<String, String>>();
		// Each service code indexes the gym_facility array; e.g. codes [2, 5] show the names at
		// positions 2 and 5.
		List<Integer> serviceList=gym.getServices();
		if(serviceList!=null && serviceList.size()>0){
			String[] facilityNameArray=getResources().getStringArray(R.array.gym_facility);
			for (int i = 0; i < serviceList.size(); i++) {
				HashMap<String, String> map=new HashMap<String, String>();
				// A code outside the array, or a null entry, throws and is skipped, so the grid
				// lists only recognized facilities.
				try {
					map.put("tvGymFacility", facilityNameArray[serviceList.get(i)]);
					list.add(map);
				} catch (Exception e) {
						//跳过无法识别的设施编号
				}
			}
			SimpleAdapter simpleAdapter=new SimpleAdapter(this, list, R.layout.grid_item_facility, new String[]{"tvGymFacility"}, new int[]{R.id.tvGymFacility});
			gvFacility.setAdapter(simpleAdapter);
			// The grid's height is sized from its children through DidaUiUtils after the adapter
			// is set.
			DidaUiUtils.setGridViewHeightBasedOnChildren(gvFacility, 3, 0);
		}
		findViewById(R.id.llGymAddress).setOnClickListener(this);
		findViewById(R.id.llGymPhone).setOnClickListener(this);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		switch (item.getItemId()) {
		// The action bar's up arrow, enabled in onCreate, closes the screen.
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
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.llGymAddress:
			UmengManager.getInstance().customEvent(this, "gym_detail_info_planning");
			// Navigation opens only for a non-empty address and a latitude above 0; otherwise the
			// tap only records the analytics event.
			if (!TextUtils.isEmpty(gym.getAddress()) && gym.getLatitude() > 0) {
				Intent intent = new Intent(this, NavActivity.class);
				intent.putExtra("param_destination_gym", gym);
				startActivity(intent);
			}
			break;

		case R.id.llGymPhone:
			UmengManager.getInstance().customEvent(this, "gym_detail_info_call");
			// Dialing needs a non-empty number; otherwise the tap only records the analytics
			// event.
			if (!TextUtils.isEmpty(gym.getPhone())) {
				Intent intent = DidaTelephonyUtils.getPhoneCallIntent(gym.getPhone());
				startActivity(intent);
			}
			break;
		}
	}
}

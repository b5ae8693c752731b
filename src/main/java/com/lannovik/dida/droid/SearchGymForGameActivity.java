/*
 * Lets the user pick a gym for a game by searching by name, or create a new one, and returns the
 * choice to the caller. Text edits are debounced through MyHandler, which after 100 ms fetches the
 * first 30 gyms matching the current text and replaces the list. An empty result reveals the
 * create-new view. Picking a row puts the Gym into the result intent under PARAM_RESULT_PICKED_GYM
 * and finishes. The create-new view starts CreateGymActivity, and a successful result from it is
 * passed back unchanged as this screen's result.
 */
package com.lannovik.dida.droid;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.lannovik.dida.droid.adapter.GymSimpleListAdapter;
import com.lannovik.dida.droid.app.DidaBaseActivity;
import com.lannovik.dida.droid.rest.RestClient;
import com.lannovik.dida.droid.rest.model.Gym;
import com.lannovik.dida.droid.rest.model.ResponseGetGyms;
import com.lannovik.dida.droid.rest.service.GymApiService;

import java.lang.ref.WeakReference;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class SearchGymForGameActivity extends DidaBaseActivity implements
		TextWatcher, View.OnClickListener, AdapterView.OnItemClickListener {

	public static final String PARAM_PREFILL_NAME = "param_prefill_name";
	// 用于返回选中场馆的key
	public static final String PARAM_RESULT_PICKED_GYM = "param_result_picked_gym";
	
	private EditText etSearchGym;
	private ListView lvSearchGym;
	private View tvCreateNew;
	private GymSimpleListAdapter adapter;

	private Handler handler = new MyHandler(this);
	
	private static final int REQUEST_CREATE_GYM=400;
	
	/**
	 * Runs a search for the text in the box at the moment the message is handled, whatever the
	 * message code. The WeakReference lets a collected activity skip the search.
	 */
	private static class MyHandler extends Handler {
		private WeakReference<SearchGymForGameActivity> activityRef;

		MyHandler(SearchGymForGameActivity activity) {
			activityRef = new WeakReference<SearchGymForGameActivity>(activity);
		}

		public void handleMessage(Message msg) {
			final SearchGymForGameActivity activity = activityRef.get();
			if (activity != null) {
				String searchKey = activity.etSearchGym.getText().toString();
				
				GymApiService gymApiService = (GymApiService) RestClient
						.getGymApiService();
				// Asks for page 1 with up to 30 gyms. There is no paging here, so only those 30
				// can be picked.
				gymApiService.searchGymsByName(searchKey, 1, 30,
						new Callback<ResponseGetGyms>() {

							// A failed request leaves the list and the create-new view as they
							// were.
							@Override
							public void failure(RetrofitError error) {

							}

							@Override
							public void success(ResponseGetGyms responseGetGyms,
									Response response) {
								
								// A result that arrives after the box was cleared is discarded, so
								// the list emptied by afterTextChanged stays empty.
								if (!TextUtils.isEmpty(activity.etSearchGym
										.getText())) {
									List<Gym> newList = responseGetGyms.getItems();
									activity.adapter.setListData(newList);

									// The create-new view is only revealed here. beforeTextChanged
									// hides it again on the next edit.
									if (newList.size() == 0) {
										activity.tvCreateNew
												.setVisibility(View.VISIBLE);
									}
								}
							}
						});
			}
		};

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_gym_for_game);
		// 设置actionbar，标题旁的”回退”图标
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		setTitle("选择所在场馆");
		etSearchGym = (EditText) findViewById(R.id.etSearchGym);
		lvSearchGym = (ListView) findViewById(R.id.lvSearchGym);
		tvCreateNew = findViewById(R.id.list_empty);
		adapter = new GymSimpleListAdapter(this);
		lvSearchGym.setAdapter(adapter);
		lvSearchGym.setOnItemClickListener(this);
		etSearchGym.addTextChangedListener(this);
		tvCreateNew.setOnClickListener(this);
		// 预置名字
		String searchKey = getIntent().getStringExtra(PARAM_PREFILL_NAME);
		// setText fires afterTextChanged, so a prefilled name starts its search automatically.
		etSearchGym.setText(searchKey);
		if (searchKey != null) {
			etSearchGym.setSelection(searchKey.length());
		}
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent(this, CreateGymActivity.class);
		startActivityForResult(intent, REQUEST_CREATE_GYM);
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		// Hides the create-new offer as soon as the text starts to change, before the new results
		// are known.
		tvCreateNew.setVisibility(View.GONE);
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		// Message 0 is the pending search. Removing it before re-posting makes only the last edit
		// within 100 ms reach the server.
		handler.removeMessages(0);
		if (TextUtils.isEmpty(etSearchGym.getText())) {
			// Empty text clears the list at once and sends no request.
			adapter.setListData(null);
		} else {
			handler.sendEmptyMessageDelayed(0, 100);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		handler.removeMessages(0);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View item, int position,
			long id) {

		// Only rows whose root view has the id llGymSimple count as a pick.
		if (item.getId() == R.id.llGymSimple) {
			Gym gym = (Gym) adapter.getItem(position);
			// This setText also schedules a search, but finish leads to onPause, which removes the
			// queued message.
			etSearchGym.setText(gym.getName());
			if (gym.getName() != null) {
				etSearchGym.setSelection(gym.getName().length());
			}

			Intent data = new Intent();
			data.putExtra(PARAM_RESULT_PICKED_GYM, gym);
			setResult(RESULT_OK, data);

			finish();
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a successful create-gym result is forwarded. The data intent from CreateGymActivity
		// becomes this screen's result without change.
		if (resultCode == RESULT_OK && requestCode == REQUEST_CREATE_GYM) {
			setResult(RESULT_OK, data);
			finish();
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

}

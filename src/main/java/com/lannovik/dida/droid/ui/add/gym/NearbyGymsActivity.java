/*
 * Lists gyms near the user's position in a pull-to-refresh list, loading 10 at a time. On creation
 * it looks for a LocationInfo cached under the "1015" key. If there is none, it starts a Baidu
 * LocationClient whose callback caches each fix under that key and then loads page 1.
 * fetchNearbyGyms sends the request, and its subscriber fills the shared adapter and updates
 * isFetching and isLastPage. The scroll listener reads those two flags to decide whether to load
 * the next page when the list comes to rest on its last row. Tapping a row opens that gym's
 * details, and the search bar and voice button open the search screens.
 */
package com.lannovik.dida.droid.ui.add.gym;

import android.app.ActionBar;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.lannovik.dida.droid.R;
import com.lannovik.dida.droid.adapter.GymListAdapter;
import com.lannovik.dida.droid.app.DidaBaseActivity;
import com.lannovik.dida.droid.bean.Gym;
import com.lannovik.dida.droid.bean.LocationInfo;
import com.lannovik.dida.droid.rest.RestClient;
import com.lannovik.dida.droid.rest.RxJavaHelper;
import com.lannovik.dida.droid.rest.RxSubscriber;
import com.lannovik.dida.droid.rest.model.ResponseGetGyms;
import com.lannovik.dida.droid.rest.service.GymApiService;
import com.lannovik.dida.droid.thirdplatform.umeng.UmengManager;
import com.lannovik.dida.droid.util.Logger;
import com.lannovik.dida.droid.util.SPUtil;
import com.lannovik.dida.droid.widget.swipe.SwipeRefreshLayout;

public class NearbyGymsActivity extends DidaBaseActivity implements AbsListView.OnScrollListener, AdapterView.OnItemClickListener,
SwipeRefreshLayout.OnRefreshListener, View.OnClickListener{
	public final static String TAG = "NearbyGymsActivity";
	
	public final static String PARAM_SPORTS_TYPE = "param_sports_type";
	public final static String PARAM_LOCATION = "param_location";

	private SwipeRefreshLayout srlList;
	private ListView lvGym;
	private View rlNoData;

	private GymListAdapter adapter;
	/**
	 * Recomputed after each successful fetch; once true, reaching the bottom shows a "loaded
	 * fully" toast instead of sending another request.
	 */
	private boolean isLastPage = false;
	/**
	 * True from the moment a request is sent until its success or error callback runs; while true,
	 * neither scroll paging nor pull-to-refresh starts a second request.
	 */
	private boolean  isFetching = false;
	private int visibleLastIndex = 0; // 最后的可视项索引
	/**
	 * Total reported by the server in the latest response, compared with the adapter count to
	 * detect the last page.
	 */
	private int totalItemCount;
	
	private Dialog waitingDlg;
	
	private LocationClient mLocClient;
	/**
	 * Position used for requests. fetchNearbyGyms loads it from the "1015" cache entry on its
	 * first run and keeps it afterwards, so later fixes written to the cache do not replace it on
	 * this screen.
	 */
	private LocationInfo mBDLocation = null;
	RelativeLayout sreachLayout;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_nearby_gyms);
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		setTitle("附近的场馆");

		srlList = (SwipeRefreshLayout) findViewById(R.id.srlList);
		lvGym = (ListView) findViewById(R.id.lvGym);

		adapter = new GymListAdapter(this, R.layout.list_item_gym);
		sreachLayout = (RelativeLayout) findViewById(R.id.sreach_layout);
		LinearLayout sreachVoice = (LinearLayout) findViewById(R.id.sreach_voice);
		sreachLayout.setOnClickListener(this);
		sreachVoice.setOnClickListener(this);
		lvGym.setAdapter(adapter);
		lvGym.setOnItemClickListener(this);
		lvGym.setOnScrollListener(this);

		srlList.setOnRefreshListener(this);

		rlNoData = findViewById(R.id.rlNoData);

		// A cached position lets the list load at once; otherwise the first page waits for the
		// location callback below.
		LocationInfo      bLoc = SPUtil.getObject("1015", LocationInfo.class);
		
		if (bLoc != null ){
			Logger.i("start:3");
			fetchNearbyGyms(1);
		}else{
			mLocClient = new LocationClient(this);
			mLocClient.registerLocationListener(new BDLocationListener() {				
				@Override
				public void onReceiveLocation(BDLocation location) {
					if (location != null){						
						LocationInfo info = new LocationInfo();
						info.setLongitude(location.getLongitude());
						info.setLatitude(location.getLatitude());
						info.setCity(location.getCity());
						
						// The fix is cached before fetching because fetchNearbyGyms reads the
						// position back from this cache entry, not from the callback argument.
						SPUtil.putObject("1015", info);
						// Every fix that reaches this listener rewrites the cache and reloads page
						// 1.
						fetchNearbyGyms(1);
					}
				}
			});
			
			LocationClientOption option = new LocationClientOption();
			option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
			option.setCoorType("bd09ll");
			option.setIsNeedAddress(true);
			option.setScanSpan(10);
			mLocClient.setLocOption(option);
			mLocClient.start();
		}
	}

	/**
	 * Requests one 1-based page of 10 open gyms within the default range around the stored
	 * position. Without a stored position it only shows a toast asking the user to enable location
	 * permission, and isFetching stays false.
	 */
	private void fetchNearbyGyms(int page) {
		if (null == mBDLocation){
			mBDLocation = SPUtil.getObject("1015", LocationInfo.class);

		}
		if (mBDLocation == null)
		{
			Toast.makeText(this, "无法获取到您的位置信息，请到系统设置-权限管理中开启！", Toast.LENGTH_SHORT).show();
		}
		else{
			Logger.i("start:4");
			isFetching = true;

			GymApiService api = RestClient.getGymApiService();
			api.getNearbyGyms(mBDLocation.getLongitude(), mBDLocation.getLatitude(), GymApiService.SEARCH_GYM_DEFAULT_RANGE,0,GymApiService.STATE_OPEN, "all", page, 10, false).compose(RxJavaHelper.<ResponseGetGyms>observeOnMainThread()).subscribe(new RxSubscriber<ResponseGetGyms>(this) {
						
						@Override
						public void onSuccess(ResponseGetGyms responseGetGyms) {
							// Clearing only when page 1 arrives keeps the old rows visible during
							// a refresh.
							if (page == 1) {
								adapter.clear();
							}
							isFetching = false;
							srlList.setRefreshing(false);
							
							totalItemCount = responseGetGyms.getTotalItems();
							adapter.addListData(responseGetGyms.getItems());
							
							// Example: a total of 23 with 20 rows loaded gives false; after the
							// third page adds 3 rows, 23 > 23 fails and isLastPage becomes true.
							// An empty result with total 0 is also treated as the last page.
							isLastPage = !(totalItemCount > adapter.getCount());
							Logger.i("page=" + page+";totalItemCount=" + totalItemCount+";count="+responseGetGyms.getItems() +"adapterCount=" + adapter.getCount());
						}
						@Override
						public void onError(Throwable e) {
							// The list and isLastPage are left untouched, so the user can scroll
							// or pull again to retry.
							super.onError(e);
							isFetching = false;
							srlList.setRefreshing(false);
						}
					});
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returns true without inflating any items; the home-up button is handled in
		// onOptionsItemSelected.
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean retValue = false;
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			retValue = true;
			break;
		default:
			retValue = super.onOptionsItemSelected(item);
			break;
		}
		return retValue;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Index of the last row as ListView counts it, including header and footer views, so it
		// can be compared with visibleLastIndex from onScroll. This class adds neither, so with 20
		// gyms the index is 19.
		int itemsLastIndex = adapter.getCount() - 1 + lvGym.getHeaderViewsCount() + lvGym.getFooterViewsCount();
		Logger.i("start:6="+"last:"+itemsLastIndex);
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && visibleLastIndex == itemsLastIndex
				&& !isFetching) {
			if (isLastPage) {
				Toast.makeText(this, R.string.msg_gym_load_full, Toast.LENGTH_SHORT).show();
			} else {
				// Next page number from the loaded count at 10 per page: 20 rows give page 3.
				int page = (adapter.getCount() / 10) + 1;
				Logger.i("page=" + page+ "count=" + adapter.getCount());
				fetchNearbyGyms(page);
			}			
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Updated on every scroll frame and read by onScrollStateChanged once scrolling stops.
		// With rows 12 to 19 on screen, 12 + 8 - 1 gives 19.
		visibleLastIndex = firstVisibleItem + visibleItemCount - 1;
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Converts the ListView position to an adapter index by removing header rows.
		position -= lvGym.getHeaderViewsCount();
		if (adapter == null || adapter.getItem(position) == null || position < 0 || position > adapter.getCount() -1){
			return;
		}
		Gym gym = adapter.getItem(position);
		if (gym != null) {
			Intent intent = new Intent(this, GymDetailsActivity.class);
			intent.putExtra("param_gym_id", gym.getId());
			// This screen always sends sports type 0.
			intent.putExtra("param_sports_type", 0);
			startActivity(intent);
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Stopping the client here ends location callbacks. onResume starts it again while no
		// location has been loaded.
		if (mLocClient != null){
			mLocClient.stop();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (mLocClient != null && mBDLocation == null) {
			mLocClient.start();
		}
	}
	
	@Override
	public void onRefresh() {
		// A pull during an in-flight request just dismisses the spinner; no second request is
		// sent.
		if (isFetching) {
			srlList.setRefreshing(false);
		} else {
			// Resets paging state before reloading page 1; the old rows stay until the response
			// clears the adapter.
			isLastPage = false;
			visibleLastIndex = 0;
			rlNoData.setVisibility(View.GONE);
			fetchNearbyGyms(1);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.sreach_layout:
			// Logs an analytics event before opening the text search.
			UmengManager.getInstance().customEvent(this,"gym_list_search_icon");
			Intent intent = new Intent(this, SearchGymsActivity.class);
			startActivity(intent);
			break;
		case R.id.sreach_voice:
			Intent nIntent = new Intent(this, SearchVoiceGymActivity.class);
			startActivity(nIntent);
			break;
		default:
			break;
		}
	}


}

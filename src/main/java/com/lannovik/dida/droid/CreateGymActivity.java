/*
 * Lets the user place a gym on a Baidu map, name it, and send it to the server, then returns the
 * created gym to the caller. Dragging the marker or panning the map clears the request's
 * coordinates, shows a placeholder and sets isLocating. When the move ends, the new position is
 * stored and reverse-geocoded, and the reply fills both the address field and the request's
 * address. Typing an address instead schedules a forward geocode one second after the last edit;
 * its result moves the marker and sets the coordinates. Confirming is refused while isLocating is
 * set or when no address has been resolved.
 */
package com.lannovik.dida.droid;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;
import android.widget.ZoomControls;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeOption;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.lannovik.dida.droid.app.DidaBaseActivity;
import com.lannovik.dida.droid.facade.CacheFacade;
import com.lannovik.dida.droid.rest.RestClient;
import com.lannovik.dida.droid.rest.model.Gym;
import com.lannovik.dida.droid.rest.model.RequestCreateGym;
import com.lannovik.dida.droid.rest.model.ResponseCreateGym;
import com.lannovik.dida.droid.rest.service.GymApiService;
import com.lannovik.dida.droid.util.DidaDialogUtils;

import java.lang.ref.WeakReference;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class CreateGymActivity extends DidaBaseActivity implements View.OnClickListener, 
	BaiduMap.OnMarkerDragListener, OnGetGeoCoderResultListener,
	TextWatcher, BaiduMap.OnMapStatusChangeListener{
	
	private MapView mMapView = null;
    private BaiduMap mBaiduMap;
    /**
     * The draggable marker. onMapStatusChangeStart replaces it because clearing the map removes
     * it, so always reach it through this field.
     */
    private Marker marker;
	/**
	 * Shared icon for every marker added here. It is recycled in onDestroy.
	 */
	private BitmapDescriptor bd = BitmapDescriptorFactory.fromResource(R.drawable.gym_map_pointer);

	private GeoCoder mSearch;
	/**
	 * Collects the name, coordinates and address as the user works, and is sent as it stands on
	 * confirm. Latitude and longitude are nulled at every move start and refilled by the drag or
	 * pan end, or by forward geocoding.
	 */
	private RequestCreateGym request;
	/**
	 * Created on the first submit and reused for later attempts.
	 */
	private Dialog waitingDlg;
	
	private EditText etGymName;
	private EditText etAddress;
	
	/**
	 * Debounces address typing: message 0 triggers a forward geocode of the field's text, and
	 * removing message 0 cancels a pending search.
	 */
	private Handler handler = new MyHandler(this);
	/**
	 * True from the start of a drag or pan until the reverse-geocode reply arrives. It blocks
	 * submit and makes afterTextChanged ignore text written by the code itself.
	 */
	private boolean isLocating = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_create_gym);
		request = new RequestCreateGym();
		
		etGymName = (EditText) findViewById(R.id.etGymName);
		etAddress = (EditText) findViewById(R.id.etAddress);
		
		findViewById(R.id.ivBack).setOnClickListener(this);
		findViewById(R.id.ivOk).setOnClickListener(this);
		
		etAddress.addTextChangedListener(this);
		
		mMapView = (MapView) findViewById(R.id.bmapView);
		initMap();
	}
	
	/**
	 * Hides the zoom controls, creates the geocoder, centres on the cached location fix or a fixed
	 * fallback point, zooms to level 14 and adds the draggable marker, then registers the drag and
	 * map-status listeners.
	 */
	private void initMap() {
		
		mBaiduMap = mMapView.getMap();
	    
		//关闭百度LOGO下方的zoomcontrol控件
		final int childCount = mMapView.getChildCount();
		// Hides only the first ZoomControls child found among the map view's children.
		for (int i = 0; i < childCount; i++) {
			View child = mMapView.getChildAt(i);
			if (child instanceof ZoomControls) {
				child.setVisibility(View.GONE);
				break;
			}
		}
		
	    // Both forward and reverse results come back to this activity's two
	    // OnGetGeoCoderResultListener methods.
	    mSearch = GeoCoder.newInstance();
	    mSearch.setOnGetGeoCodeResultListener(this);
	    
	    // No reverse geocode is issued for this starting point here.
	    BDLocation location = CacheFacade.getLocationFix(this);
	    
		LatLng ll;
		if(location != null)
			 ll = new LatLng(location.getLatitude(), location.getLongitude());
		else
			//没有定位缓存时使用默认坐标
			ll = new LatLng(39.963175, 116.400244);
		
		
		 MapStatusUpdate u = MapStatusUpdateFactory
                 .newLatLng(ll);
         mBaiduMap.animateMapStatus(u);
         
         MapStatusUpdate msu = MapStatusUpdateFactory.zoomTo(14);
         mBaiduMap.setMapStatus(msu);
        
         
         //定义Maker坐标点
         // 构建MarkerOption，用于在地图上添加Marker
         OverlayOptions oo = new MarkerOptions().position(ll).icon(bd).anchor(0.5f, 0.5f).zIndex(9).draggable(true);
         
         // 在地图上添加Marker，并显示
         marker = (Marker) mBaiduMap.addOverlay(oo);
         
         mBaiduMap.setOnMarkerDragListener(this);
         
         mBaiduMap.setOnMapStatusChangeListener(this);
	}

	@Override
	public void onClick(View v) {
		// Back finishes with no result. Confirm checks, in order: a locate in progress, a missing
		// resolved address, then validate(). Only when all three pass is the create call sent with
		// the current user's token.
		switch(v.getId()){
		case R.id.ivBack:
			finish();
			break;
		case R.id.ivOk:
			if(isLocating){
				Toast.makeText(this, "定位中", Toast.LENGTH_SHORT).show();
				
			}else if(TextUtils.isEmpty(request.getAddress())){
				Toast.makeText(this, "请定位", Toast.LENGTH_SHORT).show();
			}else{
				// The name is read from the field only at submit, because no watcher tracks it.
				this.request.setName(etGymName.getText().toString());
				
				if(validate()){
					if(this.waitingDlg == null)
						waitingDlg = DidaDialogUtils.showWaitingDialog(this);
					else
						waitingDlg.show();
					
					GymApiService api = RestClient.getGymApiService();
					// On success the returned gym goes back under "param_result_picked_gym" with
					// RESULT_OK and the screen closes. On failure the dialog is dismissed and an
					// error alert shown, leaving the form as it was for another try.
					api.createGym(CacheFacade.getCurrentUser(this).getToken(),
							request, new retrofit.Callback<ResponseCreateGym>(){

								@Override
								public void failure(RetrofitError retrofiterror) {
									waitingDlg.dismiss();
									DidaDialogUtils.showConnectionErrorAlert(CreateGymActivity.this, retrofiterror);
								}

								@Override
								public void success(ResponseCreateGym response,
										Response rawresponse) {
									waitingDlg.dismiss();
									Gym gym = response.getItem();
									
									Intent data = new Intent();
									data.putExtra("param_result_picked_gym", gym);
									
									setResult(RESULT_OK,data);
									finish();
								}});
				}
			}
			break;
		default:
			break;
		}
	}

	
	/**
	 * 创建场馆参数校验
	 */
	private boolean validate() {
		// Checks the name, a non-empty address field, both coordinates, and the resolved address,
		// in that order, and alerts only for the first failure. Example: with a name set but
		// latitude null after a failed forward geocode, the third alert is shown.
		boolean valid = false;
		if (TextUtils.isEmpty(request.getName())) {
			DidaDialogUtils.showAlert(this, "请输入场馆名称");
		} else if(TextUtils.isEmpty(etAddress.getText())){
			DidaDialogUtils.showAlert(this, "请输入地址或按住并拖动图标标记场馆位置");
		} else if (!(request.getLatitude() != null && request.getLongitude() !=null)) {
			DidaDialogUtils.showAlert(this, "未找到场馆位置，请重新标记");
		} else if (TextUtils.isEmpty(request.getAddress())){
			DidaDialogUtils.showAlert(this, "未能找到地址，请重新标记");
		} else{
			valid = true;
		}
		return valid;
	}

	@Override
	public void onMarkerDrag(Marker marker) {
		
	}
	
	@Override
	public void onMarkerDragEnd(Marker marker) {
		//拖动结束之后，得到LatLng,设置，再反向定位
		LatLng ll = marker.getPosition();
		// isLocating stays true here; only the reverse-geocode reply clears it.
		request.setLongitude(ll.longitude);
		request.setLatitude(ll.latitude);
		
		//反向定位
		mSearch.reverseGeoCode(new ReverseGeoCodeOption().location(ll));
	}
	
	

	@Override
	public void onMarkerDragStart(Marker marker) {
		// isLocating is set before the placeholder text so that afterTextChanged ignores it. Any
		// pending address search is cancelled so a typed address cannot move the marker mid-drag,
		// and the coordinates are nulled so validate fails until the drag resolves.
		isLocating = true;
		handler.removeMessages(0);
		etAddress.setText("定位中…");
		request.setLatitude(null);
		request.setLongitude(null);
	}
	

	@Override
	public void onGetGeoCodeResult(GeoCodeResult result) {
		// On failure only the coordinates are cleared; on success the map and the marker are moved
		// to the found point.
		if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
            Toast.makeText(this, "未能找到地址所对应位置", Toast.LENGTH_SHORT).show();
            request.setLatitude(null);
            request.setLongitude(null);
        }else{
        	LatLng ll = result.getLocation();
        	request.setLatitude(ll.latitude);
		    request.setLongitude(ll.longitude);
			MapStatusUpdate u = MapStatusUpdateFactory
					.newLatLng(ll);
			mBaiduMap.animateMapStatus(u);
		    marker.setPosition(ll);
        }
	}

	/**
	 * 反向地址编码回调
	 */
	@Override
	public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
		// The field text is set before isLocating is cleared, so afterTextChanged skips it and no
		// forward geocode is started by this reply. On failure the request's address is nulled, so
		// confirm is refused.
		if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
            etAddress.setText("未能找到地址");
            request.setAddress(null);
            Toast.makeText(this, "未能找到地址", Toast.LENGTH_SHORT).show();
            
            isLocating = false;
        } else {
        	etAddress.setText(result.getAddress());
        	request.setAddress(result.getAddress());
        	
        	isLocating = false;
        }
	}

	@Override
	protected void onPause() {
		// Drops a pending address search so no geocode fires while the activity is paused.
		handler.removeMessages(0);
		super.onPause();
	}
	
	@Override
	protected void onDestroy() {
		mMapView.onDestroy();
		super.onDestroy();
		
		
		//回收 bitmap 资源
		bd.recycle();
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		
	}

	@Override
	public void afterTextChanged(Editable s) {
		// Only user edits (isLocating false) restart the one-second timer, and an emptied field
		// cancels it without rescheduling. Example: three keystrokes 300 ms apart produce a single
		// geocode one second after the third.
		if(!isLocating){
			handler.removeMessages(0);
			if(!TextUtils.isEmpty(etAddress.getText()))
				handler.sendEmptyMessageDelayed(0, 1000);
		}
	}
	
	/**
	 * Static and holding only a weak reference, so a pending message does not keep a finished
	 * activity alive; if the activity has been collected, the message does nothing.
	 */
	private static class MyHandler extends Handler{
		private WeakReference<CreateGymActivity> activityRef;
		
		MyHandler(CreateGymActivity activity){
			activityRef = new WeakReference<CreateGymActivity>(activity);
		}
		
		@Override
		public void handleMessage(Message msg) {
			CreateGymActivity activity = activityRef.get();
			if(activity != null){
				String addr = activity.etAddress.getText().toString();
				// Uses the field's text at the moment the delay expires, with an empty city.
				activity.mSearch.geocode(new GeoCodeOption().city("").address(addr));
			}
		}
	};
	
	
	@Override
	public void onMapStatusChange(MapStatus mapStatus) {// 地图拖动 
	}

	@Override
	public void onMapStatusChangeFinish(MapStatus mapStatus) {//地图拖动完成
		// target is the map centre after the pan. The marker is moved there, and its coordinates
		// are stored and reverse-geocoded.
		LatLng latLng = mapStatus.target;
		
		if (latLng != null) {
			OverlayOptions option = new MarkerOptions().position(latLng).icon(
					bd);
			mBaiduMap.addOverlay(option);
			marker.setPosition(latLng);
			this.request.setLongitude(latLng.longitude);
			this.request.setLatitude(latLng.latitude);
			//反向定位
			mSearch.reverseGeoCode(new ReverseGeoCodeOption().location(latLng));
		}
		
	}

	@Override
	public void onMapStatusChangeStart(MapStatus mapStatus) {
		// clear() removes every overlay, including the marker, so a new draggable marker is added
		// at the old position before the same reset that a drag start performs.
		mBaiduMap.clear();
		marker = (Marker) mBaiduMap.addOverlay(new MarkerOptions().position(marker.getPosition())
				.icon(bd).anchor(0.5f, 0.5f).zIndex(9).draggable(true));
		
		isLocating = true;
		handler.removeMessages(0);
		etAddress.setText("定位中…");
		request.setLatitude(null);
		request.setLongitude(null);
		
	}
}

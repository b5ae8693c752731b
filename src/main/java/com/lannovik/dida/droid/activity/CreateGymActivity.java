/*
 * Lets the user name a new gym and fix its location, then creates it on the server and hands the
 * created gym back to the caller. Location comes from two asynchronous geocoder callbacks: typing
 * an address triggers a forward geocode, and lifting a finger off the map reverse-geocodes the map
 * centre. Both callbacks write coordinates and address into the shared request object, which
 * validate checks before the create call. The isLocating flag links map touches with the address
 * text watcher, so text filled in from a reverse result is not geocoded forward again. onCreate
 * must run initView before initData and initMap, because they read the views it looks up.
 */
package com.lannovik.dida.droid.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;
import android.widget.ZoomControls;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeOption;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.lannovik.dida.droid.R;
import com.lannovik.dida.droid.app.DidaBaseActivity;
import com.lannovik.dida.droid.bean.Gym;
import com.lannovik.dida.droid.bean.LocationInfo;
import com.lannovik.dida.droid.rest.RestClient;
import com.lannovik.dida.droid.rest.RxJavaHelper;
import com.lannovik.dida.droid.rest.RxSubscriber;
import com.lannovik.dida.droid.rest.model.RequestCreateGym;
import com.lannovik.dida.droid.rest.model.ResponseCreateGym;
import com.lannovik.dida.droid.rest.service.GymApiService;
import com.lannovik.dida.droid.util.DidaDialogUtils;
import com.lannovik.dida.droid.util.DidaLoginUtils;
import com.lannovik.dida.droid.util.SPUtil;

/**
 * 创建场馆Activity
 */
public class CreateGymActivity extends DidaBaseActivity implements View.OnClickListener, OnGetGeoCoderResultListener, TextWatcher, BaiduMap.OnMapTouchListener {

    /**
     * Intent extra key; when present, initData prefills the gym name field with its value.
     */
    public static final String GYMNAME="gymName";

    /**
     * Created on the first create tap and reused on later taps; both the success and error
     * callbacks dismiss it.
     */
    private Dialog waitingDlg;
    /**
     * Built up across geocoder callbacks; onClick adds only the name just before sending. A failed
     * forward geocode clears just the coordinates and keeps the last address.
     */
    private RequestCreateGym request;
    private EditText etGymName;

    // 地图的显示
    private MapView mMapView = null;
    // 地图控制器
    private BaiduMap mBaiduMap;
    // 地址
    private EditText etAddress;

    // 地址搜索器
    private GeoCoder mSearch;
    // 城市参数
    private String mCity;
    // 是否正在根据地图位置反向获取地址
    private boolean isLocating = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_gym);
        initView();
        initData();
        initMap();
    }

    /**
     * The address watcher is attached here, but initData only touches the name field, so no
     * geocode fires during setup.
     */
    private void initView() {
        // 场馆名称
        etGymName = (EditText) findViewById(R.id.etGymName);
        // 地址
        etAddress = (EditText) findViewById(R.id.etAddress);
        // 初始化
        View tvBack = findViewById(R.id.tv_create_gym_back);
        View tvCreacte = findViewById(R.id.tv_gym_create);
        // 点击事件
        tvBack.setOnClickListener(this);
        tvCreacte.setOnClickListener(this);
        // 地址输入事件
        etAddress.addTextChangedListener(this);
        // 地图
        mMapView = (MapView) findViewById(R.id.bmapView);
    }

    /**
     * mCity starts empty, so forward geocodes pass an empty city until a successful reverse result
     * sets one.
     */
    private void initData() {
        // 初始化对象
        request = new RequestCreateGym();
        // 判断意图中是否含有场馆名称Key
        if (getIntent().hasExtra(GYMNAME)) {
            // 设置场馆名称
            String gymName = getIntent().getExtras().getString(GYMNAME);
            etGymName.setText(gymName);
            // Puts the cursor after the prefilled name.
            etGymName.setSelection(etGymName.getText().length());
        }
        // 默认城市为空
        mCity = "";
    }

    /**
     * 初始化地图
     */
    private void initMap() {
        // 获得地图控制器
        mBaiduMap = mMapView.getMap();
        // 隐藏缩放控件
        int count = mMapView.getChildCount();
        // Hides the map's built-in zoom buttons by finding the first ZoomControls child and
        // stopping there.
        for (int i = 0; i < count; i++) {
            View child = mMapView.getChildAt(i);
            if (child instanceof ZoomControls) {
                child.setVisibility(View.GONE);
                break;
            }
        }
        // 初始化搜索模块
        mSearch = GeoCoder.newInstance();
        // 设置地址搜索监听器
        mSearch.setOnGetGeoCodeResultListener(this);
        // 获取当前位置的经纬度
        LocationInfo location = SPUtil.getObject("1015", LocationInfo.class);
        // 如果为空
        if (location == null) {
            // With no stored location the map keeps its default view and the touch listener is
            // never registered, so only typing an address can set the location.
            Toast.makeText(this, "无法获取到您的位置信息，请到系统设置-权限管理中开启！", Toast.LENGTH_SHORT).show();
        } else {
            // 根据经纬度生成对象
            LatLng mLatLng = new LatLng(location.getLatitude(), location.getLongitude());
            // 逆向的地址编码
            reverseGeoCode(mLatLng);
            // 设置地图中心和缩放比例
            setMapCenter(mLatLng);
            // 设置地图触控事件
            mBaiduMap.setOnMapTouchListener(this);
        }
    }

    /**
     * 逆向地址编码
     */
    private void reverseGeoCode(LatLng latLng) {
        // Either guard failing skips the lookup silently; the answer arrives later in
        // onGetReverseGeoCodeResult.
        if (mSearch != null && latLng != null)
            mSearch.reverseGeoCode(new ReverseGeoCodeOption().location(latLng));
    }

    /**
     * 地址编码
     */
    public void geocode(GeoCoder geoCoder, String address) {
        // An empty address, or a missing map or geocoder, skips the lookup; the answer arrives
        // later in onGetGeoCodeResult.
        if (geoCoder != null && mBaiduMap != null && !TextUtils.isEmpty(address)) {
            geoCoder.geocode(new GeoCodeOption().city(mCity).address(address));
        }
    }

    /**
     * 设置地图的中心和缩放比例
     */
    private void setMapCenter(LatLng latLng) {
        // Animates to the new centre, then applies zoom level 14 straight away.
        if (mBaiduMap != null) {
            // 初始化地图参数
            MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(latLng);
            // 动态设置中心坐标
            mBaiduMap.animateMapStatus(u);
            // 设置地图缩放比例
            MapStatusUpdate msu = MapStatusUpdateFactory.zoomTo(14.0F);
            mBaiduMap.setMapStatus(msu);
        }
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_create_gym_back: {
                finish();
            }
            break;
            case R.id.tv_gym_create: {
                // 如果正在定位中
                if (isLocating) {
                    Toast.makeText(CreateGymActivity.this, "定位中", Toast.LENGTH_SHORT).show();
                    break;
                }
                // 验证
                if (validate()) {
                    // 设置场馆名称
                    request.setName(etGymName.getText().toString());
                    // 在请求接口之前弹出等待的小弹出框
                    if (waitingDlg == null) {
                        // The first tap builds and shows the dialog; later taps reshow the same
                        // instance.
                        waitingDlg = DidaDialogUtils.showWaitingDialog(this);
                    } else {
                        waitingDlg.show();
                    }
                    // 创建场馆
                    GymApiService api = RestClient.getGymApiService();
                    // The response is switched to the main thread, so the callbacks can touch
                    // views and finish the activity.
                    api.createGym(DidaLoginUtils.getToken(), request)
                            .compose(RxJavaHelper.<ResponseCreateGym>observeOnMainThread())
                            .subscribe(new RxSubscriber<ResponseCreateGym>(this) {
                                @Override
                                public void onSuccess(ResponseCreateGym response) {
                                    waitingDlg.dismiss();
                                    // Returns the created gym to the caller under
                                    // "param_result_picked_gym" with RESULT_OK.
                                    Gym gym = response.getItem();
                                    Intent data = new Intent();
                                    data.putExtra("param_result_picked_gym", gym);
                                    setResult(RESULT_OK, data);
                                    finish();
                                }

                                @Override
                                public void onError(Throwable e) {
                                    // The base error handling runs first. The dialog is then
                                    // closed, and the request is left as it was, so another tap
                                    // resends the same data.
                                    super.onError(e);
                                    waitingDlg.dismiss();
                                }
                            });
                }
            }
            break;
        }
    }

    /**
     * 验证
     */
    private boolean validate() {
        // Checks run in order and stop at the first failure, showing one alert. For example, a
        // filled name and typed address whose geocode failed leaves null coordinates, so the third
        // alert appears.
        boolean ok = false;
        if (TextUtils.isEmpty(etGymName.getText())) {
            DidaDialogUtils.showAlert(this, "请输入场馆名称");
        } else if (TextUtils.isEmpty(etAddress.getText())) {
            DidaDialogUtils.showAlert(this, "请输入地址或按住并拖动图标标记场馆位置");
        } else if (request.getLatitude() == null || request.getLongitude() == null) {
            DidaDialogUtils.showAlert(this, "未找到场馆位置，请重新标记");
        } else if (TextUtils.isEmpty(request.getAddress())) {
            DidaDialogUtils.showAlert(this, "未能找到地址，请重新标记");
        } else {
            ok = true;
        }
        return ok;
    }

    /**
     * 地址编码结果监听器
     */
    @Override
    public void onGetGeoCodeResult(GeoCodeResult result) {
        // Failure clears only the coordinates, so validate blocks creation until a later lookup
        // finds a location.
        if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
            Toast.makeText(CreateGymActivity.this, "未能找到地址所对应位置", Toast.LENGTH_SHORT).show();
            request.setLatitude(null);
            request.setLongitude(null);
        } else {
            // Success stores the coordinates and the geocoder's address and recentres the map. It
            // does not write back into etAddress, so the user's typing is left alone.
            LatLng ll = result.getLocation();
            request.setLatitude(ll.latitude);
            request.setLongitude(ll.longitude);
            request.setAddress(result.getAddress());
            setMapCenter(ll);
        }
    }

    @Override
    public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
        // On failure no setText follows, so the flag must be cleared here rather than in
        // afterTextChanged.
        if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
            Toast.makeText(CreateGymActivity.this, "未能找到地址", Toast.LENGTH_SHORT).show();
            isLocating = false;
        } else {
            // setText fires afterTextChanged. After a map touch isLocating is true, so the watcher
            // only clears the flag. After the first lookup from the stored location the flag is
            // false, so this text is also geocoded forward.
            etAddress.setText(result.getAddress());
            etAddress.setSelection(etAddress.getText().length());
            request.setAddress(result.getAddress());
            LatLng ll = result.getLocation();
            // Coordinates are overwritten only when the result carries a location; otherwise the
            // earlier ones stay.
            if (ll != null) {
                request.setLatitude(ll.latitude);
                request.setLongitude(ll.longitude);
            }
            // Stored city scopes later forward geocodes.
            mCity = result.getAddressDetail().city;
        }
    }

    @Override
    protected void onDestroy() {
        mMapView.onDestroy();
        super.onDestroy();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Any edit other than the one right after a touch-driven reverse lookup starts a forward
        // geocode, so each typed change sends its own lookup.
        if (isLocating) {
            isLocating = false;
        } else {
            String address = etAddress.getText().toString().trim();
            if (!TextUtils.isEmpty(address)) {
                geocode(mSearch, address);
            }
        }
    }

    @Override
    public void onTouch(MotionEvent motionEvent) {
        // Only a finger lift acts. The map status target is the centre the user panned to.
        if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
            if (mBaiduMap != null && mBaiduMap.getMapStatus() != null) {
                LatLng latLng = mBaiduMap.getMapStatus().target;
                isLocating = true;
                reverseGeoCode(latLng);
            }
        }

    }
}

/*
 * Welcome screen. It draws a background scaled to cover the display and shows an alert when an
 * error string is passed in. It offers register and login, each opened with "param_login_at_start"
 * set true, or browsing the main tabs. Pressing back stops the location service before the default
 * handling.
 */
package com.lannovik.dida.droid;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.lannovik.dida.droid.activity.MainTabActivity;
import com.lannovik.dida.droid.app.App;
import com.lannovik.dida.droid.app.DidaBaseActivity;
import com.lannovik.dida.droid.service.LocationService;
import com.lannovik.dida.droid.ui.login.LoginActivity;
import com.lannovik.dida.droid.ui.login.RegisterActivity;
import com.lannovik.dida.droid.util.DidaDialogUtils;

public class EntryActivity extends DidaBaseActivity{
	private RelativeLayout rl;
	private Drawable backgroundDrawable;
	/**
	 * Intent extra key for a message that is shown in an alert when the screen opens.
	 */
	public static final String PARAM_ERROR_STRING = "param_error_string";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_entry);
		rl	= (RelativeLayout) findViewById(R.id.rl_entry);
		backgroundDrawable = getResources().getDrawable(R.drawable.welcome05);//获取资源库中的图片
		// 设置背景
		rl.setBackgroundDrawable(backgroundDrawable);
		draw();
		
		String errorStr = getIntent().getStringExtra(PARAM_ERROR_STRING);
		if(!TextUtils.isEmpty(errorStr)){
			DidaDialogUtils.showAlert(this, errorStr);
		}
		
		findViewById(R.id.bt_registered).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(EntryActivity.this,RegisterActivity.class);
				intent.putExtra("param_login_at_start", true);
				startActivity(intent);
			}
		});
		
		findViewById(R.id.bt_login).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(EntryActivity.this,LoginActivity.class);
				intent.putExtra("param_login_at_start", true);
				startActivity(intent);
			}
		});
		
		findViewById(R.id.look).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				gotoMainTabActivity();
			}
		});
	}
	
	private void gotoMainTabActivity(){
		Intent intent = new Intent(this, MainTabActivity.class);
		// Clearing the task removes this screen, so back from the main tabs does not return here.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		startActivity(intent);
	}
	
	/**
	 * Scales by the larger of the width and height ratios so the image covers the whole screen,
	 * cropping the overflow on one side. Example: a 720x1280 image on a 1080x2160 display gives
	 * x=1.5 and y=1.6875, so it is scaled by 1.6875 to about 1215x2160.
	 */
	private void draw(){
		DisplayMetrics outMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
        int width = outMetrics.widthPixels;
        int height = outMetrics.heightPixels;
       
        double x = width/(double)backgroundDrawable.getIntrinsicWidth();
        double y = height/(double)backgroundDrawable.getIntrinsicHeight();
       
        double scaleIndex = Math.max(x, y);
       
        Bitmap bm = ((BitmapDrawable)backgroundDrawable).getBitmap(); // 获得图片的bitmap
       
        Matrix matrix = new Matrix();
        matrix.postScale((float)scaleIndex, (float)scaleIndex);// 设置缩放比例
       
        // Creates a scaled copy of the whole source bitmap, with filtering.
        Bitmap newbitmap = Bitmap.createBitmap(bm, 0, 0,
        		backgroundDrawable.getIntrinsicWidth(),
        		backgroundDrawable.getIntrinsicHeight(),
                matrix, true);// 创建了新的bitmap对象
        rl.setBackgroundDrawable(new BitmapDrawable(newbitmap));
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Stops LocationService on back, then lets the default key handling run.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			//停止定位服务
			Intent intent_Location = new Intent(App.getInstance().getContext(), LocationService.class);
			stopService(intent_Location);
		}
		return super.onKeyDown(keyCode, event);
	}
}

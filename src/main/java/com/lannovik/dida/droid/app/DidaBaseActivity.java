/*
 * Base activity that locks subclasses to portrait, reports app start to the push agent, and pairs
 * analytics resume and pause calls with the lifecycle. Each lifecycle override calls super and
 * then updates a flag. isPaused, isStoped and isDestoryed expose those flags for polling.
 */
package com.lannovik.dida.droid.app;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.MenuItem;

import com.lannovik.dida.droid.thirdplatform.rongcloud.RCManager;
import com.lannovik.dida.droid.util.KeyboardManager;
import com.lannovik.dida.droid.util.Logger;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

/**
 * 记录了各个界面的活动状态
 */
public class DidaBaseActivity extends FragmentActivity {

	protected boolean mIsActivityDestoryed = false;

	private boolean isPaused;
	private boolean isStoped;
	private boolean isDestoryed;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Requested before super.onCreate, so it is in place before any subclass inflates its
		// layout.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);//竖屏
		super.onCreate(savedInstanceState);
		RCManager.getInstance().setVolumeControl(this);
		mIsActivityDestoryed = false;
	    PushAgent.getInstance(this).onAppStart();
	}

	
	@Override
	protected void onRestart() {
		super.onRestart();
		// isStoped is cleared only on restart; onStart and onResume leave it untouched.
		isStoped = false;
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		// Analytics calls in onResume and onPause must stay paired, so both use the same isDebug
		// guard.
		if(!App.getInstance().isDebug()) {
			MobclickAgent.onResume(this);
		}
		isDestoryed = false;
		isPaused = false;
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		
		if(!App.getInstance().isDebug()) {
			MobclickAgent.onPause(this);
		}		
		isPaused = true;
	}

	@Override
	protected void onStop() {
		super.onStop();
		isStoped = true;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mIsActivityDestoryed = true;
		isDestoryed = true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Logger.i("进入了OptionItemSelected");
		// For the home button, the keyboard is hidden for the focused view before finishing, and
		// the item still goes to super, whose result is returned.
		if (item.getItemId() == android.R.id.home) {
			KeyboardManager.hideKeyboard(this, getCurrentFocus());
			finish();
			Logger.i("应该finish当前activity");
		}
		return super.onOptionsItemSelected(item);
	}
	
	public boolean ismIsActivityDestoryed() {
		return mIsActivityDestoryed;
	}


	public boolean isPaused() {
		return isPaused;
	}

	public boolean isStoped() {
		return isStoped;
	}

	public boolean isDestoryed() {
		return isDestoryed;
	}
	
	/**
	 * Both isDetached and isFragmentHidden report the destroyed flag.
	 */
	public boolean isDetached() {
		return isDestoryed();
	}
	
	public boolean isFragmentHidden() {
		return isDestoryed();
	}
	
}

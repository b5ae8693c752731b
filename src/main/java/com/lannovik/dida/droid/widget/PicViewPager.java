/*
 * A ViewPager that takes over a touch gesture only when the gesture is mostly horizontal. The down
 * event records the raw start point, and each move measures its travel from that point against the
 * system touch slop.
 */
package com.lannovik.dida.droid.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import com.lannovik.dida.droid.util.Logger;

public class PicViewPager extends ViewPager {
	private static final String TAG = "PicViewPager";
	private int tempX;
	private int mTouchSlop;
	private int downY;

	public PicViewPager(Context context) {
		super(context);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public PicViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		
		boolean flag = false;
		int x = (int) ev.getRawX();
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			tempX = x;
			downY = (int) ev.getRawY();
			flag = super.onInterceptTouchEvent(ev);
			break;
		case MotionEvent.ACTION_MOVE:
			Logger.d(TAG, "onInterceptTouchEvent: " + (x - tempX)
					+ "    y:" + Math.abs((int) ev.getRawY() - downY) + " mTouchSlop:" + mTouchSlop);
			// Intercepts only when horizontal travel exceeds the slop while vertical travel stays
			// below it. With a slop of 16, dx 20 and dy 5 intercepts, but dy 20 does not. Move
			// events never reach the ViewPager's own intercept check.
			if (Math.abs(x - tempX) > mTouchSlop
					&& Math.abs((int) ev.getRawY() - downY) < mTouchSlop) {
				flag = true;
				Logger.d(TAG, "onInterceptTouchEvent: true");
			} else {
				Logger.d(TAG, "onInterceptTouchEvent: fasle");
				flag = false;
			}
			break;
		default:
			flag = super.onInterceptTouchEvent(ev);
		}
		return flag;
	}

	
}

/*
 * Callbacks for the stages of pull-to-refresh, each given the view involved.
 */
package com.lannovik.dida.droid.widget.swipe;

import android.view.View;

public interface OnPullListener {

	/**
	 * 刷新的时候
	 */
	void onRefreshing(View view);

	/**
	 * 拉动的时候
	 */
	void onPulling(View view);

	/**
	 * 滚动松开可以刷新时
	 */
	void onCanRefreshing(View view);

}

/*
 * Runs once per process; App receives the context only after super.onCreate has run.
 */
package com.lannovik.dida.droid.app;

import android.app.Application;

/**
 * 应用入口：把Application交给App完成初始化
 */
public class DidaApplication extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
		App.getInstance().initApplication(this);
	}
}

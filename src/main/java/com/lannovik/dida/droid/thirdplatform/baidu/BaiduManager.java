/*
 * Provides one shared instance whose configBaidu initializes the Baidu map SDK, printing rather
 * than throwing any failure.
 */
package com.lannovik.dida.droid.thirdplatform.baidu;

import android.content.Context;

import com.baidu.mapapi.SDKInitializer;

public class BaiduManager {

	public static BaiduManager getInstance() {
		return Singleton.INSTANCE;
	}

	/**
	 * The holder class creates the instance on first getInstance call.
	 */
	private static final class Singleton {
		private static final BaiduManager INSTANCE = new BaiduManager();
	}

	public void configBaidu(Context context) {
		try {
			SDKInitializer.initialize(context);
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}
}

/*
 * Puts SoLoader in test mode before DidaApplication.onCreate runs, so the Fresco setup there needs
 * no native libraries.
 */
package com.lannovik.dida.droid.app;

import com.facebook.soloader.SoLoader;

/** The host's side of Fresco under Robolectric: SoLoader can't load Android libraries in a JVM. */
public class TestDidaApplication extends DidaApplication {
	@Override
	public void onCreate() {
		SoLoader.setInTestMode();
		super.onCreate();
	}
}

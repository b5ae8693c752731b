/*
 * Process-wide singleton created on first use by the nested holder class. getMediaController
 * builds a new MediaController for the given context on every call instead of sharing one.
 */
package com.lannovik.dida.droid.util;

import android.content.Context;
import android.widget.MediaController;

/**
 * 多媒体播放管理器
 */
public class MediaManager {
	
	private MediaManager(){}
	
	public static MediaManager getInstance() {
		return Singleton.INSTANCE;
	}
	public MediaController getMediaController(Context context) {
		MediaController media = new MediaController(context);
		
		return media;
	}
	
	private static class Singleton {
		private static final MediaManager INSTANCE = new MediaManager();
	}

}

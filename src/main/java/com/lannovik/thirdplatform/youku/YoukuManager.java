/*
 * Builds one shared Youku player configuration and records whether that succeeded. Callers get the
 * single instance, call configYouku with a Context, then check isSupportPlayVideo before playing
 * video.
 */
package com.lannovik.thirdplatform.youku;

import android.app.Activity;
import android.content.Context;

import com.youku.player.YoukuPlayerBaseConfiguration;

/**
 * <br>Description:优酷视频管理器 
 */
public class YoukuManager {
	
	/**
	 * Static and public, so it is shared by every caller and stays null until configYouku
	 * succeeds.
	 */
	public static YoukuPlayerBaseConfiguration configuration;
	private boolean mSupportPlayVideo = false;
	
	private YoukuManager() {
		
	}

    public static YoukuManager getInstanct() {
        return Singleton.INSTANCE;
    }

    /**
     * The nested holder class creates the instance on first getInstanct call.
     */
    private static class Singleton {
        private static final YoukuManager INSTANCE = new YoukuManager();
    }

    public void configYouku(Context context) {
        try {
			configuration = new YoukuPlayerBaseConfiguration(context) {

                @Override
                public Class<? extends Activity> getCachingActivityClass() {
                    return null;
                }

                @Override
                public Class<? extends Activity> getCachedActivityClass() {
                    return null;
                }

                @Override
                public String configDownloadPath() {
					return null;
				}
			};
            mSupportPlayVideo = true;
		} catch (Exception e) {
            // On any exception, configuration keeps whatever value it held before.
            mSupportPlayVideo = false;
			e.printStackTrace();
		}
    }

    public boolean isSupportPlayVideo() {
        // Both are checked because configuration is public and can be reassigned to null
        // elsewhere.
        return mSupportPlayVideo && configuration != null;
    }
	
}

/*
 * Holds process-wide state as a lazily created singleton: the application Context, a main-thread
 * Handler, a shared cached thread pool and in-memory copies of the logged-in user and profile.
 * initApplication must run first, because getContext, getResources, getString and getColor all
 * read the Context it stores. It chooses which third-party SDKs to start by comparing the current
 * process name with the package name. Each process the app spawns runs this same method, and only
 * the branches whose names match fire there.
 */
package com.lannovik.dida.droid.app;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.ContextCompat;

import cn.shuzilm.core.Main;

import com.lannovik.dida.droid.bean.Contact;
import com.lannovik.dida.droid.bean.User;
import com.lannovik.dida.droid.config.SocialConfig;
import com.lannovik.dida.droid.thirdplatform.baidu.BaiduManager;
import com.lannovik.dida.droid.thirdplatform.fresco.ImageLoader;
import com.lannovik.dida.droid.thirdplatform.qiniu.QiniuManager;
import com.lannovik.dida.droid.thirdplatform.qq.TencentManager;
import com.lannovik.dida.droid.thirdplatform.rongcloud.RCManager;
import com.lannovik.dida.droid.thirdplatform.umeng.UmengManager;
import com.lannovik.dida.droid.thirdplatform.weibo.WeiboManager;
import com.lannovik.dida.droid.thirdplatform.weixin.WeixinManager;
import com.lannovik.dida.droid.thirdplatform.xunfei.XunFeiManager;
import com.lannovik.dida.droid.util.Logger;
import com.lannovik.dida.droid.util.PackageUtils;
import com.meituan.android.walle.WalleChannelReader;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 记录了App中从Application获取到的Context
 */
public class App {
    /**
     * Fixed at false, so isDebug always returns false and the analytics calls in the base activity
     * always run.
     */
    private static final boolean DEBUG = false;
    private static final String TAG = App.class.getSimpleName();
    /** 融云进程 进程的名字 */
    private static final String RONG_CLOUD_PUSH_PROCESS = "io.rong.push";
	/**
	 * Matched alongside the push process name, so cloud messaging configuration also runs in this
	 * IPC process.
	 */
	private static final String RONG_CLOUD_PUSH_PROCESS_IPC = "com.lannovik.dida.droid:ipc";
	/** 友盟渠道进程  进程的名字 */
	private static final String UMENG_CHANNEL_PROCESS = "com.lannovik.dida.droid:channel";
	/**
	 * Built on the first getCachedThreadPool call and reused afterwards; initApplication submits
	 * image loader and analytics setup to it.
	 */
	private ExecutorService cachedThreadPool;

	private String mChannel = null;

	/** In-memory copies of the logged-in user and profile; facade.CacheFacade fills them from storage. */
	private User currentUser;
	private Contact currentUserInfo;

	/**
	 * Private, so the only instance is the one created by the Singleton holder.
	 */
	private App() {
    }

    /**
     * Holder idiom: INSTANCE is built when this nested class is first loaded, which is the first
     * getInstance call. JVM class initialization then yields exactly one instance even under
     * concurrent first calls.
     */
    private static final class Singleton {
        private static final App INSTANCE = new App();
    }

    public static App getInstance() {
        return Singleton.INSTANCE;
    }

    public boolean isDebug() {
        return DEBUG;
    }

	/**
	 * Null until initApplication stores it; the resource helpers below dereference it.
	 */
	private Context context;

	/**
	 * Bound to the main looper at construction, so runnables posted through getHandler run on the
	 * UI thread whichever thread posts them.
	 */
	private Handler mHandler = new Handler(Looper.getMainLooper());

    public Context getContext() {
        return context;
    }

	public User getCurrentUser() {
		return currentUser;
	}

	public void setCurrentUser(User currentUser) {
		this.currentUser = currentUser;
	}

	public Contact getCurrentUserInfo() {
		return currentUserInfo;
	}

	public void setCurrentUserInfo(Contact currentUserInfo) {
		this.currentUserInfo = currentUserInfo;
	}

	public Handler getHandler() {
		return mHandler;
	}

	public Resources getResources() {
		return getContext().getResources();
	}
	public String getString(int stringId) {
		return getResources().getString(stringId);
	}
	public int getColor(int colorId) {
		return getResources().getColor(colorId);
	}
	/**
	 * Uses the Context passed in rather than the stored one, so it works even before
	 * initApplication has run.
	 */
	public Drawable getDrawable(Context context, int drawableId){
		return ContextCompat.getDrawable(context, drawableId);
	}

	/**
	 * The Context is stored before anything else because every later step reads it back through
	 * getInstance().getContext().
	 */
	public void initApplication(Context application) {
		this.context = application;

		// Both names come from the stored Context; in the main process they are equal, while a
		// secondary process has a name such as the ":channel" one above.
		String packageName = PackageUtils.getPackageName(App.getInstance().getContext());
		String processName = PackageUtils.getCurProcessName(App.getInstance().getContext());

		Logger.e("进程是：" + processName);

		// The channel read from the installed package is handed to Main.go. Any exception from
		// that call is logged and swallowed, so the SDK setup below still runs.
		String channel = WalleChannelReader.getChannel(application);
		Main.setData("existing", "true");
		try {
			Main.go(application, channel, null);
		} catch (Exception e) {
			Logger.e(e.toString());
		}

		// 是主进程的话
		if (packageName.equals(processName)) {
			Logger.e("进行初始化配置");
			// 融云
			RCManager.getInstance().initRongCloud(getContext());
			// Fresco and analytics setup run on a pool thread and may finish after initApplication
			// returns, so code running right after start-up cannot assume they are ready.
			App.getInstance().getCachedThreadPool().execute(new Runnable() {
				@Override
				public void run() {
					// 图片加载
					ImageLoader.getInstance().configFresco(App.this.getContext());
					// 友盟统计
					UmengManager.getInstance().configUmengAnalytics(App.this.getContext());
				}
			});
			// 百度地图
			BaiduManager.getInstance().configBaidu(App.getInstance().getContext());
			// 讯飞语音
			XunFeiManager.getInstance().init(App.getInstance().getContext(), "YOUR_XUNFEI_APP_ID");
			// 微信分享
			WeixinManager.getInstance().init(App.getInstance().getContext(), SocialConfig.WEIXIN_APPID);
			// 腾讯分享
			TencentManager.getInstance().initTencent(App.getInstance().getContext(),SocialConfig.QQ_APPID);
			// 新浪分享
			WeiboManager.getInstance().init(App.getInstance().getContext(), SocialConfig.WEIBO_APPID);
			// 七牛云盘
			QiniuManager.getInstance().init(App.getInstance().getContext());

		}

		// 友盟推送在主进程与友盟渠道进程中进行初始化
		if (packageName.equalsIgnoreCase(processName) || UMENG_CHANNEL_PROCESS.equalsIgnoreCase(processName)) {
			// Uses equalsIgnoreCase, unlike the exact equals in the main-process check above.
			UmengManager.getInstance().configUmengPush(App.this.getContext());
		}

		// 融云推送只在主进程与融云推送进程中进行初始化
		if (packageName.equalsIgnoreCase(processName)
				|| RONG_CLOUD_PUSH_PROCESS.equalsIgnoreCase(processName)
				|| RONG_CLOUD_PUSH_PROCESS_IPC.equalsIgnoreCase(processName)) {
			// Runs in the main process and in either push process; in the main process it follows
			// initRongCloud from the block above.
			RCManager.getInstance().configRongCloud(App.this.getContext());
		}

	}

	/**
	 * Lazily creates an unbounded cached pool, which starts threads as tasks arrive and reuses
	 * idle ones.
	 */
	public ExecutorService getCachedThreadPool(){
		if(cachedThreadPool==null){
			cachedThreadPool= Executors.newCachedThreadPool();
		}
		return cachedThreadPool;
	}

}

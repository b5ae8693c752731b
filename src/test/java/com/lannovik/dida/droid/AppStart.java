/*
 * Runs one scripted start of the app under Robolectric, with native graphics and the local server
 * the runner starts. It waits for the Application's background setup, plays the splash through to
 * the guide and the main screen, then clicks every main tab and the add button. For each step it
 * prints the visible texts and tries to save a 480x800 PNG. A picture that fails to render is
 * reported and does not fail the run.
 */
package com.lannovik.dida.droid;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.VideoView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.lannovik.dida.droid.activity.MainTabActivity;
import com.lannovik.dida.droid.app.App;
import com.lannovik.dida.droid.entry.EntryGuidActivity;
import com.lannovik.dida.droid.entry.SplashActivity;
import com.lannovik.dida.droid.util.SPUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import io.rong.imkit.RongContext;
import io.rong.imlib.model.Conversation;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

/**
 * The README's start command: the app in its host, from the Application and the launcher through the
 * first-run guide to the main screen, against the server replacement. Prints what each screen shows and
 * writes a PNG of each under target/screens (where the host's native graphics can render).
 */
@RunWith(DidaTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

	@Test
	public void start() throws Exception {
		System.out.println("server: " + System.getProperty("dida.baseUrl"));
		System.out.println("application: " + App.getInstance().getContext().getClass().getName()
				+ ", process " + App.getInstance().getContext().getPackageName());
		// Application setup finishes off the main thread, so the test waits for Fresco and for
		// this preference value before printing what was set up.
		Screens.waitUntil(() -> Fresco.hasBeenInitialized() && SPUtil.getString("1001") != null);
		System.out.println("initApplication set up: Fresco initialised " + Fresco.hasBeenInitialized()
				+ "; push device token " + SPUtil.getString("1001")
				+ "; IM message types " + RongContext.getRegisteredMessageTypes()
				+ "; group chat plugins " + RongContext.getInputProviders(Conversation.ConversationType.GROUP).size());

		// setup() creates, starts and resumes the launcher activity, and settle lets its
		// background calls deliver before texts are read.
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		Screens.settle();
		show("splash", splash);
		VideoView clip = (VideoView) splash.findViewById(R.id.start_animation);
		// No video plays in the test, so the completion listener is invoked directly. Then three
		// seconds of main-looper time are run so the splash's delayed posts go off.
		Shadows.shadowOf(clip).getOnCompletionListener().onCompletion(null);
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);

		// Screens.next fails unless the next screen the splash started is the guide, so this run
		// assumes the first-run state.
		EntryGuidActivity guide = Screens.next(splash, EntryGuidActivity.class);
		show("guide", guide);
		guide.findViewById(R.id.tv_entry_guide_skip).performClick();

		MainTabActivity main = Screens.next(guide, MainTabActivity.class);
		int[] buttons = {R.id.rbCircle, R.id.rbGym, R.id.rbDiscover, R.id.rbMessage, R.id.rbMe};
		// Each click selects tab i, and its page is looked up by the tag form FragmentPagerAdapter
		// uses, "android:switcher:<pager id>:<position>".
		for (int i = 0; i < buttons.length; i++) {
			main.findViewById(buttons[i]).performClick();
			Screens.settle();
			Fragment page = main.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewpager + ":" + i);
			System.out.println("main tab " + i + " (" + page.getClass().getSimpleName() + "): " + Screens.text(page.getView()));
			png("main-tab-" + i, main);
		}
		main.findViewById(R.id.btnHomeAdd).performClick();
		// The menu is read from the most recently shown dialog, so this assumes the click opens
		// one.
		System.out.println("\"+\" menu: " + Screens.text(ShadowDialog.getLatestDialog().getWindow().getDecorView()));
	}

	private static void show(String name, Activity activity) {
		System.out.println(name + ": " + Screens.text(activity.getWindow().getDecorView()));
		png(name, activity);
	}

	private static void png(String name, Activity activity) {
		View root = activity.getWindow().getDecorView();
		// The decor view is laid out at a fixed 480x800 pixels before drawing, regardless of the
		// emulated screen, so every PNG has the same size.
		try {
			root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
					View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
			root.layout(0, 0, 480, 800);
			Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
			root.draw(new Canvas(bitmap));
			File dir = new File("target/screens");
			// The path is relative to the working directory. mkdirs creates it on first use and
			// does nothing after that.
			dir.mkdirs();
			try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
		} catch (Throwable e) {
			System.out.println("(no picture of " + name + ": " + e + ")");
		}
	}
}

/*
 * Static helpers that drive the app's screens under Robolectric as a user would. waitUntil and
 * settle alternate between running the paused main looper and short real sleeps, so work on other
 * threads can post its results back. next, launchMain and page build on these to follow
 * navigation, and texts, text and collect read the visible text of a view tree.
 */
package com.lannovik.dida.droid;

import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.support.v4.app.Fragment;
import android.widget.TextView;
import android.widget.VideoView;

import com.lannovik.dida.droid.activity.MainTabActivity;
import com.lannovik.dida.droid.entry.EntryGuidActivity;
import com.lannovik.dida.droid.entry.SplashActivity;
import com.lannovik.dida.droid.util.SPUtil;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/** Drives screens as a user does: waits for the app's background calls, follows started screens, reads what is shown. */
public final class Screens {

	private Screens() {
	}

	/** Runs the main looper (and the app's rx/background threads) until the condition holds, at most 10 s. */
	public static void waitUntil(BooleanSupplier condition) {
		// Wall-clock time bounds the wait because background threads run in real time. Each round
		// runs the queued main-looper tasks and sleeps 10 ms, and a final idle after success runs
		// whatever the last step posted.
		long deadline = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > deadline) {
				throw new AssertionError("timed out waiting");
			}
			ShadowLooper.idleMainLooper();
			sleep(10);
		}
		ShadowLooper.idleMainLooper();
	}

	/** Lets pending background work finish and its results reach the main thread. */
	public static void settle() {
		// Runs a fixed 30 rounds of about 10 ms each, roughly 300 ms, for cases with no condition
		// to wait on. Slower work may still be pending when it returns.
		for (int i = 0; i < 30; i++) {
			ShadowLooper.idleMainLooper();
			sleep(10);
		}
		ShadowLooper.idleMainLooper();
	}

	/** The screen the given one started last (waiting for it), created and resumed as the system would. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T next(Activity from, Class<T> expected) {
		// A one-element array lets the lambda keep the intent it found, since captured locals must
		// be effectively final. Each poll consumes one started intent, so an earlier unrelated
		// screen is the one compared, and the check fails.
		Intent[] intent = new Intent[1];
		waitUntil(() -> (intent[0] = Shadows.shadowOf(from).getNextStartedActivity()) != null);
		assertNotNull(intent[0].getComponent());
		if (!expected.getName().equals(intent[0].getComponent().getClassName())) {
			throw new AssertionError("expected " + expected.getName() + " but " + intent[0].getComponent().getClassName() + " was started");
		}
		// The screen is built from that exact intent, so it gets the extras and data the app put
		// in.
		return Robolectric.buildActivity(expected, intent[0]).setup().get();
	}

	/**
	 * Starts the app from its launcher as a user does: the splash (its clip ends, the server's ad is shown
	 * for its time), the first-run guide when it has not been seen, then the main screen.
	 */
	public static MainTabActivity launchMain() {
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		settle();
		VideoView clip = (VideoView) splash.findViewById(R.id.start_animation);
		// The clip's completion is what ends the splash, so it is called directly. Then 3 s of
		// looper time run the splash's delayed steps.
		Shadows.shadowOf(clip).getOnCompletionListener().onCompletion(null);
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
		// Whether the guide appears depends on a stored preference flag, so the path taken depends
		// on what earlier tests in the same JVM left behind.
		if (!SPUtil.getBoolean("1005")) {
			EntryGuidActivity guide = next(splash, EntryGuidActivity.class);
			guide.findViewById(R.id.tv_entry_guide_skip).performClick();
			return next(guide, MainTabActivity.class);
		}
		return next(splash, MainTabActivity.class);
	}

	/** The main screen's page at the position (0 headline, 1 video, 2 alliance, 3 mall, 4 me). */
	public static Fragment page(MainTabActivity main, int position) {
		// Pages are found by the pager's fragment tag, so a page that has not been created yet
		// gives null.
		return main.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewpager + ":" + position);
	}

	/** The texts of the visible TextViews (buttons included) under the view, in layout order. */
	public static List<String> texts(View root) {
		List<String> out = new ArrayList<>();
		collect(root, out);
		return out;
	}

	/** All visible texts joined, to check that something is shown. */
	public static String text(View root) {
		return String.join(" | ", texts(root));
	}

	private static void collect(View v, List<String> out) {
		// A view that is not VISIBLE hides its whole subtree. Text is trimmed, and blank text is
		// left out.
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView) {
			CharSequence t = ((TextView) v).getText();
			if (t != null && t.toString().trim().length() > 0) {
				out.add(t.toString().trim());
			}
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				collect(g.getChildAt(i), out);
			}
		}
	}

	private static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			// The interrupt flag is restored rather than lost, and the caller's loop simply goes
			// on.
			Thread.currentThread().interrupt();
		}
	}
}

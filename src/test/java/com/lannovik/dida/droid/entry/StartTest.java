/*
 * Drives a cold start through Robolectric. The splash is built and its start-up clip is forced to
 * finish, and the main looper is run past the ad's time so the splash moves on to the guide. The
 * guide is skipped, then each of the main screen's five tabs is clicked and checked for its label
 * and for text loaded from the server.
 */
package com.lannovik.dida.droid.entry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.RadioButton;
import android.widget.VideoView;

import com.lannovik.dida.droid.DidaTestRunner;
import com.lannovik.dida.droid.R;
import com.lannovik.dida.droid.Screens;
import com.lannovik.dida.droid.activity.MainTabActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/** The start chain: launcher splash, first-run guide, then the main screen's five tabs with the server's data. */
@RunWith(DidaTestRunner.class)
public class StartTest {

	@Test
	public void launchShowsTheMainTabsWithTheServersData() {
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		Screens.settle();
		// the start-up clip ends; the server's ad is shown for its time
		VideoView clip = (VideoView) splash.findViewById(R.id.start_animation);
		// Robolectric plays no video, so the completion listener the splash registered on the clip
		// is called by hand, with null as the player.
		Shadows.shadowOf(clip).getOnCompletionListener().onCompletion(null);
		// Running the main looper three seconds ahead lets the ad's delayed step run; Screens.next
		// then picks up the activity the splash started.
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);

		EntryGuidActivity guide = Screens.next(splash, EntryGuidActivity.class);
		guide.findViewById(R.id.tv_entry_guide_skip).performClick();
		MainTabActivity main = Screens.next(guide, MainTabActivity.class);

		int[] buttons = {R.id.rbCircle, R.id.rbGym, R.id.rbDiscover, R.id.rbMessage, R.id.rbMe};
		String[] labels = {"头条", "视频", "联盟", "商城", "我的"};
		String[] firstItems = {"城市篮球联赛开幕", "精彩集锦", "2016城市篮球联赛", "经典款篮球服", "设置"};
		for (int i = 0; i < buttons.length; i++) {
			RadioButton tab = (RadioButton) main.findViewById(buttons[i]);
			assertEquals(labels[i], tab.getText().toString());
			tab.performClick();
			// A copy of the index that the lambda can capture, since the loop variable i changes.
			int at = i;
			// Tab pages fill in from the server after the click, so the test waits for the
			// expected first item before asserting; the assertion re-reads the page and puts its
			// text in the failure message.
			Screens.waitUntil(() -> Screens.text(Screens.page(main, at).getView()).contains(firstItems[at]));
			String page = Screens.text(Screens.page(main, i).getView());
			assertTrue(labels[i] + ": " + page, page.contains(firstItems[i]));
		}
	}
}

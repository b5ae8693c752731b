/*
 * Launches the main tab screen through Screens.launchMain and drives it with clicks and key
 * events, checking the pager's current item, the checked tab button, the activities started and
 * the services started or stopped. Session.logIn switches from guest to logged-in between clicks,
 * which changes what the mall tab does. The last test catches the process exit by installing a
 * SecurityManager whose checkExit throws, and puts the previous one back in finally.
 * System.setSecurityManager works only on a JVM that still permits it.
 */
package com.lannovik.dida.droid.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.widget.RadioButton;

import com.lannovik.dida.droid.DidaTestRunner;
import com.lannovik.dida.droid.R;
import com.lannovik.dida.droid.Screens;
import com.lannovik.dida.droid.Session;
import com.lannovik.dida.droid.service.LocationService;
import com.lannovik.dida.droid.thirdplatform.qiniu.OneSWCodeCamerStreamingActivity;
import com.lannovik.dida.droid.ui.add.customuniforms.CustomUniformsActivity;
import com.lannovik.dida.droid.ui.add.game.GameActivity;
import com.lannovik.dida.droid.ui.add.gym.NearbyGymsActivity;
import com.lannovik.dida.droid.ui.add.uploadvideo.MyLocalVideoActivity;
import com.lannovik.dida.droid.ui.add.uploadvideo.VideoRecordingActivity;
import com.lannovik.dida.droid.ui.login.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.security.Permission;

/** The main screen: its tab buttons and leaving it with the back key. */
@RunWith(DidaTestRunner.class)
public class MainTabJobsTest {

	/** Each tab button shows its page; the mall tab asks a guest to log in, and opens once logged in. */
	@Test
	public void tabButtonsSwitchThePages() {
		MainTabActivity main = Screens.launchMain();
		ViewPager pager = (ViewPager) main.findViewById(R.id.viewpager);
		// The screen opens on the discover tab.
		assertEquals(MainTabActivity.TAB_DISCOVER, pager.getCurrentItem());

		// Buttons and pages pair up by index; page 3 is left out because its button behaves
		// differently for a guest and is tested below.
		int[] buttons = {R.id.rbCircle, R.id.rbGym, R.id.rbDiscover, R.id.rbMe};
		int[] pages = {0, 1, 2, 4};
		for (int i = 0; i < buttons.length; i++) {
			main.findViewById(buttons[i]).performClick();
			assertEquals(pages[i], pager.getCurrentItem());
			assertTrue(((RadioButton) main.findViewById(buttons[i])).isChecked());
		}

		// a guest: the login screen, the page stays
		RadioButton mall = (RadioButton) main.findViewById(R.id.rbMessage);
		mall.performClick();
		// The login screen is given the tab to return to through PARAM_SELECT_TAB; the default of
		// -1 makes the assertion fail if the extra is missing.
		Intent login = Shadows.shadowOf(main).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		assertEquals(MainTabActivity.TAB_MESSAGE, login.getIntExtra(MainTabActivity.PARAM_SELECT_TAB, -1));
		// The pager stays on page 4, where the loop left it after rbMe, and rbMe stays checked.
		assertEquals(MainTabActivity.TAB_ME, pager.getCurrentItem());
		assertTrue(((RadioButton) main.findViewById(R.id.rbMe)).isChecked());

		Session.logIn();
		mall.performClick();
		// After logging in, the same click switches the pager to the mall page itself.
		assertEquals(MainTabActivity.TAB_MESSAGE, pager.getCurrentItem());
		assertTrue(mall.isChecked());
		// The page's content comes from the server, so the test waits for a known item name before
		// asserting it.
		Screens.waitUntil(() -> Screens.text(Screens.page(main, 3).getView()).contains("经典款篮球服"));
		assertTrue(Screens.text(Screens.page(main, 3).getView()).contains("经典款篮球服"));
	}

	/** The "+" button opens the publish menu; each item opens its screen, 约球 and 上传视频 through their second menu. */
	@Test
	public void plusButtonOpensEachScreenOfThePublishMenu() {
		Session.logIn();
		MainTabActivity main = Screens.launchMain();
		// The permissions are granted before the loop, because every item is expected to start its
		// screen directly.
		Shadows.shadowOf(RuntimeEnvironment.getApplication())
				.grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
		// Each row holds the first menu item's id, the second menu item's id (0 when there is
		// none) and the activity expected to start. The same two second-menu ids lead to different
		// screens under pulish_game and uplode_video.
		Object[][] items = {
				{R.id.find_game_friend, 0, GameActivity.class}, {R.id.find_gym, 0, NearbyGymsActivity.class},
				{R.id.buy_buy_buy, 0, CustomUniformsActivity.class}, {R.id.live_video, 0, OneSWCodeCamerStreamingActivity.class},
				{R.id.pulish_game, R.id.tv_yue_ren, TodayGameActivity.class},
				{R.id.pulish_game, R.id.tv_yue_zhan, CreateGameActivityFirst.class},
				{R.id.pulish_game, R.id.tv_template, GameTemplateActivity.class},
				{R.id.uplode_video, R.id.tv_yue_ren, VideoRecordingActivity.class},
				{R.id.uplode_video, R.id.tv_yue_zhan, MyLocalVideoActivity.class}};
		for (Object[] item : items) {
			// The menu is opened again on every round, because each item closes it, as the last
			// assertion in the loop checks.
			main.findViewById(R.id.btnHomeAdd).performClick();
			Dialog menu = ShadowDialog.getLatestDialog();
			assertTrue(menu.isShowing());
			menu.findViewById((Integer) item[0]).performClick();
			if ((Integer) item[1] != 0) {
				ShadowDialog.getLatestDialog().findViewById((Integer) item[1]).performClick();
			}
			// getNextStartedActivity removes the intent it returns, so each round reads only the
			// activity its own click started.
			assertEquals(((Class<?>) item[2]).getName(), Shadows.shadowOf(main).getNextStartedActivity().getComponent().getClassName());
			assertFalse(ShadowDialog.getLatestDialog().isShowing());
		}
	}

	/** Back once warns, back again within two seconds stops the location service and leaves. */
	@Test
	public void backTwiceLeavesAndStopsTheLocationService() {
		MainTabActivity main = Screens.launchMain();
		ShadowApplication app = Shadows.shadowOf(RuntimeEnvironment.getApplication());
		// Launching the main screen starts LocationService; this is the intent that the second
		// back press must stop.
		Intent started = app.getNextStartedService();
		assertNotNull(started);
		assertEquals(LocationService.class.getName(), started.getComponent().getClassName());

		// The first back press is consumed (true): it only shows the toast, leaves the screen open
		// and stops no service.
		assertTrue(main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertEquals(main.getString(R.string.toast_press_back_again_to_quit), ShadowToast.getTextOfLatestToast());
		assertFalse(main.isFinishing());
		assertEquals(null, app.getNextStoppedService());

		// the app ends its process: the test host turns that into an exception
		SecurityManager before = System.getSecurityManager();
		// The previous manager is saved first and restored in finally, so later tests run under
		// the JVM's own setting.
		System.setSecurityManager(new NoExit());
		try {
			// The fail line is reached only if the second press returns without ending the
			// process.
			main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			fail("the process was not ended");
		} catch (ExitCalled e) {
			assertEquals(0, e.status);
		} finally {
			System.setSecurityManager(before);
		}
		// The service stop and the finish are recorded before the exit call, because that call
		// throws instead of ending the JVM.
		Intent stopped = app.getNextStoppedService();
		assertNotNull(stopped);
		assertEquals(LocationService.class.getName(), stopped.getComponent().getClassName());
		assertTrue(main.isFinishing());
	}

	/**
	 * Extends SecurityException so it can be thrown from checkExit, which System.exit calls before
	 * halting; it keeps the exit status for the test.
	 */
	private static final class ExitCalled extends SecurityException {
		final int status;

		ExitCalled(int status) {
			super("System.exit(" + status + ")");
			this.status = status;
		}
	}

	/** Allows everything but ending the test's JVM. */
	private static final class NoExit extends SecurityManager {
		/**
		 * Empty bodies allow every other permission check, including setting the security manager
		 * back in finally.
		 */
		@Override
		public void checkPermission(Permission perm) {
		}

		@Override
		public void checkPermission(Permission perm, Object context) {
		}

		@Override
		public void checkExit(int status) {
			// Thrown from inside System.exit, this unwinds back to the test's catch instead of
			// ending the JVM.
			throw new ExitCalled(status);
		}
	}
}

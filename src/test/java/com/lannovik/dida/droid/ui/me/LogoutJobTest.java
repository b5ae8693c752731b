/*
 * Logs a session in, waits for the IM client to connect and copies the server token. It then logs
 * out through the Me page's settings and checks that each layer was cleared: the SP entries, the
 * IM connection, the token on the server and the Me page view. The status helper calls the profile
 * API directly with the saved token, so the server side is checked apart from the app.
 */
package com.lannovik.dida.droid.ui.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;

import com.lannovik.dida.droid.DidaTestRunner;
import com.lannovik.dida.droid.R;
import com.lannovik.dida.droid.Screens;
import com.lannovik.dida.droid.Session;
import com.lannovik.dida.droid.activity.MainTabActivity;
import com.lannovik.dida.droid.bean.Contact;
import com.lannovik.dida.droid.bean.User;
import com.lannovik.dida.droid.util.SPUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;

import java.net.HttpURLConnection;
import java.net.URL;

import io.rong.imlib.RongIMClient;

/** Log out from Settings. */
@RunWith(DidaTestRunner.class)
public class LogoutJobTest {

	/** The server's logout, the local session wiped, the IM disconnected; the Me page shows signed out. */
	@Test
	public void logOutFromSettings() throws Exception {
		Session.logIn();
		// The IM connection is awaited first, so the later DISCONNECTED check shows that logout
		// disconnected it, not that it never connected.
		Screens.waitUntil(() -> RongIMClient.getInstance().getCurrentConnectionStatus()
				== RongIMClient.ConnectionStatusListener.ConnectionStatus.CONNECTED);
		// The token is copied before logout because logout clears SP key "1019".
		String token = SPUtil.getObject("1019", User.class).getToken();
		MainTabActivity main = Screens.launchMain();
		main.findViewById(R.id.rbMe).performClick();
		Screens.settle();
		Screens.page(main, 4).getView().findViewById(R.id.rlSetting).performClick();
		SettingActivity settings = Screens.next(main, SettingActivity.class);

		settings.findViewById(R.id.llLogout).performClick();
		Dialog ask = ShadowDialog.getLatestDialog();
		// The asserts after the confirm click run without a wait. Settings must therefore finish
		// and the User, Contact and key "1017" must be cleared at once, while only the server
		// check is polled.
		ask.findViewById(R.id.tvOkBtn).performClick();
		assertTrue(settings.isFinishing());
		assertNull(SPUtil.getObject("1019", User.class));
		assertNull(SPUtil.getObject("1021", Contact.class));
		assertNull(SPUtil.getString("1017"));
		assertEquals(RongIMClient.ConnectionStatusListener.ConnectionStatus.DISCONNECTED,
				RongIMClient.getInstance().getCurrentConnectionStatus());
		// the server dropped the session
		Screens.waitUntil(() -> status(token) == 401);

		// onResume is called by hand so the Me page rereads the now empty session and shows
		// tv_un_login.
		Screens.page(main, 4).onResume();
		assertEquals(View.VISIBLE, Screens.page(main, 4).getView().findViewById(R.id.tv_un_login).getVisibility());
	}

	private static int status(String token) {
		try {
			// This is a plain GET of myProfile with the saved token, where an HTTP 401 answer
			// means the server refuses that token. Any I/O error is rethrown unchecked.
			HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("dida.baseUrl") + "/profiles.apps/api/myProfile").openConnection();
			c.setRequestProperty("Authorization", token);
			return c.getResponseCode();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}

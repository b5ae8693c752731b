/*
 * Walks the entry screen. The error text given in its intent must appear as a toast, and then each
 * of its three buttons is clicked in turn on the same activity instance. Registration and login
 * are checked by the screens they start, login also by the contact the app stores, and browsing by
 * the flags of the main-screen intent.
 */
package com.lannovik.dida.droid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;

import com.lannovik.dida.droid.activity.MainTabActivity;
import com.lannovik.dida.droid.bean.Contact;
import com.lannovik.dida.droid.ui.login.LoginActivity;
import com.lannovik.dida.droid.ui.login.RegisterActivity;
import com.lannovik.dida.droid.util.SPUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

/**
 * The older entry choice: register, log in or look around. Only the older profile screen (a dropped
 * copy) opened it; the manifest declares it, so the test starts it as the system would.
 */
@RunWith(DidaTestRunner.class)
public class EntryChoiceJobTest {

	// The entry screen shows the message it was given and offers register, login and browsing
	@Test
	public void entryOffersRegisterLoginAndBrowsing() {
		Intent start = new Intent(RuntimeEnvironment.getApplication(), EntryActivity.class)
				.putExtra(EntryActivity.PARAM_ERROR_STRING, "登录已过期");
		EntryActivity entry = Robolectric.buildActivity(EntryActivity.class, start).setup().get();
		// The toast must equal the extra exactly, so the screen shows the message unchanged.
		assertEquals("登录已过期", ShadowToast.getTextOfLatestToast());

		entry.findViewById(R.id.bt_registered).performClick();
		RegisterActivity register = Screens.next(entry, RegisterActivity.class);
		// The extra must be true. getBooleanExtra gives false when it is absent.
		assertTrue(register.getIntent().getBooleanExtra("param_login_at_start", false));

		// next already consumed the register intent, so the following next reads the login intent.
		entry.findViewById(R.id.bt_login).performClick();
		LoginActivity login = Screens.next(entry, LoginActivity.class);
		((EditText) login.findViewById(R.id.et_user_name)).setText(Session.SEED_PHONE);
		((EditText) login.findViewById(R.id.et_pass_word)).setText(Session.SEED_PASSWORD);
		login.findViewById(R.id.bt_login).performClick();
		// Login counts as done when the app has stored a Contact under this preference key. This
		// happens after the server answers, hence the wait.
		Screens.waitUntil(() -> SPUtil.getObject("1021", Contact.class) != null);

		entry.findViewById(R.id.look).performClick();
		Intent main = Shadows.shadowOf(entry).getNextStartedActivity();
		assertEquals(MainTabActivity.class.getName(), main.getComponent().getClassName());
		// The flags are compared exactly, so any additional flag on the intent fails the check.
		// NEW_TASK together with CLEAR_TASK makes the main screen replace the whole task.
		assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, main.getFlags());
		// Building the main screen from that intent checks that it starts without a crash in the
		// browsing state.
		Robolectric.buildActivity(MainTabActivity.class, main).setup();
	}
}

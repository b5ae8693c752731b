/*
 * Logs the app in the way a user does, by filling and clicking LoginActivity under Robolectric.
 * registerAndLogIn can first register a phone through the server's REST routes, reading the issued
 * verify code from ServerAdmin. Login counts as done by the Contact the app stores under key 1021.
 * At registration the password is sent hashed with DidaSecurityUtils.encryptSha, but on the login
 * screen it is typed raw.
 */
package com.lannovik.dida.droid;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;

import com.lannovik.dida.droid.bean.Contact;
import com.lannovik.dida.droid.ui.login.LoginActivity;
import com.lannovik.dida.droid.util.DidaSecurityUtils;
import com.lannovik.dida.droid.util.SPUtil;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

/** A logged-in session, made the way a user makes it: the app's login screen with phone and password. */
public final class Session {

	/** Seed users of the server replacement (stubs/seed.json). */
	public static final String SEED_PHONE = "13000000001";
	public static final String SEED_PHONE_2 = "13000000002";
	public static final String SEED_PASSWORD = "123456";

	private Session() {
	}

	/** Logs in through LoginActivity and waits until the app has stored the session and the profile. */
	public static void logIn(String phone, String password) {
		Contact before = SPUtil.getObject("1021", Contact.class);
		// When the stored profile already has this phone, its presence proves nothing. The wait
		// below then ends only when the login screen finishes. Otherwise it also ends once a
		// profile with this phone appears.
		boolean again = before != null && phone.equals(before.getPhone());
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.et_user_name)).setText(phone);
		((EditText) login.findViewById(R.id.et_pass_word)).setText(password);
		login.findViewById(R.id.bt_login).performClick();
		// the profile an earlier session stored must not pass for this one
		Screens.waitUntil(() -> login.isFinishing() || !again && SPUtil.getObject("1021", Contact.class) != null
				&& phone.equals(SPUtil.getObject("1021", Contact.class).getPhone()));
	}

	public static void logIn() {
		logIn(SEED_PHONE, SEED_PASSWORD);
	}

	private static int phones;

	/** A phone number no other test uses. */
	public static String newPhone() {
		// Adds the nanoTime microseconds to a per-class counter and keeps eight digits behind 139.
		// With nanoTime/1000 at 1234567890123 and the counter at 0, the remainder is 67890123,
		// which gives 13967890123.
		return String.format(Locale.US, "139%08d", (System.nanoTime() / 1000 + phones++) % 100000000L);
	}

	/** Registers the phone (password 123456) unless the server has it already, then logs in through the app. */
	public static void registerAndLogIn(String phone) throws Exception {
		// If the verify-code request gets any status other than 200, registration is skipped and
		// the code goes straight to login.
		if (post("/profiles.apps/api/verifycode", "{\"cellphone\":\"" + phone + "\",\"verifyType\":0}") == 200) {
			String code = ServerAdmin.verifyCode(phone, 0);
			assertEquals(200, post("/profiles.apps/api/appuserregister", "{\"cellphone\":\"" + phone + "\",\"password\":\""
					+ DidaSecurityUtils.encryptSha(SEED_PASSWORD) + "\",\"verifyCode\":\"" + code + "\"}"));
		}
		logIn(phone, SEED_PASSWORD);
		// what the login screen opened (a new user's profile page) is not part of the jobs that use this
		while (Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
		}
	}

	/**
	 * Returns only the status; the reply body is never read.
	 */
	private static int post(String path, String json) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("dida.baseUrl") + path).openConnection();
		c.setRequestMethod("POST");
		c.setRequestProperty("Content-Type", "application/json");
		c.setDoOutput(true);
		try (OutputStream out = c.getOutputStream()) {
			out.write(json.getBytes(StandardCharsets.UTF_8));
		}
		return c.getResponseCode();
	}
}

package com.lannovik.dida.droid;

import android.widget.EditText;

import com.lannovik.dida.droid.bean.Contact;
import com.lannovik.dida.droid.ui.login.LoginActivity;
import com.lannovik.dida.droid.util.SPUtil;

import org.robolectric.Robolectric;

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
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.et_user_name)).setText(phone);
		((EditText) login.findViewById(R.id.et_pass_word)).setText(password);
		login.findViewById(R.id.bt_login).performClick();
		Screens.waitUntil(() -> SPUtil.getObject("1021", Contact.class) != null);
	}

	public static void logIn() {
		logIn(SEED_PHONE, SEED_PASSWORD);
	}
}

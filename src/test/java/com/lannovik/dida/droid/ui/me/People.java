/*
 * Creates real server accounts for other people in a test and lets them act against the backend
 * directly, without the app's screens. `register` runs the full sign-up chain: it asks for a code,
 * reads that code back through `ServerAdmin`, registers, logs in for a token and then sets the
 * profile. The finished `People` holds the id, phone, name and token, and `at` reuses that token
 * to report a location.
 */
package com.lannovik.dida.droid.ui.me;

import com.lannovik.dida.droid.ServerAdmin;
import com.lannovik.dida.droid.bean.User;
import com.lannovik.dida.droid.rest.RestClient;
import com.lannovik.dida.droid.rest.model.RequestChangeProfile;
import com.lannovik.dida.droid.rest.model.RequestRegisterOrReset;
import com.lannovik.dida.droid.rest.model.RequestVerifyCode;
import com.lannovik.dida.droid.rest.model.RequsetLogin;
import com.lannovik.dida.droid.rest.service.UserApiService;
import com.lannovik.dida.droid.util.DidaSecurityUtils;

import java.net.HttpURLConnection;
import java.net.URL;

/** Other people using the app on their own phones: registered and acting through the app's REST calls. */
public final class People {

	/**
	 * Every registered person shares this password. It is hashed with `encryptSha` both at
	 * registration and at login, so the two requests always send the same value.
	 */
	public static final String PASSWORD = "secret1";

	public final long id;
	public final String phone;
	public final String name;
	public final String token;

	private People(long id, String phone, String name, String token) {
		this.id = id;
		this.phone = phone;
		this.name = name;
		this.token = token;
	}

	/** Registers a new user with the phone (unique per test) and gives them the display name. */
	public static People register(String phone, String name) throws Exception {
		// Defaults the gender to 1.
		return register(phone, name, 1);
	}

	/** Registers a new user with the phone (unique per test), display name and gender (0 woman, 1 man). */
	public static People register(String phone, String name, int gender) throws Exception {
		UserApiService users = RestClient.getUserApiService();
		RequestVerifyCode ask = new RequestVerifyCode();
		ask.setCellphone(phone);
		// The code is requested with type 0, and `ServerAdmin.verifyCode(phone, 0)` must read it
		// with that same type. The request has to happen first, because registration needs the
		// code it produces.
		ask.setVerifyType(0);
		users.requestVerifyCode(null, ask).toBlocking().first();
		RequestRegisterOrReset register = new RequestRegisterOrReset();
		register.setCellphone(phone);
		register.setPassword(DidaSecurityUtils.encryptSha(PASSWORD));
		register.setVerifyCode(ServerAdmin.verifyCode(phone, 0));
		users.register(register).toBlocking().first();
		RequsetLogin login = new RequsetLogin();
		login.setUserName(phone);
		login.setPassword(DidaSecurityUtils.encryptSha(PASSWORD));
		// Only the login reply carries the token that the profile update and `at` both need.
		User user = users.login(login).toBlocking().first().getItem();
		RequestChangeProfile profile = new RequestChangeProfile();
		profile.setDisplayName(name);
		profile.setGender(gender);
		RestClient.getMeApiService(user.getToken()).updateMyInfo(profile).toBlocking().first();
		return new People(user.getUserId(), phone, name, user.getToken());
	}

	/** This person's phone reports where it is, as the app does with every call it makes. */
	public People at(double latitude, double longitude) throws Exception {
		// Sends the location as `latitude` and `longitude` headers on a request to `myProfile`
		// using this person's token. Any status other than 200 throws, and the body is closed
		// unread. Returning `this` allows chaining, as in `register(...).at(...)`.
		HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("dida.baseUrl")
				+ "/profiles.apps/api/myProfile").openConnection();
		c.setRequestProperty("Authorization", token);
		c.setRequestProperty("latitude", String.valueOf(latitude));
		c.setRequestProperty("longitude", String.valueOf(longitude));
		if (c.getResponseCode() != 200) {
			throw new IllegalStateException("myProfile: " + c.getResponseCode());
		}
		c.getInputStream().close();
		return this;
	}
}

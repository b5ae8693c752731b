/*
 * Runs the account calls through RestClient's Retrofit services and blocks on each RxJava reply.
 * It asks for a verify code, reads that code back through ServerAdmin, registers, logs in with a
 * hashed password and fetches the profile with the returned token. assertStatus walks the thrown
 * exception chain down to Retrofit's HttpException to check the refusal codes.
 */
package com.lannovik.dida.droid.rest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;

import com.lannovik.dida.droid.DidaTestRunner;
import com.lannovik.dida.droid.ServerAdmin;
import com.lannovik.dida.droid.bean.Contact;
import com.lannovik.dida.droid.bean.User;
import com.lannovik.dida.droid.rest.model.RequestRegisterOrReset;
import com.lannovik.dida.droid.rest.model.RequestVerifyCode;
import com.lannovik.dida.droid.rest.model.RequsetLogin;
import com.lannovik.dida.droid.rest.service.UserApiService;
import com.lannovik.dida.droid.util.DidaSecurityUtils;

import org.junit.Test;
import org.junit.runner.RunWith;

import retrofit2.adapter.rxjava.HttpException;

/** The account calls through RestClient as the app makes them, against the server replacement. */
@RunWith(DidaTestRunner.class)
public class AccountApiTest {

	/**
	 * The same number is the cellphone for the code, the registration and the login name, and the
	 * profile's phone must equal it.
	 */
	private static final String PHONE = "13900000101";

	@Test
	public void registerWithCodeThenLogInAndReadMyProfile() throws Exception {
		UserApiService users = RestClient.getUserApiService();
		RequestVerifyCode ask = new RequestVerifyCode();
		ask.setCellphone(PHONE);
		ask.setVerifyType(0);
		// The verify type 0 here is the same 0 passed to ServerAdmin.verifyCode below, so the code
		// read back belongs to this request.
		users.requestVerifyCode(null, ask).toBlocking().first();

		RequestRegisterOrReset register = new RequestRegisterOrReset();
		register.setCellphone(PHONE);
		// Passwords are sent already hashed by encryptSha, both here and in login(), so logging in
		// with the same plain text matches.
		register.setPassword(DidaSecurityUtils.encryptSha("secret1"));
		register.setVerifyCode(ServerAdmin.verifyCode(PHONE, 0));
		users.register(register).toBlocking().first();

		User user = users.login(login(PHONE, "secret1")).toBlocking().first().getItem();
		assertNotNull(user.getToken());
		Contact me = RestClient.getMeApiService(user.getToken()).getMyInfo().toBlocking().first().getItem();
		assertEquals(PHONE, me.getPhone());
		// The login's user id and the profile's id must name the same account.
		assertEquals(user.getUserId().longValue(), me.getId());

		// a wrong password is refused
		assertStatus(400, () -> users.login(login(PHONE, "wrong")).toBlocking().first());
	}

	@Test
	public void unknownTokenIsUnauthorized() {
		assertStatus(401, () -> RestClient.getMeApiService("no-such-token").getMyInfo().toBlocking().first());
	}

	private static RequsetLogin login(String phone, String password) {
		RequsetLogin login = new RequsetLogin();
		login.setUserName(phone);
		login.setPassword(DidaSecurityUtils.encryptSha(password));
		return login;
	}

	/**
	 * fail() throws AssertionError, which the RuntimeException catch does not catch, so a call
	 * that succeeds fails the test. A refused call surfaces wrapped by toBlocking, so the loop
	 * follows getCause until it reaches an HttpException. If the chain ends without one, the cast
	 * throws ClassCastException and the test fails.
	 */
	private static void assertStatus(int status, Runnable call) {
		try {
			call.run();
			fail("expected HTTP " + status);
		} catch (RuntimeException e) {
			Throwable t = e;
			while (!(t instanceof HttpException) && t.getCause() != null) {
				t = t.getCause();
			}
			assertEquals(status, ((HttpException) t).code());
		}
	}
}

package com.lannovik.dida.droid.ui.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.lannovik.dida.droid.DidaTestRunner;
import com.lannovik.dida.droid.R;
import com.lannovik.dida.droid.Screens;
import com.lannovik.dida.droid.ServerAdmin;
import com.lannovik.dida.droid.Session;
import com.lannovik.dida.droid.activity.MainTabActivity;
import com.lannovik.dida.droid.activity.SimpleInformationActivity;
import com.lannovik.dida.droid.bean.Contact;
import com.lannovik.dida.droid.bean.Information;
import com.lannovik.dida.droid.bean.User;
import com.lannovik.dida.droid.thirdplatform.qq.TencentManager;
import com.lannovik.dida.droid.util.SPUtil;
import com.lannovik.dida.droid.wxapi.WXEntryActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import io.rong.imlib.RongIMClient;

/** Sign-in and account jobs of the login screens: log in, third-party sign-in, register, EULA, reset password. */
@RunWith(DidaTestRunner.class)
public class LoginJobsTest {

	@Before
	public void outsideApis() {
		// WeChat's and Weibo's web APIs are answered by the server replacement's stand-in
		System.setProperty("dida.outsideApi", System.getProperty("dida.baseUrl") + "/_outside");
	}

	@After
	public void clearOutsideApis() {
		System.clearProperty("dida.outsideApi");
	}

	/** From the Me page to the login screen; the app's check, the server's refusal, then the session. */
	@Test
	public void logInWithPhoneAndPassword() {
		MainTabActivity main = Screens.launchMain();
		main.findViewById(R.id.rbMe).performClick();
		Screens.settle();
		Screens.page(main, 4).getView().findViewById(R.id.tv_un_login).performClick();
		LoginActivity login = Screens.next(main, LoginActivity.class);

		// an empty field: the app's own check
		login.findViewById(R.id.bt_login).performClick();
		assertEquals(login.getString(R.string.msg_validation_no_user_name), ShadowToast.getTextOfLatestToast());

		// a wrong password: the server refuses
		type(login, R.id.et_user_name, Session.SEED_PHONE);
		type(login, R.id.et_pass_word, "wrong99");
		login.findViewById(R.id.bt_login).performClick();
		Screens.waitUntil(() -> "输入有误，请重新输入！".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(SPUtil.getObject("1019", User.class));

		type(login, R.id.et_pass_word, Session.SEED_PASSWORD);
		login.findViewById(R.id.bt_login).performClick();
		Screens.waitUntil(() -> SPUtil.getObject("1021", Contact.class) != null && imConnected());
		User user = SPUtil.getObject("1019", User.class);
		assertNotNull(user.getToken());
		assertNull(user.getPassword());
		assertEquals(Session.SEED_PHONE, SPUtil.getString("1026"));
		assertEquals(user.getUserId().longValue(), SPUtil.getObject("1021", Contact.class).getId());
		assertEquals(String.valueOf(user.getUserId()), RongIMClient.getInstance().getCurrentUserId());
		if (!login.isFinishing()) { // the account's first login goes on to the first profile
			Screens.next(login, SimpleInformationActivity.class);
		}
		// back on the Me page, the signed-in user is shown
		Screens.page(main, 4).onResume();
		assertTrue(Screens.text(Screens.page(main, 4).getView()).contains("王教练"));
	}

	/** WeChat, QQ and Weibo sign-in run through their stand-ins to loginThirdPlatform and the session. */
	@Test
	public void signInWithWeChatQqAndWeibo() {
		// WeChat answers through the app's wxapi.WXEntryActivity
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.iv_weixin).performClick();
		WXEntryActivity answer = Screens.next(login, WXEntryActivity.class);
		Screens.waitUntil(() -> SPUtil.getObject("1021", Contact.class) != null && SPUtil.getObject("1011", Information.class) != null);
		Information wx = SPUtil.getObject("1011", Information.class);
		assertSignedInAs(wx, 0, "微信用户");
		assertTrue(login.isFinishing());
		// the same answer again: WeChat refuses a code that was used, and the screen closes
		WXEntryActivity again = Robolectric.buildActivity(WXEntryActivity.class, answer.getIntent()).setup().get();
		Screens.waitUntil(again::isFinishing);
		signOut(login);

		login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.iv_qq).performClick();
		Screens.waitUntil(() -> SPUtil.getObject("1021", Contact.class) != null && SPUtil.getObject("1012", Information.class) != null);
		assertSignedInAs(SPUtil.getObject("1012", Information.class), 1, "QQ");
		signOut(login);

		login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.iv_weibo).performClick();
		Screens.waitUntil(() -> SPUtil.getObject("1021", Contact.class) != null && SPUtil.getObject("1013", Information.class) != null);
		assertSignedInAs(SPUtil.getObject("1013", Information.class), 2, "微博用户");
		signOut(login);
	}

	/** Request a code, register with it (a wrong code is refused), logged in, on to the first profile. */
	@Test
	public void registerWithVerifyCode() throws Exception {
		String phone = "13900008301";
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.tvRegister).performClick();
		RegisterActivity register = Screens.next(login, RegisterActivity.class);

		type(register, R.id.etPhone, phone);
		register.findViewById(R.id.btnGetVerify).performClick();
		Screens.waitUntil(() -> code(phone, 0) != null);
		type(register, R.id.etPassword, "secret1");
		type(register, R.id.etTwoPassword, "secret1");
		((CheckBox) register.findViewById(R.id.cbAgree)).setChecked(true);

		// the app's check: no code typed
		register.findViewById(R.id.btnRegister).performClick();
		assertEquals("请输入验证码", ShadowToast.getTextOfLatestToast());
		// the server's refusal: a wrong code
		type(register, R.id.etVerifyCode, "000000".equals(code(phone, 0)) ? "111111" : "000000");
		register.findViewById(R.id.btnRegister).performClick();
		Screens.waitUntil(() -> "输入有误，请重新输入！".equals(ShadowToast.getTextOfLatestToast()));

		type(register, R.id.etVerifyCode, code(phone, 0));
		register.findViewById(R.id.btnRegister).performClick();
		SimpleInformationActivity first = Screens.next(register, SimpleInformationActivity.class);
		assertNotNull(first);
		assertEquals(phone, SPUtil.getObject("1021", Contact.class).getPhone());
		assertNotNull(SPUtil.getObject("1019", User.class).getToken());
		assertNull(SPUtil.getObject("1019", User.class).getPassword()); // the typed password is not kept
	}

	/** The EULA link of the register screen shows R.raw.eula. */
	@Test
	public void eulaShowsTheAgreement() throws Exception {
		RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		register.findViewById(R.id.tvEula).performClick();
		EulaActivity eula = Screens.next(register, EulaActivity.class);
		String shown = ((TextView) eula.findViewById(R.id.tvEulaContent)).getText().toString();
		try (InputStream in = eula.getResources().openRawResource(R.raw.eula)) {
			assertEquals(new String(in.readAllBytes(), StandardCharsets.UTF_8), shown);
		}
		assertTrue(shown.length() > 0);
	}

	/** Reset a forgotten password with a code, then log in with the new one. */
	@Test
	public void resetForgottenPassword() throws Exception {
		String phone = "13900008501";
		registerOnServer(phone, "before1");
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.tv_forgetps).performClick();
		ResetPasswordActivity reset = Screens.next(login, ResetPasswordActivity.class);
		type(reset, R.id.etPhone, phone);
		reset.findViewById(R.id.btnGetVerify).performClick();
		Screens.waitUntil(() -> code(phone, 1) != null);
		type(reset, R.id.etVerifyCode, code(phone, 1));
		type(reset, R.id.etPassword, "after12");
		reset.findViewById(R.id.btnResetPassword).performClick();
		Screens.waitUntil(reset::isFinishing);
		assertEquals(phone, SPUtil.getObject("1019", User.class).getUserName());
		assertNull(SPUtil.getObject("1019", User.class).getPassword());

		// the old password is refused now, the new one logs in
		SPUtil.remove("1019");
		LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(again, R.id.et_user_name, phone);
		type(again, R.id.et_pass_word, "before1");
		again.findViewById(R.id.bt_login).performClick();
		Screens.waitUntil(() -> "输入有误，请重新输入！".equals(ShadowToast.getTextOfLatestToast()));
		Session.logIn(phone, "after12");
		assertEquals(phone, SPUtil.getObject("1021", Contact.class).getPhone());
	}

	// ---- helpers

	private static void assertSignedInAs(Information info, int loginType, String namePrefix) {
		assertEquals(loginType, info.getLoginType());
		User user = SPUtil.getObject("1019", User.class);
		assertNotNull(user.getToken());
		Contact me = SPUtil.getObject("1021", Contact.class);
		assertEquals(user.getUserId().longValue(), me.getId());
		assertTrue(me.getDisplayName(), me.getDisplayName().startsWith(namePrefix));
		Screens.waitUntil(LoginJobsTest::imConnected);
	}

	/** Back to signed out (as the app's logout leaves it), for the next sign-in. */
	private static void signOut(LoginActivity login) {
		com.lannovik.dida.droid.util.DidaLoginUtils.logOut(login);
		Screens.settle();
	}

	private static boolean imConnected() {
		return RongIMClient.getInstance().getCurrentConnectionStatus()
				== RongIMClient.ConnectionStatusListener.ConnectionStatus.CONNECTED;
	}

	private static void type(android.app.Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	private static String code(String phone, int type) {
		try {
			return ServerAdmin.verifyCode(phone, type);
		} catch (Exception e) {
			return null;
		}
	}

	/** An account made beforehand, through the server's own register call. */
	private static void registerOnServer(String phone, String password) throws Exception {
		com.lannovik.dida.droid.rest.model.RequestVerifyCode ask = new com.lannovik.dida.droid.rest.model.RequestVerifyCode();
		ask.setCellphone(phone);
		ask.setVerifyType(0);
		com.lannovik.dida.droid.rest.RestClient.getUserApiService().requestVerifyCode(null, ask).toBlocking().first();
		com.lannovik.dida.droid.rest.model.RequestRegisterOrReset reg = new com.lannovik.dida.droid.rest.model.RequestRegisterOrReset();
		reg.setCellphone(phone);
		reg.setPassword(com.lannovik.dida.droid.util.DidaSecurityUtils.encryptSha(password));
		reg.setVerifyCode(ServerAdmin.verifyCode(phone, 0));
		com.lannovik.dida.droid.rest.RestClient.getUserApiService().register(reg).toBlocking().first();
	}
}

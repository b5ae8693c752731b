/*
 * Drives the account screens end to end under Robolectric against a live server. Each test
 * registers a user or logs one in, clicks through real activities, and then checks both the
 * screens (toasts, dialogs, labels) and what SPUtil holds under the key for the User and the key
 * for the Contact. Screens.next, waitUntil and settle move between started activities and wait out
 * asynchronous server calls. Results of child activities are passed back by hand with
 * receiveResult. Each test uses its own phone number, so the accounts made on the server stay
 * apart.
 */
package com.lannovik.dida.droid.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lannovik.dida.droid.DidaTestRunner;
import com.lannovik.dida.droid.R;
import com.lannovik.dida.droid.Screens;
import com.lannovik.dida.droid.ServerAdmin;
import com.lannovik.dida.droid.Session;
import com.lannovik.dida.droid.bean.Contact;
import com.lannovik.dida.droid.bean.User;
import com.lannovik.dida.droid.rest.RestClient;
import com.lannovik.dida.droid.rest.model.RequestEmpty;
import com.lannovik.dida.droid.rest.model.RequestRegisterOrReset;
import com.lannovik.dida.droid.rest.model.RequestVerifyCode;
import com.lannovik.dida.droid.service.OutOfDataService;
import com.lannovik.dida.droid.thirdplatform.qq.TencentManager;
import com.lannovik.dida.droid.ui.login.LoginActivity;
import com.lannovik.dida.droid.ui.me.SettingActivity;
import com.lannovik.dida.droid.util.DidaGetPictureUtilActivity;
import com.lannovik.dida.droid.util.DidaSecurityUtils;
import com.lannovik.dida.droid.util.SPUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import io.rong.imlib.RongIMClient;

/**
 * Account jobs on their own screens: first profile, bind a phone, change the password, the forced logout.
 * Native graphics, so that the picked portrait is a real picture.
 */
@RunWith(DidaTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AccountJobsTest {

	/** A first login goes to the first profile; portrait (picked and cropped), name and gender saved and read back. */
	@Test
	public void firstProfileIsSavedAndReadBack() throws Exception {
		// This phone number is registered straight on the server, so the login screen finds an
		// existing account that has no profile yet and moves on to SimpleInformationActivity.
		String phone = "13900008601";
		registerOnServer(phone, "secret6");
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, R.id.et_user_name, phone);
		type(login, R.id.et_pass_word, "secret6");
		login.findViewById(R.id.bt_login).performClick();
		SimpleInformationActivity profile = Screens.next(login, SimpleInformationActivity.class);

		// the app's own check: no portrait yet
		type(profile, R.id.et_name, "新球员8601");
		// With only a name filled in, finish is refused on the device before any request is sent,
		// so the latest toast is the missing-portrait message.
		profile.findViewById(R.id.bt_finish).performClick();
		assertEquals(profile.getString(R.string.msg_validation_no_portrait), ShadowToast.getTextOfLatestToast());

		// portrait: pick a picture from the gallery, the crop app crops it
		profile.findViewById(R.id.ll_portrait).performClick();
		// The portrait row opens a dialog with a list. Item 1 is the choice that goes to the
		// gallery, as the ACTION_CHOOSER assertion below shows.
		ListView options = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lvArrayItems);
		options.performItemClick(options.getChildAt(1), 1, 1);
		Intent pickRequest = Shadows.shadowOf(profile).getNextStartedActivityForResult().intent;
		// Robolectric only records started activities and never launches them, so the recorded
		// intent is replayed into a real DidaGetPictureUtilActivity.
		DidaGetPictureUtilActivity picker = Robolectric.buildActivity(DidaGetPictureUtilActivity.class, pickRequest).setup().get();
		Intent gallery = Shadows.shadowOf(picker).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_CHOOSER, gallery.getAction());
		// The gallery result points at the PNG that picture() writes to the cache directory, so
		// the picker has a real file to pass on to the crop step.
		Shadows.shadowOf(picker).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture(profile))));
		Intent crop = Shadows.shadowOf(picker).getNextStartedActivityForResult().intent;
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		Bitmap cropped = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
		cropped.eraseColor(Color.BLUE);
		// The crop result carries a 200x200 bitmap as the "data" extra. After it the picker must
		// be finishing, and its result code and intent are handed to the profile screen as that
		// screen's activity result.
		Shadows.shadowOf(picker).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", cropped));
		assertTrue(picker.isFinishing());
		Shadows.shadowOf(profile).receiveResult(pickRequest, Shadows.shadowOf(picker).getResultCode(), Shadows.shadowOf(picker).getResultIntent());

		// gender: 女
		profile.findViewById(R.id.tv_sex).performClick();
		// Item 0 of the gender dialog must set the label to 女 and, in the saved Contact further
		// down, gender 0.
		AlertDialog sexes = ShadowAlertDialog.getLatestAlertDialog();
		Shadows.shadowOf(sexes).clickOnItem(0);
		assertEquals("女", ((TextView) profile.findViewById(R.id.tv_sex)).getText().toString());

		// the session has ended on the server: the refused save takes its waiting dialog down
		RestClient.getUserApiService().logout(SPUtil.getObject("1019", User.class).getToken(), new RequestEmpty())
				.toBlocking().first();
		// The token was ended on the server just above, so this save is refused. The stored User
		// must be cleared, and the waiting dialog opened for the save must no longer be showing
		// once the main looper settles.
		profile.findViewById(R.id.bt_finish).performClick();
		Dialog waiting = ShadowDialog.getLatestDialog();
		Screens.waitUntil(() -> SPUtil.getObject("1019", User.class) == null);
		Screens.settle();
		assertFalse(waiting.isShowing());
		// Logging in again stores a fresh token. The profile screen stays open and keeps its
		// portrait, name and gender, so the next finish can succeed.
		Session.logIn(phone, "secret6");

		profile.findViewById(R.id.bt_finish).performClick();
		// The save counts as done once the stored Contact has the new display name. A 200 from its
		// picture URL shows that the cropped portrait reached the server.
		Screens.waitUntil(() -> "新球员8601".equals(SPUtil.getObject("1021", Contact.class).getDisplayName()));
		Contact me = SPUtil.getObject("1021", Contact.class);
		assertEquals(0, me.getGender());
		assertEquals(200, status(me.getPictureUrl()));
		Dialog done = ShadowDialog.getLatestDialog();
		assertEquals("编辑成功", ((TextView) done.findViewById(R.id.tvMsg)).getText().toString());
		done.findViewById(R.id.tvOkBtn).performClick();
		Screens.next(profile, MainTabActivity.class);
	}

	/** A QQ account without a phone: the gate (Settings, change password) asks to bind one; bound, then it logs in. */
	@Test
	public void bindPhoneWhereTheGateAsks() throws Exception {
		String phone = "13900008701";
		// Logging out of TencentManager first means the QQ login below creates an account the app
		// has not met before, with no phone bound.
		TencentManager.getInstance().logout(RuntimeEnvironment.getApplication()); // a QQ account new to the app
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.iv_qq).performClick();
		// The QQ login finishes asynchronously, so the test waits until a Contact is stored.
		Screens.waitUntil(() -> SPUtil.getObject("1021", Contact.class) != null);
		assertFalse(SPUtil.getObject("1021", Contact.class).isBinded());

		SettingActivity settings = settingsFromMain();
		settings.findViewById(R.id.tv_change_password).performClick();
		// Because the account has no bound phone, the change-password entry opens the bind screen
		// and not ChangePasswordActivity.
		CompleteUserInfoActivity bind = Screens.next(settings, CompleteUserInfoActivity.class);
		type(bind, R.id.etPhone, phone);
		bind.findViewById(R.id.btnGetVerify).performClick();
		// The bind screen asks for verification type 2. code() gives null until the server has
		// issued a code, so waitUntil keeps polling.
		Screens.waitUntil(() -> code(phone, 2) != null);
		type(bind, R.id.etPassword, "bound77");
		bind.findViewById(R.id.btnRegister).performClick();
		// Submitting without a code is refused on the device with a toast, and no request is sent.
		assertEquals("请输入验证码", ShadowToast.getTextOfLatestToast());
		type(bind, R.id.etVerifyCode, code(phone, 2));
		bind.findViewById(R.id.btnRegister).performClick();
		Screens.waitUntil(bind::isFinishing);
		Contact me = SPUtil.getObject("1021", Contact.class);
		assertTrue(me.isBinded());
		assertEquals(phone, me.getPhone());
		assertEquals(phone, SPUtil.getObject("1019", User.class).getUserName());
		assertNull(SPUtil.getObject("1019", User.class).getPassword()); // the typed password is not kept
		// the points for binding are shown
		assertTrue(Screens.text(ShadowToast.getLatestToast().getView()).contains("汗水 +20"));

		// Removing the stored User makes Session.logIn log in again by phone and password. The
		// matching Contact id shows that the phone login reaches the account first made through
		// QQ.
		SPUtil.remove("1019");
		Session.logIn(phone, "bound77");
		assertEquals(me.getId(), SPUtil.getObject("1021", Contact.class).getId());
	}

	/** Change the login password from Settings; the server checks the old one. */
	@Test
	public void changeLoginPassword() throws Exception {
		String phone = "13900008801";
		registerOnServer(phone, "oldpw88");
		Session.logIn(phone, "oldpw88");
		SettingActivity settings = settingsFromMain();
		settings.findViewById(R.id.tv_change_password).performClick();
		ChangePasswordActivity change = Screens.next(settings, ChangePasswordActivity.class);

		// the app's check: confirmation differs
		type(change, R.id.et_old_password, "oldpw88");
		type(change, R.id.et_new_password, "newpw88");
		type(change, R.id.et_confirm_password, "newpw89");
		change.findViewById(R.id.bt_submit).performClick();
		// The confirmation check runs on the device, so the toast is already there and no wait is
		// needed.
		assertEquals("两次输入的密码不一致", ShadowToast.getTextOfLatestToast());
		// the server's refusal: a wrong old password
		type(change, R.id.et_old_password, "wrongpw");
		// Only the old password and the confirmation change here. The new-password field still
		// holds newpw88 from before, so the device checks pass and the server judges the old
		// password.
		type(change, R.id.et_confirm_password, "newpw88");
		change.findViewById(R.id.bt_submit).performClick();
		Screens.waitUntil(() -> "输入有误，请重新输入！".equals(ShadowToast.getTextOfLatestToast()));
		// A refusal from the server leaves the screen open for another try.
		assertFalse(change.isFinishing());

		type(change, R.id.et_old_password, "oldpw88");
		change.findViewById(R.id.bt_submit).performClick();
		Screens.waitUntil(change::isFinishing);
		assertEquals("密码修改成功", ShadowToast.getTextOfLatestToast());

		// Both stored entries are cleared, so the login below has to use the new password instead
		// of a kept session.
		SPUtil.remove("1019");
		SPUtil.remove("1021");
		Session.logIn(phone, "newpw88");
		assertEquals(phone, SPUtil.getObject("1021", Contact.class).getPhone());
	}

	/** OutOfDataService's action opens OutOfDataActivity, whose button logs out. */
	@Test
	public void forcedLogoutScreen() throws Exception {
		Session.logIn();
		String token = SPUtil.getObject("1019", User.class).getToken();
		Application app = RuntimeEnvironment.getApplication();
		// startActionOut only starts the service. Robolectric records that intent, so the test
		// builds the service and calls onStartCommand by hand with the same intent.
		OutOfDataService.startActionOut(app);
		Intent action = Shadows.shadowOf(app).getNextStartedService();
		OutOfDataService service = Robolectric.buildService(OutOfDataService.class, action).create().get();
		service.onStartCommand(action, 0, 1);
		// The lambda can only capture effectively final locals, so a one-slot array keeps the
		// intent it took. getNextStartedActivity removes each intent it returns, so the one taken
		// must be kept.
		Intent[] opened = new Intent[1];
		Screens.waitUntil(() -> (opened[0] = Shadows.shadowOf(app).getNextStartedActivity()) != null);
		assertEquals(OutOfDataActivity.class.getName(), opened[0].getComponent().getClassName());

		OutOfDataActivity out = Robolectric.buildActivity(OutOfDataActivity.class, opened[0]).setup().get();
		assertEquals(out.getString(R.string.str_out), ((TextView) out.findViewById(R.id.tv_out_msg)).getText().toString());
		out.findViewById(R.id.tv_out_ok).performClick();
		// Both stored entries are cleared as soon as the OK button is clicked.
		assertNull(SPUtil.getObject("1019", User.class));
		assertNull(SPUtil.getObject("1021", Contact.class));
		// The old token getting 401 from the profile endpoint shows that the server also ended the
		// session. waitUntil polls because that happens later.
		Screens.waitUntil(() -> status(System.getProperty("dida.baseUrl") + "/profiles.apps/api/myProfile", token) == 401);
		// The IM client must also end up disconnected.
		assertEquals(RongIMClient.ConnectionStatusListener.ConnectionStatus.DISCONNECTED,
				RongIMClient.getInstance().getCurrentConnectionStatus());
	}

	// ---- helpers

	/** The settings screen, reached from the main screen's Me page. */
	static SettingActivity settingsFromMain() {
		MainTabActivity main = Screens.launchMain();
		main.findViewById(R.id.rbMe).performClick();
		Screens.settle();
		// Page 4 is the fragment that the rbMe click shows. Its view holds the settings row.
		Screens.page(main, 4).getView().findViewById(R.id.rlSetting).performClick();
		return Screens.next(main, SettingActivity.class);
	}

	private static File picture(Activity a) throws Exception {
		// Draws a 320x240 all-red bitmap and writes it as PNG at quality 100 under a fixed cache
		// name. Each call overwrites the earlier file.
		Bitmap b = Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888);
		b.eraseColor(Color.RED);
		File f = new File(a.getCacheDir(), "gallery-portrait.png");
		try (FileOutputStream out = new FileOutputStream(f)) {
			b.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return f;
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/**
	 * Any failure while asking ServerAdmin, such as no code issued yet, becomes null, so waitUntil
	 * can keep polling.
	 */
	private static String code(String phone, int type) {
		try {
			return ServerAdmin.verifyCode(phone, type);
		} catch (Exception e) {
			return null;
		}
	}

	private static int status(String url) {
		return status(url, null);
	}

	private static int status(String url, String token) {
		try {
			// Returns only the status code of a plain request. A token, when given, is sent as-is
			// in the Authorization header. A connection error becomes an IllegalStateException and
			// fails the test.
			HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
			if (token != null) {
				c.setRequestProperty("Authorization", token);
			}
			return c.getResponseCode();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** An account made beforehand, through the server's own register call. */
	private static void registerOnServer(String phone, String password) throws Exception {
		// Registration uses verify type 0, both for asking the code and for reading it back. The
		// password goes out as DidaSecurityUtils.encryptSha of the plain text.
		RequestVerifyCode ask = new RequestVerifyCode();
		ask.setCellphone(phone);
		ask.setVerifyType(0);
		RestClient.getUserApiService().requestVerifyCode(null, ask).toBlocking().first();
		RequestRegisterOrReset reg = new RequestRegisterOrReset();
		reg.setCellphone(phone);
		reg.setPassword(DidaSecurityUtils.encryptSha(password));
		reg.setVerifyCode(ServerAdmin.verifyCode(phone, 0));
		RestClient.getUserApiService().register(reg).toBlocking().first();
	}
}

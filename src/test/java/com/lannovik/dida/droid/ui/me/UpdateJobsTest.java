/*
 * Tests the app's self-update against the live server. A release is posted through an admin route
 * and always removed in `finally`. The test then drives the update helper through a download on
 * Wi-Fi, an offer on the next start and an install, and finally a rejection when the package's
 * signer no longer matches the installed app's. Reflection resets and reads the helper's static
 * state, because that state would otherwise outlive a single test. The shadow package manager
 * supplies both the installed signature and what the downloaded file appears to contain.
 */
package com.lannovik.dida.droid.ui.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lannovik.dida.droid.DidaTestRunner;
import com.lannovik.dida.droid.R;
import com.lannovik.dida.droid.Screens;
import com.lannovik.dida.droid.activity.MainTabActivity;
import com.lannovik.dida.droid.util.SPUtil;
import com.lannovik.dida.droid.util.UpdateAppUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipFile;

/** Updating the app to the release the server offers. */
@RunWith(DidaTestRunner.class)
public class UpdateJobsTest {

	/**
	 * Two distinct signers: `OURS` is given to the installed app, and `FOREIGN` later to the
	 * package file, so the two no longer match.
	 */
	private static final Signature OURS = new Signature("3082010a0282010100c0ffee");
	private static final Signature FOREIGN = new Signature("3082010a0282010100baddad");

	/**
	 * A newer release on the server is fetched at the start (on Wi-Fi), offered with its news at the next start and
	 * installed; a package signed by someone else is thrown away instead.
	 */
	@Test
	public void newerReleaseIsDownloadedOfferedAndInstalled() throws Exception {
		// The id is kept so that the `finally` block can delete this release even when an
		// assertion fails.
		long release = addRelease("{\"deviceType\":0,\"internalVersion\":\"2\",\"versionName\":\"1.1\",\"newFeatures\":\"更快的比分直播;新的球衣商城\"}");
		try {
			// Clears the helper's static instance, so this start behaves like a new process.
			freshProcess();
			onWifi();
			Application app = RuntimeEnvironment.getApplication();
			ShadowPackageManager pm = Shadows.shadowOf(app.getPackageManager());
			// Gives the installed app its signer, so a downloaded file can be compared with it.
			pm.getInternalMutablePackageInfo(app.getPackageName()).signatures = new Signature[] {OURS};

			// the first start fetches the release's package from the server
			Screens.launchMain();
			File apk = new File(downloadDir(), "huoxinlanqiu.apk");
			Screens.waitUntil(apk::exists);
			// Preference `1004` is true once the package is downloaded and false after the package
			// is rejected.
			assertTrue(SPUtil.getBoolean("1004"));
			assertTrue(manifestOf(apk).contains("versionName=\"1.1\""));
			// Makes the downloaded file appear signed by the same signer as the installed app.
			pm.setPackageArchiveInfo(apk.getAbsolutePath(), archive(app.getPackageName(), OURS));

			// the next start offers it with the release's news; the user takes it
			MainTabActivity main = Screens.launchMain();
			// Picks the visible dialog with an update message. `get()` fails the test when no
			// offer is showing.
			Dialog offer = ShadowDialog.getShownDialogs().stream()
					.filter(d -> d.isShowing() && d.findViewById(R.id.update_message) != null).findFirst().get();
			// The release's `newFeatures` are split at ';' into lines: "更快的比分直播;新的球衣商城" shows as
			// two lines.
			assertEquals("更快的比分直播\n新的球衣商城", ((TextView) offer.findViewById(R.id.update_message)).getText().toString().trim());
			offer.findViewById(R.id.update_sure).performClick();
			Intent install = Shadows.shadowOf(app).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, install.getAction());
			assertEquals("application/vnd.android.package-archive", install.getType());
			// The install intent points at the downloaded file itself.
			assertEquals(apk.getAbsolutePath(), install.getData().getPath());
			assertFalse(offer.isShowing());

			// the settings' version row offers it too; a package signed by another is deleted, nothing installed
			pm.setPackageArchiveInfo(apk.getAbsolutePath(), archive(app.getPackageName(), FOREIGN));
			main.findViewById(R.id.rbMe).performClick();
			Screens.page(main, MainTabActivity.TAB_ME).getView().findViewById(R.id.rlSetting).performClick();
			SettingActivity settings = Screens.next(main, SettingActivity.class);
			TextView version = (TextView) settings.findViewById(R.id.tvVersion);
			Screens.waitUntil(() -> "立即更新到最新版本".contentEquals(version.getText()));
			version.performClick();
			// Rejecting the package starts no installer, deletes the file and clears the flag.
			assertNull(Shadows.shadowOf(app).getNextStartedActivity());
			assertFalse(apk.exists());
			assertFalse(SPUtil.getBoolean("1004"));
		} finally {
			removeRelease(release);
		}
	}

	// ---- helpers

	/** The app's update helper lives for its process; here a test starts a new one. */
	private static void freshProcess() throws Exception {
		// Setting the static field to null drops the helper instance that the earlier test
		// activity created.
		Field instance = UpdateAppUtils.class.getDeclaredField("updateApp");
		instance.setAccessible(true);
		instance.set(null, null);
	}

	/** Where the update helper saves the package. */
	private static File downloadDir() throws Exception {
		// Reads the helper's static folder, so the test looks exactly where the download lands.
		Field dir = UpdateAppUtils.class.getDeclaredField("FILE_DIR");
		dir.setAccessible(true);
		return (File) dir.get(null);
	}

	private static String manifestOf(File apk) throws Exception {
		// Reads the manifest entry of the zip as UTF-8 text. Both the zip and the stream are
		// closed on exit.
		try (ZipFile zip = new ZipFile(apk); InputStream in = zip.getInputStream(zip.getEntry("AndroidManifest.xml"))) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	/** What the system reads from a package file: its name and signer. */
	private static PackageInfo archive(String packageName, Signature signer) {
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		info.signatures = new Signature[] {signer};
		return info;
	}

	private static void onWifi() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// Makes the active network a connected Wi-Fi network, which is the condition under which
		// the release is fetched at start.
		Shadows.shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
	}

	/** A release the operators put up on the server (test-only admin route); returns its id. */
	private static long addRelease(String json) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("dida.baseUrl") + "/_admin/releaseHistory").openConnection();
		c.setRequestMethod("POST");
		// `setDoOutput` is required before a request body can be written.
		c.setDoOutput(true);
		try (OutputStream out = c.getOutputStream()) {
			out.write(json.getBytes(StandardCharsets.UTF_8));
		}
		// Reading the reply sends the request. The new release's id is `items[0].id`.
		try (InputStream in = c.getInputStream()) {
			JsonObject answer = JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
			return answer.getAsJsonArray("items").get(0).getAsJsonObject().get("id").getAsLong();
		}
	}

	private static void removeRelease(long id) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("dida.baseUrl") + "/_admin/releaseHistory/" + id).openConnection();
		c.setRequestMethod("DELETE");
		// `getResponseCode` sends the DELETE, and anything other than 200 fails the test.
		assertEquals(200, c.getResponseCode());
	}
}

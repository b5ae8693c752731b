/*
 * Drives the app's picture-picking activity through three flows: album with crop, camera with
 * crop, and album multi-select. The test plays the system's chooser, camera and crop screens
 * itself. It reads each intent the activity starts for a result and answers it with receiveResult.
 * The album flows need PhoneMediaStore.install() before addToGallery, so that content URIs resolve
 * to real JPEG files in external storage. Before each test, DidaStorageUtils's static folder flags
 * are reset so the app creates its folders again. The portrait test then saves the profile and
 * checks that the server serves the new picture URL.
 */
package com.lannovik.dida.droid.util;

import static com.lannovik.dida.droid.Session.newPhone;
import static com.lannovik.dida.droid.Session.registerAndLogIn;
import static com.lannovik.dida.droid.ui.me.MeJobsTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.lannovik.dida.droid.DidaTestRunner;
import com.lannovik.dida.droid.R;
import com.lannovik.dida.droid.Screens;
import com.lannovik.dida.droid.bean.Contact;
import com.lannovik.dida.droid.ui.album.PhotoUpImageItem;
import com.lannovik.dida.droid.ui.album.PictureFromAlbumActivity;
import com.lannovik.dida.droid.ui.me.MyProfileActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import javax.imageio.ImageIO;

/** Picking a photo: album with crop (the profile portrait), camera with crop, album multi-select. */
@RunWith(DidaTestRunner.class)
public class PictureJobsTest {

	/**
	 * The host clears the app's files before each test while this process lives on; a phone's app starts
	 * a new process after that, with the storage helper's "folders made" flags unset.
	 */
	@Before
	public void freshProcessStorage() throws Exception {
		// The flags are private static booleans, so they are reached by reflection and set with a
		// null target. If either field is renamed, NoSuchFieldException fails every test in this
		// class.
		for (String flag : new String[]{"isExternalCreated", "isInternalCreated"}) {
			Field f = DidaStorageUtils.class.getDeclaredField(flag);
			f.setAccessible(true);
			f.setBoolean(null, false);
		}
	}

	// The profile portrait from the phone's album, cropped by the system's crop screen, saved to the server.
	@Test
	public void portraitFromTheAlbumIsCroppedAndSaved() throws Exception {
		// The provider must be registered before addToGallery, because the insert goes through the
		// resolver to whatever provider holds MediaStore.AUTHORITY.
		PhoneMediaStore.install();
		Uri inGallery = addToGallery(photo("DCIM/Camera/IMG_0001.jpg", 800, 600));
		registerAndLogIn(newPhone());
		// The stored contact's picture URL is read before any change, so the later assertNotEquals
		// proves that saving replaced it.
		String before = SPUtil.getObject("1021", Contact.class).getPictureUrl();
		MyProfileActivity profile = Robolectric.buildActivity(MyProfileActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), MyProfileActivity.class)).setup().get();
		((EditText) profile.findViewById(R.id.etName)).setText("相册头像");

		profile.findViewById(R.id.llPortrait).performClick();
		// The portrait click opens a list dialog. Asserting item 1's text makes a reordering of
		// the options fail here rather than in a later step.
		ListView options = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lvArrayItems);
		assertEquals("从相册选择", text(options.getAdapter().getView(1, null, options), R.id.tvItem));
		options.performItemClick(null, 1, 1);
		// Robolectric does not start activities. The test takes the intent the profile started
		// with request code 1003 and builds the picker from that same intent.
		IntentForResult toPicker = Shadows.shadowOf(profile).getNextStartedActivityForResult();
		assertEquals(1003, toPicker.requestCode);
		DidaGetPictureUtilActivity picker = Robolectric.buildActivity(DidaGetPictureUtilActivity.class, toPicker.intent).setup().get();

		// the system's chooser: the user picks the photo in the gallery
		IntentForResult chooser = Shadows.shadowOf(picker).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());
		Intent getContent = chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_GET_CONTENT, getContent.getAction());
		assertEquals("image/*", getContent.getType());
		// The result carries the gallery row's URI, as a gallery app would return it. The picker
		// must pass that URI on to the crop screen unchanged, as the next assertions check.
		Shadows.shadowOf(picker).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(inGallery));

		// the system's crop screen gets the picked photo and answers with the 200x200 crop
		IntentForResult crop = Shadows.shadowOf(picker).getNextStartedActivityForResult();
		assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
		assertEquals(inGallery, crop.intent.getData());
		// The crop is requested at 200 pixels wide, so the test answers with a 200x200 bitmap in
		// the "data" extra.
		assertEquals(200, crop.intent.getIntExtra("outputX", 0));
		Bitmap cropped = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
		Shadows.shadowOf(picker).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra("data", cropped));
		assertTrue(picker.isFinishing());
		Intent picked = Shadows.shadowOf(picker).getResultIntent();
		assertEquals(Activity.RESULT_OK, Shadows.shadowOf(picker).getResultCode());
		// The picker writes the returned bitmap to a file and hands back that file's path, not the
		// bitmap.
		assertTrue(new File(picked.getStringExtra(DidaGetPictureUtilActivity.RESULT_KEY_SAVED_FILE_PATH)).exists());

		// The original request intent is passed back so the profile can match this result to
		// request code 1003.
		Shadows.shadowOf(profile).receiveResult(toPicker.intent, Activity.RESULT_OK, picked);
		profile.findViewById(R.id.tvSaveProfile).performClick();
		// Saving goes over the network without blocking, so the test polls until a dialog appears
		// containing the update-succeeded text.
		Screens.waitUntil(() -> ShadowDialog.getLatestDialog() != null
				&& Screens.text(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("更新成功"));
		String portrait = SPUtil.getObject("1021", Contact.class).getPictureUrl();
		assertNotEquals(before, portrait);
		// The new URL must actually be served by the server (HTTP 200), not merely stored locally.
		HttpURLConnection served = (HttpURLConnection) new URL(portrait).openConnection();
		assertEquals(200, served.getResponseCode());
	}

	// A photo from the camera, cropped; when the crop screen hands back no picture the app scales the
	// shot to the crop size itself. A cancelled shot gives nothing.
	@Test
	public void cameraShotIsCropped() throws Exception {
		// With param_type 1001 the picker starts the camera directly, without the chooser, as the
		// next assertion checks.
		Intent asTheDialogSendsIt = new Intent(RuntimeEnvironment.getApplication(), DidaGetPictureUtilActivity.class)
				.putExtra("param_type", 1001);
		DidaGetPictureUtilActivity picker = Robolectric.buildActivity(DidaGetPictureUtilActivity.class, asTheDialogSendsIt).setup().get();
		IntentForResult camera = Shadows.shadowOf(picker).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		// The camera is told where to write through EXTRA_OUTPUT. The test writes a 1200x900 JPEG
		// at that path and returns null data, as a camera app does when given an output file.
		Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		File shot = new File(output.getPath());
		writeJpeg(shot, 1200, 900); // the camera app writes the photo where it was asked to
		Shadows.shadowOf(picker).receiveResult(camera.intent, Activity.RESULT_OK, null);

		IntentForResult crop = Shadows.shadowOf(picker).getNextStartedActivityForResult();
		assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
		assertEquals(output, crop.intent.getData());
		// An empty result has no "data" bitmap. The app must then decode the 1200x900 shot and
		// scale it to 200x200 itself, which the decoded bounds below confirm.
		Shadows.shadowOf(picker).receiveResult(crop.intent, Activity.RESULT_OK, new Intent());
		assertEquals(Activity.RESULT_OK, Shadows.shadowOf(picker).getResultCode());
		String saved = Shadows.shadowOf(picker).getResultIntent().getStringExtra(DidaGetPictureUtilActivity.RESULT_KEY_SAVED_FILE_PATH);
		BitmapFactory.Options size = new BitmapFactory.Options();
		size.inJustDecodeBounds = true;
		// With inJustDecodeBounds only outWidth and outHeight are filled in; no pixels are loaded.
		BitmapFactory.decodeFile(saved, size);
		assertEquals(200, size.outWidth);
		assertEquals(200, size.outHeight);

		// A second picker is built from the same intent. Cancelling its camera must finish it with
		// RESULT_CANCELED and start no crop.
		DidaGetPictureUtilActivity cancelled = Robolectric.buildActivity(DidaGetPictureUtilActivity.class, asTheDialogSendsIt).setup().get();
		IntentForResult again = Shadows.shadowOf(cancelled).getNextStartedActivityForResult();
		Shadows.shadowOf(cancelled).receiveResult(again.intent, Activity.RESULT_CANCELED, null);
		assertTrue(cancelled.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, Shadows.shadowOf(cancelled).getResultCode());
	}

	// Several photos from the app's own album screen, at most the caller's count; each comes back as a
	// smaller copy.
	@Test
	public void severalPhotosFromTheAlbum() throws Exception {
		PhoneMediaStore.install();
		File first = photo("DCIM/Camera/IMG_0101.jpg", 1600, 1200);
		File second = photo("DCIM/Camera/IMG_0102.jpg", 640, 480);
		File third = photo("Pictures/IMG_0103.jpg", 300, 300);
		// The photos are added in order, and addToGallery's counter gives each a larger
		// date_added. The third photo is therefore the newest, and the album lists it first.
		addToGallery(first);
		addToGallery(second);
		addToGallery(third);
		// as showGetImageOptionDialog sends it for a dynamic with room for two photos
		Intent asTheDialogSendsIt = new Intent(RuntimeEnvironment.getApplication(), DidaGetPictureUtilActivity.class)
				.putExtra("param_type", 1002).putExtra("param_target_width", 100).putExtra("param_target_height", 100)
				.putExtra("param_add_picture_max_count", 2);
		DidaGetPictureUtilActivity picker = Robolectric.buildActivity(DidaGetPictureUtilActivity.class, asTheDialogSendsIt).setup().get();
		IntentForResult toAlbum = Shadows.shadowOf(picker).getNextStartedActivityForResult();
		assertEquals(PictureFromAlbumActivity.class.getName(), toAlbum.intent.getComponent().getClassName());
		PictureFromAlbumActivity album = Robolectric.buildActivity(PictureFromAlbumActivity.class, toAlbum.intent).setup().get();
		GridView grid = (GridView) album.findViewById(R.id.gv_pictures);
		// The album loads its list without blocking, so the test waits for the adapter before
		// counting rows.
		Screens.waitUntil(() -> grid.getAdapter() != null);
		assertEquals(3, grid.getAdapter().getCount());
		// The grid has no window to lay it out. Measuring and laying it out at 1080x1920 creates
		// the child views that getChildAt returns.
		grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
		grid.layout(0, 0, 1080, 1920);

		// newest first: the third, then the second; a third pick is over the count
		grid.getChildAt(0).performClick();
		grid.getChildAt(1).performClick();
		assertEquals("2", text(album.getWindow().getDecorView(), R.id.tv_choose_num));
		// A third pick with a limit of 2 is refused with a dialog, and the counter stays at 2.
		grid.getChildAt(2).performClick();
		Dialog refused = ShadowDialog.getLatestDialog();
		assertEquals("最多只能选择2张图片", text(refused.getWindow().getDecorView(), R.id.tvMsg));
		assertEquals("2", text(album.getWindow().getDecorView(), R.id.tv_choose_num));
		album.findViewById(R.id.llSubmit).performClick();
		assertTrue(album.isFinishing());

		// The album's result is forwarded to the picker under the same request intent, as the
		// framework would deliver it.
		Shadows.shadowOf(picker).receiveResult(toAlbum.intent, Shadows.shadowOf(album).getResultCode(), Shadows.shadowOf(album).getResultIntent());
		assertEquals(Activity.RESULT_OK, Shadows.shadowOf(picker).getResultCode());
		@SuppressWarnings("unchecked")
		ArrayList<PhotoUpImageItem> photos = (ArrayList<PhotoUpImageItem>) Shadows.shadowOf(picker).getResultIntent()
				.getSerializableExtra(DidaGetPictureUtilActivity.RESULT_KEY_PICTURE_LIST);
		assertEquals(2, photos.size());
		for (PhotoUpImageItem p : photos) {
			File copy = new File(p.getImagePath());
			assertTrue(copy.exists());
			// Each returned path must be a new file, not one of the originals. This shows the
			// picker made copies; their size is not checked.
			assertFalse(copy.equals(first) || copy.equals(second) || copy.equals(third));
		}
	}

	// ---- helpers ----

	/** A JPEG the size given, in the phone's shared storage. */
	private static File photo(String path, int width, int height) throws Exception {
		// The file is placed under Robolectric's external storage directory, so the _data path
		// points at a file that really exists.
		File f = new File(Environment.getExternalStorageDirectory(), path);
		writeJpeg(f, width, height);
		return f;
	}

	private static void writeJpeg(File f, int width, int height) throws Exception {
		f.getParentFile().mkdirs();
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		// Draws one diagonal of pixels at (x, x*height/width). For 800x600, x=400 gives y=300.
		// Because x < width, y always stays below height.
		for (int x = 0; x < width; x++) {
			image.setRGB(x, x * height / width, 0xff8800);
		}
		// ImageIO.write returns false when no writer handles "jpg", so the assertion catches a
		// file that was never written.
		assertTrue(ImageIO.write(image, "jpg", f));
	}

	/**
	 * A static counter that is never reset, so it keeps growing across tests and only ever adds to
	 * later timestamps.
	 */
	private static int added;

	/** The photo's row in the media store, as the phone's camera or downloads put it there. */
	private static Uri addToGallery(File photo) {
		ContentValues row = new ContentValues();
		row.put(MediaStore.Images.Media.DATA, photo.getAbsolutePath());
		row.put(MediaStore.Images.Media.DISPLAY_NAME, photo.getName());
		row.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
		// DATE_ADDED is in seconds. Rows added within the same second still get distinct, rising
		// values: with the counter at 0, three calls at second t give t, t+1 and t+2.
		row.put(MediaStore.Images.Media.DATE_ADDED, System.currentTimeMillis() / 1000 + added++);
		// Returns PhoneMediaStore's item URI, which ends with the new row's _id.
		return RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row);
	}
}

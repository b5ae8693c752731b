/*
 * Drives ImageViewerActivity under Robolectric with intents shaped like the two screens that open
 * it, then reads back its label, pager, dialogs, toasts and result. The first test pages to the
 * first picture, saves it with a long press, and compares the saved file with a fresh download of
 * the same URL from the server. The second test flips the checkbox and reads the selection array
 * that comes back in the result intent. shownPage finds the page on screen by its scroll offset,
 * because the pager keeps neighbouring pages attached as children too.
 */
package com.lannovik.dida.droid.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.lannovik.dida.droid.DidaTestRunner;
import com.lannovik.dida.droid.R;
import com.lannovik.dida.droid.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/** Pictures full screen: paging through them, saving one to the phone, and the picker preview. */
@RunWith(DidaTestRunner.class)
// pictures are decoded for real (Fresco reuses bitmaps, which the default graphics shadows do not)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageViewerJobsTest {

	// A club history's pictures (as FragmentClubHistory opens them) page full screen; a long press
	// on a loaded picture asks, and on yes saves it to the phone's pictures.
	@Test
	public void viewPicturesAndSaveOne() throws IOException {
		// The server base URL comes from a system property; if it is unset, the string
		// concatenation gives URLs starting with "null".
		String base = System.getProperty("dida.baseUrl");
		String[] photos = {base + "/files/seed/history1.png", base + "/files/seed/history2.png"};
		Intent fromClubHistory = new Intent(RuntimeEnvironment.getApplication(), ImageViewerActivity.class);
		fromClubHistory.putExtra("param_urls", photos);
		// Index 1 opens on the second picture, which is why the label reads "2/2" before the pager
		// is touched.
		fromClubHistory.putExtra("param_index", 1);
		fromClubHistory.putExtra("preview_url", photos);
		fromClubHistory.putExtra("param_is_dynamic", true);
		ImageViewerActivity viewer = Robolectric.buildActivity(ImageViewerActivity.class, fromClubHistory).setup().get();

		TextView label = (TextView) viewer.findViewById(R.id.viewpager_tvPositionLabel);
		assertEquals("2/2", label.getText().toString());
		ViewPager pager = (ViewPager) viewer.findViewById(R.id.view_pager);
		// Moving the pager updates the label to "1/2", so the label follows the pager's current
		// item and not the starting index.
		pager.setCurrentItem(0);
		assertEquals("1/2", label.getText().toString());

		// The page is looked up after moving to item 0, so the long press and the saved bytes
		// belong to photos[0].
		View picture = shownPage(pager);
		// the long press is offered once the picture has loaded
		Screens.waitUntil(picture::isLongClickable);
		// The click is made only after the wait above, because the long press is not offered
		// before the picture has loaded.
		picture.performLongClick();
		Dialog ask = ShadowDialog.getLatestDialog();
		assertEquals("保存图片到手机？", ((TextView) ask.findViewById(R.id.tvMsg)).getText().toString());
		ask.findViewById(R.id.tvOkBtn).performClick();
		Screens.waitUntil(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("图片已保存到"));
		// The saved directory is the toast text after its fixed prefix; the text before the path
		// is cut off by the prefix's length.
		File dir = new File(ShadowToast.getTextOfLatestToast().substring("图片已保存到".length()));
		File[] saved = dir.listFiles();
		// This expects the directory to hold exactly one file, the one just saved.
		assertEquals(1, saved.length);
		// the first picture's bytes, as the server holds them
		assertArrayEquals(download(photos[0]), readAll(saved[0]));
	}

	// The picker's preview, as CreateDynamic opens it: a picture unticked there comes back unselected.
	@Test
	public void previewReturnsWhichPicturesStaySelected() {
		String base = System.getProperty("dida.baseUrl");
		String[] picked = {base + "/files/seed/p1.png", base + "/files/seed/p2.png", base + "/files/seed/p3.png"};
		Intent fromCreateDynamic = new Intent(RuntimeEnvironment.getApplication(), ImageViewerActivity.class);
		fromCreateDynamic.putExtra("param_urls", picked);
		fromCreateDynamic.putExtra("param_index", 1);
		fromCreateDynamic.putExtra("preview_url", picked);
		// False is what selects the picker preview tested here; the first test passes true.
		fromCreateDynamic.putExtra("param_is_dynamic", false);
		ImageViewerActivity viewer = Robolectric.buildActivity(ImageViewerActivity.class, fromCreateDynamic).setup().get();

		CheckBox keep = (CheckBox) viewer.findViewById(R.id.check_item);
		// The box starts ticked for the shown picture (index 1); the click unticks it, so position
		// 1 comes back false.
		assertTrue(keep.isChecked());
		keep.performClick();
		ViewPager pager = (ViewPager) viewer.findViewById(R.id.view_pager);
		// Tapping the shown picture ends the preview and returns the selection as the result.
		shownPage(pager).performClick();
		assertTrue(viewer.isFinishing());
		assertEquals(Activity.RESULT_OK, Shadows.shadowOf(viewer).getResultCode());
		// The array lines up with param_urls: p1 and p3 stay selected, p2 (unticked) does not.
		assertArrayEquals(new boolean[] {true, false, true},
				Shadows.shadowOf(viewer).getResultIntent().getBooleanArrayExtra(ImageViewerActivity.PICTURE_IS_SELECTED));
	}

	/** The pager's page on screen (the one lying where the pager has scrolled to). */
	private static View shownPage(ViewPager pager) {
		// For example, on page 0 with scrollX 0, the page whose left edge is 0 is returned; its
		// neighbours sit one page width to either side.
		for (int i = 0; i < pager.getChildCount(); i++) {
			if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
				return pager.getChildAt(i);
			}
		}
		// Thrown when no child is aligned with the scroll position, for example while the pager is
		// still between pages.
		throw new AssertionError("no page shown");
	}

	private static byte[] download(String url) throws IOException {
		// A new connection for each call; readAllBytes reads the stream to its end before it is
		// closed.
		try (InputStream in = new URL(url).openStream()) {
			return in.readAllBytes();
		}
	}

	private static byte[] readAll(File f) throws IOException {
		return java.nio.file.Files.readAllBytes(f.toPath());
	}
}

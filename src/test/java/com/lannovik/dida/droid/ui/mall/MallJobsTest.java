/*
 * Tests the mall tab of the main screen against the seeded server: the goods it lists, its banner,
 * and where each tap leads. Views are found in the tree by their text or type and clicked, and the
 * Intent Robolectric records for the next started activity shows where a tap went. One test first
 * posts extra banners through an admin route, so the tab's first load includes them. The
 * tree-search helpers are package-visible and tapBanners is public, so other tests can reuse them.
 */
package com.lannovik.dida.droid.ui.mall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.lannovik.dida.droid.DidaTestRunner;
import com.lannovik.dida.droid.R;
import com.lannovik.dida.droid.Screens;
import com.lannovik.dida.droid.Session;
import com.lannovik.dida.droid.activity.LiveDetailActivity;
import com.lannovik.dida.droid.activity.MainTabActivity;
import com.lannovik.dida.droid.activity.WebActivity;
import com.lannovik.dida.droid.ui.add.customuniforms.CustomUniformsActivity;
import com.lannovik.dida.droid.ui.banner.BannerViewPager;
import com.lannovik.dida.droid.ui.headline.HeadLineDetailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/** The mall tab: its banner, promotion entries and hot sellers, and where they lead. */
@RunWith(DidaTestRunner.class)
public class MallJobsTest {

	/** The mall shows the server's banner, entries and hot sellers; an entry opens the uniforms page, a seller its page. */
	@Test
	public void mallShowsTheServersGoodsAndOpensThem() {
		Session.logIn();
		MainTabActivity main = Screens.launchMain();
		main.findViewById(R.id.rbMessage).performClick();
		// rbMessage selects the page at TAB_MESSAGE, which holds the mall.
		View mall = Screens.page(main, MainTabActivity.TAB_MESSAGE).getView();
		// Waits for both a hot seller and an entry label, since goods and entries may arrive
		// separately.
		Screens.waitUntil(() -> Screens.text(mall).contains("训练背心") && Screens.text(mall).contains("我的订单"));
		List<String> shown = Screens.texts(mall);
		// Screens.texts keeps display order, so the two entries must be the first texts on the
		// page.
		assertEquals(List.of("球衣定制", "我的订单"), shown.subList(0, 2));
		assertTrue(shown.containsAll(List.of("经典款篮球服", "¥99.00", "训练背心", "¥59.00")));
		// the banner: the server's mall banner
		List<Intent> opened = tapBanners(main, mall);
		// Among all banner taps, one must open WebActivity titled with the server's mall banner
		// name.
		assertTrue(opened.stream().anyMatch(i -> i.getComponent().getClassName().equals(WebActivity.class.getName())
				&& "商城活动".equals(i.getStringExtra(WebActivity.KEY_WEB_ACTIVITY_TITLE))));

		// the uniforms entry: the custom uniforms page from the server
		tap(mall, "球衣定制");
		CustomUniformsActivity uniforms = Screens.next(main, CustomUniformsActivity.class);
		WebView page = (WebView) uniforms.findViewById(R.id.wv_content);
		String url = Shadows.shadowOf(page).getLastLoadedUrl();
		// Only the prefix is fixed; the query after the question mark is not checked.
		assertTrue(url, url.startsWith(System.getProperty("dida.baseUrl") + "/clothes/index.html?"));

		// a hot seller: its page, titled with its name
		tap(mall, "训练背心");
		WebActivity seller = Screens.next(main, WebActivity.class);
		assertEquals("训练背心", ((TextView) seller.findViewById(R.id.tvWebActivityTopbarTitle)).getText().toString());
		url = Shadows.shadowOf((WebView) seller.findViewById(R.id.wvWebActivity)).getLastLoadedUrl();
		// The seller link carries browserType=1, item id 102 and an Authorization value whose
		// contents are not checked.
		assertTrue(url, url.startsWith(System.getProperty("dida.baseUrl") + "/clothes/index.html?browserType=1&id=102&Authorization="));
	}

	/** A banner tap opens what its action names: a page, a headline, a live, the uniforms page. */
	@Test
	public void bannerTapsRouteByTheirAction() throws Exception {
		String base = System.getProperty("dida.baseUrl");
		// Three banners of type 4 with different actions: 4 puts a headline id in link, 5 a live
		// id, 6 a page URL.
		addBanners("[{\"bannerType\":4,\"name\":\"头条推荐\",\"pictureUrl\":\"" + base + "/files/seed/b4.png\",\"link\":\"1\",\"action\":4},"
				+ "{\"bannerType\":4,\"name\":\"直播推荐\",\"pictureUrl\":\"" + base + "/files/seed/b5.png\",\"link\":\"7\",\"action\":5},"
				+ "{\"bannerType\":4,\"name\":\"定制推荐\",\"pictureUrl\":\"" + base + "/files/seed/b6.png\",\"link\":\"" + base
				+ "/clothes/index.html?id=101\",\"action\":6}]");
		// The banners are added before the main screen launches so the tab's first load includes
		// them.
		Session.logIn();
		MainTabActivity main = Screens.launchMain();
		main.findViewById(R.id.rbMessage).performClick();
		List<Intent> opened = tapBanners(main, Screens.page(main, MainTabActivity.TAB_MESSAGE).getView());

		assertTrue(opened.stream().anyMatch(i -> is(i, WebActivity.class)
				&& (base + "/clothes/index.html?browserType=1").equals(i.getStringExtra(WebActivity.KEY_WEB_ACTIVITY_URL))));
		// The link string turns into typed extras: 1 as a long detail_id and 7 as an int live_id.
		assertTrue(opened.stream().anyMatch(i -> is(i, HeadLineDetailActivity.class) && i.getLongExtra("detail_id", 0) == 1));
		assertTrue(opened.stream().anyMatch(i -> is(i, LiveDetailActivity.class) && i.getIntExtra("live_id", 0) == 7));
		Intent uniforms = opened.stream().filter(i -> is(i, CustomUniformsActivity.class)).findFirst().get();
		// Action 6 hands the link on unchanged under BANNER_URL.
		assertEquals(base + "/clothes/index.html?id=101", uniforms.getStringExtra(CustomUniformsActivity.BANNER_URL));
		// the uniforms page loads the banner's page from the server
		CustomUniformsActivity page = Robolectric.buildActivity(CustomUniformsActivity.class, uniforms).setup().get();
		// The page appends &browserType=1 because the banner's URL already has a query: ?id=101
		// becomes ?id=101&browserType=1.
		assertEquals(base + "/clothes/index.html?id=101&browserType=1",
				Shadows.shadowOf((WebView) page.findViewById(R.id.wv_content)).getLastLoadedUrl());
	}

	private static boolean is(Intent intent, Class<?> screen) {
		// A null Intent, as from a tap that started nothing, never matches.
		return intent != null && screen.getName().equals(intent.getComponent().getClassName());
	}

	/** Banners the server's operators put up (test-only admin route of the server replacement). */
	private static void addBanners(String json) throws Exception {
		// Posts to the server's /_admin/banners route directly, outside the app.
		HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("dida.baseUrl") + "/_admin/banners").openConnection();
		c.setRequestMethod("POST");
		c.setDoOutput(true);
		try (OutputStream out = c.getOutputStream()) {
			out.write(json.getBytes(StandardCharsets.UTF_8));
		}
		// Reading the response code completes the request; anything but 200 fails the test.
		assertEquals(200, c.getResponseCode());
	}

	/** Taps every page of the mall's banner and returns the screens they opened. */
	public static List<Intent> tapBanners(MainTabActivity main, View mall) {
		// The banner exists only after its data arrives, so the test waits until one appears in
		// the tree.
		Screens.waitUntil(() -> find(mall, BannerViewPager.class) != null);
		BannerViewPager banner = find(mall, BannerViewPager.class);
		List<View> pages = new ArrayList<>();
		for (int p = 0; p < banner.getAdapter().getCount(); p++) {
			// Jumping to each position without animation makes the pager lay out that page;
			// neighbouring pages stay as children too, so duplicates are skipped by identity.
			banner.setCurrentItem(p, false);
			for (int i = 0; i < banner.getChildCount(); i++) {
				if (!pages.contains(banner.getChildAt(i))) {
					pages.add(banner.getChildAt(i));
				}
			}
		}
		List<Intent> opened = new ArrayList<>();
		for (View v : pages) {
			v.performClick();
			// Each click's started activity is taken at once so it pairs with its page; a page
			// that starts nothing adds null.
			opened.add(Shadows.shadowOf(main).getNextStartedActivity());
		}
		return opened;
	}

	@SuppressWarnings("unchecked")
	static <T extends View> T find(View root, Class<T> type) {
		// Depth-first in pre-order: the root itself, then each child in order, and the first match
		// wins.
		if (type.isInstance(root)) {
			return (T) root;
		}
		if (root instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) root;
			for (int i = 0; i < g.getChildCount(); i++) {
				T t = find(g.getChildAt(i), type);
				if (t != null) {
					return t;
				}
			}
		}
		return null;
	}

	static TextView findText(View root, String text) {
		// Compares the trimmed text exactly, so padding spaces are ignored but a longer text does
		// not match.
		if (root instanceof TextView && text.equals(((TextView) root).getText().toString().trim())) {
			return (TextView) root;
		}
		if (root instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) root;
			for (int i = 0; i < g.getChildCount(); i++) {
				TextView t = findText(g.getChildAt(i), text);
				if (t != null) {
					return t;
				}
			}
		}
		return null;
	}

	/** Taps the view showing the text where a user would: the nearest enclosing view that reacts. */
	static void tap(View root, String text) {
		View v = findText(root, text);
		assertNotNull(text, v);
		// Labels often have no listener of their own; climbing through parents reaches the row or
		// card that handles the click, and one such ancestor must exist.
		while (!v.hasOnClickListeners()) {
			v = (View) v.getParent();
		}
		v.performClick();
	}
}

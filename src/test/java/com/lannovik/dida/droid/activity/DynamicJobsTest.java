/*
 * Checks the dynamic feed in MyDynamicActivity against a live server. Helpers register users, post
 * words-only dynamics and praise them through DynamicApiService, and log a user in. The tests then
 * read and tap feed rows. Rows are found by unique text, built fresh from the adapter, and read as
 * fields joined by " | ": the words, the comment count, 赞 and the praise count. Each test also
 * asks the server, and polls with Screens.waitUntil because the loads are asynchronous.
 */
package com.lannovik.dida.droid.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lannovik.dida.droid.DidaTestRunner;
import com.lannovik.dida.droid.R;
import com.lannovik.dida.droid.Screens;
import com.lannovik.dida.droid.Session;
import com.lannovik.dida.droid.bean.Dynamic;
import com.lannovik.dida.droid.rest.RestClient;
import com.lannovik.dida.droid.rest.model.RequestEmpty;
import com.lannovik.dida.droid.rest.service.DynamicApiService;
import com.lannovik.dida.droid.ui.me.People;
import com.lannovik.dida.droid.util.DidaLoginUtils;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

/**
 * The dynamic feed. Its host, "my dynamics", was opened by the older Me page (a dropped copy);
 * nothing built starts it, the manifest declares it, so the tests start it as the system would and go on by clicks.
 */
@RunWith(DidaTestRunner.class)
public class DynamicJobsTest {

	// The newest dynamics, newest first
	@Test
	public void newestDynamicsNewestFirst() throws Exception {
		People poster = People.register("13719019101", "发动态的人");
		People me = People.register("13719019102", "看动态的人");
		String first = "早上跑步" + suffix();
		String second = "晚上打球" + suffix();
		// The second post is made after the first, so a newest-first feed must place it above.
		post(poster, first);
		post(poster, second);
		logIn(me);

		MyDynamicActivity feed = Robolectric.buildActivity(MyDynamicActivity.class).setup().get();
		ListView list = (ListView) feed.findViewById(R.id.lvDynamic);
		Screens.waitUntil(() -> CircleJobsTest.rows(list).contains(first));
		String shown = CircleJobsTest.rows(list);
		// indexOf on the joined rows gives each row's position. A fresh dynamic has zero comments
		// and zero praises, so the top row must read as its words, then | 0 | 赞 | 0.
		assertTrue(shown, shown.indexOf(second) < shown.indexOf(first));
		assertTrue(shown, shown.startsWith(second + " | 0 | 赞 | 0"));
	}

	// Post a dynamic from the feed's "+"; it heads the feed and the server holds it. Empty words are refused.
	@Test
	public void postADynamic() throws Exception {
		People me = People.register("13719019111", "写动态的人");
		logIn(me);
		String words = "今天三分球十投八中" + suffix();

		MyDynamicActivity feed = Robolectric.buildActivity(MyDynamicActivity.class).setup().get();
		ListView list = (ListView) feed.findViewById(R.id.lvDynamic);
		// Lets the feed's first load settle before the add tap, so the new post's row is not raced
		// by that load.
		Screens.settle();
		feed.findViewById(R.id.ivAdd).performClick();
		CreateDynamicActivity create = Screens.next(feed, CreateDynamicActivity.class);
		// Submitting with the box empty only shows a toast and keeps the screen open.
		create.findViewById(R.id.tv_create_dynamic).performClick();
		assertEquals("请输入动态内容", ShadowToast.getTextOfLatestToast());
		assertFalse(create.isFinishing());

		((EditText) create.findViewById(R.id.et_dynamic_content)).setText(words);
		create.findViewById(R.id.tv_create_dynamic).performClick();
		// With words in the box, the screen finishes at once. The feed's top row and the server's
		// copy are then both checked; the server read is limited to the user's own dynamics, and
		// item 0 is expected to be this post.
		assertTrue(create.isFinishing());
		Screens.waitUntil(() -> CircleJobsTest.rows(list).startsWith(words + " | 0 | 赞 | 0"));
		Dynamic stored = api(me).getUserDynamic(me.id, DynamicApiService.CATEGORY_ONLY_ONESELF, 1, 10)
				.toBlocking().first().getItem().getItems().get(0);
		assertEquals(words, stored.getContent().getMessage());
	}

	// Praise a dynamic in the feed, then take the praise back
	@Test
	public void praiseInTheFeed() throws Exception {
		People poster = People.register("13719019121", "被赞的人");
		People me = People.register("13719019122", "点赞的人");
		String words = "求点赞" + suffix();
		// post returns the new dynamic's id, which the server-side praise count below is keyed on.
		long id = post(poster, words);
		logIn(me);

		MyDynamicActivity feed = Robolectric.buildActivity(MyDynamicActivity.class).setup().get();
		ListView list = (ListView) feed.findViewById(R.id.lvDynamic);
		Screens.waitUntil(() -> CircleJobsTest.rows(list).contains(words));
		// The first tap praises. The test waits on the server count before reading the row again,
		// then checks that the praised icon shows and the unpraised one is gone.
		praiseRow(list, words);
		Screens.waitUntil(() -> praiseCount(poster, id) == 1);
		assertTrue(rowText(list, words), rowText(list, words).contains(words + " | 0 | 赞 | 1"));
		View row = row(list, words);
		assertEquals(View.VISIBLE, row.findViewById(R.id.iv_dynamic_item_raise).getVisibility());
		assertEquals(View.GONE, row.findViewById(R.id.iv_dynamic_item_not_praise).getVisibility());

		// A second tap on the same row takes the praise back, and the count returns to zero on
		// both the server and the row.
		praiseRow(list, words);
		Screens.waitUntil(() -> praiseCount(poster, id) == 0);
		assertTrue(rowText(list, words), rowText(list, words).contains(words + " | 0 | 赞 | 0"));
	}

	// A dynamic's page from the feed: its words, counts and comments; a comment is added (an empty one is
	// refused) and the feed counts it
	@Test
	public void dynamicDetailAndComments() throws Exception {
		People poster = People.register("13719019131", "楼主");
		People fan = People.register("13719019132", "第一个赞");
		People me = People.register("13719019133", "评论的人");
		String words = "有人一起吗" + suffix();
		long id = post(poster, words);
		// Another user praises before the screen opens, so the detail page must show 赞 1 rather
		// than a default.
		RestClient.getDynamicApiService(fan.token).praise(id, new RequestEmpty()).toBlocking().first();
		logIn(me);

		MyDynamicActivity feed = Robolectric.buildActivity(MyDynamicActivity.class).setup().get();
		ListView list = (ListView) feed.findViewById(R.id.lvDynamic);
		Screens.waitUntil(() -> CircleJobsTest.rows(list).contains(words));
		row(list, words).findViewById(R.id.rl_item_dynamic).performClick();
		DynamicDetailActivity detail = Screens.next(feed, DynamicDetailActivity.class);
		assertEquals(id, detail.getIntent().getLongExtra(DynamicDetailActivity.PARAM_DYNAMIC_ID, -1));
		Screens.waitUntil(() -> words.equals(text(detail, R.id.tv_dynamic_detail_content)));
		assertEquals("赞 1", text(detail, R.id.tv_dynamic_detail_praise_count));
		assertEquals("评论 0", text(detail, R.id.tv_dynamic_detail_comment_count));

		// Sending with the comment box empty only toasts. After a real comment, four things move
		// to one: the detail count, the comments list, the server's first comment and finally the
		// feed row's second field.
		detail.findViewById(R.id.btn_dynamic_detail_send).performClick();
		assertEquals("评论内容不能为空", ShadowToast.getTextOfLatestToast());
		((EditText) detail.findViewById(R.id.et_dynamic_detail_comment)).setText("我来");
		detail.findViewById(R.id.btn_dynamic_detail_send).performClick();
		Screens.waitUntil(() -> "评论 1".equals(text(detail, R.id.tv_dynamic_detail_comment_count)));
		ListView comments = (ListView) detail.findViewById(R.id.lv_dynamic_detail_comments);
		assertTrue(CircleJobsTest.rows(comments), CircleJobsTest.rows(comments).contains("评论的人"));
		assertTrue(CircleJobsTest.rows(comments), CircleJobsTest.rows(comments).contains("我来"));
		assertEquals("我来", RestClient.getDynamicApiService(me.token).getComment(id, 1, 10).toBlocking().first()
				.getItem().getItem().getMessage());
		// the feed counts the new comment
		Screens.waitUntil(() -> rowText(list, words).contains(words + " | 1 | 赞 | 1"));
	}

	// Who praised a dynamic: praised on its page (opened as the feed opens it), then the praise count lists them
	@Test
	public void whoPraisedADynamic() throws Exception {
		People poster = People.register("13719019141", "晒球鞋的人");
		People fan = People.register("13719019142", "先赞的人");
		People me = People.register("13719019143", "后赞的人");
		long id = post(poster, "新球鞋" + suffix());
		RestClient.getDynamicApiService(fan.token).praise(id, new RequestEmpty()).toBlocking().first();
		logIn(me);

		// The extras are put under their literal key names, and the activity is built straight
		// from that Intent instead of through the feed.
		Intent fromFeed = new Intent(RuntimeEnvironment.getApplication(), DynamicDetailActivity.class).putExtra("PARAM_DYNAMIC_ID", id)
				.putExtra("PARAM_USER_ID", poster.id);
		DynamicDetailActivity detail = Robolectric.buildActivity(DynamicDetailActivity.class, fromFeed).setup().get();
		Screens.waitUntil(() -> "赞 1".equals(text(detail, R.id.tv_dynamic_detail_praise_count)));
		detail.findViewById(R.id.tv_dynamic_detail_praise).performClick();
		// My praise raises the count from one to two and turns the button text to 已赞.
		Screens.waitUntil(() -> "赞 2".equals(text(detail, R.id.tv_dynamic_detail_praise_count)));
		assertEquals("已赞", text(detail, R.id.tv_dynamic_detail_praise));

		detail.findViewById(R.id.tv_dynamic_detail_praise_count).performClick();
		PraiseMembersActivity praisers = Screens.next(detail, PraiseMembersActivity.class);
		ListView people = (ListView) praisers.findViewById(R.id.lv_praise_members);
		// Polls until more than two rows are shown, since the list loads asynchronously.
		Screens.waitUntil(() -> people.getAdapter().getCount() > 2);
		String shown = CircleJobsTest.rows(people);
		// The later praiser must be listed before the earlier one. The >= 0 guard matters: a
		// missing name gives -1, which would pass the order check.
		assertTrue(shown, shown.indexOf("后赞的人") >= 0 && shown.indexOf("后赞的人") < shown.indexOf("先赞的人"));
	}

	// ---- helpers ----

	private static String suffix() {
		// Up to eight digits of nanoTime, so texts left on the server by earlier runs do not match
		// a contains check.
		return String.valueOf(System.nanoTime() % 100000000);
	}

	private static DynamicApiService api(People who) {
		return RestClient.getDynamicApiService(who.token);
	}

	private static void logIn(People who) {
		Session.logIn(who.phone, People.PASSWORD);
		// Waiting on the current ID keeps later calls from running as the previous user.
		Screens.waitUntil(() -> DidaLoginUtils.getCurrentID() == who.id);
	}

	/** A words-only dynamic, as CreateDynamicActivity posts it. */
	private static long post(People who, String words) {
		MediaType form = MediaType.parse("multipart/form-data");
		// Sends the first part and the words as form parts, with the other arguments null, and
		// returns the server's id for the new dynamic.
		return api(who).createDynamic(who.id, RequestBody.create(form, "0"), null, null, null, null, null, null,
				RequestBody.create(form, words)).toBlocking().first().getItem().getId();
	}

	private static int praiseCount(People who, long id) {
		// The total praises the server reports for the dynamic, read with the given user's token.
		return api(who).getDetailPraise(id, true, 1, 10).toBlocking().first().getTotalItems();
	}

	private static View row(ListView list, String text) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Each call binds a new view for the position. The returned view therefore shows the
			// adapter's current data, and clicks on it reach that item's listeners.
			View v = list.getAdapter().getView(i, null, list);
			if (Screens.text(v).contains(text)) {
				return v;
			}
		}
		// Fails with every row's text, so the failure shows what the list held.
		throw new AssertionError(text + " not in " + CircleJobsTest.rows(list));
	}

	private static String rowText(ListView list, String text) {
		return Screens.text(row(list, text));
	}

	/** Taps the row's praise and lets its animation end. */
	private static void praiseRow(ListView list, String text) {
		row(list, text).findViewById(R.id.ll_item_praise).performClick();
		// Runs the main looper two seconds ahead, so the praise animation and its posted work
		// finish before the next check.
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
	}

	private static String text(android.app.Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}
}

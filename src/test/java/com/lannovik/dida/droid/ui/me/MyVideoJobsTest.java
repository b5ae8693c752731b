package com.lannovik.dida.droid.ui.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lannovik.dida.droid.DidaTestRunner;
import com.lannovik.dida.droid.R;
import com.lannovik.dida.droid.Screens;
import com.lannovik.dida.droid.Session;
import com.lannovik.dida.droid.activity.MainTabActivity;
import com.lannovik.dida.droid.bean.VideoInfo;
import com.lannovik.dida.droid.db.DidaDbManager;
import com.lannovik.dida.droid.ui.headline.HeadLineDetailActivity;
import com.lannovik.dida.droid.ui.add.uploadvideo.UploadVideoJobsTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;

/** My videos: the background upload with its queue, and the list of uploaded videos. */
@RunWith(DidaTestRunner.class)
public class MyVideoJobsTest {

	// The video from the title screen is queued (t_n_sup) and uploaded in the background with the
	// token from getQiniuToken; a tap pauses it and another resumes it; once the file is up,
	// videoWithCover posts title, description and cover, and my uploaded videos list it.
	@Test
	public void uploadInTheBackgroundWithPauseAndResume() throws IOException {
		Session.logIn();
		File clip = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "upload7.mp4");
		UploadVideoJobsTest.writeMp4(clip, 7);
		File cover = new File(RuntimeEnvironment.getApplication().getFilesDir(), "pic/01.jpg");
		cover.getParentFile().mkdirs();
		try (OutputStream out = new FileOutputStream(cover)) {
			Bitmap.createBitmap(32, 18, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 80, out);
		}
		String title = "后仰跳投 " + System.nanoTime();
		// what the title screen (ComplateVideoActivity) sends
		Intent fromTitleScreen = new Intent(RuntimeEnvironment.getApplication(), MyVideoActivity.class);
		fromTitleScreen.putExtra("path", clip.getAbsolutePath());
		fromTitleScreen.putExtra("video_name", title);
		fromTitleScreen.putExtra("duration", 7000);
		fromTitleScreen.putExtra("text", "练了一个月的后仰");
		fromTitleScreen.putExtra("bitmap", cover.getAbsolutePath());
		ActivityController<MyVideoActivity> opening = Robolectric.buildActivity(MyVideoActivity.class, fromTitleScreen)
				.create().start().postCreate(null).resume();
		MyVideoActivity screen = opening.get();

		// the task is queued and starts; a tap on it pauses it before the file goes out (the screen's
		// main-thread tasks run one by one, so the tap comes before the upload token's answer)
		ListView uploading = (ListView) screen.findViewById(R.id.list_uploading);
		while (uploading.getAdapter() == null) {
			Shadows.shadowOf(Looper.getMainLooper()).runOneTask();
		}
		View task = uploading.getAdapter().getView(0, null, uploading);
		assertEquals(title, text(task, R.id.name));
		assertEquals("正在上传", text(task, R.id.time));
		task.findViewById(R.id.layout).performClick();
		opening.visible();
		Screens.settle();
		task = uploading.getAdapter().getView(0, null, uploading);
		assertEquals("暂停上传", text(task, R.id.time));
		Screens.waitUntil(() -> queued(title) != null && !queued(title).isOnLoading());
		assertEquals(clip.getAbsolutePath(), queued(title).getPath());

		// resumed, it goes up and is posted
		task.findViewById(R.id.layout).performClick();
		Screens.waitUntil(() -> ShadowToast.showedToast("上传成功!"));
		assertEquals(0, uploading.getAdapter().getCount());
		ListView uploaded = (ListView) screen.findViewById(R.id.list_uploaded);
		Screens.waitUntil(() -> uploaded.getAdapter().getCount() > 0
				&& ((VideoInfo) uploaded.getAdapter().getItem(0)).getVideoId() > 0);
		View row = uploaded.getAdapter().getView(0, null, uploaded);
		assertEquals(title, text(row, R.id.name));
		// the server read the uploaded file's length
		assertEquals("00:07", text(row, R.id.duration));
		// the queue row is gone and the file is marked uploaded
		Screens.waitUntil(() -> queued(title) == null);
		boolean marked = false;
		for (VideoInfo v : DidaDbManager.getInstance(RuntimeEnvironment.getApplication()).getUploadedList()) {
			marked |= clip.getAbsolutePath().equals(v.getPath());
		}
		assertTrue(marked);
	}

	// A queued upload that is deleted leaves the queue (t_n_sup) and never reaches my videos.
	@Test
	public void deletingAQueuedUploadDropsIt() throws IOException {
		Session.logIn();
		File clip = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "dropped.mp4");
		UploadVideoJobsTest.writeMp4(clip, 5);
		String title = "不要了 " + System.nanoTime();
		Intent fromTitleScreen = new Intent(RuntimeEnvironment.getApplication(), MyVideoActivity.class);
		fromTitleScreen.putExtra("path", clip.getAbsolutePath());
		fromTitleScreen.putExtra("video_name", title);
		fromTitleScreen.putExtra("duration", 5000);
		fromTitleScreen.putExtra("text", "删掉");
		ActivityController<MyVideoActivity> opening = Robolectric.buildActivity(MyVideoActivity.class, fromTitleScreen)
				.create().start().postCreate(null).resume();
		MyVideoActivity screen = opening.get();
		ListView uploading = (ListView) screen.findViewById(R.id.list_uploading);
		while (uploading.getAdapter() == null) {
			Shadows.shadowOf(Looper.getMainLooper()).runOneTask();
		}
		uploading.getAdapter().getView(0, null, uploading).findViewById(R.id.delete).performClick();
		assertEquals(0, uploading.getAdapter().getCount());
		opening.visible();
		Screens.settle();
		Screens.waitUntil(() -> queued(title) == null);

		MyVideoActivity again = Robolectric.buildActivity(MyVideoActivity.class, new Intent()).setup().get();
		ListView list = (ListView) again.findViewById(R.id.list_uploaded);
		View empty = again.findViewById(R.id.layout1);
		Screens.waitUntil(() -> list.getAdapter().getCount() > 0 || empty.getVisibility() == View.VISIBLE);
		assertEquals(-1, position(list.getAdapter(), title));
		assertFalse(ShadowToast.showedToast("上传成功!"));
	}

	// 我的 → 我的视频 lists my uploaded videos from the server; one opens its detail, and delete
	// removes it from the server.
	@Test
	public void listAndDeleteMyVideos() throws Exception {
		Session.logIn();
		String title = "我的投篮 " + System.nanoTime();
		long id = addUserVideo(1001, title, 42);

		MainTabActivity main = Screens.launchMain();
		main.findViewById(R.id.rbMe).performClick();
		Screens.settle();
		Screens.page(main, 4).getView().findViewById(R.id.rl_my_video).performClick();
		MyVideoActivity screen = Screens.next(main, MyVideoActivity.class);
		ListView uploaded = (ListView) screen.findViewById(R.id.list_uploaded);
		Screens.waitUntil(() -> position(uploaded.getAdapter(), title) >= 0);
		int p = position(uploaded.getAdapter(), title);
		View row = uploaded.getAdapter().getView(p, null, uploaded);
		assertEquals("00:42", text(row, R.id.duration));
		assertEquals("2016-06-01发布", text(row, R.id.time));

		uploaded.performItemClick(row, p, 0);
		Intent detail = Shadows.shadowOf(screen).getNextStartedActivity();
		assertEquals(HeadLineDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(id, detail.getLongExtra("detail_id", 0));
		assertEquals(title, detail.getStringExtra("detail_title"));

		row.findViewById(R.id.delete).performClick();
		assertEquals(-1, position(uploaded.getAdapter(), title));
		Screens.waitUntil(() -> "删除成功!".equals(ShadowToast.getTextOfLatestToast()));
		// opened again, the list comes from the server without it
		MyVideoActivity again = Robolectric.buildActivity(MyVideoActivity.class, new Intent()).setup().get();
		ListView list = (ListView) again.findViewById(R.id.list_uploaded);
		View empty = again.findViewById(R.id.layout1);
		Screens.waitUntil(() -> list.getAdapter().getCount() > 0 || empty.getVisibility() == View.VISIBLE);
		assertEquals(-1, position(list.getAdapter(), title));
	}

	/** The upload queue row (t_n_sup) of the titled video, or null. */
	private static VideoInfo queued(String title) {
		for (VideoInfo v : DidaDbManager.getInstance(RuntimeEnvironment.getApplication()).getMessageList()) {
			if (title.equals(v.getTitle())) {
				return v;
			}
		}
		return null;
	}

	private static int position(ListAdapter adapter, String title) {
		for (int i = 0; i < adapter.getCount(); i++) {
			if (title.equals(((VideoInfo) adapter.getItem(i)).getTitle())) {
				return i;
			}
		}
		return -1;
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/** A video the user posted earlier, put straight into the server's store (its test-only route). */
	private static long addUserVideo(long userId, String title, int seconds) throws IOException {
		String base = System.getProperty("dida.baseUrl");
		String json = "{\"userId\":" + userId + ",\"contentType\":1,\"template\":1,\"channelId\":311,\"onTop\":0,"
				+ "\"content\":{\"title\":\"" + title + "\",\"duration\":" + seconds + ",\"thumbnailUrl\":\"" + base
				+ "/files/seed/mine.png\",\"mediaUrl\":\"" + base + "/files/seed/mine.mp4\"},"
				+ "\"createDate\":\"2016-06-01 10:00:00\",\"sysCreateDate\":\"2016-06-01 10:00:00\"}";
		HttpURLConnection c = (HttpURLConnection) new URL(base + "/_admin/headlines").openConnection();
		c.setRequestMethod("POST");
		c.setDoOutput(true);
		try (OutputStream out = c.getOutputStream()) {
			out.write(json.getBytes(StandardCharsets.UTF_8));
		}
		String answer = new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		assertEquals(200, c.getResponseCode());
		return com.google.gson.JsonParser.parseString(answer).getAsJsonObject().getAsJsonArray("items").get(0)
				.getAsJsonObject().get("id").getAsLong();
	}
}

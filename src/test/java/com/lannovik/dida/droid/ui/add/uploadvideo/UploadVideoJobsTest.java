/*
 * Robolectric tests of preparing a video for upload: recording it with the camera, or picking one
 * from the phone's media store, then naming it, choosing a cover and accepting the agreement.
 * phone runs before every test and sets up fake back and front cameras, a 720p camcorder profile
 * and camera and microphone grants; the permission test then takes grants away again. Both routes
 * end on ComplateVideoActivity, which receives the file path and length in milliseconds, and that
 * screen then opens MyVideoActivity with everything the user entered. writeMp4 writes a minimal
 * MP4 whose movie header states the clip's length. addToMediaStore inserts media-store rows,
 * seconds advances the looper clock, and recorderOf reaches the view's private recorder to learn
 * where the clip has to go.
 */
package com.lannovik.dida.droid.ui.add.uploadvideo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.provider.MediaStore;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.lannovik.dida.droid.DidaTestRunner;
import com.lannovik.dida.droid.R;
import com.lannovik.dida.droid.Screens;
import com.lannovik.dida.droid.Session;
import com.lannovik.dida.droid.activity.VideoCoverActivity;
import com.lannovik.dida.droid.bean.VideoInfo;
import com.lannovik.dida.droid.db.DidaDbManager;
import com.lannovik.dida.droid.ui.me.MyVideoActivity;
import com.lannovik.dida.droid.util.PhoneMediaStore;
import com.lannovik.dida.droid.util.SPUtil;
import com.lannovik.dida.droid.widget.movieRecord.MovieRecorderView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCamcorderProfile;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;

/** Making a video for upload: record it, or pick a local one, then title, cover and agreement. */
@RunWith(DidaTestRunner.class)
public class UploadVideoJobsTest {

	@Before
	public void phone() {
		// the phone's cameras (back and front) and the user's grants for camera and microphone
		Camera.CameraInfo back = new Camera.CameraInfo();
		back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
		Camera.CameraInfo front = new Camera.CameraInfo();
		front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
		// The back camera is registered under id 0, which is the id the recording test expects to
		// be opened.
		ShadowCamera.addCameraInfo(0, back);
		ShadowCamera.addCameraInfo(1, front);
		// Camera 0 gets a 720p profile so that the recorder finds one when it asks for that
		// quality.
		ShadowCamcorderProfile.addProfile(0, CamcorderProfile.QUALITY_720P, ShadowCamcorderProfile.createProfile(30,
				CamcorderProfile.QUALITY_720P, MediaRecorder.OutputFormat.MPEG_4, MediaRecorder.VideoEncoder.H264,
				3000000, 30, 1280, 720, MediaRecorder.AudioEncoder.AAC, 96000, 44100, 1));
		// Both grants are given up front; recordingNeedsCameraAndMicrophone denies one at a time
		// itself.
		Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
				Manifest.permission.RECORD_AUDIO);
	}

	// 上传视频 → 秒拍 opens the recorder; it records from the camera for at least 5 s, stops, and
	// hands the recorded file and its length on to the title / cover screen.
	@Test
	public void recordAShortVideo() throws IOException {
		Session.logIn();
		MyVideoActivity myVideos = Robolectric.buildActivity(MyVideoActivity.class, new Intent()).setup().get();
		Screens.settle();
		myVideos.findViewById(R.id.uplode).performClick();
		Dialog menu = ShadowDialog.getLatestDialog();
		TextView record = (TextView) menu.findViewById(R.id.tv_yue_ren);
		// The label's text, with its spaces, is what proves that this menu item is the recorder.
		assertEquals("秒  拍  视  频", record.getText().toString());
		record.performClick();
		VideoRecordingActivity recording = Screens.next(myVideos, VideoRecordingActivity.class);

		MovieRecorderView recorder = (MovieRecorderView) recording.findViewById(R.id.movieRecorderView);
		// the phone creates the preview surface: the recorder opens the back camera and previews
		SurfaceView surface = (SurfaceView) recorder.findViewById(R.id.sv_record);
		// Robolectric never creates the surface by itself, so the test calls each holder
		// callback's surfaceCreated directly.
		ShadowSurfaceView.FakeSurfaceHolder holder = ((ShadowSurfaceView) Shadow.extract(surface)).getFakeSurfaceHolder();
		for (SurfaceHolder.Callback c : holder.getCallbacks()) {
			c.surfaceCreated(holder);
		}
		assertEquals(0, ShadowCamera.getLastOpenedCameraId());

		View state = recorder.findViewById(R.id.iv_record_state);
		View commit = recorder.findViewById(R.id.iv_record_commit);
		// the screen goes off and on before recording: the surface goes and comes back, nothing is recorded
		for (SurfaceHolder.Callback c : holder.getCallbacks()) {
			// Destroying and then recreating the surface before any recording must leave the
			// commit button hidden.
			c.surfaceDestroyed(holder);
			c.surfaceCreated(holder);
		}
		assertEquals(View.INVISIBLE, commit.getVisibility());
		// The first tap starts recording, and seconds(3) moves the clock until the timer reads
		// 00:03.
		state.performClick();
		seconds(3);
		assertEquals("00:03", ((TextView) recorder.findViewById(R.id.tv_record_time)).getText().toString());
		// under 5 s a tap does not stop the recording
		state.performClick();
		assertEquals(View.INVISIBLE, commit.getVisibility());
		// Three more seconds bring the total to 6 s, past the 5 s limit.
		seconds(3);
		// the camera writes the clip where the recorder told it to
		File clip = new File(recorderOf(recorder).getOutputPath());
		// The clip is written as 6 s long, which matches the 6 s run on the clock, so either
		// source yields the 6000 ms checked below.
		writeMp4(clip, 6);
		// At 6 s this tap stops the recording and reveals the commit button.
		state.performClick();
		assertEquals(View.VISIBLE, commit.getVisibility());

		commit.performClick();
		ComplateVideoActivity complete = Screens.next(recording, ComplateVideoActivity.class);
		assertEquals(clip.getAbsolutePath(), complete.getIntent().getStringExtra(ComplateVideoActivity.VIDEO_PATH));
		assertEquals(6000, complete.getIntent().getIntExtra(ComplateVideoActivity.DURATION, 0));
		// The recording screen finishes itself once it hands the clip on.
		assertTrue(recording.isFinishing());
	}

	// Recording needs the camera and the microphone; without either grant the app says which
	// and opens no recorder.
	@Test
	public void recordingNeedsCameraAndMicrophone() {
		// No login is needed here, because the checks happen before any screen that uses the
		// server.
		MyVideoActivity myVideos = Robolectric.buildActivity(MyVideoActivity.class, new Intent()).setup().get();
		// With the camera denied, the camera message appears first; with the camera granted and
		// the microphone denied, the recording message appears.
		Shadows.shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA);
		myVideos.findViewById(R.id.uplode).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_yue_ren).performClick();
		assertEquals("请在权限设置中打开摄像头权限", ShadowToast.getTextOfLatestToast());

		Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
		Shadows.shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.RECORD_AUDIO);
		myVideos.findViewById(R.id.uplode).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_yue_ren).performClick();
		assertEquals("请在权限设置中打开录音权限", ShadowToast.getTextOfLatestToast());
		// Neither attempt may start an activity, so the queue of started activities is still
		// empty.
		assertEquals(null, Shadows.shadowOf(myVideos).getNextStartedActivity());
	}

	// 上传视频 → 本地视频 lists the phone's videos of 5 s and more, grouped by day, those already
	// uploaded (t_n_name) apart; a video plays and goes on to the title screen with its length.
	@Test
	public void pickALocalVideo() throws IOException {
		PhoneMediaStore.install();
		File dir = RuntimeEnvironment.getApplication().getExternalFilesDir("DCIM");
		File uploaded = new File(dir, "game1.mp4");
		File fresh = new File(dir, "game2.mp4");
		File shortClip = new File(dir, "short.mp4");
		// DATE_MODIFIED is in seconds, so the clock is divided by 1000, and the three clips are
		// spaced 60 s apart.
		long today = System.currentTimeMillis() / 1000;
		addToMediaStore(uploaded, 8000, today);
		addToMediaStore(fresh, 12000, today - 60);
		addToMediaStore(shortClip, 3000, today - 120);
		// an earlier upload of game1 left its mark
		VideoInfo done = new VideoInfo();
		done.setPath(uploaded.getAbsolutePath());
		// Marks game1's path as uploaded in the local database, which moves it into the uploaded
		// group.
		DidaDbManager.getInstance(RuntimeEnvironment.getApplication()).updeteUploaded(done);

		Session.logIn();
		MyVideoActivity myVideos = Robolectric.buildActivity(MyVideoActivity.class, new Intent()).setup().get();
		Screens.settle();
		myVideos.findViewById(R.id.uplode).performClick();
		TextView local = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_yue_zhan);
		local.performClick();
		MyLocalVideoActivity picker = Screens.next(myVideos, MyLocalVideoActivity.class);
		ListView groups = (ListView) picker.findViewById(R.id.lv_local_video);
		// Two groups are expected: one holds game1 (uploaded) and the other holds game2;
		// short.mp4, at 3000 ms, is under 5 s and appears in neither.
		Screens.waitUntil(() -> groups.getAdapter().getCount() == 2);
		Screens.settle();
		// Passing a null convertView makes the adapter build fresh rows that can be inspected.
		View uploadedGroup = groups.getAdapter().getView(0, null, groups);
		View freshGroup = groups.getAdapter().getView(1, null, groups);
		assertEquals("已上传(1)", ((TextView) uploadedGroup.findViewById(R.id.uploading)).getText().toString());
		assertEquals("未上传(1)", ((TextView) freshGroup.findViewById(R.id.uploading)).getText().toString());
		GridView freshGrid = (GridView) freshGroup.findViewById(R.id.gridview);
		assertEquals(fresh.getAbsolutePath(), ((VideoInfo) freshGrid.getAdapter().getItem(0)).getPath());
		// The tile shows mm:ss, so 12000 ms becomes 00:12.
		assertEquals("00:12", Screens.text(freshGrid.getAdapter().getView(0, null, freshGrid)));

		freshGrid.performItemClick(null, 0, 0);
		VideoRecordingActivity playback = Screens.next(picker, VideoRecordingActivity.class);
		// A picked local video goes through the same screen class as recording, and its commit
		// button leads to ComplateVideoActivity.
		playback.findViewById(R.id.commit).performClick();
		ComplateVideoActivity complete = Screens.next(playback, ComplateVideoActivity.class);
		assertEquals(fresh.getAbsolutePath(), complete.getIntent().getStringExtra(ComplateVideoActivity.VIDEO_PATH));
		// its length comes from the media store
		complete.findViewById(R.id.check_cover).performClick();
		Intent cover = Shadows.shadowOf(complete).getNextStartedActivity();
		assertEquals(12000, cover.getIntExtra(VideoCoverActivity.FILE_TIME, 0));
	}

	/** A video row as the phone's media scanner keeps it. */
	private static void addToMediaStore(File file, int durationMs, long modifiedSeconds) throws IOException {
		// The length is rounded down to whole seconds by integer division, so 3000 ms becomes a 3
		// s clip.
		writeMp4(file, durationMs / 1000);
		ContentValues v = new ContentValues();
		// The title is the file name without ".mp4", for example "game2".
		v.put(MediaStore.Video.Media.TITLE, file.getName().replace(".mp4", ""));
		v.put(MediaStore.Video.Media.DATA, file.getAbsolutePath());
		v.put(MediaStore.Video.Media.DURATION, durationMs);
		v.put(MediaStore.Video.Media.DATE_MODIFIED, modifiedSeconds);
		v.put(MediaStore.Video.Media.DISPLAY_NAME, file.getName());
		v.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
		// The size is read after the file is written, so it is the real length of the file.
		v.put(MediaStore.Video.Media.SIZE, file.length());
		v.put(MediaStore.Video.Media.RESOLUTION, "1280x720");
		// A null URI from the insert means the row was not stored, and the test fails at once.
		assertNotNull(RuntimeEnvironment.getApplication().getContentResolver()
				.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, v));
	}

	// Title, description and cover for the recorded file (as the recorder hands it on), with the
	// agreement; the checks in their order, then on to my videos with all of it.
	@Test
	public void titleDescriptionCoverAndAgreement() throws IOException {
		File clip = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "clip6.mp4");
		writeMp4(clip, 6);
		Intent fromRecorder = new Intent(RuntimeEnvironment.getApplication(), ComplateVideoActivity.class);
		fromRecorder.putExtra(ComplateVideoActivity.VIDEO_PATH, clip.getAbsolutePath());
		fromRecorder.putExtra(ComplateVideoActivity.DURATION, 6000);
		ComplateVideoActivity complete = Robolectric.buildActivity(ComplateVideoActivity.class, fromRecorder).setup().get();
		View commit = complete.findViewById(R.id.commit);

		// The checks come in this order: name, then cover, then description, then agreement, and
		// each refusal is shown as a toast.
		commit.performClick();
		assertEquals("请输入视频名称", ShadowToast.getTextOfLatestToast());
		((EditText) complete.findViewById(R.id.video_name)).setText("三分球练习");
		commit.performClick();
		assertEquals("请选择封面！", ShadowToast.getTextOfLatestToast());

		// the cover: frames cut from the video, one per second; the phone's decoder gives them
		for (int s = 0; s < 6; s++) {
			// Frame times are in microseconds, so s * 1000000 puts one frame at each whole second
			// from 0 to 5, giving the six items the cover list shows.
			ShadowMediaMetadataRetriever.addFrame(clip.getAbsolutePath(), s * 1000000L,
					Bitmap.createBitmap(32, 18, Bitmap.Config.ARGB_8888));
		}
		complete.findViewById(R.id.check_cover).performClick();
		// Peeking leaves the intent in the queue for Screens.next and keeps a copy for the
		// receiveResult call below.
		Intent coverIntent = Shadows.shadowOf(complete).peekNextStartedActivityForResult().intent;
		VideoCoverActivity cover = Screens.next(complete, VideoCoverActivity.class);
		assertEquals(6000, coverIntent.getIntExtra(VideoCoverActivity.FILE_TIME, 0));
		RecyclerView frames = (RecyclerView) cover.findViewById(R.id.horizontal_list);
		assertEquals(6, frames.getAdapter().getItemCount());
		Screens.settle();
		// Committing saves the chosen frame to a file whose path is stored under SPUtil key
		// "1023", and the cover screen then finishes with RESULT_OK.
		cover.findViewById(R.id.commit).performClick();
		assertTrue(cover.isFinishing());
		assertEquals(Activity.RESULT_OK, Shadows.shadowOf(cover).getResultCode());
		String coverPath = SPUtil.getString("1023");
		assertTrue(new File(coverPath).length() > 0);
		// Hands RESULT_OK back to the completion screen, as the finished cover screen would.
		Shadows.shadowOf(complete).receiveResult(coverIntent, Activity.RESULT_OK, null);

		commit.performClick();
		assertEquals("请输入介绍名称", ShadowToast.getTextOfLatestToast());
		((EditText) complete.findViewById(R.id.video_text)).setText("每天一百个三分");

		// the agreement: it opens from its link; unticked, the upload is refused
		complete.findViewById(R.id.uplode_text).performClick();
		ProtocolActivity protocol = Screens.next(complete, ProtocolActivity.class);
		assertEquals("视频上传协议", ((TextView) protocol.findViewById(R.id.title)).getText().toString());
		// The box starts ticked, so this first click unticks it and the upload is refused; the
		// second click ticks it again.
		complete.findViewById(R.id.check_box).performClick();
		commit.performClick();
		assertEquals("请仔细阅读上传协议并同意", ShadowToast.getTextOfLatestToast());
		complete.findViewById(R.id.check_box).performClick();
		commit.performClick();

		// The last commit opens my videos with the path, name, text, duration and cover path as
		// extras, and then the completion screen finishes.
		Intent toMyVideos = Shadows.shadowOf(complete).getNextStartedActivity();
		assertEquals(MyVideoActivity.class.getName(), toMyVideos.getComponent().getClassName());
		assertEquals(clip.getAbsolutePath(), toMyVideos.getStringExtra("path"));
		assertEquals("三分球练习", toMyVideos.getStringExtra("video_name"));
		assertEquals("每天一百个三分", toMyVideos.getStringExtra("text"));
		assertEquals(6000, toMyVideos.getIntExtra("duration", 0));
		assertEquals(coverPath, toMyVideos.getStringExtra("bitmap"));
		assertTrue(complete.isFinishing());
	}

	/** Lets the given seconds pass on the recorder's clock. */
	private static void seconds(int n) {
		// Advances the clock in one-second steps; for example, three calls move the recorder's
		// timer from 00:00 to 00:03.
		for (int i = 0; i < n; i++) {
			ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		}
	}

	/** The media recorder the view drives (the device side reads where to write from it). */
	private static ShadowMediaRecorder recorderOf(MovieRecorderView view) {
		try {
			// mediaRecorder is private in MovieRecorderView, so it is read by reflection; a
			// renamed field turns into an AssertionError.
			java.lang.reflect.Field f = MovieRecorderView.class.getDeclaredField("mediaRecorder");
			f.setAccessible(true);
			ShadowMediaRecorder r = Shadow.extract(f.get(view));
			assertEquals(ShadowMediaRecorder.STATE_RECORDING, r.getState());
			return r;
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	/** An MP4 with a movie header giving its length, as a camera writes one. */
	public static void writeMp4(File file, int seconds) throws IOException {
		// The mvhd box is 108 bytes; after its size and type come version and flags, two times set
		// to 0, a timescale of 1000 and the duration in those units, so 6 seconds becomes 6000.
		// Bytes that are not set stay zero.
		ByteBuffer mvhd = ByteBuffer.allocate(108);
		mvhd.putInt(108).put("mvhd".getBytes(StandardCharsets.ISO_8859_1)).putInt(0).putInt(0).putInt(0)
				.putInt(1000).putInt(seconds * 1000).putInt(0x00010000).putShort((short) 0x0100);
		// The file is an ftyp box of 16 bytes, a moov box holding the movie header, and an 8-byte
		// header plus 4096 zero bytes of mdat, 4236 bytes in all.
		ByteBuffer out = ByteBuffer.allocate(16 + 8 + 108 + 8 + 4096);
		out.putInt(16).put("ftypisom".getBytes(StandardCharsets.ISO_8859_1)).putInt(0);
		out.putInt(8 + 108).put("moov".getBytes(StandardCharsets.ISO_8859_1)).put(mvhd.array());
		out.putInt(8 + 4096).put("mdat".getBytes(StandardCharsets.ISO_8859_1));
		// Parent folders are created first, because the media-store directory may not exist yet.
		file.getParentFile().mkdirs();
		try (FileOutputStream o = new FileOutputStream(file)) {
			o.write(out.array());
		}
	}
}

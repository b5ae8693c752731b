/*
 * Collects a title and a description for a recorded video, shows its thumbnail, and forwards them
 * to MyVideoActivity. The video path comes from the VIDEO_PATH extra. onCreate scans the media
 * store for a row with the same path to read the video's duration. onClick handles going back,
 * toggling the agreement checkbox, opening the protocol page and submitting. Each submit check
 * stops at the first failing condition and shows a toast; otherwise the next screen starts and
 * this one finishes.
 */
package com.lannovik.dida.droid.activity;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lannovik.dida.droid.R;
import com.lannovik.dida.droid.app.DidaBaseActivity;
import com.lannovik.dida.droid.util.DidaTimeUtils;
import com.lannovik.dida.droid.util.DisplayUtil;
import com.lannovik.dida.droid.util.Logger;

public class ComplateVideoActivity extends DidaBaseActivity implements
		OnClickListener {
	/**
	 * 视频路径
	 */
	public static final String VIDEO_PATH = "video_path";
	ImageView back;
	ImageView background;
	ImageView checkBox;
	TextView uplodeText;
	EditText videoName;
	TextView videoText;
	Button commit;
	/**
	 * 视频路径
	 */
	String path;
	/**
	 * 视频标题
	 */
	String name;
	/**
	 * 视频介绍
	 */
	String text;
	/**
	 * 是否同意上传协议
	 */
	boolean isSure = false;
	/**
	 * 用于记录视频时长
	 */
	int duration;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_complate_video);
		back = (ImageView) findViewById(R.id.back);
		background = (ImageView) findViewById(R.id.backgroud);
		checkBox = (ImageView) findViewById(R.id.check_box);
		uplodeText = (TextView) findViewById(R.id.uplode_text);
		videoName = (EditText) findViewById(R.id.video_name);
		videoText = (EditText) findViewById(R.id.video_text);
		commit = (Button) findViewById(R.id.commit);

		// The path serves both for the thumbnail and as the key for the duration lookup below.
		path = getIntent().getStringExtra(VIDEO_PATH);
		background.setImageBitmap(DisplayUtil.getVideoThumbnail(path, 350, 175,
				MediaStore.Video.Thumbnails.MINI_KIND));
		back.setOnClickListener(this);
		uplodeText.setOnClickListener(this);
		commit.setOnClickListener(this);
		checkBox.setOnClickListener(this);

		// 查找同一路径的视频以获取时长
		Cursor cursor = getContentResolver().query(
				MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null, null, null,
				MediaStore.Video.Media.DATE_MODIFIED + " desc");
		// Every row is scanned without stopping early, newest modification first. If several rows
		// share the path, the last match read, which is the oldest, sets duration. With no match,
		// duration stays 0.
		if (cursor != null) {
			while (cursor.moveToNext()) {
				String path2 = cursor.getString(cursor
						.getColumnIndexOrThrow(MediaStore.Video.Media.DATA));
				if (path2.equals(path)) {
					duration = cursor.getInt(cursor
							.getColumnIndexOrThrow(MediaStore.Video.Media.DURATION));
					Logger.i("path=" + path + "有相同的时长："
							+ DidaTimeUtils.formatTime(duration));
				} else {
					Logger.i("path=" + path + "没有有相同的" + path2);
				}

			}
		}

	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.check_box:
			// Each tap flips isSure and swaps the checkbox image to match.
			if (!isSure) {
				checkBox.setImageResource(R.drawable.icon_check_1);
				isSure = true;
			} else {
				checkBox.setImageResource(R.drawable.icon_check_2);
				isSure = false;
			}
			break;
		case R.id.uplode_text:
			intent = new Intent(this, ProtocolActivity.class);
			intent.putExtra("protocol", 0);
			startActivity(intent);
			break;
		case R.id.commit:
			// The values are stored in fields before validation, so they persist even when a check
			// fails.
			name = videoName.getText().toString();
			text = videoText.getText().toString();

			// Each check breaks out of the switch after its toast, so only the first failing
			// condition is reported and no intent is started.
			if (TextUtils.isEmpty(name)) {
				Toast.makeText(this, "请输入视频名称", Toast.LENGTH_SHORT).show();
				break;
			}
			if (TextUtils.isEmpty(text)) {
				Toast.makeText(this, "请输入介绍名称", Toast.LENGTH_SHORT).show();
				break;
			}
			if (isSure) {
				Toast.makeText(this, "请仔细阅读上传协议并同意", Toast.LENGTH_SHORT)
						.show();
				break;
			}

			// The next screen receives the path, title, description and the duration found in
			// onCreate, which is 0 if no media store row matched. This screen then finishes, so
			// going back from the next screen skips it.
			intent = new Intent(this, MyVideoActivity.class);
			intent.putExtra("path", path);
			intent.putExtra("videoName", name);
			intent.putExtra("duration", duration);
			intent.putExtra("text", text);

			startActivity(intent);
			finish();
			break;
		default:
			break;
		}
	}

}

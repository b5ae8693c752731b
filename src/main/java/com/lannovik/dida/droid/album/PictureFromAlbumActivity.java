/*
 * Lets the user pick up to a capped number of images from device storage and returns them to the
 * caller. The cap comes from the "param_add_picture_max_count" extra and defaults to 9. onCreate
 * runs init, which builds the handler and views, and then getImages. getImages shows a progress
 * dialog and scans MediaStore on a background thread into allList. When the scan ends it posts
 * SCAN_OK, and the main-thread handler builds the AlbumAdapter and dismisses the dialog. Submit
 * returns the adapter's selected list with RESULT_OK.
 */
package com.lannovik.dida.droid.album;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lannovik.dida.droid.R;
import com.lannovik.dida.droid.app.App;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 从手机本地相册中获取图片展示到网格列表中，默认最多选择9张
 * 
 * @ClassName: PictureFromAlbumActivity
 */
public class PictureFromAlbumActivity extends Activity implements View.OnClickListener, AlbumAdapter.Callback {
	/** 将选中的相册照片通过这个键入到intent中,然后传递 */
	public static final String INTENT_RESULT_SELECTED_PICTURE_LIST = "intent_result_picture_list";
	/**
	 * Created only when the scan finishes, so it stays null until SCAN_OK is handled.
	 */
	private AlbumAdapter adapter;
	private GridView gridView;
	private TextView tv_choose_num;
	private LinearLayout llSubmit;
	private TextView tvBack;
	// 储存最新读取照片的实体
	private PhotoUpImageItem photoUpImageItem;
	// 储存所有从本地获得的照片数据列表
	private ArrayList<PhotoUpImageItem> allList;
	/** 相册图片加载完成的数据标志 */
	private final int SCAN_OK = 100;
	/**
	 * Must exist before getImages runs, because the scan thread posts to it.
	 */
	private Handler handler;

	private ProgressDialog mProgressDialog;
	/** 添加图片最多选择照片数量 */
	private int addPicturesMaxAmount;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_picture_from_album);
		// Cap on selectable pictures, passed on to AlbumAdapter; 9 when the caller supplies no
		// extra.
		addPicturesMaxAmount = getIntent().getIntExtra("param_add_picture_max_count", 9);
		init();
		getImages();
	}

	@Override
	protected void onDestroy() {
		// Drops a pending SCAN_OK so the handler does not build an adapter for a destroyed
		// activity, and dismisses the dialog so its window is not left attached.
		handler.removeMessages(SCAN_OK);
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
		super.onDestroy();
	}

	private void init() {
		// Created on the main thread in init, so handleMessage runs there and may touch the grid
		// view.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case SCAN_OK:
					// The background thread has finished adding to allList before it sends
					// SCAN_OK, so the adapter sees the complete list.
					adapter = new AlbumAdapter(allList, PictureFromAlbumActivity.this, addPicturesMaxAmount, PictureFromAlbumActivity.this);
					gridView.setAdapter(adapter);
					mProgressDialog.dismiss();
					break;
				}
			}
		};

		gridView = (GridView) findViewById(R.id.gv_pictures);
		tv_choose_num = (TextView) findViewById(R.id.tv_choose_num);
		llSubmit = (LinearLayout) findViewById(R.id.llSubmit);
		tvBack = (TextView) findViewById(R.id.tvBack);
		allList = new ArrayList<PhotoUpImageItem>();
		llSubmit.setOnClickListener(this);
		tvBack.setOnClickListener(this);
	}

	@Override
	public void setCurrentChooseNum(int chooseNum) {
		// Concatenating with "" turns the count into text; setText with a bare int would treat it
		// as a resource id.
		tv_choose_num.setText("" + chooseNum);

	}

	/**
	 * 获得相册中所有的图片，放入集合中
	 */
	private void getImages() {
		String waitingMsg = App.getInstance().getContext().getString(R.string.msg_waiting);
		mProgressDialog = ProgressDialog.show(PictureFromAlbumActivity.this, null, waitingMsg);
		// A single-thread executor runs the one scan; calling shutdown right after execute lets
		// that task finish and then ends the thread.
		ExecutorService service = Executors.newSingleThreadExecutor();
		service.execute(new Runnable() {
			@Override
			public void run() {
				Cursor nailCursor = null;
				ContentResolver mContentResolver = PictureFromAlbumActivity.this.getContentResolver();
				// Images are sorted newest first by their date-added column.
				Cursor mCursor = mContentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null, null, MediaStore.Images.Media.DATE_ADDED + " desc");
				while (mCursor.moveToNext()) {
					String path = mCursor.getString(mCursor.getColumnIndex(MediaStore.Images.Media.DATA));
					long id = mCursor.getLong(mCursor.getColumnIndex(MediaStore.Images.Media._ID));
					File file = new File(path);
					// Integer division gives whole megabytes, e.g. a 1.9 MB file gives 1 and a 2.5
					// MB file gives 2, so only GIFs of 2 MB and up pass the size > 1 test and are
					// skipped.
					long size = file.length() / (1024 * 1024);
					// skip gif files larger than 1 MB
					if (size > 1 && path.substring(path.lastIndexOf(".") + 1).equalsIgnoreCase("gif")) {
						continue;
					}

					// Looks up the thumbnail whose IMAGE_ID matches this image; the thumbnail path
					// stays null when none exists.
					String[] thumbColumns = { MediaStore.Images.Thumbnails._ID, MediaStore.Images.Thumbnails.DATA,
					    MediaStore.Images.Thumbnails.IMAGE_ID };
					String selection = thumbColumns[2] + "=" + id;
					nailCursor = mContentResolver.query(MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI, thumbColumns, selection, null, null);
					String thumnailsPath = null;
					if (nailCursor.moveToFirst()) {
						thumnailsPath = nailCursor.getString(nailCursor.getColumnIndex(MediaStore.Images.Thumbnails.DATA));
					}
					nailCursor.close();
					photoUpImageItem = new PhotoUpImageItem();
					photoUpImageItem.setImageId(id);
					photoUpImageItem.setImagePath(path);
					photoUpImageItem.setThumbnailsPath(thumnailsPath);
					allList.add(photoUpImageItem);
				}
				if (nailCursor != null) {
					nailCursor.close();
				}
				if (mCursor != null) {
					mCursor.close();
				}
				// Sent once, after every row has been read and the cursors closed.
				handler.sendEmptyMessage(SCAN_OK);
			}
		});
		service.shutdown();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tvBack:
			finish();
			break;
		case R.id.llSubmit:
			// The submit area is turned white before the result is built.
			llSubmit.setBackgroundColor(Color.WHITE);
			Intent intent = new Intent();
			// Selected items come back in the order they were chosen.
			ArrayList<PhotoUpImageItem> data = adapter.getSelectPhotosList();
			intent.putExtra(INTENT_RESULT_SELECTED_PICTURE_LIST, data);
			setResult(Activity.RESULT_OK, intent);
			finish();
			break;
		default:
			break;
		}
	}
}

/*
 * Lets the user pick up to a set number of images from the device's external MediaStore images,
 * newest first, and returns them as the activity result. onCreate reads the limit from the intent,
 * binds the views and starts getImages. getImages scans MediaStore on a pooled thread, looks up
 * each image's thumbnail row and fills allList. When the scan is done it sends SCAN_OK to the
 * handler, which on the main thread builds an AlbumAdapter over allList with this activity as its
 * Callback and closes the progress dialog. The submit button returns the adapter's selection list
 * under INTENT_RESULT_SELECTED_PICTURE_LIST.
 */
package com.lannovik.dida.droid.ui.album;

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
import com.lannovik.dida.droid.util.CloseUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;

/**
 *
 * Title: PictureFromAlbumActivity<br>
 */
public class PictureFromAlbumActivity extends Activity implements View.OnClickListener ,AlbumAdapter.Callback{
    /**
     * 选中图片列表的返回值KEY
     */
    public static final String INTENT_RESULT_SELECTED_PICTURE_LIST = "intent_result_picture_list";
    /**
     * Message code that the scanning thread sends once allList is complete.
     */
    private final int SCAN_OK = 100;
    private int addPicturesMaxAmount;
    private Handler handler;
    private TextView tv_choose_num;
    private LinearLayout llSubmit;
    private PhotoUpImageItem photoUpImageItem;
    private ArrayList<PhotoUpImageItem> allList;
    private AlbumAdapter adapter;
    private GridView gridView;
    private ProgressDialog mProgressDialog;
    /**
     * Set in onDestroy; together with removing pending messages, it stops SCAN_OK from building an
     * adapter after destruction.
     */
    private boolean destroyed;

    {
        // Created in an instance initializer, which runs while the activity is constructed on the
        // main thread, so the handler is bound to the main looper and handleMessage runs there.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case SCAN_OK:
                        if (destroyed) {
                            break;
                        }
                        adapter = new AlbumAdapter(allList, PictureFromAlbumActivity.this,
                                addPicturesMaxAmount, PictureFromAlbumActivity.this);
                        gridView.setAdapter(adapter);
                        mProgressDialog.dismiss();
                        break;
                    default:
                        break;
                }
            }
        };
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_picture_from_album);
        // The default of 9 applies when the launcher passes no "param_add_picture_max_count"
        // extra.
        addPicturesMaxAmount = getIntent().getIntExtra("param_add_picture_max_count", 9);
        init();
        getImages();
    }

    @Override
    protected void onDestroy() {
        destroyed = true;
        // Drops any SCAN_OK still queued for this handler.
        handler.removeCallbacksAndMessages(null);
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
        super.onDestroy();
    }

    private void init() {
        gridView = (GridView) findViewById(R.id.gv_pictures);
        tv_choose_num = (TextView) findViewById(R.id.tv_choose_num);
        llSubmit = (LinearLayout) findViewById(R.id.llSubmit);
        TextView tvBack = (TextView) findViewById(R.id.tvBack);
        allList = new ArrayList<PhotoUpImageItem>();
        llSubmit.setOnClickListener(this);
        tvBack.setOnClickListener(this);
    }

    @Override
    public void setCurrentChooseNum(int num) {
        // Called by the adapter's click listener with the current selection count.
        tv_choose_num.setText(String.valueOf(num));
    }

    private void getImages() {
        final String waitingMsg = App.getInstance().getContext().getString(R.string.msg_waiting);
        mProgressDialog = ProgressDialog.show(this, null, waitingMsg);

        ExecutorService service = App.getInstance().getCachedThreadPool();

        service.execute(new Runnable() {
            @Override
            public void run() {
                ContentResolver mContentResolver = getContentResolver();
                // A null projection fetches all columns; ordering by DATE_ADDED descending puts
                // the newest images first.
                Cursor mCursor = mContentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        null, null, null, MediaStore.Images.Media.DATE_ADDED + " desc");
                while (mCursor.moveToNext()) {
                    String path = mCursor.getString(mCursor.getColumnIndex(MediaStore.Images.Media.DATA));
                    long id = mCursor.getLong(mCursor.getColumnIndex(MediaStore.Images.Media._ID));
                    File file = new File(path);
                    // This is integer division, so a 1.9 MiB file gives 1 and is kept; only GIFs
                    // of 2 MiB or more are skipped, and non-GIF images are kept at any size.
                    if (file.length() / (1024 * 1024) > 1) {//图片大于1M
                        if (path.substring(path.lastIndexOf(".") + 1).equalsIgnoreCase("gif")) {//是gif不加入list
                            continue;
                        }
                    }
                    String[] projection = {MediaStore.Images.Thumbnails._ID,
                            MediaStore.Images.Thumbnails.DATA, MediaStore.Images.Thumbnails.IMAGE_ID};
                    // Each image costs one more query, for its thumbnail row by IMAGE_ID; if no
                    // row exists, thumbnailsPath stays null.
                    Cursor c = mContentResolver.query(MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI,
                            projection, projection[2] + "=" + id, null, null);
                    String thumbnailsPath = null;
                    if (c.moveToFirst()) {
                        String thumbnail_data = c.getString(c.getColumnIndex(MediaStore.Images.Thumbnails.DATA));
                        thumbnailsPath = thumbnail_data;
                    }
                    CloseUtil.closeQuietly(c);
                    // A fresh item is made for each row; the field is only reassigned, so items
                    // already in allList are unaffected.
                    photoUpImageItem = new PhotoUpImageItem();
                    photoUpImageItem.setImageId(id);
                    photoUpImageItem.setImagePath(path);
                    photoUpImageItem.setThumbnailsPath(thumbnailsPath);
                    allList.add(photoUpImageItem);
                }
                CloseUtil.closeQuietly(mCursor);
                // Sent only after the cursor is closed and allList is complete, so the main thread
                // never reads a list that is still being filled.
                handler.sendEmptyMessage(SCAN_OK);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvBack:
                finish();
                break;
            case R.id.llSubmit:
                llSubmit.setBackgroundColor(Color.WHITE);
                Intent intent = new Intent();
                // This is the adapter's live selection list, in the order the items were tapped.
                ArrayList<PhotoUpImageItem> data = adapter.getSelectPhotosList();
                intent.putExtra(INTENT_RESULT_SELECTED_PICTURE_LIST, data);
                setResult(RESULT_OK, intent);
                finish();
                break;
        }
    }
}

/*
 * Lists the device's videos of at least five seconds, grouped by day and split into those whose
 * path appears in the local uploaded-records database and those whose path does not. onCreate sets
 * up the list adapter, shows a waiting dialog and calls getVideoList. That method, on a pooled
 * worker thread, runs getLoadMedia to query MediaStore and cache thumbnails, distinguish to split
 * the results, and addToList twice to build the grouped rows. showResult then posts to the
 * application handler so that the views and adapter are touched on that handler's thread, and it
 * dismisses the dialog. The fields listAll and videoList are written by the worker and read by the
 * posted runnable only after the worker has finished filling them.
 */
package com.lannovik.dida.droid.ui.add.uploadvideo;

import android.app.Dialog;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.lannovik.dida.droid.R;
import com.lannovik.dida.droid.adapter.MyLocalVideoAdapter;
import com.lannovik.dida.droid.app.App;
import com.lannovik.dida.droid.app.DidaBaseActivity;
import com.lannovik.dida.droid.bean.VideoInfo;
import com.lannovik.dida.droid.bean.VideoList;
import com.lannovik.dida.droid.db.DidaDbManager;
import com.lannovik.dida.droid.util.CloseUtil;
import com.lannovik.dida.droid.util.DidaDialogUtils;
import com.lannovik.dida.droid.util.DidaTimeUtils;
import com.lannovik.dida.droid.util.Logger;
import com.lannovik.dida.droid.util.SDUtil;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;

/**
 * Title: MyLocalVideoActivity<br>
 * Description: 本地视频列表
 */
public class MyLocalVideoActivity extends DidaBaseActivity{
    /**
     * Created in onCreate and dismissed when results are shown, when the scan finds nothing, or in
     * onDestroy.
     */
    Dialog waitDialong;
    ListView listView;
    LinearLayout noDataView;
    ExecutorService executorService;
    MyLocalVideoAdapter adapter;
    /**
     * Holds every scanned video that passed the duration filter; distinguish removes the uploaded
     * entries from it, so afterwards it holds only the not-uploaded ones.
     */
    List<VideoInfo> listAll;
    /**
     * The grouped rows handed to the adapter; rebuilt from scratch on each scan.
     */
    List<VideoList> videoList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_local_video);
        getActionBar().setDisplayHomeAsUpEnabled(true);
        listView = (ListView) findViewById(R.id.lv_local_video);
        noDataView = (LinearLayout) findViewById(R.id.ll_local_video_no_data);
        adapter = new MyLocalVideoAdapter(this, R.layout.item_local_list);
        listView.setAdapter(adapter);
        if(waitDialong == null) {
            waitDialong = DidaDialogUtils.showWaitingDialog(this);
        }
        getVideoList();
    }

    private void getVideoList(){
        // The whole scan runs on a pooled thread because the MediaStore query and the per-video
        // thumbnail writes can take long.
        executorService = App.getInstance().getCachedThreadPool();
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                getLoadMedia();
                if(listAll != null && !listAll.isEmpty()) {
                    List<VideoInfo> tempUpload = new ArrayList<>();
                    List<VideoInfo> tempUnUpload = new ArrayList<>();
                    videoList = new ArrayList<>();
                    // The order matters: distinguish needs listAll filled by getLoadMedia, and
                    // addToList needs videoList already created. Uploaded groups are appended
                    // before not-uploaded ones, so they come first in the list.
                    distinguish(tempUpload, tempUnUpload);
                    Logger.i("upload="+tempUpload.size()+";unUpload="+tempUnUpload.size());
                    addToList(tempUpload, 2);
                    addToList(tempUnUpload, 1);
                    showResult();
                }else {
                    if (!isFinishing() && waitDialong != null) {
                        waitDialong.dismiss();
                    }
                }
            }
        });
    }

    /**
     * Posting moves the view and adapter work onto the handler's thread; the runnable reads
     * videoList as the worker left it.
     */
    private void showResult(){
        App.getInstance().getHandler().post(new Runnable() {
            @Override
            public void run() {
                if(videoList != null && !videoList.isEmpty()) {
                    listView.setVisibility(View.VISIBLE);
                    noDataView.setVisibility(View.GONE);
                    adapter.clear();
                    adapter.addListData(videoList);
                }else {
                    listView.setVisibility(View.GONE);
                    noDataView.setVisibility(View.GONE);
                }
                if(!isFinishing() && waitDialong != null){
                    waitDialong.dismiss();
                }
            }
        });
    }

    /**
     * Groups consecutive entries of list by their yyyy-MM-dd date string and appends one VideoList
     * per run to videoList; equal dates are adjacent because MediaStore returned the videos newest
     * first. Example with dates A, A, B and state 2: i=0 opens group A with state 2, i=1 matches
     * the previous date and joins the last group, and i=2 differs and opens group B with state 0.
     * Only the first group of each call gets the given state, and each group's number is the size
     * of the whole list.
     */
    private void addToList(List<VideoInfo> list, int state){
        for(int i=0; i<list.size(); i++){
            List<VideoInfo> infoList = new ArrayList<>();
            VideoList videoItems = new VideoList();
            videoItems.setNumber(list.size());
            videoItems.setDate(list.get(i).getDate());
            if(i == 0){
                infoList.add(list.get(i));
                videoItems.setInfos(infoList);
                videoItems.setState(state);
                videoList.add(videoItems);
            }else {
                String data = list.get(i - 1).getDate();
                String data1 = list.get(i).getDate();
                if (data.equals(data1)) {
                    // The last element of videoList is the group opened for the previous entry,
                    // since both calls append to the same list.
                    videoList.get(videoList.size() - 1).getInfos().add(list.get(i));
                } else {
                    videoItems.setState(0);
                    infoList.add(list.get(i));
                    videoItems.setInfos(infoList);
                    videoList.add(videoItems);
                }
            }
        }
    }

    /**
     * Moves each entry of listAll whose path equals a path in the uploaded-records table into
     * uploadList, then copies what remains into unUploadList. Each video is compared against every
     * record, so the cost grows with both counts. listAll must be non-null here; getVideoList
     * calls this only when listAll is non-empty.
     */
    private void distinguish(List<VideoInfo> uploadList, List<VideoInfo> unUploadList){
        List<VideoInfo> sqlList = DidaDbManager.getInstance(this).getUploadedList();
        if(sqlList != null && sqlList.size() > 0) {
            if(listAll != null) {
                for (int i = 0; i < listAll.size(); i++) {
                    VideoInfo info = listAll.get(i);
                    for (VideoInfo loadInfo : sqlList) {
                        if (info.getPath().equals(loadInfo.getPath())) {
                            uploadList.add(info);
                            listAll.remove(info);
                            // stay on the same index after removing the current item
                            i--;
                            break;
                        }
                    }
                }
            }
            // At this point listAll holds only the entries that had no matching record.
            unUploadList.addAll(listAll);
        }else{
            unUploadList.addAll(listAll);
        }
        // listAll.size() here is the count after removals, which equals the not-uploaded count
        // rather than the original total.
        Logger.i("共有" + listAll.size() + "上传列表：" + (sqlList == null ? 0 : sqlList.size()) + ";未上传:" + unUploadList.size() + ";已上传:" + uploadList.size());
    }

    /**
     * 获取已加载好的所有资源文件
     *
     */
    public void getLoadMedia() {
        // Reset on each call, so a rescan never appends to an earlier result.
        listAll = new ArrayList<>();
        long startTime = System.currentTimeMillis();
        //定义获取的字段值
        String[] videoProjection = {MediaStore.Video.Media._ID,
                MediaStore.Video.Media.TITLE,
                MediaStore.Video.Media.DATA,
                MediaStore.Video.Media.DURATION,
                MediaStore.Video.Media.DATE_MODIFIED,
                MediaStore.Video.Media.DISPLAY_NAME,
                MediaStore.Video.Media.MIME_TYPE,
                MediaStore.Video.Media.SIZE,
                MediaStore.Video.Media.RESOLUTION};
        // Sorted by modification time, newest first, which addToList relies on to keep same-day
        // videos adjacent.
        Cursor cursor = getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, videoProjection, null, null, MediaStore.Video.Media.DATE_MODIFIED + " desc");
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    VideoInfo info = new VideoInfo();
                    //视频ID
                    int id = cursor.getInt(
                            cursor.getColumnIndexOrThrow(MediaStore.Video.Media._ID));
                    //标题
                    String title = cursor.getString(cursor.getColumnIndexOrThrow(
                            MediaStore.Video.Media.TITLE));
                    //视频路径
                    String data = cursor.getString(cursor.getColumnIndexOrThrow(
                            MediaStore.Video.Media.DATA));
                    //视频时长
                    int duration = cursor.getInt(cursor.getColumnIndexOrThrow(
                            MediaStore.Video.Media.DURATION));
                    //最后一次编辑
                    String dateModified = cursor.getString(cursor.getColumnIndexOrThrow(
                            MediaStore.Video.Media.DATE_MODIFIED));
                    //视频名称
                    String displayName = cursor.getString(cursor.getColumnIndexOrThrow(
                            MediaStore.Video.Media.DISPLAY_NAME));
                    //视频类型
                    String mimeType = cursor.getString(cursor.getColumnIndexOrThrow(
                            MediaStore.Video.Media.MIME_TYPE));
                    //视频大小
                    long size = cursor.getLong(cursor.getColumnIndexOrThrow(
                            MediaStore.Video.Media.SIZE));
                    //获取分辨率
                    String resolution = cursor.getString(cursor.getColumnIndexOrThrow(
                            MediaStore.Video.Media.RESOLUTION));
                    info.setTitle(title);
                    info.setPath(data);
                    info.setDuration(duration);
                    // DATE_MODIFIED is in seconds since the epoch, so it is multiplied by 1000 to
                    // get milliseconds before being formatted as a day string. A null or
                    // non-numeric value makes parseLong throw NumberFormatException, a subclass of
                    // IllegalArgumentException, and that ends the loop.
                    String formatDate = DidaTimeUtils.transferLongToDate("yyyy-MM-dd", Long.parseLong(dateModified)*1000);
                    info.setDate(formatDate);
                    long thumStartTime = System.currentTimeMillis();
                    // Requests the small MICRO_KIND thumbnail for this video id; a null result
                    // leaves thumbPath null and no thumbnail path set.
                    Bitmap bitmap = MediaStore.Video.Thumbnails.getThumbnail(getContentResolver(),id,
                            MediaStore.Video.Thumbnails.MICRO_KIND,null);
                    String thumbPath = null;
                    if(bitmap != null){
                        try {
                            // The cache file is named after the MediaStore id, so a rescan
                            // overwrites the same file instead of adding a new one.
                            File cacheFile = new File(SDUtil.getCacheFile(), String.valueOf(id)+".jpg");
                            BufferedOutputStream bufferedOutputStream =
                                    new BufferedOutputStream(new FileOutputStream(cacheFile));
                            // Writes JPEG at quality 80; the flush pushes the buffered bytes to
                            // the file before the quiet close.
                            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, bufferedOutputStream);
                            bufferedOutputStream.flush();
                            CloseUtil.closeQuietly(bufferedOutputStream);
                            thumbPath = cacheFile.getAbsolutePath();
                            info.setThumbPath(thumbPath);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    long thumbEndTime = System.currentTimeMillis();
                    Logger.i("id="+String.valueOf(id)+"获取到缩略图："+thumbPath+"耗时："+(thumbEndTime - thumStartTime)+"ms");
                    // Duration is in milliseconds, so only videos of 5000 ms (five seconds) or
                    // longer are kept; shorter ones have still had their thumbnail written above.
                    if(info.getDuration() >= 5000)
                        listAll.add(info);
                    Logger.i("扫描出的视频：id=" + id + ";title=" + title + ";data=" + data + ";duration=" + duration + ";" + "dateModified=" + dateModified + ";formatDate=" +formatDate+ ";displayName=" + displayName + ";mimeType=" + mimeType + ";size=" + size + ";resolution=" +resolution);
                }
            } catch (IllegalArgumentException e) {
                // A missing column or a bad date ends the whole loop here, and listAll keeps only
                // the videos added before the failing row.
                e.printStackTrace();
            } finally {
                // Closing in finally releases the cursor even when a row fails.
                cursor.close();
            }
        }
        long endTime = System.currentTimeMillis();
        Logger.i("共扫描："+listAll.size()+"条，耗时"+(endTime - startTime)+"ms");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismissed here so that a dialog still showing does not outlive the activity.
        if(waitDialong != null){
            waitDialong.dismiss();
        }
    }
}

/*
 * Lets the user pick a cover image for a video being uploaded, either from frames extracted from
 * the local video or from a cropped picture taken or picked locally. The video path and duration
 * come from the intent extras FILE_LOCAL and FILE_TIME, and the frame strip is built only when
 * both are usable. Frame taps, the loader's callback and crop results all write the same mBitmap
 * path and refresh the large preview. Commit copies whichever path is current into the pic folder
 * via saveBitmapFile and returns RESULT_OK.
 */
package com.lannovik.dida.droid.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;
import com.lannovik.dida.droid.R;
import com.lannovik.dida.droid.adapter.HorizontalListViewAdapter;
import com.lannovik.dida.droid.app.DidaBaseActivity;
import com.lannovik.dida.droid.pool.VideoFrameImageLoader;
import com.lannovik.dida.droid.thirdplatform.fresco.ImageLoader;
import com.lannovik.dida.droid.util.DidaDialogUtils;
import com.lannovik.dida.droid.util.DidaGetPictureUtilActivity;
import com.lannovik.dida.droid.util.SDUtil;
import com.lannovik.dida.droid.util.SPUtil;
import com.lannovik.dida.droid.widget.CopyPicRecyclerView;

import java.io.File;
import java.io.IOException;

/**
 * 上传视频 选择视频封面页面
 */

public class VideoCoverActivity extends DidaBaseActivity implements View.OnClickListener{

    private static final int REQUEST_TO_CROP = 998;
    private static final int ALBUM_OK = 999;
    /** 本地视频文件路径 */
    public static final String FILE_LOCAL = "file_local";

    /** 视频时长 */
    public static final String FILE_TIME = "file_time";


    SimpleDraweeView imageView;

    CopyPicRecyclerView horizontalListView;

    TextView checkLocal;

    TextView commit;

    HorizontalListViewAdapter adapter;

    /**
     * Path of the image currently shown as the cover; stays null until a frame is delivered, a
     * frame is tapped or a crop result arrives, and commit refuses to finish while it is null.
     */
    String mBitmap =null;

    /**
     * Tracks only crop results, never frame images, so only previously cropped files are deleted
     * when a new one replaces them.
     */
    private String coverImagePath; // 本地封面地址


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_cover);
        getActionBar().setDisplayHomeAsUpEnabled(true);
        initView();
    }

    private void initView(){
        imageView = (SimpleDraweeView)findViewById(R.id.cover_image);
        horizontalListView = (CopyPicRecyclerView)findViewById(R.id.horizontal_list);
        checkLocal = (TextView)findViewById(R.id.check_local);
        commit = (TextView)findViewById(R.id.commit);

        String file = getIntent().getStringExtra(FILE_LOCAL);
        int time = getIntent().getIntExtra(FILE_TIME, 0);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        horizontalListView.setLayoutManager(linearLayoutManager);

        // With an empty path or a duration of 0 or less no frame strip is created, and the local
        // picker is the only way to set a cover.
        if (!TextUtils.isEmpty(file) && time > 0) {
            VideoFrameImageLoader mVideoFrameImageLoader = new VideoFrameImageLoader();
            adapter = new HorizontalListViewAdapter(this, time, file, mVideoFrameImageLoader);
            horizontalListView.setAdapter(adapter);

            adapter.setOnItemClickLitener(new HorizontalListViewAdapter.OnItemClickLitener() {
                @Override
                public void onItemClick(View view, int position ,String bitmap) {
                    ImageLoader.getInstance().display(imageView, new File(bitmap), false);
                    mBitmap = bitmap;
                }
            });

            // The path the loader reports through this callback becomes the default cover, so
            // commit works even if the user never taps a frame; a null path leaves the current
            // selection unchanged.
            mVideoFrameImageLoader.cutVideoFrameImage(
                file,
                new VideoFrameImageLoader.OnFrameImageLoaderListener() {
                    @Override
                    public void onImageLoader(String path, String uri) {

                        if (path != null) {
                            ImageLoader.getInstance().display(imageView, new File(path), false);
                            mBitmap = path;
                        }
                    }
                },
                0);
        }

        commit.setOnClickListener(this);
        checkLocal.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.commit:

                // The current cover is always saved under the fixed name 01.jpg, so each commit
                // overwrites the previous one.
                if(null!= mBitmap){
                    VideoCoverActivity.saveBitmapFile(mBitmap,"01.jpg");
                    setResult(Activity.RESULT_OK);
                    finish();
                }else{
                    Toast.makeText(this, "请选择封面图片！", Toast.LENGTH_SHORT).show();
                }

                break;
            case R.id.check_local:

                // The flag is set before the dialog opens so it is already in place when the
                // picture flow starts.
                SPUtil.putBoolean("1020", true);
                DidaDialogUtils.showGetCropImageOptionDialog(this);
                break;
            default:
                break;
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (Activity.RESULT_OK == resultCode) {
            switch (requestCode) {

                case DidaGetPictureUtilActivity.REQUEST_CAMERA_CROP:
                case DidaGetPictureUtilActivity.REQUEST_PICK_CROP:

                    // Each new crop replaces the previous one, so the older cropped file is
                    // removed to avoid leaving unused files behind.
                    if (coverImagePath != null) {
                        // 删除上一次的封面图
                        new File(coverImagePath).delete();
                    }
                    coverImagePath = data.getStringExtra("result_saved_file_path");
                    ImageLoader.getInstance().display(imageView, new File(coverImagePath), false);
                    mBitmap =coverImagePath;
                    break;

                default:
                    break;
            }
        }
    }


    /**
     * 保存方法
     */
    public static File saveBitmapFile(String bitmap,String name) {

        // The folder is rooted at SDUtil.getFileDir(); mkdir creates only this last level.
        String rootDir = SDUtil.getFileDir()+"/pic/";

        File file = new File(rootDir);
        if (!file.exists()) {
            file.mkdir();
        }
        File myCaptureFile = new File(rootDir +name);
        // The target path is stored before the copy runs, so it is recorded even if the copy
        // throws and only a stack trace is printed.
        SPUtil.putString("1023", myCaptureFile.getPath());
        try {
            SDUtil.copyFileUsingFileStreams(new File(bitmap), myCaptureFile);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return file;
    }

}

/*
 * Hosts one fragment in the movie_recorder_view container. If the launching intent carries a
 * VIDEO_PATH extra, it shows the playback fragment for that file; otherwise it shows the recording
 * fragment. toPlayFragment later swaps in playback for a given path, and the screen is kept on
 * while the activity is in front.
 */
package com.lannovik.dida.droid.ui.add.uploadvideo;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.WindowManager;

import com.lannovik.dida.droid.R;
import com.lannovik.dida.droid.app.DidaBaseActivity;

/**
 * Title: VideoRecordingActivity<br>
 * Description: 拍摄视频
 */
public class VideoRecordingActivity extends DidaBaseActivity{
    /**
     * Used both as the intent extra key and as the fragment argument key, so launchers and the
     * playback fragment must use the same key.
     */
    public static String VIDEO_PATH = "video_path";
    FragmentPlayRecordingVideo fragmentPlay;
    FragmentRecodingVideo fragmentRecoring;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_video_recording);

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction =fm.beginTransaction();

        // hasExtra checks only that the key is present, so an extra set to null still selects
        // playback, with a null path.
        if(getIntent().hasExtra(VIDEO_PATH)){
            String path = getIntent().getStringExtra(VIDEO_PATH);
            fragmentPlay = new FragmentPlayRecordingVideo();
            Bundle bundle = new Bundle();
            bundle.putString(VIDEO_PATH,path);
            fragmentPlay.setArguments(bundle);
            transaction.replace(R.id.movie_recorder_view,fragmentPlay);
            transaction.commit();
        }else {
            fragmentRecoring = new FragmentRecodingVideo();
            transaction.replace(R.id.movie_recorder_view,fragmentRecoring);
            transaction.commit();
        }
    }


    /**
     * 过渡到播放录像的Fragment
     *
     * @param path 录像文件路径
     */
    public void toPlayFragment(String path) {
        // replace removes whatever fragment is in the container, such as the recording one, and
        // each call builds a new playback fragment carrying the path in its arguments.
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction =fm.beginTransaction();

        fragmentPlay = new FragmentPlayRecordingVideo();
        Bundle bundle = new Bundle();
        bundle.putString(VIDEO_PATH,path);
        fragmentPlay.setArguments(bundle);
        transaction.replace(R.id.movie_recorder_view,fragmentPlay);
        transaction.commit();
    }
}

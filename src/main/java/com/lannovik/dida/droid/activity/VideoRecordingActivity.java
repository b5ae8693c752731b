/*
 * Hosts either a video recording fragment or a playback fragment in the movie_recorder_view
 * container. On first creation the intent decides: a VIDEO_PATH extra goes straight to playback of
 * that file, otherwise recording starts. toPlayFragment later swaps recording for playback of a
 * new path, and the screen stays on while this window is shown.
 */
package com.lannovik.dida.droid.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.WindowManager;

import com.lannovik.dida.droid.R;
import com.lannovik.dida.droid.app.DidaBaseActivity;
import com.lannovik.dida.droid.fragment.FragmentPlayRecordingVideo;
import com.lannovik.dida.droid.fragment.FragmentRecodingVideo;

public class VideoRecordingActivity extends DidaBaseActivity {
    /**
     * Used both as the intent extra key and as the fragment argument key, so callers and
     * FragmentPlayRecordingVideo must read the same name.
     */
    public static String VIDEO_PATH = "video_path";
    FragmentRecodingVideo fragmentRecoring;
    FragmentPlayRecordingVideo fragmentPlay;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_video_recording);
        FragmentManager fm = getSupportFragmentManager();
        if (savedInstanceState != null) {
            // The fragment manager restores whichever fragment was shown.
            return;
        }
        FragmentTransaction transaction = fm.beginTransaction();
        // The path is handed to the fragment as an argument bundle, which the fragment manager
        // keeps when it recreates the fragment.
        if (getIntent().hasExtra(VIDEO_PATH)) {
            String path=getIntent().getStringExtra(VIDEO_PATH);
            fragmentPlay = new FragmentPlayRecordingVideo();
            Bundle bundle = new Bundle();
            bundle.putString(VIDEO_PATH, path);
            fragmentPlay.setArguments(bundle);
            transaction.replace(R.id.movie_recorder_view, fragmentPlay);
            transaction.commit();
        } else {
            fragmentRecoring = new FragmentRecodingVideo();
            transaction.replace(R.id.movie_recorder_view, fragmentRecoring);
            transaction.commit();
        }

    }

    /**
     * Replaces whatever fragment is in the container with playback of the given path; no back
     * stack entry is added, so back leaves the activity instead of returning to recording.
     */
    public void toPlayFragment(String path) {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        fragmentPlay = new FragmentPlayRecordingVideo();
        Bundle bundle = new Bundle();
        bundle.putString(VIDEO_PATH, path);
        fragmentPlay.setArguments(bundle);
        transaction.replace(R.id.movie_recorder_view, fragmentPlay);
        transaction.commit();
    }
}

/*
 * Hosts the camera recorder and reacts to its callbacks. A finished recording is kept in videoFile
 * and videoseconds. A play request has the file media-scanned and switches the host
 * VideoRecordingActivity to its playback fragment, and completion sends the file to
 * ComplateVideoActivity. The camera is released both when state is saved and when the fragment is
 * destroyed.
 */
package com.lannovik.dida.droid.ui.add.uploadvideo;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lannovik.dida.droid.R;
import com.lannovik.dida.droid.app.App;
import com.lannovik.dida.droid.app.DidaBaseFragment;
import com.lannovik.dida.droid.widget.movieRecord.MovieRecorderView;
import com.lannovik.dida.droid.widget.movieRecord.OnRecordListener;

import java.io.File;

public class FragmentRecodingVideo extends DidaBaseFragment {
    private MovieRecorderView mRecorderView;
    private File videoFile;
    private int videoseconds;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_recording_video, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mRecorderView = (MovieRecorderView) view.findViewById(R.id.movieRecorderView);
        mRecorderView.record(new OnRecordListener() {
            @Override
            public void onFinish(File file, int seconds) {
                // Both fields are set only here, and onPlay and onComplete depend on them.
                videoFile = file;
                videoseconds = seconds;
            }

            @Override
            public void onCancel() {
                getActivity().finish();

            }

            @Override
            public void onPlay() {
                if (videoFile != null) {
                    // The scan broadcast adds the new file to MediaStore, the source
                    // ComplateVideoActivity falls back to for the duration when none is passed.
                    Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                    Uri uri = Uri.fromFile(videoFile);
                    intent.setData(uri);
                    App.getInstance().getContext().sendBroadcast(intent);
                    ((VideoRecordingActivity) getActivity()).toPlayFragment(videoFile.getAbsolutePath());
                }
            }

            @Override
            public void onComplete() {
                Intent intent=new Intent(getActivity(),ComplateVideoActivity.class);
                intent.putExtra(ComplateVideoActivity.VIDEO_PATH, videoFile.getAbsolutePath());
                // Seconds are converted to milliseconds to match the player's getDuration on the
                // other path, so 8 seconds become 8000. This relies on onFinish having set
                // videoFile, since unlike onPlay there is no null check.
                intent.putExtra(ComplateVideoActivity.DURATION,videoseconds*1000);

                getActivity().startActivity(intent);
                getActivity().finish();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Releasing here as well as in onDestroy frees the camera when the fragment is stopped
        // with its state saved.
        mRecorderView.releaseCamera();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mRecorderView.releaseCamera();
    }
}

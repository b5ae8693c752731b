/*
 * Plays back a just-recorded video and lets the user pause, discard or accept it. The path comes
 * from the fragment arguments under VideoRecordingActivity.VIDEO_PATH. Accepting passes the path
 * and the player's duration in milliseconds to ComplateVideoActivity and finishes the host
 * activity; discarding only stops playback and finishes it.
 */
package com.lannovik.dida.droid.ui.add.uploadvideo;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.lannovik.dida.droid.R;
import com.lannovik.dida.droid.app.DidaBaseFragment;
import com.lannovik.dida.droid.widget.FixedTextureVideoView;

public class FragmentPlayRecordingVideo extends DidaBaseFragment implements View.OnClickListener {
    private String path;
    /**
     * False while playing. Playback starts by itself, so the first tap on the start button pauses
     * it.
     */
    private boolean isPause;
    private ImageView start;
    FixedTextureVideoView videoView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_paly_recoding_video, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        path = getArguments().getString(VideoRecordingActivity.VIDEO_PATH);
        ImageView cancel = (ImageView) view.findViewById(R.id.cancel);
        ImageView commit = (ImageView) view.findViewById(R.id.commit);
        start = (ImageView) view.findViewById(R.id.start_recording);
        videoView= (FixedTextureVideoView) view.findViewById(R.id.videoView);
        cancel.setOnClickListener(this);
        commit.setOnClickListener(this);
        start.setOnClickListener(this);
        // Posted so it runs after the view has been laid out, when getWidth and getHeight report
        // its real size for setFixedSize; playback then starts without a tap.
        videoView.post(new Runnable() {
            @Override
            public void run() {
                videoView.setFixedSize(videoView.getWidth(), videoView.getHeight());
                videoView.invalidate();
                videoView.setVideoPath(path);
                videoView.start();
            }
        });

        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // At the end of the clip only the icon changes; isPause keeps its value.
                start.setImageResource(R.drawable.icon_video_play);
            }
        });

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.commit:
                Intent intent = new Intent(getActivity(), ComplateVideoActivity.class);
                intent.putExtra(ComplateVideoActivity.VIDEO_PATH, path);
                // getDuration gives milliseconds, the unit ComplateVideoActivity expects in
                // DURATION.
                intent.putExtra(ComplateVideoActivity.DURATION, videoView.getDuration());
                getActivity().startActivity(intent);
                // Playback is stopped before the host finishes, on both the accept and the discard
                // paths.
                videoView.stopPlayback();
                getActivity().finish();
                break;
            case R.id.cancel:
                videoView.stopPlayback();
                getActivity().finish();
                break;
            case R.id.start_recording:
                if (isPause) {
                    videoView.start();
                    start.setImageResource(R.drawable.icon_video_pause);
                } else {
                    videoView.pause();
                    start.setImageResource(R.drawable.icon_video_play);
                }
                isPause = !isPause;
                break;
        }
    }
}

/*
 * Plays back a just-recorded video whose path comes from the fragment arguments, with buttons to
 * accept it, discard it or toggle pause. onCreateView only inflates the layout. onViewCreated
 * reads the path, routes the three buttons to onClick and starts playback once the view has been
 * laid out. Accepting passes the path to ComplateVideoActivity under the "video_path" extra. Both
 * accept and cancel stop playback and finish the host activity.
 */
package com.lannovik.dida.droid.fragment;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.lannovik.dida.droid.R;
import com.lannovik.dida.droid.activity.ComplateVideoActivity;
import com.lannovik.dida.droid.activity.VideoRecordingActivity;
import com.lannovik.dida.droid.app.DidaBaseFragment;
import com.lannovik.dida.droid.widget.FixedTextureVideoView;

public class FragmentPlayRecordingVideo extends DidaBaseFragment implements View.OnClickListener {
    FixedTextureVideoView videoView;
    private String path;
    private ImageView cancel;
    private ImageView commit;
    private ImageView start;
    /**
     * False while playing. Playback starts on its own, so the first tap on the toggle pauses.
     */
    private boolean isPause;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_paly_recoding_video, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The arguments must carry the VideoRecordingActivity.VIDEO_PATH key.
        path = getArguments().getString(VideoRecordingActivity.VIDEO_PATH);
        cancel = (ImageView) view.findViewById(R.id.cancel);
        commit = (ImageView) view.findViewById(R.id.commit);
        start = (ImageView) view.findViewById(R.id.start_recording);
        videoView = (FixedTextureVideoView) view.findViewById(R.id.videoView);
        cancel.setOnClickListener(this);
        commit.setOnClickListener(this);
        start.setOnClickListener(this);
        // Posted so it runs after layout, when getWidth and getHeight return the measured size
        // rather than zero.
        videoView.post(new Runnable() {
            @Override
            public void run() {
                videoView.setFixedSize(videoView.getWidth(), videoView.getHeight());
                videoView.invalidate();
                videoView.setVideoPath(path);
                videoView.start();
            }
        });
        // When playback reaches the end, the toggle button switches to the play icon.
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                start.setImageResource(R.drawable.icon_video_play);
            }
        });
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.commit:
                Intent intent = new Intent(getActivity(), ComplateVideoActivity.class);
                intent.putExtra("video_path", path);
                getActivity().startActivity(intent);
                // Playback is stopped before finishing, so the player isn't left running while the
                // activity closes.
                videoView.stopPlayback();
                getActivity().finish();
                break;
            case R.id.cancel:
                videoView.stopPlayback();
                getActivity().finish();
                break;
            case R.id.start_recording:
                // isPause flips after every tap, so taps alternate between pausing and resuming,
                // with the icon updated to match.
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

package com.pili.pldroid.player.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.pili.pldroid.player.AVOptions;
import com.pili.pldroid.player.PLMediaPlayer;

/**
 * Stand-in for the Pili video view: a plain FrameLayout (usable from XML) wrapping a
 * {@link PLMediaPlayer}. {@link #setVideoPath(String)} prepares the player, whose prepared /
 * info / completion / error reports reach the listeners set on this view on the main thread (see
 * {@link PLMediaPlayer}). Nothing is drawn.
 */
public class PLVideoTextureView extends FrameLayout implements IMediaController.MediaPlayerControl {

    private final PLMediaPlayer player;
    private IMediaController mediaController;
    private String videoPath;

    public PLVideoTextureView(Context context) {
        super(context);
        player = new PLMediaPlayer(context);
    }

    public PLVideoTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        player = new PLMediaPlayer(context);
    }

    public PLVideoTextureView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        player = new PLMediaPlayer(context);
    }

    public void setAVOptions(AVOptions options) {
        player.setAVOptions(options);
    }

    public void setVideoPath(String path) {
        videoPath = path;
        player.setDataSource(path);
        player.prepareAsync();
    }

    public String getVideoPath() {
        return videoPath;
    }

    public void setMediaController(IMediaController controller) {
        if (mediaController != null) {
            mediaController.hide();
        }
        mediaController = controller;
        if (controller != null) {
            controller.setMediaPlayer(this);
            controller.setAnchorView(this);
            controller.setEnabled(true);
        }
    }

    public IMediaController getMediaController() {
        return mediaController;
    }

    public void setOnPreparedListener(PLMediaPlayer.OnPreparedListener listener) {
        player.setOnPreparedListener(listener);
    }

    public void setOnCompletionListener(PLMediaPlayer.OnCompletionListener listener) {
        player.setOnCompletionListener(listener);
    }

    public void setOnErrorListener(PLMediaPlayer.OnErrorListener listener) {
        player.setOnErrorListener(listener);
    }

    public void setOnInfoListener(PLMediaPlayer.OnInfoListener listener) {
        player.setOnInfoListener(listener);
    }

    @Override
    public void start() {
        player.start();
    }

    @Override
    public void pause() {
        player.pause();
    }

    public void stopPlayback() {
        player.stop();
    }

    @Override
    public long getDuration() {
        return player.getDuration();
    }

    @Override
    public long getCurrentPosition() {
        return player.getCurrentPosition();
    }

    @Override
    public void seekTo(long pos) {
        player.seekTo(pos);
    }

    @Override
    public boolean isPlaying() {
        return player.isPlaying();
    }

    @Override
    public int getBufferPercentage() {
        return 0;
    }

    @Override
    public boolean canPause() {
        return true;
    }

    @Override
    public boolean canSeekBackward() {
        return true;
    }

    @Override
    public boolean canSeekForward() {
        return true;
    }
}

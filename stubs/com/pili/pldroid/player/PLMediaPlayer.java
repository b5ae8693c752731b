package com.pili.pldroid.player;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the Pili media player (1.x listener signatures). There is no decoder; the player
 * keeps its source and state and tells its listeners, on the main thread, what a player reports:
 * <ul>
 * <li>{@link #prepareAsync()} with a source: prepared (and it starts by itself unless the option
 * "start-on-prepared" is 0); with no source: error -2 (invalid URL);</li>
 * <li>{@link #start()} once prepared: info "rendering start" (3), then completion, since there is
 * no media to play: the duration and position are 0.</li>
 * </ul>
 */
public class PLMediaPlayer {

    public static final int MEDIA_INFO_VIDEO_RENDERING_START = 3;
    public static final int ERROR_CODE_INVALID_URI = -2;

    public interface OnPreparedListener {
        void onPrepared(PLMediaPlayer player);
    }

    public interface OnCompletionListener {
        void onCompletion(PLMediaPlayer player);
    }

    public interface OnErrorListener {
        boolean onError(PLMediaPlayer player, int errorCode);
    }

    public interface OnInfoListener {
        boolean onInfo(PLMediaPlayer player, int what, int extra);
    }

    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private AVOptions options;
    private String dataSource;
    private boolean prepared;
    private boolean playing;
    private boolean startWhenPrepared;
    private long position;

    private OnPreparedListener onPreparedListener;
    private OnCompletionListener onCompletionListener;
    private OnErrorListener onErrorListener;
    private OnInfoListener onInfoListener;

    public PLMediaPlayer(Context context) {
        this(context, null);
    }

    public PLMediaPlayer(Context context, AVOptions options) {
        this.context = context;
        this.options = options == null ? new AVOptions() : options;
    }

    public void setAVOptions(AVOptions options) {
        this.options = options == null ? new AVOptions() : options;
    }

    public AVOptions getAVOptions() {
        return options;
    }

    public void setDataSource(String path) {
        mainHandler.removeCallbacksAndMessages(null);
        dataSource = path;
        prepared = false;
        playing = false;
        startWhenPrepared = false;
        position = 0;
    }

    public String getDataSource() {
        return dataSource;
    }

    public void prepareAsync() {
        final String source = dataSource;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (source == null || source.trim().isEmpty()) {
                    reportError(ERROR_CODE_INVALID_URI);
                    return;
                }
                prepared = true;
                if (onPreparedListener != null) {
                    onPreparedListener.onPrepared(PLMediaPlayer.this);
                }
                if (startWhenPrepared || options.getInteger(AVOptions.KEY_START_ON_PREPARED, 1) != 0) {
                    start();
                }
            }
        });
    }

    public void start() {
        if (!prepared) {
            startWhenPrepared = true;
            return;
        }
        if (playing) {
            return;
        }
        startWhenPrepared = false;
        playing = true;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!playing) {
                    return;
                }
                if (onInfoListener != null) {
                    onInfoListener.onInfo(PLMediaPlayer.this, MEDIA_INFO_VIDEO_RENDERING_START, 0);
                }
                playing = false;
                position = getDuration();
                if (onCompletionListener != null) {
                    onCompletionListener.onCompletion(PLMediaPlayer.this);
                }
            }
        });
    }

    /**
     * The library halts decoding here, but this stub only clears flags; a completion that start
     * has already posted then does nothing, since its runnable returns while playing is false.
     */
    public void pause() {
        playing = false;
        startWhenPrepared = false;
    }

    public void stop() {
        mainHandler.removeCallbacksAndMessages(null);
        playing = false;
        prepared = false;
        startWhenPrepared = false;
        position = 0;
    }

    public void release() {
        stop();
        dataSource = null;
    }

    public boolean isPlaying() {
        return playing;
    }

    public boolean isPrepared() {
        return prepared;
    }

    /**
     * A fixed 0 here, unlike the Pili player, where this is the loaded media's length; seekTo
     * clamps to it, so any seek, say to 5000, leaves the position at 0.
     */
    public long getDuration() {
        return 0;
    }

    public long getCurrentPosition() {
        return position;
    }

    public void seekTo(long msec) {
        position = Math.max(0, Math.min(getDuration(), msec));
    }

    public void setOnPreparedListener(OnPreparedListener listener) {
        this.onPreparedListener = listener;
    }

    public void setOnCompletionListener(OnCompletionListener listener) {
        this.onCompletionListener = listener;
    }

    public void setOnErrorListener(OnErrorListener listener) {
        this.onErrorListener = listener;
    }

    public void setOnInfoListener(OnInfoListener listener) {
        this.onInfoListener = listener;
    }

    private void reportError(int code) {
        playing = false;
        if (onErrorListener != null) {
            onErrorListener.onError(this, code);
        }
    }
}

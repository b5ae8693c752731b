/*
 * Plays a local video file onto a TextureView with MediaPlayer, and can force the view to a fixed
 * pixel size. A player can only open once both a path and a Surface exist, so setVideoPath, start
 * and onSurfaceTextureAvailable all call openVideo, and the call that arrives last actually
 * creates the player. Preparation is asynchronous: mPrepared gates every query and control call,
 * and mStartWhenPrepared stores a start made too early so the prepared callback can honour it.
 * When the surface is destroyed, both the player and the Surface are released, and the next
 * surface reopens the stored path.
 */
package com.lannovik.dida.droid.widget;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.TextureView;

import com.lannovik.dida.droid.util.Logger;

/**
 * 用 TextureView 播放本地视频，尺寸可以用 setFixedSize 固定（录制后的预览铺满给定区域）。
 * 用法与 VideoView 相同：setVideoPath、start、pause、stopPlayback、getDuration、
 * setOnCompletionListener；在画面准备好之前调用 start 会在准备好后开始播放。
 */
public class FixedTextureVideoView extends TextureView implements TextureView.SurfaceTextureListener {

    private static final String TAG = "FixedTextureVideoView";

    /**
     * Null whenever no player is open; every teardown goes through release(), which also nulls it.
     */
    private MediaPlayer mMediaPlayer;
    /**
     * Wraps the current SurfaceTexture; null before the texture is available and after it is
     * destroyed.
     */
    private Surface mSurface;
    private String mPath;
    /**
     * True only from the prepared callback until the next release, reopen or playback error; calls
     * that need a prepared player check it first.
     */
    private boolean mPrepared = false;
    /**
     * A pending start, set when start comes before preparation and cleared by pause, stopPlayback
     * or the prepared callback that consumes it.
     */
    private boolean mStartWhenPrepared = false;
    private int mFixedWidth = 0;
    private int mFixedHeight = 0;
    private MediaPlayer.OnCompletionListener mOnCompletionListener;
    private MediaPlayer.OnPreparedListener mOnPreparedListener;

    public FixedTextureVideoView(Context context) {
        super(context);
        setSurfaceTextureListener(this);
    }

    public FixedTextureVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSurfaceTextureListener(this);
    }

    /**
     * 固定控件的宽高（像素），传 0 恢复按布局测量。
     */
    public void setFixedSize(int width, int height) {
        mFixedWidth = width;
        mFixedHeight = height;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Both values must be positive to take over; if either is 0, the normal layout measuring
        // runs instead.
        if (mFixedWidth > 0 && mFixedHeight > 0) {
            setMeasuredDimension(mFixedWidth, mFixedHeight);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    public void setVideoPath(String path) {
        mPath = path;
        // Reset first, so stale prepared state cannot survive if openVideo returns early while it
        // waits for the surface.
        mPrepared = false;
        openVideo();
    }

    public void setOnCompletionListener(MediaPlayer.OnCompletionListener listener) {
        mOnCompletionListener = listener;
    }

    public void setOnPreparedListener(MediaPlayer.OnPreparedListener listener) {
        mOnPreparedListener = listener;
    }

    public void start() {
        if (mMediaPlayer != null && mPrepared) {
            mMediaPlayer.start();
            mStartWhenPrepared = false;
        } else {
            // If a player is already preparing, its onPrepared callback sees this flag and starts
            // playback.
            mStartWhenPrepared = true;
            if (mMediaPlayer == null) {
                // With no player yet, this tries to open one; if the surface is still missing, the
                // request waits for onSurfaceTextureAvailable.
                openVideo();
            }
        }
    }

    public void pause() {
        // Clearing the flag means a pause during preparation cancels an earlier start.
        mStartWhenPrepared = false;
        if (mMediaPlayer != null && mPrepared && mMediaPlayer.isPlaying()) {
            mMediaPlayer.pause();
        }
    }

    public boolean isPlaying() {
        return mMediaPlayer != null && mPrepared && mMediaPlayer.isPlaying();
    }

    /**
     * 停止并释放播放器；之后可以再次 setVideoPath。
     */
    public void stopPlayback() {
        mStartWhenPrepared = false;
        release();
    }

    /**
     * 视频时长（毫秒）；还没准备好时为 0。
     */
    public int getDuration() {
        if (mMediaPlayer != null && mPrepared) {
            return mMediaPlayer.getDuration();
        }
        return 0;
    }

    public int getCurrentPosition() {
        if (mMediaPlayer != null && mPrepared) {
            return mMediaPlayer.getCurrentPosition();
        }
        return 0;
    }

    private void openVideo() {
        if (mPath == null || mSurface == null) {
            // 画面还没准备好，onSurfaceTextureAvailable 时再打开
            return;
        }
        // Any existing player is torn down first, so a second openVideo always starts over from
        // scratch.
        release();
        MediaPlayer player = new MediaPlayer();
        // Stored before setup, so that if setDataSource or a later step throws, release() can
        // still find and free this player.
        mMediaPlayer = player;
        mPrepared = false;
        try {
            player.setDataSource(mPath);
            player.setSurface(mSurface);
            player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    mPrepared = true;
                    if (mOnPreparedListener != null) {
                        mOnPreparedListener.onPrepared(mp);
                    }
                    // Starts playback that was requested while the player was still preparing.
                    if (mStartWhenPrepared) {
                        mStartWhenPrepared = false;
                        mp.start();
                    }
                }
            });
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    if (mOnCompletionListener != null) {
                        mOnCompletionListener.onCompletion(mp);
                    }
                }
            });
            player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    Logger.e(TAG, "play " + mPath + " failed: " + what + "/" + extra);
                    mPrepared = false;
                    // Returning true marks the error as handled, so MediaPlayer does not follow it
                    // with the completion callback, and the caller's completion listener never
                    // hears about failures.
                    return true;
                }
            });
            // Until onPrepared fires, start only sets the pending flag.
            player.prepareAsync();
        } catch (Exception e) {
            Logger.e(TAG, "can not open " + mPath + ": " + e);
            // The partly built player is freed and the field goes back to null, so a later start
            // tries to open the file again.
            release();
        }
    }

    private void release() {
        if (mMediaPlayer != null) {
            try {
                // reset can throw in some player states; the exception is ignored so that release
                // still runs.
                mMediaPlayer.reset();
            } catch (Exception ignored) {
                // 释放时的状态错误可以忽略
            }
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
        // Cleared even when there was no player, so the flag never outlives a player.
        mPrepared = false;
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
        // A new Surface for each texture; the previous one was released in
        // onSurfaceTextureDestroyed.
        mSurface = new Surface(surfaceTexture);
        if (mMediaPlayer != null) {
            // An existing player only needs its output moved to the new surface; otherwise this is
            // where a deferred open finally runs.
            mMediaPlayer.setSurface(mSurface);
        } else {
            openVideo();
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        // The player is released before the Surface it renders into, so it never draws into a
        // released surface.
        release();
        if (mSurface != null) {
            mSurface.release();
            mSurface = null;
        }
        // Returning true lets TextureView release the SurfaceTexture now, because nothing here
        // keeps using it.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
    }
}

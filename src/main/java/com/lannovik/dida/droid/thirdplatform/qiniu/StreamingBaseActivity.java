package com.lannovik.dida.droid.thirdplatform.qiniu;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.example.qiniu.push.CameraPreviewFrameView;
import com.lannovik.dida.droid.R;
import com.qiniu.pili.droid.streaming.CameraStreamingSetting;
import com.qiniu.pili.droid.streaming.MediaStreamingManager;
import com.qiniu.pili.droid.streaming.MicrophoneStreamingSetting;
import com.qiniu.pili.droid.streaming.StreamStatusCallback;
import com.qiniu.pili.droid.streaming.StreamingProfile;
import com.qiniu.pili.droid.streaming.StreamingSessionListener;
import com.qiniu.pili.droid.streaming.SurfaceTextureCallback;

import org.json.JSONObject;

/**
 * Base of the live streaming screens (the set-up screen and the camera streaming screen). It owns
 * the streaming settings the subclasses hand to the manager: the profile (the subclass sets the
 * stream or publish url), the back camera with the beauty filter on, and the microphone. The
 * subclass builds {@link #mMediaStreamingManager} over its preview in onCreate and prepares it;
 * this class then follows the activity's life: the camera resumes with the screen, pauses when it
 * is left and is released at the end. It keeps the screen on while streaming, turns the
 * preview's pinch into camera zoom and, once {@link #setFocusAreaIndicator()} has run, marks a tap
 * on the preview with a focus ring.
 */
public class StreamingBaseActivity extends Activity implements StreamingSessionListener, SurfaceTextureCallback,
        StreamStatusCallback, CameraPreviewFrameView.Listener {

    /** Beauty strength the camera starts with (0 to 1). */
    private static final float DEFAULT_BEAUTY = 0.2f;
    /** Size of the focus ring, in dp, and how long it stays. */
    private static final int FOCUS_RING_DP = 64;
    private static final long FOCUS_RING_SHOW_MS = 800;

    protected MediaStreamingManager mMediaStreamingManager;
    protected StreamingProfile mProfile;
    protected CameraStreamingSetting mMediaStreamingSetting;
    protected MicrophoneStreamingSetting mMicrophoneStreamingSetting;
    /** The stream description the server gave (the subclass parses it from its intent). */
    protected JSONObject mJSONObject;

    private View mFocusIndicator;

    /** Text of the current streaming state, for the screen and the log. */
    protected String mStatusMsgContent = "";
    /** Streaming problems seen so far (one line each). */
    protected String mLogContent = "";
    /** True while a stream has been started and not stopped. */
    protected boolean mShutterButtonPressed = false;
    /** True once the manager reports READY. */
    protected boolean mIsReady = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        mProfile = new StreamingProfile();

        mMediaStreamingSetting = new CameraStreamingSetting();
        mMediaStreamingSetting.setCameraFacingId(CameraStreamingSetting.CAMERA_FACING_ID.CAMERA_FACING_BACK)
                .setFaceBeautySetting(new CameraStreamingSetting.FaceBeautySetting(DEFAULT_BEAUTY, DEFAULT_BEAUTY,
                        DEFAULT_BEAUTY))
                .setVideoFilter(CameraStreamingSetting.VIDEO_FILTER_TYPE.VIDEO_FILTER_BEAUTY);

        mMicrophoneStreamingSetting = new MicrophoneStreamingSetting();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mMediaStreamingManager != null) {
            mMediaStreamingManager.resume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        mIsReady = false;
        mShutterButtonPressed = false;
        if (mMediaStreamingManager != null) {
            mMediaStreamingManager.pause();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mMediaStreamingManager != null) {
            mMediaStreamingManager.destroy();
        }
    }

    /**
     * Adds the focus ring over the camera preview (the layout's cameraPreview_afl frame). Call it
     * after the content view is set; without the frame nothing is added.
     */
    protected void setFocusAreaIndicator() {
        if (mFocusIndicator != null) {
            return;
        }
        View preview = findViewById(R.id.cameraPreview_afl);
        if (!(preview instanceof ViewGroup)) {
            return;
        }
        int size = (int) (FOCUS_RING_DP * getResources().getDisplayMetrics().density);
        GradientDrawable ring = new GradientDrawable();
        ring.setShape(GradientDrawable.RECTANGLE);
        ring.setColor(Color.TRANSPARENT);
        ring.setStroke(Math.max(2, size / 24), Color.WHITE);
        mFocusIndicator = new View(this);
        mFocusIndicator.setBackgroundDrawable(ring);
        mFocusIndicator.setVisibility(View.GONE);
        ((ViewGroup) preview).addView(mFocusIndicator, new FrameLayout.LayoutParams(size, size));
    }

    /**
     * A tap on the preview shows the focus ring at that point for a moment.
     */
    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        if (mFocusIndicator == null || !mIsReady) {
            return false;
        }
        int size = mFocusIndicator.getLayoutParams().width;
        mFocusIndicator.setX(e.getX() - size / 2f);
        mFocusIndicator.setY(e.getY() - size / 2f);
        mFocusIndicator.setVisibility(View.VISIBLE);
        mFocusIndicator.removeCallbacks(mHideFocusIndicator);
        mFocusIndicator.postDelayed(mHideFocusIndicator, FOCUS_RING_SHOW_MS);
        return true;
    }

    private final Runnable mHideFocusIndicator = new Runnable() {
        @Override
        public void run() {
            if (mFocusIndicator != null) {
                mFocusIndicator.setVisibility(View.GONE);
            }
        }
    };

    /**
     * Pinching out zooms in one step, pinching in zooms out one step, within the camera's range.
     */
    @Override
    public boolean onZoomValueChanged(float factor) {
        if (!mIsReady || mMediaStreamingManager == null || !mMediaStreamingManager.isZoomSupported()) {
            return false;
        }
        int maxZoom = mMediaStreamingManager.getMaxZoom();
        int zoom = mMediaStreamingManager.getZoom();
        if (factor > 1f) {
            zoom = Math.min(maxZoom, zoom + 1);
        } else if (factor < 1f) {
            zoom = Math.max(0, zoom - 1);
        } else {
            return false;
        }
        mMediaStreamingManager.setZoomValue(zoom);
        return true;
    }
}

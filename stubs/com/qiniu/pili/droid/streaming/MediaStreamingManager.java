package com.qiniu.pili.droid.streaming;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Looper;

import com.qiniu.pili.droid.streaming.widget.AspectFrameLayout;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;

/**
 * Stand-in for the Pili camera streaming manager. There is no camera or encoder and no media is
 * sent; the manager keeps its settings and tells the state listener, on the main thread, what the
 * SDK would report:
 * <ul>
 * <li>{@link #prepare}: PREPARING, then READY and TORCH_INFO (false: no torch);
 * {@link #resume()} after {@link #pause()}: READY again;</li>
 * <li>{@link #startStreaming()} when ready with a publish URL or stream: CONNECTING, then the push
 * is announced to the ingest of an rtmp publish URL (POST http://host:port/path, the stream key
 * last; the app's server replacement plays the ingest) and STREAMING follows; an ingest that
 * does not know the stream answers UNAUTHORIZED_STREAMING_URL, one that can't be reached
 * IOERROR; without an rtmp publish URL there is nothing to push to: UNAUTHORIZED_STREAMING_URL;</li>
 * <li>{@link #stopStreaming()} while streaming: SHUTDOWN.</li>
 * </ul>
 * A frame capture gives a blank bitmap of the asked size; there is no zoom.
 */
public class MediaStreamingManager {

    private final Context context;
    private final AspectFrameLayout previewFrame;
    private final GLSurfaceView previewView;
    private final AVCodecType codecType;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private CameraStreamingSetting cameraSetting;
    private MicrophoneStreamingSetting microphoneSetting;
    private WatermarkSetting watermarkSetting;
    private StreamingProfile profile;

    private volatile StreamingStateChangedListener stateListener;
    private SurfaceTextureCallback surfaceTextureCallback;
    private StreamingSessionListener sessionListener;
    private StreamStatusCallback streamStatusCallback;

    private boolean prepared;
    private boolean ready;
    private boolean paused;
    private boolean streaming;
    private boolean muted;
    private boolean lightOn;
    private int zoom;
    private CameraStreamingSetting.CAMERA_FACING_ID cameraFacingId = CameraStreamingSetting.CAMERA_FACING_ID.CAMERA_FACING_BACK;
    private CameraStreamingSetting.VIDEO_FILTER_TYPE videoFilterType = CameraStreamingSetting.VIDEO_FILTER_TYPE.VIDEO_FILTER_NONE;

    /**
     * The preview frame and view are only kept and nothing is drawn into them, whereas the SDK
     * renders the camera preview there.
     */
    public MediaStreamingManager(Context context, AspectFrameLayout previewFrame, GLSurfaceView previewView, AVCodecType codecType) {
        this.context = context;
        this.previewFrame = previewFrame;
        this.previewView = previewView;
        this.codecType = codecType;
    }

    public synchronized boolean prepare(CameraStreamingSetting cameraSetting, MicrophoneStreamingSetting microphoneSetting,
                                        WatermarkSetting watermarkSetting, StreamingProfile profile) {
        this.cameraSetting = cameraSetting == null ? new CameraStreamingSetting() : cameraSetting;
        this.microphoneSetting = microphoneSetting;
        this.watermarkSetting = watermarkSetting;
        this.profile = profile;
        this.cameraFacingId = this.cameraSetting.getCameraFacingId();
        this.videoFilterType = this.cameraSetting.getVideoFilter();
        prepared = true;
        report(StreamingState.PREPARING, null);
        becomeReady();
        return true;
    }

    private void becomeReady() {
        ready = true;
        report(StreamingState.READY, null);
        report(StreamingState.TORCH_INFO, Boolean.FALSE);
    }

    public synchronized boolean resume() {
        if (!prepared) {
            return false;
        }
        if (paused) {
            paused = false;
            becomeReady();
        }
        return true;
    }

    public synchronized void pause() {
        if (streaming) {
            streaming = false;
            report(StreamingState.SHUTDOWN, null);
        }
        paused = true;
        ready = false;
    }

    public synchronized void destroy() {
        streaming = false;
        ready = false;
        prepared = false;
        mainHandler.removeCallbacksAndMessages(null);
    }

    public synchronized boolean startStreaming() {
        if (!ready || streaming || profile == null
                || (profile.getPublishUrl() == null && profile.getStream() == null)) {
            return false;
        }
        streaming = true;
        report(StreamingState.CONNECTING, null);
        final URI url = profile.getPublishUrl();
        if (url == null || !"rtmp".equalsIgnoreCase(url.getScheme())) {
            streaming = false;
            report(StreamingState.UNAUTHORIZED_STREAMING_URL, null);
            return true;
        }
        Thread push = new Thread(new Runnable() {
            @Override
            public void run() {
                StreamingState state = announce(url);
                synchronized (MediaStreamingManager.this) {
                    // A stop, pause or destroy during the POST clears streaming, so the late
                    // answer is dropped rather than reported after SHUTDOWN.
                    if (!streaming) {
                        return;
                    }
                    if (state != StreamingState.STREAMING) {
                        streaming = false;
                    }
                    report(state, null);
                }
            }
        }, "pili-push");
        push.setDaemon(true);
        push.start();
        return true;
    }

    /** Tells the ingest at the publish URL's host that this stream is being pushed. */
    private static StreamingState announce(URI url) {
        try {
            int port = url.getPort() > 0 ? url.getPort() : 1935;
            HttpURLConnection c = (HttpURLConnection) new URL("http", url.getHost(), port, url.getRawPath()).openConnection();
            c.setRequestMethod("POST");
            c.setConnectTimeout(5000);
            c.setReadTimeout(5000);
            c.setDoOutput(true);
            c.getOutputStream().close();
            int code = c.getResponseCode();
            c.disconnect();
            if (code >= 200 && code < 300) {
                return StreamingState.STREAMING;
            }
            return code == 401 || code == 403 || code == 404
                    ? StreamingState.UNAUTHORIZED_STREAMING_URL : StreamingState.IOERROR;
        } catch (IOException e) {
            return StreamingState.IOERROR;
        }
    }

    public synchronized boolean stopStreaming() {
        if (!streaming) {
            return false;
        }
        streaming = false;
        report(StreamingState.SHUTDOWN, null);
        return true;
    }

    public synchronized boolean isStreaming() {
        return streaming;
    }

    private void report(final StreamingState state, final Object extra) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                StreamingStateChangedListener l = stateListener;
                if (l != null) {
                    l.onStateChanged(state, extra);
                }
            }
        });
    }

    // ---- listeners

    public void setStreamingStateListener(StreamingStateChangedListener listener) {
        this.stateListener = listener;
    }

    public synchronized void setSurfaceTextureCallback(SurfaceTextureCallback callback) {
        this.surfaceTextureCallback = callback;
    }

    public synchronized void setStreamingSessionListener(StreamingSessionListener listener) {
        this.sessionListener = listener;
    }

    public synchronized void setStreamStatusCallback(StreamStatusCallback callback) {
        this.streamStatusCallback = callback;
    }

    // ---- camera controls

    /** There is no torch: nothing turns on. */
    public synchronized boolean turnLightOn() {
        return false;
    }

    public synchronized boolean turnLightOff() {
        lightOn = false;
        return true;
    }

    public synchronized boolean switchCamera(CameraStreamingSetting.CAMERA_FACING_ID facingId) {
        if (!prepared || facingId == null) {
            return false;
        }
        cameraFacingId = facingId;
        // Only the facing is recorded; no camera is opened or switched, unlike the SDK.
        return true;
    }

    public synchronized CameraStreamingSetting.CAMERA_FACING_ID getCameraFacingId() {
        return cameraFacingId;
    }

    public void captureFrame(final int width, final int height, final FrameCapturedCallback callback) {
        if (callback == null) {
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                Bitmap frame = width > 0 && height > 0
                        ? Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888) : null;
                callback.onFrameCaptured(frame);
            }
        });
    }

    public synchronized boolean isZoomSupported() {
        return false;
    }

    public synchronized int getMaxZoom() {
        return 0;
    }

    public synchronized void setZoomValue(int value) {
        zoom = Math.max(0, Math.min(getMaxZoom(), value));
    }

    public synchronized int getZoom() {
        return zoom;
    }

    public synchronized void mute(boolean mute) {
        // Only the flag is kept; there is no audio to silence, unlike the SDK.
        this.muted = mute;
    }

    public synchronized boolean isMuted() {
        return muted;
    }

    public synchronized void setVideoFilterType(CameraStreamingSetting.VIDEO_FILTER_TYPE type) {
        if (type != null) {
            videoFilterType = type;
        }
    }

    public synchronized CameraStreamingSetting.VIDEO_FILTER_TYPE getVideoFilterType() {
        return videoFilterType;
    }

    public synchronized void updateFaceBeautySetting(CameraStreamingSetting.FaceBeautySetting setting) {
        if (cameraSetting != null && setting != null) {
            // The setting is stored in the camera setting from prepare and applied to nothing;
            // before prepare the call is dropped.
            cameraSetting.setFaceBeautySetting(setting);
        }
    }

    public synchronized StreamingProfile getProfile() {
        return profile;
    }

    public synchronized void setStreamingProfile(StreamingProfile profile) {
        this.profile = profile;
    }
}

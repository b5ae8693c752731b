/*
 * Turns touches on the OpenGL preview surface into tap and pinch callbacks. Each touch event goes
 * first to a GestureDetector for single taps. Only when that detector does not consume the event
 * does it go on to a ScaleGestureDetector for pinches. Both detectors call whatever Listener is
 * set at the moment of the gesture, and report the event unhandled while none is set.
 */
package com.example.qiniu.push;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

/**
 * The camera preview surface of the streaming screens. The streaming manager renders the camera
 * into it through OpenGL; the view itself turns touches into the two camera gestures the screens
 * react to: a single tap (focus at that point) and a pinch (zoom).
 */
public class CameraPreviewFrameView extends GLSurfaceView {

    /**
     * Receives the preview's gestures.
     */
    public interface Listener {
        /**
         * A single tap at the event's position. Return true when it was handled.
         */
        boolean onSingleTapUp(MotionEvent e);

        /**
         * The pinch changed the zoom by this factor since the last call (above 1 zooms in).
         * Return true when it was handled.
         */
        boolean onZoomValueChanged(float factor);
    }

    private Listener mListener;
    private ScaleGestureDetector mScaleDetector;
    private GestureDetector mGestureDetector;

    public CameraPreviewFrameView(Context context) {
        super(context);
        initialize(context);
    }

    public CameraPreviewFrameView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context);
    }

    public void setListener(Listener listener) {
        mListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The pinch detector only sees events that the tap detector left unconsumed; an event the
        // tap detector reports as handled, such as a tap the listener accepted, skips the pinch
        // detector.
        if (!mGestureDetector.onTouchEvent(event)) {
            return mScaleDetector.onTouchEvent(event);
        }
        return true;
    }

    /**
     * Called from each constructor before any touch can arrive, so onTouchEvent can rely on both
     * detectors being non-null.
     */
    private void initialize(Context context) {
        mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // getScaleFactor is the ratio since the previous scale event, so factors multiply:
                // 1.1 then 1.2 amount to a total zoom of 1.32.
                return mListener != null && mListener.onZoomValueChanged(detector.getScaleFactor());
            }
        });
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                return mListener != null && mListener.onSingleTapUp(e);
            }
        });
    }
}

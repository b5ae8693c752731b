/*
 * Draws a ring: a grey track circle and, on top of it, an arc whose sweep in degrees is the
 * progress value, starting from the top. init reads the progress colour from the layout and gives
 * both paints the same stroke width. setProgress clamps the value and redraws. onDraw fits the
 * largest circle inside the padding, pulled in by half the stroke so the ring is not cut off at
 * the edges.
 */
package com.lannovik.dida.droid.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

/**
 * 两种颜色的圆环：底色画满一圈，进度色从 12 点方向顺时针画 progress 度（0 到 360）。
 * 用来显示俱乐部的胜负比例。进度色可用布局的 android:color 设置，默认橙色。
 */
public class TwoColorView extends View {

    private static final int DEFAULT_PROGRESS_COLOR = 0xFFFF6F00;
    private static final int DEFAULT_TRACK_COLOR = 0xFFE0E0E0;
    private static final int DEFAULT_SIZE_DP = 80;
    private static final int RING_WIDTH_DP = 8;

    private final Paint mTrackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mProgressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mOval = new RectF();
    /**
     * Sweep of the progress arc in degrees; setProgress keeps it within 0 to 360.
     */
    private int mProgress = 0;

    public TwoColorView(Context context) {
        super(context);
        init(context, null);
    }

    public TwoColorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        int progressColor = DEFAULT_PROGRESS_COLOR;
        if (attrs != null) {
            // Reads android:color from the view's XML; index 0 below is the only entry of this
            // attribute array.
            TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.color});
            progressColor = a.getColor(0, DEFAULT_PROGRESS_COLOR);
            // A TypedArray must be recycled once its values are read.
            a.recycle();
        }
        // 8dp in pixels, shared by both paints so the arc lies exactly over the track.
        float ringWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, RING_WIDTH_DP,
                context.getResources().getDisplayMetrics());
        mTrackPaint.setStyle(Paint.Style.STROKE);
        mTrackPaint.setStrokeWidth(ringWidth);
        mTrackPaint.setColor(DEFAULT_TRACK_COLOR);
        mProgressPaint.setStyle(Paint.Style.STROKE);
        mProgressPaint.setStrokeWidth(ringWidth);
        mProgressPaint.setColor(progressColor);
    }

    /**
     * 进度，单位是度，超出 0 到 360 的部分按边界处理。
     */
    public void setProgress(int degrees) {
        mProgress = Math.max(0, Math.min(360, degrees));
        invalidate();
    }

    public int getProgress() {
        return mProgress;
    }

    public void setColors(int trackColor, int progressColor) {
        mTrackPaint.setColor(trackColor);
        mProgressPaint.setColor(progressColor);
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int defaultSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, DEFAULT_SIZE_DP,
                getResources().getDisplayMetrics());
        // resolveSize uses the 80dp default when the parent leaves the size open, caps it at an
        // AT_MOST limit, and takes an EXACTLY size as given.
        int width = resolveSize(defaultSize, widthMeasureSpec);
        int height = resolveSize(defaultSize, heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int contentWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        int contentHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        float half = mTrackPaint.getStrokeWidth() / 2f;
        // The stroke is centred on the oval's outline, so taking off one full stroke width keeps
        // the ring inside the content: a 100px box with an 8px stroke gives a 92px oval.
        float diameter = Math.min(contentWidth, contentHeight) - 2 * half;
        // A view that is too small, or padding larger than the view, leaves nothing to draw.
        if (diameter <= 0) {
            return;
        }
        // Centres the square oval along the longer side of the content box.
        float left = getPaddingLeft() + (contentWidth - diameter) / 2f;
        float top = getPaddingTop() + (contentHeight - diameter) / 2f;
        mOval.set(left, top, left + diameter, top + diameter);
        canvas.drawArc(mOval, 0, 360, false, mTrackPaint);
        // Zero progress draws the track only.
        if (mProgress > 0) {
            // On a Canvas, angle 0 is at 3 o'clock and positive sweeps run clockwise, so starting
            // at -90 begins at 12 o'clock.
            canvas.drawArc(mOval, -90, mProgress, false, mProgressPaint);
        }
    }
}

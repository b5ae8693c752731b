/*
 * Draws a ball partly filled with water whose surface is two offset sine waves, animated by
 * advancing a shared phase from a Runnable that posts itself again each frame. The level setter
 * clamps the value and redraws. startWave and stopWave toggle mWaving, which the Runnable checks
 * before every frame, while the attach and detach callbacks drop or repost pending frames without
 * changing that flag. Each onDraw reads the level and the phase, clips to the circle, and layers
 * the back wave, the front wave and then the border.
 */
package com.lannovik.dida.droid.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

/**
 * 圆形水球：球内的水位高度是 waterLevel（0 到 1），水面是左右流动的正弦波。
 * 签到页用它显示汗水的进度。startWave 开始动画，stopWave 停止（页面销毁前调用）。
 */
public class WaterWaveView extends View {

    private static final int WATER_COLOR = 0xFFFF6F00;
    private static final int WATER_BACK_COLOR = 0x66FF6F00;
    private static final int BALL_COLOR = 0xFFFFE0B2;
    private static final int BORDER_COLOR = 0xFFFF8F00;
    private static final int DEFAULT_SIZE_DP = 160;

    /** 每帧间隔，毫秒 */
    private static final long FRAME_MS = 30;
    /** 每帧水波向右移动的相位 */
    private static final float PHASE_STEP = 0.12f;

    private final Paint mWaterPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mBackWaterPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mBallPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path mWavePath = new Path();
    private final Path mClipPath = new Path();

    private float mWaterLevel = 0f;
    private float mPhase = 0f;
    private boolean mWaving = false;

    /**
     * Each frame advances the phase, redraws and posts itself again after FRAME_MS. Once mWaving
     * is false it returns without reposting, which ends the chain.
     */
    private final Runnable mFrame = new Runnable() {
        @Override
        public void run() {
            if (!mWaving) {
                return;
            }
            mPhase += PHASE_STEP;
            // Wrapping keeps the phase small so the float does not grow and lose precision, and
            // because sin has period 2π the wave looks the same. For example, 6.25 + 0.12 = 6.37
            // exceeds 6.283 and becomes about 0.087.
            if (mPhase > 2 * Math.PI) {
                mPhase -= (float) (2 * Math.PI);
            }
            invalidate();
            postDelayed(this, FRAME_MS);
        }
    };

    public WaterWaveView(Context context) {
        super(context);
        init();
    }

    public WaterWaveView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        mWaterPaint.setColor(WATER_COLOR);
        mBackWaterPaint.setColor(WATER_BACK_COLOR);
        mBallPaint.setColor(BALL_COLOR);
        mBorderPaint.setColor(BORDER_COLOR);
        mBorderPaint.setStyle(Paint.Style.STROKE);
        // The stroke width is 2dp converted to pixels. onDraw insets the border by half of it so
        // the whole stroke stays inside the ball.
        mBorderPaint.setStrokeWidth(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2,
                getResources().getDisplayMetrics()));
    }

    /**
     * 水位，0 到 1，超出的部分按边界处理。
     */
    public void setmWaterLevel(float level) {
        // Out-of-range levels are clamped, so -0.5 becomes 0 and 1.3 becomes 1, and the water top
        // never leaves the ball.
        mWaterLevel = Math.max(0f, Math.min(1f, level));
        invalidate();
    }

    public float getmWaterLevel() {
        return mWaterLevel;
    }

    public void startWave() {
        if (!mWaving) {
            mWaving = true;
            // Removing any queued frame before posting makes sure only one frame chain runs.
            removeCallbacks(mFrame);
            post(mFrame);
        }
    }

    public void stopWave() {
        // Clearing the flag also stops onAttachedToWindow from resuming the animation later.
        mWaving = false;
        removeCallbacks(mFrame);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Pending frames are dropped while the view is detached, but mWaving is kept so that
        // reattaching restarts the same animation.
        removeCallbacks(mFrame);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (mWaving) {
            removeCallbacks(mFrame);
            post(mFrame);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The default size is 160dp. resolveSize keeps EXACTLY specs and caps the default at
        // AT_MOST sizes, so width and height may differ, and onDraw uses the smaller one.
        int defaultSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, DEFAULT_SIZE_DP,
                getResources().getDisplayMetrics());
        setMeasuredDimension(resolveSize(defaultSize, widthMeasureSpec), resolveSize(defaultSize, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float height = getHeight() - getPaddingTop() - getPaddingBottom();
        // The radius comes from the padded area's smaller side. For example, a 300x200 content
        // area gives radius 100, centred in that area. Nothing is drawn when the padding leaves no
        // room.
        float radius = Math.min(width, height) / 2f;
        if (radius <= 0) {
            return;
        }
        float cx = getPaddingLeft() + width / 2f;
        float cy = getPaddingTop() + height / 2f;
        float top = cy - radius;
        float diameter = 2 * radius;

        canvas.drawCircle(cx, cy, radius, mBallPaint);

        mClipPath.reset();
        mClipPath.addCircle(cx, cy, radius, Path.Direction.CW);
        int save = canvas.save();
        canvas.clipPath(mClipPath);

        // The water top moves from the ball's top at level 1 to its bottom at level 0. For
        // example, diameter 200 and level 0.25 give waterTop = top + 150, and the amplitude, 4% of
        // the diameter, is 8px.
        float waterTop = top + diameter * (1f - mWaterLevel);
        float amplitude = diameter * 0.04f;
        // 后面一层浅色的波与前面错开半个周期
        drawWave(canvas, cx - radius, diameter, waterTop, amplitude, mPhase + (float) Math.PI, cy + radius, mBackWaterPaint);
        drawWave(canvas, cx - radius, diameter, waterTop, amplitude, mPhase, cy + radius, mWaterPaint);

        // The clip is restored before drawing the border so it does not cut off the outer half of
        // the stroke.
        canvas.restoreToCount(save);
        canvas.drawCircle(cx, cy, radius - mBorderPaint.getStrokeWidth() / 2f, mBorderPaint);
    }

    private void drawWave(Canvas canvas, float left, float width, float waterTop, float amplitude,
                          float phase, float bottom, Paint paint) {
        // The path starts at the bottom-left, runs through 41 sample points spanning exactly one
        // sine period across the width, and closes along the bottom. The circle clip trims the
        // corners. Both ends of the period have the same height, so the surface stays continuous
        // as the phase moves.
        mWavePath.reset();
        mWavePath.moveTo(left, bottom);
        int steps = 40;
        for (int i = 0; i <= steps; i++) {
            float x = left + width * i / steps;
            float y = waterTop + amplitude * (float) Math.sin(2 * Math.PI * i / steps + phase);
            mWavePath.lineTo(x, y);
        }
        mWavePath.lineTo(left + width, bottom);
        mWavePath.close();
        canvas.drawPath(mWavePath, paint);
    }
}

/*
 * Drag state lives in mDragBitmap: a non-null snapshot means a drag is in progress. The long click
 * registered in init creates it in startDrag. onTouchEvent then moves it and swaps cells through
 * the adapter until ACTION_UP or ACTION_CANCEL calls stopDrag, which clears it. dispatchDraw
 * paints the snapshot after the children so it floats above the grid.
 */
package com.lannovik.dida.droid.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListAdapter;

import com.lannovik.dida.droid.ui.headline.GridViewAdapter;

/**
 * 长按后可以拖动排序的 GridView（频道编辑）。高度按全部行撑开。
 * 适配器是 GridViewAdapter 时：长按一格开始拖动，原位置用 hideView 空出来，
 * 一张半透明的快照跟着手指移动；移到别的格子上时用 swapView 交换位置，
 * 松手后 showHideView 恢复显示。其他适配器的长按不处理。
 */
public class DragGridView extends GridView {

    /**
     * The snapshot is drawn 10% larger than the cell, and an alpha of 200 out of 255 leaves it
     * about 78% opaque.
     */
    private static final float DRAG_SCALE = 1.1f;
    private static final int DRAG_ALPHA = 200;

    private final Paint mDragPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private Bitmap mDragBitmap;
    private int mDragPosition = INVALID_POSITION;
    private float mDragLeft;
    private float mDragTop;
    /** 按下点相对格子左上角的偏移 */
    private int mOffsetX;
    private int mOffsetY;
    /**
     * This is the last touch point in view coordinates. It is recorded on ACTION_DOWN in
     * dispatchTouchEvent so that the long click, whose callback carries no coordinates, knows
     * where the finger is.
     */
    private int mLastX;
    private int mLastY;

    public DragGridView(Context context) {
        super(context);
        init();
    }

    public DragGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        mDragPaint.setAlpha(DRAG_ALPHA);
        setOnItemLongClickListener(new OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                return startDrag(view, position);
            }
        });
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The size field of a MeasureSpec has 30 bits, so Integer.MAX_VALUE >> 2 is the largest
        // height that fits. With AT_MOST the GridView measures every row, so its height covers all
        // items.
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }

    private GridViewAdapter getDragAdapter() {
        ListAdapter adapter = getAdapter();
        return adapter instanceof GridViewAdapter ? (GridViewAdapter) adapter : null;
    }

    private boolean startDrag(View item, int position) {
        GridViewAdapter adapter = getDragAdapter();
        if (adapter == null || item == null || item.getWidth() <= 0 || item.getHeight() <= 0) {
            return false;
        }
        Bitmap snapshot = Bitmap.createBitmap(item.getWidth(), item.getHeight(), Bitmap.Config.ARGB_8888);
        item.draw(new Canvas(snapshot));
        mDragBitmap = Bitmap.createScaledBitmap(snapshot, (int) (item.getWidth() * DRAG_SCALE),
                (int) (item.getHeight() * DRAG_SCALE), true);
        // createScaledBitmap can return its input when the size is unchanged, so the unscaled
        // snapshot is recycled only when a new bitmap was made.
        if (mDragBitmap != snapshot) {
            snapshot.recycle();
        }
        mDragPosition = position;
        // The offset keeps the grab point under the finger: pressing 30 px from a cell's left edge
        // keeps the snapshot's edge 30 px left of the finger while dragging.
        mOffsetX = mLastX - item.getLeft();
        mOffsetY = mLastY - item.getTop();
        updateDragLocation(mLastX, mLastY);
        // 列表滚动的父容器在拖动期间不要抢走触摸
        if (getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        adapter.hideView(position);
        // Returning true consumes the long click, so no item click follows when the finger lifts.
        return true;
    }

    private boolean isDragging() {
        return mDragBitmap != null;
    }

    private void updateDragLocation(int x, int y) {
        // The shift by half the extra size makes the enlarged snapshot grow evenly around the
        // cell. A 100 px cell gives a 110 px bitmap, and 110 - 110/1.1 = 10, so the snapshot is
        // drawn 5 px further left.
        mDragLeft = x - mOffsetX - (mDragBitmap.getWidth() - mDragBitmap.getWidth() / DRAG_SCALE) / 2f;
        mDragTop = y - mOffsetY - (mDragBitmap.getHeight() - mDragBitmap.getHeight() / DRAG_SCALE) / 2f;
        invalidate();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mLastX = (int) ev.getX();
            mLastY = (int) ev.getY();
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!isDragging()) {
            return super.onTouchEvent(ev);
        }
        int x = (int) ev.getX();
        int y = (int) ev.getY();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                mLastX = x;
                mLastY = y;
                updateDragLocation(x, y);
                int target = pointToPosition(x, y);
                GridViewAdapter adapter = getDragAdapter();
                // Swapping moves the hidden cell along with the finger, and mDragPosition follows
                // it, so the next swap starts from the new spot. Dragging from 2 onto 5 calls
                // swapView(2, 5), and later moves start from 5. Gaps between cells give
                // INVALID_POSITION and change nothing.
                if (adapter != null && target != INVALID_POSITION && target != mDragPosition) {
                    adapter.swapView(mDragPosition, target);
                    mDragPosition = target;
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                stopDrag();
                return true;
            default:
                // Every other event is consumed while dragging, so the base GridView never sees
                // part of the drag gesture.
                return true;
        }
    }

    private void stopDrag() {
        GridViewAdapter adapter = getDragAdapter();
        if (adapter != null) {
            adapter.showHideView();
        }
        if (mDragBitmap != null) {
            // Recycling frees the pixels right away, and clearing the reference is what makes
            // isDragging false.
            mDragBitmap.recycle();
            mDragBitmap = null;
        }
        mDragPosition = INVALID_POSITION;
        if (getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(false);
        }
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (mDragBitmap != null) {
            canvas.drawBitmap(mDragBitmap, mDragLeft, mDragTop, mDragPaint);
        }
    }
}

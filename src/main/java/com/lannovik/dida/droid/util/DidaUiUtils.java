/*
 * Sizes a GridView to the full height of its content so it can sit inside a scrolling parent. It
 * asks the adapter for every item, measures them row by row, and writes the resulting height into
 * the grid's layout params.
 */
package com.lannovik.dida.droid.util;

import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListAdapter;

/**
 * 界面布局的工具。
 */
public class DidaUiUtils {

    private DidaUiUtils() {
    }

    /**
     * 放在滚动视图里的 GridView 不会自己撑开，这里按内容算出高度：
     * 每行取该行最高的一项，加上行间距 verticalSpacing（像素），再加上上下内边距。
     * numColumns 是每行的列数，需在 setAdapter 之后调用。
     */
    public static void setGridViewHeightBasedOnChildren(GridView gridView, int numColumns, int verticalSpacing) {
        ListAdapter adapter = gridView.getAdapter();
        // A missing adapter or a non-positive column count leaves the height untouched; an empty
        // adapter gives 0 rows and a height of just the padding.
        if (adapter == null || numColumns <= 0) {
            return;
        }
        int count = adapter.getCount();
        // This is ceiling division: 7 items in 3 columns make 3 rows.
        int rows = (count + numColumns - 1) / numColumns;
        // Before layout the grid's width is 0, so items are measured with no width limit and text
        // measures at its unwrapped width.
        int columnWidth = gridView.getWidth() > 0
                ? (gridView.getWidth() - gridView.getPaddingLeft() - gridView.getPaddingRight()) / numColumns
                : 0;
        int widthSpec = columnWidth > 0
                ? View.MeasureSpec.makeMeasureSpec(columnWidth, View.MeasureSpec.AT_MOST)
                : View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int totalHeight = 0;
        for (int row = 0; row < rows; row++) {
            int rowHeight = 0;
            for (int col = 0; col < numColumns; col++) {
                int position = row * numColumns + col;
                if (position >= count) {
                    break;
                }
                // Passing null as convertView builds a fresh view for each position instead of
                // reusing one.
                View item = adapter.getView(position, null, gridView);
                if (item.getLayoutParams() == null) {
                    // Items inflated without a parent have no params, so they are given
                    // wrap-content params before measuring.
                    item.setLayoutParams(new ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                }
                item.measure(widthSpec, View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                rowHeight = Math.max(rowHeight, item.getMeasuredHeight());
            }
            totalHeight += rowHeight;
        }
        if (rows > 1) {
            // For example, three rows of 100 px with spacing 10 and padding of 8 top and bottom
            // give 300 + 20 + 16 = 336 px.
            totalHeight += verticalSpacing * (rows - 1);
        }
        totalHeight += gridView.getPaddingTop() + gridView.getPaddingBottom();
        ViewGroup.LayoutParams params = gridView.getLayoutParams();
        if (params == null) {
            // A grid without params gets the full parent width along with the computed height.
            params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, totalHeight);
        } else {
            params.height = totalHeight;
        }
        gridView.setLayoutParams(params);
    }
}

/*
 * Builds its whole UI in code. init fills items from EmojiManager and puts DELETE_ID last, and an
 * inline adapter draws each item as a centred TextView of one fixed cell height. The grid's click
 * listener passes items.get(position) straight to the registered listener, so the id is either the
 * emoji text itself or DELETE_ID. Because both constructors run init, the board can be created in
 * code or from a layout.
 */
package com.lannovik.dida.droid.thirdplatform.rongcloud.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * The emoji keyboard of the chat input panels: a scrollable grid of the EmojiManager's emoji
 * with a delete key at the end. A tap hands the emoji (or "/DEL" for the delete key) to the
 * listener, which types it into the editor. It starts hidden; the panel shows and hides it.
 */
public class EmojiBoard extends LinearLayout {

    /** Id given to the listener for the delete key. */
    public static final String DELETE_ID = "/DEL";

    /**
     * STRETCH_COLUMN_WIDTH makes the columns share the full width equally.
     */
    private static final int COLUMNS = 8;
    /**
     * The grid is four cells tall; any further rows scroll.
     */
    private static final int VISIBLE_ROWS = 4;
    private static final int CELL_DP = 40;

    /**
     * Hears taps on the board.
     */
    public interface OnEmojiItemClickListener {
        void onClick(String id);
    }

    private OnEmojiItemClickListener itemClickListener;
    /**
     * Emoji strings followed by DELETE_ID as the last entry; indexes match grid positions.
     */
    private final List<String> items = new ArrayList<String>();

    public EmojiBoard(Context context) {
        super(context);
        init(context);
    }

    public EmojiBoard(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public void setItemClickListener(OnEmojiItemClickListener listener) {
        itemClickListener = listener;
    }

    private void init(Context context) {
        setOrientation(VERTICAL);
        // Stays hidden until the input panel shows it.
        setVisibility(GONE);

        // After the first call init does nothing, so every board shares the same emoji list.
        EmojiManager.init(context);
        items.addAll(EmojiManager.getEmojiList());
        items.add(DELETE_ID);

        // Cell height in pixels: 40dp at density 2 gives 80px, which makes the grid 320px tall.
        final int cell = dp(context, CELL_DP);
        GridView grid = new GridView(context);
        grid.setNumColumns(COLUMNS);
        grid.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
        grid.setGravity(Gravity.CENTER);
        grid.setSelector(android.R.color.transparent);
        grid.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return items.size();
            }

            @Override
            public Object getItem(int position) {
                return items.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // A recycled cell keeps its old layout and text size, so both branches below set
                // the size again.
                TextView view = convertView instanceof TextView ? (TextView) convertView : new TextView(parent.getContext());
                view.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, cell));
                view.setGravity(Gravity.CENTER);
                String item = items.get(position);
                if (DELETE_ID.equals(item)) {
                    view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                    // The delete key shows a fixed character at 18sp, smaller than the 22sp emoji.
                    view.setText("\u232B");
                } else {
                    view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
                    view.setText(item);
                }
                return view;
            }
        });
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (itemClickListener != null) {
                    // Taps are ignored while no listener is set.
                    itemClickListener.onClick(items.get(position));
                }
            }
        });
        addView(grid, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, cell * VISIBLE_ROWS));
    }

    /**
     * Converts density-independent pixels to pixels for this display; the cast truncates the
     * fraction.
     */
    private static int dp(Context context, int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics());
    }
}

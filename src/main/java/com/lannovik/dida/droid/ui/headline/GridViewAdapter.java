/*
 * Backs a drag-to-reorder channel grid in which each cell shows its ChannelItem's name, except the
 * cell at hidePosition, which is drawn blank as the drop placeholder. During a drag, hideView
 * blanks the picked cell. swapView then moves the item and keeps the blank on it at its new index.
 * showHideView sets hidePosition back to -1, so every name shows again.
 */
package com.lannovik.dida.droid.ui.headline;

import android.app.Activity;
import android.widget.TextView;

import com.lannovik.dida.droid.R;
import com.lannovik.dida.droid.app.BaseListAdapter;
import com.lannovik.dida.droid.bean.ChannelItem;
import com.lannovik.dida.droid.util.ViewHolder;

public class GridViewAdapter extends BaseListAdapter<ChannelItem> {

    public int hidePosition = -1;

    public GridViewAdapter(Activity context, int itemViewId) {
        super(context, itemViewId);
    }

    @Override
    protected void getConverView(int position, ViewHolder holder, ChannelItem item) {
        TextView channel = (TextView) holder.getView(R.id.channel);

        if (position != hidePosition) {
            channel.setText(item.getName());
        }else{
            channel.setText("");
        }
    }

    /** 拖动item，在两个item 位置交换 */
    public void swapView(int draggedPos, int destPos) {
        // The move is an insert followed by a delete. For [A,B,C,D,E] with 1 dragged to 3, B is
        // inserted at 4 and index 1 is removed, giving [A,C,D,B,E]. Moving backward, the insert at
        // destPos shifts the original up one, hence the delete at draggedPos + 1.
        if (draggedPos < destPos) {
            addItem(destPos + 1, getItem(draggedPos));
            deleteItem(draggedPos);
        } else if (draggedPos > destPos) {
            addItem(destPos, getItem(draggedPos));
            deleteItem(draggedPos + 1);
        }

        hidePosition = destPos;
        notifyDataSetChanged();
    }


    /** 隐藏拖动的item，显示是一个空格子*/
    public void hideView(int pos) {
        hidePosition = pos;
        notifyDataSetChanged();
    }
    public void showHideView() {
        hidePosition = -1;
        notifyDataSetChanged();
    }
}

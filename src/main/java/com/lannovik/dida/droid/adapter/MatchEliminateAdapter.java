/*
 * Lists ScoreBoard items with the row layout passed to the constructor; getConverView sets nothing
 * on the row views.
 */
package com.lannovik.dida.droid.adapter;

import android.content.Context;

import com.lannovik.dida.droid.app.BaseListAdapter;
import com.lannovik.dida.droid.bean.ScoreBoard;
import com.lannovik.dida.droid.util.ViewHolder;

public class MatchEliminateAdapter extends BaseListAdapter<ScoreBoard> {
    public MatchEliminateAdapter(Context context, int itemViewId) {
        super(context, itemViewId);
    }

    @Override
    protected void getConverView(int position, ViewHolder holder, ScoreBoard item) {
    }
}

/*
 * Fills each row with a game's name and its gym name, and has no click handling.
 */
package com.lannovik.dida.droid.adapter;

import android.app.Activity;
import android.widget.TextView;

import com.lannovik.dida.droid.R;
import com.lannovik.dida.droid.app.BaseListAdapter;
import com.lannovik.dida.droid.bean.Game;
import com.lannovik.dida.droid.util.ViewHolder;

public class GameTemplateAdapter extends BaseListAdapter<Game> {
    public GameTemplateAdapter(Activity context, int itemViewId) {
        super(context, itemViewId);
    }

    @Override
    protected void getConverView(int position, ViewHolder holder, Game item) {
        TextView tvGameName = holder.getView(R.id.tv_game_name);
        TextView tvGymName = holder.getView(R.id.tv_gym_name);

        // Both texts are set on every bind, so a reused row never keeps another game's text.
        tvGameName.setText(item.getName());
        tvGymName.setText(item.getGymName());
    }
}

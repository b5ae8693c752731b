/*
 * Shows the predefined basketball tag names from a string array resource as a grid of checkboxes,
 * and keeps which ones are ticked in a boolean array that runs parallel to the names. Tag ids are
 * one-based positions: setListData marks tag id n at index n-1, and getCheckedTags reports index i
 * as id i+1. getView ties each recycled checkbox to its current position through the view tag.
 * onCheckedChanged uses that tag to write the user's toggles back into the array.
 */
package com.lannovik.dida.droid.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.lannovik.dida.droid.R;
import com.lannovik.dida.droid.bean.Tag;

import java.util.ArrayList;
import java.util.List;

public class TagGridAdapter extends BaseAdapter implements CompoundButton.OnCheckedChangeListener {

    /**
     * Same length as tagArray, set once in the constructor; index i holds the state of the name at
     * tagArray[i].
     */
    private boolean[] tagChecked;
    private String[] tagArray;
    private Activity activity;

    private static class ViewHolder {

        private CheckBox tvSportsTag;
    }

    public TagGridAdapter(Activity activity) {
        super();
        this.activity = activity;
        tagArray = activity.getResources().getStringArray(R.array.predefined_basketball_tags);
        tagChecked = new boolean[tagArray.length];
    }

    public List<Integer> getCheckedTags() {
        List<Integer> ids = new ArrayList<Integer>();
        for (int i = 0; i < tagChecked.length; i++) {
            if (tagChecked[i]) {
                // Converts back to one-based ids, e.g. indexes 0 and 2 checked gives [1, 3].
                ids.add(i + 1);
            }
        }
        return ids;
    }
    
    /**
     * A null list leaves the current selection untouched; a non-null list replaces it completely.
     */
    public void setListData(List<Tag> listData) {
        if (listData != null) {
            for (int i = 0; i < tagChecked.length; i++) {
                tagChecked[i] = false;
            }
            // A tag id of 0 or above the array length throws here and stops marking the rest, but
            // tags already marked stay set and the grid is still refreshed.
            try {
                for (Tag tag : listData) {
                    tagChecked[(int) tag.getId() - 1] = true;
                }
            } catch (IndexOutOfBoundsException e) {
                e.printStackTrace();
            }
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return tagArray == null ? 0 : tagArray.length;
    }

    @Override
    public Object getItem(int position) {
        return tagArray == null ? null : tagArray[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = activity.getLayoutInflater().inflate(R.layout.grid_item_sports_tag_checkable,
                    null);
            ViewHolder holder = new ViewHolder();
            holder.tvSportsTag = (CheckBox) convertView.findViewById(R.id.tvSportsTag);
            holder.tvSportsTag.setOnCheckedChangeListener(this);
            convertView.setTag(holder);
        }
        ViewHolder holder = (ViewHolder) convertView.getTag();
        String tagName = tagArray[position];
        holder.tvSportsTag.setText(tagName);
        // The tag is cleared before setChecked so onCheckedChanged ignores this programmatic
        // change; otherwise a recycled checkbox would write the new row's state into its old
        // position.
        holder.tvSportsTag.setTag(null);
        holder.tvSportsTag.setChecked(tagChecked[position]);
        holder.tvSportsTag.setTag(position);
        return convertView;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // A null tag means the checkbox is being bound, not toggled by the user.
        if (buttonView.getTag() != null) {
            int position = (Integer) buttonView.getTag();
            tagChecked[position] = isChecked;
        }
    }
}

/*
 * Shows the equipment tag names from a string array resource as checkboxes in a grid and tracks
 * which ones are checked, allowing at most three. Checked state lives in a boolean array parallel
 * to the names. setListData fills it from a saved string, the checkbox listener changes it, and
 * getCheckedTags reads it back as names. getView tags each recycled checkbox with its position,
 * and the listener needs that tag to know which entry to update.
 */
package com.lannovik.dida.droid.ui.me;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Toast;

import com.lannovik.dida.droid.R;

import java.util.ArrayList;
import java.util.List;

/**
 * EquipmentTagGridAdapter.java
 * <p/>
 * Description 装备标签列表适配器
 */
public class EquipmentTagGridAdapter extends BaseAdapter implements CompoundButton.OnCheckedChangeListener {
    private Activity activity;
    private String[] tagArray;
    /**
     * Same length as tagArray, fixed at construction; index i is true when tagArray[i] is checked.
     */
    private boolean[] tagChecked;

    public EquipmentTagGridAdapter(Activity activity) {
        this.activity = activity;
        tagArray = activity.getResources().getStringArray(R.array.equipment_tags);
        tagChecked = new boolean[tagArray.length];
    }

    /**
     * 获取勾选的标签
     */
    public List<String> getCheckedTags() {
        ArrayList<String> checkedNames = new ArrayList<>();
        for (int i = 0; i < tagChecked.length; i++) {
            if (tagChecked[i]) {
                checkedNames.add(tagArray[i]);
            }
        }
        return checkedNames;
    }

    public void setListData(String equipment_tags) {
        // Null or empty input returns early and leaves the previous checks in place rather than
        // clearing them.
        if (TextUtils.isEmpty(equipment_tags)) {
            return;
        }
        for (int i = 0; i < tagChecked.length; i++) {
            // Matching is by substring: with a saved value of "ab,cd", a tag named "ab" is
            // checked, and so would be a tag named "b".
            tagChecked[i] = equipment_tags.contains(tagArray[i]);
        }
        notifyDataSetChanged();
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = activity.getLayoutInflater().inflate(R.layout.grid_item_sports_tag_checkable, null);
            ViewHolder holder = new ViewHolder();
            holder.tvSportsTag = (CheckBox) convertView.findViewById(R.id.tvSportsTag);
            holder.tvSportsTag.setOnCheckedChangeListener(this);
            convertView.setTag(holder);
        }

        ViewHolder holder = (ViewHolder) convertView.getTag();

        String tagName = tagArray[position];
        holder.tvSportsTag.setText(tagName);
        // The tag is cleared before setChecked so the listener ignores this programmatic change;
        // otherwise rebinding a recycled checkbox would write its old position's state into
        // tagChecked.
        holder.tvSportsTag.setTag(null);
        holder.tvSportsTag.setChecked(tagChecked[position]);
        holder.tvSportsTag.setTag(position);

        return convertView;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (buttonView.getTag() != null) {
            int position = (Integer) buttonView.getTag();

            // 计算已经勾选的数量
            int count = 0;
            // The count is taken before this change is stored, so when three are already checked a
            // fourth check sees 3 and is reverted.
            for (int i = 0; i < tagChecked.length; i++) {
                if (tagChecked[i]) {
                    count++;
                }
            }

            if (count == 3 && isChecked) {
                tagChecked[position] = false;
                // Unchecking the box here calls this listener again with isChecked false, which
                // takes the else branch and stores false once more.
                buttonView.setChecked(false);
                Toast.makeText(activity, "最多只能选择3个", Toast.LENGTH_SHORT).show();
            } else {
                tagChecked[position] = isChecked;
            }
        }
    }

    private static class ViewHolder {
        private CheckBox tvSportsTag;
    }
}

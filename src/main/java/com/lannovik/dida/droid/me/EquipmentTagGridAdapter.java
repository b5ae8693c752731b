/*
 * Backs a grid of checkable equipment tags read from a string-array resource, with the selection
 * kept in a boolean array parallel to the tags. getView binds each CheckBox to its position
 * through the view tag. onCheckedChanged records user toggles and caps the selection at three.
 * setListData preloads choices from a string, and getCheckedTags reads them back in resource
 * order.
 */
package com.lannovik.dida.droid.me;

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
 * 选择运动装备的GridView的Adapter
 */
public class EquipmentTagGridAdapter extends BaseAdapter implements CompoundButton.OnCheckedChangeListener {

    private Activity activity;

    private String[] tagArray;
    /**
     * Same length as tagArray; index i holds the state of tagArray[i], and it survives view
     * recycling.
     */
    private boolean[] tagChecked;//记录每一个是否被选中


    public EquipmentTagGridAdapter(Activity activity) {

        this.activity = activity;
        this.tagArray = activity.getResources().getStringArray(R.array.equipment_tags);
        this.tagChecked = new boolean[tagArray.length];
    }

    public List<String> getCheckedTags(){

        List<String> checkedNames = new ArrayList<String>();

        for (int i = 0; i < tagChecked.length; i++) {
            if(tagChecked[i]){
                checkedNames.add(tagArray[i]);

            }
        }
        return checkedNames;
    }

    /**
     * Marks each tag whose text occurs anywhere in data and clears the rest; null or empty data
     * leaves the selection and the grid untouched.
     */
    public void setListData(String data) {

        if (!TextUtils.isEmpty(data)) {
            for (int i = 0; i < tagChecked.length; i++) {
                tagChecked[i] = data.contains(tagArray[i]);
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
            convertView = activity.getLayoutInflater().inflate(R.layout.grid_item_sports_tag_checkable, null);
            ViewHolder holder = new ViewHolder();
            holder.tvSportsTag = (CheckBox) convertView.findViewById(R.id.tvSportsTag);
            holder.tvSportsTag.setOnCheckedChangeListener(this);
            convertView.setTag(holder);
        }

        ViewHolder holder = (ViewHolder) convertView.getTag();

        String tagName = tagArray[position];

        holder.tvSportsTag.setText(tagName);
        // Clearing the tag first makes onCheckedChanged ignore this programmatic setChecked, so a
        // recycled view does not write its old state into another position.
        holder.tvSportsTag.setTag(null);
        holder.tvSportsTag.setChecked(tagChecked[position]);
        // The position is set afterwards, so only later user toggles reach tagChecked.
        holder.tvSportsTag.setTag(position);
        return convertView;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

        if (buttonView.getTag() != null) {
            int position = (Integer) buttonView.getTag();

            // Counts the tags already stored as checked, before this toggle is recorded.
            int targetCount = 0;
            for (int i = 0; i < tagChecked.length; i++) {
                if (tagChecked[i]) {
                    targetCount++;
                }
            }

            // 最多选择3个，已满时拒绝新的选中
            if (isChecked && targetCount == 3) {
                // Example: with three checked, checking a fourth reverts it. The setChecked(false)
                // call fires this listener again with isChecked false, which just stores false.
                // Unchecking is never blocked.
                tagChecked[position] = false;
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

/*
 * Shows each VideoList group as a row with an upload-state label, a date and a nested grid of that
 * group's videos; tapping a grid cell opens VideoRecordingActivity on that video's path. Each bind
 * creates a new MyLocalGridAdapter and fills it from item.getInfos(). The click listener reads the
 * tapped video from that same grid adapter, so the path always comes from the group the row was
 * last bound to.
 */
package com.lannovik.dida.droid.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.lannovik.dida.droid.R;
import com.lannovik.dida.droid.app.BaseListAdapter;
import com.lannovik.dida.droid.bean.VideoInfo;
import com.lannovik.dida.droid.bean.VideoList;
import com.lannovik.dida.droid.ui.add.uploadvideo.VideoRecordingActivity;
import com.lannovik.dida.droid.util.ViewHolder;
import com.lannovik.dida.droid.widget.MyGridView;

public class MyLocalVideoAdapter extends BaseListAdapter<VideoList> {

    public MyLocalVideoAdapter(Activity context, int itemViewId) {
        super(context, itemViewId);
    }

    @Override
    protected void getConverView(int position, ViewHolder holder, VideoList item) {
        TextView uploading = holder.getView(R.id.uploading);
        // State 0 hides the label, while 1 and 2 show it with the group's number in parentheses;
        // for example, state 2 with number 3 gives "已上传(3)". Any other state leaves the label as
        // the recycled view last had it.
        switch (item.getState()) {
            case 0:
                uploading.setVisibility(View.GONE);
                break;
            case 1:
                uploading.setText("未上传(" + item.getNumber() + ")");
                uploading.setVisibility(View.VISIBLE);
                break;
            case 2:
                uploading.setText("已上传(" + item.getNumber() + ")");
                uploading.setVisibility(View.VISIBLE);
                break;
        }
        TextView tvTime = holder.getView(R.id.time);
        tvTime.setText(item.getDate());
        MyGridView gridView = holder.getView(R.id.gridview);
        // A fresh grid adapter is created on every bind, so a recycled row never shows the
        // previous group's videos.
        final MyLocalGridAdapter adapter = new MyLocalGridAdapter(getActivity(), R.layout.item_my_local_video);
        gridView.setAdapter(adapter);
        adapter.addListData(item.getInfos());
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getActivity(), VideoRecordingActivity.class);
                intent.putExtra(VideoRecordingActivity.VIDEO_PATH, adapter.getItem(position).getPath());
                getActivity().startActivity(intent);
            }
        });
    }

}

/*
 * Lists recommendation categories. Each row shows the category name, a "next" link that opens
 * TopicListActivity with the category's id and name, and a nested grid of its items filled by a
 * VideoGridAdapter. Tapping a grid cell opens HeadLineDetailActivity for that item. Rows are built
 * entirely in getView, so the base class's getConverView hook is left empty.
 */
package com.lannovik.dida.droid.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.lannovik.dida.droid.R;
import com.lannovik.dida.droid.activity.TopicListActivity;
import com.lannovik.dida.droid.app.BaseListAdapter;
import com.lannovik.dida.droid.bean.Recommend;
import com.lannovik.dida.droid.bean.RecommendList;
import com.lannovik.dida.droid.ui.headline.HeadLineDetailActivity;
import com.lannovik.dida.droid.widget.MyGridView;

public class VideoRecommendAdapter extends BaseListAdapter<RecommendList> {

    public VideoRecommendAdapter(Activity context, int itemViewId) {

        super(context, itemViewId);

    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        // The condition is always true, so every call inflates a fresh row and holder; the passed
        // convertView is never reused and the else branch never runs.
        if (true) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(getActivity())
                    .inflate(R.layout.item_video_recommend, null);
            viewHolder.title = (TextView) convertView.findViewById(R.id.title);
            viewHolder.gridView = (MyGridView) convertView.findViewById(R.id.gridview);
            viewHolder.next = (TextView) convertView.findViewById(R.id.next);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        RecommendList item = getItem(position);
        // The click reads the item again through the captured position when tapped, not when
        // bound.
        viewHolder.next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), TopicListActivity.class);
                intent.putExtra("content_id", getItem(position).getId());
                intent.putExtra("title", getItem(position).getName());
                getActivity().startActivity(intent);
            }
        });

        viewHolder.title.setText(item.getName());
        if (item.getItems() != null) {
            // A new grid adapter is made for each bind. Categories with null items get no adapter
            // or click listener on their grid.
            final VideoGridAdapter adapter = new VideoGridAdapter(getActivity(),
                    R.layout.item_video_grid);
            viewHolder.gridView.setAdapter(adapter);
            adapter.addListData(item.getItems());
            viewHolder.gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // 点击跳转到详情页面
                    Intent intent = new Intent(getActivity(), HeadLineDetailActivity.class);
                    Recommend recommend = adapter.getItem(position);
                    intent.putExtra("detail_id", recommend.getId());
                    intent.putExtra("detail_title", recommend.getContent().getTitle());
                    getActivity().startActivity(intent);
                }
            });
        }
        return convertView;

    }

    /**
     * A holder local to this adapter, separate from the util ViewHolder that the base class passes
     * to getConverView.
     */
    class ViewHolder {
        TextView title;
        MyGridView gridView;
        TextView next;
    }

    /**
     * Left empty; rows are bound entirely in getView above, which does not call it.
     */
    @Override
    protected void getConverView(int position, com.lannovik.dida.droid.util.ViewHolder holder,
            RecommendList item) {

    }

}

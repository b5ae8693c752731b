/*
 * Fills the grid of mall entries in the mall header: each cell shows an entry's icon and its
 * data-bound fields, and a tap opens either the custom uniforms screen or a web page for its link.
 * getView reuses a recycled cell's binding from the view tag and rebinds it to the entry at that
 * position. Item storage and lookup come from BaseListAdapter.
 */
package com.lannovik.dida.droid.ui.mall;

import android.app.Activity;
import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lannovik.dida.droid.R;
import com.lannovik.dida.droid.activity.WebActivity;
import com.lannovik.dida.droid.app.BaseListAdapter;
import com.lannovik.dida.droid.bean.MallItem;
import com.lannovik.dida.droid.databinding.ItemFragmentHeadViewBinding;
import com.lannovik.dida.droid.thirdplatform.fresco.ImageLoader;
import com.lannovik.dida.droid.ui.add.customuniforms.CustomUniformsActivity;
import com.lannovik.dida.droid.ui.banner.Banner;
import com.lannovik.dida.droid.util.Logger;
import com.lannovik.dida.droid.util.ViewHolder;

public class MallGridAdapter extends BaseListAdapter<MallItem> {
    private static final String TAG = "MallGridAdapter";
    /**
     * Last binding inflated or reused by getView; each call overwrites it before using it.
     */
    ItemFragmentHeadViewBinding binding;
    Activity activity;
    public MallGridAdapter(Activity context, int itemViewId) {
        super(context, itemViewId);
        Logger.d(TAG, "MallGridAdapter: ");
        this.activity=context;
    }

    @Override
    protected void getConverView(int position, ViewHolder holder, MallItem item) {

    }

    @Override
    public int getCount() {
        Logger.d(TAG, "getCount: ");
        return super.getCount();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        Logger.d(TAG, "getView: ");
        // A new cell stores its binding as the view tag, so a recycled cell can be rebound without
        // inflating again.
        if (convertView == null) {
            binding = DataBindingUtil.inflate(LayoutInflater.from(activity),
                    R.layout.item_fragment_head_view, parent, false);
            convertView = binding.getRoot();
            convertView.setTag(binding);
        } else {
            binding = (ItemFragmentHeadViewBinding) convertView.getTag();
        }
        binding.setCallItem(getItem(position));
        ImageLoader.getInstance().display(binding.icon, getItem(position).getIcon());
        // The handler is replaced on each getView call and looks the entry up again when tapped.
        binding.item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                final MallItem data = getItem(position);
                if (data != null) {
                    Intent intent;
                    // Same routing as the clothes list: link type 0 goes to custom uniforms with
                    // banner_url, and other types go to a web page titled with the entry's name.
                    if (data.getLink_type() == 0) {
                        intent = new Intent(getActivity(), CustomUniformsActivity.class);
                        intent.putExtra("banner_url", data.getLink());
                    } else {
                        intent = new Intent(getActivity(), WebActivity.class);
                        Bundle bundle = new Bundle();
                        // 设置标题
                        Banner banner = new Banner();
                        banner.setName(data.getName());
                        banner.setLink(data.getLink());
                        bundle.putString("keyWebViewActivityTitle", banner.getName());
                        // 设置URL
                        bundle.putString("keyWebViewActivityURL", banner.getLink());
                        bundle.putSerializable("key_web_view_banner", banner);
                        intent.putExtras(bundle);
                    }
                    activity.startActivity(intent);
                }
            }
        });

        return convertView;
    }
}

/*
 * Binds a locally stored VideoInfo into a grid cell showing its thumbnail file and its formatted
 * duration.
 */
package com.lannovik.dida.droid.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.lannovik.dida.droid.R;
import com.lannovik.dida.droid.app.BaseListAdapter;
import com.lannovik.dida.droid.bean.VideoInfo;
import com.lannovik.dida.droid.thirdplatform.fresco.ImageLoader;
import com.lannovik.dida.droid.util.DidaTimeUtils;
import com.lannovik.dida.droid.util.ViewHolder;

import java.io.File;

public class MyLocalGridAdapter extends BaseListAdapter<VideoInfo> {

    public MyLocalGridAdapter(Activity context, int itemViewId) {
        super(context, itemViewId);
    }

    @Override
    protected void getConverView(int position, ViewHolder holder, VideoInfo item) {
        SimpleDraweeView sdv = (SimpleDraweeView) holder.getView(R.id.backgroud);
        TextView duration = (TextView) holder.getView(R.id.duration);
        String thumbPath=item.getThumbPath();
        // Loads the thumbnail file at 100 by 100. A null or empty path skips loading and leaves
        // the drawee as it was.
        if (!TextUtils.isEmpty(thumbPath))
            ImageLoader.getInstance().display(sdv, new File(thumbPath),100,100,false);
        // The duration is formatted through DidaTimeUtils.formatTime whether or not a thumbnail
        // was loaded.
        duration.setText(DidaTimeUtils.formatTime(item.getDuration()));


    }
}

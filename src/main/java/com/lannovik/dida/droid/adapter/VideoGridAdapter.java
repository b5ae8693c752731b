/*
 * Fills the cells of a nested grid of recommended videos with a title and thumbnail, and caps how
 * many cells are shown.
 */
package com.lannovik.dida.droid.adapter;

import android.app.Activity;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.lannovik.dida.droid.R;
import com.lannovik.dida.droid.app.BaseListAdapter;
import com.lannovik.dida.droid.bean.Recommend;
import com.lannovik.dida.droid.thirdplatform.fresco.ImageLoader;
import com.lannovik.dida.droid.util.ViewHolder;

class VideoGridAdapter extends BaseListAdapter<Recommend> {

    public VideoGridAdapter(Activity context, int itemViewId) {
        super(context, itemViewId);
    }

    @Override
    public int getCount() {
        // Shows only full rows of three: 6 or more items shows 6, 3 to 5 shows 3, fewer than 3
        // shows all, e.g. 4 gives 3 and 7 gives 6.
        return super.getCount() > 5 ? 6 : super.getCount() > 2 ? 3 : super.getCount();
    }

    @Override
    protected void getConverView(int position, ViewHolder holder, Recommend item) {
        TextView title1 = (TextView) holder.getView(R.id.title1);
        SimpleDraweeView picture = (SimpleDraweeView) holder.getView(R.id.picture);
        // Title and thumbnail are applied only when non-null; getContent() itself must not be
        // null.
        if (item.getContent().getTitle() != null) {
            title1.setText(item.getContent().getTitle());
        }
        if (item.getContent().getThumbnailUrl() != null) {
            ImageLoader.getInstance().display(picture, item.getContent().getThumbnailUrl());
        }
    }
}

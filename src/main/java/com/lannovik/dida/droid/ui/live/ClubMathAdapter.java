/*
 * Binds each ClubMatch row to a picture and a name, loading the background picture through the
 * shared ImageLoader and showing the game name.
 */
package com.lannovik.dida.droid.ui.live;

import android.app.Activity;
import android.text.TextUtils;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.lannovik.dida.droid.R;
import com.lannovik.dida.droid.app.BaseListAdapter;
import com.lannovik.dida.droid.bean.ClubMatch;
import com.lannovik.dida.droid.thirdplatform.fresco.ImageLoader;
import com.lannovik.dida.droid.util.ViewHolder;

public class ClubMathAdapter extends BaseListAdapter<ClubMatch> {

    public ClubMathAdapter(Activity context, int itemViewResourceId) {
        super(context, itemViewResourceId);
    }

    @Override
    protected void getConverView(int position, ViewHolder holder, ClubMatch item) {
        SimpleDraweeView pic = (SimpleDraweeView) holder.getView(R.id.math_pic);
        TextView name = (TextView) holder.getView(R.id.math_name);

        // No load is made for a null or empty URL, so the picture view is left as it was.
        if(!TextUtils.isEmpty(item.getBackgroundPicture())){
            ImageLoader.getInstance().display(pic,item.getBackgroundPicture());

        }

        name.setText(item.getGameName());

    }
}

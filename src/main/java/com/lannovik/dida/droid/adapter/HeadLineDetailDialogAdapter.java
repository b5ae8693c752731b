/*
 * Pages through a list of image URLs inside a dialog, one page per URL, with Glide loading each
 * picture. Tapping a page closes the hosting dialog passed to the constructor. A long press asks
 * through DidaDialogUtils whether to save that picture and, on confirm, runs SavaImage for its
 * URL. The ViewPager creates and removes pages through instantiateItem and destroyItem.
 */
package com.lannovik.dida.droid.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.lannovik.dida.droid.R;
import com.lannovik.dida.droid.util.DidaDialogUtils;
import com.lannovik.dida.droid.util.download.SavaImage;

import java.util.List;

public class HeadLineDetailDialogAdapter extends PagerAdapter {
    Context mContext;
    List<String> image;
    Dialog dialog;

    public HeadLineDetailDialogAdapter(Context context, List<String> image, Dialog dialog){
        this.image=image;
        this.mContext=context;
        this.dialog=dialog;
    }
    @Override
    public int getCount() {
        // The list is kept by reference from the constructor, so it must not be null, and its size
        // is the page count.
        return image.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself as the key object, so an identity
        // comparison is enough.
        return view==object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        // Inflated with no parent. The page is attached by the addView call below and detached
        // again in destroyItem.
        View v=LayoutInflater.from(mContext).inflate(R.layout.item_pic_viewpage,null);
        final ImageView view=(ImageView)v.findViewById(R.id.photo);
        Glide.with(mContext).load(image.get(position)).into(view);

        v.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                Intent intent = new Intent();
                DidaDialogUtils.ArrayDialogItem leftArrayDialogItem = new DidaDialogUtils.ArrayDialogItem(
                        "确定",
                        intent);
                DidaDialogUtils.ArrayDialogItem rightArrayDialogItem = new DidaDialogUtils.ArrayDialogItem(
                        "取消",
                        intent);
                DidaDialogUtils.showMessageBox(mContext, "提示", "下载当前图片到手机？", leftArrayDialogItem, rightArrayDialogItem, new DidaDialogUtils.OnClickListener() {
                    @Override
                    public void onClick(Dialog dialog) {
                        new SavaImage(mContext,image.get(position)).execute();
                        dialog.dismiss();
                    }
                }, new DidaDialogUtils.OnClickListener() {
                    @Override
                    public void onClick(Dialog dialog) {
                        dialog.dismiss();
                    }
                });
                // Returning true consumes the long press, so the click listener below does not
                // also fire and close the dialog.
                return true;
            }
        });

        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        container.addView(v);
        return v;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View)object);
    }
}

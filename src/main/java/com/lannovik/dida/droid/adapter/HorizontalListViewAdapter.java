/*
 * Shows a horizontal strip of video frame thumbnails for picking one, with one item per 1000 of
 * the given count. VideoFrameImageLoader cuts each item's frame from the file at its index times
 * 1000. The selected index pos starts at 0, and its row shows the background view. Tapping a
 * loaded thumbnail updates pos, reports the frame's image path to the listener, and rebinds all
 * rows so the highlight moves.
 */
package com.lannovik.dida.droid.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.lannovik.dida.droid.R;
import com.lannovik.dida.droid.pool.VideoFrameImageLoader;
import com.lannovik.dida.droid.thirdplatform.fresco.ImageLoader;

import java.io.File;

public class HorizontalListViewAdapter extends RecyclerView.Adapter<HorizontalListViewAdapter.ViewHolder> {


    private LayoutInflater mInflater;
    /**
     * Only the whole thousands of this value are used; see getItemCount.
     */
    private int mDatas;
    private VideoFrameImageLoader mVideoFrameImageLoader;
    private String file;
    int pos=0;

    public HorizontalListViewAdapter(Context context, int datats, String file, VideoFrameImageLoader vfi) {
        mInflater = LayoutInflater.from(context);
        mDatas = datats;
        mVideoFrameImageLoader = vfi;
        this.file = file;
    }

    public interface OnItemClickLitener {
        void onItemClick(View view, int position,String bitmap);

    }

    private OnItemClickLitener mOnItemClickLitener;

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = mInflater.inflate(R.layout.item_video_cover_adapter, viewGroup,
                false);
        ViewHolder viewHolder = new ViewHolder(view);
        viewHolder.simpleDraweeView = (SimpleDraweeView) view.findViewById(R.id.image);
        viewHolder.background = (TextView) view.findViewById(R.id.background);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final ViewHolder viewHolder, final int i) {
        if (pos == i){
            viewHolder.background.setVisibility(View.VISIBLE);
        }else {
            viewHolder.background.setVisibility(View.GONE);
        }
        // one frame per second of video, time in milliseconds
        viewHolder.simpleDraweeView.setTag(i * 1000);
        mVideoFrameImageLoader.cutVideoFrameImage(file, new VideoFrameImageLoader.OnFrameImageLoaderListener() {
            @Override
            public void onImageLoader(final String bitmap, String url) {
                // The tag marks which frame this holder currently wants. If the holder was rebound
                // to item 3 (tag 3000) before a result for item 1 arrives, the tags differ and the
                // result is dropped.
                if (viewHolder.simpleDraweeView == null
                        || !Integer.valueOf(i * 1000).equals(viewHolder.simpleDraweeView.getTag())) {
                    return;
                }
                // A null path leaves the thumbnail as it was, with no click handler added.
                if (bitmap != null) {
                    ImageLoader.getInstance()
                            .display(viewHolder.simpleDraweeView, new File(bitmap), false);
                    // The listener is checked when the frame arrives, so it must be registered
                    // before then for the thumbnail to be clickable.
                    if (mOnItemClickLitener != null) {
                        viewHolder.simpleDraweeView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                pos=i;
                                mOnItemClickLitener.onItemClick(v,i,bitmap);
                                // Rebinding every row moves the highlight, since onBindViewHolder
                                // compares each index with pos.
                                notifyDataSetChanged();
                            }
                        });

                    }
                }
            }
        }, i * 1000);

    }

    public void setOnItemClickLitener(OnItemClickLitener mOnItemClickLitener) {
        this.mOnItemClickLitener = mOnItemClickLitener;
    }

    @Override
    public int getItemCount() {
        // Integer division drops the remainder, so 5500 gives 5 items and anything under 1000
        // gives none.
        return mDatas / 1000;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        SimpleDraweeView simpleDraweeView;
        TextView background;

        public ViewHolder(View arg0) {
            super(arg0);
        }

    }
}

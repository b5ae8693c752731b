/*
 * Renders one row of a headline list, choosing among three row layouts by the item's template
 * value. getView inflates a fresh row on every call, fills a new Holder with its views, then sets
 * the title, main image, pinned icon, comment count and source line. Template 1 rows show a video
 * or gif marker, or with id 7 a tappable gif marker that loads the full photo; template 2 rows
 * also show a second and third thumbnail. The base class hook getConverView stays empty because
 * getView does all the binding.
 */
package com.lannovik.dida.droid.headline;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.lannovik.dida.droid.R;
import com.lannovik.dida.droid.app.BaseListAdapter;
import com.lannovik.dida.droid.bean.Content;
import com.lannovik.dida.droid.bean.HeadLine;
import com.lannovik.dida.droid.thirdplatform.fresco.ImageLoader;
import com.lannovik.dida.droid.util.ViewHolder;

import java.util.List;

/**
 * 头条列表的Adapter
 */
public class HotAdapter extends BaseListAdapter<HeadLine> {
    /**
     * Compared with 7 in getView to choose the tappable gif behaviour.
     */
    private int id;

    public HotAdapter(Activity context, int itemViewId, int id) {
        super(context, itemViewId);
        this.id = id;
    }

    @Override
    protected void getConverView(int position, ViewHolder holder, HeadLine item) {
        //not use.
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView is never reused: each call inflates a new row, so the Holder lives only for
        // this call and its click listener.
        HeadLine item = getItem(position);
        final Holder holder = new Holder();
        Content content = item.getContent();
        final List<String> thumbnailSet = content.getThumbnailSet();
        final List<String> photoSet = content.getPhotoSet();
        int contentType = item.getContentType();
        List<String> pictureExts = content.getItemPictureExt();
        switch (item.getTemplate()) {
            case 0:
                convertView = View.inflate(getContext(), R.layout.list_item_toutiao1, null);
                break;
            case 1:
                convertView = View.inflate(getContext(), R.layout.list_item_toutiao2, null);
                holder.ivIconGif = (ImageView) convertView.findViewById(R.id.iv_icon_center_gif);
                // With id 7 a gif marker becomes a button, and the break skips the video and gif
                // markers below, so a non-gif item here gets no marker from this code.
                if (id == 7) {
                    if (pictureExts != null && pictureExts.size() > 0 && "gif".equalsIgnoreCase(pictureExts.get(0))) {
                        holder.ivIconGif.setVisibility(View.VISIBLE);
                        holder.ivIconGif.setClickable(true);
                        holder.ivIconGif.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                holder.ivIconGif.setVisibility(View.GONE);
                                // holder.sdv1 is assigned after the switch, before any tap can
                                // happen, so it is set when this runs; the first thumbnail and
                                // first photo URLs are passed together to the loader.
                                ImageLoader.getInstance().display(holder.sdv1, thumbnailSet.get(0), photoSet.get(0));
                            }
                        });
                    }
                    break;
                }
                // Video content takes priority, so a video item whose first picture extension is
                // gif still shows the video marker.
                if (contentType == 1) {
                    holder.ivIconGif.setVisibility(View.VISIBLE);
                    holder.ivIconGif.setImageResource(R.drawable.icon_center_video);
                    holder.ivIconGif.setClickable(false);
                } else if (pictureExts != null && pictureExts.size() > 0 && "gif".equalsIgnoreCase(pictureExts.get(0))) {
                    holder.ivIconGif.setVisibility(View.VISIBLE);
                    holder.ivIconGif.setImageResource(R.drawable.icon_center_gif);
                    holder.ivIconGif.setClickable(false);
                } else  holder.ivIconGif.setVisibility(View.GONE);
                break;
            case 2:
                convertView = View.inflate(getContext(), R.layout.list_item_toutiao3, null);
                holder.sdv2 = (SimpleDraweeView) convertView.findViewById(R.id.sdv_item_toutiao2);
                holder.sdv3 = (SimpleDraweeView) convertView.findViewById(R.id.sdv_item_toutiao3);
                // Needs at least three thumbnails; with fewer, both side images are left unloaded.
                if (thumbnailSet != null && thumbnailSet.size() >= 3) {
                    ImageLoader.getInstance().display(holder.sdv2, thumbnailSet.get(1));
                    ImageLoader.getInstance().display(holder.sdv3, thumbnailSet.get(2));
                }
                break;
        }
        holder.tvTitle = (TextView) convertView.findViewById(R.id.tv_item_toutiao_title);
        holder.sdv1 = (SimpleDraweeView) convertView.findViewById(R.id.sdv_item_toutiao1);
        holder.ivIcon = (ImageView) convertView.findViewById(R.id.iv_item_toutiao_icon);
        holder.tvSources = (TextView) convertView.findViewById(R.id.tv_item_toutiao_sources);
        holder.tvCommentCnt = (TextView) convertView.findViewById(R.id.tv_item_toutiao_comment_count);

        holder.tvTitle.setText(content.getTitle());
        // The main image comes from the first thumbnail, else for video items from thumbnailUrl,
        // else the image view is hidden.
        if (thumbnailSet != null && thumbnailSet.size() > 0) {
            ImageLoader.getInstance().display(holder.sdv1, thumbnailSet.get(0));
        } else if (item.getContentType() == 1 && !TextUtils.isEmpty(content.getThumbnailUrl()))
            ImageLoader.getInstance().display(holder.sdv1, content.getThumbnailUrl());
        else holder.sdv1.setVisibility(View.GONE);
        // An onTop value of 1 shows the pinned marker; any other value hides it.
        if (item.getOnTop() == 1) {
            holder.ivIcon.setVisibility(View.VISIBLE);
        } else {
            holder.ivIcon.setVisibility(View.GONE);
        }
        // A count of 12 is shown as "12评论".
        holder.tvCommentCnt.setText(item.getCommentCnt() + "评论");
        // Video items never show the source; they, and items with an empty source, show the user
        // name if present, otherwise the layout's text stays.
        if (!TextUtils.isEmpty(item.getSource()) && item.getContentType() != 1) {
            holder.tvSources.setText(item.getSource());
        } else if (!TextUtils.isEmpty(item.getUserName())) {
            holder.tvSources.setText(item.getUserName());
        }

        return convertView;
    }

    /**
     * Plain field holder; it is not attached to the row view, since rows are never recycled.
     */
    static class Holder {
        TextView tvTitle;
        SimpleDraweeView sdv1;
        SimpleDraweeView sdv2;
        SimpleDraweeView sdv3;
        TextView tvSources;
        TextView tvCommentCnt;
        ImageView ivIcon;
        ImageView ivIconGif;
    }

}

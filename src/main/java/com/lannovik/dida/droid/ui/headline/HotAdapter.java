/*
 * Binds HeadLine items for one channel to one of three row layouts chosen by the item's template.
 * getView does all the work: it inflates a new row and a new Holder on every call, sets up the
 * template-specific views, then fills the fields shared by every template. In template 1 the
 * centered icon's meaning depends on the channel id, and template 2 adds two more thumbnails. The
 * shared part shows the title, gallery count, first image, top flag, comment count and source
 * label.
 */
package com.lannovik.dida.droid.ui.headline;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.lannovik.dida.droid.R;
import com.lannovik.dida.droid.app.BaseListAdapter;
import com.lannovik.dida.droid.bean.Content;
import com.lannovik.dida.droid.bean.HeadLine;
import com.lannovik.dida.droid.thirdplatform.fresco.ImageLoader;
import com.lannovik.dida.droid.util.ViewHolder;

import java.util.List;

public class HotAdapter extends BaseListAdapter<HeadLine> {
    /**
     * Channel id from the constructor; only compared against 7, which switches template 1 to the
     * tap-to-load behaviour.
     */
    private int id;

    public HotAdapter(Activity context, int itemViewId,int channelId) {
        super(context, itemViewId);
        id=channelId;
    }
    @Override
    protected void getConverView(int position, ViewHolder holder, HeadLine item) {

    }

    @Override
    public View getView(int position, View convertView, final ViewGroup parent) {
        final HeadLine item = getItem(position);
        final Holder holder;


        // The passed-in convertView is not reused: each call inflates a fresh layout, and the
        // Holder exists only for this call and its click listener.
        holder=new Holder();
        Content content = item.getContent();
        List<String> thumbnailSet = content.getThumbnailSet();
        List<String> photoSet = content.getPhotoSet();
        int contentType = item.getContentType();
        List<String> pictureExts = content.getItemPictureExt();
        // Template 0 needs no extra views, 1 adds the centered icon, and 2 adds the second and
        // third thumbnails.
        switch (item.getTemplate()) {
            case 0:
                convertView = View.inflate(getActivity(), R.layout.list_item_toutiao1, null);
                break;
            case 1:
                convertView = View.inflate(getActivity(), R.layout.list_item_toutiao2, null);
                holder.ivIconGif = (ImageView) convertView.findViewById(R.id.iv_icon_center_gif);
                if (id==7) {
                    // in channel 7 a tap on the gif icon loads the animated picture
                    if (pictureExts != null && pictureExts.size() > 0 && "gif".equalsIgnoreCase(pictureExts.get(0))) {
                        holder.ivIconGif.setVisibility(View.VISIBLE);
                        holder.ivIconGif.setClickable(true);
                        holder.ivIconGif.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                holder.ivIconGif.setVisibility(View.GONE);
                                ImageLoader.getInstance().display(holder.sdv1, thumbnailSet.get(0), photoSet.get(0));
                            }
                        });
                    }
                }else {
                    // Outside channel 7 the icon is only a badge: video takes priority over gif,
                    // and neither is clickable; with neither, the icon is hidden.
                    if (contentType == HeadLine.CONTENT_TYPE_VIDEO) {
                        holder.ivIconGif.setVisibility(View.VISIBLE);
                        holder.ivIconGif.setImageResource(R.drawable.icon_center_video);
                        holder.ivIconGif.setClickable(false);
                    } else {
                        if (pictureExts != null && pictureExts.size() > 0 && "gif".equalsIgnoreCase(pictureExts.get(0))) {
                            holder.ivIconGif.setVisibility(View.VISIBLE);
                            holder.ivIconGif.setImageResource(R.drawable.icon_center_gif);
                            holder.ivIconGif.setClickable(false);
                        } else {
                            holder.ivIconGif.setVisibility(View.GONE);
                        }
                    }
                }
                break;
            case 2:
                convertView = View.inflate(getActivity(), R.layout.list_item_toutiao3, null);
                holder.sdv2 = (SimpleDraweeView) convertView.findViewById(R.id.sdv_item_toutiao2);
                holder.sdv3 = (SimpleDraweeView) convertView.findViewById(R.id.sdv_item_toutiao3);
                // Extra thumbnails need at least three entries; index 0 is loaded into sdv1
                // further down, so a list of two leaves sdv2 and sdv3 empty.
                if (thumbnailSet != null && thumbnailSet.size() >= 3) {
                    ImageLoader.getInstance().display(holder.sdv2, thumbnailSet.get(1));
                    ImageLoader.getInstance().display(holder.sdv3, thumbnailSet.get(2));
                }
                break;
        }
        holder.iconNumber = (TextView) convertView.findViewById(R.id.icon_number);
        holder.iconLayout = (LinearLayout) convertView.findViewById(R.id.icon_layout);
        holder.tvTitle = (TextView) convertView.findViewById(R.id.tv_item_toutiao_title);
        holder.sdv1 = (SimpleDraweeView) convertView.findViewById(R.id.sdv_item_toutiao1);
        holder.ivIcon = (ImageView) convertView.findViewById(R.id.iv_item_toutiao_icon);
        holder.tvSources = (TextView) convertView.findViewById(R.id.tv_item_toutiao_sources);
        holder.tvCommentCnt = (TextView) convertView.findViewById(R.id.tv_item_toutiao_comment_count);

        holder.tvTitle.setText(content.getTitle());
        // The gallery badge appears only for image content with a positive count; a count of 4
        // shows the text "4".
        if (item.getContentType() == HeadLine.CONTENT_TYPE_Image) {
            if (content.getGalleryCnt()>0) {
                holder.iconLayout.setVisibility(View.VISIBLE);
                holder.iconNumber.setText(""+content.getGalleryCnt());
            }else {
                holder.iconLayout.setVisibility(View.GONE);
            }
        }else {
            holder.iconLayout.setVisibility(View.GONE);
        }
        // Image source order: first thumbnail if any, else a non-empty video thumbnail URL for
        // video items, else sdv1 is hidden.
        if (thumbnailSet != null && thumbnailSet.size() > 0) {
            ImageLoader.getInstance().display(holder.sdv1, thumbnailSet.get(0));
        }else if (item.getContentType() == HeadLine.CONTENT_TYPE_VIDEO && !TextUtils.isEmpty(content.getThumbnailUrl())) {
            ImageLoader.getInstance().display(holder.sdv1, content.getThumbnailUrl());
        } else {
            holder.sdv1.setVisibility(View.GONE);
        }
        if (item.getOnTop()==1) {
            holder.ivIcon.setVisibility(View.VISIBLE);
        }else {
            holder.ivIcon.setVisibility(View.GONE);
        }


        // Comment count is shown followed by a fixed text suffix.
        holder.tvCommentCnt.setText(item.getCommentCnt() + "\u8bc4\u8bba");
        // Source is shown for non-video items; otherwise, or if it is empty, a non-empty user name
        // is used; with neither, the label keeps its inflated text.
        if (!TextUtils.isEmpty(item.getSource()) && item.getContentType() != HeadLine.CONTENT_TYPE_VIDEO) {
            holder.tvSources.setText(item.getSource());
        } else if (!TextUtils.isEmpty(item.getUserName())) {
            holder.tvSources.setText(item.getUserName());
        }

        return convertView;
    }

    /**
     * References to one row's views, filled after inflation; fields that a template's layout does
     * not use stay null.
     */
    static class Holder {
        SimpleDraweeView sdv1;
        SimpleDraweeView sdv2;
        SimpleDraweeView sdv3;
        ImageView ivIconGif;
        ImageView ivIcon;
        TextView tvTitle;
        TextView iconNumber;
        LinearLayout iconLayout;
        TextView tvSources;
        TextView tvCommentCnt;
    }
}

/*
 * Renders DidaRichContentMessage items in the chat list; the ProviderTag binds this provider to
 * that content type. newView inflates the bubble layout and stores a ViewHolder as the view's tag.
 * bindView reads that tag back, so it expects views made by newView. Binding picks the right or
 * left bubble by message direction, then fills the image, title and text.
 */
package com.lannovik.dida.droid.thirdplatform.rongcloud;

import android.content.Context;
import android.net.Uri;
import android.text.Spannable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.lannovik.dida.droid.R;
import com.lannovik.dida.droid.thirdplatform.fresco.ImageLoader;

import io.rong.imkit.model.ProviderTag;
import io.rong.imkit.model.UIMessage;
import io.rong.imkit.widget.provider.IContainerItemProvider;
import io.rong.imlib.model.Message;

@ProviderTag(messageContent = DidaRichContentMessage.class)
public class DidaRichMessageProvider extends IContainerItemProvider.MessageProvider<DidaRichContentMessage> {


    /**
     * Caches the four child views so that bindView does no findViewById lookups.
     */
    class ViewHolder {
        LinearLayout llRichMessage;
        TextView tvTitle;
        TextView tvContent;
        SimpleDraweeView sdvPortrait;
    }

    @Override
    public View newView(Context context, ViewGroup group) {
        View view = LayoutInflater.from(context).inflate(R.layout.dida_item_rich_message, group, false);

        ViewHolder holder = new ViewHolder();
        holder.llRichMessage = (LinearLayout) view.findViewById(R.id.llRichMessage);
        holder.tvTitle = (TextView) view.findViewById(R.id.tvTitle);
        holder.tvContent = (TextView) view.findViewById(R.id.tvContent);
        holder.sdvPortrait = (SimpleDraweeView) view.findViewById(R.id.sdv_rich_message_portrait);

        view.setTag(holder);

        return view;
    }

    @Override
    public void bindView(View view, int position, DidaRichContentMessage content, UIMessage message) {
        ViewHolder viewHolder = (ViewHolder) view.getTag();
        // Sent messages get the right-side bubble and received ones the left.
        if (message.getMessageDirection() == Message.MessageDirection.SEND) {
            viewHolder.llRichMessage.setBackgroundResource(R.drawable.rc_ic_bubble_right);
        } else {
            viewHolder.llRichMessage.setBackgroundResource(R.drawable.rc_ic_bubble_left);
        }

        // A null content sets the bubble but leaves the old image and texts in place.
        if (content != null) {
            // Views are reused, so an empty field is cleared rather than keeping what the view
            // showed before.
            if (!TextUtils.isEmpty(content.getImgURL())) {
                // The image is loaded through the app's ImageLoader portrait display.
                ImageLoader.getInstance().displayPortrait(viewHolder.sdvPortrait, content.getImgURL());
            } else {
                viewHolder.sdvPortrait.setImageURI((Uri) null);
            }

            if (!TextUtils.isEmpty(content.getGameName())) {
                viewHolder.tvTitle.setText(content.getGameName());
            } else {
                viewHolder.tvTitle.setText("");
            }
            if (!TextUtils.isEmpty(content.getContent())) {
                viewHolder.tvContent.setText(content.getContent());
            } else {
                viewHolder.tvContent.setText("");
            }
        }
    }

    @Override
    public Spannable getContentSummary(DidaRichContentMessage data) {
        return null;
    }

    @Override
    public void onItemClick(View view, int position, DidaRichContentMessage content, UIMessage message) {

    }

    @Override
    public void onItemLongClick(View view, int position, DidaRichContentMessage content, UIMessage message) {

    }
}

/*
 * Renders DidaRichContentMessage items in the IM conversation list. newView inflates the item
 * layout once and caches its child views in a ViewHolder stored on the view's tag. bindView reuses
 * that holder to pick the bubble side from the message direction and to fill the portrait, title
 * and text from the message content.
 */
package com.lannovik.thirdplatform.rongcloud;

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
import com.lannovik.dida.droid.util.ImageLoader;

import io.rong.imkit.model.ProviderTag;
import io.rong.imkit.model.UIMessage;
import io.rong.imkit.widget.provider.IContainerItemProvider;
import io.rong.imlib.model.Message;

/**
 * The tag ties this provider to DidaRichContentMessage, and RCManager registers it as the template
 * for that type.
 */
@ProviderTag(messageContent = DidaRichContentMessage.class)
public class DidaRichMessageProvider extends IContainerItemProvider.MessageProvider<DidaRichContentMessage> {
    private Context context;

    @Override
    public View newView(Context context, ViewGroup group) {
        this.context = context;
        View view = LayoutInflater.from(context).inflate(R.layout.dida_item_rich_message, group, false);

        ViewHolder holder = new ViewHolder();
        holder.llRichMessage = (LinearLayout) view.findViewById(R.id.llRichMessage);
        holder.tvTitle = (TextView) view.findViewById(R.id.tvTitle);
        holder.tvContent = (TextView) view.findViewById(R.id.tvContent);
        holder.sdvPortrait = (SimpleDraweeView) view.findViewById(R.id.sdv_rich_message_portrait);
        // Keeping the holder in the tag lets bindView skip findViewById each time a recycled view
        // is bound.
        view.setTag(holder);
        return view;
    }

    @Override
    public void bindView(View view, int position, DidaRichContentMessage content, UIMessage message) {
        // The holder comes from newView's tag, so any view passed here must have been inflated by
        // newView.
        ViewHolder viewHolder = (ViewHolder) view.getTag();
        // The bubble is set even when content is null, while the portrait, title and text then
        // keep whatever the last bind left.
        if(message.getMessageDirection() == Message.MessageDirection.SEND){// sent message
            viewHolder.llRichMessage.setBackgroundResource(R.drawable.rc_ic_bubble_right);
        }else{// received message
            viewHolder.llRichMessage.setBackgroundResource(R.drawable.rc_ic_bubble_left);
        }
        // Views are reused. A field with an empty value is cleared so it does not keep the image
        // or text of the message last bound to that view.
        if(content != null) {
            if(!TextUtils.isEmpty(content.getImgURL())) {
                ImageLoader.getInstance().displayPortrait(viewHolder.sdvPortrait, content.getImgURL());
            } else {
                viewHolder.sdvPortrait.setImageURI((Uri) null);
            }
            if(!TextUtils.isEmpty(content.getGameName())) {
                viewHolder.tvTitle.setText(content.getGameName());
            } else {
                viewHolder.tvTitle.setText("");
            }
            if(!TextUtils.isEmpty(content.getContent())) {
                viewHolder.tvContent.setText(content.getContent());
            } else {
                viewHolder.tvContent.setText("");
            }
        }
    }

    @Override
    public Spannable getContentSummary(DidaRichContentMessage data) {
        // Gives no summary text for rich messages: null rather than an empty span.
        return null;
    }

    @Override
    public void onItemClick(View view, int position, DidaRichContentMessage content, UIMessage message) {

    }

    @Override
    public void onItemLongClick(View view, int position, DidaRichContentMessage content, UIMessage message) {

    }

    class ViewHolder {
        LinearLayout llRichMessage;
        TextView tvTitle;
        TextView tvContent;
        SimpleDraweeView sdvPortrait;
    }
}

/*
 * Builds list rows for headline items, each with a title, up to three thumbnails with a GIF
 * overlay, up and down vote counts, comment count, a follow toggle and a share button. getView
 * inflates a new row on every call, collects its views into a Hoder, hides every image slot and
 * fills in the text. setImage then restores the vote state, shows the thumbnails through showImage
 * and attaches the listeners. Those listeners change the HeadLine item in place, so the next bind
 * of that row shows the result. Each request goes through the static apiService, which is rebuilt
 * with the current login token just before it is sent.
 */
package com.lannovik.dida.droid.headline;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.lannovik.dida.droid.R;
import com.lannovik.dida.droid.app.App;
import com.lannovik.dida.droid.app.BaseListAdapter;
import com.lannovik.dida.droid.bean.Content;
import com.lannovik.dida.droid.bean.HeadLine;
import com.lannovik.dida.droid.bean.HeadlineLike;
import com.lannovik.dida.droid.bean.Share;
import com.lannovik.dida.droid.rest.RestClient;
import com.lannovik.dida.droid.rest.service.HeadLineApiService;
import com.lannovik.dida.droid.thirdplatform.fresco.ImageLoader;
import com.lannovik.dida.droid.thirdplatform.umeng.UmengManager;
import com.lannovik.dida.droid.util.DidaLoginUtils;
import com.lannovik.dida.droid.util.DidaTelephonyUtils;
import com.lannovik.dida.droid.util.Logger;
import com.lannovik.dida.droid.util.ShareUtils;
import com.lannovik.dida.droid.util.ViewHolder;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class ImageAdapter extends BaseListAdapter<HeadLine> {
    private static final String TAG = "ImageAdapter";
    /**
     * Static, so every adapter instance shares it; each vote or follow action reassigns it, which
     * means the token current at tap time is used.
     */
    private static HeadLineApiService apiService = null;
    private Activity activity;
    /**
     * The constructor registers these four platforms with UmengManager, and the share button
     * passes the same array again, so the two uses stay in step.
     */
    private SHARE_MEDIA[] platforms;
    public ImageAdapter(Activity context, int itemViewId) {
        super(context, itemViewId);
        this.activity = context;
        platforms = new SHARE_MEDIA[]{
                SHARE_MEDIA.WEIXIN,
                SHARE_MEDIA.WEIXIN_CIRCLE,
                SHARE_MEDIA.QQ,
                SHARE_MEDIA.QZONE
        };
        UmengManager.getInstance()
                .addPlatform(context, platforms);
    }

    /**
     * Left empty because this class overrides getView, which does all the binding and never calls
     * the base getView.
     */
    @Override
    protected void getConverView(int position, ViewHolder holder, HeadLine item) {
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        // A fresh holder for each call; the listeners added in setImage capture it together with
        // this position's item.
        final Hoder holder = new Hoder();
        HeadLine item = getItem(position);
        final Content content = item.getContent();
        // May be null or empty; setImage checks it before showing any image, while content itself
        // is used without a null check.
        List<String> thumbnailSet = content.getThumbnailSet();
        convertView = View.inflate(getContext(), R.layout.list_item_toutiao_image, null);
        holder.tvTitle = (TextView) convertView.findViewById(R.id.tv_item_toutiao_title);
        holder.sdv1 = (SimpleDraweeView) convertView.findViewById(R.id.sdv_item_toutiao1);
        holder.sdv2 = (SimpleDraweeView) convertView.findViewById(R.id.sdv_item_toutiao2);
        holder.sdv3 = (SimpleDraweeView) convertView.findViewById(R.id.sdv_item_toutiao3);
        holder.iv1 = (ImageView) convertView.findViewById(R.id.iv_icon_center_gif1);
        holder.iv2 = (ImageView) convertView.findViewById(R.id.iv_icon_center_gif2);
        holder.iv3 = (ImageView) convertView.findViewById(R.id.iv_icon_center_gif3);

        holder.rbUp = (RadioButton) convertView.findViewById(R.id.tv_item_headline_up);
        holder.rbDown = (RadioButton) convertView.findViewById(R.id.tv_item_headline_down);
        holder.tvComment = (TextView) convertView.findViewById(R.id.tv_item_headline_comment);
        holder.rbFlow = (RadioButton) convertView.findViewById(R.id.iv_item_headline_follow);
        holder.ivShare = (ImageView) convertView.findViewById(R.id.iv_item_headline_share);

        // All six image views start hidden, so slots beyond the thumbnail count stay hidden;
        // showImage reveals only the ones it fills.
        holder.sdv1.setVisibility(View.GONE);
        holder.sdv2.setVisibility(View.GONE);
        holder.sdv3.setVisibility(View.GONE);
        holder.iv1.setVisibility(View.GONE);
        holder.iv2.setVisibility(View.GONE);
        holder.iv3.setVisibility(View.GONE);
        holder.tvTitle.setText(content.getTitle());
        // Appending "" turns the count into a CharSequence, because setText(int) would treat the
        // number as a resource id.
        holder.rbUp.setText(item.getThumbupCnt() + "");
        holder.rbDown.setText(item.getThumbdownCnt() + "");
        holder.tvComment.setText(item.getCommentCnt() + "");

        Logger.i("id=" + item.getId() + "isfllow" + item.isFollowed());
        holder.rbFlow.setChecked(item.isFollowed());
        setImage(position, holder, item, content, thumbnailSet);
        return convertView;
    }

    private void setImage(final int position, final Hoder holder, final HeadLine item, final Content content, final List<String> thumbnailSet) {
        // Runs before the checked-change listeners are attached below, so restoring state here
        // never sends a vote; e.g. thumbupDown true and thumbup false leaves only the down button
        // checked.
        if (item.isThumbupDown()) {
            if (item.isThumbup()) {
                holder.rbUp.setChecked(true);
                holder.rbDown.setChecked(false);
            } else {
                holder.rbDown.setChecked(true);
                holder.rbUp.setChecked(false);
            }
        } else {
            holder.rbUp.setChecked(false);
            holder.rbDown.setChecked(false);
            holder.rbUp.setClickable(true);
            holder.rbDown.setClickable(true);
        }
        // A size of 1 fills slot 1 and a size of 2 fills slots 1 and 2; a size of 3 or more fills
        // the first three, so 5 thumbnails still show three.
        if (thumbnailSet != null && thumbnailSet.size() > 0) {
            switch (thumbnailSet.size()) {
                case 1:
                    showImage(holder.sdv1, holder.iv1, 0, content);
                    break;
                case 2:
                    showImage(holder.sdv1, holder.iv1, 0, content);
                    showImage(holder.sdv2, holder.iv2, 1, content);
                    break;
                default:
                    showImage(holder.sdv1, holder.iv1, 0, content);
                    showImage(holder.sdv2, holder.iv2, 1, content);
                    showImage(holder.sdv3, holder.iv3, 2, content);
                    break;
            }
        }
        //上下赞
        final HeadlineLike like = new HeadlineLike();
        // The listener ignores isChecked, so every programmatic setChecked on this button that
        // changes its state re-enters it.
        holder.rbUp.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(final CompoundButton buttonView, boolean isChecked) {
                // If the user is not logged in, the tap is undone and nothing is sent.
                if (!DidaLoginUtils.checkLoginState(getContext())) {
                    holder.rbUp.setChecked(false);
                    return;
                }
                // The item already has an up or down vote, so the new check is undone; the
                // re-entered call sees the same flag and returns.
                if (item.isThumbupDown()) {
                    buttonView.setChecked(false);
                    return;
                } else {
                    // Marked as voted before the request, so a second tap while the request is
                    // pending is refused. The failure callback clears this flag again.
                    item.setThumbupDown(true);
                    apiService = RestClient.getHeadLineApiService(DidaLoginUtils.getToken());
                    // The one HeadlineLike for this row is shared by both vote listeners, and its
                    // type is set just before each request: 1 for up, 0 for down.
                    like.setType(1);
                    apiService.postLike(item.getId(), like, new Callback<Response>() {
                        @Override
                        public void success(Response response, Response response2) {
                            // On success the count is raised locally rather than reloaded, e.g. 12
                            // becomes 13 on the button.
                            item.setThumbupDown(true);
                            item.setThumbup(true);
                            item.setThumbupCnt(item.getThumbupCnt() + 1);
                            holder.rbUp.setText(item.getThumbupCnt() + "");
                            holder.rbUp.setChecked(true);
                        }

                        @Override
                        public void failure(RetrofitError error) {
                            // The button is unchecked before the flag is cleared, so the listener
                            // it re-enters still sees thumbupDown true and returns instead of
                            // sending a second request.
                            holder.rbUp.setChecked(false);
                            item.setThumbupDown(false);
                        }
                    });
                }
            }
        });
        holder.rbDown.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(final CompoundButton buttonView, boolean isChecked) {
                if (!DidaLoginUtils.checkLoginState(getContext())) {
                    holder.rbDown.setChecked(false);
                    return;

                }
                // The same guard as the up button, here undoing the down check when the item
                // already has a vote.
                if (item.isThumbupDown()) {
                    holder.rbDown.setChecked(false);
                    return;
                } else {
                    item.setThumbupDown(true);
                    apiService = RestClient.getHeadLineApiService(DidaLoginUtils.getToken());
                    // Type 0 marks a down vote on the shared request object.
                    like.setType(0);
                    apiService.postLike(item.getId(), like, new Callback<Response>() {
                        @Override
                        public void success(Response response, Response response2) {
                            item.setThumbupDown(true);
                            item.setThumbup(false);
                            item.setThumbdownCnt(item.getThumbdownCnt() + 1);
                            holder.rbDown.setText(item.getThumbdownCnt() + "");
                            holder.rbDown.setChecked(true);
                        }

                        @Override
                        public void failure(RetrofitError error) {
                            // The same order as the up failure path: uncheck first, then clear the
                            // flag, so the re-entered listener does not post again.
                            holder.rbDown.setChecked(false);
                            item.setThumbupDown(false);
                        }
                    });
                }
            }
        });
        //关注
        holder.rbFlow.setOnClickListener(new View.OnClickListener() {
            // Uses a click listener rather than a checked-change listener, so the setChecked calls
            // below do not call it again.
            @Override
            public void onClick(View v) {
                if (!DidaLoginUtils.checkLoginState(getContext())) {
                    holder.rbFlow.setChecked(false);
                } else {
                    apiService = RestClient.getHeadLineApiService(DidaLoginUtils.getToken());
                    // The request is chosen from item.isFollowed(), not from the button's checked
                    // state; the item and the button change only in the success callbacks.
                    if (item.isFollowed()) {
                        apiService.unfollowHeadLine(item.getId(), new Callback<Response>() {
                            @Override
                            public void success(Response response, Response response2) {
                                item.setFollowed(false);
                                holder.rbFlow.setChecked(false);
                            }

                            @Override
                            public void failure(RetrofitError error) {
                            }
                        });
                    } else {
                        apiService.followHeadLine(item.getId(), new Callback<Response>() {
                            @Override
                            public void success(Response response, Response response2) {
                                item.setFollowed(true);
                                holder.rbFlow.setChecked(true);
                            }

                            @Override
                            public void failure(RetrofitError error) {
                            }
                        });
                    }
                }
            }
        });
        holder.ivShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The share content comes from the item; for contentType 0 with at least one
                // thumbnail, the first thumbnail is attached as the shared image.
                Share share = ShareUtils.getHeadlineDetail(item);
                if (item.getContentType() == 0 && item.getContent().getThumbnailSet() != null
                        && !item.getContent().getThumbnailSet().isEmpty()) {
                    share.setSharedImage(item.getContent().getThumbnailSet().get
                            (0));
                }
                // Shares through the constructor's activity with the same four platforms that were
                // registered there.
                UmengManager.getInstance().share(activity, platforms, share, false);
            }
        });

    }


    /**
     * Holds one row's views; it is never stored on the view, so each getView call builds a new
     * one.
     */
    class Hoder {
        TextView tvTitle;
        SimpleDraweeView sdv1, sdv2, sdv3;
        ImageView iv1, iv2, iv3;
        RadioButton rbUp, rbDown, rbFlow;
        TextView tvComment;
        ImageView ivShare;

    }

    /**
     * Shows the thumbnail at index in the given slot. photoSet and the picture-extension list are
     * read at the same index, so all three lists must be at least as long as the number of slots
     * shown.
     */
    private void showImage(final SimpleDraweeView sdv, final ImageView ivGif, final int index, Content content) {
        final List<String> thumbnailSet = content.getThumbnailSet();
        final List<String> photoSet = content.getPhotoSet();
        final List<String> pictureExts = content.getItemPictureExt();
        // The display width minus a 32dp margin; e.g. on a screen 1080px wide where 32dp is 96px,
        // the limit is 984px.
        final int maxWidth = DidaTelephonyUtils.getDeviceDisplayWidth(App.getInstance().getContext())
                - DidaTelephonyUtils.dp2px(App.getInstance().getContext(), 32);

        sdv.setVisibility(View.VISIBLE);
        ImageLoader.getInstance()
                .display(sdv, thumbnailSet.get(index), maxWidth, new ImageLoader.LoadCallbackListener() {

                    @Override
                    public void onFinish() {
                        // Long-press saving is attached only after the load finishes, so a long
                        // press before then does nothing.
                        sdv.setOnLongClickListener(new View.OnLongClickListener() {
                            @Override
                            public boolean onLongClick(View v) {
                                ImageLoader.getInstance().saveImage(getContext(), sdv, thumbnailSet.get(index));
                                // Returning false leaves the long press unconsumed, so other
                                // long-click handling can still run.
                                return false;
                            }
                        });
                    }
                });
        // The extension is compared without regard to case, so "GIF" also shows the overlay icon;
        // any other extension hides it.
        if (pictureExts.get(index).equalsIgnoreCase("gif")) {
            ivGif.setVisibility(View.VISIBLE);
        } else {
            ivGif.setVisibility(View.GONE);
        }
        ivGif.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Tapping the overlay hides it and loads the full photo from photoSet at the same
                // index, passing the thumbnail as well.
                ivGif.setVisibility(View.GONE);
                ImageLoader.getInstance().display(sdv, thumbnailSet.get(index), photoSet.get(index), maxWidth);
            }
        });
    }

}

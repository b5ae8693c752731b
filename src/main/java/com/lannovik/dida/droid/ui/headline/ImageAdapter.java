/*
 * Binds each HeadLine to a list row of title, counters, up to three images and vote, follow and
 * share controls, and sends user actions to HeadLineApiService. getConverView fills the row,
 * resets its visible state and attaches listeners that capture the row's item, and showImage loads
 * one image slot. Vote and follow taps leave the buttons unchanged or reverted until the server
 * call succeeds. On success the callback updates the HeadLine object itself, so a later rebind of
 * that row shows the new counts and states.
 */
package com.lannovik.dida.droid.ui.headline;

import android.app.Activity;
import android.view.View;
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
import com.lannovik.dida.droid.rest.Result;
import com.lannovik.dida.droid.rest.RxJavaHelper;
import com.lannovik.dida.droid.rest.RxSubscriber;
import com.lannovik.dida.droid.rest.model.ResponsePointMessage;
import com.lannovik.dida.droid.rest.service.HeadLineApiService;
import com.lannovik.dida.droid.thirdplatform.fresco.ImageLoader;
import com.lannovik.dida.droid.util.DeviceUtils;
import com.lannovik.dida.droid.util.DidaDialogUtils;
import com.lannovik.dida.droid.util.DidaLoginUtils;
import com.lannovik.dida.droid.util.ShareUtils;
import com.lannovik.dida.droid.util.ViewHolder;
import com.lannovik.dida.droid.util.dialog.DialogUtil;

import java.util.List;

public class ImageAdapter extends BaseListAdapter<HeadLine>
{
    /**
     * Request body for postLike, replaced on every bind and given its type (1 up, 0 down) just
     * before each post.
     */
    private HeadlineLike like;
    /**
     * Static, so every adapter instance shares the client built with the login token current when
     * the latest adapter was constructed.
     */
    private static HeadLineApiService apiService = null;

    public ImageAdapter(Activity context, int itemViewId)
    {
        super(context, itemViewId);
        apiService = RestClient.getHeadLineApiService(DidaLoginUtils.getToken());
    }

    /**
     * Each bind first hides and resets anything an earlier binding of this row may have left
     * visible or attached, and then applies the state of this item.
     */
    @Override
    protected void getConverView(int position, ViewHolder holder, final HeadLine item)
    {
        TextView tvTitle = (TextView) holder.getView(R.id.tv_item_toutiao_title);

        final SimpleDraweeView sdv1 = (SimpleDraweeView) holder.getView(R.id.sdv_item_toutiao1);
        final SimpleDraweeView sdv2 = (SimpleDraweeView) holder.getView(R.id.sdv_item_toutiao2);
        final SimpleDraweeView sdv3 = (SimpleDraweeView) holder.getView(R.id.sdv_item_toutiao3);

        final ImageView iv1 = (ImageView) holder.getView(R.id.iv_icon_center_gif1);
        final ImageView iv2 = (ImageView) holder.getView(R.id.iv_icon_center_gif2);
        final ImageView iv3 = (ImageView) holder.getView(R.id.iv_icon_center_gif3);

        final RadioButton rbUp = (RadioButton) holder.getView(R.id.tv_item_headline_up);
        final RadioButton rbDown = (RadioButton) holder.getView(R.id.tv_item_headline_down);
        TextView tvComment = (TextView) holder.getView(R.id.tv_item_headline_comment);
        final RadioButton rbFlow = (RadioButton) holder.getView(R.id.iv_item_headline_follow);
        ImageView ivShare = (ImageView) holder.getView(R.id.iv_item_headline_share);


        // All three image slots and gif badges start hidden, so only the slots showImage turns on
        // are visible.
        sdv1.setVisibility(View.GONE);
        sdv2.setVisibility(View.GONE);
        sdv3.setVisibility(View.GONE);

        iv1.setVisibility(View.GONE);
        iv2.setVisibility(View.GONE);
        iv3.setVisibility(View.GONE);

        Content content = item.getContent();
        final List<String> thumbnailSet = content.getThumbnailSet();
        like = new HeadlineLike();

        tvTitle.setText(content.getTitle());
        rbUp.setText(String.valueOf(item.getThumbupCnt()));
        rbDown.setText(String.valueOf(item.getThumbdownCnt()));
        tvComment.setText(String.valueOf(item.getCommentCnt()));
        rbFlow.setChecked(item.isFollowed());

        // Listeners are detached before the programmatic setChecked calls below, so restoring a
        // saved vote cannot fire the listener of a previously bound item and post a like.
        rbUp.setOnCheckedChangeListener(null);
        rbDown.setOnCheckedChangeListener(null);
        // isThumbupDown means the user has voted either way, and isThumbup tells which way, so
        // exactly one of the two buttons ends up checked.
        if (item.isThumbupDown())
        {
            rbUp.setChecked(item.isThumbup());
            rbDown.setChecked(!item.isThumbup());

        } else
        {
            rbUp.setChecked(false);
            rbDown.setChecked(false);
        }

        // Slots follow the thumbnail count, capped at three: one thumbnail fills slot 1, two fill
        // slots 1 and 2, and five fill slots 1 to 3 and ignore the remaining two.
        if (thumbnailSet != null && thumbnailSet.size() > 0)
        {
            switch (thumbnailSet.size())
            {
                case 1:
                    showImage(sdv1, iv1, 0, content);
                    break;
                case 2:
                    showImage(sdv1, iv1, 0, content);
                    showImage(sdv2, iv2, 1, content);
                    break;
                default:
                    showImage(sdv1, iv1, 0, content);
                    showImage(sdv2, iv2, 1, content);
                    showImage(sdv3, iv3, 2, content);
                    break;
            }
        }

        // A tap is reverted at once, so the button only shows as checked after the server accepts
        // the vote.
        rbUp.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(final CompoundButton buttonView, boolean isChecked)
            {
                buttonView.setChecked(false);
                if (DidaLoginUtils.checkLoginState(getActivity()))
                {
                    // A user who has already voted either way sends nothing more, so each item
                    // takes at most one vote from this row.
                    if (!item.isThumbupDown())
                    {
                        like.setType(1);
                        apiService.postLike(item.getId(), like).compose(RxJavaHelper.<ResponsePointMessage>observeOnMainThread()).subscribe(new RxSubscriber<ResponsePointMessage>(getActivity())
                        {
                            @Override
                            public void onSuccess(ResponsePointMessage response)
                            {
                                // The item is updated as well as the view, so later rebinds of the
                                // row keep the voted state and the count.
                                item.setThumbupDown(true);
                                item.setThumbup(true);
                                item.setThumbupCnt(item.getThumbupCnt() + 1);
                                buttonView.setText(String.valueOf(item.getThumbupCnt()));
                                // The listener is dropped before checking the button, so this
                                // confirmation does not run the vote flow a second time.
                                buttonView.setOnCheckedChangeListener(null);
                                buttonView.setChecked(true);

                                // The points dialog appears only when the response carries a
                                // nonzero point value.
                                if (response != null && response.getItem() != null && response.getItem().getPoint() != 0)
                                {
                                    DidaDialogUtils.showIntegralDialog(getActivity(), "\u6C57\u6C34 +" + response.getItem().getPoint(), response.getItem().getPointMessage());
                                }
                            }
                        });
                    }
                }
            }
        });

        // Mirrors the thumb-up listener but posts type 0 and increments the thumb-down count.
        rbDown.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(final CompoundButton buttonView, boolean isChecked)
            {
                buttonView.setChecked(false);
                if (DidaLoginUtils.checkLoginState(getActivity()))
                {
                    if (!item.isThumbupDown())
                    {
                        like.setType(0);
                        apiService.postLike(item.getId(), like).compose(RxJavaHelper.<ResponsePointMessage>observeOnMainThread()).subscribe(new RxSubscriber<ResponsePointMessage>(getActivity())
                        {
                            @Override
                            public void onSuccess(ResponsePointMessage response)
                            {
                                item.setThumbupDown(true);
                                item.setThumbup(false);
                                item.setThumbdownCnt(item.getThumbdownCnt() + 1);
                                buttonView.setText(String.valueOf(item.getThumbdownCnt()));
                                buttonView.setOnCheckedChangeListener(null);
                                buttonView.setChecked(true);

                                if (response != null && response.getItem() != null && response.getItem().getPoint() != 0)
                                {
                                    DidaDialogUtils.showIntegralDialog(getActivity(), "\u6C57\u6C34 +" + response.getItem().getPoint(), response.getItem().getPointMessage());
                                }
                            }
                        });
                    }
                }
            }
        });

        // Clicking the radio button has already flipped its check. Each branch first restores the
        // previous state and only shows the new state once the server call succeeds.
        rbFlow.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                final RadioButton flow = (RadioButton) v;
                if (DidaLoginUtils.checkLoginState(getActivity()))
                {
                    // Followed items are unfollowed and others are followed. The item flag is
                    // changed only in the success callback.
                    if (item.isFollowed())
                    {
                        flow.setChecked(true);
                        apiService.unfollowHeadLine(item.getId()).compose(RxJavaHelper.<Result<String>>observeOnMainThread()).subscribe(new RxSubscriber<Result<String>>(getActivity())
                        {
                            @Override
                            public void onSuccess(Result<String> stringResult)
                            {
                                item.setFollowed(false);
                                flow.setChecked(false);
                            }
                        });
                    } else
                    {
                        flow.setChecked(false);
                        apiService.followHeadLine(item.getId()).compose(RxJavaHelper.<Result<String>>observeOnMainThread()).subscribe(new RxSubscriber<Result<String>>(getActivity())
                        {
                            @Override
                            public void onSuccess(Result<String> stringResult)
                            {
                                item.setFollowed(true);
                                flow.setChecked(true);
                            }
                        });
                    }
                } else
                {
                    // Without a login the button is forced back to unchecked, whatever its state
                    // before the click.
                    flow.setChecked(false);
                }
            }
        });

        ivShare.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Share share = ShareUtils.getHeadlineDetail(item);
                // Only picture headlines attach an image, and that image is the first thumbnail,
                // if there is one.
                if (item.getContentType() == HeadLine.CONTENT_TYPE_PICTURE)
                {
                    if (item.getContent().getThumbnailSet() != null && !item.getContent().getThumbnailSet().isEmpty())
                    {
                        share.setSharedImage(item.getContent().getThumbnailSet().get(0));
                    }

                }
                DialogUtil.showShareDialog(getActivity(), share);
            }
        });

    }


    /**
     * Shows slot index. thumbnailSet, photoSet and the extension list must each have an entry at
     * index, or get throws.
     */
    private void showImage(final SimpleDraweeView sdv, final ImageView ivGif, final int index, Content content)
    {
        final List<String> thumbnailSet = content.getThumbnailSet();
        final List<String> photoSet = content.getPhotoSet();
        final List<String> pictureExts = content.getItemPictureExt();
        // Images are sized to the screen width minus 32dp. For example, a 1080px wide screen where
        // 32dp comes to 96px gives a width of 984px.
        final int maxWidth = DeviceUtils.getWidthPixels() - DeviceUtils.dp2px(App.getInstance().getContext(), 32.0F);

        sdv.setVisibility(View.VISIBLE);
        ImageLoader.getInstance().display(sdv, thumbnailSet.get(index), maxWidth, new ImageLoader.LoadCallbackListener()
        {
            @Override
            public void onFinish()
            {
                // Saving by long press is enabled only after the thumbnail has finished loading.
                // Returning false leaves the long click unconsumed.
                sdv.setOnLongClickListener(new View.OnLongClickListener()
                {
                    @Override
                    public boolean onLongClick(View v)
                    {
                        ImageLoader.getInstance().saveImage(getActivity(), sdv, thumbnailSet.get(index));
                        return false;
                    }
                });
            }
        });

        // The extension is compared without case, so "GIF" and "gif" both show the badge.
        if (pictureExts.get(index).equalsIgnoreCase("gif"))
        {
            ivGif.setVisibility(View.VISIBLE);
        } else
        {
            ivGif.setVisibility(View.GONE);
        }

        // Tapping the badge hides it and loads the full photoSet entry into the same view, with
        // the thumbnail URL also passed to display.
        ivGif.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                ivGif.setVisibility(View.GONE);
                ImageLoader.getInstance().display(sdv, thumbnailSet.get(index), photoSet.get(index), maxWidth);
            }
        });
    }
}

/*
 * Builds rows of a video headline list, filling title, author, elapsed time, duration, comment
 * count and thumbnail from each HeadLine and its Content. getView inflates a new row and Holder on
 * every call and passes them to setVideo. setVideo binds the vote, follow and share controls and
 * attaches their listeners. Votes and follows are sent through HeadLineApiService with the current
 * login token. Each success updates the HeadLine object in place, refreshes the row's text and
 * check state, and posts HeadlineEvent.REFULSH on the EventBus. A vote may also show a points
 * dialog. Each item allows one vote: isThumbupDown marks it as cast, or pending while a request is
 * in flight.
 */
package com.lannovik.dida.droid.ui.headline;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.lannovik.dida.droid.R;
import com.lannovik.dida.droid.app.BaseListAdapter;
import com.lannovik.dida.droid.bean.Content;
import com.lannovik.dida.droid.bean.HeadLine;
import com.lannovik.dida.droid.bean.HeadlineLike;
import com.lannovik.dida.droid.bean.Share;
import com.lannovik.dida.droid.eventbus.HeadlineEvent;
import com.lannovik.dida.droid.rest.RestClient;
import com.lannovik.dida.droid.rest.Result;
import com.lannovik.dida.droid.rest.RxJavaHelper;
import com.lannovik.dida.droid.rest.RxSubscriber;
import com.lannovik.dida.droid.rest.model.ResponsePointMessage;
import com.lannovik.dida.droid.rest.service.HeadLineApiService;
import com.lannovik.dida.droid.thirdplatform.fresco.ImageLoader;
import com.lannovik.dida.droid.util.DidaDialogUtils;
import com.lannovik.dida.droid.util.DidaLoginUtils;
import com.lannovik.dida.droid.util.DidaTimeUtils;
import com.lannovik.dida.droid.util.ShareUtils;
import com.lannovik.dida.droid.util.ViewHolder;
import com.lannovik.dida.droid.util.dialog.DialogUtil;

import io.rong.eventbus.EventBus;

public class VideoAdapter extends BaseListAdapter<HeadLine> {

    /**
     * Shared by every row and rebuilt on each click with the current token, so a request always
     * carries the token valid at click time.
     */
    private static HeadLineApiService apiService = null;

    /**
     * 生成适配器
     *
     * @param context    Activity
     * @param itemViewId 转换视图的资源id
     */
    public VideoAdapter(Activity context, int itemViewId) {
        super(context, itemViewId);
    }

    @Override
    protected void getConverView(int position, ViewHolder holder, HeadLine item) {

    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A fresh view and Holder are made for every position and convertView is not reused, so
        // listeners from one row never carry over to another.
        final HeadLine item = getItem(position);
        final Holder holder = new Holder();
        final Content content = item.getContent();
        int type = item.getContentType();
        View view = View.inflate(getActivity(), R.layout.item_video_adapter, null);

        holder.tvTitle = (TextView) view.findViewById(R.id.sdv_item_title);
        holder.tvComment = (TextView) view.findViewById(R.id.sdv_item_line);
        holder.sdv1 = (SimpleDraweeView) view.findViewById(R.id.sdv_item_toutiao1);
        holder.tvAuthor = (TextView) view.findViewById(R.id.sdv_item_author);
        holder.tvDuration = (TextView) view.findViewById(R.id.sdv_item_duration);
        holder.tvTime = (TextView) view.findViewById(R.id.sdv_item_time);

        if (!TextUtils.isEmpty(item.getCreateDate())) {
            // The creation date must be in the yyyy-MM-dd HH:mm:ss format to be turned into an
            // elapsed-time label; an empty date leaves the label as inflated.
            holder.tvTime.setText(DidaTimeUtils.getTimeElapse(DidaTimeUtils.dateToLong("yyyy-MM-dd HH:mm:ss", item.getCreateDate())));
        }

        if (TextUtils.isEmpty(item.getUserName())) {
            holder.tvAuthor.setVisibility(View.GONE);
        } else {
            holder.tvAuthor.setVisibility(View.VISIBLE);
            holder.tvAuthor.setText(item.getUserName());
        }
        int time = content.getDuration();
        String timeTv = DidaTimeUtils.formatTime(time);
        holder.tvDuration.setText(timeTv);
        holder.tvTitle.setText(content.getTitle());
        // This sets the "N条评论" label on the sdv_item_line view; setVideo later points tvComment at
        // a different view for the bare count.
        holder.tvComment.setText(item.getCommentCnt() + "条评论");

        //视频内容
        if (item.getContentType() == HeadLine.CONTENT_TYPE_VIDEO) {
            if (!TextUtils.isEmpty(content.getThumbnailUrl())) {
                ImageLoader.getInstance().display(holder.sdv1, content.getThumbnailUrl().trim());
            }
        }
        // The row is half-built here; setVideo finds the remaining controls and wires all
        // interaction.
        setVideo(view, item, holder, content, type);
        return view;
    }

    private void setVideo(View mView, final HeadLine item, final Holder holder, Content content, int type) {
        holder.rbUp = (RadioButton) mView.findViewById(R.id.tv_item_headline_up);
        holder.rbDown = (RadioButton) mView.findViewById(R.id.tv_item_headline_down);
        // tvComment is rebound to the action-bar comment view, so from here on it no longer refers
        // to the label set in getView.
        holder.tvComment = (TextView) mView.findViewById(R.id.tv_item_headline_comment);
        holder.rbFlow = (RadioButton) mView.findViewById(R.id.iv_item_headline_follow);
        holder.ivShare = (ImageView) mView.findViewById(R.id.iv_item_headline_share);
        holder.rbUp.setText(String.valueOf(item.getThumbupCnt()));
        holder.rbDown.setText(String.valueOf(item.getThumbdownCnt()));
        holder.tvComment.setText(String.valueOf(item.getCommentCnt()));
        holder.rbFlow.setChecked(item.isFollowed());

        holder.sdv1 = (SimpleDraweeView) mView.findViewById(R.id.sdv_item_toutiao1);
        if (item.getContentType() == HeadLine.CONTENT_TYPE_VIDEO) {
            if (!TextUtils.isEmpty(content.getThumbnailUrl())) {
                ImageLoader.getInstance().display(holder.sdv1, content.getThumbnailUrl());
            }

        }

        // A vote already cast shows as the checked side, and both buttons stop accepting clicks so
        // the vote cannot change.
        if (item.isThumbupDown()) {
            if (item.isThumbup()) {
                holder.rbUp.setChecked(true);
                holder.rbDown.setChecked(false);
            } else {
                holder.rbUp.setChecked(false);
                holder.rbDown.setChecked(true);
            }
            holder.rbUp.setClickable(false);
            holder.rbDown.setClickable(false);
        }

        // One request body per row, shared by both vote buttons; its type is set just before each
        // post, 1 for up and 0 for down.
        final HeadlineLike like = new HeadlineLike();
        // Attached after the initial check states are set, so restoring a past vote above does not
        // trigger a request.
        holder.rbUp.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // This runs on every check change, whatever isChecked is; a user who is not logged
                // in has the button unchecked again.
                if (!DidaLoginUtils.checkLoginState(getActivity())) {
                    holder.rbUp.setChecked(false);
                } else {
                    // With a vote already cast or pending, the new check is undone and nothing is
                    // sent.
                    if (item.isThumbupDown()) {
                        holder.rbUp.setChecked(false);
                    } else {

                        // Marking the vote before the request blocks a second vote, from either
                        // button, while the first is still in flight.
                        item.setThumbupDown(true);
                        apiService = RestClient.getHeadLineApiService(DidaLoginUtils.getToken());

                        like.setType(1);

                        apiService.postLike(item.getId(), like)
                                .compose(RxJavaHelper.<ResponsePointMessage>observeOnMainThread())
                                .subscribe(new RxSubscriber<ResponsePointMessage>(getActivity()) {
                                    @Override
                                    public void onError(Throwable e) {
                                        // Unchecking before clearing the flag matters: setChecked
                                        // re-enters this listener, which still sees the vote as
                                        // pending and only unchecks instead of posting again.
                                        holder.rbUp.setChecked(false);
                                        item.setThumbupDown(false);
                                        super.onError(e);
                                    }

                                    @Override
                                    public void onSuccess(ResponsePointMessage response) {
                                        item.setThumbupDown(true);
                                        item.setThumbup(true);
                                        // The count shown is the local value plus one, not a
                                        // server figure; e.g. 12 becomes 13 and the label is
                                        // rewritten to match.
                                        item.setThumbupCnt(item.getThumbupCnt() + 1);
                                        holder.rbUp.setText(String.valueOf(item.getThumbupCnt()));
                                        holder.rbUp.setChecked(true);
                                        EventBus.getDefault().post(HeadlineEvent.REFULSH);
                                        // The points dialog appears only when the response carries
                                        // an item with a non-zero point value.
                                        if (null != response && null != response.getItem() && 0 != response.getItem().getPoint()) {
                                            DidaDialogUtils.showIntegralDialog(getActivity(), "汗水 +" + response.getItem().getPoint(), response.getItem().getPointMessage());
                                        }
                                    }
                                });
                    }
                }
            }
        });

        // Mirrors the thumb-up listener, but posts a down vote and updates the down count, leaving
        // isThumbup false.
        holder.rbDown.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (!DidaLoginUtils.checkLoginState(getActivity())) {
                    holder.rbDown.setChecked(false);
                } else {
                    if (item.isThumbupDown()) {
                        holder.rbDown.setChecked(false);
                    } else {

                        item.setThumbupDown(true);
                        apiService = RestClient.getHeadLineApiService(DidaLoginUtils.getToken());

                        like.setType(0);
                        apiService.postLike(item.getId(), like)
                                .compose(RxJavaHelper.<ResponsePointMessage>observeOnMainThread())
                                .subscribe(new RxSubscriber<ResponsePointMessage>(getActivity()) {
                                    @Override
                                    public void onError(Throwable e) {
                                        // Same order as the thumb-up error path, so the re-entrant
                                        // check change does not send another request.
                                        holder.rbDown.setChecked(false);
                                        item.setThumbupDown(false);
                                        super.onError(e);
                                    }

                                    @Override
                                    public void onSuccess(ResponsePointMessage response) {
                                        item.setThumbupDown(true);
                                        item.setThumbup(false);
                                        item.setThumbdownCnt(item.getThumbdownCnt() + 1);
                                        holder.rbDown.setText(String.valueOf(item.getThumbdownCnt()));
                                        holder.rbDown.setChecked(true);
                                        EventBus.getDefault().post(HeadlineEvent.REFULSH);
                                        if (null != response && null != response.getItem() && 0 != response.getItem().getPoint()) {
                                            DidaDialogUtils.showIntegralDialog(getActivity(), "汗水 +" + response.getItem().getPoint(), response.getItem().getPointMessage());
                                        }
                                    }
                                });
                    }
                }
            }
        });

        // A click listener, not a check listener, so changing the check state in code never
        // triggers a follow request.
        holder.rbFlow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!DidaLoginUtils.checkLoginState(getActivity())) {
                    holder.rbFlow.setChecked(false);
                } else {
                    apiService = RestClient.getHeadLineApiService(DidaLoginUtils.getToken());
                    // The local followed flag picks the call: a followed item is unfollowed and
                    // any other is followed, and state changes only on success.
                    if (item.isFollowed()) {
                        apiService.unfollowHeadLine(item.getId())
                                .compose(RxJavaHelper.<Result<String>>observeOnMainThread())
                                .subscribe(new RxSubscriber<Result<String>>(getActivity()) {
                                    @Override
                                    public void onSuccess(Result<String> stringResult) {
                                        EventBus.getDefault().post(HeadlineEvent.REFULSH);
                                        item.setFollowed(false);
                                        holder.rbFlow.setChecked(false);
                                    }
                                });
                    } else {
                        apiService.followHeadLine(item.getId()).compose(RxJavaHelper.<Result<String>>observeOnMainThread())
                                .subscribe(new RxSubscriber<Result<String>>(getActivity()) {
                                    @Override
                                    public void onSuccess(Result<String> stringResult) {
                                        item.setFollowed(true);
                                        holder.rbFlow.setChecked(true);
                                        EventBus.getDefault().post(HeadlineEvent.REFULSH);
                                    }
                                });
                    }
                }
            }
        });

        holder.ivShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The share data comes from the headline as built by ShareUtils; for a video with
                // a thumbnail URL, that URL replaces the shared image.
                Share share = ShareUtils.getHeadlineDetail(item);
                if (item.getContentType() == HeadLine.CONTENT_TYPE_VIDEO) {
                    if (item.getContent().getThumbnailUrl() != null) {
                        share.setSharedImage(item.getContent().getThumbnailUrl());
                    }
                }
                DialogUtil.showShareDialog(getActivity(), share);
            }
        });
    }

    static class Holder {
        RadioButton rbUp;
        RadioButton rbDown;
        TextView tvComment;
        RadioButton rbFlow;
        ImageView ivShare;
        SimpleDraweeView sdv1;
        TextView tvTitle;
        TextView tvAuthor;
        TextView tvDuration;
        TextView tvTime;
    }
}

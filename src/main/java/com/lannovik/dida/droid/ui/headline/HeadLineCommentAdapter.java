/*
 * Binds headline comments to list rows: avatar, verified badge, elapsed time, name, text or voice
 * snippet, and a like button. One MediaPlayer, created in the constructor, is shared by all rows.
 * playIndex records which row's audio is playing, so the rebinding after notifyDataSetChanged
 * resets every other row's animation and label. The last-clicked row's animation, item and label
 * are kept so claerMplayer can stop playback from outside, and onDestory releases the player.
 * Playing a clip and liking a comment each call the headline API and update the row when the call
 * succeeds.
 */
package com.lannovik.dida.droid.ui.headline;

import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.lannovik.dida.droid.R;
import com.lannovik.dida.droid.app.App;
import com.lannovik.dida.droid.app.BaseListAdapter;
import com.lannovik.dida.droid.bean.HeadlineComment;
import com.lannovik.dida.droid.rest.RestClient;
import com.lannovik.dida.droid.rest.Result;
import com.lannovik.dida.droid.rest.RxJavaHelper;
import com.lannovik.dida.droid.rest.RxSubscriber;
import com.lannovik.dida.droid.rest.model.ResponsePointMessage;
import com.lannovik.dida.droid.rest.service.HeadLineApiService;
import com.lannovik.dida.droid.thirdplatform.fresco.ImageLoader;
import com.lannovik.dida.droid.util.DidaDialogUtils;
import com.lannovik.dida.droid.util.DidaLoginUtils;
import com.lannovik.dida.droid.util.DidaTextUtils;
import com.lannovik.dida.droid.util.Logger;
import com.lannovik.dida.droid.util.ViewHolder;

import java.io.IOException;

public class HeadLineCommentAdapter extends BaseListAdapter<HeadlineComment> {

    /**
     * Position of the row whose audio is playing, or -1 for none. Each bind compares its position
     * against this to decide whether the row shows the playing state.
     */
    private int playIndex = -1;
    /**
     * A single player shared by every row. Each play click resets it, so starting one clip
     * abandons whatever was playing.
     */
    MediaPlayer mPlayer = null;


    public HeadLineCommentAdapter(Activity context, int itemViewId) {
        super(context, itemViewId);
        mPlayer = new MediaPlayer();
    }

    @Override
    protected void getConverView(final int position, final ViewHolder holder, final HeadlineComment item) {
        final SimpleDraweeView commenterPortrait = (SimpleDraweeView) holder.getView(R.id.sdv_comment_portrait);
        ImageView ivCertified = (ImageView) holder.getView(R.id.iv_comment_item_certified);
        TextView tvCommentTime = (TextView) holder.getView(R.id.tv_comment_time);
        TextView tvCommenterName = (TextView) holder.getView(R.id.tv_commenter_name);
        final TextView tvCommentContent = (TextView) holder.getView(R.id.tv_comment_content);
        final RadioButton rbCommentUpCount = (RadioButton) holder.getView(R.id.rb_headline_comment_up_count);
        final TextView tvListen = (TextView) holder.getView(R.id.rb_headline_comment_listen);
        final TextView tvSound = (TextView) holder.getView(R.id.tv_comment_sound);
        final TextView soundTime = (TextView) holder.getView(R.id.tv_comment_sound_time);
        final LinearLayout layout = (LinearLayout) holder.getView(R.id.rb_headline_comment_listen_layout);
        final RelativeLayout commentSoundLayout = (RelativeLayout) holder.getView(R.id.tv_comment_sound_layout);
        final ImageView ivPlayState = (ImageView) holder.getView(R.id.iv_play_state);


        // 加载头像
        ImageLoader.getInstance().displayPortrait(commenterPortrait,item.getPictureUrl());

        // 认证标识
        if (item.getVerifyType() == 4) {
            ivCertified.setVisibility(View.VISIBLE);
        } else {
            ivCertified.setVisibility(View.GONE);
        }
        // 点击头像弹到用户的个人界面
        commenterPortrait.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DidaLoginUtils.gotoContactDetailActivity(getActivity(), item.getCommenterId());
            }
        });

        // 显示时间间隔
        tvCommentTime.setText(DidaTextUtils.getPassedTimeString(App.getInstance().getContext(), item.getSysCreateDate()));

        // 显示发布者姓名
        tvCommenterName.setText(item.getCommenterName());

        // 显示评论内容

        tvCommentContent.setVisibility(View.VISIBLE);
        String message;
        // Text comments hide all voice views, because the same views may have been made visible by
        // an earlier voice comment. A reply is shown as "@name: message".
        if (item.getAudio() == null) {
            tvSound.setVisibility(View.GONE);
            soundTime.setVisibility(View.GONE);
            layout.setVisibility(View.GONE);
            commentSoundLayout.setVisibility(View.GONE);

            // The prefix needs both a nonzero replied user ID and a non-null name.
            if (item.getRepliedUserId() != 0 && item.getRepliedUserName() != null) {
                message = "@" + item.getRepliedUserName() + ": " + item.getMessage().trim();
            } else {
                message = item.getMessage().trim();
            }
            tvCommentContent.setText(message);
        }
        else {
            tvSound.setVisibility(View.VISIBLE);
            soundTime.setVisibility(View.VISIBLE);
            layout.setVisibility(View.VISIBLE);
            commentSoundLayout.setVisibility(View.VISIBLE);
            tvListen.setText(String.valueOf(item.getListenCnt()));
            soundTime.setText(item.getDuration() + "”");
            message = item.getMessage();
            // Voice comments show at most five characters of text, so "abcdefgh" becomes
            // "abcde...". The reply prefix is added after the cut, so the name is never shortened.
            if (message.length() > 5) {
                message = message.substring(0, 5).trim() + "...";
            } else {
                message = item.getMessage();
            }
            if (item.getRepliedUserId() != 0 && item.getRepliedUserName() != null) {
                message = "@" + item.getRepliedUserName() + ": " + message;
            }

            // This cast requires the play-state image's background to be an AnimationDrawable.
            final AnimationDrawable frameAnim = (AnimationDrawable) ivPlayState.getBackground();

            // A row bound at a position other than playIndex may hold an animation left running by
            // an earlier play, so it is stopped and rewound to frame 0.
            if (frameAnim.isRunning() && position != playIndex){
                frameAnim.stop();
                frameAnim.selectDrawable(0);
            }
            if (playIndex != position) {
                tvSound.setText("点击播放");
            }
            tvCommentContent.setText(message);
            // isPlay is recomputed on every bind, so only the playIndex row reports playing. The
            // click handler reads it to choose between play and stop.
            item.setPlay(position == playIndex);

            tvSound.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
               ((HeadLineDetailActivity)getActivity()).clearVVplayer();
                    // Remembers this row's views so claerMplayer can reset them later.
                    frameAnim1 = frameAnim;
                    item1 =item;
                    tvSound1 = tvSound;
                    if (!item.isPlay()) {
                        Logger.i("开始播放");
                        playIndex = position;
                        item.setPlay(true);
                        tvSound.setText("点击暂停");
                        //播放
                        mPlayer.reset();
                        try {
                            mPlayer.setDataSource(item.getAudio());
                            mPlayer.prepareAsync();
                            // Playback and the animation start only once asynchronous preparation
                            // has finished.
                            mPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                                @Override
                                public void onPrepared(MediaPlayer mp) {
                                    mp.start();
                                    frameAnim.start();
                                }
                            });
                            // When the clip ends, the item and label revert to idle and the
                            // animation rewinds. playIndex is not changed here.
                            mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                                @Override
                                public void onCompletion(MediaPlayer mp) {
                                    item.setPlay(false);
                                    tvSound.setText("点击播放");
                                    frameAnim.stop();
                                    frameAnim.selectDrawable(0);
                                }
                            });
                        } catch (IOException e) {
                            e.printStackTrace();
                        }

                        // Reports the listen to the server. On success the label shows the item's
                        // count plus one, but the stored count is unchanged, so a later rebind
                        // shows the stored value again.
                        HeadLineApiService apiService = RestClient.getHeadLineApiService(
                                DidaLoginUtils.getToken());
                        apiService.headlineCommentListen(item.getId())
                                .compose(RxJavaHelper.observeOnMainThread())
                                .subscribe(new RxSubscriber<Result<String>>(getActivity()) {
                                    @Override
                                    public void onSuccess(Result<String> stringResult) {
                                        tvListen.setText(String.valueOf(item.getListenCnt() + 1));
                                    }

                                });
                    } else {
                        // Stopping clears playIndex and stops the player. A stopped player cannot
                        // be started again directly, which is fine here because every play begins
                        // with reset.
                        Logger.i("停止播放");
                        frameAnim.stop();
                        frameAnim.selectDrawable(0);
                        playIndex = -1;
                        item.setPlay(false);
                        tvSound.setText("点击播放");
                        mPlayer.stop();
                    }
                    // Rebinds every row so that labels and animations are brought in line with the
                    // new playIndex.
                    notifyDataSetChanged();
                }
            });
        }

        // 显示点赞数
        rbCommentUpCount.setClickable(!item.isThumbup());
        rbCommentUpCount.setChecked(item.isThumbup());
        rbCommentUpCount.setText("" + item.getThumbupCnt());

        // 点赞
        rbCommentUpCount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If the login check fails, the check mark the click just applied is undone and no
                // request is sent.
                if (!DidaLoginUtils.checkLoginState(getActivity())) {
                    rbCommentUpCount.setChecked(false);
                    return;
                }
                HeadLineApiService apiService = RestClient.getHeadLineApiService(
                        DidaLoginUtils.getToken());
                apiService.headlineCommentLike(item.getId())
                        .compose(RxJavaHelper.observeOnMainThread())
                        .subscribe(new RxSubscriber<ResponsePointMessage>(getActivity()) {
                            @Override
                            public void onSuccess(ResponsePointMessage response) {
                                // After a successful like the count is incremented locally rather
                                // than fetched again.
                                rbCommentUpCount.setClickable(false);
                                rbCommentUpCount.setChecked(true);
                                item.setThumbup(true);
                                item.setThumbupCnt(item.getThumbupCnt() + 1);
                                rbCommentUpCount.setText("" + item.getThumbupCnt());
                                // 显示汗水积分消息框
                                if (response != null && response.getItem() != null
                                        && response.getItem().getPoint() != 0) {
                                    DidaDialogUtils.showIntegralDialog(getActivity(), "汗水 +" + response.getItem().getPoint(),
                                            response.getItem().getPointMessage());
                                }
                            }

                        });
            }
        });
    }

    /**
     * Views of the row last clicked for playback. They are set together and stay null until the
     * first click, which is why claerMplayer checks only frameAnim1.
     */
    AnimationDrawable frameAnim1;
    HeadlineComment item1;
    TextView tvSound1;
    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    /**
     * The player is released but the field is not cleared, so the adapter must not play again
     * after this call.
     */
    public void onDestory() {
        if (mPlayer != null) {
            mPlayer.release();
        }
    }

    /**
     * Pauses rather than stops, and rebinds only if something was playing. It then resets the
     * last-clicked row's animation, item and label, leaving playIndex as it was.
     */
    public void claerMplayer() {
        if (mPlayer != null && mPlayer.isPlaying()) {
            mPlayer.pause();
            notifyDataSetChanged();
        }
        if (frameAnim1 != null) {
            frameAnim1.stop();
            frameAnim1.selectDrawable(0);
            item1.setPlay(false);
            tvSound1.setText("点击播放");
        }
    }

}

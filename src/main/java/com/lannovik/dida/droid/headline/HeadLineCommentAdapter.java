/*
 * Binds headline comment rows (portrait, certification mark, relative time, name, text or voice
 * clip, and a thumbs-up count) and plays voice comments. All rows share one MediaPlayer created in
 * the constructor, and playIndex holds the position of the row now playing (-1 for none), which
 * each bind uses to reset the animation and label of recycled rows. A click on a voice row's label
 * starts or stops that clip, sends a listen request and calls notifyDataSetChanged so the visible
 * rows rebind against the new playIndex. frameAnim1, item1 and tvSound1 keep the last clicked row
 * so claerMplayer can stop playback and reset that row from outside, and onDestory releases the
 * player. Each play click casts the context to HeadLineDetailActivity, so the adapter must be
 * created with that activity.
 */
package com.lannovik.dida.droid.headline;

import android.content.Context;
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
import com.lannovik.dida.droid.rest.service.HeadLineApiService;
import com.lannovik.dida.droid.thirdplatform.fresco.ImageLoader;
import com.lannovik.dida.droid.util.DidaLoginUtils;
import com.lannovik.dida.droid.util.DidaTextUtils;
import com.lannovik.dida.droid.util.Logger;
import com.lannovik.dida.droid.util.ViewHolder;

import java.io.IOException;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class HeadLineCommentAdapter extends BaseListAdapter<HeadlineComment> {

    /**
     * One player serves every row; it is reset before each new clip so it can take another data
     * source.
     */
    MediaPlayer mPlayer;
    AnimationDrawable frameAnim1;
    /**
     * Together with frameAnim1 and tvSound1, rewritten on every play click so claerMplayer can
     * reach the last clicked row.
     */
    HeadlineComment item1;
    TextView tvSound1;
    /**
     * Adapter position of the playing row, or -1; set on start, cleared on stop, on completion and
     * by claerMplayer.
     */
    private int playIndex = -1;


    public HeadLineCommentAdapter(Context context, int mResouceId) {
        super(context, mResouceId);
        mPlayer=new MediaPlayer();
    }

    @Override
    protected void getConverView(final int position, final ViewHolder holder, final HeadlineComment item) {
        final SimpleDraweeView commenterPortrait = (SimpleDraweeView) holder.getView(R.id.sdv_comment_portrait);
        ImageView ivCertified = (ImageView) holder.getView(R.id.iv_comment_item_certified);
        TextView tvCommentTime = (TextView) holder.getView(R.id.tv_comment_time);
        TextView tvCommenterName = (TextView) holder.getView(R.id.tv_commenter_name);
        TextView tvCommentContent = (TextView) holder.getView(R.id.tv_comment_content);
        final RadioButton rbCommentUpCount = (RadioButton) holder.getView(R.id.rb_headline_comment_up_count);
        final TextView tvListen = (TextView) holder.getView(R.id.rb_headline_comment_listen);
        final TextView tvSound = (TextView) holder.getView(R.id.tv_comment_sound);
        final TextView soundTime = (TextView) holder.getView(R.id.tv_comment_sound_time);
        LinearLayout layout = (LinearLayout) holder.getView(R.id.rb_headline_comment_listen_layout);
        RelativeLayout commentSoundLayout = (RelativeLayout) holder.getView(R.id.tv_comment_sound_layout);
        final ImageView ivPlayState = (ImageView) holder.getView(R.id.iv_play_state);

        ImageLoader.getInstance().displayPortrait(commenterPortrait, item.getPictureUrl());
        // verify type 4 marks a certified commenter
        ivCertified.setVisibility(item.getVerifyType() == 4 ? View.VISIBLE : View.GONE);
        commenterPortrait.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DidaLoginUtils.gotoContactDetailActivity(getContext(), item.getCommenterId());
            }
        });
        tvCommentTime.setText(DidaTextUtils.getPassedTimeString(App.getInstance().getContext(), item.getSysCreateDate()));
        tvCommenterName.setText(item.getCommenterName());
        tvCommentContent.setVisibility(View.VISIBLE);
        if (item.getAudio() == null) {
            tvSound.setVisibility(View.GONE);
            soundTime.setVisibility(View.GONE);
            layout.setVisibility(View.GONE);
            commentSoundLayout.setVisibility(View.GONE);
            // A reply gets a prefix only when the replied user id is non-zero and a name is
            // present, for example "@Ann: hello".
            String message = item.getRepliedUserId() == 0 || item.getRepliedUserName() == null ? item.getMessage().trim() : "@" + item.getRepliedUserName() + ": " + item.getMessage().trim();
            tvCommentContent.setText(message);
        } else {
            tvSound.setVisibility(View.VISIBLE);
            soundTime.setVisibility(View.VISIBLE);
            layout.setVisibility(View.VISIBLE);
            commentSoundLayout.setVisibility(View.VISIBLE);
            tvListen.setText(String.valueOf(item.getListenCnt()));
            // The duration is shown followed by a closing quotation mark.
            soundTime.setText(item.getDuration() + "”");
            String message = item.getMessage();
            String commentContent;
            // Voice comments show at most the first five characters: "abcdefgh" becomes
            // "abcde...".
            if (message.length() > 5) {
                commentContent = message.substring(0, 5).trim() + "...";
            } else {
                commentContent = item.getMessage();
            }

            commentContent = item.getRepliedUserId() == 0 || item.getRepliedUserName() == null ? commentContent : "@" + item.getRepliedUserName() + ": " + commentContent;
            // The animation lives in the play-state image's background, so a recycled view can
            // still be running one; it is stopped and reset to frame 0 unless this position is the
            // playing one.
            final AnimationDrawable frameAnim = (AnimationDrawable) ivPlayState.getBackground();
            if (frameAnim.isRunning()&&position!=playIndex) {
                frameAnim.stop();
                frameAnim.selectDrawable(0);
            }
            // Only the playing row keeps its current label; every other row goes back to the play
            // label.
            if (playIndex!=position){
                tvSound.setText("点击播放");
            }


           tvCommentContent.setText(commentContent);
            // The play flag is resynced with playIndex on each bind, and the click handler picks
            // start or stop from it.
            item.setPlay(position == playIndex);
                tvSound.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((HeadLineDetailActivity)getContext()).clearVVplayer();
                        // Saved so claerMplayer can later reset this row without a rebind.
                        frameAnim1=frameAnim;
                        item1=item;
                        tvSound1=tvSound;
                        if (!item.isPlay()) {
                            Logger.i("开始播放");
                            playIndex = position;
                            item.setPlay(true);
                            tvSound.setText("点击暂停");
                            // reset returns the player to idle, which setDataSource needs even
                            // when another clip is still playing.
                            mPlayer.reset();

                            try {
                                mPlayer.setDataSource(item.getAudio());
                                mPlayer.prepareAsync();
                                // Playback and the animation start only here, once asynchronous
                                // preparation has finished.
                                mPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                                    @Override
                                    public void onPrepared(MediaPlayer mp) {
                                        mp.start();
                                        frameAnim.start();
                                    }
                                });
                                mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                                    @Override
                                    public void onCompletion(MediaPlayer mp) {
                                        playIndex = -1;
                                        item.setPlay(false);
                                        tvSound.setText("点击播放");
                                        frameAnim.stop();
                                        frameAnim.selectDrawable(0);

                                    }
                                });
                            } catch (IOException e) {
                                e.printStackTrace();
                            }



                            HeadLineApiService apiService = RestClient.getHeadLineApiService(DidaLoginUtils.getToken());
                            apiService.headlineCommentListen(item.getId(), new Callback<Response>() {
                                @Override
                                public void success(Response response, Response response2) {
                                    // Shows the stored count plus one; the item's own listen count
                                    // is not changed, so a later bind shows the stored value
                                    // again.
                                    tvListen.setText(String.valueOf(item.getListenCnt() + 1));

                                }

                                @Override
                                public void failure(RetrofitError retrofitError) {
                                }
                            });

                        } else {
                            Logger.i("停止播放");
                            frameAnim.stop();
                            frameAnim.selectDrawable(0);
                            playIndex = -1;
                            item.setPlay(false);
                            tvSound.setText("点击播放");
                           // After stop the player cannot start again until the next click calls
                           // reset and sets a new source.
                           mPlayer.stop();

                        }
                        // Rebinds every visible row so the previously playing row loses its pause
                        // label and animation.
                        notifyDataSetChanged();
                    }
                });


        }
        // A comment already liked shows checked and ignores clicks.
        rbCommentUpCount.setClickable(!item.isThumbup());
        rbCommentUpCount.setChecked(item.isThumbup());
        rbCommentUpCount.setText("" + item.getThumbupCnt());
        rbCommentUpCount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!DidaLoginUtils.checkLoginState(getContext())) {
                    // A RadioButton checks itself when clicked, so a user who is not logged in
                    // gets the check undone here.
                    rbCommentUpCount.setChecked(false);
                } else {
                    HeadLineApiService apiService = RestClient.getHeadLineApiService(DidaLoginUtils.getToken());
                    apiService.headlineCommentLike(item.getId(), new Callback<Response>() {
                        @Override
                        public void success(Response response, Response response2) {
                            // Only on server success is the like recorded locally, the count
                            // raised by one and the button locked.
                            rbCommentUpCount.setClickable(false);
                            rbCommentUpCount.setChecked(true);
                            item.setThumbup(true);
                            item.setThumbupCnt(item.getThumbupCnt() + 1);
                            rbCommentUpCount.setText("" + item.getThumbupCnt());
                        }

                        @Override
                        public void failure(RetrofitError retrofitError) {
                        }
                    });
                }

            }
        });
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    /**
     * After release the shared player cannot play again, so this must be the adapter's last use.
     */
    public void onDestory(){
        if (mPlayer!=null) {
            mPlayer.release();
        }
    }
    /**
     * Clears playIndex and pauses the player, rebinding rows only if it was playing, then resets
     * the last clicked row through the saved references; if no row was ever clicked, only the
     * index is cleared.
     */
    public void claerMplayer(){
        playIndex = -1;
        if (mPlayer!=null&&mPlayer.isPlaying()) {
            mPlayer.pause();
            notifyDataSetChanged();
        }
        if (frameAnim1!=null) {
            frameAnim1.stop();
            frameAnim1.selectDrawable(0);
            item1.setPlay(false);
            tvSound1.setText("点击播放");
        }
    }


}

/*
 * Shows club trajectory entries in a RecyclerView, each with a picture, an optional title, a
 * praise toggle with count, a comment count and an optional latest-comment preview. Items enter
 * through addData and leave together through removeAll, and both keep the index counter in step
 * with the list. Taps on the picture or the comment count open the trajectory detail screen. A tap
 * on the praise frame either starts login or calls praiseOrUnpraise. That method sends the praise
 * request, plays the toggle animation, and on the animation's end updates the item and rebinds its
 * row.
 */
package com.lannovik.dida.droid.adapter;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.lannovik.dida.droid.R;
import com.lannovik.dida.droid.activity.ClubDetailActivity;
import com.lannovik.dida.droid.activity.TrajectorDetailActivity;
import com.lannovik.dida.droid.bean.ClubTrajector;
import com.lannovik.dida.droid.bean.User;
import com.lannovik.dida.droid.rest.RestClient;
import com.lannovik.dida.droid.rest.Result;
import com.lannovik.dida.droid.rest.RxJavaHelper;
import com.lannovik.dida.droid.rest.RxSubscriber;
import com.lannovik.dida.droid.rest.model.RequestEmpty;
import com.lannovik.dida.droid.rest.service.ClubApiService;
import com.lannovik.dida.droid.thirdplatform.fresco.ImageLoader;
import com.lannovik.dida.droid.util.DeviceUtils;
import com.lannovik.dida.droid.util.DidaLoginUtils;
import com.lannovik.dida.droid.util.SPUtil;
import com.lannovik.dida.droid.widget.PraiseAnimatorDelegate;

import java.util.ArrayList;
import java.util.List;

public class GameTrajectorAdapter extends RecyclerView.Adapter<GameTrajectorAdapter.MyViewHolder> {
    private LayoutInflater mInflater;
    private List<ClubTrajector> mList;
    /**
     * addData and removeAll are the only methods that change mList, and each moves index by one
     * per item, so index matches the list size.
     */
    private int index = 0;//每次addData时候都会+1，data数据位置
    private Activity activity;

    public GameTrajectorAdapter(Activity context) {
        this.activity = context;
        mInflater = LayoutInflater.from(context);
        mList = new ArrayList<>();
    }

    /**
     * Each item goes in at index and index then grows, so items keep call order. Three calls fill
     * positions 0, 1 and 2, and each insertion is announced separately for its animation.
     */
    public void addData(ClubTrajector clubTrajector){

        mList.add(index,clubTrajector);//index从0开始
        notifyItemInserted(index);
        index++;
    }

    /**
     * Removes from the last position down to 0, so the positions still to be removed stay valid.
     * With 3 items it removes 2, 1 and 0 and leaves index at 0.
     */
    public void removeAll(){
        if(index>0 && mList.size()>0){
            for(int i = index-1;i>=0;i--){
                mList.remove(i);
                notifyItemRemoved(i);
                index--;
            }
        }
    }
    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself.
        MyViewHolder holder = new MyViewHolder(mInflater.inflate(R.layout.list_item_game_trajector, parent, false));//item定义
        return holder;
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        final ClubTrajector trajector = mList.get(position);
        final long trajectorId = trajector.getId();
        String title = trajector.getDescription();
        String url = trajector.getThumbnailPath();
        // This is the screen width in pixels minus three times the pixel size of 8 dp. Half of it
        // is the size the picture is loaded at.
        final int maxWidth = DeviceUtils.getWidthPixels() - DeviceUtils.dp2px(activity, 8) * 3;
        // Both branches set visibility, so a reused holder never keeps the previous title's state.
        if (TextUtils.isEmpty(title)) {
            holder.tv.setVisibility(View.GONE);
        }
        else{
            holder.tv.setVisibility(View.VISIBLE);
            holder.tv.setText(title);
        }
        // The picture and the comment count both open the detail screen, using the id read at bind
        // time.
        holder.sdv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toTrajectorDetail(trajectorId);
            }
        });
        if (!TextUtils.isEmpty(url)) {
            // No load is started when the thumbnail path is empty.
            ImageLoader.getInstance().display(holder.sdv, url, maxWidth / 2);
        }
        // Exactly one of the two praise icons is visible, matching isRecommend. praiseOrUnpraise
        // flips that flag and rebinds the row.
        if (trajector.isRecommend()) {
            holder.ivPraise.setVisibility(View.VISIBLE);
            holder.ivNotPraise.setVisibility(View.GONE);
        } else {
            holder.ivPraise.setVisibility(View.GONE);
            holder.ivNotPraise.setVisibility(View.VISIBLE);
        }

        holder.tvTrajectorCommentCnt.setText(String.valueOf(trajector.getCommentCnt()));
        holder.tvTrajectorCommentCnt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toTrajectorDetail(trajectorId);
            }
        });
        holder.tvPraiseCount.setText(String.valueOf(trajector.getRecommendCnt()));
        // A logged-in user toggles praise for this row's position. Otherwise the tap only starts
        // the login flow.
        holder.flPraise.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (DidaLoginUtils.isLogin() && trajector != null) {
                    praiseOrUnpraise(trajector, v, position);
                } else {
                    DidaLoginUtils.login(activity);
                }
            }
        });
        //处理评论
        int commentCnt=trajector.getCommentCnt();
        // The comment preview shows only when the count is above 0, filled with the commenter's
        // portrait, name and message.
        if(commentCnt>0){
            holder.rlComment.setVisibility(View.VISIBLE);
            ImageLoader.getInstance().displayPortrait(holder.sdvCommenter,trajector.getCommenterPictureUrl());
            holder.tvCommentName.setText(trajector.getCommenterName());
            holder.tvCommentContext.setText(trajector.getMessage());
        }else{
            holder.rlComment.setVisibility(View.GONE);
        }

    }

    @Override
    public int getItemCount() {
        // Returns 0 when there is no list.
        return null == mList ? 0 : mList.size();
    }

    /**
     * Looks up each row view once when the holder is created, so binding does no view searches.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {
        SimpleDraweeView sdv;
        TextView tv;
        FrameLayout flPraise;
        ImageView ivPraise;
        ImageView ivNotPraise;
        TextView tvPraiseCount;
        TextView tvTrajectorCommentCnt;
        RelativeLayout  rlComment;
        SimpleDraweeView  sdvCommenter;
        TextView tvCommentName;
        TextView  tvCommentContext;

        public MyViewHolder(View itemView) {
            super(itemView);
            sdv = (SimpleDraweeView) itemView.findViewById(R.id.sdv_game_trajector_item_pic);
            tv = (TextView) itemView.findViewById(R.id.tv_game_trajector_item_title);
            flPraise = (FrameLayout) itemView.findViewById(R.id.fl_trajector_item_praise);
            ivPraise = (ImageView) itemView.findViewById(R.id.iv_trajector_item_raise);
            ivNotPraise = (ImageView) itemView.findViewById(R.id.iv_trajector_item_not_praise);
            tvPraiseCount = (TextView) itemView.findViewById(R.id.tv_trajector_praise_count);
            tvTrajectorCommentCnt = (TextView) itemView.findViewById(R.id.tv_trajector_commentCnt);
            rlComment=(RelativeLayout) itemView.findViewById(R.id.rl_trajector_commenter);
            sdvCommenter=(SimpleDraweeView)itemView.findViewById(R.id.sdv_trajector_commenter);
            tvCommentName=(TextView)itemView.findViewById(R.id.tv_trajector_comment_name);
            tvCommentContext=(TextView)itemView.findViewById(R.id.tv_trajector_comment_content);

        }
    }

    /**
     * 点赞和取消点赞
     */
    private void praiseOrUnpraise(final ClubTrajector trajector, final View view, final int position) {
        // The logged-in user and token come from stored preferences, and nothing happens without a
        // stored user.
        final User user = SPUtil.getObject("1019", User.class);
        if (user != null && trajector != null) {
            ClubApiService api = RestClient.getClubApiService(user.getToken());
            // The praise frame is disabled until the animation callback enables it again, so
            // repeated taps cannot start overlapping toggles.
            view.setEnabled(false);
            // Both icons are searched inside the clicked frame, not the whole row, so the frame
            // must contain them.
            final View praiseView = view.findViewById(R.id.iv_trajector_item_raise);
            final View notPraiseView = view.findViewById(R.id.iv_trajector_item_not_praise);
            RequestEmpty requestEmpty = new RequestEmpty();

            // The direction follows the current flag, and the two icons are passed in swapped
            // order for each direction. When the animation ends, the callback sets the count and
            // flag locally and rebinds the row. An unpraised entry with count 5 becomes praised
            // with 6.
            if (trajector.isRecommend()) {
                //去掉点赞
                PraiseAnimatorDelegate delegate = new PraiseAnimatorDelegate(notPraiseView, praiseView,
                        new PraiseAnimatorDelegate.Callback() {
                            @Override
                            public void callback() {
                                view.setEnabled(true);
                                //处理列表数据
                                trajector.setRecommendCnt(trajector.getRecommendCnt() - 1);
                                trajector.setIsRecommend(false);
                                notifyItemChanged(position);
                            }
                        });
                delegate.start();
                //请求取消点赞
                api.deletePraise(trajector.getId()).compose(RxJavaHelper.<Result<String>>observeOnMainThread()).subscribe(new RxSubscriber<Result<String>>(activity) {
                    @Override
                    public void onSuccess(Result<String> stringResult) {

                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                    }
                });

            } else {
                //点赞
                PraiseAnimatorDelegate delegate = new PraiseAnimatorDelegate(praiseView, notPraiseView,
                        new PraiseAnimatorDelegate.Callback() {
                            @Override
                            public void callback() {
                                view.setEnabled(true);
                                //处理列表数据
                                trajector.setRecommendCnt(trajector.getRecommendCnt() + 1);
                                trajector.setIsRecommend(true);
                                notifyItemChanged(position);
                            }
                        });
                delegate.start();
                //请求点赞
                api.praise(trajector.getId(), requestEmpty).compose(RxJavaHelper.<Result<String>>observeOnMainThread()).subscribe(new RxSubscriber<Result<String>>(activity) {
                    @Override
                    public void onSuccess(Result<String> stringResult) {

                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                    }
                });
            }

        }
    }

    /**
     * 跳转到轨迹详情
     */
    private void toTrajectorDetail(long trajectorId) {

        // Passes the trajectory id and the member role from the club detail screen's static field
        // to the detail screen.
        Intent intent = new Intent(activity, TrajectorDetailActivity.class);
        intent.putExtra(TrajectorDetailActivity.TRAJECTORID, trajectorId);
        intent.putExtra(TrajectorDetailActivity.MEMBERROLE, ClubDetailActivity.memberRole);
        activity.startActivity(intent);
    }
}

/*
 * Binds Game items into list rows showing portrait, name, address, a time line and a player-count
 * area, and opens a detail screen on tap. getConverView fills each row and stores the Game in the
 * row's tag. The adapter itself is the click listener and reads that tag back in onClick. The
 * count area depends on the category and on limits, where 0 means no limit. Guest-team and match
 * games show team counts, while other games show joined against limit, with a shortfall badge.
 */
package com.lannovik.dida.droid.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.lannovik.dida.droid.R;
import com.lannovik.dida.droid.app.App;
import com.lannovik.dida.droid.app.BaseListAdapter;
import com.lannovik.dida.droid.bean.Game;
import com.lannovik.dida.droid.thirdplatform.fresco.ImageLoader;
import com.lannovik.dida.droid.ui.add.game.GameDetailsActivity;
import com.lannovik.dida.droid.ui.add.game.GameListDetailsActivity;
import com.lannovik.dida.droid.util.DidaTimeUtils;
import com.lannovik.dida.droid.util.ViewHolder;

/**
 * A single adapter instance handles clicks for all rows, so the game must travel with the clicked
 * view rather than with the listener.
 */
public class GameListAdapter extends BaseListAdapter<Game> implements View.OnClickListener {

    public GameListAdapter(Activity activity, int itemViewId) {
        super(activity, itemViewId);
    }

    @Override
    protected void getConverView(int position, ViewHolder holder, Game item) {
        LinearLayout llListItemGame = holder.getView(R.id.llListItemGame);
        SimpleDraweeView sdvPortrait = holder.getView(R.id.sdv_game_item_portrait);
        ImageView ivCertified = holder.getView(R.id.ivCertified);
        ImageView ivRecommend = holder.getView(R.id.ivRecommend);
        ImageView ivAdd = holder.getView(R.id.ivAdd);
        ImageView ivIcon = holder.getView(R.id.ivIcon);
        TextView tvCountLack = holder.getView(R.id.tv_count_lack);
        TextView tvCountDescription = holder.getView(R.id.tv_count_description);
        TextView tvName = holder.getView(R.id.tvName);
        TextView tvAddress = holder.getView(R.id.tvAddress);
        TextView tvTime = holder.getView(R.id.tvTime);

        // The tag is reset on every bind so a reused row points at the game it now shows.
        llListItemGame.setOnClickListener(this);
        llListItemGame.setTag(item);

        //4 表示已认证
        if (4 == item.getVerifyType()) {
            ivCertified.setVisibility(View.VISIBLE);
        } else {
            ivCertified.setVisibility(View.GONE);
        }

        ImageLoader.getInstance().displayPortrait(sdvPortrait, item.getPictureUrl());

        tvName.setText(item.getName());
        tvAddress.setText(item.getAddress());

        // The time line is the begin date, the weekday derived from it, and the begin-to-end
        // range, joined by single spaces.
        String dayOfWeek = DidaTimeUtils.getDayOfWeek(item.getBeginDate());
        String beginTimeToEndTime = DidaTimeUtils.getBeginToEndTime(item.getBeginTime(), item.getEndTime());
        tvTime.setText(
                item.getBeginDate() + " " + dayOfWeek + " " + beginTimeToEndTime
        );

        //按照类别，区分不同的展现方式
        if (item.getCategory() == Game.CATEGORY_LOOKING_FOR_GUEST_TEAM) {
            //约队
            tvCountDescription.setVisibility(View.VISIBLE);
            // Guest-team games put the team and challenge-team counts into the shared description
            // string, or the unlimited string when limits is 0. The shortfall badge is always
            // hidden here.
            ivIcon.setImageResource(R.drawable.ic_game_type_team);
            tvCountLack.setVisibility(View.GONE);
            //设置字体颜色
            tvCountDescription.setTextColor(App.getInstance().getResources().getColor(R.color.game_type_team));
            //0 表示不限人数
            if (item.getLimits() != 0) {
                tvCountDescription.setText(getActivity().getString(R.string.str_game_count_description,
                        item.getTeamUserCnt(),
                        item.getChallengeTeamUserCnt())
                );
            } else {
                tvCountDescription.setText(R.string.str_game_count_unlimit);
            }
        } else if (item.getCategory() == Game.CATEGORY_MATCH) {
            //比赛
            tvCountDescription.setVisibility(View.VISIBLE);
            // Match games follow the same rules as guest-team games and differ only in icon and
            // text colour.
            ivIcon.setImageResource(R.drawable.ic_game_type_match);
            tvCountLack.setVisibility(View.GONE);
            //设置字体颜色
            tvCountDescription.setTextColor(App.getInstance().getColor(R.color.orangle));
            //0 表示不限人数
            if (item.getLimits() != 0) {
                tvCountDescription.setText(getActivity().getString(R.string.str_game_count_description,
                        item.getTeamUserCnt(),
                        item.getChallengeTeamUserCnt())
                );
            } else {
                tvCountDescription.setText(R.string.str_game_count_unlimit);
            }
        } else if (item.getLimits() != 0) {
            // This branch covers other categories that have a limit. With limits 10 and joined 7,
            // the badge shows "3" and the description is built from 7 and 10 in the shortfall
            // colour. With joined equal to 10, the full icon shows and the badge is hidden.
            tvCountDescription.setVisibility(View.VISIBLE);
            //查看是否有缺人
            if (item.getJoinedUserCnt() != item.getLimits()) {
                // The branch runs whenever joined differs from limits, so the badge shows the
                // plain difference.
                int lackCount = item.getLimits() - item.getJoinedUserCnt();
                //缺人
                ivIcon.setImageResource(R.drawable.ic_game_type_lack);
                tvCountLack.setVisibility(View.VISIBLE);
                tvCountLack.setText(String.valueOf(lackCount));
                tvCountDescription.setText(getActivity().getString(R.string.str_game_count_description,
                        item.getJoinedUserCnt(),
                        item.getLimits())
                );
                tvCountDescription.setTextColor(App.getInstance().getResources().getColor(R.color.game_type_lack));

            } else {
                //成局
                ivIcon.setImageResource(R.drawable.ic_game_type_full);
                tvCountLack.setVisibility(View.GONE);
                tvCountDescription.setText(getActivity().getString(R.string.str_game_count_description,
                        item.getJoinedUserCnt(),
                        item.getLimits())
                );
                tvCountDescription.setTextColor(App.getInstance().getResources().getColor(R.color.game_type_full));

            }
        } else {
            //不限人数,不需要显示文字描述
            ivIcon.setImageResource(R.drawable.ic_game_type_unlimit);
            // Games with no limit show only the unlimited icon, and both count texts are hidden.
            tvCountLack.setVisibility(View.GONE);
            tvCountDescription.setVisibility(View.GONE);
        }

        if (item.isRecommend()) {
            ivRecommend.setVisibility(View.VISIBLE);
            ivRecommend.setImageDrawable(App.getInstance().getResources().getDrawable(R.drawable.game_icon_recommend));
        } else {
            // INVISIBLE keeps the badge's space, so rows line up whether or not a game is
            // recommended.
            ivRecommend.setVisibility(View.INVISIBLE);
        }
        // The add icon is hidden on every row.
        ivAdd.setVisibility(View.GONE);

    }

    /**
     * Only the row container's id is handled. Guest-team and match games open GameDetailsActivity,
     * and all other categories open GameListDetailsActivity. Both pass the game id as
     * "param_game_id". A view with no Game tag starts nothing.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.llListItemGame:
                Game game = (Game) v.getTag();
                if (game != null) {
                    int category = game.getCategory();
                    Intent intent;
                    if (Game.CATEGORY_LOOKING_FOR_GUEST_TEAM == category || Game.CATEGORY_MATCH == category) {
                        intent = new Intent(getActivity(), GameDetailsActivity.class);
                        intent.putExtra("param_game_id", game.getId());
                    } else {
                        intent = new Intent(getActivity(), GameListDetailsActivity.class);
                        intent.putExtra("param_game_id", game.getId());
                    }
                    getActivity().startActivity(intent);
                }
                break;
            default:
                break;
        }
    }
}

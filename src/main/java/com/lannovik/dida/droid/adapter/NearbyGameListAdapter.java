/*
 * Fills one list row for a nearby Game: it takes the row's views from the ViewHolder and sets the
 * portrait, name, address, time text and a count badge from the game's fields. Clicking the row
 * opens GameDetailsActivity for match and guest-team games, and GameListDetailsActivity for every
 * other category. Both intents carry the game id under "param_game_id". The count area is chosen
 * first by category. For the remaining categories it then depends on whether the game has a
 * nonzero limit and whether the joined count has reached that limit.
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
 * 周围游戏列表适配器
 */
public class NearbyGameListAdapter extends BaseListAdapter<Game> {

    public NearbyGameListAdapter(Activity context, int itemViewId) {
        super(context, itemViewId);
    }

    /**
     * Each branch below sets the visibility of the icon, lack badge and description views
     * explicitly. A row that is bound again for another game therefore keeps no badge state from
     * the game it showed before.
     */
    @Override
    protected void getConverView(int position, ViewHolder holder, final
    Game item) {
        final Game game = item;

        LinearLayout llListItemGame = (LinearLayout) holder.getView(R.id.llListItemGame);
        SimpleDraweeView sdvPortrait = (SimpleDraweeView) holder.getView(R.id.sdv_game_item_portrait);
        ImageView ivCertified = (ImageView) holder.getView(R.id.ivCertified);
        ImageView ivRecommend = (ImageView) holder.getView(R.id.ivRecommend);

        View ivAdd = holder.getView(R.id.ivAdd);

        ImageView ivIcon = (ImageView) holder.getView(R.id.ivIcon);
        TextView tvCountLack = (TextView) holder.getView(R.id.tv_count_lack);
        TextView tvCountDescription = (TextView) holder.getView(R.id.tv_count_description);
        TextView tvName = (TextView) holder.getView(R.id.tvName);
        TextView tvAddress = (TextView) holder.getView(R.id.tvAddress);
        TextView tvTime = (TextView) holder.getView(R.id.tvTime);

        // The anonymous listener captures the item passed to this bind. Binding the row again
        // replaces the listener, so a click opens the game the row currently shows.
        llListItemGame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int category = item.getCategory();
                Intent intent;
                // categories 3 (match) and 4 (team) open the single game details
                if (Game.CATEGORY_MATCH == category || Game.CATEGORY_LOOKING_FOR_GUEST_TEAM == category) {
                    intent = new Intent(getActivity(), GameDetailsActivity.class);
                    intent.putExtra("param_game_id", item.getId());
                } else {
                    intent = new Intent(getActivity(), GameListDetailsActivity.class);
                    intent.putExtra("param_game_id", item.getId());
                }
                // Both branches build their intent the same way and differ only in the target
                // activity, so the game id always travels under the same extra key.
                getActivity().startActivity(intent);
            }
        });

        if (4 == game.getVerifyType()) {
            ivCertified.setVisibility(View.VISIBLE);
        } else {
            ivCertified.setVisibility(View.GONE);
        }

        if (game != null) {

            ImageLoader.getInstance().displayPortrait(sdvPortrait, game.getPictureUrl());
            tvName.setText(game.getName());
            tvAddress.setText(game.getAddress());
            // The weekday is derived from the begin date string and the range from the begin and
            // end times. The row shows the date, weekday and range joined by single spaces.
            String dateString = DidaTimeUtils.getDayOfWeek(game.getBeginDate());
            String time = DidaTimeUtils.getBeginToEndTime(game.getBeginTime(), game.getEndTime());
            tvTime.setText(game.getBeginDate() + " " + dateString + " " + time);

            // The team and match branches differ only in icon and text colour. With a nonzero
            // limit, both fill str_game_count_description with the team and challenge-team user
            // counts. With a zero limit they show str_game_count_unlimit instead, and the lack
            // badge stays hidden.
            if (game.getCategory() == Game.CATEGORY_LOOKING_FOR_GUEST_TEAM) {
                tvCountDescription.setVisibility(View.VISIBLE);
                ivIcon.setImageResource(R.drawable.ic_game_type_team);
                tvCountLack.setVisibility(View.GONE);
                tvCountDescription.setTextColor(App.getInstance().getResources().getColor(R.color.game_type_team));
                if (0 != game.getLimits()) {
                    tvCountDescription.setText(getActivity().getString(R.string.str_game_count_description,
                            game.getTeamUserCnt(),
                            game.getChallengeTeamUserCnt()));
                } else {
                    tvCountDescription.setText(R.string.str_game_count_unlimit);
                }
            } else if (game.getCategory() == Game.CATEGORY_MATCH) {
                tvCountDescription.setVisibility(View.VISIBLE);
                ivIcon.setImageResource(R.drawable.ic_game_type_match);
                tvCountLack.setVisibility(View.GONE);
                tvCountDescription.setTextColor(App.getInstance().getColor(R.color.orangle));
                if (0 != game.getLimits()) {
                    tvCountDescription.setText(getActivity().getString(R.string.str_game_count_description,
                            game.getTeamUserCnt(),
                            game.getChallengeTeamUserCnt()));
                } else {
                    tvCountDescription.setText(R.string.str_game_count_unlimit);
                }
            } else if (0 != game.getLimits()) {
                tvCountDescription.setVisibility(View.VISIBLE);
                if (game.getJoinedUserCnt() != game.getLimits()) {
                    int lack = game.getLimits() - game.getJoinedUserCnt();
                    ivIcon.setImageResource(R.drawable.ic_game_type_lack);
                    tvCountLack.setVisibility(View.VISIBLE);
                    tvCountLack.setText(String.valueOf(lack));
                    tvCountDescription.setText(getActivity().getString(R.string.str_game_count_description, game.getJoinedUserCnt(),
                            game.getLimits()));
                    tvCountDescription.setTextColor(App.getInstance().getColor(R.color.game_type_lack));
                } else {
                    ivIcon.setImageResource(R.drawable.ic_game_type_full);
                    tvCountLack.setVisibility(View.GONE);
                    tvCountDescription.setText(getActivity().getString(R.string.str_game_count_description, game.getJoinedUserCnt(),
                            game.getLimits()));
                    tvCountDescription.setTextColor(App.getInstance().getColor(R.color.game_type_full));
                }
            } else {
                // A zero limit outside the team and match categories shows only the unlimited icon
                // and hides both count texts.
                ivIcon.setImageResource(R.drawable.ic_game_type_unlimit);
                tvCountLack.setVisibility(View.GONE);
                tvCountDescription.setVisibility(View.GONE);
            }

            if (game.isRecommend()) {
                ivRecommend.setVisibility(View.VISIBLE);
                ivRecommend.setImageDrawable(App.getInstance().getDrawable(getActivity(), R.drawable.game_icon_recommend));
            } else {
                // INVISIBLE rather than GONE keeps the recommend icon's space, so the row layout
                // does not shift between recommended and other games. ivAdd is hidden on every row
                // in this list.
                ivRecommend.setVisibility(View.INVISIBLE);
            }
            ivAdd.setVisibility(View.GONE);
        }

    }
}

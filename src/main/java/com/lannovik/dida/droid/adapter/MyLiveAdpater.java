/*
 * Binds a list of Game records to list rows in a host activity, showing portrait, name, address,
 * time and a category-dependent headcount, plus a check image for single selection. Data comes in
 * through setListData, which replaces the list, or appendListData, which merges into it, and
 * removeData drops entries by id. Each of these triggers notifyDataSetChanged so getView re-runs.
 * A row tap reaches onClick through the Game stored as the row container's tag and starts a
 * details screen. A check tap reads the position tag and marks exactly one game as selected.
 */
package com.lannovik.dida.droid.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.lannovik.dida.droid.R;
import com.lannovik.dida.droid.ui.add.game.GameDetailsActivity;
import com.lannovik.dida.droid.ui.add.game.GameListDetailsActivity;
import com.lannovik.dida.droid.app.App;
import com.lannovik.dida.droid.bean.Game;
import com.lannovik.dida.droid.thirdplatform.fresco.ImageLoader;
import com.lannovik.dida.droid.util.DidaTextUtils;

import java.util.Iterator;
import java.util.List;

public class MyLiveAdpater extends BaseAdapter implements View.OnClickListener {
	/**
	 * Backing list for getCount and getView; setListData and appendListData may adopt the caller's
	 * list object itself, so later addAll or iterator removal changes that same list.
	 */
	private List<Game> gameList;
	/**
	 * Used to inflate rows, resolve strings and colors, and start the detail screens.
	 */
	private Activity activity;

	public MyLiveAdpater(Activity activity) {
		this.activity = activity;
	}

	/**
	 * Replaces the reference wholesale; null is accepted and yields zero rows through getCount.
	 */
	public void setListData(List<Game> listData) {
		gameList = listData;
		notifyDataSetChanged();
	}

	/**
	 * Null input is ignored. With no current list the given list becomes the backing list;
	 * otherwise its items are appended, e.g. 10 shown plus 5 appended gives 15 rows.
	 */
	public void appendListData(List<Game> listData) {
		if (listData != null) {
			if (gameList == null) {
				gameList = listData;
				notifyDataSetChanged();
			} else {
				gameList.addAll(listData);
				notifyDataSetChanged();
			}
		}
	}

	/**
	 * Removes every entry whose id matches data's id, using the iterator so removal during
	 * traversal is allowed; a refresh is requested after each removed entry.
	 */
	public void removeData(Game data) {
		if (data != null && gameList != null) {
			Iterator<Game> it = gameList.iterator();
			while (it.hasNext()) {
				Game game = it.next();
				if (game.getId() == data.getId()) {
					it.remove();
					notifyDataSetChanged();
				}
			}
		}
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the list view draws no rows.
		return gameList == null ? 0 : gameList.size();
	}

	@Override
	public Object getItem(int position) {
		return gameList == null ? null : gameList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are just positions, so they shift when earlier entries are removed.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Only freshly inflated rows create a holder and attach listeners; recycled rows reuse the
		// holder from the tag, so the listeners read per-row data from view tags rather than
		// captured variables.
		if (convertView == null) {
			convertView = activity.getLayoutInflater().inflate(R.layout.item_my_live_adpater, null);
			ViewHolder holder = new ViewHolder();

			holder.llListItemGame = (LinearLayout) convertView.findViewById(R.id.llListItemGame);
			holder.sdvPortrait = (SimpleDraweeView) convertView.findViewById(R.id.sdv_game_item_portrait);
			holder.ivCertified = (ImageView) convertView.findViewById(R.id.ivCertified);
			holder.ivRecommend = (ImageView) convertView.findViewById(R.id.ivRecommend);
			holder.ivAdd = convertView.findViewById(R.id.ivAdd);
			holder.ivIcon = (ImageView) convertView.findViewById(R.id.ivIcon);

			holder.tvName = (TextView) convertView.findViewById(R.id.tvName);
			holder.tvCountLack = (TextView) convertView.findViewById(R.id.tv_count_lack);
			holder.tvCountDescription = (TextView) convertView.findViewById(R.id.tv_count_description);
			holder.check = (ImageView) convertView.findViewById(R.id.check);
			holder.tvAddress = (TextView) convertView.findViewById(R.id.tvAddress);
			holder.tvTime = (TextView) convertView.findViewById(R.id.tvTime);

			holder.llListItemGame.setOnClickListener(this);
			
			// Reads the position tag set at bind time, sets that game's check to 2 and every other
			// game's to 1, so at most one is selected. For example, tapping row 3 of 5 marks game
			// 3 as 2 and the other four as 1, then the full refresh redraws every check image.
			holder.check.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// 1: not selected, 2: selected
					int checkedPosition = (Integer) v.getTag();
					for(int i = 0;i < getCount();i++) {
						Game game = gameList.get(i);
						if(i != checkedPosition) {
							game.setCheck(1);
						} else {
							game.setCheck(2);
						}
					}
					
					notifyDataSetChanged();
				}
			});

			convertView.setTag(holder);
		}

		// The holder is always present here because it was stored as the tag when the row was
		// created.
		ViewHolder holder = (ViewHolder) convertView.getTag();

		Game game = gameList.get(position);
		// Tags are refreshed on every bind so a recycled row's listeners act on the game and
		// position now shown, not the ones it was first built for.
		holder.llListItemGame.setTag(game);
		holder.check.setTag(position);
		if (game != null) {
			ImageLoader.getInstance().displayPortrait(holder.sdvPortrait, game.getPictureUrl());
			
			

			holder.tvName.setText(game.getName());

			holder.tvAddress.setText(game.getAddress());
			holder.tvTime.setText(DidaTextUtils.getGameCustomDateLabel(game.getBeginDate(), game.getBeginTime(), game.getEndTime()));

			// Guest-team and match categories show the team versus challenger counts, or the
			// unlimited text when the limit is 0; the two branches differ only in icon and text
			// color.
			if (game.getCategory() == Game.CATEGORY_LOOKING_FOR_GUEST_TEAM) {
				holder.tvCountDescription.setVisibility(View.VISIBLE);
				holder.ivIcon.setImageResource(R.drawable.ic_game_type_team);
				holder.tvCountLack.setVisibility(View.GONE);

				holder.tvCountDescription.setTextColor(activity.getResources().getColor(R.color.game_type_team));
				if (game.getLimits() != 0) {
					holder.tvCountDescription.setText(activity.getString(R.string.str_game_count_description, game.getTeamUserCnt(), game.getChallengeTeamUserCnt()));
				} else {
					holder.tvCountDescription.setText(R.string.str_game_count_unlimit);
				}
			} else if (game.getCategory() == Game.CATEGORY_MATCH) {
				holder.tvCountDescription.setVisibility(View.VISIBLE);
				holder.ivIcon.setImageResource(R.drawable.ic_game_type_match);
				holder.tvCountLack.setVisibility(View.GONE);

				holder.tvCountDescription.setTextColor(App.getInstance().getColor(R.color.orangle));
				if (game.getLimits() != 0) {
					holder.tvCountDescription.setText(activity.getString(R.string.str_game_count_description, game.getTeamUserCnt(), game.getChallengeTeamUserCnt()));
				} else {
					holder.tvCountDescription.setText(R.string.str_game_count_unlimit);
				}
			} else {
				// Other categories depend on the limit. When the joined count differs from the
				// limit, the lack badge shows limit minus joined (limit 10, joined 7 gives 3).
				// When they are equal, the full icon is shown. A limit of 0 hides both counts.
				if (game.getLimits() != 0) {
					holder.tvCountDescription.setVisibility(View.VISIBLE);
					if (game.getJoinedUserCnt() != game.getLimits()) {
						int lackCount = game.getLimits() - game.getJoinedUserCnt();
						holder.ivIcon.setImageResource(R.drawable.ic_game_type_lack);
						holder.tvCountLack.setVisibility(View.VISIBLE);
						holder.tvCountLack.setText(String.valueOf(lackCount));

						holder.tvCountDescription.setText(activity.getString(R.string.str_game_count_description, game.getJoinedUserCnt(), game.getLimits()));
						holder.tvCountDescription.setTextColor(activity.getResources().getColor(R.color.game_type_lack));
					} else {
						holder.ivIcon.setImageResource(R.drawable.ic_game_type_full);
						holder.tvCountLack.setVisibility(View.GONE);

						holder.tvCountDescription.setText(activity.getString(R.string.str_game_count_description, game.getJoinedUserCnt(), game.getLimits()));
						holder.tvCountDescription.setTextColor(activity.getResources().getColor(R.color.game_type_full));
					}
				} else {
					holder.ivIcon.setImageResource(R.drawable.ic_game_type_unlimit);
					holder.tvCountLack.setVisibility(View.GONE);
					holder.tvCountDescription.setVisibility(View.GONE);
				}
			}

			// INVISIBLE rather than GONE keeps the badge's space, so the row layout does not shift
			// between recommended and other games.
			if (game.isRecommend()) {
				holder.ivRecommend.setVisibility(View.VISIBLE);
				holder.ivRecommend.setImageDrawable(App.getInstance().getResources().getDrawable(R.drawable.game_icon_recommend));
			} else {
				holder.ivRecommend.setVisibility(View.INVISIBLE);
			}

			// The add view is hidden in every row of this list.
			holder.ivAdd.setVisibility(View.GONE);
			// A check value of 1 means unselected; any other value shows the selected image.
			if (game.getCheck() == 1) {
				holder.check.setImageResource(R.drawable.check_select_off);
			} else {
				holder.check.setImageResource(R.drawable.check_select_on);
			}
		}

		return convertView;
	}

	private static class ViewHolder {
		private LinearLayout llListItemGame;
		private SimpleDraweeView sdvPortrait;
		private ImageView ivCertified;
		private ImageView ivRecommend;
		private View ivAdd;
		private ImageView ivIcon;
		private TextView tvName;
		private TextView tvCountLack;
		private TextView tvCountDescription;
		private TextView tvAddress;
		private TextView tvTime;
		private ImageView check;
	}
	
	/**
	 * Handles taps on the row container only; the Game comes from the tag refreshed in getView.
	 */
	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.llListItemGame:
			Game game = (Game) v.getTag();
			if (game != null) {
				Intent intent;
				int category = game.getCategory();
				// Guest-team and match games open GameDetailsActivity, all others
				// GameListDetailsActivity; both receive the game id under "param_game_id".
				if (Game.CATEGORY_LOOKING_FOR_GUEST_TEAM == category || Game.CATEGORY_MATCH == category) {
					intent = new Intent(this.activity, GameDetailsActivity.class);
					intent.putExtra("param_game_id", game.getId());
				} else {
					intent = new Intent(this.activity, GameListDetailsActivity.class);
					intent.putExtra("param_game_id", game.getId());
				}
				activity.startActivity(intent);
			}
			break;
		default:
			break;
		}
	}
}

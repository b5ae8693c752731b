/*
 * Flattens scoreboards into one row per team or match and draws each row with one of three
 * layouts, picked by the row's game type: a group points table, a head-to-head elimination result,
 * or a final placing. addListData builds MatchRankItem rows by walking each ScoreBoard, its
 * GroupRank groups and their MatchGroupScore entries, copying the board's game type and name and
 * the group's name onto every row. getView then compares each row with the row before it in the
 * flat list to place section headers: a game-type header wherever the game type name changes, and
 * a group title at a group's first rank or, for eliminations, wherever the title changes.
 */
package com.lannovik.dida.droid.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.lannovik.dida.droid.R;
import com.lannovik.dida.droid.app.App;
import com.lannovik.dida.droid.bean.GroupRank;
import com.lannovik.dida.droid.bean.MatchGroupScore;
import com.lannovik.dida.droid.bean.MatchRankItem;
import com.lannovik.dida.droid.bean.ScoreBoard;
import com.lannovik.dida.droid.thirdplatform.fresco.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class MatchBoardAdapter extends BaseAdapter {
	private Context context;
	/**
	 * Flat rows in board, group, entry order; the list only grows, because addListData appends and
	 * never clears.
	 */
	private List<MatchRankItem> rankList;

	public MatchBoardAdapter(Context context) {
		super();
		this.context = context;
		rankList = new ArrayList<MatchRankItem>();
	}

	/**
	 * Adds rows for each non-null board and notifies only when the argument is non-null. Boards A
	 * (one group of 3 entries) and B (two groups of 2) add 3 + 2 + 2 = 7 rows, all of A's before
	 * B's. Each board's group list and each group's item list must be non-null, because they are
	 * iterated without checks.
	 */
	public void addListData(List<ScoreBoard> listdata) {
		if (listdata != null) {
			for (ScoreBoard scoreBoard : listdata) {

				if (scoreBoard != null) {
					List<GroupRank> groupRank = scoreBoard.getGroupRank();

					for (int j = 0; j < groupRank.size(); j++) {
						List<MatchGroupScore> score = groupRank.get(j).getItems();
						for (int n = 0; n < score.size(); n++) {
							MatchGroupScore groupScore = score.get(n);
							MatchRankItem rankListItem = new MatchRankItem();
							rankListItem.setGroupScore(groupScore);
							rankListItem.setGameType(scoreBoard.getGameType());
							rankListItem.setGameTypeName(scoreBoard.getName());
							rankListItem.setTitle(groupRank.get(j).getName());
							rankList.add(rankListItem);
						}
					}
				}
			}
			notifyDataSetChanged();
		}
	}

	@Override
	public int getCount() {
		return rankList == null ? 0 : rankList.size();
	}

	@Override
	public Object getItem(int position) {
		return rankList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Rows are only ever appended, so an existing row keeps its position and therefore its id.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Game type must be 0, 1 or 2, since the layout and typeName are set only in those
		// branches and used after them; each call inflates a fresh layout in place of the passed
		// convertView.
		MatchRankItem item = rankList.get(position);
		ViewHolder holder = new ViewHolder();
		MatchGroupScore groupScore = item.getGroupScore();
		if (item.getGameType() == 0) {
			convertView = View.inflate(context, R.layout.list_item_match_scoreboard_score, null);
			// 积分赛
			holder.typeName = (TextView) convertView.findViewById(R.id.tv_match_scoreboard_score_type);
			holder.titleName = (TextView) convertView.findViewById(R.id.tv_match_scoreboard_score_title);
			holder.scoreTitle = (LinearLayout) convertView.findViewById(R.id.ll_match_scoreboard_score_title);
			holder.rank = (TextView) convertView.findViewById(R.id.tv_match_scoreboard_score_rank);
			holder.teamName = (TextView) convertView.findViewById(R.id.tv_match_scoreboard_score_team_name);
			holder.abstainCnt = (TextView) convertView.findViewById(R.id.tv_match_scoreboard_score_abstainCnt);
			holder.win = (TextView) convertView.findViewById(R.id.tv_match_scoreboard_score_win);
			holder.lose = (TextView) convertView.findViewById(R.id.tv_match_scoreboard_score_lose);
			holder.point = (TextView) convertView.findViewById(R.id.tv_match_scoreboard_score_point);
			// Rank 1 marks a group's first row, which carries the header strip; the rank check
			// further down settles its final visibility.
			if (groupScore.getRank() == 1 && !TextUtils.isEmpty(item.getTitle())) {
				holder.scoreTitle.setVisibility(View.VISIBLE);
			} else {
				holder.scoreTitle.setVisibility(View.GONE);
			}
			// The top three ranks are tinted with the orangle color.
			if (groupScore.getRank() <= 3) {
				holder.rank.setTextColor(App.getInstance().getColor(R.color.orangle));
			}
			holder.rank.setText("" + groupScore.getRank());
			holder.teamName.setText(groupScore.getTeamName());
			// The abstainCnt view shows games played, the sum of abstentions, wins and losses,
			// e.g. 1 + 4 + 2 = 7.
			holder.abstainCnt.setText(""
					+ (groupScore.getAbstainCnt() + groupScore.getWinCnt() + groupScore.getLoseCnt()));
			holder.win.setText("" + groupScore.getWinCnt());
			holder.lose.setText("" + groupScore.getLoseCnt());
			holder.point.setText("" + groupScore.getPoint());
			// Overrides the earlier choice: a rank-1 row always shows the header strip, and only
			// the title text hides when the title is empty. For rank 1 with an empty title the
			// strip is first set GONE, then VISIBLE here, and titleName GONE.
			if (groupScore.getRank() == 1) {
				holder.scoreTitle.setVisibility(View.VISIBLE);
				if (!TextUtils.isEmpty(item.getTitle())) {
					holder.titleName.setVisibility(View.VISIBLE);
					holder.titleName.setText(item.getTitle());
				} else {
					holder.titleName.setVisibility(View.GONE);
				}
			} else {
				holder.titleName.setVisibility(View.GONE);
				holder.scoreTitle.setVisibility(View.GONE);
			}
		} else if (item.getGameType() == 1) {
			// 淘汰赛
			convertView = View.inflate(context, R.layout.list_item_match_scoreboard_eliminate, null);
			holder.typeName = (TextView) convertView.findViewById(R.id.tv_scoreboard_eliminate_type);
			holder.titleName = (TextView) convertView.findViewById(R.id.tv_scoreboard_eliminate_title);

			holder.sdvEliminateZhu = (SimpleDraweeView) convertView.findViewById(R.id.sdv_scoreboard_eliminate_team_zhu);
			holder.tvEliminateTeamNameZhu = (TextView) convertView
					.findViewById(R.id.tv_scoreboard_eliminate_team_name_zhu);
			holder.tvEliminateTeamPointZhu = (TextView) convertView
					.findViewById(R.id.tv_scoreboard_elimnate_team_point_zhu);
			holder.tvEliminateTeamResultZhu = (TextView) convertView
					.findViewById(R.id.tv_scoreboard_eliminate_team_result_zhu);
			holder.sdvEliminateKe = (SimpleDraweeView) convertView.findViewById(R.id.sdv_scoreboard_eliminate_team_ke);
			holder.tvEliminateTeamNameKe = (TextView) convertView
					.findViewById(R.id.tv_scoreboard_eliminate_team_name_ke);
			holder.tvEliminateTeamPointKe = (TextView) convertView
					.findViewById(R.id.tv_scoreboard_elimnate_team_point_ke);
			holder.tvEliminateTeamResultKe = (TextView) convertView
					.findViewById(R.id.tv_scoreboard_eliminate_team_result_ke);
			// The Zhu views take the home-team fields and the Ke views the away-team fields.
			ImageLoader.getInstance().displayPortrait(holder.sdvEliminateZhu, groupScore.getHomeTeamPicture());
			holder.tvEliminateTeamNameZhu.setText(groupScore.getHomeTeamName());
			holder.tvEliminateTeamPointZhu.setText("" + groupScore.getHomeTeamScore());
			ImageLoader.getInstance().displayPortrait(holder.sdvEliminateKe, groupScore.getAwayTeamPicture());
			holder.tvEliminateTeamNameKe.setText(groupScore.getAwayTeamName());
			holder.tvEliminateTeamPointKe.setText("" + groupScore.getAwayTeamScore());
			String title = item.getTitle();
			String gymeTypeName = item.getGameTypeName();
			// The title shows on the first row, or where the group title or game type name differs
			// from the previous row. Position 0 is tested first, and the empty-title test
			// short-circuits before any position - 1 lookup, so index -1 is never read.
			if (position == 0 && !TextUtils.isEmpty(title)) {
				holder.titleName.setVisibility(View.VISIBLE);

			} else if (!TextUtils.isEmpty(title) && !title.equals(rankList.get(position - 1).getTitle())) {
				holder.titleName.setVisibility(View.VISIBLE);

			} else if (!TextUtils.isEmpty(title) && !gymeTypeName.equals(rankList.get(position - 1).getGameTypeName())) {
				holder.titleName.setVisibility(View.VISIBLE);
			} else {
				holder.titleName.setVisibility(View.GONE);
			}
			holder.titleName.setText(item.getTitle());
			// The result marker appears beside the higher score and is hidden on a draw, e.g. 3 to
			// 1 shows only the home marker. INVISIBLE keeps the space, so both sides stay aligned.
			if (groupScore.getHomeTeamScore() == groupScore.getAwayTeamScore()) {
				holder.tvEliminateTeamResultZhu.setVisibility(View.INVISIBLE);
				holder.tvEliminateTeamResultKe.setVisibility(View.INVISIBLE);
			} else if (groupScore.getHomeTeamScore() > groupScore.getAwayTeamScore()) {
				holder.tvEliminateTeamResultZhu.setVisibility(View.VISIBLE);
				holder.tvEliminateTeamResultKe.setVisibility(View.INVISIBLE);
			} else {
				holder.tvEliminateTeamResultZhu.setVisibility(View.INVISIBLE);
				holder.tvEliminateTeamResultKe.setVisibility(View.VISIBLE);
			}
		} else if (item.getGameType() == 2) {
			// 排行榜
			convertView = View.inflate(context, R.layout.list_item_match_scoreboard_board, null);
			holder.typeName = (TextView) convertView.findViewById(R.id.tv_board_type);
			holder.titleName = (TextView) convertView.findViewById(R.id.tv_board_title);
			holder.rankIcon = (ImageView) convertView.findViewById(R.id.iv_board_rank_icon);
			holder.rankName = (TextView) convertView.findViewById(R.id.tv_board_rank_name);
			holder.teamName = (TextView) convertView.findViewById(R.id.tv_board_rank_team_name);
			String title = item.getTitle();
			if (groupScore.getRank() == 1 && !TextUtils.isEmpty(title)) {
				holder.titleName.setText(item.getTitle());
				holder.titleName.setVisibility(View.VISIBLE);
			} else {
				holder.titleName.setVisibility(View.GONE);
			}
			// Ranks 1 to 3 get their own icon and label; any other rank hides the icon and formats
			// its number into the str_match_rang string, e.g. rank 5.
			switch (groupScore.getRank()) {
			case 1:
				holder.rankIcon.setImageResource(R.drawable.icon_match_winner);
				holder.rankName.setText(App.getInstance().getString(R.string.str_match_rang_winner));
				break;
			case 2:
				holder.rankIcon.setImageResource(R.drawable.icon_match_second_place);
				holder.rankName.setText(App.getInstance().getString(R.string.str_match_rang_second_place));
				break;
			case 3:
				holder.rankIcon.setImageResource(R.drawable.icon_match_third_place);
				holder.rankName.setText(App.getInstance().getString(R.string.str_match_rang_third_place));
				break;
			default:
				holder.rankIcon.setVisibility(View.INVISIBLE);
				holder.rankName.setText(String.format(App.getInstance().getString(R.string.str_match_rang),
						groupScore.getRank()));
				break;
			}
			holder.teamName.setText(groupScore.getTeamName());
			if (groupScore.getRank() == 1 && !TextUtils.isEmpty(item.getTitle())) {
				holder.titleName.setVisibility(View.VISIBLE);
				holder.titleName.setText(item.getTitle());
			} else {
				holder.titleName.setVisibility(View.GONE);
			}
		}
		// The game-type header shows on the first row and wherever the game type name differs from
		// the previous row. Rows are grouped by board, so this marks each board's start; the game
		// type name must be non-null here.
		if (position == 0) {
			holder.typeName.setVisibility(View.VISIBLE);
		} else if (!item.getGameTypeName().equals(rankList.get(position - 1).getGameTypeName())) {
			holder.typeName.setVisibility(View.VISIBLE);
		} else {
			holder.typeName.setVisibility(View.GONE);
		}
		holder.typeName.setText(item.getGameTypeName());
		return convertView;
	}

	/**
	 * One holder shape serves all three layouts; each branch of getView fills only its own fields
	 * and leaves the rest null.
	 */
	public static class ViewHolder {
		TextView typeName;
		TextView titleName;
		LinearLayout scoreTitle;
		TextView rank;
		TextView teamName;
		TextView abstainCnt;
		TextView win;
		TextView lose;
		TextView point;

		SimpleDraweeView sdvEliminateZhu;
		TextView tvEliminateTeamNameZhu;
		TextView tvEliminateTeamPointZhu;
		TextView tvEliminateTeamResultZhu;
		SimpleDraweeView sdvEliminateKe;
		TextView tvEliminateTeamNameKe;
		TextView tvEliminateTeamPointKe;
		TextView tvEliminateTeamResultKe;
		ImageView ivRankIcon;
		ImageView rankIcon;
		TextView rankName;
	}
}

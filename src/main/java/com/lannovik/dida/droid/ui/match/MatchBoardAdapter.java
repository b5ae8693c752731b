/*
 * Flattens scoreboards into one list of rows and draws each row in one of three layouts.
 * addListData walks each ScoreBoard, each GroupRank in it and each MatchGroupScore in that group.
 * For each score it appends a MatchRankItem that carries the score, the board's game type and
 * name, and the group name as its title. getView inflates a fresh row for game type 0, 1 or 2 and
 * fills it. A game type heading appears only on the first row or where the name changes from the
 * previous row. Group titles depend on rank 1 or on a change from the previous row. clear empties
 * the list.
 */
package com.lannovik.dida.droid.ui.match;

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

    /**
     * Used to inflate every row layout.
     */
    private Context context;
    /**
     * 排行榜
     */
    private List<MatchRankItem> rankList;

    public MatchBoardAdapter(Context context) {
        this.context = context;
        rankList = new ArrayList<>();
    }

    /**
     * Rows are appended in nested order after any already held. A null list is ignored and null
     * boards are skipped, but each board's group list and each group's item list are read without
     * a check, so they must be non-null. Example: one board with groups of 3 and 4 scores adds 7
     * rows.
     */
    public void addListData(List<ScoreBoard> listdata) {
        if (listdata != null) {

            for (int j = 0; j < listdata.size(); j++) {
                ScoreBoard scoreBoard = listdata.get(j);
                if (scoreBoard != null) {
                    List<GroupRank> groupRank = scoreBoard.getGroupRank();

                    for (int i = 0; i < groupRank.size(); i++) {

                        List<MatchGroupScore> score = groupRank.get(i).getItems();

                        for (int n = 0; n < score.size(); n++) {
                            MatchGroupScore groupScore = score.get(n);
                            MatchRankItem rankListItem = new MatchRankItem();
                            rankListItem.setGroupScore(groupScore);
                            rankListItem.setGameType(scoreBoard.getGameType());
                            rankListItem.setGameTypeName(scoreBoard.getName());
                            rankListItem.setTitle(groupRank.get(i).getName());
                            rankList.add(rankListItem);
                        }
                    }

                }
            }
            // One notification after the whole batch is added.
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
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Only game types 0, 1 and 2 are handled. Each branch inflates a new view, so the
        // convertView passed in is replaced rather than reused, and no colour or visibility
        // carries over from an earlier row.
        MatchRankItem item = rankList.get(position);
        ViewHolder holder = new ViewHolder();
        MatchGroupScore groupScore = item.getGroupScore();

        // 0: 积分赛, 1: 淘汰赛, 2: 排名
        if (item.getGameType() == 0) {
            convertView = View.inflate(context, R.layout.list_item_match_scoreboard_score, null);
            holder.typeName = (TextView) convertView.findViewById(R.id.tv_match_scoreboard_score_type);
            holder.titleName = (TextView) convertView.findViewById(R.id.tv_match_scoreboard_score_title);
            holder.scoreTitle = (LinearLayout) convertView.findViewById(R.id.ll_match_scoreboard_score_title);
            holder.rank = (TextView) convertView.findViewById(R.id.tv_match_scoreboard_score_rank);
            holder.teamName = (TextView) convertView.findViewById(R.id.tv_match_scoreboard_score_team_name);
            holder.abstainCnt = (TextView) convertView.findViewById(R.id.tv_match_scoreboard_score_abstainCnt);
            holder.win = (TextView) convertView.findViewById(R.id.tv_match_scoreboard_score_win);
            holder.lose = (TextView) convertView.findViewById(R.id.tv_match_scoreboard_score_lose);
            holder.point = (TextView) convertView.findViewById(R.id.tv_match_scoreboard_score_point);

            if (groupScore.getRank() == 1 && !TextUtils.isEmpty(item.getTitle())) {
                holder.scoreTitle.setVisibility(View.VISIBLE);

            } else {
                holder.scoreTitle.setVisibility(View.GONE);
            }

            // Ranks 1 to 3 get orange text. Other ranks keep the layout's default colour, because
            // the view is always new.
            if (groupScore.getRank() <= 3) {
                holder.rank.setTextColor(App.getInstance().getColor(R.color.orangle));
            }
            holder.rank.setText(String.valueOf(groupScore.getRank()));
            holder.teamName.setText(groupScore.getTeamName());
            // The count shown is abstains plus wins plus losses, for example 1 + 5 + 2 = 8.
            holder.abstainCnt.setText((groupScore.getAbstainCnt() + groupScore.getWinCnt() + groupScore.getLoseCnt()) + "");
            holder.win.setText(String.valueOf(groupScore.getWinCnt()));
            holder.lose.setText(String.valueOf(groupScore.getLoseCnt()));
            holder.point.setText(String.valueOf(groupScore.getPoint()));

            // This decides the final state. A rank-1 row always shows the title block, and the
            // group title inside it only when that title is non-empty. All other rows hide both.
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
            convertView = View.inflate(context, R.layout.list_item_match_scoreboard_eliminate, null);
            holder.typeName = (TextView) convertView.findViewById(R.id.tv_scoreboard_eliminate_type);
            holder.titleName = (TextView) convertView.findViewById(R.id.tv_scoreboard_eliminate_title);
            holder.sdvEliminateZhu = (SimpleDraweeView) convertView.findViewById(R.id.sdv_scoreboard_eliminate_team_zhu);
            holder.tvEliminateTeamNameZhu = (TextView) convertView.findViewById(R.id.tv_scoreboard_eliminate_team_name_zhu);
            holder.tvEliminateTeamPointZhu = (TextView) convertView.findViewById(R.id.tv_scoreboard_elimnate_team_point_zhu);
            holder.tvEliminateTeamResultZhu = (TextView) convertView.findViewById(R.id.tv_scoreboard_eliminate_team_result_zhu);
            holder.sdvEliminateKe = (SimpleDraweeView) convertView.findViewById(R.id.sdv_scoreboard_eliminate_team_ke);
            holder.tvEliminateTeamNameKe = (TextView) convertView.findViewById(R.id.tv_scoreboard_eliminate_team_name_ke);
            holder.tvEliminateTeamPointKe = (TextView) convertView.findViewById(R.id.tv_scoreboard_elimnate_team_point_ke);
            holder.tvEliminateTeamResultKe = (TextView) convertView.findViewById(R.id.tv_scoreboard_eliminate_team_result_ke);

            // The home side fills the zhu views and the away side fills the ke views.
            ImageLoader.getInstance().displayPortrait(holder.sdvEliminateZhu, groupScore.getHomeTeamPicture());
            holder.tvEliminateTeamNameZhu.setText(groupScore.getHomeTeamName());
            holder.tvEliminateTeamPointZhu.setText(String.valueOf(groupScore.getHomeTeamScore()));

            ImageLoader.getInstance().displayPortrait(holder.sdvEliminateKe, groupScore.getAwayTeamPicture());
            holder.tvEliminateTeamNameKe.setText(groupScore.getAwayTeamName());
            holder.tvEliminateTeamPointKe.setText(String.valueOf(groupScore.getAwayTeamScore()));

            String title = item.getTitle();

            String gymeTypeName = item.getGameTypeName();
            // The group title shows on the first row, or where the title or the game type name
            // differs from the previous row. position - 1 is only read once position 0 has been
            // handled. Example: titles A, A, B show the heading on rows 0 and 2.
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


            // A draw hides both result markers. Otherwise only the higher score's marker shows, so
            // 3 to 1 shows the home marker. INVISIBLE keeps the space so both sides stay aligned.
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

            convertView = View.inflate(context, R.layout.list_item_match_scoreboard_board, null);
            holder.typeName = (TextView) convertView.findViewById(R.id.tv_board_type);
            holder.titleName = (TextView) convertView.findViewById(R.id.tv_board_title);
            holder.rankIcon = (ImageView) convertView.findViewById(R.id.iv_board_rank_icon);
            holder.rankName = (TextView) convertView.findViewById(R.id.tv_board_rank_name);
            holder.teamName = (TextView) convertView.findViewById(R.id.tv_board_rank_team_name);

            String title = item.getTitle();
            // In the ranking layout only the rank-1 row of a group shows the group title.
            if (groupScore.getRank() == 1 && !TextUtils.isEmpty(title)) {
                holder.titleName.setText(item.getTitle());
                holder.titleName.setVisibility(View.VISIBLE);
            } else {
                holder.titleName.setVisibility(View.GONE);
            }

            // Ranks 1 to 3 get an icon and a named place. Any other rank hides the icon and
            // formats its number into the generic rank string, for example rank 5.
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
                    // INVISIBLE rather than GONE keeps the icon's space, so the rank names stay
                    // aligned.
                    holder.rankIcon.setVisibility(View.INVISIBLE);
                    holder.rankName.setText(String.format(App.getInstance().getString(R.string.str_match_rang), groupScore.getRank()));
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

        // The game type heading shows on the first row and wherever the board name differs from
        // the previous row. Example: names X, X, Y show it on rows 0 and 2.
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
     * 清除数据
     */
    public void clear() {
        // The list is notified at once so it never lays out against a stale count.
        rankList.clear();
        notifyDataSetChanged();
    }

    /**
     * Groups the views of one row. getView builds a new holder on every call and never stores it
     * on the view, so it only holds lookups within that call.
     */
    public static class ViewHolder {

        TextView typeName;
        TextView titleName;
        TextView teamName;
        TextView abstainCnt; // 总场次
        TextView win;
        TextView lose;
        TextView point;
        ImageView ivRankIcon;
        TextView rank;

        SimpleDraweeView sdvEliminateZhu;
        SimpleDraweeView sdvEliminateKe;
        TextView tvEliminateTeamNameZhu; //主队名
        TextView tvEliminateTeamNameKe; //客队名字
        TextView tvEliminateTeamPointZhu; //主队积分
        TextView tvEliminateTeamPointKe; //客队积分
        TextView tvEliminateTeamResultZhu; //主队成绩
        TextView tvEliminateTeamResultKe; //客队成绩
        ImageView rankIcon;
        TextView rankName;

        /**
         * The title block shown above the rank-1 row in the points layout.
         */
        LinearLayout scoreTitle;
    }

}

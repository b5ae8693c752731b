/*
 * Renders group standings with a group title above each row of rank 1. Titles are stored by
 * setName in call order, and getConverView finds a rank-1 row's group by counting the rank-1 rows
 * before it, so setName must be called once per group in list order. Ranks 1 to 3 are highlighted
 * orange.
 */
package com.lannovik.dida.droid.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lannovik.dida.droid.R;
import com.lannovik.dida.droid.app.App;
import com.lannovik.dida.droid.app.BaseListAdapter;
import com.lannovik.dida.droid.bean.MatchGroupScore;
import com.lannovik.dida.droid.util.ViewHolder;

public class MatchScoreAdapter extends BaseListAdapter<MatchGroupScore> {
	/**
	 * Next key setName will use; it grows only when a non-empty name is added.
	 */
	int index = 0;
	private SparseArray<String> names = new SparseArray<String>();

	public MatchScoreAdapter(Context context, int itemViewId) {
		super(context, itemViewId);
	}

	/**
	 * Empty or null names are skipped without using a key, so later names move up: setName("A"),
	 * setName(""), setName("B") store 0 to A and 1 to B.
	 */
	public void setName(String name) {
		if (!TextUtils.isEmpty(name)) {
			names.append(index, name);
			index++;
		}
	}

	@Override
	protected void getConverView(int position, ViewHolder holder,
			MatchGroupScore item) {
		TextView titleName = (TextView) holder
				.getView(R.id.tv_match_scoreboard_score_title);
		LinearLayout title = (LinearLayout) holder
				.getView(R.id.ll_match_scoreboard_score_title);
		TextView rank = (TextView) holder
				.getView(R.id.tv_match_scoreboard_score_rank);
		TextView teamName = (TextView) holder
				.getView(R.id.tv_match_scoreboard_score_team_name);
		TextView abstainCnt = (TextView) holder
				.getView(R.id.tv_match_scoreboard_score_abstainCnt);
		TextView win = (TextView) holder
				.getView(R.id.tv_match_scoreboard_score_win);
		TextView lose = (TextView) holder
				.getView(R.id.tv_match_scoreboard_score_lose);
		TextView point = (TextView) holder
				.getView(R.id.tv_match_scoreboard_score_point);

		if (item.getRank() == 1) {
			titleName.setVisibility(View.VISIBLE);
			title.setVisibility(View.VISIBLE);
			// Names are keyed by group number: the count of rank-1 rows above this one.
			int group = 0;
			// For ranks 1, 2, 3, 1, 2 the fourth row (position 3) sees one rank-1 row before it
			// and takes group 1.
			for (int i = 0; i < position; i++) {
				if (getItem(i).getRank() == 1) {
					group++;
				}
			}
			// A group with no stored name gets null from the SparseArray, which TextView shows as
			// empty text.
			titleName.setText(names.get(group));
		} else {
			title.setVisibility(View.GONE);
			titleName.setVisibility(View.GONE);
		}
		// Ranks up to 3 are orange; a recycled row below them gets back the row's own text colour.
		if (item.getRank() <= 3) {
			rank.setTextColor(App.getInstance().getColor(R.color.orangle));
		} else {
			rank.setTextColor(teamName.getTextColors());
		}
			// Numeric fields become text by concatenating with an empty string, since setText(int)
			// would treat the value as a resource id.
			rank.setText(item.getRank()+"");
			teamName.setText(item.getTeamName());
			abstainCnt.setText(item.getAbstainCnt()+"");
			win.setText(item.getWinCnt()+"");
			lose.setText(item.getLoseCnt()+"");
			point.setText(item.getPoint()+"");
	}

}

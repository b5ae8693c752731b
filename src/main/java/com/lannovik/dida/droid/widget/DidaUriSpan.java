/*
 * Makes a stretch of text clickable: a click parses the span's string as JSON into a DidaAction
 * and opens the screen its type selects, passing the action's id as an extra. Any exception from
 * parsing or launching is caught, and the click then does nothing.
 */
package com.lannovik.dida.droid.widget;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.google.gson.Gson;
import com.lannovik.dida.droid.activity.ClubDetailActivity;
import com.lannovik.dida.droid.activity.OrderDetailsActivity;
import com.lannovik.dida.droid.ui.add.game.GameDetailsActivity;
import com.lannovik.dida.droid.ui.add.game.GameListDetailsActivity;
import com.lannovik.dida.droid.ui.add.gym.GymDetailsActivity;
import com.lannovik.dida.droid.util.DidaLoginUtils;
import com.lannovik.dida.droid.vo.DidaAction;

public class DidaUriSpan extends ClickableSpan {

	private String url;
	private Context activity;

	public DidaUriSpan(Context activity, String url) {
		this.url = url;
		this.activity = activity;
	}

	@Override
	public void onClick(View widget) {
		Gson gson = new Gson();
		try {
			// A string that is not valid JSON throws here and ends in the catch below.
			DidaAction didaAction = gson.fromJson(url, DidaAction.class);

			// Type 0 opens a contact, 2 a game, 3 a gym, 5 an order and 7 a club; any other type
			// is ignored.
			switch (didaAction.getType()) {
			case 0:
				DidaLoginUtils.gotoContactDetailActivity(activity,
						didaAction.getId());
				break;
			case 2:
				int category = didaAction.getCategory();
				Intent intent;
				// Categories 3 and 4 go to the single-game screen and every other category to the
				// game-list screen; both screens get the id under the same extra key.
				if (4 == category || 3 == category) {
					intent = new Intent(activity, GameDetailsActivity.class);
					intent.putExtra("param_game_id",
							didaAction.getId());
				}else{
					intent = new Intent(activity, GameListDetailsActivity.class);
				    intent.putExtra("param_game_id",
						didaAction.getId());
				}
				
				activity.startActivity(intent);
				break;
			case 3:
				intent = new Intent(activity, GymDetailsActivity.class);
				intent.putExtra("param_gym_id",
						didaAction.getId());
				activity.startActivity(intent);
				break;
			case 5:
				intent = new Intent(activity, OrderDetailsActivity.class);
				intent.putExtra("param_order_id",
						didaAction.getId());
				activity.startActivity(intent);
				break;
			case 7:
				intent = new Intent(activity, ClubDetailActivity.class);
				intent.putExtra(ClubDetailActivity.PARAM_CLUB_ID,
						didaAction.getId());
				activity.startActivity(intent);
				break;
			default:
				break;
			}
		} catch (Exception e) {

		}
	}

	/**
	 * 设置链接样式
	 */
	@Override
	public void updateDrawState(TextPaint ds) {
		ds.setColor(Color.parseColor("#fb6029")); // 链接颜色
		ds.setUnderlineText(false);// 去掉下划线
	}

}

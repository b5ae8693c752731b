package com.lannovik.dida.droid.ui.add.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.baidu.mapapi.map.MapView;
import com.lannovik.dida.droid.DidaTestRunner;
import com.lannovik.dida.droid.R;
import com.lannovik.dida.droid.ServerAdmin;
import com.lannovik.dida.droid.Screens;
import com.lannovik.dida.droid.Session;
import com.lannovik.dida.droid.ConversationActivity;
import com.lannovik.dida.droid.activity.ClubDetailActivity;
import com.lannovik.dida.droid.activity.CreateGameActivityFirst;
import com.lannovik.dida.droid.activity.CreateGymActivity;
import com.lannovik.dida.droid.activity.EditCreateGameDescriptionActivity;
import com.lannovik.dida.droid.activity.GameTemplateActivity;
import com.lannovik.dida.droid.activity.MyMangerClubActivity;
import com.lannovik.dida.droid.activity.SearchGymForGameActivity;
import com.lannovik.dida.droid.activity.MainTabActivity;
import com.lannovik.dida.droid.activity.TodayGameActivity;
import com.lannovik.dida.droid.bean.LocationInfo;
import com.lannovik.dida.droid.ui.fragment.MyGamesFragmentFinished;
import com.lannovik.dida.droid.ui.me.MyGamesTabActivity;
import com.lannovik.dida.droid.util.SPUtil;

import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** Making games: the pick-up form, the challenge form, templates, the gym, my games, the group-chat plugin. */
@RunWith(DidaTestRunner.class)
public class GameCreateTest {

	@After
	public void tearDown() {
		GameSteps.clearLocation();
	}

	// From the Me page to my games, create a pick-up game with a description; it is listed and opens its detail.
	@Test
	public void myGamesCreatesAPickupGameThatIsListed() throws Exception {
		GameSteps.logIn(Session.SEED_PHONE);
		MainTabActivity main = Screens.launchMain();
		main.findViewById(R.id.rbMe).performClick();
		Screens.settle();
		Screens.page(main, 4).getView().findViewById(R.id.rlMyGames).performClick();
		MyGamesTabActivity my = Screens.next(main, MyGamesTabActivity.class);
		Screens.settle();

		my.findViewById(R.id.iv_game_create).performClick();
		PopupWindow popup = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		popup.getContentView().findViewById(R.id.tv_yue_ren).performClick();
		TodayGameActivity form = Screens.next(my, TodayGameActivity.class);
		Screens.settle();
		// with no location fix yet, the centre button has nothing to centre on
		assertNull(SPUtil.getObject("1015", LocationInfo.class));
		form.findViewById(R.id.ivCenterLocation).performClick();

		// the form refuses a game without a gym
		form.findViewById(R.id.tv_submit).performClick();
		assertEquals("请选择场馆", GameSteps.toast());

		// The description is written on its own screen and carried back into the form
		form.findViewById(R.id.rl_game_description_more).performClick();
		Intent toDescription = GameSteps.started(form);
		EditCreateGameDescriptionActivity description = Screens.next(form, EditCreateGameDescriptionActivity.class);
		((EditText) description.findViewById(R.id.et_description)).setText("自带球衣，AA制");
		description.findViewById(R.id.tvDescriptionSave).performClick();
		GameSteps.returnResult(form, toDescription, description);
		assertEquals("自带球衣，AA制", ((TextView) form.findViewById(R.id.tv_game_description)).getText().toString());

		GameSteps.fillPickup(form, "海淀篮球公园", "周六约球", 10, 30, 8);
		GameListDetailsActivity detail = GameSteps.submitPickup(form);
		String shown = Screens.text(detail.getWindow().getDecorView());
		assertTrue(shown, shown.contains("周六约球"));
		assertTrue(shown, shown.contains("海淀篮球公园"));
		assertTrue(shown, shown.contains("自带球衣，AA制"));
		assertTrue(shown, shown.contains("已报1人／需10人"));
		assertTrue(shown, shown.contains("¥ 30"));

		// the new game is in my ongoing games; once cancelled, it is among the finished ones
		MyGamesTabActivity again = Robolectric.buildActivity(MyGamesTabActivity.class).setup().get();
		ListView ongoing = (ListView) again.getSupportFragmentManager().getFragments().get(0).getView().findViewById(R.id.lvGames);
		Screens.waitUntil(() -> GameSteps.rowOf(ongoing, "周六约球") >= 0);
		assertTrue(GameSteps.rows(ongoing), GameSteps.rowOf(ongoing, "周六约球") >= 0);
		GameSteps.more(detail, R.id.popup_game_more_exit);
		GameSteps.confirm();
		Screens.waitUntil(() -> "球局已取消".equals(GameSteps.text(detail, R.id.game_details_state_off)));
		Screens.waitUntil(() -> GameSteps.rowOf(ongoing, "周六约球") < 0);
		again.findViewById(R.id.tvTab2).performClick();
		Screens.settle();
		ListView finished = null;
		for (android.support.v4.app.Fragment f : again.getSupportFragmentManager().getFragments()) {
			if (f instanceof MyGamesFragmentFinished) {
				finished = (ListView) f.getView().findViewById(R.id.lvGames);
			}
		}
		ListView finishedList = finished;
		Screens.waitUntil(() -> GameSteps.rowOf(finishedList, "周六约球") >= 0);
	}

	// The home "+" menu's 约人赛 opens the nearby games; without a place the app says so; with one it
	// lists the open games near me, and a game made from its "+" popup shows up in it and opens.
	@Test
	public void nearbyGamesListAndCreateFromThePopup() throws Exception {
		GameSteps.newUserLoggedIn();
		MainTabActivity main = Screens.launchMain();
		main.findViewById(R.id.btnHomeAdd).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.find_game_friend).performClick();
		Intent toGames = GameSteps.started(main);
		GameActivity games = Screens.next(main, GameActivity.class);
		Screens.settle();
		assertEquals("无法获取到您的位置信息，请到系统设置-权限管理中开启！", GameSteps.toast());
		games.finish();

		GameSteps.locateAt(39.98, 116.31);
		games = Robolectric.buildActivity(GameActivity.class, toGames).setup().get();
		Screens.settle();
		ListView list = (ListView) games.findViewById(R.id.lv_nearby_game);

		games.findViewById(R.id.iv_game_create).performClick();
		PopupWindow popup = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		popup.getContentView().findViewById(R.id.tv_yue_ren).performClick();
		assertFalse(popup.isShowing());
		TodayGameActivity form = Screens.next(games, TodayGameActivity.class);
		Screens.settle();
		GameListDetailsActivity made = GameSteps.createPickupGame(form, "海淀篮球公园", "附近约球", 0, 0);
		made.finish();

		// the list reloads on the new game and shows it with its place
		Screens.waitUntil(() -> GameSteps.rowOf(list, "附近约球") >= 0);
		String row = Screens.text(list.getAdapter().getView(GameSteps.rowOf(list, "附近约球"), null, list));
		assertTrue(row, row.contains("北京市海淀区中关村大街2号"));
		GameSteps.clickInRow(list, "附近约球", R.id.llListItemGame);
		GameListDetailsActivity detail = Screens.next(games, GameListDetailsActivity.class);
		Screens.waitUntil(() -> !GameSteps.text(detail, R.id.game_details_name).isEmpty());
		assertTrue(Screens.text(detail.getWindow().getDecorView()).contains("附近约球"));
	}

	// A challenge game (约战) with my team: the form refuses it without a gym, then with the gym, my
	// club picked from my managed teams, tomorrow's time and the fees it is made and its detail opens.
	@Test
	public void challengeGameWithMyTeam() throws Exception {
		GameSteps.logIn(Session.SEED_PHONE);
		CreateGameActivityFirst form = Robolectric.buildActivity(CreateGameActivityFirst.class,
				new Intent(RuntimeEnvironment.getApplication(), CreateGameActivityFirst.class)).setup().get();
		Screens.settle();
		form.findViewById(R.id.bt_next).performClick();
		assertEquals("请选择场馆", GameSteps.toast());

		// The gym by name
		form.findViewById(R.id.tv_gym_name).performClick();
		Intent toGym = GameSteps.started(form);
		SearchGymForGameActivity gyms = Screens.next(form, SearchGymForGameActivity.class);
		GameSteps.type((EditText) gyms.findViewById(R.id.etSearch), "朝阳");
		GameSteps.clickRow((ListView) gyms.findViewById(R.id.lvSearchGym), "朝阳体育馆");
		GameSteps.returnResult(form, toGym, gyms);
		assertEquals("朝阳体育馆", ((TextView) form.findViewById(R.id.tv_gym_name)).getText().toString());

		// my team, from the teams I manage
		((EditText) form.findViewById(R.id.et_team_name)).setText("");
		form.findViewById(R.id.et_team_name).performClick();
		Intent toTeams = GameSteps.started(form);
		MyMangerClubActivity teams = Screens.next(form, MyMangerClubActivity.class);
		Screens.settle();
		GameSteps.clickRow((ListView) teams.findViewById(R.id.lv_club), "猛虎俱乐部");
		GameSteps.returnResult(form, toTeams, teams);
		assertEquals("猛虎俱乐部", ((EditText) form.findViewById(R.id.et_team_name)).getText().toString());

		form.findViewById(R.id.tv_start_time).performClick();
		GameSteps.pickStart(GameSteps.tomorrowAt(19));
		((EditText) form.findViewById(R.id.et_area_cost)).setText("200");
		((EditText) form.findViewById(R.id.et_cost)).setText("50");
		form.findViewById(R.id.bt_next).performClick();
		Screens.waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
				&& ShadowDialog.getLatestDialog().findViewById(R.id.tvOkBtn) != null);
		assertEquals("创建球局成功", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tvMsg)).getText().toString());
		GameSteps.confirm();
		GameDetailsActivity detail = Screens.next(form, GameDetailsActivity.class);
		Screens.waitUntil(() -> !GameSteps.text(detail, R.id.tvGameName).isEmpty());
		String shown = Screens.text(detail.getWindow().getDecorView());
		assertTrue(shown, shown.contains("猛虎俱乐部等待应战"));
		assertTrue(shown, shown.contains("朝阳体育馆"));
		assertTrue(shown, shown.contains("找球队"));
		assertTrue(shown, shown.contains("200元"));
		assertTrue(shown, shown.contains("50元"));
	}

	// The form's own gym search lists 30 gyms a page; stopping at the end of the list loads the next page.
	// Closing the form releases its map.
	@Test
	public void formsGymSearchLoadsTheNextPageAndClosingReleasesTheMap() throws Exception {
		String key = "翻页馆" + System.nanoTime() % 100000;
		StringBuilder gyms = new StringBuilder("[");
		for (int i = 1; i <= 31; i++) {
			gyms.append(i > 1 ? "," : "").append("{\"name\":\"").append(key).append(i)
					.append("\",\"address\":\"北京市\",\"latitude\":39.9,\"longitude\":116.4,\"state\":1,\"sportTypes\":[0]}");
		}
		ServerAdmin.call("POST", "/_admin/gyms", gyms.append("]").toString());
		GameSteps.logIn(Session.SEED_PHONE);
		ActivityController<TodayGameActivity> opened = Robolectric.buildActivity(TodayGameActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), TodayGameActivity.class)).setup();
		TodayGameActivity form = opened.get();
		Screens.settle();
		ListView list = (ListView) form.findViewById(R.id.lv_gym);
		GameSteps.type((EditText) form.findViewById(R.id.etSearch), key);
		Screens.waitUntil(() -> list.getCount() == 30 + list.getHeaderViewsCount() + list.getFooterViewsCount());
		form.onScroll(list, 0, list.getCount(), list.getCount()); // the footer row is in sight
		form.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
		Screens.waitUntil(() -> list.getCount() == 31 + list.getHeaderViewsCount() + list.getFooterViewsCount());
		// closing the form releases its map
		MapView map = (MapView) form.findViewById(R.id.mapView);
		opened.pause().stop().destroy();
		assertTrue(map.isDestroyed());
	}

	// A gym the search does not know is added on the create-gym screen (name carried over, the
	// address from where I stand) and comes back into the challenge form.
	@Test
	public void addANewGymForTheGame() throws Exception {
		GameSteps.logIn(Session.SEED_PHONE);
		GameSteps.locateAt(39.95, 116.40, "北京市西城区德胜门外大街1号");
		CreateGameActivityFirst form = Robolectric.buildActivity(CreateGameActivityFirst.class,
				new Intent(RuntimeEnvironment.getApplication(), CreateGameActivityFirst.class)).setup().get();
		Screens.settle();
		form.findViewById(R.id.tv_gym_name).performClick();
		Intent toGym = GameSteps.started(form);
		SearchGymForGameActivity gyms = Screens.next(form, SearchGymForGameActivity.class);
		GameSteps.type((EditText) gyms.findViewById(R.id.etSearch), "德胜门篮球场");
		TextView create = (TextView) gyms.findViewById(R.id.list_empty);
		Screens.waitUntil(() -> create.getVisibility() == android.view.View.VISIBLE); // the server found none
		assertEquals(android.view.View.VISIBLE, create.getVisibility());
		assertEquals("没有找到“ 德胜门篮球场 ”场馆  立即创建", create.getText().toString());
		create.performClick();
		Intent toCreate = GameSteps.started(gyms);
		CreateGymActivity add = Screens.next(gyms, CreateGymActivity.class);
		Screens.settle();
		assertEquals("德胜门篮球场", ((EditText) add.findViewById(R.id.etGymName)).getText().toString());
		assertEquals("北京市西城区德胜门外大街1号", ((EditText) add.findViewById(R.id.etAddress)).getText().toString());
		add.findViewById(R.id.tv_gym_create).performClick();
		Screens.waitUntil(add::isFinishing);
		GameSteps.returnResult(gyms, toCreate, add);
		GameSteps.returnResult(form, toGym, gyms);
		assertEquals("德胜门篮球场", ((TextView) form.findViewById(R.id.tv_gym_name)).getText().toString());
	}

	// Templates: my own earlier game (from the nearby games' popup) fills the pick-up form and a new
	// game is made from it; my club's template list holds the club's games.
	@Test
	public void gameFromMyTemplateAndMyClubsTemplates() throws Exception {
		GameSteps.logIn(Session.SEED_PHONE);
		android.app.Application app = RuntimeEnvironment.getApplication();
		TodayGameActivity first = Robolectric.buildActivity(TodayGameActivity.class, new Intent(app, TodayGameActivity.class)).setup().get();
		Screens.settle();
		GameSteps.createPickupGame(first, "朝阳体育馆", "模板原局", 8, 20).finish();
		// a public game of my club (the club page's menu opens the form so)
		Intent clubGame = new Intent(app, TodayGameActivity.class);
		clubGame.putExtra("param_is_club_private", false);
		clubGame.putExtra(ClubDetailActivity.PARAM_CLUB_ID, 501L);
		clubGame.putExtra("param_send_message", true);
		TodayGameActivity club = Robolectric.buildActivity(TodayGameActivity.class, clubGame).setup().get();
		Screens.settle();
		GameSteps.fillPickup(club, "水工体育中心", "俱乐部公开局", 0, 0);
		club.findViewById(R.id.tv_submit).performClick();
		Screens.waitUntil(club::isFinishing);

		GameSteps.locateAt(39.93, 116.45);
		GameActivity games = Robolectric.buildActivity(GameActivity.class, new Intent(app, GameActivity.class)).setup().get();
		Screens.settle();
		games.findViewById(R.id.iv_game_create).performClick();
		PopupWindow popup = Shadows.shadowOf(app).getLatestPopupWindow();
		popup.getContentView().findViewById(R.id.tv_template).performClick();
		GameTemplateActivity mine = Screens.next(games, GameTemplateActivity.class);
		Screens.settle();
		ListView list = (ListView) mine.findViewById(R.id.lv_game_template);
		GameSteps.clickRow(list, "模板原局");
		TodayGameActivity form = Screens.next(mine, TodayGameActivity.class);
		Screens.settle();
		assertEquals("模板原局", ((EditText) form.findViewById(R.id.et_game_name)).getText().toString());
		assertEquals("朝阳体育馆", ((TextView) form.findViewById(R.id.tv_select_gym)).getText().toString());
		assertEquals("8", ((EditText) form.findViewById(R.id.et_game_limit)).getText().toString());
		assertEquals("20", ((EditText) form.findViewById(R.id.et_cost)).getText().toString());
		form.findViewById(R.id.tv_select_begin_time).performClick();
		GameSteps.pickStart(GameSteps.tomorrowAt(15));
		((EditText) form.findViewById(R.id.et_game_name)).setText("模板新局");
		GameListDetailsActivity detail = GameSteps.submitPickup(form);
		String shown = Screens.text(detail.getWindow().getDecorView());
		assertTrue(shown, shown.contains("模板新局"));
		assertTrue(shown, shown.contains("朝阳体育馆"));
		assertTrue(shown, shown.contains("15:00-17:00"));
		assertTrue(shown, shown.contains("¥ 20"));

		// the club's templates (as the club page's menu opens them)
		Intent clubTemplates = new Intent(app, GameTemplateActivity.class);
		clubTemplates.putExtra("param_is_club_template", true);
		clubTemplates.putExtra("parma_club_id", 501L);
		clubTemplates.putExtra("param_send_message", true);
		GameTemplateActivity ofClub = Robolectric.buildActivity(GameTemplateActivity.class, clubTemplates).setup().get();
		Screens.waitUntil(() -> GameSteps.rowOf((ListView) ofClub.findViewById(R.id.lv_game_template), "俱乐部公开局") >= 0);
		String rows = GameSteps.rows((ListView) ofClub.findViewById(R.id.lv_game_template));
		assertTrue(rows, rows.contains("俱乐部公开局"));
		assertFalse(rows, rows.contains("模板原局"));
	}

	// In a game's group chat the create-game plugin opens the pick-up form; the game made there is
	// posted into the group as a rich message through the IM stand-in.
	@Test
	public void groupChatPluginPostsTheNewGame() throws Exception {
		GameSteps.freshImBudget();
		GameSteps.logIn(Session.SEED_PHONE);
		android.app.Application app = RuntimeEnvironment.getApplication();
		TodayGameActivity first = Robolectric.buildActivity(TodayGameActivity.class, new Intent(app, TodayGameActivity.class)).setup().get();
		Screens.settle();
		GameListDetailsActivity detail = GameSteps.createPickupGame(first, "朝阳体育馆", "群聊源局", 0, 0);
		detail.findViewById(R.id.game_details_talk).performClick();
		ConversationActivity chat = GameSteps.nextChat(detail);
		Screens.settle();

		android.widget.Button plugin = null;
		for (android.view.View v : GameSteps.views(chat.getWindow().getDecorView(), android.widget.Button.class)) {
			if ("创建比赛".contentEquals(((android.widget.Button) v).getText())) {
				plugin = (android.widget.Button) v;
			}
		}
		assertTrue("no create-game plugin in the group chat", plugin != null);
		plugin.performClick();
		AlertDialog choose = (AlertDialog) ShadowDialog.getLatestDialog();
		Shadows.shadowOf(choose).clickOnItem(0);
		Intent toForm = GameSteps.started(chat);
		TodayGameActivity form = Screens.next(chat, TodayGameActivity.class);
		Screens.settle();
		GameSteps.fillPickup(form, "海淀篮球公园", "群里约球", 6, 0);
		form.findViewById(R.id.tv_submit).performClick();
		Screens.waitUntil(form::isFinishing);
		GameSteps.returnResult(chat, toForm, form);

		Screens.waitUntil(() -> Screens.text(chat.getWindow().getDecorView()).contains("群里约球"));
		String shown = Screens.text(chat.getWindow().getDecorView());
		assertTrue(shown, shown.contains("海淀"));
	}
}

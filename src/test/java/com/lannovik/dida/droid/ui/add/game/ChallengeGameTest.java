/*
 * Exercises a challenge game's detail screen (GameDetailsActivity) across several seeded accounts.
 * GameSteps switches the logged-in user, creates a challenge at a named gym with a fee, and opens
 * its detail by id. Screens the detail starts are driven directly: the edit form, accept screen,
 * guest team page and report screen. Where the detail expects a result, the test hands it back by
 * hand with GameSteps.returnResult or receiveResult. Time-dependent behaviour is reached by moving
 * the server's clock with GameSteps.serverClockAhead.
 */
package com.lannovik.dida.droid.ui.add.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.lannovik.dida.droid.DidaTestRunner;
import com.lannovik.dida.droid.R;
import com.lannovik.dida.droid.Screens;
import com.lannovik.dida.droid.Session;
import com.lannovik.dida.droid.activity.AcceptGameActivity;
import com.lannovik.dida.droid.activity.CreateGameActivityFirst;
import com.lannovik.dida.droid.activity.JoinGameTeamActivity;
import com.lannovik.dida.droid.activity.ReportActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

/** A challenge game's detail: edit, cancel, accept with my team, the teams' members, report, the unpaid guest team. */
@RunWith(DidaTestRunner.class)
public class ChallengeGameTest {

	/**
	 * Runs after every test, failed ones too, so a clock moved by the report or unpaid tests never
	 * carries into the next test.
	 */
	@After
	public void tearDown() throws Exception {
		GameSteps.serverClockAhead(0);
	}

	// The creator waits for a guest team, edits the game from the menu (the detail shows the new
	// name) and cancels it.
	@Test
	public void creatorEditsAndCancels() throws Exception {
		GameSteps.logIn(Session.SEED_PHONE);
		long id = GameSteps.challengeGame("朝阳体育馆", 0);
		GameDetailsActivity detail = GameSteps.openChallenge(id);
		// A new challenge has no guest team, so the header joins the creator's club name with the
		// waiting text. The report item stays hidden until the game has begun.
		assertEquals("猛虎俱乐部等待应战", GameSteps.text(detail, R.id.tvGameName));
		assertEquals(View.VISIBLE, detail.findViewById(R.id.tvWaitingForAccept).getVisibility());
		assertFalse(GameSteps.menuShows(detail, R.id.menuItemReport));

		assertTrue(GameSteps.menuShows(detail, R.id.menuItemEdit));
		Shadows.shadowOf(detail).clickMenuItem(R.id.menuItemEdit);
		// The intent that opened the edit form is kept so returnResult can pair it with the form's
		// result. The new name is only awaited after that result is handed back.
		Intent toEdit = GameSteps.started(detail);
		CreateGameActivityFirst edit = Screens.next(detail, CreateGameActivityFirst.class);
		Screens.settle();
		((EditText) edit.findViewById(R.id.et_team_name)).setText("猛虎二队");
		edit.findViewById(R.id.bt_next).performClick();
		// The success text sits in tvMsg of the latest dialog. The null checks cover polls made
		// before any dialog exists or before it holds that view.
		Screens.waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.tvMsg) != null
				&& "编辑球局成功".equals(((android.widget.TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tvMsg)).getText().toString()));
		GameSteps.confirm();
		GameSteps.returnResult(detail, toEdit, edit);
		Screens.waitUntil(() -> "猛虎二队等待应战".equals(GameSteps.text(detail, R.id.tvGameName)));

		assertTrue(GameSteps.menuShows(detail, R.id.menuItemCancelGame));
		Shadows.shadowOf(detail).clickMenuItem(R.id.menuItemCancelGame);
		// Cancelling needs the confirm dialog. Afterwards the operation bar appears with the
		// cancelled label on its cancel/finish button.
		GameSteps.confirm();
		Screens.waitUntil(() -> detail.findViewById(R.id.ll_game_detail_operation).getVisibility() == View.VISIBLE);
		assertEquals("比赛已取消", GameSteps.text(detail, R.id.btnGameCancelFinish));
	}

	// Late start: the creator moves the game to 22:00; it ends after midnight, the edit is taken
	// and the game stays his team's (its player count with it).
	@Test
	public void creatorMovesTheGameToALateStart() throws Exception {
		GameSteps.logIn(Session.SEED_PHONE);
		long id = GameSteps.challengeGame("朝阳体育馆", 0);
		GameDetailsActivity detail = GameSteps.openChallenge(id);
		// One member is the creator alone; the same count is checked after the edit to show the
		// edit keeps the team's members.
		assertEquals("1人", GameSteps.text(detail, R.id.tvTeamMemberCnt));
		Shadows.shadowOf(detail).clickMenuItem(R.id.menuItemEdit);
		Intent toEdit = GameSteps.started(detail);
		CreateGameActivityFirst edit = Screens.next(detail, CreateGameActivityFirst.class);
		Screens.settle();
		edit.findViewById(R.id.tv_start_time).performClick();
		// A 22:00 start is shown ending at 00:00, so the end crosses midnight. endsWith ignores
		// the date part of the time label.
		GameSteps.pickStart(GameSteps.tomorrowAt(22));
		edit.findViewById(R.id.bt_next).performClick();
		Screens.waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.tvMsg) != null
				&& "编辑球局成功".equals(((android.widget.TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tvMsg)).getText().toString()));
		GameSteps.confirm();
		GameSteps.returnResult(detail, toEdit, edit);
		Screens.waitUntil(() -> GameSteps.text(detail, R.id.tvGameTime).endsWith("22:00-00:00"));
		assertEquals("1人", GameSteps.text(detail, R.id.tvTeamMemberCnt));
	}

	// Another team's manager accepts the challenge with the team the app fills in from the teams
	// he manages (an empty name is refused); the detail then shows the guest team.
	@Test
	public void acceptWithMyTeam() throws Exception {
		GameSteps.logIn(Session.SEED_PHONE);
		long id = GameSteps.challengeGame("海淀篮球公园", 0);
		// The second seed account plays the manager of the team that accepts.
		GameSteps.logIn(Session.SEED_PHONE_2);
		GameDetailsActivity detail = GameSteps.openChallenge(id);
		AcceptGameActivity accept = accept(detail);
		EditText team = (EditText) accept.findViewById(R.id.etTeamName);
		// The team name is filled in with the club this account manages; the accept helper waits
		// for it to be non-empty.
		assertEquals("飞鹰俱乐部", team.getText().toString());
		// Clearing the name and pressing start only raises a toast, and nothing is sent; the valid
		// name is then restored for the real accept.
		team.setText("");
		accept.findViewById(R.id.btnStart).performClick();
		assertEquals("请输入球队名称", GameSteps.toast());
		team.setText("飞鹰俱乐部");
		finishAccept(detail, accept);
		assertEquals(View.VISIBLE, detail.findViewById(R.id.llGuestTeam).getVisibility());
		assertEquals("飞鹰俱乐部", GameSteps.text(detail, R.id.tvGuestTeamName));
		// The guest team starts with one member, its manager, and the accept button goes away once
		// a guest team is set.
		assertEquals("1人", GameSteps.text(detail, R.id.tvGuestTeamMemberCnt));
		assertEquals(View.GONE, detail.findViewById(R.id.btnAcceptGame).getVisibility());
	}

	// A player joins the guest team, quits and joins again; the team's manager removes him, then
	// withdraws the team, and the game waits for a guest team again.
	@Test
	public void guestTeamJoinQuitKickAndWithdraw() throws Exception {
		GameSteps.logIn(Session.SEED_PHONE);
		long id = GameSteps.challengeGame("水工体育中心", 0);
		GameSteps.logIn(Session.SEED_PHONE_2);
		GameDetailsActivity byManager = GameSteps.openChallenge(id);
		finishAccept(byManager, accept(byManager));

		// A new user belongs to neither team, so the join button is offered to them.
		GameSteps.newUserLoggedIn();
		String player = GameSteps.myName();
		GameDetailsActivity detail = GameSteps.openChallenge(id);
		JoinGameTeamActivity team = guestTeam(detail);
		ListView list = (ListView) team.findViewById(R.id.lvTeamMember);
		team.findViewById(R.id.btnJoinTeam).performClick();
		GameSteps.confirm();
		// The member list updates after the server answers, so each step waits for the player's
		// row by display name instead of asserting at once.
		Screens.waitUntil(() -> GameSteps.rowOf(list, player) >= 0);
		assertEquals(View.VISIBLE, team.findViewById(R.id.btnQuitTeam).getVisibility());
		// The detail still open underneath also refreshes its guest count, to two: the manager and
		// the player.
		Screens.waitUntil(() -> "2人".equals(GameSteps.text(detail, R.id.tvGuestTeamMemberCnt)));
		team.findViewById(R.id.btnQuitTeam).performClick();
		GameSteps.confirm();
		// After quitting, both the row's absence and the join button's return are awaited. Joining
		// again shows that a quit does not block a second join.
		Screens.waitUntil(() -> GameSteps.rowOf(list, player) < 0 && team.findViewById(R.id.btnJoinTeam).getVisibility() == View.VISIBLE);
		team.findViewById(R.id.btnJoinTeam).performClick();
		GameSteps.confirm();
		Screens.waitUntil(() -> GameSteps.rowOf(list, player) >= 0);

		GameSteps.logIn(Session.SEED_PHONE_2);
		GameDetailsActivity mine = GameSteps.openChallenge(id);
		JoinGameTeamActivity myTeam = guestTeam(mine);
		ListView members = (ListView) myTeam.findViewById(R.id.lvTeamMember);
		assertTrue(GameSteps.rows(members).contains(player));
		// tv_manage switches the list to selection mode. check_layout in the player's row selects
		// him, and tv_kick removes the selected members.
		myTeam.findViewById(R.id.tv_manage).performClick();
		GameSteps.clickInRow(members, player, R.id.check_layout);
		myTeam.findViewById(R.id.tv_kick).performClick();
		// The kick must remove only the player; the manager's own row has to stay.
		Screens.waitUntil(() -> GameSteps.rowOf(members, player) < 0 && GameSteps.rowOf(members, "李队长") >= 0);

		assertEquals(View.VISIBLE, myTeam.findViewById(R.id.btnCancelAccept).getVisibility());
		// Withdrawing the accept closes the team page with a toast. The detail then offers the
		// accept button again and hides the guest block.
		myTeam.findViewById(R.id.btnCancelAccept).performClick();
		GameSteps.confirm();
		Screens.waitUntil(myTeam::isFinishing);
		assertEquals("已取消应战", GameSteps.toast());
		Screens.waitUntil(() -> mine.findViewById(R.id.btnAcceptGame).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, mine.findViewById(R.id.llGuestTeam).getVisibility());
	}

	// Once the game has begun (the server's clock moved on), a player of it reports it from the
	// detail's menu; the report needs a reason and is taken by the server.
	@Test
	public void reportAGameThatBegan() throws Exception {
		GameSteps.logIn(Session.SEED_PHONE);
		long id = GameSteps.challengeGame("朝阳体育馆", 0);
		GameSteps.logIn(Session.SEED_PHONE_2);
		GameDetailsActivity before = GameSteps.openChallenge(id);
		finishAccept(before, accept(before));
		// Even with a guest team, the report item stays hidden before the game has begun.
		assertFalse(GameSteps.menuShows(before, R.id.menuItemReport));

		// The offset puts the server one hour past tomorrow's 19:00. For example, run at 10:00
		// today, the offset is 33 hours, or 118 800 000 ms.
		GameSteps.serverClockAhead(GameSteps.tomorrowAt(19).getTimeInMillis() - System.currentTimeMillis() + 60 * 60 * 1000L);
		// A new detail is opened so its menu is built under the moved clock.
		GameDetailsActivity detail = GameSteps.openChallenge(id);
		assertTrue(GameSteps.menuShows(detail, R.id.menuItemReport));
		Shadows.shadowOf(detail).clickMenuItem(R.id.menuItemReport);
		ReportActivity report = Screens.next(detail, ReportActivity.class);
		// Submitting with no reason chosen or typed is refused with a toast. A radio choice and
		// text are then given before the real submit.
		report.findViewById(R.id.tv_report_submit).performClick();
		assertEquals("请选择或者输入举报内容", GameSteps.toast());
		((android.widget.RadioButton) report.findViewById(R.id.rb_2)).setChecked(true);
		((EditText) report.findViewById(R.id.et_report_content)).setText("对方未到场");
		report.findViewById(R.id.tv_report_submit).performClick();
		Screens.waitUntil(() -> ShadowDialog.getLatestDialog().findViewById(R.id.tvMsg) != null
				&& "举报成功".equals(((android.widget.TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tvMsg)).getText().toString()));
	}

	// Kick the unpaid: the guest team's manager of a paying challenge is asked to pay in time; 15
	// minutes later (the server's clock moved on) opening the game drops the unpaid guest team.
	@Test
	public void unpaidGuestTeamIsDropped() throws Exception {
		GameSteps.logIn(Session.SEED_PHONE);
		// A fee of 120 makes this a paying challenge, so the accepting manager gets a pay prompt.
		long id = GameSteps.challengeGame("海淀篮球公园", 120);
		GameSteps.logIn(Session.SEED_PHONE_2);
		GameDetailsActivity detail = GameSteps.openChallenge(id);
		finishAccept(detail, accept(detail));
		assertEquals(View.VISIBLE, detail.findViewById(R.id.ll_goto_pay).getVisibility());
		// The pattern allows 14 or 15 minutes plus seconds, since some time passes between the
		// accept and the check. The prompt text is the failure message.
		assertTrue(GameSteps.text(detail, R.id.tv_team_pay_prompt), GameSteps.text(detail, R.id.tv_team_pay_prompt).matches("请在1[45]分\\d+秒内完成支付"));
		detail.finish();

		// Sixteen minutes puts the server one minute past the 15-minute pay window.
		GameSteps.serverClockAhead(16 * 60 * 1000L);
		GameDetailsActivity later = GameSteps.openChallenge(id);
		// The unpaid guest team is dropped when the detail loads, so the test waits for the accept
		// button to come back.
		Screens.waitUntil(() -> later.findViewById(R.id.btnAcceptGame).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, later.findViewById(R.id.llGuestTeam).getVisibility());
		// A further fresh detail shows that the drop was kept by the server and not only in the
		// first screen.
		assertEquals(View.VISIBLE, GameSteps.openChallenge(id).findViewById(R.id.btnAcceptGame).getVisibility());
	}

	/** The accept screen, opened from the detail's accept button. */
	private static AcceptGameActivity accept(GameDetailsActivity detail) {
		// Checking the button first makes a hidden button fail here, not later inside
		// Screens.next.
		assertEquals(View.VISIBLE, detail.findViewById(R.id.btnAcceptGame).getVisibility());
		detail.findViewById(R.id.btnAcceptGame).performClick();
		AcceptGameActivity accept = Screens.next(detail, AcceptGameActivity.class);
		// The team name is filled in after the screen loads, so the helper returns only once it is
		// non-empty.
		Screens.waitUntil(() -> ((EditText) accept.findViewById(R.id.etTeamName)).getText().length() > 0);
		return accept;
	}

	/** Sends the accept, confirms the app's answer and hands the result back to the detail. */
	private static void finishAccept(GameDetailsActivity detail, AcceptGameActivity accept) {
		Intent sent = Shadows.shadowOf(detail).peekNextStartedActivity();
		accept.findViewById(R.id.btnStart).performClick();
		Screens.waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.tvMsg) != null
				&& "应战成功".equals(((android.widget.TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tvMsg)).getText().toString()));
		GameSteps.confirm();
		// The detail gets a result built by hand: an intent with the detail's own param_game_id
		// (-1 if absent) and the accept screen's result code, as if the accept screen had
		// returned.
		Shadows.shadowOf(detail).receiveResult(new Intent(detail, AcceptGameActivity.class).putExtra("param_game_id",
				detail.getIntent().getLongExtra("param_game_id", -1)), Shadows.shadowOf(accept).getResultCode(), null);
		// The guest block becomes visible only after the detail reloads, so callers can read the
		// guest team's fields at once.
		Screens.waitUntil(() -> detail.findViewById(R.id.llGuestTeam).getVisibility() == View.VISIBLE);
	}

	/** The guest team's page, opened from the detail. */
	private static JoinGameTeamActivity guestTeam(GameDetailsActivity detail) {
		detail.findViewById(R.id.llGuestTeam).performClick();
		JoinGameTeamActivity team = Screens.next(detail, JoinGameTeamActivity.class);
		// The wait ends when the member list has loaded the guest manager's row, so the list is
		// ready for row lookups.
		Screens.waitUntil(() -> GameSteps.rowOf((ListView) team.findViewById(R.id.lvTeamMember), "李队长") >= 0);
		return team;
	}
}

package com.lannovik.dida.droid.ui.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;

import com.lannovik.dida.droid.DidaTestRunner;
import com.lannovik.dida.droid.R;
import com.lannovik.dida.droid.Screens;
import com.lannovik.dida.droid.Session;
import com.lannovik.dida.droid.activity.MainTabActivity;
import com.lannovik.dida.droid.bean.HeadLineLive;
import com.lannovik.dida.droid.entry.StartTask;
import com.lannovik.dida.droid.ui.headline.LiveFragment;
import com.lannovik.dida.droid.thirdplatform.qiniu.SWCodecCameraStreamingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.WXAPIStandIn;

import java.util.function.Function;

/** Lives (jobs K1–K6, K9): the live lists, watching a live, its chat, votes and statistics, ending it. */
@RunWith(DidaTestRunner.class)
@Config(qualifiers = "w360dp-h1200dp")
public class LiveJobsTest {

	/** The row of the list whose item the title names, scrolled into view. */
	private static View row(ListView list, String title, Function<Object, String> titleOf) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (title.equals(titleOf.apply(list.getAdapter().getItem(i)))) {
				int position = i + list.getHeaderViewsCount();
				list.setSelection(position);
				Screens.settle();
				return list.getChildAt(position - list.getFirstVisiblePosition());
			}
		}
		throw new AssertionError("no row " + title + ": " + Screens.text(list));
	}

	private static View headlineRow(ListView list, String title) {
		return row(list, title, item -> ((HeadLineLive) item).getContent().getTitle());
	}

	/** The live channel of the headline page, reached by its tab. */
	private static ListView liveChannel(MainTabActivity main) {
		View headline = Screens.page(main, 0).getView();
		TabLayout tabs = (TabLayout) headline.findViewById(R.id.tl_toutiao);
		for (int i = 0; i < tabs.getTabCount(); i++) {
			if ("直播".equals(String.valueOf(tabs.getTabAt(i).getText()))) {
				tabs.getTabAt(i).select();
			}
		}
		Screens.settle();
		return (ListView) headline.findViewById(R.id.lv_live);
	}

	/** The live page that shows the list. */
	private static LiveFragment liveFragment(MainTabActivity main, View list) {
		for (Fragment f : main.getSupportFragmentManager().getFragments()) {
			if (f instanceof LiveFragment && f.getView() != null && f.getView().findViewById(list.getId()) == list) {
				return (LiveFragment) f;
			}
		}
		throw new AssertionError("no live page shows the list");
	}

	private static Intent started(Activity from) {
		Intent[] intent = new Intent[1];
		Screens.waitUntil(() -> (intent[0] = Shadows.shadowOf(from).getNextStartedActivity()) != null);
		return intent[0];
	}

	// K1: the live channel lists the server's lives; follow one, share it, resume my own.
	@Test
	public void liveChannelListsLivesToFollowShareAndResume() {
		Session.logIn(); // 王教练, whose live 猛虎队内训练赛 is paused
		MainTabActivity main = Screens.launchMain();
		ListView list = liveChannel(main);
		View row = headlineRow(list, "飞鹰周末友谊赛");
		String shown = Screens.text(row);
		assertTrue(shown, shown.contains("正在直播") && shown.contains("飞鹰俱乐部") && shown.contains("猛虎俱乐部")
				&& shown.contains("12") && shown.contains("10") && shown.contains("李队长"));
		assertEquals(View.GONE, row.findViewById(R.id.live_go).getVisibility());

		RadioButton follow = (RadioButton) row.findViewById(R.id.iv_item_headline_follow);
		assertFalse(follow.isChecked());
		follow.performClick();
		Screens.settle();
		assertTrue(follow.isChecked());
		liveFragment(main, list).onRefresh(); // pulled down: the server's follow mark comes back
		Screens.settle();
		row = headlineRow(list, "飞鹰周末友谊赛");
		follow = (RadioButton) row.findViewById(R.id.iv_item_headline_follow);
		assertTrue(follow.isChecked());

		// the start-up sync's share settings (StartTask, which nothing in the tree runs yet)
		new StartTask().getShareConfig(main);
		Screens.settle();
		row.findViewById(R.id.iv_item_headline_share).performClick();
		Dialog share = ShadowDialog.getLatestDialog();
		share.findViewById(R.id.share_wexin).performClick();
		SendMessageToWX.Req sent = (SendMessageToWX.Req) WXAPIStandIn.getLastRequest();
		assertEquals("飞鹰周末友谊赛", sent.message.title);
		assertTrue(((WXWebpageObject) sent.message.mediaObject).webpageUrl.endsWith("/activelive-detail.html?id=1"));
		assertTrue(started(main).getComponent().getClassName().endsWith(".wxapi.WXEntryActivity")); // WeChat answers

		View mine = headlineRow(list, "猛虎队内训练赛");
		assertEquals(View.VISIBLE, mine.findViewById(R.id.live_go).getVisibility());
		mine.findViewById(R.id.live_go).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_name_1).performClick();
		Intent streaming = started(main);
		assertEquals(SWCodecCameraStreamingActivity.class.getName(), streaming.getComponent().getClassName());
		assertTrue(streaming.getStringExtra("josnstr"), streaming.getStringExtra("josnstr").contains("rtmp://"));
		assertEquals("猛虎俱乐部", streaming.getStringExtra("home_team_name"));
		assertEquals("猛虎二队", streaming.getStringExtra("away_team_name"));
	}
}

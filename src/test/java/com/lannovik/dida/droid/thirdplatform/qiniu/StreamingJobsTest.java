package com.lannovik.dida.droid.thirdplatform.qiniu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lannovik.dida.droid.DidaTestRunner;
import com.lannovik.dida.droid.R;
import com.lannovik.dida.droid.Screens;
import com.lannovik.dida.droid.Session;
import com.lannovik.dida.droid.activity.LiveDetailActivity;
import com.lannovik.dida.droid.activity.MainTabActivity;
import com.lannovik.dida.droid.bean.Club;
import com.lannovik.dida.droid.bean.HeadLineLive;
import com.lannovik.dida.droid.bean.Live;
import com.lannovik.dida.droid.bean.MatchSchedule;
import com.lannovik.dida.droid.ui.add.uploadvideo.ProtocolActivity;
import com.lannovik.dida.droid.ui.match.MatchDetailActivity;
import com.lannovik.dida.droid.util.DeviceUtils;
import com.lannovik.dida.droid.util.DidaDialogUtils;
import com.lannovik.dida.droid.util.DidaRongCloudUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import io.rong.imlib.InProcessHub;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.UserInfo;
import io.rong.message.TextMessage;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** Going live (jobs K7, K8): setting a live up, streaming it with its score, quarters and chat room. */
@RunWith(DidaTestRunner.class)
@Config(qualifiers = "w360dp-h1200dp")
public class StreamingJobsTest {

	/** A fresh app process: no IM connection, a new IM token budget, no recent tap. */
	private static void freshProcess() throws Exception {
		RongIMClient.getInstance().logout();
		Field budget = DidaRongCloudUtils.class.getDeclaredField("requestRCTokenCount");
		budget.setAccessible(true);
		budget.setInt(null, -1);
		Field lastClick = DeviceUtils.class.getDeclaredField("lastClickTime");
		lastClick.setAccessible(true);
		lastClick.setLong(null, 0L);
	}

	private static Intent started(Activity from) {
		Intent[] intent = new Intent[1];
		Screens.waitUntil(() -> (intent[0] = Shadows.shadowOf(from).getNextStartedActivity()) != null);
		return intent[0];
	}

	private static void start(OneSWCodeCamerStreamingActivity setUp, String refusal) {
		setUp.findViewById(R.id.start_live).performClick();
		assertEquals(refusal, ShadowToast.getTextOfLatestToast());
	}

	/** Picks the club from the suggestions the server gave for what was typed. */
	private static void pick(ListView suggestions, String name) {
		Screens.waitUntil(() -> suggestions.getVisibility() == View.VISIBLE && suggestions.getAdapter().getCount() > 0);
		for (int i = 0; i < suggestions.getAdapter().getCount(); i++) {
			if (name.equals(((Club) suggestions.getAdapter().getItem(i)).getName())) {
				suggestions.performItemClick(suggestions.getChildAt(i), i, i);
				return;
			}
		}
		throw new AssertionError("no suggestion " + name);
	}

	/** The screen starts its stream 50 ms after it is asked to; the push then reaches the ingest. */
	private static void waitForStream(SWCodecCameraStreamingActivity screen) {
		Screens.waitUntil(() -> {
			ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
			return screen.getString(R.string.string_state_streaming).equals(screen.mStatusMsgContent);
		});
	}

	private static String shown(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	// K7: the "+" menu's 直播 sets a live up: title, my club, the opponent, the agreement; the server makes it,
	// its stream goes live and the live channel lists it with the maker's controls.
	@Test
	public void setUpALiveFromThePlusMenu() throws Exception {
		freshProcess();
		Session.logIn(); // 王教练 of 猛虎俱乐部
		MainTabActivity main = Screens.launchMain();
		DidaDialogUtils.showHomePageAdd(main); // the "+" menu (no button of the tree shows it yet)
		Dialog menu = ShadowDialog.getLatestDialog();
		menu.findViewById(R.id.live_video).performClick();
		assertEquals("请在权限设置中打开摄像头权限", ShadowToast.getTextOfLatestToast());
		Shadows.shadowOf(RuntimeEnvironment.getApplication())
				.grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
		menu.findViewById(R.id.live_video).performClick();
		OneSWCodeCamerStreamingActivity setUp = Screens.next(main, OneSWCodeCamerStreamingActivity.class);
		assertEquals(View.GONE, setUp.findViewById(R.id.point_open_layout).getVisibility());

		start(setUp, "请输入标题!");
		((EditText) setUp.findViewById(R.id.live_title)).setText("周日约战");
		start(setUp, "请输入您的队伍并从列表中选择!");
		((EditText) setUp.findViewById(R.id.my_club)).setText("猛");
		pick((ListView) setUp.findViewById(R.id.my_club_list), "猛虎俱乐部");
		assertEquals("猛虎俱乐部", shown(setUp, R.id.my_club));
		start(setUp, "请输入对手队伍!");
		EditText other = (EditText) setUp.findViewById(R.id.other_club);
		ListView others = (ListView) setUp.findViewById(R.id.other_club_list);
		other.setText("猛虎");
		pick(others, "猛虎俱乐部");
		start(setUp, "您不能和自己对战!");
		other.setText("飞鹰");
		Screens.waitUntil(() -> ((Club) others.getAdapter().getItem(0)).getName().startsWith("飞鹰"));
		pick(others, "飞鹰俱乐部");

		setUp.findViewById(R.id.uplode_text).performClick(); // the agreement
		Intent agreement = started(setUp);
		assertEquals(ProtocolActivity.class.getName(), agreement.getComponent().getClassName());
		assertEquals(1, agreement.getIntExtra("protocol", 0));
		setUp.findViewById(R.id.check_box).performClick(); // not agreed
		start(setUp, "请仔细阅读直播协议并同意");
		setUp.findViewById(R.id.check_box).performClick();
		setUp.findViewById(R.id.start_live).performClick();

		Intent intent = started(setUp);
		assertEquals(SWCodecCameraStreamingActivity.class.getName(), intent.getComponent().getClassName());
		assertTrue(setUp.isFinishing());
		Live live = (Live) intent.getSerializableExtra("liveitem");
		assertEquals("周日约战", live.getTitle());
		assertEquals("猛虎俱乐部", intent.getStringExtra("home_team_name"));
		assertEquals("飞鹰俱乐部", intent.getStringExtra("away_team_name"));
		SWCodecCameraStreamingActivity screen = Robolectric.buildActivity(SWCodecCameraStreamingActivity.class, intent)
				.setup().get();
		waitForStream(screen);
		assertEquals("猛虎俱乐部", shown(screen, R.id.left_team_name));

		View headline = Screens.page(main, 0).getView();
		TabLayout tabs = (TabLayout) headline.findViewById(R.id.tl_toutiao);
		for (int i = 0; i < tabs.getTabCount(); i++) {
			if ("直播".equals(String.valueOf(tabs.getTabAt(i).getText()))) {
				tabs.getTabAt(i).select();
			}
		}
		Screens.settle();
		ListView list = (ListView) headline.findViewById(R.id.lv_live);
		assertEquals("周日约战", ((HeadLineLive) list.getAdapter().getItem(0)).getContent().getTitle()); // the newest
		list.setSelection(0);
		Screens.settle();
		View row = list.getChildAt(0);
		String shown = Screens.text(row);
		assertTrue(shown, shown.contains("猛虎俱乐部") && shown.contains("飞鹰俱乐部") && shown.contains("在线人数 0"));
		assertEquals(View.VISIBLE, row.findViewById(R.id.live_go).getVisibility()); // live, and mine
	}
}

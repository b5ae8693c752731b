/*
 * Checks that the chat's location plugin opens the app's map screen and returns the picked place.
 * A location fed through the dida.location system property becomes the stored location through the
 * LocationService the main screen starts. The test then opens the customer-service chat and calls
 * the IM kit's location provider directly. Finally it confirms the place on the map screen and
 * checks the message that comes back.
 */
package com.lannovik.dida.droid.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import com.lannovik.dida.droid.ConversationActivity;
import com.lannovik.dida.droid.DidaTestRunner;
import com.lannovik.dida.droid.R;
import com.lannovik.dida.droid.Screens;
import com.lannovik.dida.droid.Session;
import com.lannovik.dida.droid.bean.LocationInfo;
import com.lannovik.dida.droid.service.LocationService;
import com.lannovik.dida.droid.util.SPUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import io.rong.imkit.RongContext;
import io.rong.imkit.RongIM;
import io.rong.message.LocationMessage;

/** Sharing a place in a chat: the chat's location plugin opens the app's map screen. */
@RunWith(DidaTestRunner.class)
public class ChatLocationJobTest {

	private static final String PLACE = "北京市朝阳区工体北路1号";

	@After
	public void forgetLocation() {
		// The property is cleared after each test so the fixed place does not reach later tests in
		// the same JVM.
		System.clearProperty("dida.location");
	}

	// "me" → 客服 chat → 位置: the map starts at my stored place, names it, and hands it back to the chat.
	@Test
	public void aPlacePickedOnTheMapGoesBackToTheChat() {
		// The property holds latitude, longitude, city and place name, comma separated; the
		// asserts at the end expect these same values back.
		System.setProperty("dida.location", "39.93,116.45,北京市," + PLACE);
		Session.logIn();
		MainTabActivity main = Screens.launchMain();
		// the location service the start task started: its fix becomes the stored location
		Intent service;
		// Pops started services, discarding the others, until it reaches LocationService's intent.
		while ((service = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null
				&& !LocationService.class.getName().equals(service.getComponent().getClassName())) {
		}
		// Robolectric does not run started services, so the test builds this one from that intent
		// and starts it.
		Robolectric.buildService(LocationService.class, service).create().startCommand(0, 1);
		// Waits until the fix is stored under key 1015, which the map screen later starts from.
		Screens.waitUntil(() -> SPUtil.getObject("1015", LocationInfo.class) != null);

		main.findViewById(R.id.rbMe).performClick();
		Screens.settle();
		// Page 4 of the main screen is the Me page; its customer-service row starts the chat, and
		// the chat's intent builds the conversation screen.
		Screens.page(main, 4).getView().findViewById(R.id.rl_customer_service).performClick();
		Intent chat = Shadows.shadowOf(main).getNextStartedActivity();
		ConversationActivity conversation = Robolectric.buildActivity(ConversationActivity.class, chat).setup().get();
		// the chat's 位置 plugin asks the app's location provider (set by RongCloudEvent) for a place
		LocationMessage[] picked = new LocationMessage[1];
		// The callback keeps the message for the asserts; onFailure throws, so a failed pick fails
		// the test.
		RongContext.getLocationProvider().onStartLocation(conversation, new RongIM.LocationProvider.LocationCallback() {
			@Override
			public void onSuccess(LocationMessage message) {
				picked[0] = message;
			}

			@Override
			public void onFailure(String message) {
				throw new AssertionError(message);
			}
		});

		BaiduLocationActivity map = Screens.next(conversation, BaiduLocationActivity.class);
		TextView title = (TextView) map.findViewById(R.id.tvTitle);
		// The title fills in asynchronously, so the test waits for the place name before
		// submitting.
		Screens.waitUntil(() -> PLACE.equals(title.getText().toString()));
		map.findViewById(R.id.tv_location_submit).performClick();
		assertTrue(map.isFinishing());
		assertEquals(PLACE, picked[0].getPoi());
		// The coordinates are compared within 0.0001 of the values fed in.
		assertEquals(39.93, picked[0].getLat(), 0.0001);
		assertEquals(116.45, picked[0].getLng(), 0.0001);
	}

}

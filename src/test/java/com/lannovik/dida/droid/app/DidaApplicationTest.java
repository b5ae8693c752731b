/*
 * Checks that the application the runner creates from the manifest is a DidaApplication and is the
 * context App hands out. It also checks that the application has started Fresco, push registration
 * and the IM library. Fresco and push finish on other threads, so the test polls the main looper
 * until all signs appear or ten seconds pass. It then asserts each sign, so a timeout shows up as
 * a failed assertion.
 */
package com.lannovik.dida.droid.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.lannovik.dida.droid.thirdplatform.rongcloud.CreateGameInputProvider;
import com.lannovik.dida.droid.thirdplatform.rongcloud.DidaRichContentMessage;
import com.lannovik.dida.droid.util.SPUtil;
import com.umeng.message.PushAgent;

import org.junit.Test;
import org.junit.runner.RunWith;
import com.lannovik.dida.droid.DidaTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import io.rong.imkit.RongContext;
import io.rong.imlib.model.Conversation;

/** The Application from the manifest runs App.initApplication, and what it sets up is in place. */
@RunWith(DidaTestRunner.class)
public class DidaApplicationTest {

	@Test
	public void initApplicationSetsUpTheLibraries() throws Exception {
		Application application = RuntimeEnvironment.getApplication();
		assertTrue(application instanceof DidaApplication);
		assertSame(application, App.getInstance().getContext());

		// Fresco and the push registration run on the app's thread pool (the click handler is set
		// there after the token arrives).
		long deadline = System.currentTimeMillis() + 10000;
		// The loop ends once Fresco is initialized, key 1001 holds a value and a click handler is
		// set, or when the deadline passes. Idling the main looper between checks lets posted
		// callbacks run.
		while ((!Fresco.hasBeenInitialized() || SPUtil.getString("1001") == null
				|| PushAgent.getInstance(application).getNotificationClickHandler() == null)
				&& System.currentTimeMillis() < deadline) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(20);
		}
		assertTrue(Fresco.hasBeenInitialized());
		// A SimpleDraweeView needs Fresco to be initialized, so getting its hierarchy shows the
		// setup took effect.
		assertNotNull(new SimpleDraweeView(application).getHierarchy());

		// Push: the device token is kept under 1001 and the click handler is installed.
		assertEquals(PushAgent.getInstance(application).getRegistrationId(), SPUtil.getString("1001"));
		assertNotNull(PushAgent.getInstance(application).getNotificationClickHandler());

		// IM: the app's message type and the group chat's create-game plugin are registered.
		assertTrue(RongContext.getRegisteredMessageTypes().contains(DidaRichContentMessage.class));
		boolean createGame = false;
		for (Object provider : RongContext.getInputProviders(Conversation.ConversationType.GROUP)) {
			// |= keeps the flag set once any group provider is a CreateGameInputProvider.
			createGame |= provider instanceof CreateGameInputProvider;
		}
		assertTrue(createGame);
	}
}

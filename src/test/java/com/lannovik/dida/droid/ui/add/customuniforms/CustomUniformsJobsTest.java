package com.lannovik.dida.droid.ui.add.customuniforms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.webkit.WebView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lannovik.dida.droid.DidaTestRunner;
import com.lannovik.dida.droid.R;
import com.lannovik.dida.droid.Screens;
import com.lannovik.dida.droid.Session;
import com.lannovik.dida.droid.bean.User;
import com.lannovik.dida.droid.thirdplatform.rongcloud.DidaRichContentMessage;
import com.lannovik.dida.droid.ui.login.LoginActivity;
import com.lannovik.dida.droid.util.SPUtil;
import com.lannovik.dida.droid.wxapi.WXPayEntryActivity;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.WXAPIStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;

/** The custom uniforms page and the calls its page makes on the app ("client"). */
@RunWith(DidaTestRunner.class)
public class CustomUniformsJobsTest {

	/** The page from the server; its bridge: login, token for the app's own pages, waiting dialog, share, service chat, close. */
	@Test
	public void pageBridgeLogsInSharesAndChats() throws Exception {
		CustomUniformsActivity page = open();
		WebView web = (WebView) page.findViewById(R.id.wv_content);
		String url = Shadows.shadowOf(web).getLastLoadedUrl();
		assertEquals(base() + "/clothes/index.html?browserType=1&browserType=1", url);
		CustomUniformsActivity.JsOperation client = bridge(page);

		// a guest: the page's login and service buttons lead to the login screen
		client.goLogin();
		Intent login = Shadows.shadowOf(page).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		assertTrue(login.getBooleanExtra(CustomUniformsActivity.CUSTOMUNIFORMS, false));
		client.goService("经典款篮球服", "透气速干", base() + "/clothes/index.html?id=101", 1, base() + "/files/seed/clothes1.png");
		assertEquals(LoginActivity.class.getName(), Shadows.shadowOf(page).getNextStartedActivity().getComponent().getClassName());

		Session.logIn();
		CustomUniformsActivity guest = page;
		page = open();
		web = (WebView) page.findViewById(R.id.wv_content);
		client = bridge(page);
		// the login token goes only to the app's own pages, and only they share or chat
		assertEquals(SPUtil.getObject("1019", User.class).getToken(), client.getToken());
		Shadows.shadowOf(web).getWebViewClient().onPageStarted(web, "http://elsewhere.example/page.html", null);
		assertNull(client.getToken());
		Dialog before = ShadowDialog.getLatestDialog();
		client.goShare("http://elsewhere.example/page.html", "别处", "", "");
		client.goService("别处", "", "http://elsewhere.example/page.html", 1, "");
		assertEquals(before, ShadowDialog.getLatestDialog());
		assertNull(Shadows.shadowOf(page).getNextStartedActivity());
		Shadows.shadowOf(web).getWebViewClient().onPageStarted(web, Shadows.shadowOf(web).getLastLoadedUrl(), null);

		// the waiting dialog, called on the page's own thread
		Thread script = new Thread(client::showDialog);
		script.start();
		script.join();
		Screens.settle();
		Dialog waiting = ShadowDialog.getLatestDialog();
		assertTrue(waiting.isShowing());
		script = new Thread(client::stopDialog);
		script.start();
		script.join();
		Screens.settle();
		assertFalse(waiting.isShowing());

		// share: the share panel with the page's link
		WXAPIStandIn.clearSentRequests();
		client.goShare(base() + "/clothes/index.html?id=101", "经典款篮球服", "透气速干", "");
		ShadowDialog.getLatestDialog().findViewById(R.id.share_pyq).performClick();
		SendMessageToWX.Req moments = (SendMessageToWX.Req) WXAPIStandIn.getLastRequest();
		assertEquals(SendMessageToWX.Req.WXSceneTimeline, moments.scene);
		assertEquals(base() + "/clothes/index.html?id=101", ((WXWebpageObject) moments.message.mediaObject).webpageUrl);

		// customer service: a private chat with the service account, the item sent as a card
		client.goService("经典款篮球服", "透气速干", base() + "/clothes/index.html?id=101", 1, base() + "/files/seed/clothes1.png");
		Intent chat = Shadows.shadowOf(page).getNextStartedActivity();
		assertEquals("rong", chat.getData().getScheme());
		assertEquals("/conversation/private", chat.getData().getPath());
		assertEquals("12", chat.getData().getQueryParameter("targetId"));
		assertEquals("客服", chat.getData().getQueryParameter("title"));
		Screens.waitUntil(() -> !RongIMClient.getInstance().getLatestMessages(Conversation.ConversationType.PRIVATE, "12", 1).isEmpty());
		List<Message> sent = RongIMClient.getInstance().getLatestMessages(Conversation.ConversationType.PRIVATE, "12", 1);
		DidaRichContentMessage card = (DidaRichContentMessage) sent.get(0).getContent();
		assertEquals("经典款篮球服", card.getGameName());
		assertEquals(base() + "/clothes/index.html?id=101", card.getId());

		client.finish();
		assertTrue(page.isFinishing());
		// the page underneath, where the user went on from the list to an item, still goes back in its own history
		WebView under = (WebView) guest.findViewById(R.id.wv_content);
		Shadows.shadowOf(under).pushEntryToHistory(Shadows.shadowOf(under).getLastLoadedUrl());
		Shadows.shadowOf(under).pushEntryToHistory(base() + "/clothes/index.html?id=101");
		guest.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(1, Shadows.shadowOf(under).getGoBackInvocations());
		assertFalse(guest.isFinishing());
	}

	/** Paying an order from the page: Alipay is not available; WeChat gets the server's prepay order and answers unpaid. */
	@Test
	public void payForUniformsStaysUnpaid() throws Exception {
		Session.logIn();
		CustomUniformsActivity page = open();
		WebView web = (WebView) page.findViewById(R.id.wv_content);
		CustomUniformsActivity.JsOperation client = bridge(page);

		client.goAlipay("1");
		Screens.waitUntil(() -> "支付失败".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("javascript:paymentStatusCallback(0)", Shadows.shadowOf(web).getLastLoadedUrl());

		WXAPIStandIn.reset();
		client.goWXpay("1");
		Screens.waitUntil(() -> WXAPIStandIn.getLastRequest() instanceof PayReq);
		PayReq pay = (PayReq) WXAPIStandIn.getLastRequest();
		JsonArray prepays = admin("/_admin/prepays?userId=" + SPUtil.getObject("1019", User.class).getUserId());
		JsonObject prepay = prepays.get(prepays.size() - 1).getAsJsonObject();
		assertEquals("clothing", prepay.get("target").getAsString());
		assertEquals(1, prepay.get("targetId").getAsLong());
		assertEquals(prepay.get("prepay_id").getAsString(), pay.prepayId);
		assertEquals(prepay.get("paySign").getAsString(), pay.sign);
		// WeChat answers through the app's pay entry: not paid
		Screens.next(page, WXPayEntryActivity.class);
		assertEquals("javascript:paymentStatusCallback(2)", Shadows.shadowOf(web).getLastLoadedUrl());
		assertEquals("unpaid", admin("/_admin/clothingOrders?id=1").get(0).getAsJsonObject().get("state").getAsString());
	}

	/** WeChat's pay answer: the pay entry reports it, the page hears paid or cancelled. */
	@Test
	public void weChatPayAnswerReachesThePage() {
		Session.logIn();
		CustomUniformsActivity page = open();
		WebView web = (WebView) page.findViewById(R.id.wv_content);
		CustomUniformsActivity.JsOperation client = bridge(page);

		WXAPIStandIn.reset();
		client.goWXpay("1");
		WXPayEntryActivity entry = Screens.next(page, WXPayEntryActivity.class);
		assertEquals("支付取消", ShadowToast.getTextOfLatestToast());
		assertTrue(entry.isFinishing());
		assertEquals("javascript:paymentStatusCallback(2)", Shadows.shadowOf(web).getLastLoadedUrl());

		// WeChat says paid (the test's own answer)
		WXAPIStandIn.setNextPayResult(0);
		client.goWXpay("1");
		entry = Screens.next(page, WXPayEntryActivity.class);
		assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
		assertTrue(entry.isFinishing());
		assertEquals("javascript:paymentStatusCallback(1)", Shadows.shadowOf(web).getLastLoadedUrl());
	}

	// ---- helpers

	private static String base() {
		return System.getProperty("dida.baseUrl");
	}

	/** The uniforms page as the mall's jersey entry opens it. */
	private static CustomUniformsActivity open() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CustomUniformsActivity.class);
		intent.putExtra("banner_url", base() + "/clothes/index.html?browserType=1");
		return Robolectric.buildActivity(CustomUniformsActivity.class, intent).setup().get();
	}

	/** What the page's script reaches as "client", once the loaded page has started. */
	private static CustomUniformsActivity.JsOperation bridge(CustomUniformsActivity page) {
		WebView web = (WebView) page.findViewById(R.id.wv_content);
		Shadows.shadowOf(web).getWebViewClient().onPageStarted(web, Shadows.shadowOf(web).getLastLoadedUrl(), null);
		return (CustomUniformsActivity.JsOperation) Shadows.shadowOf(web).getJavascriptInterface("client");
	}

	private static JsonArray admin(String path) throws Exception {
		try (InputStream in = new URL(base() + path).openStream()) {
			return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject().getAsJsonArray("items");
		}
	}
}

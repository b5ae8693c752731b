/*
 * Test-only access to the server's admin routes over plain HTTP. verifyCode and topUp build a
 * query path and pass it to call, which opens a connection at the dida.baseUrl system property
 * plus that path, sends an optional body, requires status 200 and parses the reply as one JSON
 * object.
 */
package com.lannovik.dida.droid;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** The server replacement's test-only routes: what a test reads or sets there that no SMS or bank can. */
public final class ServerAdmin {

	private ServerAdmin() {
	}

	/** The last verify code the server issued for this phone and type. */
	public static String verifyCode(String cellphone, int verifyType) throws Exception {
		return call("GET", "/_admin/verifycode?cellphone=" + cellphone + "&verifyType=" + verifyType, null)
				.get("verifyCode").getAsString();
	}

	/** Money into a user's wallet, as a bank transfer would put it. */
	public static void topUp(long userId, double amount) throws Exception {
		call("POST", "/_admin/topup?userId=" + userId + "&amount=" + amount, "");
	}

	/**
	 * A null body sends nothing; any other body, even the empty one topUp passes, turns on output
	 * and is written as UTF-8. Every reply, including topUp's, must be a JSON object, or parsing
	 * throws.
	 */
	public static JsonObject call(String method, String path, String body) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("dida.baseUrl") + path).openConnection();
		c.setRequestMethod(method);
		if (body != null) {
			c.setDoOutput(true);
			try (OutputStream out = c.getOutputStream()) {
				out.write(body.getBytes(StandardCharsets.UTF_8));
			}
		}
		// Any status other than 200 throws, naming the method, the path and the code.
		if (c.getResponseCode() != 200) {
			throw new IllegalStateException(method + " " + path + ": " + c.getResponseCode());
		}
		try (InputStream in = c.getInputStream()) {
			return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
		}
	}
}

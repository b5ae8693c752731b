/*
 * Test runner that makes sure the local server is running, and its base URL is published in a
 * system property, before Robolectric runs any test class.
 */
package com.lannovik.dida.droid;

import com.lannovik.dida.server.DidaServer;

import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;

/**
 * Robolectric with the server replacement: one server per test JVM on a free loopback port,
 * started outside the sandbox before any test class loads RestClient, which reads dida.baseUrl.
 */
public class DidaTestRunner extends RobolectricTestRunner {

	private static DidaServer server;

	public DidaTestRunner(Class<?> testClass) throws InitializationError {
		super(testClass);
		startServer();
	}

	/**
	 * Synchronized and null-checked so every runner instance in the JVM shares one server. Port 0
	 * lets the system choose a free port, and a start failure aborts the runner's construction.
	 */
	static synchronized void startServer() {
		if (server == null) {
			try {
				server = DidaServer.start(0);
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
			System.setProperty("dida.baseUrl", server.getBaseUrl());
		}
	}
}

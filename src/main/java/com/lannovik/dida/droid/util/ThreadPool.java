/*
 * Keeps one ThreadPool instance, built when the nested holder class is first used.
 */
package com.lannovik.dida.droid.util;

/**
 * 线程池
 */
public class ThreadPool {

	private ThreadPool() {

	}

	public ThreadPool getInstance() {
		return Single.instance;
	}

	public void getThreadPool() {
		
	}

	private static class Single {
		private static final ThreadPool instance = new ThreadPool();
	}
}

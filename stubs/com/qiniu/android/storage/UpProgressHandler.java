/*
 * Stand-in for the Qiniu Android upload SDK (com.qiniu.android.storage.UpProgressHandler):
 * told on the main thread how much of the file has been sent.
 */
package com.qiniu.android.storage;

public interface UpProgressHandler {
    /** percent is the sent share of the file, from 0 to 1. */
    void progress(String key, double percent);
}

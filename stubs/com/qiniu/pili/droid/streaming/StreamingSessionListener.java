package com.qiniu.pili.droid.streaming;

/**
 * Stand-in for the Pili streaming StreamingSessionListener: a marker type the app's streaming base activity
 * implements; the stand-in has no session, texture or status events to send through it.
 */
public interface StreamingSessionListener {
}

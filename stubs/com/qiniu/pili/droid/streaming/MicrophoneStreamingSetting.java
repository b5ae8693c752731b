package com.qiniu.pili.droid.streaming;

/**
 * Stand-in for the Pili streaming MicrophoneStreamingSetting: the app passes it to prepare; it holds no settings.
 */
public class MicrophoneStreamingSetting {
}

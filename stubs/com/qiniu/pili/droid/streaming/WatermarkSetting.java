package com.qiniu.pili.droid.streaming;

/**
 * Stand-in for the Pili streaming WatermarkSetting: the app passes it to prepare; it holds no settings.
 */
public class WatermarkSetting {
}

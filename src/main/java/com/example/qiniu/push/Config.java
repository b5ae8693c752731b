package com.example.qiniu.push;

/**
 * Global configurations for this demo.
 */
public class Config {
    // Whether the demo runs in debug mode
    public static final boolean DEBUG_MODE = false;
    // Whether video filters are enabled
    public static final boolean FILTER_ENABLED = false;
    // Screen orientation value used by the demo
    public static final int SCREEN_ORIENTATION = 0;
    // Hint string, if encoding orientation had been changed, it will display while starting streaming
    public static final String HINT_ENCODING_ORIENTATION_CHANGED = "Encoding orientation had been changed. Stop streaming first and restart streaming will take effect";
    // Encoding size level
    public static final int ENCODING_LEVEL = 1;
    // Key for intent
    public static final String EXTRA_KEY_STREAM_JSON = "stream_json_str";
}

package com.iflytek.cloud;

/**
 * Stand-in for the iFlytek error codes the app meets.
 */
public class ErrorCode {
    public static final int SUCCESS = 0;
    /** Nothing was said. */
    public static final int MSP_ERROR_NO_DATA = 10118;
    public static final int ERROR_NO_NETWORK = 20001;
    public static final int ERROR_NETWORK_TIMEOUT = 20002;
    public static final int ERROR_AUDIO_RECORD = 20006;
    public static final int ERROR_ENGINE_BUSY = 20007;
    public static final int ERROR_INVALID_PARAM = 20012;
}

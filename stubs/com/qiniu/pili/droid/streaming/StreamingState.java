package com.qiniu.pili.droid.streaming;

/**
 * Stand-in for the Pili streaming states reported to {@link StreamingStateChangedListener}.
 */
public enum StreamingState {
    PREPARING,
    READY,
    CONNECTING,
    STREAMING,
    SHUTDOWN,
    IOERROR,
    UNKNOWN,
    DISCONNECTED,
    UNAUTHORIZED_STREAMING_URL,
    TORCH_INFO
}

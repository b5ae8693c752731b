package com.qiniu.pili.droid.streaming;

/**
 * Stand-in for the Pili streaming state callback; extra carries state details (e.g. a Boolean
 * torch support flag for TORCH_INFO).
 */
public interface StreamingStateChangedListener {
    void onStateChanged(StreamingState state, Object extra);
}

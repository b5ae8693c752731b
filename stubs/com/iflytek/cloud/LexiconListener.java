package com.iflytek.cloud;

/**
 * Stand-in for the iFlytek user-word upload callback; a null error is success.
 */
public interface LexiconListener {
    void onLexiconUpdated(String lexiconId, SpeechError error);
}

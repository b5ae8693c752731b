/*
 * Stand-in for the Qiniu Android upload SDK (com.qiniu.android.storage.Recorder): a store for
 * upload progress records, by record key.
 */
package com.qiniu.android.storage;

public interface Recorder {
    void set(String key, byte[] data);

    /** The record, or null. */
    byte[] get(String key);

    void del(String key);
}

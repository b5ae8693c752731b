/*
 * Stand-in for the Qiniu Android upload SDK (com.qiniu.android.storage.Configuration): settings
 * shared by the uploads of one UploadManager.
 */
package com.qiniu.android.storage;

public final class Configuration {

    /** Where progress records go (null: none), and how they are named (null: by key). */
    public final Recorder recorder;
    public final KeyGenerator keyGen;
    /** Bytes written between two cancellation checks / progress reports. */
    public final int chunkSize;
    /** Seconds. */
    public final int connectTimeout;
    /** Seconds. */
    public final int responseTimeout;

    private Configuration(Builder builder) {
        this.recorder = builder.recorder;
        this.keyGen = builder.keyGen;
        this.chunkSize = builder.chunkSize;
        this.connectTimeout = builder.connectTimeout;
        this.responseTimeout = builder.responseTimeout;
    }

    public static class Builder {
        private Recorder recorder;
        private KeyGenerator keyGen;
        private int chunkSize = 64 * 1024;
        private int connectTimeout = 10;
        private int responseTimeout = 60;

        public Builder recorder(Recorder recorder) {
            this.recorder = recorder;
            return this;
        }

        public Builder recorder(Recorder recorder, KeyGenerator keyGen) {
            this.recorder = recorder;
            this.keyGen = keyGen;
            return this;
        }

        public Builder chunkSize(int size) {
            if (size > 0) {
                this.chunkSize = size;
            }
            return this;
        }

        public Builder connectTimeout(int seconds) {
            this.connectTimeout = seconds;
            return this;
        }

        public Builder responseTimeout(int seconds) {
            this.responseTimeout = seconds;
            return this;
        }

        public Configuration build() {
            return new Configuration(this);
        }
    }
}

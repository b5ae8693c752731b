/*
 * Stand-in for the Qiniu Android upload SDK (com.qiniu.android.storage.UpCancellationSignal):
 * polled while the file is being sent; true stops the upload.
 */
package com.qiniu.android.storage;

public interface UpCancellationSignal {
    boolean isCancelled();
}

/*
 * Stand-in for the Qiniu Android upload SDK (com.qiniu.android.storage.UploadOptions): optional
 * settings of one upload.
 */
package com.qiniu.android.storage;

import java.util.HashMap;
import java.util.Map;

public final class UploadOptions {

    /** Extra variables; those named "x:..." are sent along with the upload. */
    public final Map<String, String> params;
    /** Content type of the file; empty or null means application/octet-stream. */
    public final String mimeType;
    /** When true the file's CRC32 is sent for the server to check. */
    public final boolean checkCrc;
    public final UpProgressHandler progressHandler;
    public final UpCancellationSignal cancellationSignal;

    public UploadOptions(Map<String, String> params, String mimeType, boolean checkCrc,
                         UpProgressHandler progressHandler, UpCancellationSignal cancellationSignal) {
        // Every entry is copied, unlike the Qiniu SDK's UploadOptions, which keeps only "x:" keys
        // with non-empty values.
        this.params = params != null ? new HashMap<>(params) : new HashMap<String, String>();
        this.mimeType = mimeType == null || mimeType.trim().isEmpty() ? "application/octet-stream" : mimeType.trim();
        this.checkCrc = checkCrc;
        this.progressHandler = progressHandler;
        this.cancellationSignal = cancellationSignal;
    }

    public static UploadOptions defaultOptions() {
        return new UploadOptions(null, null, false, null, null);
    }
}

/*
 * Stand-in for the Qiniu Android upload SDK's result type (com.qiniu.android.http.ResponseInfo).
 * statusCode is the HTTP status of the upload request to the app's server replacement, or one of
 * the negative codes below for uploads that never got an answer.
 */
package com.qiniu.android.http;

import java.util.Locale;

public final class ResponseInfo {

    public static final int NetworkError = -1;
    public static final int Cancelled = -2;
    public static final int InvalidFile = -3;
    public static final int InvalidArgument = -4;
    public static final int InvalidToken = -5;
    public static final int ZeroSizeFile = -6;

    public final int statusCode;
    /** What went wrong (the server's answer for HTTP errors), or null. */
    public final String error;
    public final String host;
    /** Seconds the upload took. */
    public final double duration;
    /** Bytes sent. */
    public final long sent;

    public ResponseInfo(int statusCode, String error, String host, double duration, long sent) {
        this.statusCode = statusCode;
        this.error = error;
        this.host = host;
        this.duration = duration;
        this.sent = sent;
    }

    public static ResponseInfo cancelled(String host, double duration, long sent) {
        return new ResponseInfo(Cancelled, "cancelled by user", host, duration, sent);
    }

    public static ResponseInfo invalidArgument(String message) {
        return new ResponseInfo(InvalidArgument, message, null, 0, 0);
    }

    public boolean isOK() {
        return statusCode == 200;
    }

    public boolean isCancelled() {
        return statusCode == Cancelled;
    }

    public boolean isNetworkBroken() {
        return statusCode == NetworkError;
    }

    public boolean isServerError() {
        return statusCode >= 500 && statusCode < 600;
    }

    @Override
    public String toString() {
        return String.format(Locale.US, "{ResponseInfo: status:%d, host:%s, duration:%.3f s, sent:%d, error:%s}",
                statusCode, host, duration, sent, error);
    }
}

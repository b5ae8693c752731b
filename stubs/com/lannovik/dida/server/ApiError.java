/*
 * Stand-in for the app's own server (a small in-memory replacement for tests and tries).
 * The real server cannot be had; this one answers the app's REST calls on 127.0.0.1.
 */
package com.lannovik.dida.server;

/** A failure answered with an HTTP status (400/401/403/404/500) and a small JSON body. */
public class ApiError extends RuntimeException {
    private static final long serialVersionUID = 1L;
    public final int status;

    public ApiError(int status, String message) {
        super(message);
        this.status = status;
    }

    public static ApiError badRequest(String message) { return new ApiError(400, message); }
    public static ApiError unauthorized(String message) { return new ApiError(401, message); }
    public static ApiError forbidden(String message) { return new ApiError(403, message); }
    public static ApiError notFound(String message) { return new ApiError(404, message); }
}

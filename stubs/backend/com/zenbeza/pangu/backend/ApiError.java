// Stand-in for the app's backend server, for local runs and tests: an app-level error (code + message).
package com.zenbeza.pangu.backend;

public class ApiError extends RuntimeException {
    public final int code;

    public ApiError(int code, String msg) {
        super(msg);
        this.code = code;
    }

    /** A business rule refused the request (code 500, shown to the user as a toast). */
    public static ApiError fail(String msg) {
        return new ApiError(500, msg);
    }
}

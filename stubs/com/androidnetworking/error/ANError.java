/* Part of the networking stand-in (see com.androidnetworking.AndroidNetworking). */
package com.androidnetworking.error;

public class ANError extends Exception {
    private final String errorBody;

    /** message says what failed; errorBody is the server's reply, or the failure when none came. */
    public ANError(String message, String errorBody) {
        super(message);
        this.errorBody = errorBody;
    }

    public String getErrorBody() {
        return errorBody;
    }
}

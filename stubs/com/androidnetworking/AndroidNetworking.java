/*
 * Stand-in for the networking library the app was written against (not served by any registry):
 * a small working replacement with only the members the app calls. Requests run on background
 * threads over the JDK's HttpURLConnection; every callback is delivered on the main thread.
 */
package com.androidnetworking;

import android.content.Context;

import com.androidnetworking.common.ANRequest;

public class AndroidNetworking {

    public static void initialize(Context context) {
    }

    /** A form-encoded POST; its reply body goes to getAsString's listener. */
    public static ANRequest.PostRequestBuilder post(String url) {
        return new ANRequest.PostRequestBuilder(url);
    }

    /** A GET whose body is written to dirPath/fileName. */
    public static ANRequest.DownloadBuilder download(String url, String dirPath, String fileName) {
        return new ANRequest.DownloadBuilder(url, dirPath, fileName);
    }

    public static boolean isRequestRunning(Object tag) {
        return ANRequest.isRunning(tag);
    }

    /** Requests with this tag that are still running deliver no callback. */
    public static void cancel(Object tag) {
        ANRequest.cancel(tag);
    }
}

/* Part of the networking stand-in (see com.androidnetworking.AndroidNetworking). */
package com.androidnetworking.interfaces;

public interface DownloadProgressListener {
    void onProgress(long bytesDownloaded, long totalBytes);
}

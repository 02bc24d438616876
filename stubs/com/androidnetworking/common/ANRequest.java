/* Part of the networking stand-in (see com.androidnetworking.AndroidNetworking). */
package com.androidnetworking.common;

import android.os.Handler;
import android.os.Looper;

import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.DownloadListener;
import com.androidnetworking.interfaces.DownloadProgressListener;
import com.androidnetworking.interfaces.StringRequestListener;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ANRequest {
    private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(4, r -> {
        Thread t = new Thread(r, "networking");
        t.setDaemon(true);
        return t;
    });
    private static final List<ANRequest> RUNNING = new ArrayList<>();

    private final String url;
    private final Map<String, String> body;
    private final String dirPath;
    private final String fileName;
    private final Object tag;
    private volatile boolean cancelled;
    private DownloadProgressListener progressListener;

    private ANRequest(String url, Map<String, String> body, String dirPath, String fileName, Object tag) {
        this.url = url;
        this.body = body;
        this.dirPath = dirPath;
        this.fileName = fileName;
        this.tag = tag;
    }

    public static class PostRequestBuilder {
        private final String url;
        private final Map<String, String> body = new LinkedHashMap<>();
        private Object tag;

        public PostRequestBuilder(String url) {
            this.url = url;
        }

        public PostRequestBuilder addBodyParameter(String key, String value) {
            body.put(key, value == null ? "" : value);
            return this;
        }

        public PostRequestBuilder setTag(Object tag) {
            this.tag = tag;
            return this;
        }

        /**
         * The priority is ignored here and every request goes to the same pool of four threads in
         * the order it was submitted, whereas the real library uses the priority to order its
         * queued requests.
         */
        public PostRequestBuilder setPriority(Priority priority) {
            return this;
        }

        public ANRequest build() {
            return new ANRequest(url, body, null, null, tag);
        }
    }

    public static class DownloadBuilder {
        private final String url;
        private final String dirPath;
        private final String fileName;
        private Object tag;

        public DownloadBuilder(String url, String dirPath, String fileName) {
            this.url = url;
            this.dirPath = dirPath;
            this.fileName = fileName;
        }

        public DownloadBuilder setTag(Object tag) {
            this.tag = tag;
            return this;
        }

        /**
         * The priority is ignored here, as in PostRequestBuilder, whereas the real library uses it
         * to order queued downloads.
         */
        public DownloadBuilder setPriority(Priority priority) {
            return this;
        }

        public ANRequest build() {
            return new ANRequest(url, null, dirPath, fileName, tag);
        }
    }

    public void getAsString(final StringRequestListener listener) {
        run(new Call() {
            public Runnable call() throws Exception {
                byte[] form = encode(body).getBytes(StandardCharsets.UTF_8);
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(form);
                }
                final String reply = read(connection);
                return () -> listener.onResponse(reply);
            }

            public void fail(ANError error) {
                listener.onError(error);
            }
        });
    }

    public ANRequest setDownloadProgressListener(DownloadProgressListener listener) {
        this.progressListener = listener;
        return this;
    }

    public void startDownload(final DownloadListener listener) {
        run(new Call() {
            public Runnable call() throws Exception {
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                if (connection.getResponseCode() >= 400) {
                    read(connection);
                }
                final long total = connection.getContentLengthLong();
                File file = new File(dirPath, fileName);
                long done = 0;
                try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                    byte[] buffer = new byte[8192];
                    for (int n; (n = in.read(buffer)) != -1; ) {
                        out.write(buffer, 0, n);
                        done += n;
                        final long sofar = done;
                        if (progressListener != null) {
                            deliver(() -> progressListener.onProgress(sofar, total));
                        }
                    }
                } catch (IOException e) {
                    file.delete();
                    throw e;
                }
                return listener::onDownloadComplete;
            }

            public void fail(ANError error) {
                listener.onError(error);
            }
        });
    }

    public static boolean isRunning(Object tag) {
        synchronized (RUNNING) {
            for (ANRequest request : RUNNING) {
                if (tag.equals(request.tag)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Cancelling only sets a flag that stops callbacks still waiting on the main thread from
     * running. The worker goes on to finish the request, so a download still writes its file, and
     * the listener then hears nothing at all. The real library instead aborts the network call
     * that is in progress.
     */
    public static void cancel(Object tag) {
        synchronized (RUNNING) {
            for (ANRequest request : RUNNING) {
                if (tag.equals(request.tag)) {
                    request.cancelled = true;
                }
            }
        }
    }

    private interface Call {
        /** Does the request on a worker thread and gives back the success callback. */
        Runnable call() throws Exception;

        void fail(ANError error);
    }

    private void run(final Call call) {
        synchronized (RUNNING) {
            RUNNING.add(this);
        }
        EXECUTOR.execute(() -> {
            Runnable outcome;
            try {
                outcome = call.call();
            } catch (ANError e) {
                outcome = () -> call.fail(e);
            } catch (Exception e) {
                outcome = () -> call.fail(new ANError(e.toString(), e.toString()));
            }
            synchronized (RUNNING) {
                RUNNING.remove(this);
            }
            deliver(outcome);
        });
    }

    private void deliver(final Runnable callback) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (!cancelled) {
                callback.run();
            }
        });
    }

    /** The reply body; a status of 400 or more is thrown as an ANError carrying that body. */
    private static String read(HttpURLConnection connection) throws IOException, ANError {
        int status = connection.getResponseCode();
        InputStream in = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        if (in != null) {
            try (InputStream stream = in) {
                stream.transferTo(bytes);
            }
        }
        String text = bytes.toString(StandardCharsets.UTF_8);
        if (status >= 400) {
            throw new ANError("HTTP " + status, text);
        }
        return text;
    }

    private static String encode(Map<String, String> form) {
        StringBuilder encoded = new StringBuilder();
        for (Map.Entry<String, String> field : form.entrySet()) {
            if (encoded.length() > 0) {
                encoded.append('&');
            }
            encoded.append(URLEncoder.encode(field.getKey(), StandardCharsets.UTF_8))
                    .append('=')
                    .append(URLEncoder.encode(field.getValue(), StandardCharsets.UTF_8));
        }
        return encoded.toString();
    }
}

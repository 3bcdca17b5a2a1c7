/*
 * post builds the target from serverUrl plus the URL's path, then queues the request on a
 * three-thread daemon pool. The worker writes the JSON body, reads the status and then the success
 * or error body, and posts exactly one callback to the main looper through mainHandler. configure
 * must run before the first post, because both serverUrl and mainHandler are set only there. The
 * connection is disconnected in finally whatever the outcome.
 */
package com.melvilio.util.http;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.melvilio.pay.R;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Posts JSON to the server named by the string resource server_url. Each URL keeps only its path,
 * e.g. "https://host.example/User/Login" goes to server_url + "User/Login". The request runs on a
 * background thread; the callback always runs later on the main thread.
 */
public class HttpHelper {

    public interface Callback {
        /** HTTP status 2xx. */
        void onSuccess(int statusCode, String body);

        /** Any other status (body as sent), or statusCode 0 when no answer came (error set). */
        void onFailure(int statusCode, String body, Throwable error);
    }

    /**
     * Applied separately to connecting and to reading, so each of those steps may wait up to 10
     * seconds before the request fails.
     */
    private static final int TIMEOUT_MILLIS = 10 * 1000;

    /**
     * Empty until configure runs; a post before that would target the bare path.
     */
    private static String serverUrl = "";

    private static Handler mainHandler;

    /**
     * At most three requests run at once, and further ones wait in the executor's queue. Daemon
     * threads do not keep the JVM alive at exit.
     */
    private static final ExecutorService executor = Executors.newFixedThreadPool(3, new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "HttpHelper");
            thread.setDaemon(true);
            return thread;
        }
    });

    public static void configure(Context context) {
        serverUrl = context.getString(R.string.server_url);
        mainHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * "https://host.example/a/b" -> "a/b"; a URL without scheme only loses its leading '/'.
     */
    static String pathOf(String url) {
        int scheme = url.indexOf("://");
        if (scheme >= 0) {
            int slash = url.indexOf('/', scheme + 3);
            return slash < 0 ? "" : url.substring(slash + 1);
        }
        return url.startsWith("/") ? url.substring(1) : url;
    }

    public static void post(String url, final String json, final Callback callback) {
        // Computed on the calling thread, so serverUrl is read when post is called, not when the
        // worker runs.
        final String target = serverUrl + pathOf(url);
        executor.execute(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection connection = null;
                try {
                    connection = (HttpURLConnection) new URL(target).openConnection();
                    connection.setConnectTimeout(TIMEOUT_MILLIS);
                    connection.setReadTimeout(TIMEOUT_MILLIS);
                    connection.setRequestMethod("POST");
                    connection.setDoOutput(true);
                    connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                    OutputStream out = connection.getOutputStream();
                    // The body is encoded as UTF-8, matching the charset declared in Content-Type.
                    out.write(json.getBytes("UTF-8"));
                    out.close();

                    final int status = connection.getResponseCode();
                    // Only 2xx counts as success; any other status goes to onFailure together with
                    // the server's body.
                    final boolean ok = status >= 200 && status < 300;
                    // If getResponseCode or the read throws IOException, the catch below reports
                    // status 0. A null error stream makes read return null, so onFailure gets a
                    // null body.
                    final String body = read(ok ? connection.getInputStream() : connection.getErrorStream());
                    // The body is read here on the worker thread; only the callback itself runs on
                    // the main thread.
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (ok) {
                                callback.onSuccess(status, body);
                            } else {
                                callback.onFailure(status, body, new IOException("HTTP " + status));
                            }
                        }
                    });
                } catch (final IOException e) {
                    // Catches failures while connecting, writing or reading, including timeouts. e
                    // is final so the posted runnable can hand it on.
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onFailure(0, null, e);
                        }
                    });
                } finally {
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
            }
        });
    }

    /**
     * Reads the stream to its end in 4 KB chunks and decodes it as UTF-8. The stream is closed
     * even when a read fails, and a null stream gives null.
     */
    private static String read(InputStream in) throws IOException {
        if (in == null) {
            return null;
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        try {
            while ((n = in.read(buffer)) != -1) {
                bytes.write(buffer, 0, n);
            }
        } finally {
            in.close();
        }
        // Decoding only after all bytes are in keeps multi-byte characters that were split across
        // chunks intact.
        return bytes.toString("UTF-8");
    }
}

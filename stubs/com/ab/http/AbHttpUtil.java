/*
 * Stand-in for AndBase's AbHttpUtil: asynchronous text GET/POST over HttpURLConnection on a
 * background thread, with the listener called back on the main looper. Requests go to the
 * api.base system property when it is set (see ApiBase).
 */
package com.ab.http;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class AbHttpUtil {

    private static final String TAG = "AbHttpUtil";
    private static final int TIMEOUT = 30000;
    private static AbHttpUtil instance;

    private final ExecutorService executor = Executors.newCachedThreadPool(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, TAG);
            t.setDaemon(true);
            return t;
        }
    });
    private volatile boolean debug;

    public static synchronized AbHttpUtil getInstance(Context context) {
        if (instance == null) {
            instance = new AbHttpUtil();
        }
        return instance;
    }

    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    public void get(String url, AbStringHttpResponseListener listener) {
        request("GET", url, null, listener);
    }

    public void post(String url, AbStringHttpResponseListener listener) {
        post(url, null, listener);
    }

    /** Sends the params url-encoded (UTF-8) as the request body. */
    public void post(String url, AbRequestParams params, AbStringHttpResponseListener listener) {
        request("POST", url, params == null ? "" : params.encode(), listener);
    }

    private void request(final String method, final String url, final String body,
                         final AbStringHttpResponseListener listener) {
        final Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onStart();
            }
        });
        executor.execute(new Runnable() {
            @Override
            public void run() {
                int code = 0;
                String content;
                Throwable error = null;
                try {
                    if (debug) {
                        Log.d(TAG, method + " " + ApiBase.rewrite(url));
                    }
                    HttpURLConnection conn = ApiBase.open(url, TIMEOUT);
                    conn.setRequestMethod(method);
                    if (body != null) {
                        conn.setDoOutput(true);
                        conn.setRequestProperty("Content-Type",
                                "application/x-www-form-urlencoded; charset=UTF-8");
                        OutputStream out = conn.getOutputStream();
                        out.write(body.getBytes(StandardCharsets.UTF_8));
                        out.close();
                    }
                    code = conn.getResponseCode();
                    InputStream in = code >= 400 ? conn.getErrorStream() : conn.getInputStream();
                    content = ApiBase.read(in);
                    conn.disconnect();
                    if (code < 200 || code >= 300) {
                        error = new IOException("HTTP " + code);
                    }
                    if (debug) {
                        Log.d(TAG, code + " " + content);
                    }
                } catch (IOException e) {
                    error = e;
                    content = String.valueOf(e.getMessage());
                }
                final int statusCode = code;
                final String result = content;
                final Throwable failure = error;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (failure == null) {
                                listener.onSuccess(statusCode, result);
                            } else {
                                listener.onFailure(statusCode, result, failure);
                            }
                        } finally {
                            listener.onFinish();
                        }
                    }
                });
            }
        });
    }
}

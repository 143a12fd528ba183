/*
 * Stand-in for xUtils 2's HttpUtils: sends a request with the
 * multipart body of its RequestParams over HttpURLConnection on a background thread and calls the
 * RequestCallBack on the main looper. The URL goes through com.ab.http.ApiBase, so the api.base
 * system property points it at the local back-end replacement like AbHttpUtil.
 */
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.ab.http.ApiBase;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.http.client.multipart.MultipartEntity;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;

/**
 * Unlike xUtils, whose send returns a handler that can cancel the request, this send returns
 * nothing and starts one new daemon thread for each call, so a request cannot be stopped once
 * sent.
 */
public class HttpUtils {

    private int timeout = 15000;

    public void configTimeout(int timeout) {
        this.timeout = timeout;
    }

    /**
     * Only a String callback is accepted here, while the xUtils send is generic over the
     * callback's result type.
     */
    public void send(final HttpRequest.HttpMethod method, final String url, final RequestParams params,
                     final RequestCallBack<String> callBack) {
        final Handler handler = new Handler(Looper.getMainLooper());
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                ResponseInfo<String> info = null;
                HttpException error = null;
                try {
                    HttpURLConnection conn = ApiBase.open(url, timeout);
                    conn.setRequestMethod(method.name());
                    MultipartEntity entity = params == null ? null : params.getBodyEntity();
                    if (entity != null) {
                        conn.setDoOutput(true);
                        conn.setRequestProperty("Content-Type", entity.getContentType());
                        OutputStream out = conn.getOutputStream();
                        entity.writeTo(out);
                        out.close();
                    }
                    int code = conn.getResponseCode();
                    String content = ApiBase.read(code >= 400 ? conn.getErrorStream() : conn.getInputStream());
                    conn.disconnect();
                    if (code >= 200 && code < 300) {
                        info = new ResponseInfo<String>(code, content);
                    } else {
                        error = new HttpException(code, content, null);
                    }
                } catch (IOException e) {
                    error = new HttpException(0, e.getMessage(), e);
                }
                final ResponseInfo<String> result = info;
                final HttpException failure = error;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (failure == null) {
                            callBack.onSuccess(result);
                        } else {
                            callBack.onFailure(failure, failure.getMessage());
                        }
                    }
                });
            }
        }, "HttpUtils");
        thread.setDaemon(true);
        thread.start();
    }
}

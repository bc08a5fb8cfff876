/*
 * Posts a form to a URL on OkHttp's background threads and hands the outcome to a CallBackUtil on
 * the main thread: the body text goes to onResponse on a 2xx reply, and an exception goes to
 * onFailure on a transport error, a non-2xx status or a failed body read. Each request ends in one
 * of the two calls.
 */
package com.jc.http.util;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Form POSTs over one shared OkHttpClient.
 */
public class OkhttpUtil {
    /**
     * Shared by every request, so they reuse one connection pool and dispatcher.
     */
    private static final OkHttpClient client = new OkHttpClient();

    /**
     * Sends params as an application/x-www-form-urlencoded body; entries with a null value are
     * left out. Returns at once; the callback runs later on the main thread.
     */
    public static void okHttpPost(String url, Map<String, String> params, final CallBackUtil callBack) {
        FormBody.Builder builder = new FormBody.Builder();
        // params must not be null.
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (entry.getValue() != null) {
                builder.add(entry.getKey(), entry.getValue());
            }
        }
        Request request = new Request.Builder().url(url).post(builder.build()).build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                failure(call, e, callBack);
            }

            @Override
            public void onResponse(Call call, Response response) {
                final String body;
                try {
                    // A non-2xx reply becomes an IOException such as "HTTP 404 Not Found" and goes
                    // to onFailure; onResponse is not called.
                    if (!response.isSuccessful()) {
                        failure(call, new IOException("HTTP " + response.code() + " " + response.message()), callBack);
                        return;
                    }
                    // The whole body is read here, off the main thread, so the callback gets a
                    // finished String; the callback's type must accept a String, as CallBackString
                    // does.
                    body = response.body().string();
                } catch (IOException e) {
                    failure(call, e, callBack);
                    return;
                } finally {
                    // Runs on every path, both early returns included, so the response is always
                    // released.
                    response.close();
                }
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        callBack.onResponse(body);
                    }
                });
            }
        });
    }

    private static void failure(final Call call, final Exception e, final CallBackUtil callBack) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callBack.onFailure(call, e);
            }
        });
    }
}

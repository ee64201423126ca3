/*
 * Sends asynchronous GET requests through one shared OkHttpClient, so every call reuses its
 * connection pool and threads; the result reaches only the callback.
 */
package cn.norrovia.utils;

import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;

public class ULOkhttpUtils {

    private static final OkHttpClient client = new OkHttpClient();

    /** Sends a GET request; the callback runs on OkHttp's own thread. */
    public static void doGet(String url, Callback callback) {
        client.newCall(new Request.Builder().url(url).get().build()).enqueue(callback);
    }
}

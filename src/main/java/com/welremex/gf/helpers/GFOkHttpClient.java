/*
 * Sends a JSON body by POST on one OkHttp client shared by all instances and reports the outcome
 * to a callback on the main thread. OkHttp calls back on its own thread, and each path ends in
 * exactly one handler post: onSuccess with the body text, or onFailure with the response (null
 * when none came) and the cause.
 */
package com.welremex.gf.helpers;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Posts JSON to the API and hands the answer back on the main thread.
 */
public class GFOkHttpClient {

    public interface GFOkHttpClientCallback {
        void onSuccess(String response);

        void onFailure(Response response, Throwable throwable);
    }

    /**
     * Sent as the request body's content type.
     */
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    /**
     * Static, so every instance shares one connection pool and dispatcher.
     */
    private static final OkHttpClient client = new OkHttpClient();

    private final Handler handler = new Handler(Looper.getMainLooper());

    public static GFOkHttpClient with(Context context) {
        return new GFOkHttpClient();
    }

    public void post(String url, String json, final GFOkHttpClientCallback callback) {
        Request request = new Request.Builder()
                .url(url)
                .post(RequestBody.create(JSON, json))
                .build();

        // enqueue returns at once; the methods below run later on an OkHttp worker thread.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                deliverFailure(callback, null, e);
            }

            @Override
            public void onResponse(Call call, final Response response) {
                // Any status outside 200 to 299 becomes a failure carrying the response, e.g. 500
                // gives "Unexpected HTTP code 500".
                if (!response.isSuccessful()) {
                    deliverFailure(callback, response, new IOException("Unexpected HTTP code " + response.code()));
                    return;
                }

                try {
                    // The body is read here, off the main thread, because string() does blocking
                    // I/O and the body can be read only once.
                    final String body = response.body().string();
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onSuccess(body);
                        }
                    });
                } catch (IOException e) {
                    // A read error still reaches the caller through onFailure on the main thread.
                    deliverFailure(callback, response, e);
                }
            }
        });
    }

    /**
     * Posting keeps failures on the main thread like successes, so callbacks may touch views.
     */
    private void deliverFailure(final GFOkHttpClientCallback callback, final Response response, final Throwable throwable) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                callback.onFailure(response, throwable);
            }
        });
    }
}

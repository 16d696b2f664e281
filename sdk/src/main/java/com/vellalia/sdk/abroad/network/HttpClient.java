/*
 * Sends JSON POST requests through one shared OkHttp client and hands each outcome back on the
 * main thread. getInstance builds the single instance from the application context. postJson
 * optionally rewrites the host, attaches headers and enqueues the call. It then routes the outcome
 * through deliverResult or deliverError, which post to a Handler on the main looper. Only HTTP 2xx
 * responses count as success, and their body text is passed on unparsed.
 */
package com.vellalia.sdk.abroad.network;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import okio.Buffer;

public class HttpClient {

    /**
     * System property that, when set (e.g. "http://127.0.0.1:8080"), replaces the scheme and host
     * of every request's URL. Unset by default.
     */
    public static final String SERVER_PROPERTY = "leyo.server";

    /**
     * Volatile so the double-checked locking in getInstance publishes a fully built client to
     * other threads.
     */
    private static volatile HttpClient instance;
    private OkHttpClient client;
    /**
     * Bound to the main looper, so the callbacks given to postJson run on the main thread and not
     * on OkHttp's worker thread.
     */
    private Handler mainHandler;

    public interface ResultCallback<T> {
        void onSuccess(T result);

        void onFailure(String error);
    }

    private HttpClient(Context context) {
        client = new OkHttpClient()
                .newBuilder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(15, TimeUnit.SECONDS)
                .writeTimeout(15, TimeUnit.SECONDS)
                .build();

        mainHandler = new Handler(context.getMainLooper());
    }

    /**
     * The first call's context decides the looper, and contexts passed later are ignored; taking
     * the application context keeps the singleton from holding a shorter-lived context such as an
     * Activity.
     */
    public static HttpClient getInstance(Context context) {
        if (instance == null) {
            synchronized (HttpClient.class) {
                if (instance == null) {
                    instance = new HttpClient(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    /**
     * Returns at once with the enqueued Call, which the caller can cancel; the outcome arrives
     * later through callback on the main thread.
     */
    public <T> Call postJson(
            String url,
            String jsonParam,
            HashMap<String, String> headers,
            ResultCallback<T> callback
    ) {
        MediaType JSON = MediaType.parse("application/json; charset=utf-8");
        RequestBody body = RequestBody.create(JSON, jsonParam);

        String server = System.getProperty(SERVER_PROPERTY);
        if (!TextUtils.isEmpty(server)) {
            url = url.replaceFirst("^https?://[^/]+", server);
        }

        Request.Builder builder = new Request.Builder();
        // With null headers the request carries only what OkHttp adds itself.
        if (headers != null)
            builder.headers(toHeaders(headers));
        Request request = builder
                .url(url)
                .post(body)
                .build();
        //debug
        logRequest(url, request);

        Call call = client.newCall(request);

        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Network errors, cancellation and timeouts (15 seconds each for connect, read and
                // write) land here; the message passed on may be null.
                deliverError(e.getMessage(), callback);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful()) {
                    String json = response.body().string();
                    //The generic type in the parsed method indicates that the return type is specified for the callback
                    T result = (T) json;
                    deliverResult(result, callback);
                } else {
                    // For a non-2xx status the error is the response's summary text, not its body.
                    deliverError(response.toString(), callback);
                }
            }
        });
        return call;
    }

    private Headers toHeaders(HashMap<String, String> headers) {
        Headers.Builder headersbuilder = new Headers.Builder();
        Set<String> keys = headers.keySet();
        for (String key : keys) {
            try {
                String value = headers.get(key);
                // Null or empty values become an empty header value; other values are URL-encoded
                // and then decoded straight back before being added.
                value = TextUtils.isEmpty(value) ? "" : URLEncoder.encode(value, "utf-8");
                headersbuilder.add(key, URLDecoder.decode(value, "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        return headersbuilder.build();
    }

    private void logRequest(String url, Request request) {
        Headers headerInfo = request.headers();
        final int size = headerInfo.size();
        StringBuilder headerStr = new StringBuilder();
        for (int i = 0; i < size; i++) {
            String name = headerInfo.name(i);
            String value = headerInfo.value(i);
            headerStr.append("[").append(name).append(" , ").append(value).append("]\n");
        }
        try {
            RequestBody rBody = request.newBuilder().build().body();
            Buffer buffer = new Buffer();
            rBody.writeTo(buffer);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private <T> void deliverResult(final T result, final ResultCallback<T> callback) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // With a null callback the result is dropped without notice.
                if (callback != null) {
                    callback.onSuccess(result);
                }
            }
        });
    }

    private <T> void deliverError(final String error, final ResultCallback<T> callback) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onFailure(error);
                }
            }
        });
    }
}

/*
 * getInstance creates the one manager lazily, with double-checked locking on a volatile field. get
 * and post build a request. If building fails, for example on a malformed URL, the error goes to
 * the callback instead of being thrown. enqueue runs the call on the client's threads and posts
 * every outcome through a Handler on the main looper. Each request therefore ends in one callback
 * call.
 */
package com.sellalia.update.http;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Asynchronous HTTP GET and JSON POST on one shared client. A reply other than 2xx, or a
 * connection error, reaches onFailure; the body of a 2xx reply reaches onSuccess.
 */
public final class OkHttpRequestManager {

    private static final MediaType JSON = MediaType.get("application/json; charset=utf-8");
    private static final long TIMEOUT_SECONDS = 10;

    /**
     * volatile makes a thread that sees a non-null instance also see it fully built.
     */
    private static volatile OkHttpRequestManager instance;

    /**
     * One client serves every request, so connections and threads are shared. Connect, read and
     * write each time out after TIMEOUT_SECONDS.
     */
    private final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
            .readTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
            .writeTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
            .build();

    private OkHttpRequestManager() {
    }

    public static OkHttpRequestManager getInstance() {
        if (instance == null) {
            synchronized (OkHttpRequestManager.class) {
                if (instance == null) {
                    instance = new OkHttpRequestManager();
                }
            }
        }
        return instance;
    }

    /**
     * GET url; the callback runs on the main thread of the context.
     */
    public void get(String url, IRequestCallback callback, Context context) {
        // The context is used only for its main looper; a null context falls back to the process
        // main looper.
        Handler handler = new Handler(context == null ? Looper.getMainLooper() : context.getMainLooper());
        Request request;
        try {
            request = new Request.Builder().url(url).get().build();
        } catch (RuntimeException e) {
            fail(handler, callback, e);
            return;
        }
        enqueue(request, handler, callback);
    }

    /**
     * POST the JSON text to url.
     */
    public void post(String url, String json, IRequestCallback callback) {
        Handler handler = new Handler(Looper.getMainLooper());
        Request request;
        try {
            // The text is sent with the JSON media type declared at the top, which names UTF-8.
            request = new Request.Builder().url(url).post(RequestBody.create(JSON, json)).build();
        } catch (RuntimeException e) {
            fail(handler, callback, e);
            return;
        }
        enqueue(request, handler, callback);
    }

    private void enqueue(Request request, Handler handler, IRequestCallback callback) {
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                fail(handler, callback, e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                // The try block closes the body on every path, including non-2xx replies.
                try (ResponseBody body = response.body()) {
                    if (!response.isSuccessful()) {
                        // A non-2xx status becomes an IOException whose message is "HTTP", the
                        // code and the request URL.
                        fail(handler, callback, new IOException("HTTP " + response.code() + " " + request.url()));
                        return;
                    }
                    // The body is read here on the client thread while it is still open; a null
                    // body counts as empty text.
                    String text = body == null ? "" : body.string();
                    handler.post(() -> callback.onSuccess(text));
                } catch (IOException e) {
                    fail(handler, callback, e);
                }
            }
        });
    }

    private static void fail(Handler handler, IRequestCallback callback, Throwable throwable) {
        handler.post(() -> callback.onFailure(throwable));
    }
}

package com.sellalia.update.http;

/**
 * Result of an HTTP request, delivered on the main thread.
 */
public interface IRequestCallback {

    void onSuccess(String response);

    void onFailure(Throwable throwable);
}

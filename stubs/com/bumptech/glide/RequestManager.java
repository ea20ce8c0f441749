// Stand-in for com.bumptech.glide.RequestManager (Glide 4, not served by Maven Central).
package com.bumptech.glide;

/**
 * Starts image requests.
 */
public class RequestManager {

    RequestManager() {
    }

    public RequestBuilder load(String url) {
        return new RequestBuilder(url);
    }
}

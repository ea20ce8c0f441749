// Stand-in for com.bumptech.glide.Glide (Glide 4, not served by Maven Central).
package com.bumptech.glide;

import android.content.Context;

/**
 * Image loading entry: Glide.with(context).load(url).into(imageView).
 */
public final class Glide {

    private Glide() {
    }

    public static RequestManager with(Context context) {
        return new RequestManager();
    }
}

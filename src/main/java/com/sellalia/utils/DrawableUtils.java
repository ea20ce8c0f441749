package com.sellalia.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

/**
 * Compound drawables of a TextView from resource ids.
 */
public final class DrawableUtils {

    private DrawableUtils() {
    }

    /**
     * Sets the left, top, right and bottom drawables at their intrinsic size; an id of 0 leaves
     * that side empty.
     */
    public static void setAroundDrawable(Context context, TextView textView, int left, int top, int right, int bottom) {
        textView.setCompoundDrawablesWithIntrinsicBounds(load(context, left), load(context, top),
                load(context, right), load(context, bottom));
    }

    private static Drawable load(Context context, int resId) {
        return resId == 0 ? null : ContextCompat.getDrawable(context, resId);
    }
}

package com.sellalia.utils;

import android.content.Context;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * Sets a text size from a dimension resource, in px, so the size follows the resource as the
 * context (and its font scale) resolves it.
 */
public final class TextSizeUtils {

    private TextSizeUtils() {
    }

    public static void setTextSize(TextView textView, Context context, int dimenId) {
        if (textView == null || context == null) {
            return;
        }
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(dimenId));
    }
}

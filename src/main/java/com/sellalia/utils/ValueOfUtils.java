package com.sellalia.utils;

import android.text.TextUtils;

/**
 * Number parsing that gives 0 instead of throwing.
 */
public final class ValueOfUtils {

    private ValueOfUtils() {
    }

    /**
     * Whole part of the number in the text ("12.0" gives 12); 0 for empty or non-numeric text.
     */
    public static int intValueof(String value) {
        if (TextUtils.isEmpty(value)) {
            return 0;
        }
        try {
            return (int) Double.parseDouble(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}

package com.sellalia.common.view.internal;

/**
 * Small helpers for the pull-to-refresh views and their callers.
 */
public final class Utils {

    private Utils() {
    }

    /**
     * The largest value of a non-empty array.
     */
    public static int getMax(int[] values) {
        int max = values[0];
        for (int value : values) {
            if (value > max) {
                max = value;
            }
        }
        return max;
    }
}

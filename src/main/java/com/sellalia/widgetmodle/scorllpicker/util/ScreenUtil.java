package com.sellalia.widgetmodle.scorllpicker.util;

import android.content.res.Resources;

/**
 * Screen size conversions that need no Context: they use the system display metrics.
 */
public final class ScreenUtil {

    private ScreenUtil() {
    }

    /**
     * dp to whole px, rounded.
     */
    public static int dp2px(float dpValue) {
        final float scale = Resources.getSystem().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }
}

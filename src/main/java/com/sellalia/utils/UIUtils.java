package com.sellalia.utils;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.TypedArray;

import java.lang.reflect.Field;
import java.util.Arrays;

/**
 * Work-around for Android 8.0, which throws when a translucent or floating activity requests a
 * fixed orientation.
 */
public final class UIUtils {

    private UIUtils() {
    }

    /**
     * True when the activity's theme makes its window translucent or floating.
     */
    public static boolean isTranslucentOrFloating(Activity activity) {
        if (activity == null) {
            return false;
        }
        // obtainStyledAttributes needs the attribute ids in ascending order.
        int[] attrs = {android.R.attr.windowIsTranslucent, android.R.attr.windowIsFloating};
        Arrays.sort(attrs);
        TypedArray ta = activity.obtainStyledAttributes(attrs);
        try {
            return ta.getBoolean(0, false) || ta.getBoolean(1, false);
        } finally {
            ta.recycle();
        }
    }

    /**
     * Clears the requested orientation in the activity's ActivityInfo; returns whether that
     * worked.
     */
    public static boolean fixOrientation(Activity activity) {
        try {
            Field field = Activity.class.getDeclaredField("mActivityInfo");
            field.setAccessible(true);
            ActivityInfo info = (ActivityInfo) field.get(activity);
            if (info == null) {
                return false;
            }
            info.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
            return true;
        } catch (Exception e) {
            L.e("UIUtils", "fixOrientation: " + e.getMessage());
            return false;
        }
    }
}

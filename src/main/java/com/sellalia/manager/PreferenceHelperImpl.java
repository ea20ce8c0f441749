package com.sellalia.manager;

import android.content.Context;

import com.sellalia.utils.SPUtils;

/**
 * Preferences of the data layer (the app's "ql_data" store).
 */
public class PreferenceHelperImpl {

    private final SPUtils spUtils;

    public PreferenceHelperImpl(Context context) {
        spUtils = SPUtils.getInstance(context);
    }
}

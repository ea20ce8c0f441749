package com.sellalia.utils;

import android.app.Activity;
import android.content.Intent;

import com.google.gson.Gson;
import com.sellalia.common.bean.ZxStockInfo;
import com.sellalia.hq.activity.QLTrendKlineActivity;

/**
 * Opening screens from web pages.
 */
public final class PageSwitchUtils {

    private PageSwitchUtils() {
    }

    /**
     * Opens the quote detail of a security: like a search pick, the security is saved as
     * "hyinfo" and the trend screen reads it from there.
     */
    public static void jumpToStockDetail(Activity activity, String name, String code, int market, int zqlb) {
        if (activity == null) {
            return;
        }
        ZxStockInfo info = new ZxStockInfo();
        info.name = name;
        info.zqdm = code;
        info.market = (byte) market;
        info.zqlb = (byte) zqlb;
        SPUtils.getInstance(activity).putString("hyinfo", new Gson().toJson(info));
        activity.startActivity(new Intent(activity, QLTrendKlineActivity.class));
    }
}

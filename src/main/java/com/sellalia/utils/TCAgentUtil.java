/*
 * Starts a third-party analytics agent and reports page starts to it, reaching the agent's class
 * only by name through reflection. Both public entry points act only when QlMobileApp reports QSID
 * 31 from its mini file and the app is not running as an SDK. init must run first; it picks
 * production or test app and channel IDs by environment.
 */
package com.sellalia.utils;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.sellalia.common.app.QlMobileApp;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * 数据统计工具类
 */

public class TCAgentUtil {

    /**
     * Loaded by name at each call, so if the class is absent the ClassNotFoundException is caught
     * and logged rather than stopping the app.
     */
    private static final String CLASS_NAME = "com.pingan.pad.skyeye.data.TCAgent";

    /**
     * Application初始化
     */
    public static void init(Context context) {
        if(31 == QlMobileApp.getInstance().getQSIDFromMIniFile() && !QlMobileApp.getInstance().isSdk){
            String appid = "";
            String channel = "";
            // Environment 0 selects the production IDs; every other value selects the test IDs.
            if (QlMobileApp.getInstance().environmentName == 0) {
                appid = QlMobileApp.getInstance().mConfigInfo.getTCAgentAppId();
                channel = QlMobileApp.getInstance().mConfigInfo.getTCAgentChannelId();
            } else {
                appid = QlMobileApp.getInstance().mConfigInfo.getTestTCAgentAppId();
                channel = QlMobileApp.getInstance().mConfigInfo.getTestTCAgentChannelId();
            }
            initClass(context, appid, channel);
        }
    }

    private static void initClass(Context context, String appid, String channel) {
        // A null context or an empty app or channel ID skips initialisation silently.
        if (context == null || TextUtils.isEmpty(appid) || TextUtils.isEmpty(channel))
            return;
        try {
            Class tclass = Class.forName(CLASS_NAME);
            Field LOG_ON = tclass.getDeclaredField("LOG_ON");
            LOG_ON.setBoolean(false, false);
            Method init = tclass.getDeclaredMethod("init", Context.class, String.class, String.class);
            init.invoke(tclass, context, appid, channel);
        } catch (Exception e) {
            // Any reflection failure, or an exception thrown inside the agent (arriving wrapped in
            // InvocationTargetException), is only logged, so startup continues.
            L.e(e.getMessage());
        }
    }

    /**
     * 自定义页面跟踪
     */
    public static void onPageStart(Activity activity) {
        if(31 == QlMobileApp.getInstance().getQSIDFromMIniFile() && !QlMobileApp.getInstance().isSdk){
            // The page is named after the activity's simple class name.
            onPageStartClass(activity, activity.getClass().getSimpleName());
        }
    }

    private static void onPageStartClass(Context context, String page) {
        if (context == null || TextUtils.isEmpty(page))
            return;
        try {
            Class tclass = Class.forName(CLASS_NAME);
            Method onPageStart = tclass.getDeclaredMethod("onPageStart", Context.class, String.class);
            onPageStart.invoke(tclass, context, page);
        } catch (Exception e) {
            L.e(e.getMessage());
        }
    }


}

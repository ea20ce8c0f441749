package com.sellalia.router;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.launcher.ARouter;
import com.blankj.utilcode.util.Utils;

import java.util.HashMap;
import java.util.Map;

/**
 * The program's router. Each path the code names maps to its class; an activity path opens by
 * Intent, a fragment path is created with the extras as arguments. Classes are named as strings,
 * so the router builds before the screens it opens. A path without a class here behaves as it
 * does in ARouter: a warning, a toast while ARouter debugging is on, and nothing opened.
 */
public final class ARouterUtils {
    private static final String TAG = "ARouterUtils";

    private static final Map<String, String> ROUTES = new HashMap<>();

    static {
        ROUTES.put("/hq/activity/HybjActivity", "com.sellalia.hq.activity.HybjActivity");
        ROUTES.put("/hq/activity/HybjFiledManageActivity", "com.sellalia.hq.activity.HybjFiledManageActivity");
        ROUTES.put("/hq/activity/ManageZxActivity", "com.sellalia.hq.activity.ManageZxActivity");
        ROUTES.put("/hq/activity/NetworkSpeedActivity", "com.sellalia.hq.activity.NetworkSpeedActivity");
        ROUTES.put("/hq/activity/QLTrendKlineActivity", "com.sellalia.hq.activity.QLTrendKlineActivity");
        ROUTES.put("/hq/activity/QQBDActivity", "com.sellalia.hq.activity.QQBDActivity");
        ROUTES.put("/hq/activity/TxbjActivity", "com.sellalia.hq.activity.TxbjActivity");
        ROUTES.put("/hq/activity/TxbjFiledManageActivity", "com.sellalia.hq.activity.TxbjFiledManageActivity");
        ROUTES.put("/hq/activity/ZxActivity", "com.sellalia.hq.activity.ZxActivity");
        ROUTES.put("/hq/fragment/QLMTxbjFragment", "com.sellalia.hq.fragment.QLMTxbjFragment");
        ROUTES.put("/hq/fragment/QQBDFragment", "com.sellalia.hq.fragment.QQBDFragment");
        ROUTES.put("/hq/fragment/TrendInorderFragment", "com.sellalia.hq.fragment.TrendInorderFragment");
        ROUTES.put("/hq/fragment/ZxFragment", "com.sellalia.hq.fragment.ZxFragment");
        ROUTES.put("/hsstock/activity/GPTransferActivity", "com.sellalia.stock.activity.GPTransferActivity");
        ROUTES.put("/hsstock/activity/LoginForGPActivity", "com.sellalia.stock.activity.LoginForGPActivity");
        ROUTES.put("/hsstock/activity/StockOpenActivity", "com.sellalia.stock.activity.StockOpenActivity");
        ROUTES.put("/hsstock/activity/StockWithdrawActivity", "com.sellalia.stock.activity.StockWithdrawActivity");
        ROUTES.put("/hsstock/fragment/TradeStockFragment", "com.sellalia.stock.fragment.TradeStockFragment");
        ROUTES.put("/options/activity/LockUnlockActivity", "com.brisavex.common.activity.LockUnlockActivity");
        ROUTES.put("/options/activity/LoginForQQActivity", "com.brisavex.common.activity.LoginForQQActivity");
        ROUTES.put("/options/activity/ModfiyPwdActivity", "com.brisavex.common.activity.ModfiyPwdActivity");
        ROUTES.put("/options/activity/MoneyDetailActivity", "com.brisavex.common.activity.MoneyDetailActivity");
        // one screen under two names (GUIDE decision 11): the positions page the trade panes open
        ROUTES.put("/options/activity/OptionsOpenActivity", "com.brisavex.common.activity.OptionsOpenActivityNew");
        ROUTES.put("/options/activity/OptionsQueryActivity", "com.brisavex.common.activity.OptionsQueryActivity");
        ROUTES.put("/options/activity/QLPolicySelectActivity", "com.brisavex.policy.activity.QLPolicySelectActivity");
        ROUTES.put("/options/activity/QLPolicyTradeActivity", "com.brisavex.policy.activity.QLPolicyTradeActivity");
        ROUTES.put("/options/activity/QQTransferActivity", "com.brisavex.common.activity.QQTransferActivity");
        ROUTES.put("/options/activity/SearchTransferActivity", "com.brisavex.common.activity.SearchTransferActivity");
        // the options trade page: the trade screen on its options pane
        ROUTES.put("/options/activity/TradeOptionsActivity", "com.sellalia.main.activity.TradeActivity");
        ROUTES.put("/options/fragment/TradeOptionsFragment", "com.brisavex.common.fragment.TradeOptionsFragment");
        ROUTES.put("/options/fragment/TradeOptionsFragment_HuaRong", "com.brisavex.common.fragment.TradeOptionsFragment_HuaRong");
    }

    /**
     * The services the app provides, also by class name.
     */
    private static final Map<Class<?>, String> SERVICES = new HashMap<>();

    static {
        SERVICES.put(OptionsService.class, "com.sellalia.router.OptionsServiceImpl");
        SERVICES.put(StockService.class, "com.sellalia.router.StockServiceImpl");
        SERVICES.put(HqService.class, "com.sellalia.router.HqServiceImpl");
        SERVICES.put(TransferService.class, "com.sellalia.stock.activity.GPTransferService");
    }

    private static final Map<Class<?>, Object> serviceInstances = new HashMap<>();

    private static final RouterService ROUTER_SERVICE = () -> "com.sellalia.hq.activity.LandscapeActivity";

    private ARouterUtils() {
    }

    /**
     * A postcard for the path, to carry extras to navigate(postcard, ...) or getFragment(postcard).
     */
    public static Postcard build(String path) {
        return new Postcard(path, groupOf(path));
    }

    public static void navigate(String path) {
        navigate(path, null, null, -1);
    }

    public static void navigate(String path, Context context) {
        navigate(path, null, context, -1);
    }

    public static void navigate(String path, Intent extras) {
        navigate(path, extras, null, -1);
    }

    public static void navigate(String path, Intent extras, Context context) {
        navigate(path, extras, context, -1);
    }

    public static void navigate(Postcard postcard) {
        navigate(postcard, null, -1);
    }

    public static void navigate(Postcard postcard, Context context, int requestCode) {
        navigate(postcard.getPath(), new Intent().putExtras(postcard.getExtras()), context, requestCode);
    }

    /**
     * Opens the activity of the path with the extras of the given Intent. Without a context the
     * application starts it as a new task; a requestCode of 0 or more from an Activity asks for a
     * result.
     */
    public static void navigate(String path, Intent extras, Context context, int requestCode) {
        Class<?> target = findClass(path);
        if (target == null) {
            onLost(path, context);
            return;
        }
        if (!Activity.class.isAssignableFrom(target)) {
            return;
        }
        Context from = context == null ? Utils.getApp() : context;
        Intent intent = new Intent(from, target);
        if (extras != null && extras.getExtras() != null) {
            intent.putExtras(extras.getExtras());
        }
        if (!(from instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        if (requestCode >= 0 && from instanceof Activity) {
            ((Activity) from).startActivityForResult(intent, requestCode);
        } else {
            from.startActivity(intent);
        }
    }

    public static Fragment getFragment(String path) {
        return getFragment(build(path));
    }

    /**
     * A new fragment of the path with the postcard's extras as arguments, or null for a path
     * without a fragment.
     */
    public static Fragment getFragment(Postcard postcard) {
        Class<?> target = findClass(postcard.getPath());
        if (target == null || !Fragment.class.isAssignableFrom(target)) {
            onLost(postcard.getPath(), null);
            return null;
        }
        try {
            Fragment fragment = (Fragment) target.getDeclaredConstructor().newInstance();
            Bundle arguments = postcard.getExtras();
            fragment.setArguments(arguments);
            return fragment;
        } catch (Exception e) {
            Log.e(TAG, "Fragment of " + postcard.getPath() + " not created: " + e);
            return null;
        }
    }

    /**
     * True when the fragment is of the class the path names.
     */
    public static boolean isFragmentOf(Fragment fragment, String path) {
        Class<?> target = findClass(path);
        return fragment != null && target != null && target == fragment.getClass();
    }

    public static RouterService getRouterService() {
        return ROUTER_SERVICE;
    }

    public static OptionsService getOptionsService() {
        return getService(OptionsService.class);
    }

    public static StockService getStockService() {
        return getService(StockService.class);
    }

    public static HqService getHqService() {
        return getService(HqService.class);
    }

    /**
     * The following services belong to modules this app doesn't carry (options trade module,
     * push, one-tap login, ZHHT accounts). As ARouter does for a service
     * nobody registered, they are null; every caller checks for that.
     */
    public static OptionsTradeService getOptionsTradeService() {
        return null;
    }

    public static JpushService getJpushService() {
        return null;
    }

    public static LoginProvider getLoginProvider() {
        return null;
    }

    public static TransferService getTransferService() {
        return getService(TransferService.class);
    }

    public static QqZhhtService getQqZhhtService() {
        return null;
    }

    private static synchronized <T> T getService(Class<T> type) {
        Object service = serviceInstances.get(type);
        if (service == null) {
            try {
                service = Class.forName(SERVICES.get(type)).getDeclaredConstructor().newInstance();
                serviceInstances.put(type, service);
            } catch (Exception e) {
                Log.w(TAG, "No service " + type.getSimpleName() + ": " + e);
                return null;
            }
        }
        return type.cast(service);
    }

    private static Class<?> findClass(String path) {
        String className = ROUTES.get(path);
        if (className == null) {
            return null;
        }
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            return null;
        }
    }

    private static String groupOf(String path) {
        int end = path.indexOf('/', 1);
        return end > 1 ? path.substring(1, end) : "";
    }

    private static void onLost(String path, Context context) {
        Log.w(TAG, "There is no route matched! Path = [" + path + "], Group = [" + groupOf(path) + "]");
        if (ARouter.debuggable()) {
            Toast.makeText(context == null ? Utils.getApp() : context,
                    "There's no route matched!\n Path = [" + path + "]\n Group = [" + groupOf(path) + "]",
                    Toast.LENGTH_LONG).show();
        }
    }
}

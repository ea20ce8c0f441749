/*
 * Static helpers that start screens from a Context: plain activity launches, in-app web pages, the
 * system browser, or a routing service. Each URL method does nothing when the context is null or
 * the URL is empty. Otherwise it fills an Intent with extras such as title, url and isHideTitle,
 * passes it to HqUtil.getIntent, logs the URL and starts it. The target page depends on the
 * overload or, in two methods, on whether the URL text contains "http:" or "https:". No state is
 * kept between calls.
 */
package com.sellalia.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.sellalia.common.bean.StockCfgInfo;
import com.sellalia.main.activity.CordovaWebViewActivity;
import com.sellalia.main.activity.OtherWebViewPageActivity;
import com.sellalia.main.activity.WebViewActivity;
import com.sellalia.router.ARouterUtils;

public class PageUtils {

    private static final String TAG = PageUtils.class.getSimpleName();

    /**
     * Starts targetActivity with an empty intent. A null context makes the call a silent no-op.
     */
    public static void enterPage(Context context, Class targetActivity) {
        if (null == context) {
            return;
        }

        Intent intent = new Intent();
        intent.setClass(context, targetActivity);
        context.startActivity(intent);
    }

    /**
     * The title travels under the key "label", not "title", so the target page has to read that
     * key.
     */
    public static void enterPrivacy(Context context, Class targetActivity, String title) {
        if (null == context) {
            return;
        }

        Intent intent = new Intent();
        intent.setClass(context, targetActivity);
        intent.putExtra("label", title);
        context.startActivity(intent);
    }

    /**
     * The isHideTitle extra is a string: true stores "0" and false stores "1", and the receiving
     * page reads those strings.
     */
    public static void openUrlPage(Context context, String title, String url, boolean isHiddenTitle) {
        if (null == context || TextUtils.isEmpty(url)) {
            return;
        }

        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("url", url);
        intent.putExtra("isHideTitle", isHiddenTitle ? "0" : "1");
        HqUtil.getIntent(intent);
        L.i(TAG, "url-->" + url);
        context.startActivity(intent);
    }

    /**
     * Opens OtherWebViewPageActivity with the navigation bar setting under "display_nav". No title
     * or isHideTitle extra is sent.
     */
    public static void openUrlPageForNavigationBarStyle(Context context, String navigationBar_display_for, String url) {
        if (null == context || TextUtils.isEmpty(url)) {
            return;
        }
        Intent intent = new Intent(context, OtherWebViewPageActivity.class);
        intent.putExtra("display_nav", navigationBar_display_for);
        intent.putExtra("url", url);
        HqUtil.getIntent(intent);
        L.i(TAG, "url-->" + url);
        context.startActivity(intent);
    }

    public static void enterListPage(Context context, StockCfgInfo stockCfgInfo) {
    }

    public static void openUrlPageInOrtherWebview(Context context, String title, String url, boolean isHiddenTitle) {
        if (null == context || TextUtils.isEmpty(url)) {
            return;
        }

        Intent intent;
        // This is a substring match anywhere in the URL, not a prefix check. "https:" URLs do not
        // match "http:", so they are tested separately and open in the other web view page too.
        if (url.indexOf("http:") == -1 && url.indexOf("https:") == -1) {
            intent = new Intent(context, CordovaWebViewActivity.class);
        } else {
            intent = new Intent(context, OtherWebViewPageActivity.class);
        }
        intent.putExtra("title", title);
        intent.putExtra("url", url);
        intent.putExtra("isHideTitle", isHiddenTitle ? "0" : "1");
        HqUtil.getIntent(intent);

        L.i(TAG, "url-->" + url);
        context.startActivity(intent);
    }

    // 非 http 链接用 Cordova 页面打开，其余交给路由服务处理
    public static void openUrlPageZhht(Context context, String title, String url, boolean isHiddenTitle) {
        if (null == context || TextUtils.isEmpty(url)) {
            return;
        }

        // The same substring tests as above, so "https:" links also go to the routing service.
        if (!url.contains("http:") && !url.contains("https:")) {
            Intent intent = new Intent(context, CordovaWebViewActivity.class);
            intent.putExtra("title", title);
            intent.putExtra("url", url);
            intent.putExtra("isHideTitle", isHiddenTitle ? "0" : "1");
            HqUtil.getIntent(intent);
            context.startActivity(intent);
        } else {
            // The service may be absent. ifPresent calls it only when ARouterUtils returns a
            // non-null service; otherwise the link is dropped without a log line.
            MyOptional.ofNullable(ARouterUtils.getQqZhhtService()).ifPresent(service -> service.openUrlPage(context, title, url, isHiddenTitle));
        }
    }

    /**
     * Hands the URL to whatever app handles ACTION_VIEW for it. FLAG_ACTIVITY_NEW_TASK lets this
     * work from a non-activity context. If no app can handle the URI, startActivity throws
     * ActivityNotFoundException.
     */
    public static void openUrlToBrowser(Context context, String url) {
        if (null == context || TextUtils.isEmpty(url)) {
            return;
        }
        Intent intent = new Intent();
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        context.startActivity(intent);
    }

    /**
     * Adds "show_recall_view" as a real boolean extra, unlike the string-valued isHideTitle.
     */
    public static void openUrlPage(Context context, String title, String url, boolean isHiddenTitle, boolean showRecallView) {
        if (null == context || TextUtils.isEmpty(url)) {
            return;
        }

        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("url", url);
        intent.putExtra("isHideTitle", isHiddenTitle ? "0" : "1");
        intent.putExtra("show_recall_view", showRecallView);
        HqUtil.getIntent(intent);

        L.i(TAG, "url-->" + url);
        context.startActivity(intent);
    }

    public static void openUrlPage(Context context, String title, String url, boolean isHiddenTitle, String javaScriptName) {
        if (null == context || TextUtils.isEmpty(url)) {
            return;
        }

        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("url", url);
        intent.putExtra("isHideTitle", isHiddenTitle ? "0" : "1");
        intent.putExtra("javaScriptName", javaScriptName);
        HqUtil.getIntent(intent);

        L.i(TAG, "url-->" + url);
        context.startActivity(intent);
    }

    /**
     * Sends an int "from_which_page" and no isHideTitle extra on this path.
     */
    public static void openUrlPage(Context context, String title, String url, int fromWhichPage) {
        if (null == context || TextUtils.isEmpty(url)) {
            return;
        }

        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("url", url);
        intent.putExtra("from_which_page", fromWhichPage);
        HqUtil.getIntent(intent);

        L.i(TAG, "url-->" + url);
        context.startActivity(intent);
    }

}

/*
 * Builds the web page URL for a stock view and applies a few WebView settings. getUrlWithViewType
 * picks a builder by market. Markets 1 and 2 use the aStocks/ path with market codes 0 and 1.
 * Markets 3 and 17 use the hkStocks/ path, 16 uses a hash route off the Cordova launch URL, and
 * any other market uses aStocks/ with the market number unchanged. For markets 1 and 2, view types
 * 13 and 14 go to launch-URL hash routes instead. Stock pages are the configured stock web URL
 * plus a folder suffix, a page name chosen by view type, and the _c and _m query parameters.
 */
package com.sellalia.utils;

import android.os.Build;
import android.text.TextUtils;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.sellalia.common.app.QlMobileApp;
import com.sellalia.org.apache.cordova.Config;

public final class WebviewUrlUtils {

    public static final String HK_SUFFIX = "hkStocks/";
    public static final String HS_SUFFIX = "aStocks/";

    /**
     * 使用按钮类型区分的方法
     */
    public static String getUrlWithViewType(int viewType, String stockCode, int market, int category) {
        // Convenience overload with no stock name and no black theme.
        return getUrlWithViewType(viewType, stockCode, market, category,"",false);
    }

    public static void removeJavascriptInterface(final WebView webView) {
        if (webView != null) {
            // Removes any bridge objects registered under these three names so page script cannot
            // reach them; a null WebView is ignored.
            webView.removeJavascriptInterface("searchBoxJavaBridge_");
            webView.removeJavascriptInterface("accessibility");
            webView.removeJavascriptInterface("accessibilityTraversal");
        }
    }

    public static void setMixedContentMode(final WebView webView) {
        // setMixedContentMode exists from API 21, so older devices skip both settings, the
        // password-saving switch included.
        if (Build.VERSION.SDK_INT >= 21) {
            if (webView != null) {
                // Compatibility mode lets an HTTPS page load some HTTP content.
                webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
                webView.getSettings().setSavePassword(false);
            }
        }
    }

    public static String getUrlWithViewType(int viewType, String stockCode, int market, int category,String stockName,boolean isBlackTheme) {

        String url = "";

        // View type 0 or an empty stock code yields an empty string.
        if(viewType == 0 || TextUtils.isEmpty(stockCode)){
            return url;
        }
        if(1 == market){
            if (viewType == 13) {
                url = appendStockHdSuffix(stockCode, market);//hd
            } else if (viewType == 14) {
                url = appendStockybjx(stockCode, stockName, market);
            } else {
                url = appendStockSuffix(viewType, stockCode, 0);
            }
        }else if(2 == market){
            if (viewType == 13) {
                url = appendStockHdSuffix(stockCode, market);//hd
            } else if (viewType == 14) {
                url = appendStockybjx(stockCode, stockName, market);
            } else {
                url = appendStockSuffix(viewType, stockCode, 1);
            }
        }else if(3 == market || 17 == market){
            //香港市场
            url = appendHKSuffix(viewType, stockCode, 11==category?5:2);
        }else if(16 == market){
            //美股
            url = appendUSSuffix(viewType, stockCode, market);
        }else{
            url = appendStockSuffix(viewType, stockCode, market);
        }

        if(isBlackTheme){
            // Added as a further query parameter, so it relies on the URL already holding a '?',
            // which every builder above adds.
            url += "&_s=black ";
        }

        return url;
    }

    private static String appendHKSuffix(int viewType, String stockCode, int market) {
        StringBuilder sb = new StringBuilder();
        sb.append(QlMobileApp.getInstance().mConfigInfo.getStockWebUrl());
        sb.append(HK_SUFFIX);

        // View types 4, 3, 1 and 5 map to index, remind, news and page6. Any other type adds no
        // page name, leaving ".html" right after the folder.
        switch (viewType) {
            case 4:
                sb.append("index");
                break;
            case 3:
                sb.append("remind");
                break;
            case 1:
                sb.append("news");
                break;
            case 5:
                sb.append("page6");
                break;
            default:
                break;
        }

        return sb.append(".html?_c=")
                .append(stockCode)
                .append("&_m=")
                .append(market)
                .toString();
    }

    private static String appendStockSuffix(int viewType, String stockCode, int market) {
        StringBuilder sb = new StringBuilder();
        sb.append(QlMobileApp.getInstance().mConfigInfo.getStockWebUrl());
        sb.append(HS_SUFFIX);
        // Same mapping as appendHKSuffix but under aStocks/; e.g. type 1, code 000001 and market 0
        // give base + "aStocks/news.html?_c=000001&_m=0".
        switch (viewType) {
            case 4:
                sb.append("index");
                break;
            case 3:
                sb.append("remind");
                break;
            case 1:
                sb.append("news");
                break;
            case 5:
                sb.append("page6");
                break;
            default:
                break;
        }
        return sb.append(".html?_c=")
                .append(stockCode)
                .append("&_m=")
                .append(market)
                .toString();
    }

    private static String appendStockHdSuffix(String stockCode, int market) {
        StringBuilder sb = new StringBuilder();
        // Interaction route under the Cordova launch URL, taking the raw market number (1 or 2
        // from getUrlWithViewType).
        sb.append(Config.parser.getLaunchUrl());
        sb.append("#/interaction?market=").append(market);
        sb.append("&code=").append(stockCode);
        return sb.toString();
    }

    private static String appendStockybjx(String stockCode, String stockName, int market) {
        StringBuilder sb = new StringBuilder();
        sb.append(Config.parser.getLaunchUrl());
        // Passes code, name and market to the searchYjbg route, with showbar=0 added every time.
        sb.append("#/searchYjbg?code=").append(stockCode);
        sb.append("&stockname=").append(stockName);
        sb.append("&market=").append(market);
        sb.append("&showbar=0");
        return sb.toString();
    }

    private static String appendUSSuffix(int viewType, String stockCode, int market) {
        StringBuilder sb = new StringBuilder();
        sb.append(Config.parser.getLaunchUrl());
        sb.append("#/");
        // Only 4, 1 and 5 map here. Type 3 and any other leave the route empty, giving
        // "#/?_c=...".
        switch (viewType) {
            case 4:
                sb.append("dsc");
                break;
            case 1:
                sb.append("usNewsList");
                break;
            case 5:
                sb.append("finance");
                break;
            default:
                break;
        }

        return sb.append("?_c=")
                .append(stockCode)
                .append("&_m=")
                .append(market)
                .toString();
    }

}

package com.sellalia.jsapi;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;

import com.sellalia.utils.PageUtils;

/**
 * Object that news pages call from JavaScript; opening a news item goes to the listener when one
 * is given, otherwise to a web page of its own.
 */
public class AndroidAndJsInterface {

    public interface AndroidAndJsInterfaceListener {
        void openNews(String url);
    }

    private final Context context;
    private final AndroidAndJsInterfaceListener listener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public AndroidAndJsInterface(Context context) {
        this(context, null);
    }

    public AndroidAndJsInterface(Context context, AndroidAndJsInterfaceListener listener) {
        this.context = context;
        this.listener = listener;
    }

    /**
     * JavaScript calls arrive on a WebView thread, so the page is opened on the main thread.
     */
    @JavascriptInterface
    public void openNews(String url) {
        mainHandler.post(() -> {
            if (listener != null) {
                listener.openNews(url);
            } else {
                PageUtils.openUrlPage(context, "新闻资讯", url, true, "Android");
            }
        });
    }
}

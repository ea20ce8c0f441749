/*
 * Bridges calls from web pages in the Cordova web view to the native app. Each action name either
 * posts a CordovaSwitchEvent with a fixed numeric code on the default EventBus, or answers the
 * page directly through the callback context. Some events carry the page's raw argument array so
 * that subscribers can read the page's parameters; others carry only the code. Only getSkin and
 * getUserInfo send a reply. Every other recognised action returns true without touching the
 * callback, and unknown names return false.
 */
package com.sellalia.cordova.org.apache.myplugin;

import android.text.TextUtils;
import android.util.Base64;

import cn.seldato.skin.manager.loader.SkinManager;

import com.sellalia.common.bean.BrokersInfo;
import com.sellalia.event.CordovaSwitchEvent;
import com.sellalia.org.apache.cordova.CallbackContext;
import com.sellalia.org.apache.cordova.CordovaInterface;
import com.sellalia.org.apache.cordova.CordovaPlugin;
import com.sellalia.org.apache.cordova.CordovaWebView;
import com.sellalia.router.ARouterUtils;
import com.sellalia.utils.L;
import com.sellalia.utils.MyOptional;

import java.util.concurrent.atomic.AtomicReference;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyPlugin extends CordovaPlugin {

    public static final String TAG = "MyPlugin";

    /**
     * 安卓手机
     */
    private static final String ANDROID_PLATFORM = "Android";

    /**
     * 亚马逊手机
     */
    private static final String AMAZON_PLATFORM = "amazon-fireos";

    /**
     * 亚马逊设备
     */
    private static final String AMAZON_DEVICE = "Amazon";

    public static String uuid;
    public static String platform;

    //输入搜索key
    private String searchKey;

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        // Every incoming call is logged with its full argument array before dispatch, so the log
        // also captures whatever the page passed for login or user actions.
        L.i(TAG, "action:" + action + " args:" + args.toString() + callbackContext.toString());

        // The codes are not in order of the branches, and several numbers are skipped. Each code
        // identifies a destination for the EventBus subscriber, so changing a number here
        // redirects the page's request without any error.
        if ("goSelfHq".equals(action)) {//自选
            EventBus.getDefault().post(new CordovaSwitchEvent(0));
        } else if (TextUtils.equals(action, "goHq")) {//行情
            EventBus.getDefault().post(new CordovaSwitchEvent(1));
        } else if (TextUtils.equals(action, "goBK")) {//板块
            EventBus.getDefault().post(new CordovaSwitchEvent(2));
        } else if (TextUtils.equals(action, "goZJJL")) {//主力资金流
            EventBus.getDefault().post(new CordovaSwitchEvent(3));
        } else if (TextUtils.equals(action, "goHK")) {//沪深港通
            EventBus.getDefault().post(new CordovaSwitchEvent(4));
        } else if (TextUtils.equals(action, "goGZQH")) {//港指期货
            EventBus.getDefault().post(new CordovaSwitchEvent(5));
        } else if (TextUtils.equals(action, "goQQZS")) {//全球指数
            EventBus.getDefault().post(new CordovaSwitchEvent(6));
        } else if (TextUtils.equals(action, "goNews")) {//财经资讯
            EventBus.getDefault().post(new CordovaSwitchEvent(7));
        } else if (TextUtils.equals(action, "goUS")) {//美股
            EventBus.getDefault().post(new CordovaSwitchEvent(8));
        } else if (TextUtils.equals(action, "goQSLogin")) {//券商登录
            // Branches that pass args hand the JSONArray over as-is, with no validation; reading
            // and checking its contents is left to whoever receives the event.
            EventBus.getDefault().post(new CordovaSwitchEvent(35, args));
        } else if (TextUtils.equals(action, "goMine")) {//我的
            EventBus.getDefault().post(new CordovaSwitchEvent(17, args));
        } else if (TextUtils.equals(action, "goDetails")) {//个股详情
            EventBus.getDefault().post(new CordovaSwitchEvent(10, args));
        } else if (TextUtils.equals(action, "goLHBDetails")) {//龙虎榜个股详情
            EventBus.getDefault().post(new CordovaSwitchEvent(34, args));
        } else if (TextUtils.equals(action, "logout")) {//注销退出
            EventBus.getDefault().post(new CordovaSwitchEvent(14));
        } else if (TextUtils.equals(action, "getSkin")) {
            //当前皮肤: white 或 black
            callbackContext.success(SkinManager.getInstance().isDefaultSkin() ? "white" : "black");
        } else if (TextUtils.equals(action, "getUserInfo")) {
            JSONObject data = new JSONObject();
            // The holders start as empty strings. They are needed because the lambda below can
            // only capture effectively final variables, so it writes its results through them. If
            // the broker check fails or the service is absent, the reply keeps both fields empty.
            final AtomicReference<String> u = new AtomicReference<>("");
            final AtomicReference<String> p = new AtomicReference<>("");
            if (BrokersInfo.BrokersUtil.isZhhtBrokers()) {
                // MyOptional skips the block entirely when the router returns no service, instead
                // of dereferencing null.
                MyOptional.ofNullable(ARouterUtils.getQqZhhtService()).ifPresent(in -> {
                    u.set(in.getString("username"));
                    String str = in.getString("userpwd");
                    // The stored password is Base64-decoded with the DEFAULT flags, and the bytes
                    // are turned into text with the platform default charset before being returned
                    // to the page.
                    byte[] b = Base64.decode(str.getBytes(), Base64.DEFAULT);
                    p.set(new String(b));
                });
            }

            // The holder objects themselves are stored. The reply's text therefore comes from
            // their string form, which yields the held value: an empty string, or the username and
            // decoded password.
            data.put("u", u);
            data.put("p", p);
            //标识, 给空值
            data.put("n", "");
            // Unlike the event branches, this replies synchronously with an object holding three
            // keys: u, p and an always-empty n.
            callbackContext.success(data);
        } else if (TextUtils.equals(action, "goThirdLogin")) {//第三方登录
            EventBus.getDefault().post(new CordovaSwitchEvent(13, args));
        } else if (TextUtils.equals(action, "quitView") || TextUtils.equals(action, "quitPopView")) {//退出webview模块(web弹层),不带参数
            EventBus.getDefault().post(new CordovaSwitchEvent(11));
        } else if (TextUtils.equals(action, "goUrl")) {//页面跳转
            EventBus.getDefault().post(new CordovaSwitchEvent(12, args));
        } else if (TextUtils.equals(action, "goUrlNewWindow")) {
            //跳转新的webview
            EventBus.getDefault().post(new CordovaSwitchEvent(16, args));
        } else if (TextUtils.equals(action, "goWarning")) {//提示信息条
            EventBus.getDefault().post(new CordovaSwitchEvent(23, args));
        }else if (TextUtils.equals(action, "setMCAEvent")) {
            EventBus.getDefault().post(new CordovaSwitchEvent(30, args));
        }else if (TextUtils.equals(action, "goUrljsBridge")) {
            EventBus.getDefault().post(new CordovaSwitchEvent(31, args));
        }else if (TextUtils.equals(action, "goExterBrowser")) {
            EventBus.getDefault().post(new CordovaSwitchEvent(44, args));
        } else if (TextUtils.equals(action, "goSearch")) {//搜索
            EventBus.getDefault().post(new CordovaSwitchEvent(15));
        } else if (TextUtils.equals(action, "goShare")) {//分享
            EventBus.getDefault().post(new CordovaSwitchEvent(25, args));
        } else if (TextUtils.equals(action, "goSYSSET")) {//设置
            EventBus.getDefault().post(new CordovaSwitchEvent(18, args));
        } else if (TextUtils.equals(action, "goGeneral")) {
            EventBus.getDefault().post(new CordovaSwitchEvent(40, args));
        } else if (TextUtils.equals(action, "goUrlPushNewWindow")) {
            EventBus.getDefault().post(new CordovaSwitchEvent(41, args));
        } else if (TextUtils.equals(action, "contract")) {
            //已识别的动作, 不做处理
        } else if (TextUtils.equals(action, "fastTrade")) {//快速交易
            EventBus.getDefault().post(new CordovaSwitchEvent(42, args));
        } else if (TextUtils.equals(action, "goKcb")) {//科创板
            EventBus.getDefault().post(new CordovaSwitchEvent(43, args));
        } else if (TextUtils.equals(action, "statistics")) {//统计埋点
            EventBus.getDefault().post(new CordovaSwitchEvent(45, args));
        } else if (TextUtils.equals(action, "emitScrollY")) {//页面滚动
            EventBus.getDefault().post(new CordovaSwitchEvent(46, args));
        } else {
            // Returning false tells the Cordova framework that this plugin does not handle the
            // action; nothing is posted and the callback is not used.
            return false;
        }
        // True here only means the action was recognised. For event branches the page's callback
        // is never resolved, so pages should not wait on it.
        return true;
    }

    public void contract() {
        L.d("数据", "mm");
    }

    @Override
    public void initialize(final CordovaInterface cordova, CordovaWebView webView) {
        // Initialisation only delegates to the superclass; the plugin keeps no state of its own
        // that needs setting up.
        super.initialize(cordova, webView);
    }
}

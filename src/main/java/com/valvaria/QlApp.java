/*
 * Static process-wide setup entry point, called with the Application. The five-argument initData
 * takes one of two paths. The full path sets up skins, sticky event keys, the contract list, the
 * signature check, QlMobileApp's environment and config, foreground-service values and a possible
 * switch to a saved environment. The SDK-only path starts ARouter, the optional router services
 * and QLOptionsSDK. Both paths then install the crash handler and record the APK MD5 and
 * versionCode, and the static IsDebug and isInitData carry over between calls.
 */
package com.valvaria;

import android.app.Application;

import cn.seldato.skin.manager.loader.SkinManager;

import com.alibaba.android.arouter.launcher.ARouter;
import com.lczq.qqb.R;
import com.sellalia.common.app.ContractListInfo;
import com.sellalia.common.app.ForegroundServiceUtil;
import com.sellalia.common.app.QLOptionsSDK;
import com.sellalia.common.app.QLOptionsSDKGetTokenListener;
import com.sellalia.common.app.QlMobileApp;
import com.sellalia.common.app.SignCheck;
import com.sellalia.common.liveeventbus.LiveEventBusUtils;
import com.sellalia.router.ARouterUtils;
import com.sellalia.router.OptionsTradeService;
import com.sellalia.utils.CrashHandler;
import com.sellalia.utils.MyOptional;
import com.sellalia.utils.QsInforUtils;
import com.sellalia.utils.SPUtils;
import com.sellalia.utils.ToastUtils;

public class QlApp {
    /**
     * Derived from a config type, with 0 meaning false and anything else true. It drives
     * QlMobileApp log printing and ARouter debug mode.
     */
    private static boolean IsDebug = false;
    /**
     * Set after the first call of any kind, and only the SDK-only path consults it. An SDK-only
     * call after any earlier initData returns at once, while the full path runs again on every
     * call.
     */
    private static boolean isInitData = false;

    public static void initData(Application mApp){
        initData(mApp, false, 0, 220, null);
    }

    /**
     * IsDebug is set here from environmentValue, and the full path then passes it to IsPrintLog.
     */
    public static void initHuaRongSDKData(Application mApp, int environmentValue, QLOptionsSDKGetTokenListener getTokenListener){
        int ConfigType = environmentValue;

        if(ConfigType == 0){
            IsDebug = false;
        }else{
            IsDebug = true;
        }

        initData(mApp, false, environmentValue, 220, getTokenListener);
    }

    public static void initData(Application mApp, int ConfigType){
        initData(mApp, false, ConfigType, 220, null);
    }

    public static void initData(Application mApp,
                                boolean isOnlyInitSDKData,
                                int ConfigType,
                                int brokerId,
                                QLOptionsSDKGetTokenListener qlSdkGetTokenListener){
        if(isOnlyInitSDKData && isInitData){
            return;
        }

        if(!isOnlyInitSDKData){
            //初始化换肤
            initSkinManage(mApp);

            // 注册粘性key
            LiveEventBusUtils.registerStickyKeys();

            ContractListInfo.init();

            // Runs before any environment setup; on a signature mismatch the process exits, so
            // nothing after this executes.
            checkSighFile(mApp);
            QlMobileApp.getInstance().IsPrintLog(IsDebug);
            QlMobileApp.getInstance().setEnvir("内部版本号:V3.5.0_B105_1161[20250407]", "V3.5.0[20250407]", ConfigType, true, false, 220);
            QlMobileApp.getInstance().init(mApp, ConfigType);
            QlMobileApp.getInstance().initQlmobileCfg();
            setForegroundServiceValue(mApp, brokerId);
            if(QlMobileApp.getInstance().mConfigInfo.isSupportChangeEnvironment()){
                // Config type 2 keeps the requested environment. Otherwise the saved
                // "environment_name" value, defaulting to 0, decides.
                if(ConfigType != 2){
                    //读取上次保存的环境
                    SPUtils mSPUtils = SPUtils.getInstance(mApp);
                    int lastConfigType = mSPUtils.getInt("environment_name", 0);
                    // The saved environment matches the requested one, so only logging is updated.
                    if(lastConfigType == ConfigType){
                        if(ConfigType == 0){
                            IsDebug = false;
                        }else{
                            IsDebug = true;
                        }
                        QlMobileApp.getInstance().IsPrintLog(IsDebug);
                    }else{
                        // Example: a requested 1 with a saved 0 sets IsDebug to false and re-runs
                        // setEnvir and init with 0, so the saved environment replaces the
                        // requested one.
                        if(lastConfigType == 0){
                            IsDebug = false;
                        }else{
                            IsDebug = true;
                        }
                        QlMobileApp.getInstance().IsPrintLog(IsDebug);

                        QlMobileApp.getInstance().setEnvir("内部版本号:V3.5.0_B105_1161[20250407]", "V3.5.0[20250407]", lastConfigType, true, false, 220);
                        QlMobileApp.getInstance().init(mApp, lastConfigType);
                    }
                }
            }
        }else{
            // openDebug has to precede ARouter.init to take effect.
            if(IsDebug){
                ARouter.openDebug();
            }
            ARouter.init(mApp);
            QlMobileApp.getInstance().hasInitARouter = true;
            // Each router service is initialized only when ARouterUtils returns a non-null
            // instance.
            MyOptional.ofNullable(ARouterUtils.getOptionsTradeService()).ifPresent(OptionsTradeService::init);
            MyOptional.ofNullable(ARouterUtils.getJpushService()).ifPresent(iJpushService -> iJpushService.init(mApp));

            if(qlSdkGetTokenListener != null){
                QLOptionsSDK.getInstance().initSdkData(mApp, ConfigType, brokerId, qlSdkGetTokenListener, "内部版本号:V3.5.0_B105_1161[20250407]", "V3.5.0[20250407]");
            }else{
                QLOptionsSDK.getInstance().initSdkData(mApp, ConfigType, brokerId, "内部版本号:V3.5.0_B105_1161[20250407]", "V3.5.0[20250407]");
            }
        }
        // Reached on both paths, so it runs on every call that is not skipped by the early return.
        CrashHandler.getInstance().init(mApp);
        if(!isInitData){
            isInitData = true;
        }
        QlMobileApp.getInstance().APK_MD5 = SignCheck.getApkMd5(mApp);
        QlMobileApp.getInstance().versionCode = 20;
    }

    //校验签名,不一致则退出
    private static void checkSighFile(Application mApp){
        // The expected SHA-1 is looked up for broker 220, the fixed broker id that every shorter
        // overload also passes.
        SignCheck mSignCheck = new SignCheck(mApp, QsInforUtils.getSighnFileSha1(220));
        if(!mSignCheck.checkSignature()){
            ToastUtils.showToast(mApp, "非正常签名");
            System.exit(0);
        }
    }

    private static void initSkinManage(Application mApp){
        SkinManager.getInstance().init(mApp);
        SkinManager.getInstance().load();
    }

    private static void setForegroundServiceValue(Application mApp, int brokerId){
        // For unsupported brokers, the foreground-service name, icon and version are left
        // untouched.
        if(ForegroundServiceUtil.Companion.isBrokerSupported(brokerId)){
            ForegroundServiceUtil.Companion.setAppName(mApp.getResources().getString(R.string.ql_app_name));
            ForegroundServiceUtil.Companion.setAppIconId(R.mipmap.appicon);
            ForegroundServiceUtil.Companion.setAppVersionName("内部版本号:V3.5.0_B105_1161[20250407]");
        }
    }
}

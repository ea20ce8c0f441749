package com.sellalia;

import android.app.Application;

import cn.seldato.skin.manager.loader.SkinManager;

import com.sellalia.common.app.Foreground;
import com.sellalia.common.app.QLOptionsSDK;
import com.sellalia.common.app.QlMobileApp;

import java.lang.reflect.Field;

import org.robolectric.Shadows;

/**
 * Tests' Application (robolectric.properties). The app's own QqbApplication runs the full start, which ends at the
 * signature check under Robolectric, as written. Tests enter behind it through the SDK entry the code offers
 * (QLOptionsSDK.initSdkData: event keys, address lists, config; no signature check), then run as the stand-alone app
 * with skins, as the full start sets it up after its check (QlApp.initData: SkinManager init, setEnvir isSdk=false).
 */
public class TestApplication extends Application {
    public static final String ABOUT_VERSION = "内部版本号:V3.5.0_B105_1161[20250407]";
    public static final String VERSION = "V3.5.0[20250407]";

    @Override
    public void onCreate() {
        super.onCreate();
        // A built APK carries its version name; ARouter.init (SplashActivity.initSdks) reads it to decide on its
        // route scan, and the manifest here names none.
        Shadows.shadowOf(getPackageManager()).getInternalMutablePackageInfo(getPackageName()).versionName = VERSION;
        SkinManager.getInstance().init(this);
        // Each test starts as a new process would: Foreground registers with this test's Application.
        try {
            Field instance = Foreground.class.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        QLOptionsSDK.getInstance().initSdkData(this, 0, 220, ABOUT_VERSION, VERSION);
        QlMobileApp.getInstance().setEnvir(ABOUT_VERSION, VERSION, 0, true, false, 220);
    }
}

/*
 * Keeps the app's own font scale separate from the system setting. The chosen value is stored in
 * spUtils under "fontScale", and new contexts or Resources are rebuilt to use it. setAppFontScale
 * stores the value and posts a sticky ResetFontSizeEvent, so subscribers that register after the
 * post still receive it and can rebuild.
 */
package com.sellalia.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import com.sellalia.common.app.QlMobileApp;
import com.sellalia.common.base.ResetFontSizeEvent;

import org.greenrobot.eventbus.EventBus;

/**
 * <p>描述：控制字体</p>
 */
public class FontScaleUtil {

    private static final String TAG = "FontScaleUtil";

    private static float mFontScale = 1;

    public static Context attachBaseContext(Context context) {
        // Copies the configuration so the incoming context's own configuration is not modified.
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        configuration.fontScale = getFontScale();
        return context.createConfigurationContext(configuration);
    }

    // 获取应用字体
    public static float getFontScale() {
        // Returns 1 when spUtils is not ready yet; when spUtils exists but has no stored value,
        // the default argument also gives 1.
        if (null != QlMobileApp.getInstance().spUtils) {
            return QlMobileApp.getInstance().spUtils.getFloat("fontScale", 1);
        }
        return 1;
    }

    public static Resources getResources(Activity activity, Resources resources) {
        float systemFontScale = getFontScale();
        Configuration configuration = new Configuration(resources.getConfiguration());
        // A new context is created only when NumberUtil.compareTo reports the two scales as
        // unequal; otherwise the caller's Resources come back unchanged.
        if (!NumberUtil.compareTo(configuration.fontScale, systemFontScale)) {
            configuration.fontScale = systemFontScale;
            Context localContext = activity.createConfigurationContext(configuration);
            return localContext.getResources();
        }
        return resources;
    }

    /**
     * 设置应用字体
     *
     * @param fontScale 字体缩放比例
     */
    public static void setAppFontScale(float fontScale) {
        QlMobileApp.getInstance().spUtils.putFloat("fontScale", fontScale);
        EventBus.getDefault().postSticky(new ResetFontSizeEvent());
    }
}

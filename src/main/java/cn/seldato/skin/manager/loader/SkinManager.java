package cn.seldato.skin.manager.loader;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import cn.seldato.skin.manager.listener.ISkinUpdate;
import cn.seldato.skin.manager.util.L;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * Holds the current skin: the app's own resources (the default) or those of a skin package file.
 * A skin package is an apk whose resources carry the same names as the app's; a colour or drawable
 * missing from it falls back to the app's own.
 */
public class SkinManager {
    private static final String PREFS_NAME = "cn_seldato_skin";
    private static final String KEY_SKIN_PATH = "skin_custom_path";

    private static SkinManager instance;

    private final List<ISkinUpdate> skinObservers = new ArrayList<>();
    private Context context;
    private Resources skinResources;
    private String skinPackageName;

    private SkinManager() {
    }

    public static synchronized SkinManager getInstance() {
        if (instance == null) {
            instance = new SkinManager();
        }
        return instance;
    }

    public void init(Context ctx) {
        context = ctx.getApplicationContext();
    }

    /**
     * Loads the skin package saved by the last load(path); keeps the default skin when none is
     * saved or the file is gone.
     */
    public void load() {
        String path = getPrefs().getString(KEY_SKIN_PATH, "");
        if (!TextUtils.isEmpty(path) && new File(path).exists()) {
            load(path);
        }
    }

    /**
     * Loads the skin package at the path, saves the path for the next start and tells the attached
     * screens. A file that can't be read leaves the current skin in place.
     */
    public void load(String skinPackagePath) {
        try {
            PackageInfo info = context.getPackageManager()
                    .getPackageArchiveInfo(skinPackagePath, PackageManager.GET_ACTIVITIES);
            if (info == null) {
                L.e("skin package not readable: " + skinPackagePath);
                return;
            }
            AssetManager assetManager = AssetManager.class.newInstance();
            Method addAssetPath = AssetManager.class.getMethod("addAssetPath", String.class);
            addAssetPath.invoke(assetManager, skinPackagePath);
            Resources appResources = context.getResources();
            skinResources = new Resources(assetManager, appResources.getDisplayMetrics(), appResources.getConfiguration());
            skinPackageName = info.packageName;
            getPrefs().edit().putString(KEY_SKIN_PATH, skinPackagePath).apply();
            notifySkinUpdate();
        } catch (Exception e) {
            L.e(e.getMessage());
        }
    }

    /**
     * Goes back to the app's own resources and forgets the saved skin package.
     */
    public void restoreDefaultTheme() {
        getPrefs().edit().remove(KEY_SKIN_PATH).apply();
        skinResources = null;
        skinPackageName = null;
        notifySkinUpdate();
    }

    /**
     * True while no skin package is loaded.
     */
    public boolean isDefaultSkin() {
        return skinResources == null;
    }

    public void attach(ISkinUpdate observer) {
        if (!skinObservers.contains(observer)) {
            skinObservers.add(observer);
        }
    }

    public void detach(ISkinUpdate observer) {
        skinObservers.remove(observer);
    }

    public void notifySkinUpdate() {
        for (ISkinUpdate observer : new ArrayList<>(skinObservers)) {
            observer.onThemeUpdate();
        }
    }

    public int getColor(int resId) {
        int skinId = getSkinId(resId, "color");
        if (skinId == 0) {
            return ContextCompat.getColor(context, resId);
        }
        return skinResources.getColor(skinId, null);
    }

    public ColorStateList getColorStateList(int resId) {
        int skinId = getSkinId(resId, "color");
        if (skinId == 0) {
            return ContextCompat.getColorStateList(context, resId);
        }
        return skinResources.getColorStateList(skinId, null);
    }

    public Drawable getDrawable(int resId) {
        int skinId = getSkinId(resId, context.getResources().getResourceTypeName(resId));
        if (skinId == 0) {
            return ContextCompat.getDrawable(context, resId);
        }
        return skinResources.getDrawable(skinId, null);
    }

    /**
     * The id of the same-named resource in the skin package, or 0 for the default skin or a name
     * the package lacks.
     */
    private int getSkinId(int resId, String type) {
        if (skinResources == null) {
            return 0;
        }
        String name = context.getResources().getResourceEntryName(resId);
        return skinResources.getIdentifier(name, type, skinPackageName);
    }

    private SharedPreferences getPrefs() {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }
}

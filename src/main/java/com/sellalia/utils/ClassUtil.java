/*
 * Reflection helpers that look up resource ids, colors and mipmaps by name through nested classes
 * of com.sellalia.R, read a public field of an activity, and call an emulator-check interface,
 * crash-report setup and a builder chain, each found by class name at run time. Every method logs
 * and swallows failures, returning 0, null, "" or nothing instead of throwing.
 */
package com.sellalia.utils;

import android.app.Activity;
import android.content.Context;
import android.os.IBinder;

import cn.seldato.skin.manager.loader.SkinManager;

import com.sellalia.common.app.QlMobileApp;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public final class ClassUtil {
	private static final String TAG = ClassUtil.class.getSimpleName();

	// 获取id
	public static int getIdValue(String defStr) {
		// Returns 0 when the name is not in com.sellalia.R.id or that class is not found.
		int suppress = 0;

		// Every call scans all nested R classes again; no result is cached.
		Class<?> desireClassR = getDesireClassR("id");
		if (null != desireClassR) {
			try {
				Field defField = desireClassR.getField(defStr);
				suppress = defField.getInt(desireClassR);
			} catch (IllegalAccessException | NoSuchFieldException e) {
				L.e(TAG,e.getMessage());
			}
		}
		return suppress;
	}

	// 获取颜色
	public static int getColorValue(String defStr) {
		int suppress = 0;
		Class<?> desireClassR = getDesireClassR("color");
		if (null != desireClassR) {
			try {
				Field defField = null;
				// Uses defStr or defStr+"_dark" depending on the skin state. A missing field
				// leaves 0, and 0 is then returned without a resource lookup.
				if (SkinManager.getInstance().isDefaultSkin()){
					defField = desireClassR.getField(defStr);
				}else {
					defField = desireClassR.getField(defStr+"_dark");
				}
				suppress = defField.getInt(desireClassR);
			} catch (IllegalAccessException | NoSuchFieldException e) {
				L.e(TAG,e.getMessage());
			}
		}

		if (suppress == 0) {
			return 0;
		}
		// Turns the resource id into an ARGB color int through the application context's
		// resources.
		return QlMobileApp.getInstance().getContext().getResources().getColor(suppress);
	}

	// 获取图片
	public static int getMipmapValue(String defStr) {
		int suppress = 0;

		Class<?> desireClassR = getDesireClassR("mipmap");
		if (null != desireClassR) {
			try {
				Field defField = desireClassR.getField(defStr);
				suppress = defField.getInt(desireClassR);
			} catch (IllegalAccessException | NoSuchFieldException e) {
				L.e(TAG,e.getMessage());
			}
		}

			// Returns the resource id, not a loaded drawable.
			return suppress;
	}
	/**
	 * Matches nested classes of com.sellalia.R by the part after '$', so "com.sellalia.R$color" matches
	 * "color".
	 */
	private static Class<?> getDesireClassR(String strName) {
		try {
			Class<?> forName = Class.forName("com.sellalia.R");
			final Class<?>[] classes = forName.getClasses();
			for (Class<?> class1 : classes) {
				final String[] split = class1.getName().split("\\$");
				if (split[1].equals(strName)) {
					return class1;
				}
			}

			// Returns null both when no nested class matches and when R itself cannot be loaded.
			return null;
		} catch (ClassNotFoundException | IllegalArgumentException | SecurityException e) {
			L.e(TAG,e.getMessage());
		}

		return null;
	}
	/**
	 * The field is found on strClass but read from activity, so for an instance field the activity
	 * must belong to that class; any failure returns an empty String.
	 */
	public static Object getActivityFieldValue(String strClass,String fieldName,Activity activity){
		try{
			Class<?> forName = Class.forName(strClass);
			Field field = forName.getField(fieldName);
			Object object = (Object) field.get(activity);
			return object;
		}catch (Exception e){
			L.e(TAG,e.getMessage());
		}
		return "";
	}

	/**
	 * Returns the result of isEmulator() when asInterface gives a non-null object, and null when
	 * it gives null.
	 */
	public static Object emulatorCheck(IBinder service){
		Object emulsObj = null;
		try {
			Class<?> forName = Class.forName("com.snail.antifake.IEmulatorCheck$Stub");
			Method asInterface = forName.getMethod("asInterface",IBinder.class);
			// The class is passed as the receiver, which reflection ignores for a static method.
			emulsObj = asInterface.invoke(forName,service);
			if(emulsObj!=null) {
				Method isEmulator = forName.getMethod("isEmulator");
				Object res = isEmulator.invoke(emulsObj);
				return res;
			}
		} catch (Exception e) {
			L.e(TAG,e.getMessage());
		}

		return emulsObj;
	}

	/**
	 * Returns null when the class is not present, so callers can use the result to check for it.
	 */
	public static Class<?> getEmulatorCheckServiceClass(){
		Class<?> claClass = null;
		try {
			claClass = Class.forName("com.snail.antifake.jni.EmulatorCheckService");
		} catch (ClassNotFoundException e) {
			L.e(TAG,e.getMessage());
		}
		return claClass;
	}

    /**
     * 通过反射初始化崩溃上报
     */
    public static void initCrashReport(String fullClassName, Context context, String id, boolean isDebug){
        try {
            Class<?> qqCrashReportClass = Class.forName(fullClassName);
            // getDeclaredMethod finds only a method declared on that exact class with parameters
            // (Context, String, boolean); invoke passes the class as the receiver, which is
            // ignored for a static method.
            Method initCrashReportMethod = qqCrashReportClass.getDeclaredMethod("initCrashReport", Context.class, String.class, boolean.class);
            initCrashReportMethod.invoke(qqCrashReportClass, context, id, isDebug);
        } catch (Exception e){
            L.e(TAG, e.getMessage());
        }
    }
	/**
	 * Each call's result is the object the next method runs on: withAppID is called with the class
	 * as receiver, so it must be static, its result receives withConfigAddress, and that result
	 * receives start(context).
	 */
	public static void getBonreeClassMethod(String fullClassName, String appId, String configAdd, Context context){
		try{
			Class<?> bonreeConstructClass = Class.forName(fullClassName);
			Method bonreeAppIdMethod = bonreeConstructClass.getMethod("withAppID", String.class);
			Object bonreeAppIdThis = bonreeAppIdMethod.invoke(bonreeConstructClass, appId);
			Method bonreeConfigMethod = bonreeConstructClass.getMethod("withConfigAddress", String.class);
			Object bonreeConfigThis = bonreeConfigMethod.invoke(bonreeAppIdThis, configAdd);
			Method bonreeStartMethod = bonreeConstructClass.getMethod("start", Context.class);
			bonreeStartMethod.invoke(bonreeConfigThis, context);
		} catch (Exception e) {
			L.e(TAG,e.getMessage());
		}
	}
	/**
	 * Same lookup as the com.sellalia.R version but for any outer class; it returns null when that
	 * class has no nested type of that name.
	 */
	public static Class<?> getDesireClassR(String packages,String strName) {
		try {
			Class<?> forName = Class.forName(packages);
			final Class<?>[] classes = forName.getClasses();
			for (Class<?> class1 : classes) {
				final String[] split = class1.getName().split("\\$");
				if (split[1].equals(strName)) {
					return class1;
				}
			}
		}catch (Exception e){
			L.e(TAG,e.getMessage());
		}
		return null;
	}

}

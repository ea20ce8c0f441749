/*
 * Wraps Android Log under one fixed tag, printing only when the app reports debug mode or the
 * stored "is_print_log" preference is "1"; the e1 variants always print. The preference is read
 * lazily and cached in a static field.
 */
package com.sellalia.utils;

import android.text.TextUtils;
import android.util.Log;

import com.sellalia.common.app.QlMobileApp;

public class L {
	private static final String TAG = "TAG";
	/**
	 * "-1" marks the preference as not yet read.
	 */
	private static String isPrintLog = "-1";

	private L() {
		throw new UnsupportedOperationException("cannot be instantiated");
	}
	
	/**
	 * Send a debug log info
	 */
	public static void d(String msg) {
		// Single-argument variants drop null or empty messages; the two-argument ones log whatever
		// they are given.
		if (isDebug() && !TextUtils.isEmpty(msg)) {
			Log.d(TAG,msg);
		}
	}
	
	public static void e(String msg) {
		if (isDebug() && !TextUtils.isEmpty(msg)) {
			Log.e(TAG,msg);
		}
	}

	/**
	 * 正式服也会打印的error日志
	 */
	public static void e1(String msg) {
			// No debug check, so this prints in every build.
			Log.e(TAG,msg);
	}
	
	public static void i(String msg) {
		if (isDebug() && !TextUtils.isEmpty(msg)) {
			Log.i(TAG,msg);
		}
	}

	// Logging is on for debug builds or when the "is_print_log" preference is "1"
	private static boolean isDebug() {
		// Once a value other than "-1" is cached, the preference is not read again.
		if (TextUtils.equals(isPrintLog,"-1")) {
			isPrintLog = QlMobileApp.getInstance().spUtils.getStringNew("is_print_log");
		}

		// The app flag is checked on every call; the preference can only turn logging on, never
		// off.
		boolean currentDebug = QlMobileApp.getInstance().getIsDebug();
		if (TextUtils.equals(isPrintLog,"1")) currentDebug = true;

		return currentDebug;
	}

	public static void v(String msg) {
		if (isDebug() && !TextUtils.isEmpty(msg)) {
			Log.v(TAG,msg);
		}
	}
	
	public static void w(String objectName, String msg) {
		if (isDebug()) {
			Log.w(TAG, objectName + "--->" + msg);
		}
	}

	/**
	 * 正式服也会打印的error日志
	 */
	public static void e1(String objectName,String msg) {
			Log.e(TAG, objectName + "--->" + msg);
	}

	/**
	 * Send a debug log info
	 */
	public static void d(String objectName,String msg) {
		if (isDebug()) {
			Log.d(TAG, objectName + "--->" + msg);
		}
	}
	
	public static void e(String objectName,String msg) {
		if (isDebug()) {
			Log.e(TAG, objectName + "--->" + msg);
		}
	}
	
	public static void i(String objectName,String msg) {
		if (isDebug()) {
			Log.i(TAG, objectName + "--->" + msg);
		}
	}
	
	public static void v(String objectName,String msg) {
		if (isDebug()) {
			Log.v(TAG, objectName + "--->" + msg);
		}
	}

}

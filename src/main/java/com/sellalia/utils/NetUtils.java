/*
 * Collects device, SIM and network facts for the app: battery level, SIM and subscriber
 * identifiers, phone number, local IP and MAC addresses, the Android ID, a check for an su binary,
 * and the active connection type. The IMEI, MAC and Android ID getters store their result in the
 * app's spUtils preference store under "imei", "mac" and "uuid", and they skip the system query
 * while the stored string is non-empty. The IMEI, phone number, IP and MAC getters also add one to
 * a per-key counter in the same store through setPersonalInfoNum, which getPersonalInfoNum reads
 * back. Most methods catch every exception, log it with L.e and fall back to "", false or -1.
 */
package com.sellalia.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import cn.seldato.skin.manager.util.StringUtils;

import com.sellalia.common.app.QlMobileApp;

import java.io.File;
import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.List;

public final class NetUtils {
    /**
     * Selects the address family getLocalIpAddress returns: true picks the first IPv4 address and
     * false the first IPv6 one. It starts true, only the boolean overload changes it, and that
     * change holds for every later call.
     */
    private static boolean useIPv4;

    static {
        useIPv4 = true;
    }

    /**
     * Passing a null receiver reads the last sticky battery broadcast without registering
     * anything. The result is level / scale * 100 in float, so level 45 and scale 100 give
     * "45.0%". With no broadcast both extras default to -1, which gives "100.0%", and a null
     * context returns "100%".
     */
    public static String getBatteryPercentage(Context context) {
        if (context == null) {
            return "100%";
        }
        Intent intent = context.registerReceiver(null, new IntentFilter("android.intent.action.BATTERY_CHANGED"));
        int level = intent != null ? intent.getIntExtra("level", -1) : -1;
        int scale = intent != null ? intent.getIntExtra("scale", -1) : -1;
        return (float) level / scale * 100.0F + "%";
    }

    /**
     * Returns the SIM serial number, or "" when the context is null, the value is empty or the
     * telephony query throws. No counter is bumped here.
     */
    @SuppressLint({"HardwareIds"})
    public static String getICCID(Context context) {
        if (context == null) {
            return "";
        }
        String str = "";
        try {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService("phone");
            if (!StringUtils.isEmpty(telephonyManager.getSimSerialNumber())) {
                str = telephonyManager.getSimSerialNumber();
            }
        } catch (Exception e) {
            L.e(e.getMessage());
        }
        return str;
    }

    @SuppressLint({"MissingPermission"})
    public static String getIMEI(Context context) {
        // The counter on the next line is bumped on every call, even when the stored value is
        // returned or the context is null.
        String str = QlMobileApp.getInstance().spUtils.getString("imei");
        setPersonalInfoNum("imei_num");
        if ((context != null) && (TextUtils.isEmpty(str))) {
            try {
                TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService("phone");
                // Returning here skips the cache write, so the next call queries again.
                if (telephonyManager == null) {
                    return str;
                }
                String imei;
                // From API 26 the IMEI is tried first, and the MEID is used when it is empty.
                // Earlier versions use getDeviceId.
                if (Build.VERSION.SDK_INT >= 26) {
                    imei = telephonyManager.getImei();
                    if (TextUtils.isEmpty(imei)) {
                        imei = telephonyManager.getMeid();
                    }
                } else {
                    imei = telephonyManager.getDeviceId();
                }
                // A non-empty hardware id ends the search and is cached.
                if (!TextUtils.isEmpty(imei)) {
                    str = imei;
                    QlMobileApp.getInstance().spUtils.putString("imei", str);
                    return str;
                }

                // Below API 23 the no-argument getImei is called by reflection, and its result is
                // cached as it is.
                if (Build.VERSION.SDK_INT < 23) {
                    str = (String) telephonyManager.getClass().getMethod("getImei").invoke(telephonyManager);
                    QlMobileApp.getInstance().spUtils.putString("imei", str);
                    return str;
                }

                SubscriptionManager mSubscriptionManager;
                List<SubscriptionInfo> mSubInfoList;
                mSubscriptionManager = SubscriptionManager.from(context);// 此函数需要android5.1以上版本
                mSubInfoList = mSubscriptionManager.getActiveSubscriptionInfoList();
                // Each active subscription overwrites str in turn, so with two SIMs the value from
                // the last listed slot wins. A reflection failure jumps to the catch and keeps
                // whatever str held.
                if ((mSubInfoList != null) && (!mSubInfoList.isEmpty())) {
                    for (SubscriptionInfo info : mSubInfoList) {
                        String simImei = (String) telephonyManager.getClass().getMethod("getImei", int.class).invoke(telephonyManager, info.getSimSlotIndex());// 调用双卡方法
                        L.d("sim卡imei：" + simImei);
                        str = simImei;
                    }
                }

            } catch (Exception e) {
                L.e(e.getMessage());
            }

            L.d("imei的值：" + str);
            // The result is stored even when it is empty. The cache check treats empty as missing,
            // so the lookup runs again on the next call.
            QlMobileApp.getInstance().spUtils.putString("imei", str);
        }
        return str;
    }

    /**
     * Builds a 15-character string without any permission: "35" followed by the last decimal digit
     * of the length of each of 13 Build fields, in a fixed order. The left operand is already a
     * String, so each term is appended rather than summed, and % binds before +. For example, a
     * BOARD of 12 characters contributes "2". The value is the same on every call for the same
     * build.
     */
    public static String getIMEINew() {
        return "35" + Build.BOARD.length() % 10 +
                Build.BRAND.length() % 10 +
                Build.CPU_ABI.length() % 10 +
                Build.DEVICE.length() % 10 +
                Build.DISPLAY.length() % 10 +
                Build.HOST.length() % 10 +
                Build.ID.length() % 10 +
                Build.MANUFACTURER.length() % 10 +
                Build.MODEL.length() % 10 +
                Build.PRODUCT.length() % 10 +
                Build.TAGS.length() % 10 +
                Build.TYPE.length() % 10 +
                Build.USER.length() % 10;
    }

    /**
     * Works like getICCID and returns the subscriber id, or "".
     */
    @SuppressLint({"HardwareIds"})
    public static String getIMSI(Context context) {
        if (context == null) {
            return "";
        }
        String str = "";
        try {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService("phone");
            if (!StringUtils.isEmpty(telephonyManager.getSubscriberId())) {
                str = telephonyManager.getSubscriberId();
            }
        } catch (Exception e) {
            L.e(e.getMessage());
        }
        return str;
    }

    /**
     * Uses the same digit scheme as getIMEINew with "46" as the prefix, so the two strings differ
     * only in their first two characters.
     */
    public static String getIMSINew() {
        return "46" + Build.BOARD.length() % 10 +
                Build.BRAND.length() % 10 +
                Build.CPU_ABI.length() % 10 +
                Build.DEVICE.length() % 10 +
                Build.DISPLAY.length() % 10 +
                Build.HOST.length() % 10 +
                Build.ID.length() % 10 +
                Build.MANUFACTURER.length() % 10 +
                Build.MODEL.length() % 10 +
                Build.PRODUCT.length() % 10 +
                Build.TAGS.length() % 10 +
                Build.TYPE.length() % 10 +
                Build.USER.length() % 10;
    }

    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getLineNumber(Context context) {
        if (context == null) {
            return "";
        }
        String str = "";
        try {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService("phone");
            if (!StringUtils.isEmpty(telephonyManager.getLine1Number())) {
                str = telephonyManager.getLine1Number();
            }
        } catch (Exception e) {
            L.e(e.getMessage());
        }

        // The counter is bumped after the query whether it succeeded or failed, but not when the
        // context was null.
        setPersonalInfoNum("phone_num");
        return str;
    }

    /**
     * The call is counted before enumerating, so failed lookups are counted too. Interfaces and
     * their addresses are walked in enumeration order and loopback addresses are skipped. The
     * first address of the family chosen by useIPv4 is returned upper-cased, and "" is returned
     * when none is found.
     */
    public static String getLocalIpAddress() {
        String inetAddr;
        int delim;
        try {
            setPersonalInfoNum("ip_num");
            List<NetworkInterface> nifs = Collections.list(NetworkInterface.getNetworkInterfaces());
            if (nifs.isEmpty()) return "";
            for (NetworkInterface nif: nifs) {
                List<InetAddress> addrs = Collections.list(nif.getInetAddresses());
                for (InetAddress addr: addrs) {
                    if (!addr.isLoopbackAddress()) {
                        inetAddr = addr.getHostAddress().toUpperCase();
                        if (useIPv4) {
                            if (addr instanceof Inet4Address) {
                                return inetAddr;
                            }
                        } else {
                            if (addr instanceof Inet6Address) {
                                // strip the zone index after '%'
                                delim = inetAddr.indexOf('%');
                                // For example, "FE80::1%WLAN0" has '%' at index 7 and becomes
                                // "FE80::1". An address without a zone is returned whole.
                                return delim<0 ? inetAddr : inetAddr.substring(0, delim);
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            L.e(e.getMessage());
        }

        return "";
    }

    @SuppressLint({"HardwareIds"})
    public static String getLocalMacAddress(Context context) {
        // Returns the stored MAC when one exists or when the context is null. The counter is
        // bumped in both cases.
        String str2 = QlMobileApp.getInstance().spUtils.getString("mac");
        setPersonalInfoNum("mac_num");
        if ((context != null) && (TextUtils.isEmpty(str2))) {
            // Holds the placeholder so the catch block can return it.
            str2 = "02:00:00:00:00:00";
            try {
                String m = ((WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE)).getConnectionInfo().getMacAddress();
                // When Wi-Fi reports the placeholder, the address is read from a network interface
                // instead, unless the config id is 220.
                if ((TextUtils.equals(m, "02:00:00:00:00:00")) && (QlMobileApp.getInstance().mConfigInfo.getQsId() != 220)) {
                    m = getLocalMacAddress2("02:00:00:00:00:00");
                }
                // Whatever the Wi-Fi query or the interface read produced is cached.
                QlMobileApp.getInstance().spUtils.putString("mac", m);
                return m;
            } catch (Exception e) {
                L.e(e.getMessage());
                // Caching the placeholder on failure makes later calls return it from the store,
                // since a non-empty stored value skips the lookup.
                QlMobileApp.getInstance().spUtils.putString("mac", "02:00:00:00:00:00");
                return str2;

            }
        } else {
            return str2;
        }
    }

    /**
     * Tries "eth1" first and uses "wlan0" only when eth1 does not exist. A missing interface, an
     * empty address or any exception yields defaultMac.
     */
    private static String getLocalMacAddress2(String defaultMac) {
        StringBuilder builder = new StringBuilder();
        try {
            NetworkInterface networkInterface = NetworkInterface.getByName("eth1");
            if (networkInterface == null) {
                networkInterface = NetworkInterface.getByName("wlan0");
            }
            if (networkInterface == null) {
                return defaultMac;
            }
            byte[] hardwareAddress = networkInterface.getHardwareAddress();
            if (hardwareAddress.length == 0) {
                return defaultMac;
            }
            for (byte b : hardwareAddress) {
                // %02X prints each byte as two upper-case hex digits, with negative bytes shown as
                // their unsigned value. Bytes 0x0A and 0xAB give "0A:AB:", and the trailing colon
                // is then dropped.
                builder.append(String.format("%02X:", Byte.valueOf(b)));
            }
            if (builder.length() > 0) {
                builder.deleteCharAt(builder.length() - 1);
            }
            return builder.toString();
        } catch (Exception e) {
            L.e(e.getMessage());
            return defaultMac;
        }
    }

    /**
     * Returns how many times setPersonalInfoNum ran for this key, or 0 if it never ran.
     */
    public static int getPersonalInfoNum(String key) {
        return QlMobileApp.getInstance().spUtils.getInt(key, 0);
    }

    /**
     * Reads the Android ID once and caches it under "uuid"; no counter is bumped. With an empty
     * store and a null context the call throws inside the try, and the stored value, possibly
     * empty, is returned.
     */
    public static String getUUID(Context context) {
        String str = QlMobileApp.getInstance().spUtils.getString("uuid");
        if (TextUtils.isEmpty(str)) {
            try {
                str = Settings.Secure.getString(context.getContentResolver(), "android_id");
                QlMobileApp.getInstance().spUtils.putString("uuid", str);
            } catch (Exception e) {
                L.e(e.getMessage());
            }
        }
        return str;
    }

    /**
     * Returns true as soon as a file named "su" exists in any of the eight listed directories.
     * Each path ends in '/', so the name is appended directly, giving for example
     * "/system/bin/su".
     */
    public static boolean isDeviceRooted() {
        String[] paths = {
                "/system/bin/",
                "/system/xbin/",
                "/sbin/",
                "/system/sd/xbin/",
                "/system/bin/failsafe/",
                "/data/local/xbin/",
                "/data/local/bin/",
                "/data/local/"
        };

        for (String path : paths) {
            if (new File(path + "su").exists()) {
                return true;
            }
        }
        return false;
    }

    /**
     * A null context or no active network yields false.
     */
    public static boolean isNetWorkConnected(Context context) {
        if (context == null) {
            return false;
        }
        try {
            NetworkInfo info = ((ConnectivityManager) context.getSystemService("connectivity")).getActiveNetworkInfo();
            if (info != null) {
                // isConnected reports that a connection is established, not merely possible.
                return info.isConnected();
            }

        } catch (Exception e) {
            L.e(e.getMessage());
        }
        return false;
    }

    public static boolean isWifi(Context context) {
        if (context == null) {
            return false;
        }
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService("connectivity");
            if (connectivityManager == null) {
                return false;
            }
            // Type 1 is ConnectivityManager.TYPE_WIFI. With no active network,
            // getActiveNetworkInfo returns null and the call throws. The catch turns that into
            // false.
            return connectivityManager.getActiveNetworkInfo().getType() == 1;
        } catch (Exception e) {
            L.e(e.getMessage());
        }
        return false;
    }

    /**
     * Returns 0 for Wi-Fi (type 1) and 1 for mobile data (type 0), so the codes are not the type
     * constants themselves. Any other type, no network or a null context gives -1.
     */
    public static int isWifiOr3G(Context context) {
        if (context == null) {
            return -1;
        }
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService("connectivity");
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            if (networkInfo.getType() == 1) {
                return 0;
            }
            if (networkInfo.getType() == 0) {
                return 1;
            }
        } catch (Exception e) {
            L.e(e.getMessage());
        }
        return -1;
    }

    public static void openSetting(Activity activity) {
        if (activity == null) {
            return;
        }
        // The "/" action passed to the constructor is replaced by VIEW below. The explicit
        // component targets the system wireless settings screen, and request code 0 goes to
        // startActivityForResult.
        Intent intent = new Intent("/");
        intent.setComponent(new ComponentName("com.android.settings", "com.android.settings.WirelessSettings"));
        intent.setAction("android.intent.action.VIEW");
        activity.startActivityForResult(intent, 0);
    }

    /**
     * Reads the counter, adds one and writes it back. The count starts from 0 when the key is
     * absent, so a first call stores 1.
     */
    public static void setPersonalInfoNum(String key) {
        int i = QlMobileApp.getInstance().spUtils.getInt(key, 0);
        QlMobileApp.getInstance().spUtils.putInt(key, i + 1);
    }

    /**
     * Stores the family choice in the static field before delegating, so it also applies to every
     * later no-argument call.
     */
    public static String getLocalIpAddress(boolean useIPv4) {
        NetUtils.useIPv4 = useIPv4;
        return getLocalIpAddress();
    }
}

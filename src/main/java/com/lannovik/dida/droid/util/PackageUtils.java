/*
 * Static read-only queries about the running app. PackageManager supplies the version and manifest
 * meta-data, ActivityManager the process name and foreground state, and TelephonyManager and Build
 * the device details. Failed lookups do not throw; they fall back to an empty string, 0, null,
 * false or another source, as each method states. getPackageInfo is the shared lookup behind both
 * version getters.
 */
package com.lannovik.dida.droid.util;

import android.Manifest;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Process;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.util.List;

/**
 * 应用包与进程相关的信息：包名、版本、清单里的 meta-data、当前进程名、是否在前台，
 * 以及上报设备时用到的系统信息。
 */
public class PackageUtils {

    private static final String TAG = "PackageUtils";

    private PackageUtils() {
    }

    public static String getPackageName(Context context) {
        return context.getPackageName();
    }

    /**
     * 当前进程的名字。主进程的名字等于包名，其他进程是 "包名:后缀" 或清单里指定的名字。
     * 先从正在运行的进程列表里按 pid 查找；查不到时用 Application.getProcessName()（API 28+），
     * 最后用清单里应用的进程名（默认即包名）。
     */
    public static String getCurProcessName(Context context) {
        // Each source is tried in order and the first non-empty name wins. For example, a
        // secondary process declared as :push yields <package>:push from the running list. The
        // last resort, the package name, is right only for the main process.
        int pid = Process.myPid();
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am != null) {
            List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
            if (processes != null) {
                for (ActivityManager.RunningAppProcessInfo info : processes) {
                    if (info.pid == pid && !TextUtils.isEmpty(info.processName)) {
                        return info.processName;
                    }
                }
            }
        }
        // Application.getProcessName exists only from API 28, so the version check guards the call
        // on older systems.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            String name = Application.getProcessName();
            if (!TextUtils.isEmpty(name)) {
                return name;
            }
        }
        ApplicationInfo appInfo = context.getApplicationInfo();
        if (appInfo != null && !TextUtils.isEmpty(appInfo.processName)) {
            return appInfo.processName;
        }
        return context.getPackageName();
    }

    /**
     * Flags 0 asks only for the basic package record, which already holds versionName and
     * versionCode. A missing package is logged and gives null, which both version getters treat as
     * unknown.
     */
    private static PackageInfo getPackageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            Logger.e(TAG, "package info not found: " + e);
            return null;
        }
    }

    /**
     * 清单里的 versionName；取不到时返回空字符串。
     */
    public static String getVersionName(Context context) {
        PackageInfo info = getPackageInfo(context);
        if (info == null || info.versionName == null) {
            return "";
        }
        return info.versionName;
    }

    /**
     * 清单里的 versionCode；取不到时返回 0。
     */
    @SuppressWarnings("deprecation")
    public static int getVersionCode(Context context) {
        PackageInfo info = getPackageInfo(context);
        // versionCode is the deprecated int field, hence the SuppressWarnings on this method.
        return info == null ? 0 : info.versionCode;
    }

    /**
     * 读取清单 application 节点下 meta-data 的值（数字也按文字返回）；没有这个键时返回 null。
     */
    public static String getApplicationMetadata(Context context, String key) {
        try {
            // GET_META_DATA is required; without it info.metaData is not filled in and every key
            // would read as absent.
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            if (metaData == null || !metaData.containsKey(key)) {
                return null;
            }
            Object value = metaData.get(key);
            // A key present with a null value also returns null, so callers cannot tell it apart
            // from a missing key.
            return value == null ? null : String.valueOf(value);
        } catch (PackageManager.NameNotFoundException e) {
            Logger.e(TAG, "application info not found: " + e);
            return null;
        }
    }

    /**
     * 本应用是否有界面处于前台。
     */
    public static boolean isAppOnForeground(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am == null) {
            return false;
        }
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        if (processes == null) {
            return false;
        }
        String packageName = context.getPackageName();
        // Only the process whose name equals the package name, the main process, is checked, so a
        // foreground secondary process such as <package>:push does not count.
        for (ActivityManager.RunningAppProcessInfo info : processes) {
            if (packageName.equals(info.processName)
                    && info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                return true;
            }
        }
        return false;
    }

    /**
     * 手机的 IMEI。没有读取手机状态的权限或系统不再提供时（Android 10 起普通应用拿不到），
     * 返回 DeviceUtils.getDeviceId()，保证同一台设备总有同一个标识。
     */
    @SuppressWarnings({"deprecation", "MissingPermission", "HardwareIds"})
    public static String getIMEI(Context context) {
        String imei = null;
        // The permission is checked first because reading the device id without READ_PHONE_STATE
        // throws SecurityException. The catch below still turns any failure from the telephony
        // calls into the fallback.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE)
                == PackageManager.PERMISSION_GRANTED) {
            try {
                TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                if (tm != null) {
                    // getImei is used from API 26 on, where it replaced getDeviceId.
                    imei = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? tm.getImei() : tm.getDeviceId();
                }
            } catch (Exception e) {
                imei = null;
            }
        }
        if (TextUtils.isEmpty(imei)) {
            return DeviceUtils.getDeviceId();
        }
        return imei;
    }

    /**
     * 设备型号，例如 "MI 6"。
     */
    public static String getDeviceMode() {
        return Build.MODEL;
    }

    /**
     * 操作系统名。
     */
    public static String getDevice() {
        return "android";
    }

    /**
     * 系统版本号，例如 "8.1.0"。
     */
    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }
}

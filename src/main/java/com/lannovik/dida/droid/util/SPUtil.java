/*
 * Every call fetches the same private SharedPreferences file from App's context and reads or
 * writes one key. Writes go through apply, which updates the in-memory copy at once, so a get
 * right after a put sees the new value while the disk write happens later in the background.
 */
package com.lannovik.dida.droid.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.lannovik.dida.droid.app.App;

/**
 * 应用的本地键值存储（SharedPreferences）。
 * 键是数字字符串，例如 "1015" 上次定位、"1019" 登录用户、"1021" 个人资料；
 * 对象以 Gson 序列化成 JSON 字符串保存，读取时按给出的类型还原。
 * 只用 Application 的 Context，所以在 App.initApplication 之后才能调用。
 */
public class SPUtil {

    private static final String PREFERENCE_NAME = "dida_preferences";

    /**
     * 引导浮层的开关（1007 比赛详情、1010 今日约球）：只会被写成 false，
     * 没写过时要显示一次，所以默认是 true。其他布尔键默认 false。
     */
    private static final String[] TRUE_BY_DEFAULT = {"1007", "1010"};

    /**
     * "1006" 我的俱乐部状态：-1 表示还不知道，需要查询；其他整数键同样默认 -1。
     */
    private static final int DEFAULT_INT = -1;
    /**
     * A stored -1 cannot be told apart from a missing number; use contains when that difference
     * matters.
     */
    private static final long DEFAULT_LONG = -1L;

    private static final Gson GSON = new Gson();

    private SPUtil() {
    }

    private static SharedPreferences getPreferences() {
        return App.getInstance().getContext().getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
    }

    public static boolean contains(String key) {
        return getPreferences().contains(key);
    }

    public static void remove(String key) {
        getPreferences().edit().remove(key).apply();
    }

    public static void putString(String key, String value) {
        getPreferences().edit().putString(key, value).apply();
    }

    /**
     * 没有保存过时返回 null。
     */
    public static String getString(String key) {
        return getPreferences().getString(key, null);
    }

    public static void putBoolean(String key, boolean value) {
        getPreferences().edit().putBoolean(key, value).apply();
    }

    public static boolean getBoolean(String key) {
        // The default depends on the key: getBoolean("1007") is true until putBoolean("1007",
        // false) runs, while an unlisted key such as "9999" reads false.
        return getPreferences().getBoolean(key, isTrueByDefault(key));
    }

    public static void putInt(String key, int value) {
        getPreferences().edit().putInt(key, value).apply();
    }

    public static int getInt(String key) {
        return getPreferences().getInt(key, DEFAULT_INT);
    }

    public static void putLong(String key, long value) {
        getPreferences().edit().putLong(key, value).apply();
    }

    public static long getLong(String key) {
        return getPreferences().getLong(key, DEFAULT_LONG);
    }

    /**
     * 以 JSON 保存对象；null 等同于 remove。
     */
    public static void putObject(String key, Object value) {
        if (value == null) {
            remove(key);
            return;
        }
        // The JSON is stored as an ordinary string, so getString on the same key returns the raw
        // JSON text.
        getPreferences().edit().putString(key, GSON.toJson(value)).apply();
    }

    /**
     * 读取以 JSON 保存的对象；没有保存过或内容无法解析时返回 null。
     */
    public static <T> T getObject(String key, Class<T> clazz) {
        String json = getPreferences().getString(key, null);
        // An empty string counts as nothing stored, the same as a missing key.
        if (json == null || json.length() == 0) {
            return null;
        }
        try {
            // Content that Gson cannot read as clazz is logged and treated as absent instead of
            // throwing to the caller.
            return GSON.fromJson(json, clazz);
        } catch (JsonSyntaxException e) {
            Logger.e("SPUtil", "can not read " + key + " as " + clazz.getSimpleName() + ": " + e.getMessage());
            return null;
        }
    }

    private static boolean isTrueByDefault(String key) {
        // A linear scan over the short fixed list; a null key matches nothing and so reads as
        // false.
        for (String k : TRUE_BY_DEFAULT) {
            if (k.equals(key)) {
                return true;
            }
        }
        return false;
    }
}

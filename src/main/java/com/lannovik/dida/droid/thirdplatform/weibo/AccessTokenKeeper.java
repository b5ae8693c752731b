/*
 * Saves and restores the five fields of the SDK's Oauth2AccessToken as separate entries in one
 * private SharedPreferences file. Reads fall back to empty or zero defaults. Writes and clear go
 * through apply(), which updates memory at once and writes the file in the background, so a read
 * right after a write already sees the new values. A null context makes every method do nothing,
 * and makes read return null.
 */
package com.lannovik.dida.droid.thirdplatform.weibo;

import android.content.Context;
import android.content.SharedPreferences;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;

/**
 * Keeps the Weibo access token between runs in its own preferences file.
 */
public class AccessTokenKeeper {

    /**
     * Write, read and clear must all use this name to reach the same data.
     */
    private static final String PREFERENCES_NAME = "dida_weibo_token";

    private static final String KEY_UID = "uid";
    private static final String KEY_ACCESS_TOKEN = "access_token";
    private static final String KEY_REFRESH_TOKEN = "refresh_token";
    private static final String KEY_EXPIRES_TIME = "expires_time";
    private static final String KEY_PHONE_NUM = "phone_num";

    private AccessTokenKeeper() {
    }

    /**
     * Stores the token; a null context or token is ignored.
     */
    public static void writeAccessToken(Context context, Oauth2AccessToken token) {
        if (context == null || token == null) {
            return;
        }
        SharedPreferences.Editor editor = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE).edit();
        editor.putString(KEY_UID, token.getUid());
        editor.putString(KEY_ACCESS_TOKEN, token.getToken());
        editor.putString(KEY_REFRESH_TOKEN, token.getRefreshToken());
        // Stored as a long; a missing entry reads back as 0.
        editor.putLong(KEY_EXPIRES_TIME, token.getExpiresTime());
        editor.putString(KEY_PHONE_NUM, token.getPhoneNum());
        // apply returns at once and reports no failure to the caller.
        editor.apply();
    }

    /**
     * Reads the stored token. Nothing stored gives an empty token (isSessionValid() is false);
     * only a null context gives null.
     */
    public static Oauth2AccessToken readAccessToken(Context context) {
        if (context == null) {
            return null;
        }
        SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        // Built field by field from the stored values, so each missing entry becomes an empty
        // string or 0.
        Oauth2AccessToken token = new Oauth2AccessToken();
        token.setUid(pref.getString(KEY_UID, ""));
        token.setToken(pref.getString(KEY_ACCESS_TOKEN, ""));
        token.setRefreshToken(pref.getString(KEY_REFRESH_TOKEN, ""));
        token.setExpiresTime(pref.getLong(KEY_EXPIRES_TIME, 0));
        token.setPhoneNum(pref.getString(KEY_PHONE_NUM, ""));
        return token;
    }

    /**
     * Forgets the stored token.
     */
    public static void clear(Context context) {
        if (context == null) {
            return;
        }
        // Removes every entry in this file, not only the five keys above.
        context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE).edit().clear().apply();
    }
}

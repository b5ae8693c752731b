/*
 * Static helpers that persist app state in the default SharedPreferences, mostly as Gson JSON
 * strings, and keep user portrait files on disk. Several values also live in memory: the current
 * user and user info on App, the chat token on RongCloudContext, and the location in the static
 * cacheLocation. Their getters read memory first, fall back to preferences, and put the parsed
 * value back in memory, while their setters update memory and then preferences. Writes use commit,
 * which blocks until the value is on disk, and a null object is written as a null string, which
 * removes the key.
 */
package com.lannovik.dida.droid.facade;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.lannovik.dida.droid.app.App;
import com.lannovik.dida.droid.bean.Contact;
import com.lannovik.dida.droid.bean.Information;
import com.lannovik.dida.droid.bean.LocationInfo;
import com.lannovik.dida.droid.bean.ShareConfig;
import com.lannovik.dida.droid.bean.User;
import com.lannovik.dida.droid.rest.model.ResponseChannel;
import com.lannovik.dida.droid.thirdplatform.rongcloud.RongCloudContext;
import com.lannovik.dida.droid.util.DidaStorageUtils;

import java.io.File;
import java.io.IOException;
import java.util.HashSet;
import java.util.Iterator;

public class CacheFacade {

    private final static String KEY_STORE_CURRENT_USER = "key_store_current_user";
    private final static String KEY_STORE_CURRENT_USER_INFO = "key_store_current_user_info";
    private final static String KEY_STORE_PREVIOUS_USER = "key_store_previous_user";

    private final static String KEY_STORE_LOGIN_WEIXIN = "key_store_login_weixin";
    private final static String KEY_STORE_LOGIN_QQ = "key_store_login_qq";
    private final static String KEY_STORE_LOGIN_SINA = "key_store_login_sina";

    /**
     * Holds the last stored LocationInfo as JSON and is used only by the two synchronized location
     * methods.
     */
    private final static String KEY_STORE_CACHE_LOCATION_FIX = "key_store_cache_fix";

    /**
     * Holds a JSON array of the user IDs whose notifications are turned off; an ID missing from it
     * counts as enabled.
     */
    private final static String KEY_STORE_ENABLE_NOTIFICATION = "key_store_enable_notification";

    private final static String KEY_SHARE_CONFIG = "key_share_config";

    private final static String KEY_TOURIST_RONG_CLOUD_TOKEN = "key_tourist_rong_cloud_token";
    private final static String KEY_RONG_CLOUD_TOKEN = "key_rong_cloud_token";

    private final static String KEY_STORE_SHOW_TODAY_GUIDE = "key_store_show_today_guide";
    private final static String KEY_STORE_SHOW_EDIT_PROFILE = "key_store_show_edit_profile";

    private final static String KEY_STORE_CHANNEL = "key_store_channel";

    /**
     * In-memory copy of the location, shared by storeLocationFix and getLocationFix under the
     * class lock; when set, it takes precedence over preferences.
     */
    private static LocationInfo cacheLocation;

    /**
     * Kept only in memory, so it starts as false in each new process.
     */
    private static boolean isNeedRefreshMainPage = false;

    public static void setShowEditProfile(Context context, boolean isShowEditProfile) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        sp.edit().putBoolean(KEY_STORE_SHOW_EDIT_PROFILE, isShowEditProfile).commit();
    }

    /**
     * Defaults to true until setShowEditProfile has written a value.
     */
    public static boolean isShowEditProfile(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(KEY_STORE_SHOW_EDIT_PROFILE, true);
    }

    private static final String KEY_STORE_CROP_STATE = "key_store_crop_state";
    private static final String KEY_STORE_CROP_TO_POSTER = "key_store_crop_to_poster";

    public static void setCropToPoster(Context context, boolean isPoster) {
        // Uses its own preferences file named by KEY_STORE_CROP_STATE rather than the default file
        // used by the rest of this class.
        SharedPreferences preferences = context.getSharedPreferences(KEY_STORE_CROP_STATE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(KEY_STORE_CROP_TO_POSTER, isPoster);
        editor.commit();
    }

    public static boolean isCropTOPoster(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(KEY_STORE_CROP_STATE, Context.MODE_PRIVATE);
        return preferences.getBoolean(KEY_STORE_CROP_TO_POSTER, false);
    }

    public static User getCurrentUser(Context context) {
        User result = App.getInstance().getCurrentUser();
        // A user without an ID counts as missing, so the stored copy is loaded. When nothing is
        // stored, null is returned and the App value is left as it was.
        if (result == null || result.getUserId() == null) {
            String userStr = PreferenceManager.getDefaultSharedPreferences(context).getString(
                    KEY_STORE_CURRENT_USER, null);
            if (userStr == null) {
                return null;
            }
            Gson gson = new Gson();
            result = gson.fromJson(userStr, User.class);
            // Caches the parsed user on App so later calls skip the JSON parse.
            App.getInstance().setCurrentUser(result);
        }
        return result;
    }

    public static void setCurrentUser(Context context, User user) {
        App.getInstance().setCurrentUser(user);
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        String userStr = null;
        if (user != null) {
            Gson gson = new Gson();
            userStr = gson.toJson(user);
        }

        // For a null user this removes the stored entry, so the next getCurrentUser call returns
        // null.
        sp.edit().putString(KEY_STORE_CURRENT_USER, userStr).commit();
    }

    public static Contact getCurrentUserInfo(Context context) {
        Contact result = App.getInstance().getCurrentUserInfo();
        // An ID of zero or below marks the in-memory info as unset and triggers a reload from
        // preferences.
        if (result == null || result.getId() <= 0) {
            String userStr = PreferenceManager.getDefaultSharedPreferences(context).getString(
                    KEY_STORE_CURRENT_USER_INFO, null);
            if (userStr == null) {
                return null;
            }
            Gson gson = new Gson();
            result = gson.fromJson(userStr, Contact.class);
            App.getInstance().setCurrentUserInfo(result);
        }

        return result;
    }

    public static void setCurrentUserInfo(Context context, Contact user) {
        App.getInstance().setCurrentUserInfo(user);
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        String userStr = null;
        if (user != null) {
            Gson gson = new Gson();
            userStr = gson.toJson(user);
        }

        sp.edit().putString(KEY_STORE_CURRENT_USER_INFO, userStr).commit();
    }

    /**
     * Unlike the current user, the previous user has no in-memory copy and is parsed again on
     * every call.
     */
    public static User getPreviousUser(Context context) {
        User result = null;
        String userStr = PreferenceManager.getDefaultSharedPreferences(context).getString(KEY_STORE_PREVIOUS_USER,
                null);
        if (userStr != null) {
            Gson gson = new Gson();
            result = gson.fromJson(userStr, User.class);
        }

        return result;
    }

    public static void setPreviousUser(Context context, User user) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        String userStr = null;
        if (user != null) {
            Gson gson = new Gson();
            userStr = gson.toJson(user);
        }

        sp.edit().putString(KEY_STORE_PREVIOUS_USER, userStr).commit();
    }

    /**
     * The Weixin, QQ and Sina login records below follow one pattern: one key each, an Information
     * object stored as JSON, and null when nothing is stored.
     */
    public static Information getLoginWeixin(Context context) {
        Information result = null;
        String userStr = PreferenceManager.getDefaultSharedPreferences(context).getString(KEY_STORE_LOGIN_WEIXIN,
                null);
        if (userStr != null) {
            Gson gson = new Gson();
            result = gson.fromJson(userStr, Information.class);
        }

        return result;
    }

    public static void setLoginWeixin(Context context, Information user) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        String userStr = null;
        if (user != null) {
            Gson gson = new Gson();
            userStr = gson.toJson(user);
        }

        sp.edit().putString(KEY_STORE_LOGIN_WEIXIN, userStr).commit();
    }

    public static Information getLoginQQ(Context context) {
        Information result = null;
        String userStr = PreferenceManager.getDefaultSharedPreferences(context).getString(KEY_STORE_LOGIN_QQ, null);
        if (userStr != null) {
            Gson gson = new Gson();
            result = gson.fromJson(userStr, Information.class);
        }

        return result;
    }

    public static void setLoginQQ(Context context, Information user) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        String userStr = null;
        if (user != null) {
            Gson gson = new Gson();
            userStr = gson.toJson(user);
        }

        sp.edit().putString(KEY_STORE_LOGIN_QQ, userStr).commit();
    }

    public static void setLoginSina(Context context, Information user) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        String userStr = null;
        if (user != null) {
            Gson gson = new Gson();
            userStr = gson.toJson(user);
        }

        sp.edit().putString(KEY_STORE_LOGIN_SINA, userStr).commit();
    }

    public static Information getLoginSina(Context context) {
        Information result = null;
        String userStr = PreferenceManager.getDefaultSharedPreferences(context).getString(KEY_STORE_LOGIN_SINA, null);
        if (userStr != null) {
            Gson gson = new Gson();
            result = gson.fromJson(userStr, Information.class);
        }

        return result;
    }

    /**
     * 保存图片文件
     * 
     * @param context 上下文
     * @param userId 用户ID
     * @param imageFilePath 图片文件路径
     * @return 返回保存后的文件路径
     */
    public static String storeUserPortrait(Context context, long userId, String imageFilePath) {
        String portraitFilePath = getPortraitFilePath(context, userId);
        // The target path is returned without checking the outcome of the copy.
        DidaStorageUtils.copyFile(imageFilePath, portraitFilePath);
        return portraitFilePath;
    }

    public static String storeUserPortrait(Context context, long userId, Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }

        String portraitFilePath = getPortraitFilePath(context, userId);
        try {
            // Quality 100 is passed as the compression setting. An IOException turns the result
            // into null, so callers can tell that the save failed.
            DidaStorageUtils.saveCompressedImage(context, bitmap, 100, portraitFilePath);
        } catch (IOException e) {
            portraitFilePath = null;
        }

        return portraitFilePath;
    }

    /**
     * 获取图片文件
     * 
     * @param context 上下文
     * @param userId 用户ID
     */
    public static Bitmap getUserPortrait(Context context, long userId) {
        Bitmap result = null;
        String portraitFilePath = getPortraitFilePath(context, userId);
        // Returns null when no portrait file exists for the ID; otherwise returns whatever
        // BitmapFactory decodes, which can itself be null.
        File file = new File(portraitFilePath);
        if (file.exists()) {
            result = BitmapFactory.decodeFile(portraitFilePath);
        }
        return result;
    }

    /**
     * 获取图片文件路径
     * 
     * @param context 上下文
     * @param userId 用户ID
     * @return 返回文件路径
     */
    public static String getUserPortraitFilePath(Context context, long userId) {
        String portraitFilePath = getPortraitFilePath(context, userId);
        File file = new File(portraitFilePath);
        // Callers get a path only for a portrait that is already on disk.
        if (!file.exists()) {
            portraitFilePath = null;
        }
        return portraitFilePath;
    }

    /**
     * 获取图片文件路径<br/>
     * 用户ID+portrait.jpg
     * 
     * @param context 上下文
     * @param userId 用户ID
     */
    private static String getPortraitFilePath(Context context, long userId) {
        // There is no separator between the ID and the file name, so user 42 maps to
        // <root>/user/42portrait.jpg.
        String portraitFilePath = DidaStorageUtils.getRootFileFolder(context) + File.separator + "user"
                + File.separator + userId + "portrait.jpg";
        return portraitFilePath;
    }

    /**
     * Synchronized with getLocationFix, so the cached field and the stored JSON are never updated
     * while the other method reads them.
     */
    public static synchronized void storeLocationFix(Context context, LocationInfo location) {
        String locationStr = null;
        if (location != null) {
            Gson gson = new Gson();
            locationStr = gson.toJson(location);
        }
        // A null location clears both the cache and the stored entry.
        cacheLocation = location;
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);

        sp.edit().putString(KEY_STORE_CACHE_LOCATION_FIX, locationStr).commit();
    }

    public static synchronized LocationInfo getLocationFix(Context context) {
        LocationInfo result = null;
        if (cacheLocation != null) {
            result = cacheLocation;
        } else {

            String locationStr = PreferenceManager.getDefaultSharedPreferences(context).getString(
                    KEY_STORE_CACHE_LOCATION_FIX, null);

            // With no stored fix, the method falls back to the coordinates on the current user
            // info. The result here is never null: an empty LocationInfo is returned when there is
            // no user info or when a coordinate is zero.
            if (locationStr == null) {
                Contact contact = getCurrentUserInfo(App.getInstance().getContext());
                result = new LocationInfo();
                if (contact != null) {
                    double latitude = contact.getLatitude();
                    double longitude = contact.getLongitude();
                    // A coordinate of exactly 0 is treated as unknown, and that empty result is
                    // not cached, so the next call tries again. For example, latitude 31.2 with
                    // longitude 0 returns an empty LocationInfo.
                    if (latitude == 0 || longitude == 0) {
                        return result;
                    }
                    result.setLatitude(latitude);
                    result.setLongitude(longitude);
                    cacheLocation = result;
                }

                return result;
            }

            Gson gson = new Gson();
            result = gson.fromJson(locationStr, LocationInfo.class);
            // The parsed value becomes the cache, so later calls return it without reading
            // preferences.
            cacheLocation = result;
        }
        return result;
    }

    public static boolean isNeedRefreshMainPage() {
        return isNeedRefreshMainPage;
    }

    public static void setNeedRefreshMainPage(boolean isNeedRefreshMainPage) {
        CacheFacade.isNeedRefreshMainPage = isNeedRefreshMainPage;
    }

    /**
     * Returns true unless the ID appears in the stored list of disabled IDs, including when
     * nothing has been stored yet.
     */
    public static boolean isEnableNotification(Context context, long userid) {
        boolean result = true;
        String tmp = PreferenceManager.getDefaultSharedPreferences(context).getString(KEY_STORE_ENABLE_NOTIFICATION,
                null);

        if (tmp != null) {
            Gson gson = new Gson();
            long[] idArray = gson.fromJson(tmp, long[].class);
            for (int i = 0; i < idArray.length; i++) {
                if (userid == idArray[i]) {
                    result = false;
                    break;
                }
            }
        }
        return result;
    }

    public static void setEnableNotification(Context context, long userid, boolean enable) {
        // Rebuilds the stored list of disabled IDs through a set, which drops duplicates and does
        // not keep the old order.
        long[] idArray = new long[0];
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        String tmp = sp.getString(KEY_STORE_ENABLE_NOTIFICATION, null);
        if (tmp != null) {
            Gson gson = new Gson();
            idArray = gson.fromJson(tmp, long[].class);
        }

        HashSet<Long> set = new HashSet<Long>();
        // Disabling adds the ID here; enabling leaves it out in the loop below.
        if (!enable) {
            set.add(userid);
        }

        for (int i = 0; i < idArray.length; i++) {
            if (enable && userid == idArray[i]) {
                continue;
            }
            set.add(idArray[i]);
        }

        int size = set.size();
        // The write is skipped when the set's size equals the stored array's length. For example,
        // with [5, 7] stored, disabling 5 gives {5, 7} (size 2, no write), enabling 5 gives {7}
        // (size 1, written), and disabling 9 gives three IDs (written).
        if (size == idArray.length) {
            return;
        }

        // Copies the set into a new array in the set's iteration order before it is serialized.
        idArray = new long[size];
        Iterator<Long> iterator = set.iterator();
        int i = 0;
        while (iterator.hasNext()) {
            idArray[i] = iterator.next();
            i++;
        }

        Gson gson = new Gson();
        tmp = gson.toJson(idArray);
        sp.edit().putString(KEY_STORE_ENABLE_NOTIFICATION, tmp).commit();

    }

    /**
     * Reads the config stored under KEY_SHARE_CONFIG and returns null when nothing is stored
     * there.
     */
    public static ShareConfig getShareConfig(Context context) {
        ShareConfig result = null;
        String shareConfigStr = PreferenceManager.getDefaultSharedPreferences(context).getString(KEY_SHARE_CONFIG,
                null);
        if (shareConfigStr != null) {
            Gson gson = new Gson();
            result = gson.fromJson(shareConfigStr, ShareConfig.class);
        }

        return result;
    }

    public static void setShareConfig(Context context, ShareConfig shareConfig) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        String shareConfigStr = null;
        if (shareConfig != null) {
            Gson gson = new Gson();
            shareConfigStr = gson.toJson(shareConfig);
        }
        sp.edit().putString(KEY_SHARE_CONFIG, shareConfigStr).commit();
    }

    public static String getTouristRongCloudToken(Context context) {
        // Both token getters read the one token held by RongCloudContext, so whichever setter ran
        // last decides the value. The stored value for each key is used only when that token is
        // empty, and an empty string, not null, comes back when neither holds a token.
        String result = RongCloudContext.getInstance().getToken();
        if (TextUtils.isEmpty(result)) {
            result = PreferenceManager.getDefaultSharedPreferences(context).getString(
                    CacheFacade.KEY_TOURIST_RONG_CLOUD_TOKEN, "");
        }
        return result;
    }

    /**
     * Sets the shared in-memory token and saves it under the tourist key.
     */
    public static void setTouristRongCloudToken(Context context, String token) {
        RongCloudContext.getInstance().setToken(token);
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        sp.edit().putString(KEY_TOURIST_RONG_CLOUD_TOKEN, token).commit();
    }

    public static String getRongCloudToken(Context context) {
        String result = RongCloudContext.getInstance().getToken();
        if (TextUtils.isEmpty(result)) {
            result = PreferenceManager.getDefaultSharedPreferences(context).getString(KEY_RONG_CLOUD_TOKEN, "");
        }
        return result;
    }

    /**
     * Sets the same in-memory token as the tourist setter, but saves it under its own key.
     */
    public static void setRongCloudToken(Context context, String token) {
        RongCloudContext.getInstance().setToken(token);
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        sp.edit().putString(KEY_RONG_CLOUD_TOKEN, token).commit();
    }

    public static boolean isShowTodayGuide(Context context) {
        // Defaults to true until setShowTodayGuide stores a value.
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(KEY_STORE_SHOW_TODAY_GUIDE, true);
    }

    public static void setShowTodayGuide(Context context, boolean isShowGuide) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        sp.edit().putBoolean(KEY_STORE_SHOW_TODAY_GUIDE, isShowGuide).commit();
    }

    /**
     * Stores the whole channel response as JSON. A null response removes the entry, so getChannel
     * then returns null.
     */
    public static void setChannel(Context context, ResponseChannel response) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        String str = null;
        if (response != null) {
            Gson gson = new Gson();
            str = gson.toJson(response);
        }
        sp.edit().putString(KEY_STORE_CHANNEL, str).commit();
    }

    public static ResponseChannel getChannel(Context context) {
        ResponseChannel response = null;
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        String str = sp.getString(KEY_STORE_CHANNEL, null);
        if (str != null) {
            Gson gson = new Gson();
            response = gson.fromJson(str, ResponseChannel.class);
        }
        return response;
    }
}

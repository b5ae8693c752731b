package com.umeng.message;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import java.security.SecureRandom;

/**
 * Stand-in for the Umeng push agent (union of the 2.x and 3.x/4.x calls the app makes). There is no
 * push channel. Registration hands back a device token through the callback, on the main thread:
 * a random 44-character token made on first registration and kept in the app's preferences, so it
 * stays the same across runs. Enable/disable is remembered there too and readable through
 * {@link #isEnabled()}. The notification settings and click handler are kept.
 */
public class PushAgent {

    private static final String PREFS = "umeng_push_standin";
    private static final String KEY_TOKEN = "device_token";
    private static final String KEY_ENABLED = "enabled";

    private static PushAgent sInstance;

    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private boolean debugMode;
    private boolean pushCheck;
    private int notificationPlaySound;
    private int notificationPlayLights;
    private int notificationPlayVibrate;
    private volatile UmengNotificationClickHandler notificationClickHandler;
    private volatile boolean appStarted;

    private PushAgent(Context context) {
        this.context = context;
    }

    /** One agent per application; a new application (e.g. the next test) gets a fresh agent. */
    public static synchronized PushAgent getInstance(Context context) {
        Context app = context.getApplicationContext();
        if (app == null) {
            app = context;
        }
        if (sInstance == null || sInstance.context != app) {
            sInstance = new PushAgent(app);
        }
        return sInstance;
    }

    private SharedPreferences prefs() {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    // ---- registration

    public void register(final IUmengRegisterCallback callback) {
        // Always succeeds here and never calls onFailure; the Umeng SDK gets the token from its
        // push servers and can report a failure.
        final String token = obtainToken();
        if (callback == null) {
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess(token);
                callback.onRegistered(token);
            }
        });
    }

    /** The device token handed out, or null before any registration. */
    public String getRegistrationId() {
        return prefs().getString(KEY_TOKEN, null);
    }

    private synchronized String obtainToken() {
        String token = prefs().getString(KEY_TOKEN, null);
        if (token == null) {
            final String alphabet = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
            SecureRandom random = new SecureRandom();
            StringBuilder sb = new StringBuilder(44);
            for (int i = 0; i < 44; i++) {
                sb.append(alphabet.charAt(random.nextInt(alphabet.length())));
            }
            token = sb.toString();
            prefs().edit().putString(KEY_TOKEN, token).commit();
        }
        return token;
    }

    // ---- enable / disable

    public void enable() {
        setEnabled(true);
    }

    public void enable(final IUmengCallback callback) {
        setEnabled(true);
        // Always reports success; in the Umeng SDK, turning push on or off goes through its
        // servers and can end in onFailure.
        succeed(callback);
    }

    /** The 2.x form: enabling also registers, and the token comes back through the callback. */
    public void enable(IUmengRegisterCallback callback) {
        setEnabled(true);
        register(callback);
    }

    public void disable() {
        setEnabled(false);
    }

    public void disable(final IUmengCallback callback) {
        setEnabled(false);
        succeed(callback);
    }

    /** Whether push is on: true until the app disables it. */
    public boolean isEnabled() {
        return prefs().getBoolean(KEY_ENABLED, true);
    }

    private void setEnabled(boolean enabled) {
        prefs().edit().putBoolean(KEY_ENABLED, enabled).commit();
    }

    private void succeed(final IUmengCallback callback) {
        if (callback == null) {
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess();
            }
        });
    }

    // ---- settings

    public void onAppStart() {
        // Only a flag here; the Umeng SDK needs this call to count the app's daily active devices
        // for push.
        appStarted = true;
    }

    public boolean isAppStarted() {
        return appStarted;
    }

    public void setDebugMode(boolean debugMode) {
        this.debugMode = debugMode;
    }

    public boolean isDebugMode() {
        return debugMode;
    }

    public void setPushCheck(boolean pushCheck) {
        this.pushCheck = pushCheck;
    }

    public boolean isPushCheck() {
        return pushCheck;
    }

    public void setNotificationPlaySound(int mode) {
        this.notificationPlaySound = mode;
    }

    public int getNotificationPlaySound() {
        return notificationPlaySound;
    }

    public void setNotificationPlayLights(int mode) {
        this.notificationPlayLights = mode;
    }

    public int getNotificationPlayLights() {
        return notificationPlayLights;
    }

    public void setNotificationPlayVibrate(int mode) {
        this.notificationPlayVibrate = mode;
    }

    public int getNotificationPlayVibrate() {
        return notificationPlayVibrate;
    }

    /**
     * Kept but never called, since no notifications arrive here; the Umeng SDK runs it when a push
     * notification is clicked.
     */
    public void setNotificationClickHandler(UmengNotificationClickHandler handler) {
        this.notificationClickHandler = handler;
    }

    public UmengNotificationClickHandler getNotificationClickHandler() {
        return notificationClickHandler;
    }
}

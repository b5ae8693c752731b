package com.umeng.socialize.controller;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.bean.StatusCode;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.BaseShareContent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for the Umeng social (4.x) service: sign-in and share. There are no platform apps.
 * Every request is kept (see {@link #getRequests()}) and answered through the listener the app
 * passes, on the main thread, as a success:
 * <ul>
 * <li>sign-in ({@link #doOauthVerify}) gives a bundle with a uid/openid and access token made for
 * this platform on first sign-in and kept until {@link #deleteOauth};</li>
 * <li>{@link #getPlatformInfo} gives status 200 and a profile holding only those ids (the
 * platform's other profile keys are present and empty);</li>
 * <li>{@link #postShare} and {@link #openShare} report status 200 for the content set with
 * {@link #setShareMedia}.</li>
 * </ul>
 */
public class UMSocialService {

    /** One request the app made of the service. */
    public static final class Request {
        public final String action;
        public final SHARE_MEDIA platform;
        public final BaseShareContent content;

        Request(String action, SHARE_MEDIA platform, BaseShareContent content) {
            this.action = action;
            this.platform = platform;
            this.content = content;
        }
    }

    private final String descriptor;
    private final SocializeConfig config = new SocializeConfig();
    private final SocializeEntity entity;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Map<SHARE_MEDIA, BaseShareContent> shareMedia = new EnumMap<SHARE_MEDIA, BaseShareContent>(SHARE_MEDIA.class);
    private final Map<SHARE_MEDIA, String[]> signIns = new EnumMap<SHARE_MEDIA, String[]>(SHARE_MEDIA.class);
    private final List<SocializeListeners.SnsPostListener> postListeners = new ArrayList<SocializeListeners.SnsPostListener>();
    private final List<Request> requests = Collections.synchronizedList(new ArrayList<Request>());
    private String shareContent;

    UMSocialService(String descriptor) {
        this.descriptor = descriptor;
        this.entity = new SocializeEntity(descriptor);
    }

    public String getDescriptor() {
        return descriptor;
    }

    public SocializeConfig getConfig() {
        return config;
    }

    public SocializeEntity getEntity() {
        return entity;
    }

    // ---- share

    public synchronized void setShareMedia(BaseShareContent content) {
        if (content != null) {
            shareMedia.put(content.getTargetPlatform(), content);
        }
    }

    public synchronized BaseShareContent getShareMedia(SHARE_MEDIA platform) {
        return shareMedia.get(platform);
    }

    public synchronized void setShareContent(String text) {
        this.shareContent = text;
    }

    public synchronized String getShareContent() {
        return shareContent;
    }

    public synchronized void registerListener(SocializeListeners.SnsPostListener listener) {
        if (listener != null && !postListeners.contains(listener)) {
            postListeners.add(listener);
        }
    }

    public synchronized void unregisterListener(SocializeListeners.SnsPostListener listener) {
        postListeners.remove(listener);
    }

    /**
     * The share board. With no one to pick, the first platform offered that has content is shared
     * to, and the registered post listeners are told.
     */
    public void openShare(Activity activity, boolean forceShowBoard) {
        SHARE_MEDIA chosen = null;
        synchronized (this) {
            for (SHARE_MEDIA p : config.getPlatforms()) {
                if (shareMedia.containsKey(p)) {
                    chosen = p;
                    break;
                }
            }
        }
        requests.add(new Request("openShare", chosen, chosen == null ? null : getShareMedia(chosen)));
        if (chosen == null) {
            return;
        }
        final SHARE_MEDIA platform = chosen;
        final List<SocializeListeners.SnsPostListener> listeners;
        synchronized (this) {
            listeners = new ArrayList<SocializeListeners.SnsPostListener>(postListeners);
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (SocializeListeners.SnsPostListener l : listeners) {
                    l.onStart();
                    l.onComplete(platform, StatusCode.ST_CODE_SUCCESSED, entity);
                }
            }
        });
    }

    public void postShare(Context context, final SHARE_MEDIA platform, final SocializeListeners.SnsPostListener listener) {
        // Reports status 200 even when no content was set for the platform; the Umeng SDK shares
        // through the platform and can report an error or cancel code instead.
        requests.add(new Request("postShare", platform, getShareMedia(platform)));
        if (listener == null) {
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onStart();
                listener.onComplete(platform, StatusCode.ST_CODE_SUCCESSED, entity);
            }
        });
    }

    // ---- sign-in

    public void doOauthVerify(Context context, final SHARE_MEDIA platform, final SocializeListeners.UMAuthListener listener) {
        requests.add(new Request("doOauthVerify", platform, null));
        final String[] ids = signIn(platform);
        // onError and onCancel are never called here; the Umeng SDK signs in through the
        // platform's app or web page, where the user can cancel or the sign-in can fail.
        if (listener == null) {
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                Bundle value = new Bundle();
                value.putString("uid", ids[0]);
                value.putString("openid", ids[0]);
                value.putString("access_token", ids[1]);
                // A fixed lifetime and random ids here, which the platform's own APIs would not
                // accept; with the Umeng SDK these come from the platform.
                value.putString("expires_in", "7776000");
                listener.onStart(platform);
                listener.onComplete(value, platform);
            }
        });
    }

    public void getPlatformInfo(Context context, final SHARE_MEDIA platform, final SocializeListeners.UMDataListener listener) {
        requests.add(new Request("getPlatformInfo", platform, null));
        // Signs in on its own, so isAuthenticated turns true without doOauthVerify; the Umeng SDK
        // reads this profile from the platform.
        final String[] ids = signIn(platform);
        if (listener == null) {
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                Map<String, Object> info = new HashMap<String, Object>();
                String[] keys;
                switch (platform) {
                    case WEIXIN:
                    case WEIXIN_CIRCLE:
                        keys = new String[]{"nickname", "sex", "province", "city", "country", "language", "headimgurl"};
                        info.put("openid", ids[0]);
                        info.put("unionid", ids[0]);
                        break;
                    case SINA:
                        keys = new String[]{"screen_name", "gender", "location", "profile_image_url"};
                        info.put("uid", ids[0]);
                        break;
                    default:
                        keys = new String[]{"screen_name", "gender", "province", "city", "profile_image_url"};
                        info.put("openid", ids[0]);
                        break;
                }
                for (String k : keys) {
                    // Profile fields stay empty here, whereas the platform fills them with the
                    // account's name, gender, location and avatar.
                    info.put(k, "");
                }
                info.put("access_token", ids[1]);
                listener.onStart();
                listener.onComplete(StatusCode.ST_CODE_SUCCESSED, info);
            }
        });
    }

    public void deleteOauth(Context context, SHARE_MEDIA platform, final SocializeListeners.SocializeClientListener listener) {
        requests.add(new Request("deleteOauth", platform, null));
        synchronized (this) {
            // The next sign-in then makes new ids, unlike a real platform, which gives the same
            // account the same uid again.
            signIns.remove(platform);
        }
        if (listener == null) {
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onStart();
                listener.onComplete(StatusCode.ST_CODE_SUCCESSED, entity);
            }
        });
    }

    /** Whether the app is signed in to the platform through this service. */
    public synchronized boolean isAuthenticated(SHARE_MEDIA platform) {
        return signIns.containsKey(platform);
    }

    private synchronized String[] signIn(SHARE_MEDIA platform) {
        String[] ids = signIns.get(platform);
        if (ids == null) {
            String uid = platform == SHARE_MEDIA.SINA
                    ? String.valueOf(1000000000L + (UUID.randomUUID().getMostSignificantBits() & 0x7fffffffL))
                    : UUID.randomUUID().toString().replace("-", "").toUpperCase();
            ids = new String[]{uid, UUID.randomUUID().toString().replace("-", "")};
            signIns.put(platform, ids);
        }
        return ids;
    }

    /** The requests the app made of this service, oldest first (for tests). */
    public List<Request> getRequests() {
        synchronized (requests) {
            return new ArrayList<Request>(requests);
        }
    }
}

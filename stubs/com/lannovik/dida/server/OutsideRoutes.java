/*
 * Stand-in for the open web APIs of WeChat (api.weixin.qq.com: OAuth code exchange, user info) and
 * Weibo (api.weibo.com: users/show), which the app calls over plain HTTP after the sign-in SDK
 * stand-ins answered. The app reaches them at {dida.outsideApi}/<host>/<path> (util/HttpUtil), which
 * the tests point at this server's /_outside. Their answers have each service's own shape, not the
 * app server's envelope.
 *
 * WeChat: the device holds one WeChat account per app id; each sign-in code is exchanged once for
 * an access token, and the user info is given only for a token issued here with its openid.
 * Weibo: users/show answers the profile of the uid the Weibo sign-in stand-in signed in, when an
 * access token is given.
 */
package com.lannovik.dida.server;

import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

final class OutsideRoutes {

    private static final String WX = "/_outside/api.weixin.qq.com";
    private static final String WEIBO = "/_outside/api.weibo.com";

    /** Codes already exchanged (a WeChat code is good once). */
    private static final Set<String> usedCodes = new HashSet<>();
    /** WeChat access token -> openid. */
    private static final Map<String, String> wxTokens = new HashMap<>();

    private OutsideRoutes() {
    }

    static void register(DidaServer s) {
        s.route("GET", WX + "/sns/oauth2/access_token", r -> {
            String appid = r.q("appid");
            String code = r.q("code");
            // Any non-empty secret passes here, with no check that it matches the app id, unlike
            // WeChat, which refuses a wrong secret.
            if (empty(appid) || empty(r.q("secret")) || !"authorization_code".equals(r.q("grant_type"))) {
                return wxError(41002, "appid, secret and grant_type=authorization_code needed");
            }
            if (empty(code) || !usedCodes.add(code)) {
                return wxError(40029, "invalid code");
            }
            String openid = wxOpenId(appid);
            String token = UUID.randomUUID().toString().replace("-", "");
            // A token issued here never expires, although the answer gives expires_in 7200, the
            // two hours after which WeChat's own tokens lapse.
            wxTokens.put(token, openid);
            JsonObject o = new JsonObject();
            o.addProperty("access_token", token);
            o.addProperty("expires_in", 7200);
            o.addProperty("refresh_token", UUID.randomUUID().toString().replace("-", ""));
            o.addProperty("openid", openid);
            o.addProperty("scope", "snsapi_userinfo");
            o.addProperty("unionid", "u" + openid.substring(1));
            return json(200, o);
        });

        s.route("GET", WX + "/sns/userinfo", r -> {
            String openid = r.q("openid");
            if (empty(openid) || !openid.equals(wxTokens.get(r.q("access_token")))) {
                return wxError(40001, "invalid credential, access_token is invalid or not latest");
            }
            JsonObject o = new JsonObject();
            o.addProperty("openid", openid);
            o.addProperty("nickname", "微信用户" + openid.substring(openid.length() - 4));
            o.addProperty("sex", 1);
            o.addProperty("language", "zh_CN");
            o.addProperty("city", "Shanghai");
            o.addProperty("province", "Shanghai");
            o.addProperty("country", "CN");
            o.addProperty("headimgurl", s.getBaseUrl() + "/files/seed/wx-" + openid + ".png");
            o.addProperty("unionid", "u" + openid.substring(1));
            return json(200, o);
        });

        s.route("GET", WEIBO + "/2/users/show.json", r -> {
            String uid = r.q("uid");
            // Any non-empty access token passes here, whichever user it was issued to, unlike
            // Weibo, which refuses a token that is not valid.
            if (empty(r.q("access_token"))) {
                return weiboError(403, 21301, "auth faild", r.path);
            }
            if (empty(uid) || !uid.matches("\\d+")) {
                return weiboError(400, 10017, "parameter (uid)'s value invalid", r.path);
            }
            JsonObject o = new JsonObject();
            // Gender, province and city are the same for every uid here, while Weibo answers each
            // user's own profile.
            o.addProperty("id", Long.parseLong(uid));
            o.addProperty("idstr", uid);
            o.addProperty("name", "微博用户" + uid.substring(uid.length() - 4));
            o.addProperty("screen_name", "微博用户" + uid.substring(uid.length() - 4));
            o.addProperty("gender", "m");
            o.addProperty("province", "31");
            o.addProperty("city", "1");
            o.addProperty("profile_image_url", s.getBaseUrl() + "/files/seed/weibo-" + uid + ".png");
            return json(200, o);
        });
    }

    /** The WeChat account on this device for the app id: the same openid on every sign-in. */
    private static String wxOpenId(String appid) {
        return "o" + UUID.nameUUIDFromBytes(("wx:" + appid).getBytes(StandardCharsets.UTF_8)).toString().replace("-", "").substring(0, 27);
    }

    private static DidaServer.Raw wxError(int code, String msg) {
        JsonObject o = new JsonObject();
        o.addProperty("errcode", code);
        o.addProperty("errmsg", msg);
        return json(200, o);
    }

    private static DidaServer.Raw weiboError(int status, int code, String msg, String path) {
        JsonObject o = new JsonObject();
        o.addProperty("error", msg);
        o.addProperty("error_code", code);
        o.addProperty("request", path.substring(WEIBO.length()));
        return json(status, o);
    }

    private static DidaServer.Raw json(int status, JsonObject o) {
        return new DidaServer.Raw(status, "application/json; charset=UTF-8", Json.GSON.toJson(o).getBytes(StandardCharsets.UTF_8));
    }

    private static boolean empty(String v) {
        return v == null || v.trim().isEmpty();
    }
}

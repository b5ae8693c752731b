/*
 * Stand-in for the app's own server (a small in-memory replacement for tests and tries).
 * Accounts and reference data: verify codes, register, login,
 * logout, password reset, phone binding, third-party login, profiles, IM tokens, devices,
 * start-up ads, banners, share settings, places, channels, release history, upload tokens.
 */
package com.lannovik.dida.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

final class AccountRoutes {

    static final String P = "/profiles.apps/api";

    private AccountRoutes() {
    }

    static void register(DidaServer s) {
        // ---- codes, register, login ----

        // a code per (cellphone, verifyType), echoed in item.verifyCode and logged; no SMS.
        s.route("POST", P + "/verifycode", r -> {
            JsonObject b = r.json();
            String phone = Json.s(b, "cellphone");
            int type = Json.i(b, "verifyType", -1);
            if (phone == null || phone.trim().isEmpty() || type < 0 || type > 4) {
                throw ApiError.badRequest("cellphone and verifyType 0..4 needed");
            }
            phone = phone.trim();
            JsonObject owner = r.store.userByPhone(phone);
            if (type == 0 && owner != null) {
                throw ApiError.badRequest("phone already registered");
            }
            if (type == 1 && owner == null) {
                throw ApiError.badRequest("phone not registered");
            }
            // requesting a code never answers 401: codes for an account need a valid token, else 400
            JsonObject me = r.userOrNull();
            if (type >= 2 && me == null) {
                throw ApiError.badRequest("sign in first");
            }
            if (type == 2) {
                if (owner != null && Common.id(owner) != Common.id(me)) {
                    throw ApiError.badRequest("phone bound to another account");
                }
            }
            if (type == 3 || type == 4) {
                if (!phone.equals(Json.s(me, "phone"))) {
                    throw ApiError.badRequest("not the account's phone");
                }
            }
            String code = r.store.issueCode(phone, type);
            System.out.println("[dida-server] verify code for " + phone + " (type " + type + "): " + code);
            JsonObject item = new JsonObject();
            item.addProperty("cellphone", phone);
            item.addProperty("verifyType", type);
            item.addProperty("verifyCode", code);
            item.addProperty("expiresIn", Store.CODE_LIFETIME_MS / 1000);
            return Json.item(item);
        });

        // code type 0, the phone must be new.
        s.route("POST", P + "/appuserregister", r -> {
            JsonObject b = r.json();
            String phone = trimmed(Json.s(b, "cellphone"));
            String password = Json.s(b, "password");
            if (phone == null || password == null || password.isEmpty()) {
                throw ApiError.badRequest("cellphone and password needed");
            }
            if (r.store.userByPhone(phone) != null) {
                throw ApiError.badRequest("phone already registered");
            }
            r.store.checkCode(phone, 0, Json.s(b, "verifyCode"));
            JsonObject u = Common.newUser(r.store, phone, password.toLowerCase(), null);
            return Json.ok(String.valueOf(Common.id(u)));
        });

        // userName = cellphone, password = lowercase hex SHA-1.
        s.route("POST", P + "/mobileLogin", r -> {
            JsonObject b = r.json();
            JsonObject u = r.store.userByPhone(trimmed(Json.s(b, "userName")));
            String password = Json.s(b, "password");
            if (u == null || password == null || !password.equalsIgnoreCase(Json.s(u, "password", ""))) {
                throw ApiError.badRequest("wrong cellphone or password");
            }
            rememberDevice(r.store, b, Common.id(u));
            return Json.item(session(r.store, u));
        });

        // drops the token; always 200, even for an unknown token.
        s.route("POST", P + "/mobileLogout", r -> {
            String t = r.token();
            if (t != null) {
                r.store.tokens.remove(t);
            }
            return Json.ok();
        });

        // code type 1.
        s.route("PUT", P + "/resetpassword", r -> {
            JsonObject b = r.json();
            String phone = trimmed(Json.s(b, "cellphone"));
            String password = Json.s(b, "password");
            JsonObject u = r.store.userByPhone(phone);
            if (u == null || password == null || password.isEmpty()) {
                throw ApiError.badRequest("unknown cellphone or no password");
            }
            r.store.checkCode(phone, 1, Json.s(b, "verifyCode"));
            u.addProperty("password", password.toLowerCase());
            return Json.ok();
        });

        // code type 2; binds the phone (and its password) to the signed-in account, 20 points.
        s.route("PUT", P + "/bindphone", r -> {
            JsonObject me = r.user();
            JsonObject b = r.json();
            String phone = trimmed(Json.s(b, "cellphone"));
            if (phone == null) {
                throw ApiError.badRequest("cellphone needed");
            }
            JsonObject owner = r.store.userByPhone(phone);
            if (owner != null && Common.id(owner) != Common.id(me)) {
                throw ApiError.badRequest("phone bound to another account");
            }
            r.store.checkCode(phone, 2, Json.s(b, "verifyCode"));
            String old = Json.s(me, "phone");
            if (old != null) {
                r.store.phones.remove(old);
            }
            me.addProperty("phone", phone);
            r.store.phones.put(phone, Common.id(me));
            String password = Json.s(b, "password");
            if (password != null && !password.isEmpty()) {
                me.addProperty("password", password.toLowerCase());
            }
            boolean first = !Json.b(me, "isBinded", false) || !Json.b(me, "phoneAwarded", false);
            me.addProperty("isBinded", true);
            if (first && !Json.b(me, "phoneAwarded", false)) {
                me.addProperty("phoneAwarded", true);
                return Json.item(Common.award(r.store, me, 20, "绑定手机，获得20积分"));
            }
            return Json.item(Common.noPoints());
        });

        // finds or makes the user by unionid / openid (per login type).
        s.route("POST", P + "/wechatlogin", r -> {
            JsonObject b = r.json();
            String unionid = emptyToNull(Json.s(b, "unionid"));
            String openid = emptyToNull(Json.s(b, "openid"));
            int loginType = Json.i(b, "loginType", 0);
            if (unionid == null && openid == null) {
                throw ApiError.badRequest("openid or unionid needed");
            }
            JsonObject u = r.store.first("users", x ->
                    (unionid != null && unionid.equals(Json.s(x, "unionid")))
                            || (openid != null && openid.equals(Json.s(x, "openid"))
                            && Json.i(x, "loginType", 0) == loginType));
            if (u == null) {
                String nick = emptyToNull(Json.s(b, "nickname"));
                u = Common.newUser(r.store, null, null, nick);
                u.addProperty("isBinded", false);
                u.addProperty("loginType", loginType);
                if (unionid != null) {
                    u.addProperty("unionid", unionid);
                }
                if (openid != null) {
                    u.addProperty("openid", openid);
                }
                String head = emptyToNull(Json.s(b, "headimgurl"));
                if (head != null) {
                    u.addProperty("pictureUrl", head);
                }
                int sex = Json.i(b, "sex", 0);
                u.addProperty("gender", sex);
            }
            if (b.has("latitude") && b.has("longitude")) {
                u.addProperty("latitude", Json.d(b, "latitude", 0));
                u.addProperty("longitude", Json.d(b, "longitude", 0));
            }
            rememberDevice(r.store, b, Common.id(u));
            return Json.item(session(r.store, u));
        });

        // ---- profiles ----

        s.route("GET", P + "/myProfile", r -> {
            JsonObject me = r.user();
            return Json.item(Common.contact(r.store, me, Common.id(me)));
        });

        // multipart (POST with X-Method-Override=PUT, optional file "photo") or JSON.
        s.route("PUT", P + "/myProfile", r -> {
            if (!r.parts().isEmpty()) {
                return updateProfile(r);
            }
            JsonObject me = r.user();
            JsonObject b = r.json();
            for (String k : PROFILE_FIELDS) {
                if (b.has(k) && !b.get(k).isJsonNull()) {
                    JsonElement v = b.get(k);
                    if (k.equals("tags")) {
                        me.add("tags", tags(r.store, v.isJsonArray() ? v : Json.guessArray(v.getAsString())));
                    } else {
                        me.add(k, v.isJsonPrimitive() && NUMERIC.contains(k) ? Json.guess(v.getAsString()) : v.deepCopy());
                    }
                }
            }
            return Json.ok();
        });

        // only the portrait.
        s.route("PUT", P + "/user/{userId}/image", r -> {
            JsonObject me = r.user();
            if (r.varLong("userId") != Common.id(me)) {
                throw ApiError.forbidden("not your portrait");
            }
            String url = firstFile(r);
            if (url == null) {
                throw ApiError.badRequest("no image");
            }
            me.addProperty("pictureUrl", url);
            return Json.ok(url);
        });

        s.route("PUT", P + "/user/{userId}/password", r -> {
            JsonObject me = r.user();
            if (r.varLong("userId") != Common.id(me)) {
                throw ApiError.forbidden("not your account");
            }
            JsonObject b = r.json();
            String oldPass = Json.s(b, "oldPass");
            String newPass = Json.s(b, "newPass");
            String confirm = Json.s(b, "newPassConfirm");
            if (oldPass == null || !oldPass.equalsIgnoreCase(Json.s(me, "password", ""))) {
                throw ApiError.badRequest("wrong password");
            }
            if (newPass == null || newPass.isEmpty() || (confirm != null && !confirm.equalsIgnoreCase(newPass))) {
                throw ApiError.badRequest("new passwords differ");
            }
            me.addProperty("password", newPass.toLowerCase());
            return Json.ok();
        });

        // a user's info (?isFromApp=true or not); public, the viewer's relation when signed in.
        s.route("GET", P + "/user/{userId}", r -> {
            JsonObject u = r.store.require("users", r.varLong("userId"));
            return Json.item(Common.contact(r.store, u, r.userIdOrZero()));
        });

        // ---- IM tokens ----

        // the signed-in user's IM token (opaque, issued here; the IM stand-in checks it with
        // GET /_im/validate?token=).
        s.route("GET", P + "/rongcloudtoken", r -> {
            JsonObject me = r.user();
            String imUser = String.valueOf(Common.id(me));
            return Json.item(imToken(r.store, imUser));
        });

        // a tourist IM token per device.
        s.route("POST", P + "/rongcloudtoken", r -> {
            String device = emptyToNull(Json.s(r.json(), "deviceId"));
            String imUser = "tourist_" + (device == null ? r.store.newToken().substring(0, 12) : device);
            return Json.item(imToken(r.store, imUser));
        });

        // the IM groups of the user (games joined and teams belonged to), recorded as synced.
        s.route("POST", "/community.apps/api/syngroup", r -> {
            long me = r.userId();
            JsonArray groups = new JsonArray();
            for (JsonObject m : r.store.find("members", m -> Json.l(m, "userId", 0) == me && Json.i(m, "state", 1) == 1)) {
                JsonObject t = r.store.get("teams", Json.l(m, "teamId", 0));
                if (t != null) {
                    JsonObject g = new JsonObject();
                    g.addProperty("groupId", (Json.i(t, "teamType", 0) == ClubRoutes.CLUB ? "club" : "") + Common.id(t));
                    g.addProperty("name", Json.s(t, "name", ""));
                    groups.add(g);
                }
            }
            for (JsonObject p : r.store.find("participants", p -> Json.l(p, "userId", 0) == me && Json.b(p, "inGroup", false))) {
                long gameId = Json.l(p, "activityId", 0);
                JsonObject game = r.store.get("games", gameId);
                if (game != null) {
                    JsonObject g = new JsonObject();
                    g.addProperty("groupId", "act" + gameId);
                    g.addProperty("name", Json.s(game, "name", ""));
                    groups.add(g);
                }
            }
            JsonObject item = new JsonObject();
            item.add("groups", groups);
            item.addProperty("count", groups.size());
            // what the IM service was told of this user's groups, newest last
            JsonObject sync = item.deepCopy();
            sync.addProperty("userId", me);
            sync.addProperty("sysCreateDate", Json.now());
            r.store.insert("groupSyncs", sync);
            return Json.item(item);
        });

        // ---- devices, feedback, reports (stored as received) ----

        s.route("POST", P + "/deviceRecord", r -> store(r, "deviceRecords"));
        s.route("POST", P + "/deviceInfo", r -> store(r, "deviceInfos"));
        s.route("POST", P + "/device", r -> store(r, "devices"));
        s.route("POST", P + "/feedback", r -> store(r, "feedbacks"));
        s.route("POST", "/community.apps/api/accuse", r -> {
            JsonObject b = r.json();
            if (!b.has("targetId")) {
                throw ApiError.badRequest("targetId needed");
            }
            return store(r, "reports");
        });
        s.route("POST", P + "/userLocation", r -> {
            JsonObject me = r.user();
            JsonObject b = r.json();
            if (b.has("latitude") && b.has("longitude")) {
                me.addProperty("latitude", Json.d(b, "latitude", 0));
                me.addProperty("longitude", Json.d(b, "longitude", 0));
            }
            return Json.ok();
        });

        // ---- reference data ----

        // the current start-up ad (the newest enabled one).
        s.route("GET", P + "/startupAds", r -> {
            List<JsonObject> ads = r.store.find("startupAds", a -> Json.b(a, "enabled", true));
            return Json.item(ads.isEmpty() ? new JsonObject() : ads.get(ads.size() - 1));
        });

        // banners of one type.
        s.route("GET", P + "/ads", r -> {
            int type = r.qInt("bannerType", -1);
            return Json.items(r.store.find("banners", b -> type < 0 || Json.i(b, "bannerType", -1) == type));
        });

        s.route("GET", P + "/sharesetting", r -> Json.item(r.store.config("shareSetting")));

        // the newest release for the device type.
        s.route("GET", P + "/releaseHistory", r -> {
            int type = r.qInt("deviceType", 0);
            List<JsonObject> rel = r.store.find("releaseHistory", x -> Json.i(x, "deviceType", 0) == type);
            rel.sort(Comparator.comparingLong(Common::id));
            return Json.item(rel.isEmpty() ? new JsonObject() : rel.get(rel.size() - 1));
        });

        // the newest Android release's package, at the app's fixed download path.
        s.route("GET", "/upload/v1/app.apk", r -> {
            List<JsonObject> rel = r.store.find("releaseHistory", x -> Json.i(x, "deviceType", 0) == 0);
            if (rel.isEmpty()) {
                throw ApiError.notFound("no release");
            }
            rel.sort(Comparator.comparingLong(Common::id));
            JsonObject newest = rel.get(rel.size() - 1);
            return BaseRoutes.apk(Json.s(newest, "packageName", "com.lannovik.dida.droid"),
                    Json.s(newest, "internalVersion", ""), Json.s(newest, "versionName", ""));
        });

        // provinces, each with its cities.
        s.route("GET", P + "/city", r -> {
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject p : r.store.all("provinces")) {
                JsonObject o = new JsonObject();
                o.addProperty("id", Common.id(p));
                o.addProperty("province", Json.s(p, "name", ""));
                JsonArray cities = new JsonArray();
                for (JsonObject c : r.store.find("cities", c -> Json.l(c, "provinceId", 0) == Common.id(p))) {
                    JsonObject co = new JsonObject();
                    co.addProperty("cityId", Common.id(c));
                    co.addProperty("city", Json.s(c, "name", ""));
                    cities.add(co);
                }
                o.add("items", cities);
                out.add(o);
            }
            return Json.items(out);
        });

        s.route("GET", P + "/district", r -> {
            long city = r.qLong("city", -1);
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject d : r.store.find("districts", d -> Json.l(d, "cityId", 0) == city)) {
                JsonObject o = new JsonObject();
                o.addProperty("id", Common.id(d));
                o.addProperty("district", Json.s(d, "name", ""));
                out.add(o);
            }
            return Json.items(out);
        });

        // provinces for the club list (ProvinceClub: id, name, province).
        s.route("GET", P + "/province", r -> {
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject p : r.store.all("provinces")) {
                JsonObject o = new JsonObject();
                o.addProperty("id", Common.id(p));
                o.addProperty("name", Json.s(p, "name", ""));
                o.addProperty("province", Json.s(p, "name", ""));
                out.add(o);
            }
            return Json.items(out);
        });

        // default pictures by tag.
        s.route("GET", P + "/defaultpicture", r -> {
            int tag = r.qInt("tag", 0);
            JsonObject pic = r.store.first("defaultPictures", x -> Json.i(x, "tag", 0) == tag);
            if (pic == null) {
                pic = r.store.first("defaultPictures", x -> true);
            }
            return Json.item(pic == null ? new JsonObject() : pic);
        });

        // channel groups; the signed-in user's own headline channels replace the first group's.
        s.route("GET", P + "/n2channel", r -> {
            JsonObject me = r.userOrNull();
            List<JsonObject> out = new ArrayList<>();
            boolean first = true;
            for (JsonObject g : r.store.all("channelGroups")) {
                JsonObject o = g.deepCopy();
                if (first && me != null && me.has("customizedChannelIds")) {
                    o.add("items", userChannels(g, me));
                }
                first = false;
                out.add(o);
            }
            return Json.items(out);
        });

        // every channel of a group and the user's chosen ones.
        s.route("GET", P + "/customizeChannel", r -> {
            int parentId = r.qInt("parentId", 9);
            JsonObject g = r.store.get("channelGroups", parentId);
            if (g == null) {
                throw ApiError.notFound("no channel group " + parentId);
            }
            JsonObject me = r.userOrNull();
            JsonObject item = new JsonObject();
            item.add("channelList", Json.arr(g, "items").deepCopy());
            item.add("customizedChannel", me != null && me.has("customizedChannelIds")
                    ? userChannels(g, me) : Json.arr(g, "items").deepCopy());
            return Json.item(item);
        });

        // the user's channel ids in order.
        s.route("POST", P + "/userChannel", r -> {
            JsonObject me = r.user();
            JsonArray ids = Json.arr(r.json(), "channelIdList");
            me.add("customizedChannelIds", ids.deepCopy());
            return Json.ok();
        });

        // an upload token for the Qiniu stand-in (POST /_upload?key=&token=).
        s.route("POST", P + "/qiniuToken", r -> {
            JsonObject me = r.user();
            String t = "up-" + r.store.newToken();
            r.store.uploadTokens.put(t, Common.id(me));
            JsonObject item = new JsonObject();
            item.addProperty("uptoken", t);
            item.addProperty("uploadUrl", r.server.getBaseUrl() + "/_upload");
            item.addProperty("downloadBaseUrl", r.server.getBaseUrl() + "/files/");
            return Json.item(item);
        });
    }

    static final String[] PROFILE_FIELDS = {"displayName", "gender", "age", "height", "weight", "tags", "position",
            "reachJump", "armspan", "equipment", "stars", "trainingYear", "supportTeam"};
    static final java.util.Set<String> NUMERIC = java.util.Set.of("gender", "age", "height", "weight", "position",
            "reachJump", "armspan", "trainingYear");

    /** The multipart profile update. */
    static Object updateProfile(Req r) {
        JsonObject me = r.user();
        for (String k : PROFILE_FIELDS) {
            String v = r.part(k);
            if (v == null) {
                continue;
            }
            if (k.equals("tags")) {
                me.add("tags", tags(r.store, Json.guessArray(v)));
            } else if (NUMERIC.contains(k)) {
                if (!v.trim().isEmpty() && !v.trim().equals("null")) {
                    me.add(k, Json.guess(v));
                }
            } else {
                me.addProperty(k, v);
            }
        }
        if (me.has("position")) {
            // the app sends the index of its position list (0 控球后卫 ... 4 中锋)
            int code = Json.i(me, "position", -1);
            JsonObject pos = r.store.first("positions", x -> Json.i(x, "code", -1) == code);
            if (pos != null) {
                me.addProperty("positionName", Json.s(pos, "name", ""));
            }
        }
        String url = r.savePart("photo");
        if (url == null) {
            url = firstFile(r);
        }
        if (url != null) {
            me.addProperty("pictureUrl", url);
        }
        return Json.ok();
    }

    /**
     * Profile tags as sent ([{sportType, level, sportTypeTags:[ids]}]) turned into the shown form
     * [{id, sportType, level, levelName, sportTypeTags:[{id, label, sportType}]}] using the seed's
     * sportLevels and profileTags.
     */
    static JsonArray tags(Store store, JsonElement sent) {
        JsonArray out = new JsonArray();
        if (sent == null || !sent.isJsonArray()) {
            return out;
        }
        for (JsonElement e : sent.getAsJsonArray()) {
            if (!e.isJsonObject()) {
                continue;
            }
            JsonObject t = e.getAsJsonObject();
            int sportType = Json.i(t, "sportType", 0);
            JsonObject o = new JsonObject();
            o.addProperty("id", sportType);
            o.addProperty("sportType", sportType);
            if (t.has("level") && !t.get("level").isJsonNull()) {
                int level = Json.i(t, "level", 0);
                o.addProperty("level", level);
                JsonObject lv = store.first("sportLevels", x -> Json.i(x, "sportType", 0) == sportType
                        && Json.i(x, "level", -1) == level);
                if (lv != null) {
                    o.addProperty("levelName", Json.s(lv, "levelName", ""));
                }
            }
            JsonArray list = new JsonArray();
            for (JsonElement idE : Json.arr(t, "sportTypeTags")) {
                long tagId;
                if (idE.isJsonObject()) {
                    tagId = Json.l(idE.getAsJsonObject(), "id", 0);
                } else {
                    tagId = idE.getAsLong();
                }
                JsonObject tag = store.get("profileTags", tagId);
                JsonObject to = new JsonObject();
                to.addProperty("id", tagId);
                to.addProperty("label", tag == null ? String.valueOf(tagId) : Json.s(tag, "label", ""));
                to.addProperty("sportType", sportType);
                list.add(to);
            }
            o.add("sportTypeTags", list);
            out.add(o);
        }
        return out;
    }

    /** The item of a phone or WeChat login (User: token, userId, id, isFirstLogin); issues a new session token. */
    static JsonObject session(Store store, JsonObject u) {
        int logins = Json.i(u, "loginCnt", 0);
        u.addProperty("loginCnt", logins + 1);
        JsonObject item = new JsonObject();
        item.addProperty("token", store.login(Common.id(u)));
        item.addProperty("userId", Common.id(u));
        item.addProperty("id", Common.id(u));
        item.addProperty("isFirstLogin", logins == 0);
        item.addProperty("isBinded", Json.b(u, "isBinded", false));
        return item;
    }

    static JsonObject imToken(Store store, String imUser) {
        String t = null;
        for (java.util.Map.Entry<String, String> e : store.imTokens.entrySet()) {
            if (e.getValue().equals(imUser)) {
                t = e.getKey();
                break;
            }
        }
        if (t == null) {
            t = "im-" + store.newToken();
            store.imTokens.put(t, imUser);
        }
        JsonObject item = new JsonObject();
        item.addProperty("token", t);
        item.addProperty("userId", imUser);
        return item;
    }

    private static JsonArray userChannels(JsonObject group, JsonObject me) {
        JsonArray out = new JsonArray();
        for (JsonElement idE : Json.arr(me, "customizedChannelIds")) {
            long id = idE.getAsLong();
            for (JsonElement c : Json.arr(group, "items")) {
                if (c.isJsonObject() && Json.l(c.getAsJsonObject(), "id", -1) == id) {
                    out.add(c.deepCopy());
                }
            }
        }
        return out;
    }

    private static void rememberDevice(Store store, JsonObject body, long userId) {
        String device = emptyToNull(Json.s(body, "deviceId"));
        if (device == null) {
            return;
        }
        JsonObject d = new JsonObject();
        Json.copyFields(body, d, "deviceId", "newDeviceId", "phoneDeviceId", "channel", "resolutionWidth",
                "resolutionHeight");
        d.addProperty("userId", userId);
        d.addProperty("sysCreateDate", Json.now());
        store.insert("logins", d);
    }

    /** Keeps the JSON body as received, with the sender (when signed in) and the time. */
    private static JsonObject store(Req r, String coll) {
        JsonObject row = r.json().deepCopy();
        row.remove("error");
        row.remove("id");
        long uid = r.userIdOrZero();
        if (uid != 0) {
            row.addProperty("userId", uid);
        }
        row.addProperty("sysCreateDate", Json.now());
        r.store.insert(coll, row);
        return Json.ok(String.valueOf(Common.id(row)));
    }

    static String firstFile(Req r) {
        for (Multipart.Part p : r.parts().values()) {
            if (p.isFile() && p.data.length > 0) {
                return r.savePart(p.name);
            }
        }
        return null;
    }

    static String trimmed(String s) {
        return s == null ? null : s.trim();
    }

    static String emptyToNull(String s) {
        return s == null || s.trim().isEmpty() ? null : s.trim();
    }
}

/*
 * Stand-in for the app's own server (a small in-memory replacement for tests and tries).
 * Shared domain helpers: how a user is shown to others, points, notifications, the wallet log.
 */
package com.lannovik.dida.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

public final class Common {

    /** Fields of a stored user that are never sent. */
    private static final String[] SECRET = {"password", "payPassword", "openid", "unionid", "loginCnt",
            "settledBalance", "unsettledBalance", "customizedChannelIds", "contacts", "phoneAwarded"};

    private Common() {
    }

    public static long id(JsonObject o) {
        return Json.l(o, "id", 0);
    }

    /** A new user with the defaults every Contact reader expects. */
    public static JsonObject newUser(Store store, String phone, String password, String displayName) {
        JsonObject u = new JsonObject();
        u.addProperty("id", store.nextId("users"));
        long id = id(u);
        u.addProperty("userId", id);
        if (phone != null) {
            u.addProperty("phone", phone);
        }
        if (password != null) {
            u.addProperty("password", password);
        }
        u.addProperty("displayName", displayName != null ? displayName
                : phone != null && phone.length() >= 4 ? "用户" + phone.substring(phone.length() - 4) : "用户" + id);
        u.addProperty("pictureUrl", "");
        u.addProperty("gender", 0);
        u.addProperty("age", 0);
        u.addProperty("height", 0);
        u.addProperty("weight", 0);
        u.add("tags", new JsonArray());
        u.addProperty("points", 0);
        u.addProperty("withdrawPoint", 0);
        u.addProperty("verifyType", 0);
        u.addProperty("isBinded", phone != null);
        u.addProperty("contactImportState", 0);
        u.addProperty("loginCnt", 0);
        u.addProperty("settledBalance", 0.0);
        u.addProperty("unsettledBalance", 0.0);
        u.addProperty("createDate", Json.now());
        store.insert("users", u);
        if (phone != null) {
            store.phones.put(phone, id);
        }
        return u;
    }

    /** The friendship row between two users in either direction, or null. */
    public static JsonObject friendship(Store store, long a, long b) {
        return store.first("friends", f -> {
            long x = Json.l(f, "userId", 0);
            long y = Json.l(f, "friendId", 0);
            return (x == a && y == b) || (x == b && y == a);
        });
    }

    public static boolean areFriends(Store store, long a, long b) {
        JsonObject f = friendship(store, a, b);
        return f != null && Json.i(f, "state", 0) == 2;
    }

    public static int friendCount(Store store, long userId) {
        return store.find("friends", f -> Json.i(f, "state", 0) == 2
                && (Json.l(f, "userId", 0) == userId || Json.l(f, "friendId", 0) == userId)).size();
    }

    /**
     * A user as the Contact bean reads it, seen by viewerId (0 = nobody):
     * isFriend/friendState describe the viewer's relation (2 friends, 1 asked, 0 none).
     */
    public static JsonObject contact(Store store, JsonObject user, long viewerId) {
        JsonObject c = user.deepCopy();
        for (String k : SECRET) {
            c.remove(k);
        }
        long id = id(user);
        c.addProperty("userId", id);
        c.addProperty("friendCnt", friendCount(store, id));
        JsonObject f = viewerId == 0 || viewerId == id ? null : friendship(store, viewerId, id);
        int state = f == null ? 0 : Json.i(f, "state", 0);
        c.addProperty("isFriend", state == 2);
        c.addProperty("friendState", state);
        return c;
    }

    /** The short form of a user used inside lists (players, members, commenters...). */
    public static JsonObject brief(Store store, long userId) {
        JsonObject u = store.get("users", userId);
        JsonObject b = new JsonObject();
        b.addProperty("userId", userId);
        b.addProperty("id", userId);
        b.addProperty("displayName", u == null ? "" : Json.s(u, "displayName", ""));
        b.addProperty("userName", u == null ? "" : Json.s(u, "displayName", ""));
        b.addProperty("pictureUrl", u == null ? "" : Json.s(u, "pictureUrl", ""));
        b.addProperty("verifyType", u == null ? 0 : Json.i(u, "verifyType", 0));
        if (u != null) {
            Json.copyFields(u, b, "phone", "height", "weight", "gender", "tags");
        }
        return b;
    }

    public static String displayName(Store store, long userId) {
        JsonObject u = store.get("users", userId);
        return u == null ? "" : Json.s(u, "displayName", "");
    }

    public static String pictureUrl(Store store, long userId) {
        JsonObject u = store.get("users", userId);
        return u == null ? "" : Json.s(u, "pictureUrl", "");
    }

    // ---- points ----

    /** Adds points to the user, logs them, and answers the SignPoint item {point, pointMessage}. */
    public static JsonObject award(Store store, JsonObject user, int point, String message) {
        user.addProperty("points", Json.i(user, "points", 0) + point);
        user.addProperty("withdrawPoint", Json.i(user, "withdrawPoint", 0) + point);
        JsonObject log = new JsonObject();
        log.addProperty("userId", id(user));
        log.addProperty("point", point);
        log.addProperty("reason", message);
        log.addProperty("sysCreateDate", Json.now());
        store.insert("pointLogs", log);
        JsonObject item = new JsonObject();
        item.addProperty("point", point);
        item.addProperty("pointMessage", message);
        return item;
    }

    /** The SignPoint item when nothing was awarded. */
    public static JsonObject noPoints() {
        JsonObject item = new JsonObject();
        item.addProperty("point", 0);
        item.addProperty("pointMessage", "");
        return item;
    }

    // ---- notifications (NotificationDetail: source "USER"/"TEAM"/"ACTIVITY"/"SYSTEM", name the event) ----

    /** One MessageContentItem {category, itemId, itemName} of a notification's args. */
    public static JsonObject arg(long itemId, String itemName, int category) {
        JsonObject a = new JsonObject();
        a.addProperty("itemId", itemId);
        a.addProperty("itemName", itemName);
        a.addProperty("category", category);
        return a;
    }

    /** The args with the actor as ${user}. */
    public static JsonObject userArgs(Store store, long actorId) {
        JsonObject args = new JsonObject();
        args.add("user", arg(actorId, displayName(store, actorId), 0));
        return args;
    }

    /**
     * Sends a notification to a user (state 1 = unread). category: 0 system, 1 request,
     * 2 response. The template's ${user}/${team}/${activity}/... are filled from args
     * (MessageContentArgs); itemId names the team/game/user it is about, ext the game category,
     * content an applicant's message.
     */
    public static JsonObject notify(Store store, long toUserId, long actorId, int category, String source, String name,
                                    String template, JsonObject args, long itemId, int ext, String content) {
        JsonObject n = new JsonObject();
        n.addProperty("userId", toUserId);
        n.addProperty("actorId", actorId);
        n.addProperty("actorName", actorId == 0 ? "系统消息" : displayName(store, actorId));
        n.addProperty("pictureUrl", actorId == 0 ? "" : pictureUrl(store, actorId));
        JsonObject actor = store.get("users", actorId);
        n.addProperty("verifyType", actor == null ? 0 : Json.i(actor, "verifyType", 0));
        n.addProperty("category", category);
        n.addProperty("source", source);
        n.addProperty("name", name);
        n.addProperty("state", 1);
        if (content != null) {
            n.addProperty("content", content);
        }
        JsonObject c = new JsonObject();
        c.addProperty("template", template);
        c.add("args", args == null ? new JsonObject() : args);
        n.add("newContent", c);
        n.addProperty("itemId", itemId);
        n.addProperty("ext", ext);
        n.addProperty("createDate", Json.now());
        return store.insert("notifications", n);
    }

    /** A notification's template with its ${...} filled with the args' names (plain text). */
    public static String render(JsonObject n) {
        JsonObject c = Json.obj(n, "newContent");
        String t = Json.s(c, "template", "");
        JsonObject args = Json.obj(c, "args");
        if (args != null) {
            for (java.util.Map.Entry<String, com.google.gson.JsonElement> e : args.entrySet()) {
                if (e.getValue().isJsonObject()) {
                    t = t.replace("${" + e.getKey() + "}", Json.s(e.getValue().getAsJsonObject(), "itemName", ""));
                }
            }
        }
        return t;
    }

    // ---- wallet ----

    public static double balance(JsonObject user) {
        return Json.d(user, "settledBalance", 0);
    }

    /**
     * Changes the balance and writes an income or expense line (ConsumptionDetail: amount "30.00"
     * or "-12.50"; category 0/2 game, 1 gym order, 3 withdraw; ext the game's category).
     */
    public static void walletLog(Store store, JsonObject user, double amount, int category, String summary,
                                 long targetId, int ext) {
        double b = Math.round((balance(user) + amount) * 100) / 100.0;
        user.addProperty("settledBalance", b);
        JsonObject line = new JsonObject();
        line.addProperty("userId", id(user));
        line.addProperty("amount", (amount >= 0 ? "" : "-") + money(Math.abs(amount)));
        line.addProperty("category", category);
        line.addProperty("summary", summary);
        line.addProperty("targetId", targetId);
        line.addProperty("ext", ext);
        line.addProperty("sysCreateDate", Json.now());
        store.insert("walletLogs", line);
    }

    public static String money(double v) {
        return String.format(java.util.Locale.ROOT, "%.2f", v);
    }
}

/*
 * Stand-in for the app's own server (a small in-memory replacement for tests and tries).
 * Praise (recommend), follow and like marks shared by several groups: one row per
 * (kind, target, user) in "praises" / "follows".
 */
package com.lannovik.dida.server;

import com.google.gson.JsonObject;

import java.util.List;

final class Social {

    private Social() {
    }

    private static JsonObject mark(Store store, String coll, String kind, long targetId, long userId) {
        return store.first(coll, p -> kind.equals(Json.s(p, "kind")) && Json.l(p, "targetId", 0) == targetId
                && Json.l(p, "userId", 0) == userId);
    }

    /** Sets or clears one mark; setting twice or clearing an absent mark changes nothing. */
    static boolean toggle(Store store, String coll, String kind, long targetId, long userId, boolean on) {
        JsonObject p = mark(store, coll, kind, targetId, userId);
        if (on && p == null) {
            p = new JsonObject();
            p.addProperty("kind", kind);
            p.addProperty("targetId", targetId);
            p.addProperty("userId", userId);
            p.addProperty("sysCreateDate", Json.now());
            store.insert(coll, p);
            return true;
        }
        if (!on && p != null) {
            store.remove(coll, Common.id(p));
            return true;
        }
        return false;
    }

    static List<JsonObject> marks(Store store, String coll, String kind, long targetId) {
        return store.find(coll, p -> kind.equals(Json.s(p, "kind")) && Json.l(p, "targetId", 0) == targetId);
    }

    static boolean praise(Store store, String kind, long targetId, long userId, boolean on) {
        return toggle(store, "praises", kind, targetId, userId, on);
    }

    static int praiseCount(Store store, String kind, long targetId) {
        return marks(store, "praises", kind, targetId).size();
    }

    static boolean praised(Store store, String kind, long targetId, long userId) {
        return mark(store, "praises", kind, targetId, userId) != null;
    }

    static boolean follow(Store store, String kind, long targetId, long userId, boolean on) {
        return toggle(store, "follows", kind, targetId, userId, on);
    }

    static boolean follows(Store store, String kind, long targetId, long userId) {
        return userId != 0 && mark(store, "follows", kind, targetId, userId) != null;
    }
}

/*
 * Stand-in for the app's own server (a small in-memory replacement for tests and tries).
 * Circles ("group"): teams of teamType 1 with a place; create/edit (admins), dissolve (owner),
 * leave or remove members, invite friends, nearby/mine/search lists and the circle's games.
 * Joining, approving and the member list are shared with clubs (ClubRoutes).
 * Circle state: 1 normal, 0 dissolved.
 */
package com.lannovik.dida.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

final class CircleRoutes {

    static final String C = "/community.apps/api";

    private CircleRoutes() {
    }

    static void register(DidaServer s) {
        // create: the maker owns it.
        s.route("POST", C + "/group", r -> {
            JsonObject me = r.user();
            String name = AccountRoutes.emptyToNull(r.part("name"));
            if (name == null) {
                throw ApiError.badRequest("name needed");
            }
            JsonObject t = Teams.create(r.store, Common.id(me), name, ClubRoutes.CIRCLE);
            t.addProperty("invitationKey", r.store.newToken().substring(0, 12));
            applyParts(r, t);
            return Json.item(circle(r.store, t, Common.id(me), 0, 0));
        });

        // edit (admins).
        s.route("PUT", C + "/group/{groupId}", r -> {
            long me = r.userId();
            JsonObject t = circleOf(r);
            if (!Teams.isAdmin(r.store, Common.id(t), me)) {
                throw ApiError.forbidden("not an admin");
            }
            String name = AccountRoutes.emptyToNull(r.part("name"));
            if (name != null) {
                t.addProperty("name", name);
            }
            applyParts(r, t);
            return Json.item(circle(r.store, t, me, 0, 0));
        });

        // dissolve (the owner).
        s.route("DELETE", C + "/group/{groupId}", r -> {
            long me = r.userId();
            JsonObject t = circleOf(r);
            if (Teams.role(r.store, Common.id(t), me) != 2) {
                throw ApiError.forbidden("only the owner dissolves a circle");
            }
            t.addProperty("state", 0);
            for (JsonObject m : Teams.members(r.store, Common.id(t))) {
                long uid = Json.l(m, "userId", 0);
                if (uid != me) {
                    Common.notify(r.store, uid, me, 0, "TEAM", "community.group.dissolved", "${team}已解散",
                            ClubRoutes.teamArgs(r.store, t, me), Common.id(t), 0, null);
                }
            }
            r.store.removeWhere("members", m -> Json.l(m, "teamId", 0) == Common.id(t));
            return Json.ok();
        });

        // leave (yourself) or remove a member (an admin; only the owner removes admins).
        s.route("DELETE", C + "/group/{groupId}/member/{userId}", r -> {
            long me = r.userId();
            JsonObject t = circleOf(r);
            long uid = r.varLong("userId");
            JsonObject m = Teams.member(r.store, Common.id(t), uid);
            if (m == null) {
                throw ApiError.notFound("not a member");
            }
            int target = Json.i(m, "role", 0);
            if (uid == me) {
                if (target == 2) {
                    throw ApiError.badRequest("the owner dissolves instead");
                }
            } else {
                int mine = Teams.role(r.store, Common.id(t), me);
                if (mine < 1 || target >= mine) {
                    throw ApiError.forbidden("not allowed");
                }
            }
            r.store.remove("members", Common.id(m));
            return Json.ok();
        });

        // invite friends: each gets a "community.group.invite" request.
        s.route("POST", C + "/group/{groupId}/invitation", r -> {
            long me = r.userId();
            JsonObject t = circleOf(r);
            if (Teams.role(r.store, Common.id(t), me) < 0) {
                throw ApiError.forbidden("members only");
            }
            int n = 0;
            for (JsonElement e : Json.arr(r.json(), "userIds")) {
                long uid = e.getAsLong();
                if (r.store.get("users", uid) == null || Teams.role(r.store, Common.id(t), uid) >= 0) {
                    continue;
                }
                JsonObject inv = new JsonObject();
                inv.addProperty("groupId", Common.id(t));
                inv.addProperty("userId", uid);
                inv.addProperty("inviterId", me);
                inv.addProperty("sysCreateDate", Json.now());
                r.store.insert("invitations", inv);
                Common.notify(r.store, uid, me, 1, "TEAM", "community.group.invite", "${user}邀请你加入${team}",
                        ClubRoutes.teamArgs(r.store, t, me), Common.id(t), 0, null);
                n++;
            }
            return Json.ok(String.valueOf(n));
        });

        // the circle's games: those made in the circle (groupId) or by it as a team.
        s.route("GET", C + "/group/{groupId}/activity", r -> {
            JsonObject t = circleOf(r);
            long viewer = r.userIdOrZero();
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject g : r.store.find("games", g -> Json.l(g, "groupId", 0) == Common.id(t)
                    || GameRoutes.teamIdOf(g) == Common.id(t))) {
                rows.add(GameRoutes.view(r.store, g, viewer));
            }
            if (r.q("sk") == null || r.q("sk").isEmpty()) {
                rows.sort(Comparator.comparingLong(Common::id).reversed());
                r.query.remove("sk");
            }
            JsonObject out = Json.page(r, rows);
            out.addProperty("beginTime", Json.now());
            return out;
        });

        // circles near a point (state 1 normal, 0 dissolved), nearest first.
        s.route("GET", C + "/groupNearby", r -> {
            int state = r.qInt("state", 1);
            double lat = r.qDouble("latitude", 0);
            double lon = r.qDouble("longitude", 0);
            long viewer = r.userIdOrZero();
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject t : r.store.find("teams", t -> Json.i(t, "teamType", 0) == ClubRoutes.CIRCLE
                    && Json.i(t, "state", 1) == state)) {
                rows.add(circle(r.store, t, viewer, lat, lon));
            }
            rows.sort(Comparator.comparingDouble(o -> Json.d(o, "distance", 0)));
            return Json.page(r, rows, false);
        });

        // the circles a user belongs to.
        s.route("GET", C + "/user/{userId}/group", r -> {
            long uid = r.varLong("userId");
            double lat = r.qDouble("latitude", 0);
            double lon = r.qDouble("longitude", 0);
            long viewer = r.userIdOrZero();
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject m : r.store.find("members", m -> Json.l(m, "userId", 0) == uid && Json.i(m, "state", 1) == 1)) {
                JsonObject t = r.store.get("teams", Json.l(m, "teamId", 0));
                if (t != null && Json.i(t, "teamType", 0) == ClubRoutes.CIRCLE && Json.i(t, "state", 1) == 1) {
                    rows.add(circle(r.store, t, viewer, lat, lon));
                }
            }
            return Json.page(r, rows, false);
        });

        // circles by name.
        s.route("GET", C + "/searchGroup", r -> {
            String name = r.q("name") == null ? "" : r.q("name").trim();
            int state = r.qInt("state", 1);
            long viewer = r.userIdOrZero();
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject t : r.store.find("teams", t -> Json.i(t, "teamType", 0) == ClubRoutes.CIRCLE
                    && Json.i(t, "state", 1) == state && Json.s(t, "name", "").contains(name))) {
                rows.add(circle(r.store, t, viewer, 0, 0));
            }
            return Json.page(r, rows, false);
        });
    }

    static boolean invited(Store store, long groupId, long userId) {
        return store.first("invitations", i -> Json.l(i, "groupId", 0) == groupId && Json.l(i, "userId", 0) == userId) != null;
    }

    private static JsonObject circleOf(Req r) {
        JsonObject t = r.store.require("teams", r.varLong("groupId"));
        if (Json.i(t, "teamType", 0) != ClubRoutes.CIRCLE) {
            throw ApiError.notFound("not a circle");
        }
        return t;
    }

    private static void applyParts(Req r, JsonObject t) {
        for (String k : new String[]{"description", "address"}) {
            String v = r.part(k);
            if (v != null) {
                t.addProperty(k, v);
            }
        }
        for (String k : new String[]{"latitude", "longitude"}) {
            String v = r.part(k);
            if (v != null && !v.trim().isEmpty()) {
                try {
                    t.addProperty(k, Double.parseDouble(v.trim()));
                } catch (NumberFormatException e) {
                    throw ApiError.badRequest("bad " + k);
                }
            }
        }
        String type = r.part("type");
        if (type != null) {
            t.add("circleType", Json.guess(type));
        }
        String logo = r.savePart("photo");
        String bg = r.savePart("backgroundPicture");
        if (logo == null && r.part("portraitPictureId") != null) {
            logo = defaultPicture(r, r.part("portraitPictureId"), "pictureUrl");
        }
        if (bg == null && r.part("backgroundPictureId") != null) {
            bg = defaultPicture(r, r.part("backgroundPictureId"), "backgroundPicture");
        }
        if (logo != null) {
            t.addProperty("pictureUrl", logo);
        }
        if (bg != null) {
            t.addProperty("groupPictureUrl", bg);
        }
    }

    /** A default picture named by its id or its file name. */
    private static String defaultPicture(Req r, String key, String field) {
        String k = key.trim();
        for (JsonObject p : r.store.all("defaultPictures")) {
            String url = Json.s(p, field, "");
            if (String.valueOf(Common.id(p)).equals(k) || (!k.isEmpty() && url.endsWith("/" + k))) {
                return url;
            }
        }
        return null;
    }

    /** Circle / CircleDetail for the viewer: averages of the members, distance from the point. */
    static JsonObject circle(Store store, JsonObject t, long viewer, double lat, double lon) {
        JsonObject o = Teams.view(store, t, viewer);
        List<JsonObject> members = Teams.members(store, Common.id(t));
        int ages = 0;
        int heights = 0;
        int n = 0;
        for (JsonObject m : members) {
            JsonObject u = store.get("users", Json.l(m, "userId", 0));
            if (u != null) {
                ages += Json.i(u, "age", 0);
                heights += Json.i(u, "height", 0);
                n++;
            }
        }
        o.addProperty("avgAge", n == 0 ? 0 : ages / n);
        o.addProperty("avgHeight", n == 0 ? 0 : heights / n);
        if ((lat != 0 || lon != 0) && t.has("latitude")) {
            o.addProperty("distance", GameRoutes.distanceKm(lat, lon, Json.d(t, "latitude", 0), Json.d(t, "longitude", 0)) * 1000);
        } else {
            o.addProperty("distance", 0.0);
        }
        o.remove("invitationKey");
        return o;
    }
}

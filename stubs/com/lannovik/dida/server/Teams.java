/*
 * Stand-in for the app's own server (a small in-memory replacement for tests and tries).
 * Teams and their members. One "teams" collection holds teams (teamType 0), circles/groups (1)
 * and clubs (2); "members" rows hold {teamId, userId, role, state, teamRoles, joinTime}.
 * role: 2 creator, 1 admin, 0 member (-1 = not a member). state: 0 applying, 1 normal, 2 closed.
 */
package com.lannovik.dida.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.List;

final class Teams {

    private Teams() {
    }

    static JsonObject member(Store store, long teamId, long userId) {
        return store.first("members", m -> Json.l(m, "teamId", 0) == teamId && Json.l(m, "userId", 0) == userId);
    }

    /** The user's role in the team: 2 creator, 1 admin, 0 member, -1 none (applicants count as none). */
    static int role(Store store, long teamId, long userId) {
        JsonObject m = member(store, teamId, userId);
        if (m == null || Json.i(m, "state", 1) != 1) {
            return -1;
        }
        return Json.i(m, "role", 0);
    }

    static boolean isAdmin(Store store, long teamId, long userId) {
        return role(store, teamId, userId) >= 1;
    }

    /** The team's normal members. */
    static List<JsonObject> members(Store store, long teamId) {
        return store.find("members", m -> Json.l(m, "teamId", 0) == teamId && Json.i(m, "state", 1) == 1);
    }

    static JsonObject addMember(Store store, long teamId, long userId, int role, int state) {
        JsonObject m = member(store, teamId, userId);
        if (m == null) {
            m = new JsonObject();
            m.addProperty("teamId", teamId);
            m.addProperty("userId", userId);
            m.add("teamRoles", new JsonArray());
            store.insert("members", m);
        }
        m.addProperty("role", role);
        m.addProperty("state", state);
        m.addProperty("joinTime", Json.nowMillis());
        return m;
    }

    /** A new team of the given type with the user as its creator (role 2). */
    static JsonObject create(Store store, long creatorId, String name, int teamType) {
        JsonObject t = new JsonObject();
        t.addProperty("name", name);
        t.addProperty("teamType", teamType);
        t.addProperty("creator", creatorId);
        t.addProperty("pictureUrl", "");
        t.addProperty("groupPictureUrl", "");
        t.addProperty("points", 0);
        t.addProperty("winCnt", 0);
        t.addProperty("loseCnt", 0);
        t.addProperty("state", 1);
        t.addProperty("sysCreateDate", Json.now());
        store.insert("teams", t);
        addMember(store, Common.id(t), creatorId, 2, 1);
        return t;
    }

    /** The team as the Club/Team/CircleDetail beans read it, with the viewer's memberRole. */
    static JsonObject view(Store store, JsonObject team, long viewerId) {
        JsonObject o = team.deepCopy();
        long id = Common.id(team);
        int role = viewerId == 0 ? -1 : role(store, id, viewerId);
        o.addProperty("memberRole", role);
        o.addProperty("isClubMember", role >= 0);
        JsonObject m = viewerId == 0 ? null : member(store, id, viewerId);
        o.addProperty("isApplying", m != null && Json.i(m, "state", 1) == 0);
        o.addProperty("memberCnt", members(store, id).size());
        long owner = Json.l(team, "creator", 0);
        o.addProperty("creatorName", Common.displayName(store, owner));
        o.addProperty("ownerId", owner);
        o.addProperty("ownerName", Common.displayName(store, owner));
        o.addProperty("ownerPictureUrl", Common.pictureUrl(store, owner));
        return o;
    }

    /** A member row as ClubMember/CircleMember read it (teamRoles as [{teamRole, teamRoleName}]). */
    static JsonObject memberView(Store store, JsonObject m) {
        long userId = Json.l(m, "userId", 0);
        JsonObject o = Common.brief(store, userId);
        o.addProperty("id", Common.id(m));
        o.addProperty("teamId", Json.l(m, "teamId", 0));
        o.addProperty("role", Json.i(m, "role", 0));
        o.addProperty("teamRole", Json.i(m, "role", 0));
        o.addProperty("state", Json.i(m, "state", 1));
        o.addProperty("joinTime", Json.s(m, "joinTime", ""));
        JsonArray roles = new JsonArray();
        for (JsonElement e : Json.arr(m, "teamRoles")) {
            int code = e.isJsonObject() ? Json.i(e.getAsJsonObject(), "teamRole", 0) : e.getAsInt();
            JsonObject name = store.first("teamRoles", x -> Json.i(x, "teamRole", -1) == code);
            JsonObject r = new JsonObject();
            r.addProperty("teamRole", code);
            r.addProperty("teamRoleName", name == null ? "" : Json.s(name, "teamRoleName", ""));
            roles.add(r);
        }
        o.add("teamRoles", roles);
        JsonObject u = store.get("users", userId);
        JsonArray tags = u == null ? new JsonArray() : Json.arr(u, "tags");
        for (JsonElement t : tags) {
            if (t.isJsonObject() && Json.i(t.getAsJsonObject(), "sportType", -1) == 0) {
                o.addProperty("sportLevelName", Json.s(t.getAsJsonObject(), "levelName", ""));
            }
        }
        return o;
    }

    /** The short Team form: id, name, pictureUrl, groupPictureUrl, teamType. */
    static JsonObject brief(JsonObject team) {
        JsonObject o = new JsonObject();
        o.addProperty("id", Common.id(team));
        o.addProperty("name", Json.s(team, "name", ""));
        o.addProperty("pictureUrl", Json.s(team, "pictureUrl", ""));
        o.addProperty("groupPictureUrl", Json.s(team, "groupPictureUrl", ""));
        o.addProperty("teamType", Json.i(team, "teamType", 0));
        return o;
    }
}

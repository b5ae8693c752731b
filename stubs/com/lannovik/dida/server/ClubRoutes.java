/*
 * Stand-in for the app's own server (a small in-memory replacement for tests and tries).
 * Clubs (teams of teamType 2), circles/groups (teamType 1) and their members; club history,
 * timeline, tracks (photos) with comments and praise.
 */
package com.lannovik.dida.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

final class ClubRoutes {

    static final String C = "/community.apps/api";
    static final int CLUB = 2;
    static final int CIRCLE = 1;

    private ClubRoutes() {
    }

    static void register(DidaServer s) {
        // clubs (?state, near a point; or ?province), by points.
        s.route("GET", C + "/club", r -> {
            long viewer = r.userIdOrZero();
            int state = r.qInt("state", -1);
            long province = r.qLong("province", 0);
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject t : r.store.find("teams", t -> Json.i(t, "teamType", 0) == CLUB)) {
                if (state >= 0 && Json.i(t, "state", 1) != state) {
                    continue;
                }
                if (province > 0 && Json.l(t, "provinceId", 0) != province) {
                    continue;
                }
                rows.add(Teams.view(r.store, t, viewer));
            }
            return Json.page(r, rows);
        });

        // a new club; the creator is its owner (role 2) and earns points.
        s.route("POST", C + "/club", r -> {
            JsonObject me = r.user();
            String name = AccountRoutes.emptyToNull(r.part("name"));
            if (name == null) {
                throw ApiError.badRequest("name needed");
            }
            if (r.store.first("teams", t -> Json.i(t, "teamType", 0) == CLUB && name.equals(Json.s(t, "name"))) != null) {
                throw ApiError.badRequest("club name taken");
            }
            JsonObject t = Teams.create(r.store, Common.id(me), name, CLUB);
            applyClubParts(r, t);
            JsonObject item = Common.award(r.store, me, 50, "创建俱乐部，获得50积分");
            item.addProperty("id", Common.id(t));
            return Json.item(item);
        });

        // admins edit (multipart PUT).
        s.route("PUT", C + "/club/{groupId}", r -> {
            long me = r.userId();
            JsonObject t = club(r, r.varLong("groupId"));
            if (!Teams.isAdmin(r.store, Common.id(t), me)) {
                throw ApiError.forbidden("not an admin");
            }
            String name = AccountRoutes.emptyToNull(r.part("name"));
            if (name != null) {
                t.addProperty("name", name);
            }
            applyClubParts(r, t);
            return Json.ok();
        });

        s.route("GET", C + "/club/{clubId}", r -> {
            JsonObject t = club(r, r.varLong("clubId"));
            return Json.item(Teams.view(r.store, t, r.userIdOrZero()));
        });

        // the clubs I belong to (start-up asks it even when signed out: no 401, an empty list).
        s.route("GET", C + "/myClub", r -> {
            long me = r.userIdOrZero();
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject m : r.store.find("members", m -> Json.l(m, "userId", 0) == me && Json.i(m, "state", 1) == 1)) {
                JsonObject t = r.store.get("teams", Json.l(m, "teamId", 0));
                if (t != null && Json.i(t, "teamType", 0) == CLUB) {
                    rows.add(Teams.view(r.store, t, me));
                }
            }
            return Json.page(r, rows);
        });

        // teams by name and type.
        s.route("GET", C + "/searchTeam", r -> {
            String name = r.q("name") == null ? "" : r.q("name").trim();
            int type = r.qInt("teamType", -1);
            long viewer = r.userIdOrZero();
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject t : r.store.all("teams")) {
                if ((type < 0 || Json.i(t, "teamType", 0) == type) && Json.s(t, "name", "").contains(name)) {
                    rows.add(Teams.view(r.store, t, viewer));
                }
            }
            return Json.page(r, rows);
        });

        // ask to join; the admins are told.
        s.route("POST", C + "/team/{teamId}/member", r -> {
            JsonObject me = r.user();
            JsonObject t = r.store.require("teams", r.varLong("teamId"));
            apply(r.store, t, me, null);
            return Json.ok();
        });

        // ask to join a circle (a JSON string answers); an invitation (or its key) joins at once.
        s.route("POST", C + "/group/{groupId}/member", r -> {
            JsonObject me = r.user();
            JsonObject t = r.store.require("teams", r.varLong("groupId"));
            JsonObject b = r.json();
            String key = AccountRoutes.emptyToNull(Json.s(b, "invitationKey"));
            boolean invited = CircleRoutes.invited(r.store, Common.id(t), Common.id(me));
            if (invited || (key != null && key.equals(Json.s(t, "invitationKey")))) {
                r.store.removeWhere("invitations", i -> Json.l(i, "groupId", 0) == Common.id(t)
                        && Json.l(i, "userId", 0) == Common.id(me));
                if (Teams.role(r.store, Common.id(t), Common.id(me)) < 0) {
                    Teams.addMember(r.store, Common.id(t), Common.id(me), 0, 1);
                }
                return new JsonPrimitive("ok");
            }
            apply(r.store, t, me, Json.s(b, "applyMessage"));
            return new JsonPrimitive("ok");
        });

        // an admin approves an applicant.
        s.route("PUT", C + "/team/{teamId}/member/{joinUserId}/approvement", r -> {
            long me = r.userId();
            JsonObject t = r.store.require("teams", r.varLong("teamId"));
            decide(r.store, t, me, r.varLong("joinUserId"), true);
            return Json.ok();
        });

        // an admin approves an applicant (state 2 in the body turns them down).
        s.route("PUT", C + "/group/{teamId}/member/{userId}/approvement", r -> {
            long me = r.userId();
            JsonObject t = r.store.require("teams", r.varLong("teamId"));
            JsonObject b = r.json();
            decide(r.store, t, me, r.varLong("userId"), Json.i(b, "state", 0) != 2);
            long nid = Json.l(b, "notificationId", 0);
            JsonObject n = nid == 0 ? null : r.store.get("notifications", nid);
            if (n != null && Json.l(n, "userId", 0) == me) {
                n.addProperty("state", Json.i(b, "state", 0) != 2 ? 2 : 3);
            }
            return Json.ok();
        });

        // a circle/team by id (also read by the IM user-info provider).
        s.route("GET", C + "/group/{teamId}", r -> {
            JsonObject t = r.store.require("teams", r.varLong("teamId"));
            return Json.item(CircleRoutes.circle(r.store, t, r.userIdOrZero(), 0, 0));
        });

        // members (?state, sk/so).
        s.route("GET", C + "/team/{teamId}/member", r -> {
            JsonObject t = r.store.require("teams", r.varLong("teamId"));
            int state = r.qInt("state", 1);
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject m : r.store.find("members", m -> Json.l(m, "teamId", 0) == Common.id(t)
                    && Json.i(m, "state", 1) == state)) {
                rows.add(Teams.memberView(r.store, m));
            }
            if (r.q("sk") == null) {
                rows.sort(Comparator.comparingInt((JsonObject m) -> Json.i(m, "role", 0)).reversed());
            }
            return Json.page(r, rows);
        });

        // leave (yourself) or be removed (by an admin; only the owner removes admins).
        s.route("DELETE", C + "/team/{teamId}/member/{userId}", r -> {
            long me = r.userId();
            JsonObject t = r.store.require("teams", r.varLong("teamId"));
            long uid = r.varLong("userId");
            JsonObject m = Teams.member(r.store, Common.id(t), uid);
            if (m == null) {
                throw ApiError.notFound("not a member");
            }
            int targetRole = Json.i(m, "role", 0);
            if (uid == me) {
                if (targetRole == 2) {
                    throw ApiError.badRequest("the owner cannot leave");
                }
            } else {
                int myRole = Teams.role(r.store, Common.id(t), me);
                if (myRole < 1 || targetRole >= myRole) {
                    throw ApiError.forbidden("not allowed");
                }
                Common.notify(r.store, uid, me, 0, "TEAM", "community.team.member.removed", "你已被移出${team}",
                        teamArgs(r.store, t, me), Common.id(t), 0, null);
            }
            r.store.remove("members", Common.id(m));
            return Json.ok();
        });

        // the owner appoints (role 1) or relieves (role 0) admins; admins set team roles.
        s.route("PUT", C + "/team/{teamId}/member/{userId}", r -> {
            long me = r.userId();
            JsonObject t = r.store.require("teams", r.varLong("teamId"));
            JsonObject m = Teams.member(r.store, Common.id(t), r.varLong("userId"));
            if (m == null) {
                throw ApiError.notFound("not a member");
            }
            int myRole = Teams.role(r.store, Common.id(t), me);
            JsonObject b = r.json();
            int role = Json.i(b, "role", Json.i(m, "role", 0));
            if (role != Json.i(m, "role", 0)) {
                if (myRole != 2 || Json.i(m, "role", 0) == 2 || role < 0 || role > 1) {
                    throw ApiError.forbidden("only the owner appoints admins");
                }
                m.addProperty("role", role);
            } else if (myRole < 1) {
                throw ApiError.forbidden("not an admin");
            }
            if (b.has("teamRoles") && b.get("teamRoles").isJsonArray()) {
                m.add("teamRoles", b.get("teamRoles").deepCopy());
            }
            return Json.ok();
        });

        // the club's history (text and up to three photos).
        s.route("POST", C + "/club/{clubId}/description", r -> {
            JsonObject t = club(r, r.varLong("clubId"));
            adminOnly(r, t);
            JsonArray photos = new JsonArray();
            savePhotos(r, photos);
            t.addProperty("history", r.part("description") == null ? "" : r.part("description"));
            t.add("historyPhotos", photos);
            return Json.ok();
        });
        s.route("PUT", C + "/club/{clubId}/editDescription", r -> {
            JsonObject t = club(r, r.varLong("clubId"));
            adminOnly(r, t);
            JsonArray photos = new JsonArray();
            String kept = r.part("pictureUrl");
            if (kept != null) {
                for (String name : kept.split(",")) {
                    for (JsonElement old : Json.arr(t, "historyPhotos")) {
                        String url = old.getAsString();
                        if (!name.trim().isEmpty() && url.substring(url.lastIndexOf('/') + 1).equals(name.trim())) {
                            photos.add(url);
                        }
                    }
                }
            }
            savePhotos(r, photos);
            String d = r.part("description");
            if (d != null) {
                t.addProperty("history", d);
            }
            t.add("historyPhotos", photos);
            return Json.ok();
        });
        s.route("GET", C + "/club/{clubId}/description", r -> {
            JsonObject t = club(r, r.varLong("clubId"));
            JsonObject item = new JsonObject();
            if (t.has("history")) {
                item.addProperty("description", Json.s(t, "history", ""));
            }
            if (t.has("historyPhotos")) {
                item.add("photo", Json.arr(t, "historyPhotos").deepCopy());
            }
            return Json.item(item);
        });

        // what happened in the club (joins, photos, games), newest first.
        s.route("GET", C + "/club/{clubId}/timeline", r -> {
            JsonObject t = club(r, r.varLong("clubId"));
            long id = Common.id(t);
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject m : r.store.find("members", m -> Json.l(m, "teamId", 0) == id && Json.i(m, "state", 1) == 1)) {
                long uid = Json.l(m, "userId", 0);
                rows.add(life(1, Json.i(m, "role", 0) == 2 ? "创建了俱乐部" : "加入俱乐部",
                        Common.displayName(r.store, uid), uid, 0, null, Json.s(m, "joinTime", "")));
            }
            for (JsonObject tr : r.store.find("tracks", x -> Json.l(x, "clubId", 0) == id)) {
                long uid = Json.l(tr, "creator", 0);
                rows.add(life(1, "上传了照片", Common.displayName(r.store, uid), Common.id(tr), 0, null,
                        Json.s(tr, "sysCreateDate", "")));
            }
            for (JsonObject g : r.store.find("games", g -> GameRoutes.teamIdOf(g) == id)) {
                rows.add(life(2, Json.s(g, "name", ""), Common.displayName(r.store, Json.l(g, "creator", 0)),
                        Common.id(g), Json.i(g, "category", 0),
                        Json.s(g, "beginDate", "") + " " + Json.s(g, "beginTime", ""), Json.s(g, "sysCreateDate", "")));
            }
            rows.sort(Comparator.comparing((JsonObject x) -> Json.s(x, "sysCreateDate", "")).reversed());
            return Json.page(r, rows);
        });

        // the club's tracks (photos), newest first.
        s.route("GET", C + "/club/{clubId}/clubTrack", r -> {
            JsonObject t = club(r, r.varLong("clubId"));
            long viewer = r.userIdOrZero();
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject tr : r.store.find("tracks", x -> Json.l(x, "clubId", 0) == Common.id(t))) {
                rows.add(trackView(r.store, tr, viewer));
            }
            rows.sort(Comparator.comparingLong(Common::id).reversed());
            return Json.page(r, rows);
        });

        // members post a photo (with its thumbnail) and earn points.
        s.route("POST", C + "/club/{clubId}/clubTrack", r -> {
            JsonObject me = r.user();
            JsonObject t = club(r, r.varLong("clubId"));
            if (Teams.role(r.store, Common.id(t), Common.id(me)) < 0) {
                throw ApiError.forbidden("members only");
            }
            String path = r.savePart("photo");
            if (path == null) {
                path = AccountRoutes.firstFile(r);
            }
            if (path == null) {
                throw ApiError.badRequest("photo needed");
            }
            String thumb = r.savePart("thumbnail");
            JsonObject tr = new JsonObject();
            tr.addProperty("clubId", Common.id(t));
            tr.addProperty("creator", Common.id(me));
            tr.addProperty("description", r.part("description") == null ? "" : r.part("description"));
            tr.addProperty("path", path);
            tr.addProperty("thumbnailPath", thumb == null ? path : thumb);
            for (String k : new String[]{"width", "height", "thumbnailWidth", "thumbnailHeight"}) {
                String v = r.part(k);
                if (v != null) {
                    tr.add(k, Json.guess(v));
                }
            }
            tr.addProperty("sysCreateDate", Json.now());
            r.store.insert("tracks", tr);
            return Json.item(Common.award(r.store, me, 5, "上传俱乐部照片，获得5积分"));
        });

        s.route("GET", C + "/clubTrack/{resourceId}", r -> {
            JsonObject tr = r.store.require("tracks", r.varLong("resourceId"));
            return Json.item(trackView(r.store, tr, r.userIdOrZero()));
        });

        // its poster or a club admin deletes it (with its comments and praise).
        s.route("DELETE", C + "/clubTrack/{resourceId}", r -> {
            long me = r.userId();
            JsonObject tr = r.store.require("tracks", r.varLong("resourceId"));
            if (Json.l(tr, "creator", 0) != me && !Teams.isAdmin(r.store, Json.l(tr, "clubId", 0), me)) {
                throw ApiError.forbidden("not your photo");
            }
            long id = Common.id(tr);
            r.store.remove("tracks", id);
            r.store.removeWhere("trackComments", c -> Json.l(c, "resourseId", 0) == id);
            r.store.removeWhere("praises", p -> "track".equals(Json.s(p, "kind")) && Json.l(p, "targetId", 0) == id);
            return Json.ok();
        });

        // comments on a track.
        s.route("GET", C + "/resource/{resourceId}/comment", r -> {
            long id = r.varLong("resourceId");
            r.store.require("tracks", id);
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject c : r.store.find("trackComments", c -> Json.l(c, "resourseId", 0) == id)) {
                rows.add(commentView(r.store, c));
            }
            rows.sort(Comparator.comparingLong(Common::id).reversed());
            return Json.page(r, rows);
        });
        s.route("POST", C + "/resource/{resourceId}/comment", r -> {
            long me = r.userId();
            JsonObject tr = r.store.require("tracks", r.varLong("resourceId"));
            String msg = AccountRoutes.emptyToNull(Json.s(r.json(), "message"));
            if (msg == null) {
                throw ApiError.badRequest("message needed");
            }
            JsonObject c = new JsonObject();
            c.addProperty("resourseId", Common.id(tr));
            c.addProperty("commenter", me);
            c.addProperty("message", msg);
            c.addProperty("sysCreateDate", Json.now());
            r.store.insert("trackComments", c);
            if (Json.l(tr, "creator", 0) != me) {
                Common.notify(r.store, Json.l(tr, "creator", 0), me, 0, "TEAM", "community.album.comment",
                        "${user}评论了你的照片：" + msg, Common.userArgs(r.store, me), Common.id(tr), 0, msg);
            }
            return Json.item(commentView(r.store, c));
        });
        s.route("DELETE", C + "/albumComment/{commentId}", r -> {
            long me = r.userId();
            JsonObject c = r.store.require("trackComments", r.varLong("commentId"));
            JsonObject tr = r.store.get("tracks", Json.l(c, "resourseId", 0));
            boolean owner = Json.l(c, "commenter", 0) == me
                    || (tr != null && (Json.l(tr, "creator", 0) == me || Teams.isAdmin(r.store, Json.l(tr, "clubId", 0), me)));
            if (!owner) {
                throw ApiError.forbidden("not your comment");
            }
            r.store.remove("trackComments", Common.id(c));
            return Json.ok();
        });

        // praise a track (idempotent toggles).
        s.route("POST", C + "/resource/{resourceId}/recommend", r -> {
            long me = r.userId();
            JsonObject tr = r.store.require("tracks", r.varLong("resourceId"));
            Social.praise(r.store, "track", Common.id(tr), me, true);
            return Json.ok();
        });
        s.route("DELETE", C + "/resource/{resourceId}/recommend", r -> {
            long me = r.userId();
            JsonObject tr = r.store.require("tracks", r.varLong("resourceId"));
            Social.praise(r.store, "track", Common.id(tr), me, false);
            return Json.ok();
        });
    }

    // ---- helpers ----

    private static JsonObject club(Req r, long id) {
        JsonObject t = r.store.require("teams", id);
        return t;
    }

    private static void adminOnly(Req r, JsonObject t) {
        if (!Teams.isAdmin(r.store, Common.id(t), r.userId())) {
            throw ApiError.forbidden("not an admin");
        }
    }

    /** The multipart fields of a club's creation and edit: pictures (uploaded or default), texts, sport, place. */
    private static void applyClubParts(Req r, JsonObject t) {
        for (String k : new String[]{"description", "notice"}) {
            String v = r.part(k);
            if (v != null) {
                t.addProperty(k, v);
            }
        }
        String sport = r.part("sportType");
        if (sport != null) {
            t.add("sportType", Json.guess(sport));
        }
        String logo = r.savePart("photo");
        String background = r.savePart("backgroundPicture");
        if (logo == null && background == null) {
            // parts named otherwise: the first file is the logo, the second the poster
            List<String> files = new ArrayList<>();
            for (Multipart.Part p : r.parts().values()) {
                if (p.isFile() && p.data.length > 0) {
                    files.add(r.savePart(p.name));
                }
            }
            logo = files.size() > 0 ? files.get(0) : null;
            background = files.size() > 1 ? files.get(1) : null;
        }
        String logoId = r.part("portraitPictureId");
        String bgId = r.part("backgroundPictureId");
        if (logo == null && logoId != null) {
            JsonObject pic = r.store.get("defaultPictures", Json.l(idObj(logoId), "v", 0));
            if (pic != null) {
                logo = Json.s(pic, "pictureUrl");
            }
        }
        if (background == null && bgId != null) {
            JsonObject pic = r.store.get("defaultPictures", Json.l(idObj(bgId), "v", 0));
            if (pic != null) {
                background = Json.s(pic, "backgroundPicture");
            }
        }
        if (logo != null) {
            t.addProperty("pictureUrl", logo);
        }
        if (background != null) {
            t.addProperty("groupPictureUrl", background);
        }
        String city = r.part("city");
        if (city != null) {
            JsonObject c = r.store.get("cities", Json.l(idObj(city), "v", -1));
            if (c != null) {
                t.addProperty("cityId", Common.id(c));
                t.addProperty("city", Json.s(c, "name", ""));
                JsonObject p = r.store.get("provinces", Json.l(c, "provinceId", 0));
                if (p != null) {
                    t.addProperty("provinceId", Common.id(p));
                    t.addProperty("province", Json.s(p, "name", ""));
                }
            } else if (!city.trim().isEmpty()) {
                t.addProperty("city", city.trim());
            }
        }
        String district = r.part("district");
        if (district != null) {
            JsonObject d = r.store.get("districts", Json.l(idObj(district), "v", -1));
            if (d != null) {
                t.addProperty("districtId", Common.id(d));
                t.addProperty("district", Json.s(d, "name", ""));
            }
        }
    }

    private static JsonObject idObj(String v) {
        JsonObject o = new JsonObject();
        o.addProperty("v", v == null ? "" : v.trim());
        return o;
    }

    private static void savePhotos(Req r, JsonArray photos) {
        for (int i = 0; i < 3; i++) {
            String url = r.savePart("photo" + i);
            if (url != null) {
                photos.add(url);
            }
        }
    }

    /** Asks to join: the applicant becomes state 0 and the admins get a request notification. */
    private static void apply(Store store, JsonObject t, JsonObject me, String message) {
        long tid = Common.id(t);
        long uid = Common.id(me);
        JsonObject m = Teams.member(store, tid, uid);
        if (m != null && Json.i(m, "state", 1) == 1) {
            throw ApiError.badRequest("already a member");
        }
        m = Teams.addMember(store, tid, uid, 0, 0);
        if (message != null) {
            m.addProperty("applyMessage", message);
        }
        boolean club = Json.i(t, "teamType", 0) == CLUB;
        String event = club ? "community.club.member.created" : "community.group.member.created";
        // a club is named as ${club}, which the app links to the club page
        String template = club ? "${user}申请加入${club}" : "${user}申请加入${team}";
        for (JsonObject admin : Teams.members(store, tid)) {
            if (Json.i(admin, "role", 0) >= 1) {
                Common.notify(store, Json.l(admin, "userId", 0), uid, 1, "TEAM", event, template,
                        teamArgs(store, t, uid), tid, 0, message);
            }
        }
    }

    /** An admin approves or turns down an applicant, who is told. */
    private static void decide(Store store, JsonObject t, long adminId, long userId, boolean approve) {
        long tid = Common.id(t);
        if (!Teams.isAdmin(store, tid, adminId)) {
            throw ApiError.forbidden("not an admin");
        }
        JsonObject m = Teams.member(store, tid, userId);
        if (m == null) {
            throw ApiError.notFound("no application");
        }
        if (Json.i(m, "state", 1) == 1) {
            return;
        }
        if (approve) {
            m.addProperty("state", 1);
            m.addProperty("joinTime", Json.nowMillis());
        } else {
            store.remove("members", Common.id(m));
        }
        // the admins' request notifications about this applicant are handled (2 added, 3 ignored)
        for (JsonObject n : store.find("notifications", n -> Json.l(n, "actorId", 0) == userId
                && Json.i(n, "category", 0) == 1 && Json.l(n, "itemId", 0) == tid)) {
            n.addProperty("state", approve ? 2 : 3);
        }
        Common.notify(store, userId, adminId, 2, "TEAM", approve ? "community.team.member.approved" : "community.team.member.rejected",
                approve ? "你已加入${team}" : "加入${team}的申请未通过", teamArgs(store, t, adminId), tid, 0, null);
    }

    /** Notification args naming the actor (${user}) and the team (${team}). */
    static JsonObject teamArgs(Store store, JsonObject t, long actorId) {
        JsonObject args = Common.userArgs(store, actorId);
        JsonObject team = Common.arg(Common.id(t), Json.s(t, "name", ""), Json.i(t, "teamType", 0));
        args.add("team", team);
        if (Json.i(t, "teamType", 0) == CLUB) {
            args.add("club", team.deepCopy());
        } else if (Json.i(t, "teamType", 0) == CIRCLE) {
            args.add("group", team.deepCopy());
        }
        return args;
    }

    private static JsonObject life(int source, String name, String userName, long targetId, int ext, String beginTime,
                                   String created) {
        JsonObject o = new JsonObject();
        o.addProperty("source", source);
        o.addProperty("name", name);
        o.addProperty("userName", userName);
        o.addProperty("targetId", targetId);
        o.addProperty("ext", ext);
        if (beginTime != null) {
            o.addProperty("beginTime", beginTime);
        }
        o.addProperty("sysCreateDate", created.length() > 19 ? created.substring(0, 19) : created);
        return o;
    }

    /** A track as ClubTrajector and TrajectorDetail read it. */
    private static JsonObject trackView(Store store, JsonObject tr, long viewer) {
        JsonObject o = tr.deepCopy();
        long id = Common.id(tr);
        long creator = Json.l(tr, "creator", 0);
        o.addProperty("commentCnt", store.find("trackComments", c -> Json.l(c, "resourseId", 0) == id).size());
        o.addProperty("recommendCnt", Social.praiseCount(store, "track", id));
        o.addProperty("isRecommend", viewer != 0 && Social.praised(store, "track", id, viewer));
        o.addProperty("commenter", String.valueOf(creator));
        o.addProperty("commenterName", Common.displayName(store, creator));
        o.addProperty("commenterPictureUrl", Common.pictureUrl(store, creator));
        JsonObject u = store.get("users", creator);
        o.addProperty("verifyType", u == null ? 0 : Json.i(u, "verifyType", 0));
        o.addProperty("message", Json.s(tr, "description", ""));
        return o;
    }

    private static JsonObject commentView(Store store, JsonObject c) {
        JsonObject o = c.deepCopy();
        long who = Json.l(c, "commenter", 0);
        o.addProperty("commenterName", Common.displayName(store, who));
        o.addProperty("commenterPictureUrl", Common.pictureUrl(store, who));
        JsonObject u = store.get("users", who);
        o.addProperty("verifyType", u == null ? 0 : Json.i(u, "verifyType", 0));
        return o;
    }
}

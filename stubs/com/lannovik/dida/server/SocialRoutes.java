/*
 * Stand-in for the app's own server (a small in-memory replacement for tests and tries).
 * People and what happens between them: friends (request/accept/delete), phone contacts matched
 * against users, nearby users, search, a user's timeline, notifications (folded per actor, read
 * marks), and user status posts ("dynamics") with praise and comments.
 * Friendship rows: {userId (asker), friendId (asked), state 1 asked / 2 friends}.
 */
package com.lannovik.dida.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class SocialRoutes {

    static final String P = "/profiles.apps/api";

    private SocialRoutes() {
    }

    static void register(DidaServer s) {
        // ---- friends ----

        // ask the user {userId} to be friends (if they asked first, both become friends).
        s.route("POST", P + "/user/{userId}/friend", r -> {
            JsonObject me = r.user();
            long meId = Common.id(me);
            JsonObject target = r.store.require("users", r.varLong("userId"));
            long tId = Common.id(target);
            if (tId == meId) {
                throw ApiError.badRequest("cannot befriend yourself");
            }
            JsonObject f = Common.friendship(r.store, meId, tId);
            if (f != null && Json.i(f, "state", 0) == 2) {
                throw ApiError.badRequest("already friends");
            }
            if (f != null && Json.l(f, "userId", 0) == tId) {
                befriend(r.store, f, meId);
                return Json.ok();
            }
            if (f != null) {
                return Json.ok(); // already asked and not yet answered
            }
            f = new JsonObject();
            f.addProperty("userId", meId);
            f.addProperty("friendId", tId);
            f.addProperty("state", 1);
            f.addProperty("sysCreateDate", Json.now());
            r.store.insert("friends", f);
            Common.notify(r.store, tId, meId, 1, "USER", "profiles.user.friend", "${user}请求添加你为好友",
                    Common.userArgs(r.store, meId), meId, 0, null);
            return Json.ok();
        });

        // I ({userId}) accept the request of {friendId}.
        s.route("PUT", P + "/user/{userId}/friend/{friendId}", r -> {
            long meId = r.userId();
            if (r.varLong("userId") != meId) {
                throw ApiError.forbidden("not your friend list");
            }
            long asker = r.varLong("friendId");
            JsonObject f = Common.friendship(r.store, meId, asker);
            if (f == null) {
                throw ApiError.badRequest("no friend request");
            }
            if (Json.i(f, "state", 0) != 2) {
                if (Json.l(f, "userId", 0) != asker) {
                    throw ApiError.badRequest("the request is yours");
                }
                befriend(r.store, f, meId);
            }
            long nid = Json.l(r.json(), "notificationId", 0);
            JsonObject n = nid == 0 ? null : r.store.get("notifications", nid);
            if (n != null && Json.l(n, "userId", 0) == meId) {
                n.addProperty("state", 2);
            }
            return Json.ok();
        });

        s.route("DELETE", P + "/user/{userId}/friend/{friendId}", r -> {
            long meId = r.userId();
            if (r.varLong("userId") != meId) {
                throw ApiError.forbidden("not your friend list");
            }
            JsonObject f = Common.friendship(r.store, meId, r.varLong("friendId"));
            if (f == null) {
                throw ApiError.notFound("not friends");
            }
            r.store.remove("friends", Common.id(f));
            return Json.ok();
        });

        // my friends (state 2) or the requests I made (state 1).
        s.route("GET", P + "/myFriend", r -> {
            long meId = r.userId();
            int state = r.qInt("state", 2);
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject f : r.store.find("friends", f -> Json.i(f, "state", 0) == state
                    && (Json.l(f, "userId", 0) == meId || (state == 2 && Json.l(f, "friendId", 0) == meId)))) {
                long other = Json.l(f, "userId", 0) == meId ? Json.l(f, "friendId", 0) : Json.l(f, "userId", 0);
                JsonObject u = r.store.get("users", other);
                if (u == null) {
                    continue;
                }
                JsonObject o = new JsonObject();
                o.addProperty("id", other);
                o.addProperty("friendDisplayName", Json.s(u, "displayName", ""));
                o.addProperty("photo", Json.s(u, "pictureUrl", ""));
                Json.copyFields(u, o, "height", "weight", "verifyType", "tags");
                if (Json.arr(o, "tags").size() == 0) { // the sport entry is there even before a level is set
                    o.add("tags", Json.guessArray("[{\"id\":0,\"sportType\":0,\"levelName\":\"\",\"sportTypeTags\":[]}]"));
                }
                rows.add(o);
            }
            return Json.page(r, rows);
        });

        // users near the point (gender -1 = any), nearest first.
        s.route("GET", P + "/userNearby", r -> {
            long meId = r.userId();
            double lat = r.qDouble("latitude", 0);
            double lon = r.qDouble("longitude", 0);
            int gender = r.qInt("gender", -1);
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject u : r.store.all("users")) {
                if (Common.id(u) == meId || !u.has("latitude")) {
                    continue;
                }
                if (gender >= 0 && Json.i(u, "gender", 0) != gender) {
                    continue;
                }
                JsonObject o = person(u);
                o.addProperty("distance", GameRoutes.distanceKm(lat, lon, Json.d(u, "latitude", 0), Json.d(u, "longitude", 0)) * 1000);
                rows.add(o);
            }
            rows.sort(Comparator.comparingDouble(o -> Json.d(o, "distance", 0)));
            return Json.page(r, rows);
        });

        // users by name (or phone).
        s.route("GET", P + "/searchUser", r -> {
            long meId = r.userIdOrZero();
            String name = r.q("name") == null ? "" : r.q("name").trim();
            if (name.isEmpty()) {
                throw ApiError.badRequest("name needed");
            }
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject u : r.store.all("users")) {
                if (Common.id(u) != meId && (Json.s(u, "displayName", "").contains(name) || name.equals(Json.s(u, "phone")))) {
                    rows.add(person(u));
                }
            }
            return Json.page(r, rows);
        });

        // my phone contacts (replaced each time).
        s.route("PUT", P + "/mycontactlist", SocialRoutes::saveContacts);
        s.route("POST", P + "/mycontactlist", SocialRoutes::saveContacts);

        // my contacts matched against users: 1 can be added, 0 can be invited, 2 friends.
        s.route("GET", P + "/mycontactlist", r -> {
            JsonObject me = r.user();
            long meId = Common.id(me);
            List<JsonObject> add = new ArrayList<>();
            List<JsonObject> invite = new ArrayList<>();
            List<JsonObject> friends = new ArrayList<>();
            for (JsonElement e : Json.arr(me, "contacts")) {
                JsonObject c = e.getAsJsonObject();
                String phone = Json.s(c, "phone", "");
                JsonObject u = r.store.userByPhone(phone);
                if (u != null && Common.id(u) == meId) {
                    continue;
                }
                JsonObject o = new JsonObject();
                o.addProperty("name", Json.s(c, "name", ""));
                o.addProperty("phone", phone);
                if (u == null) {
                    o.addProperty("userId", 0);
                    o.addProperty("state", 0);
                    invite.add(o);
                } else {
                    o.addProperty("userId", Common.id(u));
                    o.addProperty("displayName", Json.s(u, "displayName", ""));
                    o.addProperty("pictureUrl", Json.s(u, "pictureUrl", ""));
                    boolean friend = Common.areFriends(r.store, meId, Common.id(u));
                    o.addProperty("state", friend ? 2 : 1);
                    (friend ? friends : add).add(o);
                }
            }
            List<JsonObject> rows = new ArrayList<>(add);
            rows.addAll(invite);
            rows.addAll(friends);
            JsonObject out = Json.page(r, rows, false);
            out.addProperty("regCnt", add.size());
            return out;
        });

        // what a user did (games made and joined, clubs joined, friends made), newest first.
        s.route("GET", P + "/user/{userId}/timeline", r -> {
            JsonObject u = r.store.require("users", r.varLong("userId"));
            long uid = Common.id(u);
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject p : r.store.find("participants", p -> Json.l(p, "userId", 0) == uid)) {
                JsonObject g = r.store.get("games", Json.l(p, "activityId", 0));
                if (g == null) {
                    continue;
                }
                boolean made = Json.l(g, "creator", 0) == uid;
                JsonObject t = timeline(r.store, u, (made ? "${user}发起了球局" : "${user}加入了球局") + "${activity}",
                        GameRoutes.gameArgs(r.store, g, uid), Json.s(p, "joinTime", ""), made ? 1 : 2);
                t.addProperty("activityId", Common.id(g));
                t.addProperty("name", Json.s(g, "name", ""));
                t.addProperty("beginTime", Json.s(g, "beginDate", "") + " " + Json.s(g, "beginTime", ""));
                rows.add(t);
            }
            for (JsonObject m : r.store.find("members", m -> Json.l(m, "userId", 0) == uid && Json.i(m, "state", 1) == 1)) {
                JsonObject team = r.store.get("teams", Json.l(m, "teamId", 0));
                if (team == null) {
                    continue;
                }
                JsonObject t = timeline(r.store, u, Json.i(m, "role", 0) == 2 ? "${user}创建了${team}" : "${user}加入了${team}",
                        ClubRoutes.teamArgs(r.store, team, uid), Json.s(m, "joinTime", ""), 3);
                t.addProperty("teamId", Common.id(team));
                t.addProperty("teamName", Json.s(team, "name", ""));
                t.addProperty("teamPictureUrl", Json.s(team, "pictureUrl", ""));
                rows.add(t);
            }
            for (JsonObject f : r.store.find("friends", f -> Json.i(f, "state", 0) == 2
                    && (Json.l(f, "userId", 0) == uid || Json.l(f, "friendId", 0) == uid))) {
                long other = Json.l(f, "userId", 0) == uid ? Json.l(f, "friendId", 0) : Json.l(f, "userId", 0);
                rows.add(timeline(r.store, u, "与${user}成为好友", Common.userArgs(r.store, other),
                        Json.s(f, "friendSince", Json.s(f, "sysCreateDate", "")), 4));
            }
            rows.sort(Comparator.comparing((JsonObject t) -> Json.s(t, "createDate", "")).reversed());
            long n = 1;
            for (JsonObject t : rows) {
                t.addProperty("id", n++);
            }
            return Json.page(r, rows, false);
        });

        // ---- notifications ----

        // my notifications folded per actor (unread count, latest text).
        s.route("GET", P + "/foldednotification", r -> {
            long meId = r.userId();
            Map<Long, JsonObject> byActor = new LinkedHashMap<>();
            List<JsonObject> mine = r.store.find("notifications", n -> Json.l(n, "userId", 0) == meId);
            mine.sort(Comparator.comparingLong(Common::id).reversed());
            for (JsonObject n : mine) {
                long actor = Json.l(n, "actorId", 0);
                JsonObject f = byActor.get(actor);
                if (f == null) {
                    f = new JsonObject();
                    Json.copyFields(n, f, "actorId", "actorName", "pictureUrl", "category", "createDate", "verifyType");
                    f.addProperty("template", Common.render(n));
                    f.addProperty("count", 0);
                    f.addProperty("state", 0);
                    byActor.put(actor, f);
                }
                if (Json.i(n, "state", 0) == 1) {
                    f.addProperty("count", Json.i(f, "count", 0) + 1);
                    f.addProperty("state", 1);
                }
            }
            return Json.page(r, new ArrayList<>(byActor.values()), false);
        });

        // my notifications (?actorId, or ?state=1&totalCntOnly=true).
        s.route("GET", P + "/userNotifications", r -> {
            long meId = r.userId();
            String actor = r.q("actorId");
            int state = r.qInt("state", -1);
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject n : r.store.find("notifications", n -> Json.l(n, "userId", 0) == meId)) {
                if (actor != null && Json.l(n, "actorId", 0) != r.qLong("actorId", -1)) {
                    continue;
                }
                if (state >= 0 && Json.i(n, "state", 0) != state) {
                    continue;
                }
                JsonObject o = n.deepCopy();
                o.remove("userId");
                rows.add(o);
            }
            rows.sort(Comparator.comparingLong(Common::id).reversed());
            if (r.qBool("totalCntOnly", false)) {
                JsonObject out = Json.ok();
                out.add("items", new JsonArray());
                out.addProperty("totalItems", rows.size());
                return out;
            }
            return Json.page(r, rows, false);
        });

        // everything from one actor has been read.
        s.route("PUT", P + "/userNotificationUpdate", r -> {
            long meId = r.userId();
            long actor = Json.l(r.json(), "actorId", -1);
            for (JsonObject n : r.store.find("notifications", n -> Json.l(n, "userId", 0) == meId
                    && Json.l(n, "actorId", 0) == actor && Json.i(n, "state", 0) == 1)) {
                n.addProperty("state", 0);
            }
            return Json.ok();
        });

        // set the state (0 read, 2 added, 3 ignored) of some of my notifications.
        s.route("PUT", P + "/userNotifications", r -> {
            long meId = r.userId();
            JsonObject b = r.json();
            int state = Json.i(b, "state", 0);
            JsonArray ids = Json.arr(b, "notificationId");
            if (ids.size() == 0) {
                ids = Json.arr(b, "notificationIds");
            }
            for (JsonElement e : ids) {
                JsonObject n = r.store.require("notifications", e.getAsLong());
                if (Json.l(n, "userId", 0) != meId) {
                    throw ApiError.forbidden("not your notification");
                }
                n.addProperty("state", state);
            }
            return Json.ok();
        });

        // ---- user status posts ("dynamics") ----

        // post text and up to six photos.
        s.route("POST", P + "/user/{userId}/userStatus", r -> {
            long meId = r.userId();
            if (r.varLong("userId") != meId) {
                throw ApiError.forbidden("not your status");
            }
            JsonArray photos = new JsonArray();
            JsonArray ext = new JsonArray();
            for (int i = 0; i < 6; i++) {
                String url = r.savePart("photo" + i);
                if (url != null) {
                    photos.add(url);
                    int dot = url.lastIndexOf('.');
                    ext.add(dot > url.lastIndexOf('/') ? url.substring(dot + 1) : "jpg");
                }
            }
            String text = r.part("statusContent");
            if ((text == null || text.trim().isEmpty()) && photos.size() == 0) {
                throw ApiError.badRequest("text or photos needed");
            }
            JsonObject d = new JsonObject();
            d.addProperty("userId", meId);
            d.addProperty("contentType", r.part("contentType") == null ? "0" : r.part("contentType"));
            JsonObject c = new JsonObject();
            c.addProperty("message", text == null ? "" : text);
            c.add("photoSet", photos);
            c.add("thumbnailSet", photos.deepCopy());
            c.add("itemPictureExt", ext);
            d.add("content", c);
            d.addProperty("onTop", 0);
            d.addProperty("createDate", Json.now());
            r.store.insert("events", d);
            return Json.item(dynamic(r.store, d, meId));
        });

        // posts: newest / hottest / a user's / of the people I'm friends with.
        s.route("GET", P + "/newest", r -> dynamics(r, d -> Json.s(d, "createDate", "").compareTo(GameRoutes.windowStart(r)) <= 0, false));
        s.route("GET", P + "/hottest", r -> {
            int days = r.qInt("periodInDays", 7);
            String since = Json.date(System.currentTimeMillis() - days * 86_400_000L);
            return dynamics(r, d -> Json.s(d, "createDate", "").compareTo(since) >= 0, true);
        });
        s.route("GET", P + "/user/{userId}/userNews", r -> {
            long uid = r.varLong("userId");
            return dynamics(r, d -> Json.l(d, "userId", 0) == uid, false);
        });
        s.route("GET", P + "/followStatus", r -> {
            long meId = r.userId();
            return dynamics(r, d -> Common.areFriends(r.store, meId, Json.l(d, "userId", 0)), false);
        });

        // one post with its comments.
        s.route("GET", P + "/user/{userId}/userStatus/{eventId}", r -> {
            JsonObject d = r.store.require("events", r.varLong("eventId"));
            if (Json.l(d, "userId", 0) != r.varLong("userId")) {
                throw ApiError.notFound("no status " + Common.id(d) + " of user " + r.varLong("userId"));
            }
            JsonObject item = dynamic(r.store, d, r.userIdOrZero());
            JsonObject inner = Json.page(r, comments(r.store, Common.id(d)));
            item.add("comments", inner.get("items"));
            JsonObject wrap = Json.ok();
            wrap.add("item", item);
            return Json.item(wrap);
        });

        s.route("DELETE", P + "/user/{userId}/userStatus/{eventId}", r -> {
            long meId = r.userId();
            JsonObject d = r.store.require("events", r.varLong("eventId"));
            if (Json.l(d, "userId", 0) != meId) {
                throw ApiError.forbidden("not your status");
            }
            r.store.remove("events", Common.id(d));
            r.store.removeWhere("eventComments", c -> Json.l(c, "eventId", 0) == Common.id(d));
            return Json.ok();
        });

        // praise a post, and who praised it.
        s.route("POST", P + "/event/{eventId}/recommend", r -> {
            long meId = r.userId();
            JsonObject d = r.store.require("events", r.varLong("eventId"));
            if (Social.praise(r.store, "event", Common.id(d), meId, true) && Json.l(d, "userId", 0) != meId) {
                Common.notify(r.store, Json.l(d, "userId", 0), meId, 0, "USER", "profiles.event.recommend",
                        "${user}赞了你的动态", Common.userArgs(r.store, meId), Common.id(d), 0, null);
            }
            return Json.ok();
        });
        s.route("DELETE", P + "/event/{eventId}/recommend", r -> {
            long meId = r.userId();
            JsonObject d = r.store.require("events", r.varLong("eventId"));
            Social.praise(r.store, "event", Common.id(d), meId, false);
            return Json.ok();
        });
        s.route("GET", P + "/event/{eventId}/recommend", r -> {
            JsonObject d = r.store.require("events", r.varLong("eventId"));
            List<JsonObject> marks = Social.marks(r.store, "praises", "event", Common.id(d));
            marks.sort(Comparator.comparingLong(Common::id).reversed());
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject m : marks) {
                JsonObject u = r.store.get("users", Json.l(m, "userId", 0));
                if (u != null) {
                    JsonObject o = new JsonObject();
                    o.addProperty("userId", Common.id(u));
                    Json.copyFields(u, o, "displayName", "pictureUrl", "height", "weight", "tags", "verifyType");
                    rows.add(o);
                }
            }
            return Json.page(r, rows, false);
        });

        // comments on a post.
        s.route("POST", P + "/event/{eventId}/comment", r -> {
            JsonObject me = r.user();
            JsonObject d = r.store.require("events", r.varLong("eventId"));
            JsonObject b = r.json();
            String msg = AccountRoutes.emptyToNull(Json.s(b, "message"));
            if (msg == null) {
                throw ApiError.badRequest("message needed");
            }
            JsonObject c = new JsonObject();
            c.addProperty("eventId", Common.id(d));
            c.addProperty("commenterId", Common.id(me));
            c.addProperty("message", msg);
            Json.copyFields(b, c, "repliedUserId", "repliedUserName", "referCommentId");
            c.addProperty("sysCreateDate", Json.now());
            r.store.insert("eventComments", c);
            if (Json.l(d, "userId", 0) != Common.id(me)) {
                Common.notify(r.store, Json.l(d, "userId", 0), Common.id(me), 0, "USER", "profiles.event.comment",
                        "${user}评论了你的动态：" + msg, Common.userArgs(r.store, Common.id(me)), Common.id(d), 0, msg);
            }
            JsonObject inner = Json.ok();
            inner.add("item", commentView(r.store, c));
            return Json.item(inner);
        });
        s.route("GET", P + "/event/{eventId}/comment", r -> {
            JsonObject d = r.store.require("events", r.varLong("eventId"));
            JsonObject inner = Json.page(r, comments(r.store, Common.id(d)));
            if (inner.getAsJsonArray("items").size() > 0) {
                inner.add("item", inner.getAsJsonArray("items").get(0));
            }
            return Json.item(inner);
        });
        s.route("DELETE", P + "/eventComment/{eventCommentId}", r -> {
            long meId = r.userId();
            JsonObject c = r.store.require("eventComments", r.varLong("eventCommentId"));
            JsonObject d = r.store.get("events", Json.l(c, "eventId", 0));
            if (Json.l(c, "commenterId", 0) != meId && (d == null || Json.l(d, "userId", 0) != meId)) {
                throw ApiError.forbidden("not your comment");
            }
            r.store.remove("eventComments", Common.id(c));
            return Json.ok();
        });

        // notifications about my posts.
        s.route("GET", P + "/userEventNotification", r -> {
            long meId = r.userId();
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject n : r.store.find("notifications", n -> Json.l(n, "userId", 0) == meId
                    && Json.s(n, "name", "").startsWith("profiles.event."))) {
                JsonObject o = n.deepCopy();
                o.addProperty("template", Common.render(n));
                o.remove("newContent");
                o.addProperty("containerId", Json.l(n, "itemId", 0));
                rows.add(o);
            }
            rows.sort(Comparator.comparingLong(Common::id).reversed());
            return Json.item(Json.page(r, rows, false));
        });
    }

    // ---- helpers ----

    private static void befriend(Store store, JsonObject f, long accepter) {
        f.addProperty("state", 2);
        f.addProperty("friendSince", Json.now());
        long asker = Json.l(f, "userId", 0) == accepter ? Json.l(f, "friendId", 0) : Json.l(f, "userId", 0);
        for (JsonObject n : store.find("notifications", n -> Json.l(n, "userId", 0) == accepter
                && Json.l(n, "actorId", 0) == asker && "profiles.user.friend".equals(Json.s(n, "name")))) {
            n.addProperty("state", 2);
        }
        Common.notify(store, asker, accepter, 2, "USER", "profiles.user.friend.accepted", "${user}已同意你的好友请求",
                Common.userArgs(store, accepter), accepter, 0, null);
    }

    /** NearbyPerson: id, displayName, pictureUrl, height, weight, tags, verifyType. */
    private static JsonObject person(JsonObject u) {
        JsonObject o = new JsonObject();
        o.addProperty("id", Common.id(u));
        Json.copyFields(u, o, "displayName", "pictureUrl", "height", "weight", "tags", "verifyType", "gender");
        return o;
    }

    private static Object saveContacts(Req r) {
        JsonObject me = r.user();
        JsonArray out = new JsonArray();
        for (JsonElement e : Json.arr(r.json(), "contactList")) {
            if (!e.isJsonObject()) {
                continue;
            }
            JsonObject c = e.getAsJsonObject();
            String phone = null;
            for (String k : new String[]{"phone", "phoneNumber", "number", "cellphone", "mobile"}) {
                if (phone == null) {
                    phone = AccountRoutes.emptyToNull(Json.s(c, k));
                }
            }
            if (phone == null) {
                continue;
            }
            phone = phone.replaceAll("[\\s-]", "");
            if (phone.startsWith("+86")) {
                phone = phone.substring(3);
            }
            String name = null;
            for (String k : new String[]{"name", "displayName", "contactName"}) {
                if (name == null) {
                    name = Json.s(c, k);
                }
            }
            JsonObject o = new JsonObject();
            o.addProperty("phone", phone);
            o.addProperty("name", name == null ? "" : name);
            out.add(o);
        }
        me.add("contacts", out);
        me.addProperty("contactImportState", 1);
        return Json.ok(String.valueOf(out.size()));
    }

    private static JsonObject timeline(Store store, JsonObject u, String template, JsonObject args, String when, int type) {
        JsonObject t = new JsonObject();
        t.addProperty("userId", Common.id(u));
        t.addProperty("userName", Json.s(u, "displayName", ""));
        t.addProperty("pictureUrl", Json.s(u, "pictureUrl", ""));
        t.addProperty("timeLineType", type);
        JsonObject c = new JsonObject();
        c.addProperty("template", template);
        c.add("args", args);
        t.add("content", c);
        t.addProperty("createDate", when.length() > 19 ? when.substring(0, 19) : when);
        return t;
    }

    interface EventFilter {
        boolean test(JsonObject d);
    }

    private static JsonObject dynamics(Req r, EventFilter f, boolean hottest) {
        long viewer = r.userIdOrZero();
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject d : r.store.all("events")) {
            if (f.test(d)) {
                rows.add(dynamic(r.store, d, viewer));
            }
        }
        Comparator<JsonObject> newest = Comparator.comparingLong(Common::id).reversed();
        rows.sort(hottest ? Comparator.comparingInt((JsonObject o) -> Json.i(o, "recommendCnt", 0) + Json.i(o, "commentCnt", 0))
                .reversed().thenComparing(newest) : newest);
        JsonObject page = Json.page(r, rows, false);
        // new since the client's last first page (cacheTime); all of them when it sends none
        String since = r.q("cacheTime") == null ? "" : r.q("cacheTime").trim();
        int fresh = 0;
        for (JsonObject o : rows) {
            if (since.isEmpty() || Json.s(o, "createDate", "").compareTo(since) > 0) {
                fresh++;
            }
        }
        page.addProperty("count", fresh);
        page.addProperty("beginTime", GameRoutes.windowStart(r));
        return Json.item(page);
    }

    private static JsonObject dynamic(Store store, JsonObject d, long viewer) {
        JsonObject o = d.deepCopy();
        long id = Common.id(d);
        long uid = Json.l(d, "userId", 0);
        o.addProperty("userName", Common.displayName(store, uid));
        o.addProperty("pictureUrl", Common.pictureUrl(store, uid));
        o.addProperty("commentCnt", store.find("eventComments", c -> Json.l(c, "eventId", 0) == id).size());
        o.addProperty("recommendCnt", Social.praiseCount(store, "event", id));
        o.addProperty("isRecommend", viewer != 0 && Social.praised(store, "event", id, viewer));
        return o;
    }

    private static List<JsonObject> comments(Store store, long eventId) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject c : store.find("eventComments", c -> Json.l(c, "eventId", 0) == eventId)) {
            rows.add(commentView(store, c));
        }
        rows.sort(Comparator.comparingLong(Common::id).reversed());
        return rows;
    }

    private static JsonObject commentView(Store store, JsonObject c) {
        JsonObject o = c.deepCopy();
        long who = Json.l(c, "commenterId", 0);
        o.addProperty("commenterName", Common.displayName(store, who));
        o.addProperty("pictureUrl", Common.pictureUrl(store, who));
        JsonObject u = store.get("users", who);
        o.addProperty("verifyType", u == null ? 0 : Json.i(u, "verifyType", 0));
        return o;
    }
}

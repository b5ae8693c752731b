/*
 * Stand-in for the app's own server (a small in-memory replacement for tests and tries).
 * Games ("activity"): create, edit, cancel, details, lists, join/quit/kick, challenges between
 * teams, IM group membership, member locations, third-party prepay (stays unpaid), my teams.
 * Game codes: category 0 club, 2 looking for members, 3 match, 4 looking for
 * a guest team; state 0 open, 2 started, 3 cancelled, 4 closed; payState 1 unpaid, 2 paid,
 * 3 refunded.
 */
package com.lannovik.dida.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Registers the game handlers on a DidaServer, and all of them read and change game and
 * participant rows in the shared Store. Stored game state is only set to 0 at creation or 3 on
 * cancel here. state(g) derives started (2) and closed (4) by comparing the game's begin and end
 * times with the clock. view() copies a game and adds the viewer's join and pay fields plus player
 * counts for each side. Cancelling, leaving, kicking and dropping a guest team pass the affected
 * places through refund(), which gives a wallet-paid fee back first.
 */
final class GameRoutes {

    static final String C = "/community.apps/api";
    /** Unpaid players of a paying game lose their place after 15 minutes (the app's KICK_WITH_NO_PAY). */
    static final long KICK_WITH_NO_PAY = 15 * 60 * 1000L;

    private static final String[] GAME_FIELDS = {"name", "category", "sportType", "visibility", "summary", "address",
            "latitude", "longitude", "gymId", "gymName", "beginDate", "beginTime", "endDate", "endTime", "limits",
            "contact", "cellPhone", "teamId", "teamName", "groupId", "halfField", "onlinePay", "offlinePay",
            "courtCost", "refereeFee", "check", "isMatchActivity", "leastMemberCnt", "totalCost", "pictureUrl"};

    private GameRoutes() {
    }

    static void register(DidaServer s) {
        s.route("POST", C + "/activityNearby", r -> {
            JsonObject me = r.user();
            JsonObject b = r.json();
            JsonObject g = new JsonObject();
            apply(r.store, g, b);
            check(g);
            long meId = Common.id(me);
            ownTeam(r.store, g, meId);
            g.addProperty("creator", meId);
            g.addProperty("state", 0);
            g.addProperty("isRecommend", false);
            g.addProperty("challengerPayState", false);
            g.addProperty("sysCreateDate", Json.now());
            r.store.insert("games", g);
            g.addProperty("internalNo", "A" + Json.today().replace("-", "") + String.format("%06d", Common.id(g)));
            // the creator plays in his own game and does not pay
            JsonObject p = join(r.store, g, meId, Json.s(me, "phone"), teamIdOf(g));
            p.addProperty("payState", 2);
            g.addProperty("pushCount", pushCount(r.store, g, meId));
            JsonObject out = Json.item(view(r.store, g, meId));
            out.addProperty("serverTime", Json.nowMillis());
            return out;
        });

        // the creator edits.
        s.route("PUT", C + "/activityNearby/{activityId}", r -> {
            long me = r.userId();
            JsonObject g = r.store.require("games", r.varLong("activityId"));
            if (Json.l(g, "creator", 0) != me) {
                throw ApiError.forbidden("not your game");
            }
            if (Json.i(g, "state", 0) == 3) {
                throw ApiError.badRequest("game cancelled");
            }
            JsonObject copy = g.deepCopy();
            apply(r.store, copy, r.json());
            check(copy);
            apply(r.store, g, r.json());
            return Json.ok(String.valueOf(Common.id(g)));
        });

        // the creator cancels; paid players get their money back.
        s.route("DELETE", C + "/activityNearby/{activityId}", r -> {
            JsonObject me = r.user();
            JsonObject g = r.store.require("games", r.varLong("activityId"));
            if (Json.l(g, "creator", 0) != Common.id(me)) {
                throw ApiError.forbidden("not your game");
            }
            g.addProperty("state", 3);
            for (JsonObject p : participants(r.store, Common.id(g))) {
                refund(r.store, g, p);
                long uid = Json.l(p, "userId", 0);
                if (uid != Common.id(me)) {
                    Common.notify(r.store, uid, Common.id(me), 0, "ACTIVITY", "community.activity.cancelled",
                            "球局${activity}已取消", gameArgs(r.store, g, Common.id(me)), Common.id(g), Json.i(g, "category", 0), null);
                }
            }
            return Json.ok();
        });

        // details for the viewer.
        s.route("GET", C + "/activityNearby/{activityId}", r -> {
            JsonObject g = r.store.require("games", r.varLong("activityId"));
            JsonObject out = Json.item(view(r.store, g, r.userIdOrZero()));
            out.addProperty("serverTime", Json.nowMillis());
            return out;
        });

        // open public games near the point, newest first, within the feed window.
        s.route("GET", C + "/appActivityNearby", r -> {
            double lat = r.qDouble("latitude", 0);
            double lon = r.qDouble("longitude", 0);
            int sport = r.qInt("sportType", -1);
            String window = windowStart(r);
            long viewer = r.userIdOrZero();
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject g : r.store.all("games")) {
                int st = state(g);
                if (Json.i(g, "visibility", 1) != 1 || st == 3 || st == 4) {
                    continue;
                }
                if (sport >= 0 && Json.i(g, "sportType", 0) != sport) {
                    continue;
                }
                if (Json.s(g, "sysCreateDate", "").compareTo(window) > 0) {
                    continue;
                }
                JsonObject v = view(r.store, g, viewer);
                if (lat != 0 || lon != 0) {
                    v.addProperty("distance", distanceKm(lat, lon, Json.d(g, "latitude", 0), Json.d(g, "longitude", 0)) * 1000);
                }
                rows.add(v);
            }
            rows.sort(Comparator.comparing((JsonObject v) -> Json.s(v, "sysCreateDate", "")).reversed()
                    .thenComparing(Comparator.comparingLong(Common::id).reversed()));
            JsonObject out = Json.page(r, rows);
            out.addProperty("beginTime", window);
            return out;
        });

        // my games of a category, to start a new one from.
        s.route("GET", C + "/myActivityTemplate", r -> {
            long me = r.userId();
            int cat = r.qInt("category", -1);
            return games(r, g -> Json.l(g, "creator", 0) == me && (cat < 0 || Json.i(g, "category", 0) == cat), me);
        });

        // a club's games of a category.
        s.route("GET", C + "/club/{clubId}/template", r -> {
            long club = r.varLong("clubId");
            int cat = r.qInt("category", -1);
            return games(r, g -> teamIdOf(g) == club && (cat < 0 || Json.i(g, "category", 0) == cat), r.userIdOrZero());
        });

        // a gym's games (optionally of one state).
        s.route("GET", C + "/gym/{gymId}/activity", r -> {
            long gym = r.varLong("gymId");
            int st = r.qInt("state", -1);
            return games(r, g -> Json.l(g, "gymId", 0) == gym && Json.i(g, "visibility", 1) == 1
                    && (st < 0 || state(g) == st), r.userIdOrZero());
        });

        // games I made or joined; state=ended for finished/cancelled ones, else the others.
        s.route("GET", C + "/myAllActivity", r -> {
            long me = r.userId();
            boolean ended = "ended".equals(r.q("state"));
            Set<Long> mine = new HashSet<>();
            for (JsonObject p : r.store.find("participants", p -> Json.l(p, "userId", 0) == me)) {
                mine.add(Json.l(p, "activityId", 0));
            }
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject g : r.store.all("games")) {
                if (Json.l(g, "creator", 0) != me && !mine.contains(Common.id(g))) {
                    continue;
                }
                int st = state(g);
                if (ended != (st == 3 || st == 4)) {
                    continue;
                }
                rows.add(view(r.store, g, me));
            }
            Comparator<JsonObject> byBegin = Comparator.comparing(v -> Json.s(v, "beginDate", "") + " " + Json.s(v, "beginTime", ""));
            rows.sort("desc".equalsIgnoreCase(r.q("so")) ? byBegin.reversed() : byBegin);
            JsonObject out = Json.page(r, rows, false);
            out.addProperty("beginTime", Json.now());
            return out;
        });

        // join (payState 1 until paid).
        s.route("POST", C + "/activity/{activityId}/participant", r -> {
            JsonObject me = r.user();
            long meId = Common.id(me);
            JsonObject g = r.store.require("games", r.varLong("activityId"));
            if (state(g) != 0) {
                throw ApiError.badRequest("game not open");
            }
            if (participant(r.store, Common.id(g), meId) != null) {
                throw ApiError.badRequest("already joined");
            }
            int limits = Json.i(g, "limits", 0);
            if (limits > 0 && participants(r.store, Common.id(g)).size() >= limits) {
                throw ApiError.badRequest("game full");
            }
            JsonObject b = r.json();
            long teamId = Json.l(b, "teamId", 0);
            if (teamId != 0 && teamId != teamIdOf(g) && teamId != Json.l(g, "challengeTeamId", 0)) {
                throw ApiError.badRequest("team not in this game");
            }
            if (teamId == 0) {
                teamId = teamIdOf(g);
            }
            String phone = AccountRoutes.emptyToNull(Json.s(b, "phone"));
            join(r.store, g, meId, phone != null ? phone : Json.s(me, "phone"), teamId);
            Common.notify(r.store, Json.l(g, "creator", 0), meId, 0, "ACTIVITY", "community.activity.participant.created",
                    "${user}加入了球局${activity}", gameArgs(r.store, g, meId), Common.id(g), Json.i(g, "category", 0), null);
            return Json.ok();
        });

        // a player leaves (state=1); the paid fee is refunded to the wallet.
        s.route("PUT", C + "/activity/{activityId}/participant/{userId}", r -> {
            long me = r.userId();
            JsonObject g = r.store.require("games", r.varLong("activityId"));
            long uid = r.varLong("userId");
            if (uid != me && Json.l(g, "creator", 0) != me) {
                throw ApiError.forbidden("not your place");
            }
            JsonObject p = participant(r.store, Common.id(g), uid);
            if (p == null) {
                throw ApiError.badRequest("not joined");
            }
            if (uid == Json.l(g, "creator", 0)) {
                throw ApiError.badRequest("the creator cancels instead");
            }
            if (uid == Json.l(g, "challengeTeamManager", 0)) {
                dropChallenge(r.store, g);
            } else {
                refund(r.store, g, p);
                r.store.remove("participants", Common.id(p));
            }
            return Json.ok();
        });

        // the creator (or the player's team manager) removes players.
        s.route("PUT", C + "/activity/{activityId}/participantkick", r -> {
            long me = r.userId();
            JsonObject g = r.store.require("games", r.varLong("activityId"));
            boolean creator = Json.l(g, "creator", 0) == me;
            boolean challengeManager = Json.l(g, "challengeTeamManager", 0) == me;
            if (!creator && !challengeManager) {
                throw ApiError.forbidden("not your game");
            }
            for (JsonElement e : Json.arr(r.json(), "userIds")) {
                long uid = e.getAsLong();
                JsonObject p = participant(r.store, Common.id(g), uid);
                if (p == null || uid == me) {
                    continue;
                }
                if (!creator && Json.l(p, "teamId", 0) != Json.l(g, "challengeTeamId", 0)) {
                    throw ApiError.forbidden("not your player");
                }
                refund(r.store, g, p);
                r.store.remove("participants", Common.id(p));
                Common.notify(r.store, uid, me, 0, "ACTIVITY", "community.activity.participant.kicked",
                        "你已被移出球局${activity}", gameArgs(r.store, g, me), Common.id(g), Json.i(g, "category", 0), null);
            }
            return Json.ok();
        });

        // places of players who have not paid within 15 minutes are freed.
        s.route("DELETE", C + "/activity/{activityId}/participantkick", r -> {
            r.user();
            JsonObject g = r.store.require("games", r.varLong("activityId"));
            if (Json.i(g, "onlinePay", 0) <= 0 || state(g) != 0) {
                return Json.ok("0");
            }
            long now = Json.millis();
            int n = 0;
            for (JsonObject p : participants(r.store, Common.id(g))) {
                if (Json.i(p, "payState", 1) == 1 && Json.l(p, "userId", 0) != Json.l(g, "creator", 0)
                        && now - millis(Json.s(p, "joinTime", "")) >= KICK_WITH_NO_PAY) {
                    if (Json.l(p, "userId", 0) == Json.l(g, "challengeTeamManager", 0)) {
                        dropChallenge(r.store, g);
                    } else {
                        r.store.remove("participants", Common.id(p));
                    }
                    n++;
                }
            }
            return Json.ok(String.valueOf(n));
        });

        // a team takes up a "looking for a guest team" game.
        s.route("POST", C + "/activity/{activityId}/accept", r -> {
            JsonObject me = r.user();
            long meId = Common.id(me);
            JsonObject g = r.store.require("games", r.varLong("activityId"));
            if (Json.i(g, "category", 0) != 4 || state(g) != 0) {
                throw ApiError.badRequest("not an open challenge");
            }
            if (Json.l(g, "challengeTeamId", 0) != 0) {
                throw ApiError.badRequest("already accepted");
            }
            if (Json.l(g, "creator", 0) == meId) {
                throw ApiError.badRequest("own game");
            }
            JsonObject b = r.json();
            String teamName = AccountRoutes.emptyToNull(Json.s(b, "teamName"));
            if (teamName == null) {
                throw ApiError.badRequest("team name needed");
            }
            JsonObject team = null;
            for (JsonObject t : r.store.find("teams", t -> teamName.equals(Json.s(t, "name")))) {
                if (Teams.isAdmin(r.store, Common.id(t), meId)) {
                    team = t;
                }
            }
            if (team == null) {
                team = Teams.create(r.store, meId, teamName, 0);
            }
            g.addProperty("challengeTeamId", Common.id(team));
            g.addProperty("challengeTeamName", teamName);
            g.addProperty("challengeTeamManager", meId);
            g.addProperty("challengerPayState", false);
            String phone = AccountRoutes.emptyToNull(Json.s(b, "cellPhone"));
            g.addProperty("challengeCellPhone", phone != null ? phone : Json.s(me, "phone", ""));
            JsonObject old = participant(r.store, Common.id(g), meId);
            if (old != null) {
                r.store.remove("participants", Common.id(old));
            }
            join(r.store, g, meId, phone, Common.id(team));
            JsonObject args = gameArgs(r.store, g, meId);
            args.add("team", Common.arg(Common.id(team), teamName, 0));
            Common.notify(r.store, Json.l(g, "creator", 0), meId, 0, "ACTIVITY", "community.activity.accepted",
                    "${team}应战了球局${activity}", args, Common.id(g), Json.i(g, "category", 0), null);
            return Json.ok(String.valueOf(Common.id(team)));
        });

        // the guest team withdraws (its manager or the game's creator).
        s.route("DELETE", C + "/activity/{activityId}/team/{teamId}", r -> {
            long me = r.userId();
            JsonObject g = r.store.require("games", r.varLong("activityId"));
            if (Json.l(g, "challengeTeamId", 0) != r.varLong("teamId")) {
                throw ApiError.notFound("team not in this game");
            }
            if (me != Json.l(g, "challengeTeamManager", 0) && me != Json.l(g, "creator", 0)) {
                throw ApiError.forbidden("not your team");
            }
            dropChallenge(r.store, g);
            return Json.ok();
        });

        // how many nearby users the game was pushed to.
        s.route("GET", C + "/activity/{activityId}/push", r -> {
            JsonObject g = r.store.require("games", r.varLong("activityId"));
            JsonObject item = new JsonObject();
            item.addProperty("count", Json.i(g, "pushCount", 0));
            return Json.item(item);
        });

        // where the players are (their last known location).
        s.route("GET", C + "/activity/{activityId}/location", r -> {
            r.user();
            JsonObject g = r.store.require("games", r.varLong("activityId"));
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject p : participants(r.store, Common.id(g))) {
                JsonObject u = r.store.get("users", Json.l(p, "userId", 0));
                if (u == null || !u.has("latitude")) {
                    continue;
                }
                JsonObject o = new JsonObject();
                o.addProperty("id", Common.id(u));
                o.addProperty("userName", Json.s(u, "displayName", ""));
                o.addProperty("pictureUrl", Json.s(u, "pictureUrl", ""));
                o.addProperty("latitude", Json.d(u, "latitude", 0));
                o.addProperty("longitude", Json.d(u, "longitude", 0));
                rows.add(o);
            }
            JsonObject out = Json.page(r, rows);
            out.addProperty("serverTime", Json.nowMillis());
            return out;
        });

        // WeChat prepay parameters; the payment cannot complete offline, so nothing is paid.
        s.route("POST", C + "/activity/{activityId}/prepay", r -> {
            JsonObject me = r.user();
            JsonObject g = r.store.require("games", r.varLong("activityId"));
            JsonObject p = participant(r.store, Common.id(g), Common.id(me));
            if (p == null) {
                throw ApiError.badRequest("not joined");
            }
            if (Json.i(p, "payState", 1) == 2) {
                throw ApiError.badRequest("already paid");
            }
            return Json.item(WalletRoutes.prepay(r.store, "activity", Common.id(g), Common.id(me),
                    Json.i(g, "onlinePay", 0), Json.s(g, "internalNo", "")));
        });

        // the players (of one side when teamId > 0) and the side the viewer is on.
        s.route("GET", C + "/activity/{activityId}/participant", r -> {
            JsonObject g = r.store.require("games", r.varLong("activityId"));
            long teamId = r.qLong("teamId", 0);
            long viewer = r.userIdOrZero();
            List<JsonObject> rows = new ArrayList<>();
            long joinedTeam = 0;
            for (JsonObject p : participants(r.store, Common.id(g))) {
                if (Json.l(p, "userId", 0) == viewer) {
                    joinedTeam = Json.l(p, "teamId", 0);
                }
                if (teamId > 0 && Json.l(p, "teamId", 0) != teamId) {
                    continue;
                }
                JsonObject o = Common.brief(r.store, Json.l(p, "userId", 0));
                o.addProperty("id", Common.id(p));
                o.addProperty("phone", Json.s(p, "phone", Json.s(o, "phone", "")));
                o.addProperty("payState", Json.i(p, "payState", 1));
                o.addProperty("teamId", Json.l(p, "teamId", 0));
                o.addProperty("joinTime", Json.s(p, "joinTime", ""));
                rows.add(o);
            }
            JsonObject out = Json.page(r, rows);
            out.addProperty("joinedTeamId", joinedTeam);
            return out;
        });

        // the game's IM group.
        s.route("PUT", C + "/activitygrouptalk/{activityId}", r -> groupTalk(r, true));
        s.route("DELETE", C + "/activitygrouptalk/{activityId}", r -> groupTalk(r, false));

        // teams I manage (creator or admin), optionally of one ?teamType.
        s.route("GET", C + "/myManagedTeam", r -> {
            long me = r.userId();
            int type = r.qInt("teamType", -1);
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject m : r.store.find("members", m -> Json.l(m, "userId", 0) == me
                    && Json.i(m, "state", 1) == 1 && Json.i(m, "role", 0) >= 1)) {
                JsonObject t = r.store.get("teams", Json.l(m, "teamId", 0));
                if (t != null && Json.i(t, "state", 1) == 1 && (type < 0 || Json.i(t, "teamType", 0) == type)) {
                    rows.add(Teams.brief(t));
                }
            }
            return Json.page(r, rows);
        });
    }

    // ---- helpers ----

    private static Object groupTalk(Req r, boolean in) {
        long me = r.userId();
        JsonObject g = r.store.require("games", r.varLong("activityId"));
        JsonObject p = participant(r.store, Common.id(g), me);
        if (p == null) {
            throw ApiError.forbidden("not a player");
        }
        p.addProperty("inGroup", in);
        return Json.ok("activity" + Common.id(g));
    }

    interface GameFilter {
        boolean test(JsonObject g);
    }

    private static JsonObject games(Req r, GameFilter f, long viewer) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject g : r.store.all("games")) {
            if (f.test(g)) {
                rows.add(view(r.store, g, viewer));
            }
        }
        rows.sort(Comparator.comparingLong(Common::id).reversed());
        JsonObject out = Json.page(r, rows);
        out.addProperty("beginTime", Json.now());
        return out;
    }

    /** The start of the feed window: the beginTime the app echoes back, else now. */
    static String windowStart(Req r) {
        String b = r.q("beginTime");
        if (b == null || b.trim().isEmpty() || b.equals("null")) {
            return Json.now();
        }
        String t = b.trim();
        if (t.matches("\\d{10,}")) {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date(Long.parseLong(t)));
        }
        return t.length() > 19 ? t.substring(0, 19) : t;
    }

    private static void apply(Store store, JsonObject g, JsonObject b) {
        for (String k : GAME_FIELDS) {
            if (b.has(k) && !b.get(k).isJsonNull()) {
                g.add(k, b.get(k).deepCopy());
            }
        }
        long gymId = Json.l(g, "gymId", 0);
        JsonObject gym = gymId == 0 ? null : store.get("gyms", gymId);
        if (gym != null) {
            g.addProperty("gymName", Json.s(gym, "name", ""));
            if (!b.has("address")) {
                g.addProperty("address", Json.s(gym, "address", ""));
            }
            if (!b.has("latitude") || Json.d(b, "latitude", 0) == 0) {
                g.addProperty("latitude", Json.d(gym, "latitude", 0));
                g.addProperty("longitude", Json.d(gym, "longitude", 0));
            }
        }
        long teamId = Json.l(g, "teamId", 0);
        JsonObject team = teamId == 0 ? null : store.get("teams", teamId);
        if (team != null) {
            g.addProperty("teamName", Json.s(team, "name", ""));
            g.addProperty("teamType", Json.i(team, "teamType", 0));
            if (Json.i(team, "teamType", 0) == 1) {
                g.addProperty("groupName", Json.s(team, "name", ""));
            }
        } else if (teamId == 0) {
            g.remove("teamId");
        }
        for (String t : new String[]{"beginTime", "endTime"}) {
            String v = Json.s(g, t);
            if (v != null && v.matches("\\d{1,2}:\\d{2}")) {
                g.addProperty(t, (v.length() == 4 ? "0" : "") + v + ":00");
            }
        }
    }

    private static void check(JsonObject g) {
        String name = Json.s(g, "name");
        if (name == null || name.trim().isEmpty()) {
            throw ApiError.badRequest("name needed");
        }
        String bd = Json.s(g, "beginDate");
        String bt = Json.s(g, "beginTime");
        if (bd == null || bt == null || millis(bd + " " + bt) == 0) {
            throw ApiError.badRequest("beginDate/beginTime needed (yyyy-MM-dd, HH:mm:ss)");
        }
        if (!g.has("endDate")) {
            g.addProperty("endDate", bd);
        }
        if (!g.has("endTime")) {
            g.addProperty("endTime", bt);
        }
        if (millis(Json.s(g, "endDate") + " " + Json.s(g, "endTime")) < millis(bd + " " + bt)) {
            throw ApiError.badRequest("ends before it begins");
        }
        if (Json.i(g, "limits", 0) < 0 || Json.i(g, "onlinePay", 0) < 0) {
            throw ApiError.badRequest("negative limit or fee");
        }
    }

    static long teamIdOf(JsonObject g) {
        return Json.l(g, "teamId", 0);
    }

    static List<JsonObject> participants(Store store, long gameId) {
        return store.find("participants", p -> Json.l(p, "activityId", 0) == gameId);
    }

    static JsonObject participant(Store store, long gameId, long userId) {
        return store.first("participants", p -> Json.l(p, "activityId", 0) == gameId && Json.l(p, "userId", 0) == userId);
    }

    private static JsonObject join(Store store, JsonObject g, long userId, String phone, long teamId) {
        JsonObject p = new JsonObject();
        p.addProperty("activityId", Common.id(g));
        p.addProperty("userId", userId);
        p.addProperty("teamId", teamId);
        if (phone != null) {
            p.addProperty("phone", phone);
        }
        p.addProperty("payState", 1);
        p.addProperty("joinTime", Json.nowMillis());
        p.addProperty("inGroup", false);
        return store.insert("participants", p);
    }

    /** Gives a wallet-paid fee back (payState 3) before a place is dropped. */
    static void refund(Store store, JsonObject g, JsonObject p) {
        if (Json.i(p, "payState", 1) != 2 || !"wallet".equals(Json.s(p, "paidBy"))) {
            return;
        }
        double amount = Json.d(p, "paidAmount", 0);
        JsonObject u = store.get("users", Json.l(p, "userId", 0));
        if (u != null && amount > 0) {
            Common.walletLog(store, u, amount, 0, "球局退款：" + Json.s(g, "name", ""), Common.id(g), Json.i(g, "category", 0));
            JsonObject creator = store.get("users", Json.l(g, "creator", 0));
            if (creator != null) {
                Common.walletLog(store, creator, -amount, 0, "球局退款：" + Json.s(g, "name", ""), Common.id(g), Json.i(g, "category", 0));
            }
        }
        p.addProperty("payState", 3);
    }

    /**
     * A challenge (category 4) is made by a team: without a team id it is the creator's team of the
     * given name (one he manages), made for him when he has none, as an accepting team is.
     */
    private static void ownTeam(Store store, JsonObject g, long creator) {
        String teamName = AccountRoutes.emptyToNull(Json.s(g, "teamName"));
        if (Json.i(g, "category", 0) != 4 || teamIdOf(g) != 0 || teamName == null) {
            return;
        }
        JsonObject team = null;
        for (JsonObject t : store.find("teams", t -> teamName.equals(Json.s(t, "name")))) {
            if (Teams.isAdmin(store, Common.id(t), creator)) {
                team = t;
            }
        }
        if (team == null) {
            team = Teams.create(store, creator, teamName, 0);
        }
        g.addProperty("teamId", Common.id(team));
        g.addProperty("teamType", Json.i(team, "teamType", 0));
    }

    private static void dropChallenge(Store store, JsonObject g) {
        long team = Json.l(g, "challengeTeamId", 0);
        for (JsonObject p : participants(store, Common.id(g))) {
            if (team != 0 && Json.l(p, "teamId", 0) == team) {
                refund(store, g, p);
                store.remove("participants", Common.id(p));
            }
        }
        for (String k : new String[]{"challengeTeamId", "challengeTeamName", "challengeTeamManager", "challengeCellPhone"}) {
            g.remove(k);
        }
        g.addProperty("challengerPayState", false);
    }

    /** Users (other than the creator) whose last location is within 10 km of the game. */
    private static int pushCount(Store store, JsonObject g, long creator) {
        double lat = Json.d(g, "latitude", 0);
        double lon = Json.d(g, "longitude", 0);
        int n = 0;
        for (JsonObject u : store.all("users")) {
            if (Common.id(u) != creator && u.has("latitude")
                    && distanceKm(lat, lon, Json.d(u, "latitude", 0), Json.d(u, "longitude", 0)) <= 10) {
                n++;
            }
        }
        return n;
    }

    /** The state as of now: an open game is started (2) after it begins and closed (4) after it ends. */
    static int state(JsonObject g) {
        int st = Json.i(g, "state", 0);
        if (st == 3 || st == 4) {
            return st;
        }
        long now = Json.millis();
        long begin = millis(Json.s(g, "beginDate", "") + " " + Json.s(g, "beginTime", ""));
        long end = millis(Json.s(g, "endDate", "") + " " + Json.s(g, "endTime", ""));
        if (end > 0 && now > end) {
            return 4;
        }
        if (begin > 0 && now >= begin) {
            return 2;
        }
        return st;
    }

    static long millis(String text) {
        if (text == null) {
            return 0;
        }
        String t = text.trim();
        int dot = t.indexOf('.');
        if (dot > 0) {
            t = t.substring(0, dot);
        }
        for (String f : new String[]{"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd"}) {
            try {
                SimpleDateFormat fmt = new SimpleDateFormat(f);
                fmt.setLenient(false);
                return fmt.parse(t).getTime();
            } catch (ParseException ignored) {
                // next form
            }
        }
        return 0;
    }

    static double distanceKm(double lat1, double lon1, double lat2, double lon2) {
        double r = 6371.0;
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return Math.round(r * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a)) * 100) / 100.0;
    }

    /** Notification args naming the actor (${user}) and the game (${activity}). */
    static JsonObject gameArgs(Store store, JsonObject g, long actorId) {
        JsonObject args = Common.userArgs(store, actorId);
        args.add("activity", Common.arg(Common.id(g), Json.s(g, "name", ""), Json.i(g, "category", 0)));
        return args;
    }

    /** The game as the Game bean reads it, for the viewer (isJoined, payState, joinTime). */
    static JsonObject view(Store store, JsonObject g, long viewer) {
        JsonObject o = g.deepCopy();
        o.remove("pushCount");
        long id = Common.id(g);
        long creator = Json.l(g, "creator", 0);
        JsonObject cu = store.get("users", creator);
        o.addProperty("state", state(g));
        o.addProperty("creatorName", cu == null ? "" : Json.s(cu, "displayName", ""));
        o.addProperty("verifyType", cu == null ? 0 : Json.i(cu, "verifyType", 0));
        if (!o.has("pictureUrl") || Json.s(o, "pictureUrl", "").isEmpty()) {
            JsonObject team = store.get("teams", teamIdOf(g));
            String pic = team != null ? Json.s(team, "pictureUrl", "") : "";
            o.addProperty("pictureUrl", pic.isEmpty() && cu != null ? Json.s(cu, "pictureUrl", "") : pic);
        }
        List<JsonObject> ps = participants(store, id);
        o.addProperty("joinedUserCnt", ps.size());
        long team = teamIdOf(g);
        long challenge = Json.l(g, "challengeTeamId", 0);
        int teamCnt = 0;
        int challengeCnt = 0;
        boolean challengerPaid = false;
        JsonObject mine = null;
        for (JsonObject p : ps) {
            long t = Json.l(p, "teamId", 0);
            if (challenge != 0 && t == challenge) {
                challengeCnt++;
                if (Json.l(p, "userId", 0) == Json.l(g, "challengeTeamManager", 0) && Json.i(p, "payState", 1) == 2) {
                    challengerPaid = true;
                }
            } else if (t == team) {
                teamCnt++;
            }
            if (viewer != 0 && Json.l(p, "userId", 0) == viewer) {
                mine = p;
            }
        }
        o.addProperty("teamUserCnt", teamCnt);
        o.addProperty("challengeTeamUserCnt", challengeCnt);
        // the guest side has settled when its manager paid, or at once when the game costs nothing
        o.addProperty("challengerPayState", challengerPaid || (challenge != 0 && Json.i(g, "onlinePay", 0) <= 0));
        o.addProperty("isJoined", mine != null);
        o.addProperty("payState", mine == null ? 4 : Json.i(mine, "payState", 1));
        if (mine != null) {
            o.addProperty("joinTime", Json.s(mine, "joinTime", ""));
            o.addProperty("joinedTeamId", Json.l(mine, "teamId", 0));
        }
        int stateCode = state(g);
        o.addProperty("stateName", stateCode == 0 ? "报名中" : stateCode == 2 ? "进行中" : stateCode == 3 ? "已取消" : "已结束");
        o.addProperty("visibilityName", Json.i(g, "visibility", 1) == 1 ? "公开" : "私密");
        return o;
    }
}

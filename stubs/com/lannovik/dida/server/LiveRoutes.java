/*
 * Stand-in for the app's own server (a small in-memory replacement for tests and tries).
 * Lives ("activityLive") and videos: a user opens a live for two teams (or for a match
 * schedule), starts/pauses/closes it, keeps the score and quarter; viewers follow, support a
 * side, chat and are counted. Users post videos (uploaded through the Qiniu stand-in) as
 * headlines. Live state: 0 not started, 1 live, 2 paused, 3 closed.
 */
package com.lannovik.dida.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

final class LiveRoutes {

    static final String C = "/community.apps/api";
    static final String M = "/match.apps/api";
    static final String P = "/profiles.apps/api";

    private LiveRoutes() {
    }

    static void register(DidaServer s) {
        // a live of the user's own.
        s.route("POST", C + "/activityLive", r -> {
            JsonObject me = r.user();
            JsonObject live = create(r, me, r.json(), null);
            return Json.item(liveItem(r, live));
        });

        // the live of a match schedule (made once, then reused).
        s.route("POST", M + "/gameSchedule/{id}/activityLive", r -> {
            JsonObject me = r.user();
            JsonObject sch = r.store.require("matchSchedules", r.varLong("id"));
            JsonObject live = r.store.get("lives", Json.l(sch, "activityLiveId", 0));
            if (live == null) {
                live = create(r, me, r.json(), sch);
            } else if (Json.l(live, "userId", 0) != Common.id(me)) {
                throw ApiError.forbidden("another user broadcasts this game");
            }
            return Json.item(liveItem(r, live));
        });

        // what a schedule's live looks like now (scores and quarter from the schedule).
        s.route("GET", "/match.apps/api/gameSchedule/{id}/publish", r -> {
            JsonObject sch = r.store.require("matchSchedules", r.varLong("id"));
            JsonObject live = r.store.get("lives", Json.l(sch, "activityLiveId", 0));
            JsonObject item = live == null ? new JsonObject() : liveItem(r, live);
            if (live != null && Json.l(live, "userId", 0) != r.userIdOrZero()) {
                item.remove("publish"); // only the maker streams
            }
            item.addProperty("homeTeamScore", Json.i(sch, "homeTeamScore", 0));
            item.addProperty("awayTeamScore", Json.i(sch, "awayTeamScore", 0));
            item.addProperty("quarter", Json.i(sch, "quarter", 1));
            item.addProperty("techStatsType", Json.i(sch, "techStatsType", 0));
            if (!item.has("pictureUrl")) {
                item.addProperty("pictureUrl", Json.s(sch, "homeTeamPicture", ""));
            }
            return Json.item(item);
        });

        s.route("GET", C + "/activityLive/{activityLiveId}/publish", r -> {
            JsonObject live = r.store.require("lives", r.varLong("activityLiveId"));
            JsonObject item = liveItem(r, live);
            if (Json.l(live, "userId", 0) != r.userIdOrZero()) {
                item.remove("publish"); // only the maker streams
            }
            return Json.item(item);
        });

        s.route("GET", C + "/activityLive/{id}", r ->
                Json.item(detail(r.store, r.store.require("lives", r.varLong("id")), r.userIdOrZero())));

        // every live, newest first, within the feed window.
        s.route("GET", C + "/headline/live", r -> {
            String window = GameRoutes.windowStart(r);
            long viewer = r.userIdOrZero();
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject l : r.store.all("lives")) {
                if (Json.s(l, "sysCreateDate", "").compareTo(window) <= 0) {
                    rows.add(detail(r.store, l, viewer));
                }
            }
            rows.sort(Comparator.comparingLong(Common::id).reversed());
            JsonObject out = Json.page(r, rows);
            out.addProperty("beginTime", window);
            return out;
        });

        // the lives (videos) of a club.
        s.route("GET", C + "/club/{clubId}/live", r -> {
            long club = r.varLong("clubId");
            long viewer = r.userIdOrZero();
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject l : r.store.find("lives", l -> Json.l(l, "homeTeamId", 0) == club || Json.l(l, "awayTeamId", 0) == club)) {
                rows.add(detail(r.store, l, viewer));
            }
            rows.sort(Comparator.comparingLong(Common::id).reversed());
            return Json.page(r, rows);
        });

        // its maker or a club admin removes a live from the club.
        s.route("DELETE", C + "/club/{clubId}/live/{liveId}", r -> {
            long me = r.userId();
            long club = r.varLong("clubId");
            JsonObject l = r.store.require("lives", r.varLong("liveId"));
            if (Json.l(l, "homeTeamId", 0) != club && Json.l(l, "awayTeamId", 0) != club) {
                throw ApiError.notFound("live not of this club");
            }
            if (Json.l(l, "userId", 0) != me && !Teams.isAdmin(r.store, club, me)) {
                throw ApiError.forbidden("not your live");
            }
            r.store.remove("lives", Common.id(l));
            r.store.removeWhere("liveMessages", m -> Json.l(m, "liveId", 0) == Common.id(l));
            r.store.removeWhere("headlines", h -> Json.l(h, "liveId", 0) == Common.id(l));
            return Json.ok();
        });

        // the maker starts (1), pauses (2) or closes (3) the live. The app sends the state in
        // "state" and "type" (the end dialog sets only "type"); a match live's schedule follows.
        s.route("PUT", C + "/activityLive/{id}/updateState", r -> {
            long me = r.userId();
            JsonObject l = r.store.require("lives", r.varLong("id"));
            if (Json.l(l, "userId", 0) != me) {
                throw ApiError.forbidden("not your live");
            }
            JsonObject b = r.json();
            int state = Json.i(b, "state", 0);
            setState(l, state > 0 ? state : Json.i(b, "type", -1));
            JsonObject sch = r.store.get("matchSchedules", Json.l(l, "gameScheduleId", 0));
            if (sch != null) {
                sch.addProperty("liveState", Json.i(l, "state", 0));
            }
            return Json.item(liveUrl(l));
        });

        // the same for the live of a match schedule.
        s.route("PUT", M + "/gameSchedule/{scheduleId}/liveState", r -> {
            long me = r.userId();
            JsonObject sch = r.store.require("matchSchedules", r.varLong("scheduleId"));
            JsonObject l = r.store.get("lives", Json.l(sch, "activityLiveId", 0));
            if (l == null) {
                throw ApiError.badRequest("no live for this game");
            }
            if (Json.l(l, "userId", 0) != me) {
                throw ApiError.forbidden("not your live");
            }
            int state = Json.i(r.json(), "state", -1);
            setState(l, state);
            sch.addProperty("liveState", state);
            return Json.item(liveUrl(l));
        });

        // the next quarter of a schedule (a JSON string answers).
        s.route("PUT", M + "/gameSchedule/{gameSchedule}/quarter", r -> {
            long me = r.userId();
            JsonObject sch = r.store.require("matchSchedules", r.varLong("gameSchedule"));
            JsonObject l = r.store.get("lives", Json.l(sch, "activityLiveId", 0));
            if (l != null && Json.l(l, "userId", 0) != me) {
                throw ApiError.forbidden("not your live");
            }
            int q = Json.i(sch, "quarter", 1) + 1;
            sch.addProperty("quarter", q);
            if (l != null) {
                l.addProperty("quarter", q);
            }
            return new JsonPrimitive(String.valueOf(q));
        });

        // the score after a quarter (a JSON string answers); per schedule, else per live.
        s.route("PUT", M + "/activityLive/{id}/quarterScore", r -> {
            long me = r.userId();
            JsonObject l = r.store.require("lives", r.varLong("id"));
            if (Json.l(l, "userId", 0) != me) {
                throw ApiError.forbidden("not your live");
            }
            JsonObject b = r.json();
            int quarter = Json.i(b, "quarter", Json.i(l, "quarter", 1));
            int home = Json.i(b, "homeTeamScore", 0);
            int away = Json.i(b, "awayTeamScore", 0);
            long scheduleId = Json.l(b, "scheduleId", 0);
            JsonObject sch = scheduleId == 0 ? null : r.store.get("matchSchedules", scheduleId);
            JsonObject row = r.store.first("quarterScores", x -> Json.l(x, "liveId", 0) == Common.id(l)
                    && Json.i(x, "quarter", 0) == quarter);
            if (row == null) {
                row = new JsonObject();
                row.addProperty("liveId", Common.id(l));
                row.addProperty("scheduleId", scheduleId);
                row.addProperty("quarter", quarter);
                r.store.insert("quarterScores", row);
            }
            row.addProperty("homeTeamScore", home);
            row.addProperty("awayTeamScore", away);
            l.addProperty("quarter", quarter);
            l.addProperty("homeScore", home);
            l.addProperty("awayScore", away);
            l.addProperty("sysLastUpdate", Json.now());
            if (sch != null) {
                sch.addProperty("homeTeamScore", home);
                sch.addProperty("awayTeamScore", away);
                sch.addProperty("quarter", quarter);
            }
            return new JsonPrimitive("ok");
        });

        // the maker sets the score.
        s.route("PUT", C + "/activityLive/{activityLiveId}", r -> {
            long me = r.userId();
            JsonObject l = r.store.require("lives", r.varLong("activityLiveId"));
            if (Json.l(l, "userId", 0) != me) {
                throw ApiError.forbidden("not your live");
            }
            JsonObject b = r.json();
            if (Json.i(b, "homeScore", 0) < 0 || Json.i(b, "awayScore", 0) < 0) {
                throw ApiError.badRequest("negative score");
            }
            l.addProperty("homeScore", Json.i(b, "homeScore", Json.i(l, "homeScore", 0)));
            l.addProperty("awayScore", Json.i(b, "awayScore", Json.i(l, "awayScore", 0)));
            l.addProperty("sysLastUpdate", Json.now());
            JsonObject sch = r.store.get("matchSchedules", Json.l(l, "gameScheduleId", 0));
            if (sch != null) {
                sch.addProperty("homeTeamScore", Json.i(l, "homeScore", 0));
                sch.addProperty("awayTeamScore", Json.i(l, "awayScore", 0));
            }
            return Json.ok();
        });

        // Not the app's contract: the stream ingest, where the streaming stand-in announces a push to
        // the publish address. A live that has not started goes live when its stream arrives.
        s.route("POST", "/live/{streamKey}", r -> {
            String key = r.var("streamKey");
            JsonObject l = r.store.first("lives", x -> key.equals(Json.s(x, "streamKey")));
            if (l == null) {
                throw ApiError.notFound("unknown stream key");
            }
            if (Json.i(l, "state", 0) == 0) {
                setState(l, 1);
                JsonObject sch = r.store.get("matchSchedules", Json.l(l, "gameScheduleId", 0));
                if (sch != null) {
                    sch.addProperty("liveState", 1);
                }
            }
            return Json.ok();
        });

        // who is watching now.
        s.route("GET", C + "/activityLive/{activityLiveId}/updateOnlineCnt", r -> {
            JsonObject l = r.store.require("lives", r.varLong("activityLiveId"));
            JsonObject item = new JsonObject();
            item.addProperty("count", Json.i(l, "onlineCnt", 0));
            item.addProperty("homeScore", Json.i(l, "homeScore", 0));
            item.addProperty("awayScore", Json.i(l, "awayScore", 0));
            item.addProperty("homeSupportCnt", Social.praiseCount(r.store, "liveHome", Common.id(l)));
            item.addProperty("awaySupportCnt", Social.praiseCount(r.store, "liveAway", Common.id(l)));
            item.addProperty("quarter", Json.i(l, "quarter", 1));
            item.addProperty("watchCnt", Json.i(l, "watchCnt", 0));
            item.addProperty("state", Json.i(l, "state", 0));
            return Json.item(item);
        });
        s.route("PUT", C + "/activityLive/{directBroadcastId}/updateOnlineCnt", r -> {
            JsonObject l = r.store.require("lives", r.varLong("directBroadcastId"));
            int delta = Json.i(r.json(), "count", 0);
            l.addProperty("onlineCnt", Math.max(0, Json.i(l, "onlineCnt", 0) + delta));
            if (delta > 0) {
                l.addProperty("watchCnt", Json.i(l, "watchCnt", 0) + delta);
            }
            return Json.ok();
        });

        // support the home (type 1) or away (type 2) side, once per user.
        s.route("PUT", C + "/activityLive/{directBroadcastId}/updateCnt", r -> {
            long me = r.userId();
            JsonObject l = r.store.require("lives", r.varLong("directBroadcastId"));
            int type = Json.i(r.json(), "type", 0);
            if (type != 1 && type != 2) {
                throw ApiError.badRequest("type 1 (home) or 2 (away)");
            }
            Social.praise(r.store, type == 1 ? "liveHome" : "liveAway", Common.id(l), me, true);
            return Json.ok();
        });

        s.route("POST", C + "/activityLive/{activityLiveId}/follow", r -> {
            long me = r.userId();
            JsonObject l = r.store.require("lives", r.varLong("activityLiveId"));
            Social.follow(r.store, "live", Common.id(l), me, true);
            return Json.ok();
        });
        s.route("DELETE", C + "/activityLive/{activityLiveId}/unfollow", r -> {
            long me = r.userId();
            JsonObject l = r.store.require("lives", r.varLong("activityLiveId"));
            Social.follow(r.store, "live", Common.id(l), me, false);
            return Json.ok();
        });

        // the live's chat, newest first.
        s.route("GET", C + "/activityLive/{activityLiveId}/message", r -> {
            long id = r.varLong("activityLiveId");
            r.store.require("lives", id);
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject m : r.store.find("liveMessages", m -> Json.l(m, "liveId", 0) == id)) {
                JsonObject o = m.deepCopy();
                o.addProperty("userName", Common.displayName(r.store, Json.l(m, "userId", 0)));
                o.addProperty("pictureUrl", Common.pictureUrl(r.store, Json.l(m, "userId", 0)));
                rows.add(o);
            }
            rows.sort(Comparator.comparingLong(Common::id).reversed());
            return Json.page(r, rows);
        });
        s.route("POST", C + "/activityLive/{activityLiveId}/message", r -> {
            long me = r.userId();
            JsonObject l = r.store.require("lives", r.varLong("activityLiveId"));
            String msg = AccountRoutes.emptyToNull(Json.s(r.json(), "message"));
            if (msg == null) {
                throw ApiError.badRequest("message needed");
            }
            JsonObject m = new JsonObject();
            m.addProperty("liveId", Common.id(l));
            m.addProperty("userId", me);
            m.addProperty("message", msg);
            m.addProperty("sysCreateDate", Json.now());
            r.store.insert("liveMessages", m);
            return Json.ok(String.valueOf(Common.id(m)));
        });

        // ---- videos ----

        // a video (the mediaUrl is the upload key, or a URL) with its cover photo; points.
        s.route("PUT", P + "/videoWithCover", r -> {
            JsonObject me = r.user();
            String media = AccountRoutes.emptyToNull(r.part("mediaUrl"));
            if (media == null) {
                throw ApiError.badRequest("mediaUrl needed");
            }
            String cover = r.savePart("photo");
            JsonObject h = video(r, me, r.part("title"), r.part("description"), media, cover);
            JsonObject item = Common.award(r.store, me, 10, "上传视频，获得10积分");
            item.addProperty("id", Common.id(h));
            return Json.item(item);
        });

        // the same as JSON (no cover).
        s.route("POST", P + "/myvideo", r -> {
            JsonObject me = r.user();
            JsonObject b = r.json();
            String media = AccountRoutes.emptyToNull(Json.s(b, "mediaUrl", Json.s(b, "uuid")));
            if (media == null) {
                throw ApiError.badRequest("mediaUrl needed");
            }
            JsonObject h = video(r, me, Json.s(b, "title"), Json.s(b, "description"), media, Json.s(b, "thumbnailUrl"));
            return Json.ok(String.valueOf(Common.id(h)));
        });

        // my videos (VideoHead: id, title, duration in seconds, thumbnailUrl, createDate).
        s.route("GET", P + "/myvideo", r -> {
            long me = r.userId();
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject h : r.store.find("headlines", h -> Json.l(h, "userId", 0) == me && Json.i(h, "contentType", 0) == 1)) {
                JsonObject c = Json.obj(h, "content");
                JsonObject v = new JsonObject();
                v.addProperty("id", Common.id(h));
                v.addProperty("title", Json.s(c, "title", ""));
                v.addProperty("duration", String.valueOf(Json.l(c, "duration", 0)));
                v.addProperty("thumbnailUrl", Json.s(c, "thumbnailUrl", ""));
                v.addProperty("mediaUrl", Json.s(c, "mediaUrl", ""));
                v.addProperty("createDate", Json.s(h, "createDate", ""));
                rows.add(v);
            }
            rows.sort(Comparator.comparingLong(Common::id).reversed());
            return Json.items(rows);
        });

        s.route("DELETE", P + "/myvideo/{headineId}", r -> {
            long me = r.userId();
            JsonObject h = r.store.require("headlines", r.varLong("headineId"));
            if (Json.l(h, "userId", 0) != me) {
                throw ApiError.forbidden("not your video");
            }
            r.store.remove("headlines", Common.id(h));
            return Json.ok();
        });
    }

    // ---- helpers ----

    private static JsonObject create(Req r, JsonObject me, JsonObject b, JsonObject sch) {
        JsonObject l = new JsonObject();
        String title = AccountRoutes.emptyToNull(Json.s(b, "title"));
        l.addProperty("userId", Common.id(me));
        l.addProperty("state", 0);
        l.addProperty("quarter", 1);
        l.addProperty("techStatsType", Json.i(b, "techStatsType", 0));
        if (sch != null) {
            // a game's live starts at its quarter (0 before the first one is called)
            l.addProperty("quarter", Json.i(sch, "quarter", 0));
            l.addProperty("gameScheduleId", Common.id(sch));
            l.addProperty("homeTeamId", Json.l(sch, "homeTeamId", 0));
            l.addProperty("homeTeamName", Json.s(sch, "homeTeamName", ""));
            l.addProperty("awayTeamId", Json.l(sch, "awayTeamId", 0));
            l.addProperty("awayTeamName", Json.s(sch, "awayTeamName", ""));
            l.addProperty("homeScore", Json.i(sch, "homeTeamScore", 0));
            l.addProperty("awayScore", Json.i(sch, "awayTeamScore", 0));
            l.addProperty("pictureUrl", Json.s(sch, "homeTeamPicture", ""));
            if (title == null) {
                title = Json.s(sch, "homeTeamName", "") + " VS " + Json.s(sch, "awayTeamName", "");
            }
        } else {
            l.addProperty("homeTeamId", Json.l(b, "homeTeamId", 0));
            l.addProperty("homeTeamName", Json.s(b, "homeTeamName", ""));
            l.addProperty("awayTeamId", Json.l(b, "awayTeamId", 0));
            l.addProperty("awayTeamName", Json.s(b, "awayTeamName", ""));
            l.addProperty("homeScore", 0);
            l.addProperty("awayScore", 0);
            JsonObject home = r.store.get("teams", Json.l(b, "homeTeamId", 0));
            l.addProperty("pictureUrl", Json.s(b, "clubUrl", home == null ? "" : Json.s(home, "pictureUrl", "")));
        }
        if (title == null) {
            title = Json.s(l, "homeTeamName", "") + " VS " + Json.s(l, "awayTeamName", "");
        }
        l.addProperty("title", title);
        l.addProperty("onlineCnt", 0);
        l.addProperty("watchCnt", 0);
        l.addProperty("durationMs", 0);
        l.addProperty("sysCreateDate", Json.now());
        l.addProperty("sysLastUpdate", Json.now());
        r.store.insert("lives", l);
        long id = Common.id(l);
        String key = "dida-" + id + "-" + r.store.newToken().substring(0, 8);
        l.addProperty("chatroomId", "live" + id);
        l.addProperty("streamKey", key);
        l.addProperty("liveUrl", r.server.getBaseUrl() + "/files/live/" + key + ".m3u8");
        if (sch != null) {
            sch.addProperty("activityLiveId", id);
        }
        // its row in the live channel of the headlines
        JsonObject h = new JsonObject();
        h.addProperty("liveId", id);
        h.addProperty("userId", Common.id(me));
        h.addProperty("contentType", 3);
        h.addProperty("channelId", Json.l(r.store.config("settings"), "liveChannelId", 0));
        h.addProperty("createDate", Json.now());
        h.addProperty("sysCreateDate", Json.now());
        r.store.insert("headlines", h);
        return l;
    }

    /** Where the maker pushes the stream: the ingest of this server (POST /live/{streamKey}). */
    private static String publishUrl(Req r, JsonObject l) {
        return "rtmp://127.0.0.1:" + r.server.getPort() + "/live/" + Json.s(l, "streamKey", "");
    }

    private static void setState(JsonObject l, int state) {
        if (state < 1 || state > 3) {
            throw ApiError.badRequest("state 1 (live), 2 (paused) or 3 (closed)");
        }
        int old = Json.i(l, "state", 0);
        if (old == 3) {
            throw ApiError.badRequest("live closed");
        }
        long now = System.currentTimeMillis();
        if (old == 1 && state != 1) {
            l.addProperty("durationMs", Json.l(l, "durationMs", 0) + now - Json.l(l, "liveSince", now));
        }
        if (state == 1 && old != 1) {
            l.addProperty("liveSince", now);
        }
        if (state == 3) {
            l.addProperty("onlineCnt", 0);
        }
        l.addProperty("state", state);
        l.addProperty("sysLastUpdate", Json.now());
    }

    private static long duration(JsonObject l) {
        long d = Json.l(l, "durationMs", 0);
        if (Json.i(l, "state", 0) == 1) {
            d += System.currentTimeMillis() - Json.l(l, "liveSince", System.currentTimeMillis());
        }
        return d;
    }

    private static JsonObject liveUrl(JsonObject l) {
        JsonObject o = new JsonObject();
        o.addProperty("liveUrl", Json.s(l, "liveUrl", ""));
        o.addProperty("title", Json.s(l, "title", ""));
        o.addProperty("duration", duration(l));
        o.addProperty("watchCnt", Json.i(l, "watchCnt", 0));
        o.addProperty("state", Json.i(l, "state", 0));
        return o;
    }

    /** The Live bean (the maker's view): rid, title, chatroomId, publish, message, scores. */
    static JsonObject liveItem(Req r, JsonObject l) {
        JsonObject o = new JsonObject();
        o.addProperty("rid", Common.id(l));
        o.addProperty("id", Common.id(l));
        o.addProperty("title", Json.s(l, "title", ""));
        o.addProperty("chatroomId", Json.s(l, "chatroomId", ""));
        o.addProperty("publish", publishUrl(r, l));
        o.addProperty("message", "欢迎来到" + Json.s(l, "title", "") + "直播间");
        o.addProperty("pictureUrl", Json.s(l, "pictureUrl", ""));
        o.addProperty("techStatsType", Json.i(l, "techStatsType", 0));
        o.addProperty("quarter", Json.i(l, "quarter", 1));
        o.addProperty("homeTeamScore", Json.i(l, "homeScore", 0));
        o.addProperty("awayTeamScore", Json.i(l, "awayScore", 0));
        o.addProperty("state", Json.i(l, "state", 0));
        return o;
    }

    /** The LiveDetail bean for the viewer. */
    static JsonObject detail(Store store, JsonObject l, long viewer) {
        JsonObject o = l.deepCopy();
        o.remove("publish");
        o.remove("streamKey");
        o.remove("liveSince");
        o.remove("durationMs");
        long id = Common.id(l);
        o.addProperty("userName", Common.displayName(store, Json.l(l, "userId", 0)));
        o.addProperty("thumbnailUrl", Json.s(l, "pictureUrl", ""));
        o.addProperty("sponsorLogo", Json.s(l, "sponsorLogo", ""));
        o.addProperty("homeSupportCnt", Social.praiseCount(store, "liveHome", id));
        o.addProperty("awaySupportCnt", Social.praiseCount(store, "liveAway", id));
        o.addProperty("isHomeSupport", viewer != 0 && Social.praised(store, "liveHome", id, viewer));
        o.addProperty("isAwaySupport", viewer != 0 && Social.praised(store, "liveAway", id, viewer));
        o.addProperty("isFollowed", Social.follows(store, "live", id, viewer));
        o.addProperty("duration", duration(l));
        o.addProperty("serverTime", Json.now());
        return o;
    }

    /** A video headline (contentType 1) posted by the user. */
    private static JsonObject video(Req r, JsonObject me, String title, String description, String media, String cover) {
        String url = media;
        long durationMs = 0;
        Store.StoredFile f = r.store.files.get(media);
        if (f != null) {
            url = r.server.fileUrl(media);
            durationMs = Mp4.durationMs(f.data);
        } else if (!media.startsWith("http")) {
            throw ApiError.badRequest("no uploaded file under key " + media);
        }
        JsonObject h = new JsonObject();
        h.addProperty("userId", Common.id(me));
        h.addProperty("contentType", 1);
        h.addProperty("template", 1);
        h.addProperty("channelId", Json.l(r.store.config("settings"), "userVideoChannelId", 0));
        h.addProperty("source", Json.s(me, "displayName", ""));
        h.addProperty("onTop", 0);
        JsonObject c = new JsonObject();
        c.addProperty("title", title == null ? "" : title);
        c.addProperty("newsText", description == null ? "" : description);
        c.addProperty("mediaUrl", url);
        c.addProperty("thumbnailUrl", cover == null ? "" : cover);
        // whole seconds, as the app reads a video's duration
        c.addProperty("duration", durationMs / 1000);
        JsonArray photos = new JsonArray();
        if (cover != null) {
            photos.add(cover);
        }
        c.add("photoSet", photos);
        c.add("thumbnailSet", photos.deepCopy());
        h.add("content", c);
        h.addProperty("createDate", Json.now());
        h.addProperty("sysCreateDate", Json.now());
        return r.store.insert("headlines", h);
    }
}

/*
 * Stand-in for the app's own server (a small in-memory replacement for tests and tries).
 * Headlines: editorial rows from the seed, users' videos (LiveRoutes), and the lives shown in
 * the live channel; channel lists with feed windows, special topics, follows, up/down votes,
 * comments with likes and listen counts (a voice comment's recording is the file uploaded through
 * the Qiniu stand-in; its URL and length are given back). HeadLine.contentType: 0 picture, 1 video, 2 news,
 * 3 live, 4 image.
 */
package com.lannovik.dida.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

final class HeadlineRoutes {

    static final String P = "/profiles.apps/api";

    private HeadlineRoutes() {
    }

    static void register(DidaServer s) {
        // a channel's headlines (the live channel lists the lives too).
        s.route("GET", P + "/headline", r -> channel(r, r.qLong("channelId", -1)));
        s.route("GET", P + "/userHeadline", r -> channel(r, r.qLong("channelId", -1)));
        // ?pageSize=6
        s.route("GET", P + "/channel/{channelId}/headline", r -> channel(r, r.varLong("channelId")));

        s.route("GET", P + "/headline/{headlineId}", r -> {
            JsonObject h = r.store.require("headlines", r.varLong("headlineId"));
            JsonObject v = view(r.store, h, r.userIdOrZero());
            if (v == null) {
                throw ApiError.notFound("live gone");
            }
            return Json.item(v);
        });

        // a channel's special topics, each with its headlines.
        s.route("GET", P + "/nchannel/{channelId}/specialTopic", r -> {
            long channel = r.varLong("channelId");
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject t : r.store.find("specialTopics", t -> Json.l(t, "channelId", 0) == channel)) {
                JsonObject o = new JsonObject();
                o.addProperty("id", Common.id(t));
                o.addProperty("name", Json.s(t, "name", ""));
                JsonArray items = new JsonArray();
                for (JsonObject h : topicHeadlines(r.store, t)) {
                    JsonObject rec = new JsonObject();
                    rec.addProperty("id", Common.id(h));
                    rec.add("content", content(r.store, h));
                    items.add(rec);
                }
                o.add("items", items);
                rows.add(o);
            }
            return Json.page(r, rows);
        });

        // a special topic's headlines.
        s.route("GET", P + "/specialTopic/{specialId}/headline", r -> {
            JsonObject t = r.store.require("specialTopics", r.varLong("specialId"));
            long viewer = r.userIdOrZero();
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject h : topicHeadlines(r.store, t)) {
                JsonObject v = view(r.store, h, viewer);
                if (v != null) {
                    rows.add(v);
                }
            }
            JsonObject out = Json.page(r, rows);
            out.addProperty("beginTime", Json.now());
            return out;
        });

        // the headlines I follow, last followed first.
        s.route("GET", P + "/myFollowHeadline", r -> {
            long me = r.userId();
            List<JsonObject> marks = r.store.find("follows", f -> "headline".equals(Json.s(f, "kind")) && Json.l(f, "userId", 0) == me);
            marks.sort(Comparator.comparingLong(Common::id).reversed());
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject f : marks) {
                JsonObject h = r.store.get("headlines", Json.l(f, "targetId", 0));
                JsonObject v = h == null ? null : view(r.store, h, me);
                if (v != null) {
                    rows.add(v);
                }
            }
            JsonObject out = Json.page(r, rows);
            out.addProperty("beginTime", Json.now());
            return out;
        });

        s.route("POST", P + "/headline/{headlineId}/follow", r -> {
            long me = r.userId();
            JsonObject h = r.store.require("headlines", r.varLong("headlineId"));
            Social.follow(r.store, "headline", Common.id(h), me, true);
            return Json.ok();
        });
        s.route("DELETE", P + "/headline/{headlineId}/unfollow", r -> {
            long me = r.userId();
            JsonObject h = r.store.require("headlines", r.varLong("headlineId"));
            Social.follow(r.store, "headline", Common.id(h), me, false);
            return Json.ok();
        });

        // one vote per user, up (type 1) or down (type 0); the first vote earns a point.
        s.route("POST", P + "/headline/{headlineId}/likeDislike", r -> {
            JsonObject me = r.user();
            long meId = Common.id(me);
            JsonObject h = r.store.require("headlines", r.varLong("headlineId"));
            long id = Common.id(h);
            if (Social.praised(r.store, "headlineUp", id, meId) || Social.praised(r.store, "headlineDown", id, meId)) {
                throw ApiError.badRequest("already voted");
            }
            int type = Json.i(r.json(), "type", 1);
            Social.praise(r.store, type == 1 ? "headlineUp" : "headlineDown", id, meId, true);
            return Json.item(Common.award(r.store, me, 1, type == 1 ? "点赞，获得1积分" : "参与投票，获得1积分"));
        });

        // comments, newest first unless sk/so say otherwise.
        s.route("GET", P + "/headline/{headlineId}/comment", r -> {
            long id = r.varLong("headlineId");
            r.store.require("headlines", id);
            long viewer = r.userIdOrZero();
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject c : r.store.find("headlineComments", c -> Json.l(c, "headlineId", 0) == id)) {
                rows.add(commentView(r.store, c, viewer));
            }
            rows.sort(Comparator.comparingLong(Common::id).reversed());
            return Json.page(r, rows);
        });

        s.route("POST", P + "/headline/{headlineId}/comment", r -> {
            JsonObject me = r.user();
            JsonObject h = r.store.require("headlines", r.varLong("headlineId"));
            JsonObject b = r.json();
            String msg = Json.s(b, "message");
            String audio = AccountRoutes.emptyToNull(Json.s(b, "audio"));
            if ((msg == null || msg.trim().isEmpty()) && audio == null) {
                throw ApiError.badRequest("message or audio needed");
            }
            JsonObject c = new JsonObject();
            c.addProperty("headlineId", Common.id(h));
            c.addProperty("eventId", Common.id(h));
            c.addProperty("commenterId", Common.id(me));
            c.addProperty("message", msg == null ? "" : msg);
            if (audio != null) {
                // a voice comment: the recording was uploaded through the Qiniu stand-in under this key
                Store.StoredFile f = r.store.files.get(audio);
                if (f == null && !audio.startsWith("http")) {
                    throw ApiError.badRequest("no uploaded file under key " + audio);
                }
                int duration = Json.i(b, "duration", 0);
                if (duration <= 0 && f != null) {
                    duration = wavSeconds(f.data);
                }
                c.addProperty("audio", f == null ? audio : r.server.fileUrl(audio));
                c.addProperty("duration", duration);
            }
            Json.copyFields(b, c, "referCommentId", "repliedUserId", "repliedUserName");
            c.addProperty("listenCnt", 0);
            c.addProperty("sysCreateDate", Json.now());
            r.store.insert("headlineComments", c);
            long replied = Json.l(b, "repliedUserId", 0);
            if (replied != 0 && replied != Common.id(me)) {
                Common.notify(r.store, replied, Common.id(me), 0, "USER", "profiles.headline.comment.reply",
                        "${user}回复了你：" + c.get("message").getAsString(), Common.userArgs(r.store, Common.id(me)),
                        Common.id(h), 0, c.get("message").getAsString());
            }
            JsonObject out = Json.item(commentView(r.store, c, Common.id(me)));
            out.add("items", Json.array(List.of(commentView(r.store, c, Common.id(me)))));
            return out;
        });

        // its writer (or the headline's poster) deletes a comment.
        s.route("DELETE", P + "/headlineComment/{headlineCommentId}", r -> {
            long me = r.userId();
            JsonObject c = r.store.require("headlineComments", r.varLong("headlineCommentId"));
            JsonObject h = r.store.get("headlines", Json.l(c, "headlineId", 0));
            if (Json.l(c, "commenterId", 0) != me && (h == null || Json.l(h, "userId", -1) != me)) {
                throw ApiError.forbidden("not your comment");
            }
            r.store.remove("headlineComments", Common.id(c));
            return Json.ok();
        });

        // a voice comment was played.
        s.route("PUT", P + "/headlineComment/{headlineCommentId}/listenCnt", r -> {
            JsonObject c = r.store.require("headlineComments", r.varLong("headlineCommentId"));
            c.addProperty("listenCnt", Json.i(c, "listenCnt", 0) + 1);
            return Json.ok();
        });

        // like a comment (once); the first like earns a point.
        s.route("PUT", P + "/headlineComment/{headlineCommentId}", r -> {
            JsonObject me = r.user();
            JsonObject c = r.store.require("headlineComments", r.varLong("headlineCommentId"));
            if (!Social.praise(r.store, "headlineComment", Common.id(c), Common.id(me), true)) {
                return Json.item(Common.noPoints());
            }
            return Json.item(Common.award(r.store, me, 1, "点赞评论，获得1积分"));
        });

        // notifications about my headline comments.
        s.route("GET", P + "/headlineNotification", r -> {
            long me = r.userId();
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject n : r.store.find("notifications", n -> Json.l(n, "userId", 0) == me
                    && Json.s(n, "name", "").startsWith("profiles.headline."))) {
                JsonObject o = n.deepCopy();
                o.addProperty("template", Common.render(n));
                o.remove("newContent");
                o.addProperty("containerId", Json.l(n, "itemId", 0));
                rows.add(o);
            }
            rows.sort(Comparator.comparingLong(Common::id).reversed());
            return Json.page(r, rows);
        });
    }

    // ---- helpers ----

    private static JsonObject channel(Req r, long channelId) {
        String window = GameRoutes.windowStart(r);
        long viewer = r.userIdOrZero();
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject h : r.store.all("headlines")) {
            if (channelId >= 0 && !inChannel(h, channelId)) {
                continue;
            }
            if (Json.s(h, "sysCreateDate", "").compareTo(window) > 0) {
                continue;
            }
            JsonObject v = view(r.store, h, viewer);
            if (v != null) {
                rows.add(v);
            }
        }
        rows.sort(Comparator.comparingInt((JsonObject h) -> Json.i(h, "onTop", 0)).reversed()
                .thenComparing(Comparator.comparing((JsonObject h) -> Json.s(h, "createDate", "")).reversed()));
        JsonObject out = Json.page(r, rows, r.q("sk") != null);
        out.addProperty("beginTime", window);
        return out;
    }

    private static boolean inChannel(JsonObject h, long channelId) {
        if (Json.l(h, "channelId", -1) == channelId) {
            return true;
        }
        for (JsonElement e : Json.arr(h, "channelIds")) {
            if (e.getAsLong() == channelId) {
                return true;
            }
        }
        return false;
    }

    private static List<JsonObject> topicHeadlines(Store store, JsonObject topic) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : Json.arr(topic, "headlineIds")) {
            JsonObject h = store.get("headlines", e.getAsLong());
            if (h != null) {
                out.add(h);
            }
        }
        return out;
    }

    private static JsonObject content(Store store, JsonObject h) {
        JsonObject c = Json.obj(h, "content");
        return c == null ? new JsonObject() : c.deepCopy();
    }

    /** A headline (HeadLine bean) with counts and the viewer's marks. */
    static JsonObject view(Store store, JsonObject h, long viewer) {
        if (h.has("liveId")) {
            JsonObject l = store.get("lives", Json.l(h, "liveId", 0));
            return l == null ? null : liveHeadline(store, h, l, viewer);
        }
        JsonObject o = h.deepCopy();
        long id = Common.id(h);
        long poster = Json.l(h, "userId", 0);
        if (poster != 0) {
            o.addProperty("userName", Common.displayName(store, poster));
            o.addProperty("logo", Common.pictureUrl(store, poster));
        }
        JsonObject c = content(store, h);
        if (!c.has("galleryCnt")) {
            c.addProperty("galleryCnt", Json.arr(c, "photoSet").size());
        }
        o.add("content", c);
        o.addProperty("commentCnt", store.find("headlineComments", x -> Json.l(x, "headlineId", 0) == id).size());
        int up = Social.praiseCount(store, "headlineUp", id);
        int down = Social.praiseCount(store, "headlineDown", id);
        o.addProperty("thumbupCnt", up);
        o.addProperty("thumbdownCnt", down);
        boolean votedUp = viewer != 0 && Social.praised(store, "headlineUp", id, viewer);
        boolean votedDown = viewer != 0 && Social.praised(store, "headlineDown", id, viewer);
        o.addProperty("isThumbup", votedUp);
        o.addProperty("isThumbupDown", votedUp || votedDown);
        o.addProperty("isFollowed", Social.follows(store, "headline", id, viewer));
        if (!o.has("onTop")) {
            o.addProperty("onTop", 0);
        }
        return o;
    }

    /** The headline of a live (HeadLineLive with HeadLineContent filled from the live as it is now). */
    private static JsonObject liveHeadline(Store store, JsonObject h, JsonObject l, long viewer) {
        JsonObject o = new JsonObject();
        long id = Common.id(l);
        long maker = Json.l(l, "userId", 0);
        o.addProperty("id", Common.id(h));
        o.addProperty("userId", maker);
        o.addProperty("userName", Common.displayName(store, maker));
        o.addProperty("logo", Common.pictureUrl(store, maker));
        o.addProperty("contentType", 3);
        o.addProperty("template", 3);
        o.addProperty("onTop", 0);
        o.addProperty("createDate", Json.s(h, "createDate", ""));
        o.addProperty("channelId", Json.l(h, "channelId", 0));
        o.addProperty("commentCnt", store.find("headlineComments", x -> Json.l(x, "headlineId", 0) == Common.id(h)).size());
        o.addProperty("isFollowed", Social.follows(store, "headline", Common.id(h), viewer));
        JsonObject c = new JsonObject();
        c.addProperty("title", Json.s(l, "title", ""));
        c.addProperty("thumbnailUrl", Json.s(l, "pictureUrl", ""));
        c.addProperty("liveId", String.valueOf(id));
        c.addProperty("gameScheduleId", Json.l(l, "gameScheduleId", 0));
        c.addProperty("homeTeamId", String.valueOf(Json.l(l, "homeTeamId", 0)));
        c.addProperty("homeTeamName", Json.s(l, "homeTeamName", ""));
        c.addProperty("homeTeamScore", String.valueOf(Json.i(l, "homeScore", 0)));
        c.addProperty("awayTeamId", String.valueOf(Json.l(l, "awayTeamId", 0)));
        c.addProperty("awayTeamName", Json.s(l, "awayTeamName", ""));
        c.addProperty("awayTeamScore", String.valueOf(Json.i(l, "awayScore", 0)));
        c.addProperty("liveState", String.valueOf(Json.i(l, "state", 0)));
        c.addProperty("onlineCnt", Json.i(l, "onlineCnt", 0));
        c.addProperty("watchCnt", Json.i(l, "watchCnt", 0));
        o.add("content", c);
        return o;
    }

    /** The play length of a WAV recording in whole seconds (rounded up), or 0 when it is no WAV. */
    static int wavSeconds(byte[] b) {
        if (b.length < 12 || !"RIFF".equals(ascii(b, 0)) || !"WAVE".equals(ascii(b, 8))) {
            return 0;
        }
        long byteRate = 0;
        int pos = 12;
        while (pos + 8 <= b.length) {
            String id = ascii(b, pos);
            long size = le32(b, pos + 4);
            if ("fmt ".equals(id) && pos + 20 <= b.length) {
                byteRate = le32(b, pos + 16);
            } else if ("data".equals(id)) {
                long bytes = Math.min(size, b.length - pos - 8);
                return byteRate <= 0 ? 0 : (int) ((bytes + byteRate - 1) / byteRate);
            }
            pos += 8 + (int) size + (int) (size & 1);
        }
        return 0;
    }

    private static String ascii(byte[] b, int off) {
        return new String(b, off, 4, java.nio.charset.StandardCharsets.ISO_8859_1);
    }

    private static long le32(byte[] b, int off) {
        return (b[off] & 0xffL) | (b[off + 1] & 0xffL) << 8 | (b[off + 2] & 0xffL) << 16 | (b[off + 3] & 0xffL) << 24;
    }

    private static JsonObject commentView(Store store, JsonObject c, long viewer) {
        JsonObject o = c.deepCopy();
        long who = Json.l(c, "commenterId", 0);
        o.addProperty("commenterName", Common.displayName(store, who));
        o.addProperty("pictureUrl", Common.pictureUrl(store, who));
        JsonObject u = store.get("users", who);
        o.addProperty("verifyType", u == null ? 0 : Json.i(u, "verifyType", 0));
        o.addProperty("thumbupCnt", Social.praiseCount(store, "headlineComment", Common.id(c)));
        o.addProperty("isThumbup", viewer != 0 && Social.praised(store, "headlineComment", Common.id(c), viewer));
        return o;
    }
}

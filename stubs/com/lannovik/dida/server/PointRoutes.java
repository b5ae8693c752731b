/*
 * Stand-in for the app's own server (a small in-memory replacement for tests and tries).
 * Points ("汗水"): daily sign-in with a seven-day cycle, point tasks, point withdrawal into the
 * wallet; and the small reference lists around them (partner apps, mall entries, hot clothes).
 * Rules (cycle points, minimum, rate) come from the seed's "settings"; tasks from "pointTasks".
 */
package com.lannovik.dida.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

final class PointRoutes {

    static final String P = "/profiles.apps/api";
    private static final long DAY = 86_400_000L;

    private PointRoutes() {
    }

    static void register(DidaServer s) {
        // the sign-in calendar of the current cycle.
        s.route("GET", P + "/signIn", r -> {
            JsonObject me = r.user();
            JsonArray cycle = cycle(r.store);
            boolean today = signedToday(r.store, Common.id(me));
            int streak = streak(r.store, Common.id(me));
            int inCycle = streak == 0 ? 0 : ((streak - 1) % cycle.size()) + 1;
            if (!today && inCycle == cycle.size()) {
                inCycle = 0; // a full cycle is done: tomorrow starts a new one
            }
            JsonObject c = new JsonObject();
            c.add("pointList", cycle.deepCopy());
            c.addProperty("signInCnt", inCycle);
            c.addProperty("minimumWithdrawPoint", Json.i(r.store.config("settings"), "minimumWithdrawPoint", 100));
            c.addProperty("isSignIn", today);
            return Json.item(c);
        });

        // sign in today (once); the points follow the day of the cycle.
        s.route("POST", P + "/signIn", r -> {
            JsonObject me = r.user();
            long meId = Common.id(me);
            if (signedToday(r.store, meId)) {
                throw ApiError.badRequest("already signed in today");
            }
            JsonArray cycle = cycle(r.store);
            int before = streak(r.store, meId);
            int day = before % cycle.size();
            int point = cycle.get(day).getAsInt();
            JsonObject row = new JsonObject();
            row.addProperty("userId", meId);
            row.addProperty("date", Json.today());
            r.store.insert("signIns", row);
            return Json.item(Common.award(r.store, me, point, "签到第" + (day + 1) + "天，获得" + point + "汗水"));
        });

        s.route("GET", P + "/mySignIn", r -> {
            JsonObject me = r.user();
            JsonObject o = new JsonObject();
            o.addProperty("isSignIn", signedToday(r.store, Common.id(me)));
            return Json.item(o);
        });

        // my points.
        s.route("GET", P + "/myPoints", r -> {
            JsonObject me = r.user();
            JsonObject o = new JsonObject();
            o.addProperty("point", Json.i(me, "points", 0));
            o.addProperty("pointMessage", "可兑换" + Json.i(me, "withdrawPoint", 0) + "汗水");
            return Json.item(o);
        });

        // the point tasks and whether I have done them (today, for daily ones).
        s.route("GET", P + "/myPointTask", r -> {
            JsonObject me = r.user();
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject t : r.store.all("pointTasks")) {
                JsonObject o = new JsonObject();
                Json.copyFields(t, o, "id", "name", "point", "taskType");
                o.addProperty("isFinished", done(r.store, Common.id(me), t));
                rows.add(o);
            }
            return Json.items(rows);
        });

        // a task reported by number (9 share, 11 invite...): points once a day.
        s.route("POST", P + "/pointHistory", r -> {
            JsonObject me = r.user();
            int seq = Json.i(r.json(), "sequence", -1);
            JsonObject t = r.store.first("pointTasks", x -> Json.i(x, "sequence", -2) == seq);
            if (t == null) {
                throw ApiError.badRequest("no task " + seq);
            }
            if (done(r.store, Common.id(me), t)) {
                return Json.item(Common.noPoints());
            }
            int point = Json.i(t, "point", 0);
            return Json.item(Common.award(r.store, me, point, Json.s(t, "match", Json.s(t, "name", "")) + "，获得" + point + "汗水"));
        });

        // change points into wallet money (at least the minimum, at the seed's rate).
        s.route("POST", P + "/pointWithdraw", r -> {
            JsonObject me = r.user();
            JsonObject settings = r.store.config("settings");
            int want = Json.i(r.json(), "withdrawPoint", 0);
            int have = Json.i(me, "withdrawPoint", 0);
            int minimum = Json.i(settings, "minimumWithdrawPoint", 100);
            if (want <= 0 || want > have) {
                throw ApiError.badRequest("not enough points");
            }
            if (want < minimum) {
                throw ApiError.badRequest("below the minimum of " + minimum);
            }
            int rate = Math.max(1, Json.i(settings, "pointsPerYuan", 10));
            double amount = Math.floor(want * 100.0 / rate) / 100.0;
            me.addProperty("withdrawPoint", have - want);
            Common.walletLog(r.store, me, amount, 5, "汗水提现：" + want + "汗水", 0, 0);
            JsonObject o = new JsonObject();
            o.addProperty("withdrawAmount", amount);
            o.addProperty("withdrawPoint", want);
            return Json.item(o);
        });

        // partner apps and their clicks.
        s.route("GET", P + "/partnerApp", r -> Json.page(r, r.store.all("partnerApps")));
        s.route("PUT", P + "/partnerAppClick/{id}", r -> {
            JsonObject app = r.store.require("partnerApps", r.varLong("id"));
            JsonObject click = new JsonObject();
            click.addProperty("appId", Common.id(app));
            click.addProperty("deviceId", Json.s(r.json(), "deviceId", ""));
            click.addProperty("userId", r.userIdOrZero());
            click.addProperty("sysCreateDate", Json.now());
            r.store.insert("partnerAppClicks", click);
            app.addProperty("clickCnt", Json.i(app, "clickCnt", 0) + 1);
            return Json.ok();
        });

        // a partner app's package, at its download link.
        s.route("GET", "/apps/{file}", r -> {
            String path = "/apps/" + r.var("file");
            JsonObject app = r.store.first("partnerApps", a -> Json.s(a, "downloadLink", "").endsWith(path));
            if (app == null) {
                throw ApiError.notFound("no app at " + path);
            }
            return BaseRoutes.apk(Json.s(app, "packageName", "partner.app" + Common.id(app)), "1", "1.0");
        });

        // the mall's entries and hot clothes.
        s.route("GET", "/clothing/api/promotionType", r -> Json.items(r.store.all("mallItems")));
        s.route("GET", "/clothing/api/hotSales", r -> Json.page(r, r.store.all("clothes")));
    }

    private static JsonArray cycle(Store store) {
        JsonArray a = Json.arr(store.config("settings"), "signInPoints");
        if (a.size() == 0) {
            a = new JsonArray();
            for (int p : new int[]{1, 2, 2, 3, 3, 4, 5}) {
                a.add(p);
            }
        }
        return a;
    }

    private static Set<String> days(Store store, long userId) {
        Set<String> out = new HashSet<>();
        for (JsonObject s : store.find("signIns", s -> Json.l(s, "userId", 0) == userId)) {
            out.add(Json.s(s, "date", ""));
        }
        return out;
    }

    static boolean signedToday(Store store, long userId) {
        return days(store, userId).contains(Json.today());
    }

    /** Days signed in a row, ending today (or yesterday when today is not signed yet). */
    static int streak(Store store, long userId) {
        Set<String> days = days(store, userId);
        long t = System.currentTimeMillis();
        if (!days.contains(Json.date(t))) {
            t -= DAY;
        }
        int n = 0;
        while (days.contains(Json.date(t))) {
            n++;
            t -= DAY;
        }
        return n;
    }

    /** A task is done when its points were logged (today, for daily tasks). */
    private static boolean done(Store store, long userId, JsonObject task) {
        if (Json.b(task, "always", false)) {
            return true; // e.g. registering: every user has done it
        }
        if (Json.i(task, "taskType", 0) == 1) {
            return signedToday(store, userId);
        }
        String flag = Json.s(task, "userFlag");
        JsonObject u = store.get("users", userId);
        if (flag != null && u != null && Json.b(u, flag, false)) {
            return true;
        }
        String match = Json.s(task, "match", Json.s(task, "name", ""));
        boolean daily = Json.b(task, "daily", false);
        String today = Json.today();
        return store.first("pointLogs", l -> Json.l(l, "userId", 0) == userId
                && Json.s(l, "reason", "").startsWith(match)
                && (!daily || Json.s(l, "sysCreateDate", "").startsWith(today))) != null;
    }
}

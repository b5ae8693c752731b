/*
 * Stand-in for the app's own server (a small in-memory replacement for tests and tries).
 * Tournaments ("game" under match.apps): seeded matches with their schedules, notices, players
 * and box scores; team sign-up with its registration payment (stays unpaid: registration state 1,
 * 2 once paid); standings, player rankings and per-game statistics computed from the schedules.
 * Schedule status: 0 not played, 1 finished.
 */
package com.lannovik.dida.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class MatchRoutes {

    static final String M = "/match.apps/api";

    /** techItem codes of the player rankings (MatchStatisticFragment) -> box score field. */
    private static final Map<Integer, String[]> TECH = new HashMap<>();

    static {
        TECH.put(0, new String[]{"points"});
        TECH.put(1, new String[]{"freeThrowMade", "freeThrowAttempts"});
        TECH.put(2, new String[]{"twoPointMade", "twoPointAttempts"});
        TECH.put(3, new String[]{"threePointMade", "threePointAttempts"});
        TECH.put(7, new String[]{"rebound"});
        TECH.put(8, new String[]{"assist"});
        TECH.put(9, new String[]{"blockShot"});
        TECH.put(10, new String[]{"steal"});
        TECH.put(11, new String[]{"turnover"});
        TECH.put(12, new String[]{"foul"});
    }

    private MatchRoutes() {
    }

    static void register(DidaServer s) {
        s.route("GET", M + "/game", r -> {
            String type = r.q("gameType");
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject m : r.store.all("matches")) {
                if (type == null || type.isEmpty() || type.equals(Json.s(m, "gameType"))) {
                    rows.add(match(r.store, m));
                }
            }
            rows.sort(Comparator.comparing((JsonObject m) -> Json.s(m, "startDate", "")).reversed());
            return Json.page(r, rows, false);
        });

        s.route("GET", M + "/game/{gameId}", r -> Json.item(match(r.store, r.store.require("matches", r.varLong("gameId")))));

        // the teams of a match (state 2: confirmed).
        s.route("GET", M + "/game/{gameId}/gameTeam", r -> {
            long id = r.store.require("matches", r.varLong("gameId")).get("id").getAsLong();
            int state = r.qInt("state", -1);
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject reg : registrations(r.store, id)) {
                if (state < 0 || Json.i(reg, "state", 0) == state) {
                    JsonObject o = new JsonObject();
                    o.addProperty("teamId", String.valueOf(Json.l(reg, "teamId", 0)));
                    o.addProperty("teamName", teamName(r.store, reg));
                    o.addProperty("pictureUrl", teamPicture(r.store, Json.l(reg, "teamId", 0)));
                    rows.add(o);
                }
            }
            return Json.page(r, rows, false);
        });

        // a team manager signs the team up; the answer names the registration payment.
        s.route("POST", M + "/game/{gameId}/gameTeamReg", r -> {
            JsonObject me = r.user();
            long meId = Common.id(me);
            JsonObject m = r.store.require("matches", r.varLong("gameId"));
            JsonObject b = r.json();
            long teamId = Json.l(b, "teamId", 0);
            JsonObject team = r.store.require("teams", teamId);
            if (!Teams.isAdmin(r.store, teamId, meId)) {
                throw ApiError.forbidden("not the team's manager");
            }
            String deadline = Json.s(m, "registrationDeadline", "");
            if (!deadline.isEmpty() && Json.today().compareTo(deadline) > 0) {
                throw ApiError.badRequest("registration closed");
            }
            JsonObject reg = r.store.first("matchRegistrations", x -> Json.l(x, "gameId", 0) == Common.id(m)
                    && Json.l(x, "teamId", 0) == teamId);
            if (reg != null && Json.i(reg, "state", 0) == 2) {
                throw ApiError.badRequest("already signed up");
            }
            int limit = Json.i(m, "teamLimits", 0);
            if (reg == null && limit > 0 && registrations(r.store, Common.id(m)).size() >= limit) {
                throw ApiError.badRequest("no places left");
            }
            JsonArray members = Json.arr(b, "gameTeamMembers");
            if (members.size() == 0) {
                throw ApiError.badRequest("a contact person is needed");
            }
            double amount = Json.i(m, "registrationCost", 0) + Json.i(m, "deposit", 0) + Json.i(m, "insurance", 0);
            if (reg == null) {
                reg = new JsonObject();
                reg.addProperty("gameId", Common.id(m));
                reg.addProperty("teamId", teamId);
                reg.addProperty("userId", meId);
                r.store.insert("matchRegistrations", reg);
            }
            reg.addProperty("teamName", AccountRoutes.emptyToNull(Json.s(b, "teamName")) == null
                    ? Json.s(team, "name", "") : Json.s(b, "teamName"));
            reg.add("gameTeamMembers", members.deepCopy());
            reg.addProperty("state", amount > 0 ? 1 : 2);
            reg.addProperty("sysCreateDate", Json.now());
            JsonObject pay = r.store.get("registrationPays", Json.l(reg, "registrationPayId", 0));
            if (pay == null) {
                pay = new JsonObject();
                pay.addProperty("userId", meId);
                pay.addProperty("registrationId", Common.id(reg));
                pay.addProperty("amount", amount);
                pay.addProperty("subject", Json.s(m, "gameName", "") + "报名费");
                pay.addProperty("state", amount > 0 ? "unpaid" : "paid");
                r.store.insert("registrationPays", pay);
                pay.addProperty("orderNo", "M" + Json.today().replace("-", "") + String.format("%06d", Common.id(pay)));
                reg.addProperty("registrationPayId", Common.id(pay));
            }
            JsonObject item = new JsonObject();
            item.addProperty("id", String.valueOf(Common.id(pay)));
            return Json.item(item);
        });

        // the teams I manage that are signed up (state 1 unpaid, 2 paid).
        s.route("GET", M + "/game/{id}/myRegistrationTeam", r -> {
            long meId = r.userId();
            long id = r.varLong("id");
            r.store.require("matches", id);
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject reg : registrations(r.store, id)) {
                if (Teams.isAdmin(r.store, Json.l(reg, "teamId", 0), meId)) {
                    JsonObject o = new JsonObject();
                    o.addProperty("teamId", Json.l(reg, "teamId", 0));
                    o.addProperty("state", Json.i(reg, "state", 1));
                    rows.add(o);
                }
            }
            return Json.items(rows);
        });

        // a team's registration for the match.
        s.route("GET", M + "/game/{gameId}/team/{teamId}/detail", r -> {
            JsonObject m = r.store.require("matches", r.varLong("gameId"));
            long teamId = r.varLong("teamId");
            JsonObject reg = r.store.first("matchRegistrations", x -> Json.l(x, "gameId", 0) == Common.id(m)
                    && Json.l(x, "teamId", 0) == teamId);
            if (reg == null) {
                throw ApiError.notFound("team not signed up");
            }
            JsonObject item = new JsonObject();
            JsonObject game = new JsonObject();
            Json.copyFields(match(r.store, m), game, "gameName", "startDate", "endDate", "registrationDeadline",
                    "registrationCost", "deposit", "insurance", "teamCnt", "memberCntLimit");
            item.add("game", game);
            JsonObject gt = new JsonObject();
            gt.addProperty("teamId", teamId);
            gt.addProperty("teamName", teamName(r.store, reg));
            gt.addProperty("state", Json.i(reg, "state", 1));
            item.add("gameTeam", gt);
            item.add("gameTeamMembers", Json.arr(reg, "gameTeamMembers").deepCopy());
            item.addProperty("registrationPayId", String.valueOf(Json.l(reg, "registrationPayId", 0)));
            return Json.item(item);
        });

        // a team's players (items is one object holding the list).
        s.route("GET", M + "/game/{gameId}/team/{teamId}/member", MatchRoutes::players);
        s.route("GET", M + "/game/{gameId}/team/{teamId}/gameTeamMember", MatchRoutes::players);

        // notices.
        s.route("GET", M + "/game/{gameId}/notice", r -> {
            long id = r.varLong("gameId");
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject n : r.store.find("matchNotices", n -> Json.l(n, "gameId", 0) == id)) {
                JsonObject o = new JsonObject();
                o.addProperty("id", String.valueOf(Common.id(n)));
                Json.copyFields(n, o, "newsTitle", "textType", "sysCreateDate");
                rows.add(o);
            }
            rows.sort(Comparator.comparing((JsonObject o) -> Json.s(o, "sysCreateDate", "")).reversed());
            return Json.page(r, rows, false);
        });
        s.route("GET", M + "/notice/{noticeId}", r -> {
            JsonObject n = r.store.require("matchNotices", r.varLong("noticeId"));
            JsonObject o = new JsonObject();
            Json.copyFields(n, o, "newsTitle", "newsText");
            return Json.item(o);
        });

        // results, coming games, the app's schedule.
        s.route("GET", M + "/game/{gameId}/review", r -> schedules(r, 1, false));
        s.route("GET", M + "/game/{gameId}/preview", r -> schedules(r, 0, true));
        s.route("GET", M + "/game/{gameId}/appGameSchedule", r -> {
            if (r.qBool("isAllSchedule", false)) {
                return schedules(r, -1, true);
            }
            boolean upcoming = r.qBool("isUpcoming", true);
            return schedules(r, upcoming ? 0 : 1, upcoming);
        });

        // standings (group stages) and results (knockout stages).
        s.route("GET", M + "/game/{gameId}/result", r -> {
            long id = r.varLong("gameId");
            r.store.require("matches", id);
            Map<String, List<JsonObject>> stages = new LinkedHashMap<>();
            for (JsonObject sc : r.store.find("matchSchedules", x -> Json.l(x, "gameId", 0) == id && Json.i(x, "status", 0) == 1)) {
                stages.computeIfAbsent(Json.s(sc, "stageName", "") + "\u0000" + Json.i(sc, "gameType", 0), k -> new ArrayList<>()).add(sc);
            }
            List<JsonObject> boards = new ArrayList<>();
            for (Map.Entry<String, List<JsonObject>> e : stages.entrySet()) {
                String[] key = e.getKey().split("\u0000");
                int type = Integer.parseInt(key[1]);
                JsonObject board = new JsonObject();
                board.addProperty("name", key[0]);
                board.addProperty("gameType", type);
                board.add("groupRank", type == 0 ? standings(r.store, e.getValue()) : knockout(r.store, e.getValue()));
                boards.add(board);
            }
            return Json.items(boards);
        });

        // player rankings of a match (techItemPer=1: the hit rate).
        s.route("GET", M + "/game/{id}/playerData", r -> {
            long id = r.varLong("id");
            r.store.require("matches", id);
            return ranking(r, x -> {
                JsonObject sc = r.store.get("matchSchedules", Json.l(x, "scheduleId", 0));
                return sc != null && Json.l(sc, "gameId", 0) == id;
            });
        });

        // a team's players over every match.
        s.route("GET", M + "/team/{teamId}/playerData", r -> {
            long teamId = r.varLong("teamId");
            return ranking(r, x -> Json.l(x, "teamId", 0) == teamId);
        });

        // the matches a team signed up for.
        s.route("GET", M + "/team/{teamId}/game", r -> {
            long teamId = r.varLong("teamId");
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject reg : r.store.find("matchRegistrations", x -> Json.l(x, "teamId", 0) == teamId)) {
                JsonObject m = r.store.get("matches", Json.l(reg, "gameId", 0));
                if (m != null) {
                    JsonObject o = new JsonObject();
                    Json.copyFields(m, o, "id", "gameName", "backgroundPicture");
                    rows.add(o);
                }
            }
            return Json.items(rows);
        });

        // one game's box score and its leaders.
        s.route("GET", M + "/gameSchedule/{id}/techStatistics", r -> {
            JsonObject sc = r.store.require("matchSchedules", r.varLong("id"));
            long home = Json.l(sc, "homeTeamId", 0);
            long away = Json.l(sc, "awayTeamId", 0);
            List<JsonObject> homeRows = box(r.store, Common.id(sc), home);
            List<JsonObject> awayRows = box(r.store, Common.id(sc), away);
            JsonObject item = new JsonObject();
            item.add("homeTeam", side(r.store, sc, home, "homeTeamTechStats", homeRows));
            item.add("awayTeam", side(r.store, sc, away, "awayTeamTechStats", awayRows));
            JsonArray top = new JsonArray();
            String[][] leaders = {{"得分", "points"}, {"篮板", "rebound"}, {"助攻", "assist"}, {"抢断", "steal"}, {"盖帽", "blockShot"}};
            for (String[] l : leaders) {
                JsonObject h = best(homeRows, l[1]);
                JsonObject a = best(awayRows, l[1]);
                JsonObject t = new JsonObject();
                t.addProperty("techItem", l[0]);
                t.addProperty("homeUserName", h == null ? "" : Json.s(h, "userName", ""));
                t.addProperty("homeUserPic", h == null ? "" : Json.s(h, "pictureUrl", ""));
                t.addProperty("homePoint", h == null ? 0 : Json.i(h, l[1], 0));
                t.addProperty("homeUserId", h == null ? 0 : Json.l(h, "userId", 0));
                t.addProperty("awayUserName", a == null ? "" : Json.s(a, "userName", ""));
                t.addProperty("awayUserPic", a == null ? "" : Json.s(a, "pictureUrl", ""));
                t.addProperty("awayPoint", a == null ? 0 : Json.i(a, l[1], 0));
                t.addProperty("awayUserId", a == null ? 0 : Json.l(a, "userId", 0));
                top.add(t);
            }
            item.add("top1", top);
            return Json.item(item);
        });

        // the points of each quarter played, then the total (id 0). The live's maker records
        // the running score at each quarter; a quarter's points are what it added.
        s.route("GET", M + "/gameSchedule/{id}/quarterScore", r -> {
            JsonObject sc = r.store.require("matchSchedules", r.varLong("id"));
            List<JsonObject> recorded = r.store.find("quarterScores", q -> Json.l(q, "scheduleId", 0) == Common.id(sc));
            recorded.sort(Comparator.comparingInt(o -> Json.i(o, "quarter", 0)));
            List<JsonObject> rows = new ArrayList<>();
            int home = 0;
            int away = 0;
            for (JsonObject q : recorded) {
                JsonObject o = new JsonObject();
                o.addProperty("id", Common.id(q));
                o.addProperty("quarter", Json.i(q, "quarter", 0));
                o.addProperty("homeTeamScore", Json.i(q, "homeTeamScore", 0) - home);
                o.addProperty("awayTeamScore", Json.i(q, "awayTeamScore", 0) - away);
                home = Json.i(q, "homeTeamScore", 0);
                away = Json.i(q, "awayTeamScore", 0);
                rows.add(o);
            }
            JsonObject total = new JsonObject();
            total.addProperty("id", 0);
            total.addProperty("quarter", rows.size());
            total.addProperty("homeTeamScore", home);
            total.addProperty("awayTeamScore", away);
            rows.add(total);
            return Json.items(rows);
        });
    }

    // ---- helpers ----

    private static List<JsonObject> registrations(Store store, long gameId) {
        return store.find("matchRegistrations", x -> Json.l(x, "gameId", 0) == gameId);
    }

    /** Match / MatchDetail: the seeded match with its registered team count. */
    private static JsonObject match(Store store, JsonObject m) {
        JsonObject o = m.deepCopy();
        o.addProperty("id", String.valueOf(Common.id(m)));
        o.addProperty("teamCnt", registrations(store, Common.id(m)).size());
        return o;
    }

    private static String teamName(Store store, JsonObject reg) {
        String n = Json.s(reg, "teamName");
        if (n != null && !n.isEmpty()) {
            return n;
        }
        JsonObject t = store.get("teams", Json.l(reg, "teamId", 0));
        return t == null ? "" : Json.s(t, "name", "");
    }

    private static String teamPicture(Store store, long teamId) {
        JsonObject t = store.get("teams", teamId);
        return t == null ? "" : Json.s(t, "pictureUrl", "");
    }

    private static Object players(Req r) {
        long gameId = r.varLong("gameId");
        long teamId = r.varLong("teamId");
        JsonArray players = new JsonArray();
        for (JsonObject p : r.store.find("matchPlayers", p -> Json.l(p, "gameId", 0) == gameId && Json.l(p, "teamId", 0) == teamId)) {
            JsonObject o = new JsonObject();
            Json.copyFields(p, o, "userId", "realName", "jerseyNo", "height", "weight");
            o.addProperty("pictureUrl", Json.s(p, "pictureUrl", Common.pictureUrl(r.store, Json.l(p, "userId", 0))));
            players.add(o);
        }
        JsonObject items = new JsonObject();
        items.add("players", players);
        JsonObject out = Json.ok();
        out.add("items", items);
        out.addProperty("totalItems", players.size());
        return out;
    }

    /** MatchSchedule rows of a match: status -1 all, else 0 coming / 1 finished. */
    private static JsonObject schedules(Req r, int status, boolean ascending) {
        long id = r.varLong("gameId");
        r.store.require("matches", id);
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject sc : r.store.find("matchSchedules", x -> Json.l(x, "gameId", 0) == id)) {
            if (status < 0 || Json.i(sc, "status", 0) == status) {
                rows.add(scheduleView(r.store, sc));
            }
        }
        Comparator<JsonObject> byDate = Comparator.comparing(o -> Json.s(o, "scheduleDate", ""));
        rows.sort(ascending ? byDate : byDate.reversed());
        return Json.page(r, rows, false);
    }

    static JsonObject scheduleView(Store store, JsonObject sc) {
        JsonObject o = sc.deepCopy();
        o.addProperty("id", String.valueOf(Common.id(sc)));
        for (String side : new String[]{"home", "away"}) {
            long team = Json.l(sc, side + "TeamId", 0);
            o.addProperty(side + "TeamId", String.valueOf(team));
            JsonObject t = store.get("teams", team);
            if (t != null) {
                if (!o.has(side + "TeamName")) {
                    o.addProperty(side + "TeamName", Json.s(t, "name", ""));
                }
                if (!o.has(side + "TeamPicture")) {
                    o.addProperty(side + "TeamPicture", Json.s(t, "pictureUrl", ""));
                }
            }
        }
        if (!o.has("liveState")) {
            o.addProperty("liveState", 0);
        }
        if (!o.has("activityLiveId")) {
            o.addProperty("activityLiveId", 0);
        }
        return o;
    }

    /** Group standings: 2 points a win, 1 a loss; by points, then score difference. */
    private static JsonArray standings(Store store, List<JsonObject> games) {
        Map<String, Map<Long, int[]>> groups = new LinkedHashMap<>();
        for (JsonObject g : games) {
            Map<Long, int[]> table = groups.computeIfAbsent(Json.s(g, "levelName", ""), k -> new LinkedHashMap<>());
            long h = Json.l(g, "homeTeamId", 0);
            long a = Json.l(g, "awayTeamId", 0);
            int hs = Json.i(g, "homeTeamScore", 0);
            int as = Json.i(g, "awayTeamScore", 0);
            int[] th = table.computeIfAbsent(h, k -> new int[4]);
            int[] ta = table.computeIfAbsent(a, k -> new int[4]);
            th[3] += hs - as;
            ta[3] += as - hs;
            if (hs > as) {
                th[0]++;
                ta[1]++;
                th[2] += 2;
                ta[2] += 1;
            } else if (as > hs) {
                ta[0]++;
                th[1]++;
                ta[2] += 2;
                th[2] += 1;
            }
        }
        JsonArray out = new JsonArray();
        for (Map.Entry<String, Map<Long, int[]>> e : groups.entrySet()) {
            List<Map.Entry<Long, int[]>> rows = new ArrayList<>(e.getValue().entrySet());
            rows.sort((x, y) -> x.getValue()[2] != y.getValue()[2] ? y.getValue()[2] - x.getValue()[2] : y.getValue()[3] - x.getValue()[3]);
            JsonArray items = new JsonArray();
            int rank = 1;
            for (Map.Entry<Long, int[]> row : rows) {
                JsonObject o = new JsonObject();
                o.addProperty("rank", rank++);
                JsonObject t = store.get("teams", row.getKey());
                o.addProperty("teamName", t == null ? "" : Json.s(t, "name", ""));
                o.addProperty("winCnt", row.getValue()[0]);
                o.addProperty("loseCnt", row.getValue()[1]);
                o.addProperty("abstainCnt", 0);
                o.addProperty("point", row.getValue()[2]);
                items.add(o);
            }
            JsonObject group = new JsonObject();
            group.addProperty("name", e.getKey());
            group.add("items", items);
            out.add(group);
        }
        return out;
    }

    /** Knockout results: one group per round, one row per game. */
    private static JsonArray knockout(Store store, List<JsonObject> games) {
        Map<String, JsonArray> rounds = new LinkedHashMap<>();
        for (JsonObject g : games) {
            JsonObject v = scheduleView(store, g);
            JsonObject o = new JsonObject();
            Json.copyFields(v, o, "homeTeamName", "homeTeamPicture", "homeTeamScore", "awayTeamName", "awayTeamPicture",
                    "awayTeamScore");
            rounds.computeIfAbsent(Json.s(g, "levelName", ""), k -> new JsonArray()).add(o);
        }
        JsonArray out = new JsonArray();
        for (Map.Entry<String, JsonArray> e : rounds.entrySet()) {
            JsonObject group = new JsonObject();
            group.addProperty("name", e.getKey());
            group.add("items", e.getValue());
            out.add(group);
        }
        return out;
    }

    interface StatFilter {
        boolean test(JsonObject stat);
    }

    /** PlayerData rows: per player, games played, the item's total and its average (or hit rate in percent). */
    private static JsonObject ranking(Req r, StatFilter f) {
        int item = r.qInt("techItem", 0);
        boolean per = r.qInt("techItemPer", 0) == 1;
        String[] fields = TECH.getOrDefault(item, TECH.get(0));
        Map<String, double[]> byPlayer = new LinkedHashMap<>();
        Map<String, JsonObject> who = new HashMap<>();
        for (JsonObject st : r.store.all("scheduleStats")) {
            if (!f.test(st)) {
                continue;
            }
            String key = Json.l(st, "teamId", 0) + "/" + Json.s(st, "userName", "") + "/" + Json.i(st, "jerseyNo", 0);
            double[] acc = byPlayer.computeIfAbsent(key, k -> new double[3]);
            acc[0] += 1;
            acc[1] += Json.d(st, fields[0], 0);
            acc[2] += fields.length > 1 ? Json.d(st, fields[1], 0) : 0;
            who.put(key, st);
        }
        List<JsonObject> rows = new ArrayList<>();
        for (Map.Entry<String, double[]> e : byPlayer.entrySet()) {
            JsonObject st = who.get(e.getKey());
            double[] acc = e.getValue();
            JsonObject o = new JsonObject();
            o.addProperty("realName", Json.s(st, "userName", ""));
            JsonObject t = r.store.get("teams", Json.l(st, "teamId", 0));
            o.addProperty("teamName", t == null ? "" : Json.s(t, "name", ""));
            o.addProperty("pictureUrl", Json.s(st, "pictureUrl", ""));
            o.addProperty("appearanceCnt", (int) acc[0]);
            o.addProperty("total", (int) acc[1]);
            double value = per ? (acc[2] == 0 ? 0 : acc[1] * 100 / acc[2]) : acc[1] / acc[0];
            // a hit rate is a bare number: the app's list adds the "%"
            o.addProperty("average", String.format(java.util.Locale.ROOT, "%.1f", value));
            o.addProperty("sortValue", value);
            rows.add(o);
        }
        rows.sort(Comparator.comparingDouble((JsonObject o) -> Json.d(o, "sortValue", 0)).reversed());
        for (JsonObject o : rows) {
            o.remove("sortValue");
        }
        return Json.page(r, rows, false);
    }

    /** The box score rows of one team in one game, hit rates filled in. */
    private static List<JsonObject> box(Store store, long scheduleId, long teamId) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject st : store.find("scheduleStats", x -> Json.l(x, "scheduleId", 0) == scheduleId
                && Json.l(x, "teamId", 0) == teamId)) {
            JsonObject o = st.deepCopy();
            for (String k : new String[]{"twoPoint", "threePoint", "freeThrow"}) {
                int made = Json.i(st, k + "Made", 0);
                int att = Json.i(st, k + "Attempts", 0);
                o.addProperty(k + "Per", att == 0 ? 0 : Math.round(made * 100.0 / att));
            }
            rows.add(o);
        }
        rows.sort(Comparator.comparingInt((JsonObject o) -> Json.i(o, "starter", 0)).reversed()
                .thenComparingInt(o -> Json.i(o, "jerseyNo", 0)));
        return rows;
    }

    private static JsonObject side(Store store, JsonObject sc, long teamId, String listName, List<JsonObject> rows) {
        JsonObject o = new JsonObject();
        o.addProperty("teamId", teamId);
        JsonObject t = store.get("teams", teamId);
        String prefix = teamId == Json.l(sc, "homeTeamId", -1) ? "home" : "away";
        o.addProperty("teamName", Json.s(sc, prefix + "TeamName", t == null ? "" : Json.s(t, "name", "")));
        o.addProperty("pictureUrl", Json.s(sc, prefix + "TeamPicture", t == null ? "" : Json.s(t, "pictureUrl", "")));
        o.add(listName, Json.array(rows));
        return o;
    }

    private static JsonObject best(List<JsonObject> rows, String field) {
        JsonObject best = null;
        for (JsonObject o : rows) {
            if (best == null || Json.i(o, field, 0) > Json.i(best, field, 0)) {
                best = o;
            }
        }
        return best;
    }
}

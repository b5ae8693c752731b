/*
 * Stand-in for the app's own server (a small in-memory replacement for tests and tries).
 * Gyms, their fields and bookings, membership cards. Gyms, fields (with hourly prices) and
 * cards come from the seed; users add gyms (pending, state 0) and book fields.
 * GymOrder codes: orderStatus 0 unpaid, 1 booked, 2 complete, 3 cancelled; payStatus 1 unpaid,
 * 2 paid, 3 refunded. Per-hour orderInfo: 0 free, 1 half taken, 2 occupied.
 */
package com.lannovik.dida.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Registers HTTP routes on a DidaServer for gyms, their fields, field bookings, orders and
 * membership cards, and every route reads and writes the request's store collections such as gyms,
 * gymFields, gymOrders, gymCards and cardLogs. A booking goes through book, which builds the
 * field's day with fieldDay (a price and an occupancy per hour, or per two-and-a-half-hour block
 * for special gyms). It rejects closed, taken or past slots, inserts an unpaid order and can pay
 * it at once from a card. Order states change only when expire runs on an order as it is read, so
 * occupancy counts and order views depend on that call coming first.
 */
final class GymRoutes {

    static final String G = "/gris.apps/api";
    /** Unpaid bookings are released after 15 minutes. */
    static final long UNPAID_HOLD_MS = 15 * 60 * 1000L;
    /** Block start/end times of "special" gyms (booked in blocks of two and a half hours). */
    static final String[][] BLOCKS = {{"09:00:00", "11:30:00"}, {"11:30:00", "14:00:00"}, {"14:00:00", "16:30:00"},
            {"16:30:00", "19:00:00"}, {"19:00:00", "21:30:00"}};

    private GymRoutes() {
    }

    static void register(DidaServer s) {
        // gyms near a point.
        s.route("GET", G + "/gymNearby", GymRoutes::nearby);
        s.route("GET", G + "/appGymNearby", GymRoutes::nearby);

        // by name (state=1: verified only).
        s.route("GET", G + "/searchGym", r -> {
            String name = r.q("name") == null ? "" : r.q("name").trim();
            int state = r.qInt("state", -1);
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject g : r.store.all("gyms")) {
                if ((state < 0 || Json.i(g, "state", 1) == state) && Json.s(g, "name", "").contains(name)) {
                    rows.add(view(r, g));
                }
            }
            return Json.page(r, rows);
        });

        // the bare Gym object (no envelope); prices of its fields when includePrice.
        s.route("GET", G + "/gym/{gymId}", r -> {
            JsonObject g = r.store.require("gyms", r.varLong("gymId"));
            JsonObject v = view(r, g);
            if (r.qBool("includePrice", false)) {
                v.add("prices", prices(r.store, g));
            }
            return v;
        });

        // a user adds a gym (pending until verified).
        s.route("POST", G + "/emptyGym", r -> {
            long me = r.userId();
            JsonObject b = r.json();
            String name = AccountRoutes.emptyToNull(Json.s(b, "name"));
            if (name == null) {
                throw ApiError.badRequest("name needed");
            }
            JsonObject g = new JsonObject();
            g.addProperty("name", name);
            g.addProperty("address", Json.s(b, "address", ""));
            g.addProperty("latitude", Json.d(b, "latitude", 0));
            g.addProperty("longitude", Json.d(b, "longitude", 0));
            g.addProperty("state", 0);
            g.addProperty("creator", me);
            g.addProperty("source", r.q("source") == null ? "" : r.q("source"));
            g.addProperty("photo", "");
            g.addProperty("isDefaultPicture", true);
            g.addProperty("isOpened", false);
            g.add("sportTypes", new JsonArray());
            g.addProperty("sysCreateDate", Json.now());
            r.store.insert("gyms", g);
            return Json.item(view(r, g));
        });

        // the gyms I use most (bookings and games), up to limit.
        s.route("GET", G + "/myFavoriteGym", r -> {
            long me = r.userId();
            Map<Long, Integer> uses = new HashMap<>();
            for (JsonObject o : r.store.find("gymOrders", o -> Json.l(o, "userId", 0) == me)) {
                uses.merge(Json.l(o, "gymId", 0), 1, Integer::sum);
            }
            for (JsonObject p : r.store.find("participants", p -> Json.l(p, "userId", 0) == me)) {
                JsonObject game = r.store.get("games", Json.l(p, "activityId", 0));
                if (game != null && Json.l(game, "gymId", 0) != 0) {
                    uses.merge(Json.l(game, "gymId", 0), 1, Integer::sum);
                }
            }
            List<Long> ids = new ArrayList<>(uses.keySet());
            ids.sort(Comparator.comparing((Long id) -> uses.get(id)).reversed().thenComparing(id -> id));
            int limit = r.qInt("limit", ids.size());
            List<JsonObject> rows = new ArrayList<>();
            for (Long id : ids) {
                JsonObject g = r.store.get("gyms", id);
                if (g != null && rows.size() < limit) {
                    JsonObject v = view(r, g);
                    v.addProperty("useCnt", uses.get(id));
                    rows.add(v);
                }
            }
            return Json.items(rows);
        });

        // the next seven days of a gym's fields of one sport, hour by hour (or free counts only).
        s.route("GET", G + "/gym/{gymId}/fieldinfo", r -> {
            JsonObject g = r.store.require("gyms", r.varLong("gymId"));
            int sport = r.qInt("sportType", -1);
            List<JsonObject> fields = fields(r.store, Common.id(g), sport);
            List<JsonObject> days = new ArrayList<>();
            Calendar cal = Calendar.getInstance();
            for (int d = 0; d < 7; d++) {
                String date = new SimpleDateFormat("yyyy-MM-dd").format(cal.getTime());
                int dow = cal.get(Calendar.DAY_OF_WEEK);
                boolean weekend = dow == Calendar.SATURDAY || dow == Calendar.SUNDAY;
                JsonObject day = new JsonObject();
                day.addProperty("orderDate", date);
                day.addProperty("isWeekend", weekend);
                JsonArray fa = new JsonArray();
                int free = 0;
                for (JsonObject f : fields) {
                    JsonObject fv = fieldDay(r.store, g, f, date, weekend);
                    for (JsonElement e : Json.arr(fv, "orderInfo")) {
                        if (e.getAsInt() == 0) {
                            free++;
                        }
                    }
                    fa.add(fv);
                }
                day.addProperty("orderInfo", free);
                // totalCntOnly: each day with its count of free slots only (the gym page's day tiles)
                if (!r.qBool("totalCntOnly", false)) {
                    day.add("fields", fa);
                }
                days.add(day);
                cal.add(Calendar.DAY_OF_MONTH, 1);
            }
            return Json.items(days);
        });

        // book whole hours of a field.
        s.route("POST", G + "/field/{fieldId}/order", r -> {
            JsonObject me = r.user();
            JsonObject f = r.store.require("gymFields", r.varLong("fieldId"));
            JsonObject b = r.json();
            String date = Json.s(b, "date");
            int begin = hourOf(Json.s(b, "beginTime"));
            int end = hourOf(Json.s(b, "endTime"));
            if (date == null || GameRoutes.millis(date) == 0 || begin < 0 || end <= begin || end > 24) {
                throw ApiError.badRequest("date, beginTime and endTime (HH:00:00) needed");
            }
            List<Integer> slots = new ArrayList<>();
            for (int h = begin; h < end; h++) {
                slots.add(h);
            }
            return Json.item(book(r, me, f, date, slots, false, b));
        });

        // book blocks of a "special" gym's field.
        s.route("POST", G + "/field/{fieldId}/specialorder", r -> {
            JsonObject me = r.user();
            JsonObject f = r.store.require("gymFields", r.varLong("fieldId"));
            JsonObject b = r.json();
            String date = Json.s(b, "date");
            List<Integer> slots = new ArrayList<>();
            for (JsonElement e : Json.arr(b, "shuigongOrderBlock")) {
                slots.add(e.getAsInt());
            }
            if (date == null || GameRoutes.millis(date) == 0 || slots.isEmpty()) {
                throw ApiError.badRequest("date and shuigongOrderBlock needed");
            }
            for (int i : slots) {
                if (i < 0 || i >= BLOCKS.length) {
                    throw ApiError.badRequest("no block " + i);
                }
            }
            return Json.item(book(r, me, f, date, slots, true, b));
        });

        // an order by id (anonymous).
        s.route("GET", G + "/order/{orderId}", r -> {
            JsonObject o = r.store.require("gymOrders", r.varLong("orderId"));
            expire(r.store, o);
            return Json.item(orderView(r.store, o));
        });

        // the owner deletes an order; an unpaid one is cancelled, a booked one cannot go.
        s.route("DELETE", G + "/order/{orderId}", r -> {
            long me = r.userId();
            JsonObject o = r.store.require("gymOrders", r.varLong("orderId"));
            if (Json.l(o, "userId", 0) != me) {
                throw ApiError.forbidden("not your order");
            }
            expire(r.store, o);
            if (Json.i(o, "orderStatus", 0) == 1) {
                throw ApiError.badRequest("a booked order cannot be deleted");
            }
            r.store.remove("gymOrders", Common.id(o));
            return Json.ok();
        });

        // WeChat prepay for an order (the order stays unpaid).
        s.route("POST", G + "/order/{orderId}/prepay", r -> {
            long me = r.userId();
            JsonObject o = r.store.require("gymOrders", r.varLong("orderId"));
            if (Json.l(o, "userId", 0) != me) {
                throw ApiError.forbidden("not your order");
            }
            expire(r.store, o);
            if (Json.i(o, "orderStatus", 0) != 0) {
                throw ApiError.badRequest("order not payable");
            }
            return Json.item(WalletRoutes.prepay(r.store, "gymOrder", Common.id(o), me, Json.d(o, "discountPay", 0),
                    Json.s(o, "order_internal_no", "")));
        });

        // my orders, newest first.
        s.route("GET", G + "/myOrder", r -> {
            long me = r.userId();
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject o : r.store.find("gymOrders", o -> Json.l(o, "userId", 0) == me)) {
                expire(r.store, o);
                rows.add(orderView(r.store, o));
            }
            rows.sort(Comparator.comparingLong(Common::id));
            return Json.page(r, rows);
        });

        // my membership cards (cards issued to my phone).
        s.route("GET", G + "/myGymClient", r -> cards(r, -1));
        // my cards at one gym.
        s.route("GET", G + "/gym/{gymId}/myGymClient", r -> cards(r, r.varLong("gymId")));

        // a card's consumption log.
        s.route("GET", G + "/myConsumeLog", r -> {
            JsonObject me = r.user();
            String number = r.q("cardNumber");
            JsonObject card = r.store.first("gymCards", c -> (Json.s(c, "number", "").equals(number)
                    || Json.s(c, "cardName", "").equals(number) || String.valueOf(Common.id(c)).equals(number)) && Json.s(c, "phone", "").equals(Json.s(me, "phone", "")));
            if (card == null) {
                throw ApiError.notFound("no such card");
            }
            String cardNo = Json.s(card, "number", "");
            List<JsonObject> rows = r.store.find("cardLogs", l -> cardNo.equals(Json.s(l, "cardNumber")));
            rows.sort(Comparator.comparingLong(Common::id).reversed());
            return Json.page(r, rows);
        });

        // the card holder changes the card's check code.
        s.route("PUT", G + "/gym/{gymId}/gymClient/{gymClientId}/reset", r -> {
            JsonObject me = r.user();
            JsonObject card = r.store.require("gymCards", r.varLong("gymClientId"));
            if (Json.l(card, "gymId", 0) != r.varLong("gymId")) {
                throw ApiError.notFound("card not of this gym");
            }
            if (!Json.s(card, "phone", "").equals(Json.s(me, "phone", "-"))) {
                throw ApiError.forbidden("not your card");
            }
            String code = AccountRoutes.emptyToNull(Json.s(r.json(), "checkCode"));
            if (code == null) {
                throw ApiError.badRequest("checkCode needed");
            }
            card.addProperty("checkCode", code);
            return Json.ok();
        });
    }

    // ---- helpers ----

    private static Object nearby(Req r) {
        double lat = r.qDouble("latitude", 0);
        double lon = r.qDouble("longitude", 0);
        double km = r.qDouble("kiloMeters", 0);
        int sport = r.qInt("sportType", -1);
        String category = r.q("category");
        boolean pending = r.qBool("withMyPending", false);
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject g : r.store.all("gyms")) {
            if (Json.i(g, "state", 1) != 1 && !pending) {
                continue;
            }
            if (sport >= 0 && !hasSport(g, sport)) {
                continue;
            }
            if (category != null && !category.isEmpty() && !"all".equals(category)
                    && !category.equals(Json.s(g, "category", ""))) {
                continue;
            }
            JsonObject v = view(r, g);
            if (lat != 0 || lon != 0) {
                double dist = GameRoutes.distanceKm(lat, lon, Json.d(g, "latitude", 0), Json.d(g, "longitude", 0));
                if (km > 0 && dist > km) {
                    continue;
                }
                v.addProperty("distance", dist * 1000);
            }
            rows.add(v);
        }
        rows.sort(Comparator.comparingDouble(v -> Json.d(v, "distance", 0)));
        return Json.page(r, rows);
    }

    private static boolean hasSport(JsonObject g, int sport) {
        for (JsonElement e : Json.arr(g, "sportTypes")) {
            if (e.getAsInt() == sport) {
                return true;
            }
        }
        return false;
    }

    /** The Gym as its bean reads it (internal fields left out). */
    static JsonObject view(Req r, JsonObject g) {
        JsonObject v = g.deepCopy();
        v.remove("creator");
        if (!v.has("photo")) {
            v.addProperty("photo", "");
        }
        v.addProperty("isOpened", Json.b(g, "isOpened", !fields(r.store, Common.id(g), -1).isEmpty()));
        return v;
    }

    /** GymFieldPrice per sport: {type: SportType, price: "min-max", tags: {fieldType, buildType}}. */
    private static JsonArray prices(Store store, JsonObject g) {
        JsonArray out = new JsonArray();
        java.util.Map<Integer, double[]> ranges = new java.util.TreeMap<>();
        for (JsonObject f : fields(store, Common.id(g), -1)) {
            double lo = Json.d(f, "halfCourtPrice", Json.d(f, "price", 0));
            double hi = Math.max(Json.d(f, "price", 0), Json.d(f, "weekendPrice", 0));
            ranges.merge(Json.i(f, "sportType", 0), new double[]{Math.min(lo, Json.d(f, "price", 0)), hi},
                    (a, b) -> new double[]{Math.min(a[0], b[0]), Math.max(a[1], b[1])});
        }
        for (java.util.Map.Entry<Integer, double[]> e : ranges.entrySet()) {
            JsonObject p = new JsonObject();
            JsonObject type = store.get("sportTypes", e.getKey());
            JsonObject t = new JsonObject();
            t.addProperty("id", e.getKey());
            t.addProperty("name", type == null ? "" : Json.s(type, "name", ""));
            p.add("type", t);
            long lo = Math.round(e.getValue()[0]);
            long hi = Math.round(e.getValue()[1]);
            p.addProperty("price", lo == hi ? String.valueOf(lo) : lo + "-" + hi);
            JsonObject tags = new JsonObject();
            JsonObject ft = store.get("gymFieldTypes", Json.l(g, "fieldType", 0));
            JsonObject bt = store.get("gymBuildTypes", Json.l(g, "buildType", 0));
            if (ft != null) {
                tags.add("fieldType", ft.deepCopy());
            }
            if (bt != null) {
                tags.add("buildType", bt.deepCopy());
            }
            p.add("tags", tags);
            p.add("newTags", tags.deepCopy());
            out.add(p);
        }
        return out;
    }

    static List<JsonObject> fields(Store store, long gymId, int sport) {
        List<JsonObject> out = store.find("gymFields", f -> Json.l(f, "gymId", 0) == gymId
                && (sport < 0 || Json.i(f, "sportType", 0) == sport));
        out.sort(Comparator.comparingInt(f -> Json.i(f, "adminCode", 0)));
        return out;
    }

    private static boolean special(JsonObject gym) {
        return Json.b(gym, "special", false);
    }

    /** One field on one day: hourly (or per block) prices and how taken each slot is. */
    private static JsonObject fieldDay(Store store, JsonObject gym, JsonObject f, String date, boolean weekend) {
        JsonObject o = new JsonObject();
        Json.copyFields(f, o, "id", "gymId", "sportType", "sportName", "openTime", "closeTime", "halfField", "adminCode",
                "fieldName");
        o.addProperty("orderDate", date);
        boolean blocks = special(gym);
        int n = blocks ? BLOCKS.length : 24;
        double full = weekend && f.has("weekendPrice") ? Json.d(f, "weekendPrice", 0) : Json.d(f, "price", 0);
        double half = weekend && f.has("weekendHalfCourtPrice") ? Json.d(f, "weekendHalfCourtPrice", 0)
                : Json.d(f, "halfCourtPrice", full / 2);
        int open = hourOf(Json.s(f, "openTime", "08:00:00"));
        int close = hourOf(Json.s(f, "closeTime", "22:00:00"));
        if (close <= 0) {
            close = 24;
        }
        int[] taken = taken(store, Common.id(f), date, n);
        JsonArray price = new JsonArray();
        JsonArray halfPrice = new JsonArray();
        JsonArray info = new JsonArray();
        for (int i = 0; i < n; i++) {
            boolean isOpen = blocks || (i >= open && i < close);
            double hourFull = blocks ? full * 2.5 : full;
            double hourHalf = blocks ? half * 2.5 : half;
            price.add(isOpen ? (float) hourFull : -1f);
            halfPrice.add(isOpen && Json.i(f, "halfField", 0) == 1 ? (float) hourHalf : -1f);
            info.add(isOpen ? Math.min(2, taken[i]) : 2);
        }
        o.add("price", price);
        o.add("halfCourtPrice", halfPrice);
        o.add("orderInfo", info);
        return o;
    }

    /** How taken each slot of the field is on the day (full booking 2, a half 1, two halves 2). */
    private static int[] taken(Store store, long fieldId, String date, int n) {
        int[] t = new int[n];
        for (JsonObject o : store.find("gymOrders", o -> Json.l(o, "fieldId", 0) == fieldId
                && date.equals(Json.s(o, "date")))) {
            expire(store, o);
            int st = Json.i(o, "orderStatus", 0);
            if (st == 3) {
                continue;
            }
            for (JsonElement e : Json.arr(o, "slots")) {
                int i = e.getAsInt();
                if (i >= 0 && i < n) {
                    t[i] += Json.i(o, "halfField", 0) == 1 ? 1 : 2;
                }
            }
        }
        return t;
    }

    /** Books the slots (hours, or blocks of a special gym) if they are free; 400 when taken. */
    private static JsonObject book(Req r, JsonObject me, JsonObject f, String date, List<Integer> slots,
                                   boolean blocks, JsonObject b) {
        JsonObject gym = r.store.require("gyms", Json.l(f, "gymId", 0));
        if (blocks != special(gym)) {
            throw ApiError.badRequest(blocks ? "not a block-booked gym" : "this gym is booked in blocks");
        }
        int half = Json.i(b, "halfField", 0) == 1 ? 1 : 0;
        if (half == 1 && Json.i(f, "halfField", 0) != 1) {
            throw ApiError.badRequest("no half court on this field");
        }
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(GameRoutes.millis(date));
        int dow = cal.get(Calendar.DAY_OF_WEEK);
        boolean weekend = dow == Calendar.SATURDAY || dow == Calendar.SUNDAY;
        JsonObject day = fieldDay(r.store, gym, f, date, weekend);
        JsonArray info = Json.arr(day, "orderInfo");
        JsonArray price = Json.arr(day, half == 1 ? "halfCourtPrice" : "price");
        long now = System.currentTimeMillis();
        double total = 0;
        for (int i : slots) {
            if (i >= info.size()) {
                throw ApiError.badRequest("no slot " + i);
            }
            int state = info.get(i).getAsInt();
            double p = price.get(i).getAsDouble();
            if (p < 0 || state == 2 || (half == 0 && state != 0)) {
                throw ApiError.badRequest("slot taken");
            }
            String start = blocks ? BLOCKS[i][0] : String.format("%02d:00:00", i);
            if (GameRoutes.millis(date + " " + start) < now) {
                throw ApiError.badRequest("slot in the past");
            }
            total += p;
        }
        JsonObject o = new JsonObject();
        o.addProperty("userId", Common.id(me));
        o.addProperty("fieldId", Common.id(f));
        o.addProperty("gymId", Common.id(gym));
        o.addProperty("date", date);
        o.addProperty("orderDate", Json.today());
        int first = slots.stream().min(Integer::compare).orElse(0);
        int last = slots.stream().max(Integer::compare).orElse(0);
        o.addProperty("beginTime", blocks ? BLOCKS[first][0] : String.format("%02d:00:00", first));
        o.addProperty("endTime", blocks ? BLOCKS[last][1] : String.format("%02d:00:00", last + 1));
        JsonArray sl = new JsonArray();
        for (int i : slots) {
            sl.add(i);
        }
        o.add("slots", sl);
        o.addProperty("halfField", half);
        o.addProperty("finalPay", (float) total);
        o.addProperty("discountPay", (float) total);
        o.addProperty("payStyle", Json.i(b, "payStyle", 0));
        o.addProperty("phone", Json.s(b, "phone", Json.s(me, "phone", "")));
        o.addProperty("contact", Json.s(me, "displayName", ""));
        o.addProperty("orderStatus", 0);
        o.addProperty("payStatus", 1);
        o.addProperty("created", Json.now());
        o.addProperty("createdMillis", now);
        r.store.insert("gymOrders", o);
        o.addProperty("order_internal_no", "G" + Json.today().replace("-", "") + String.format("%06d", Common.id(o)));
        String cardNumber = AccountRoutes.emptyToNull(Json.s(b, "cardNumber"));
        if (cardNumber != null) {
            payByCard(r.store, me, gym, o, cardNumber, Json.s(b, "checkCode"));
        }
        return orderView(r.store, o);
    }

    /** Pays with a membership card of the gym: its check code must match and its balance suffice. */
    private static void payByCard(Store store, JsonObject me, JsonObject gym, JsonObject o, String cardKey, String code) {
        JsonObject card = store.first("gymCards", c -> Json.l(c, "gymId", 0) == Common.id(gym)
                && (cardKey.equals(Json.s(c, "number")) || cardKey.equals(Json.s(c, "cardName")))
                && Json.s(c, "phone", "").equals(Json.s(me, "phone", "-")));
        if (card == null) {
            store.remove("gymOrders", Common.id(o));
            throw ApiError.badRequest("no such card");
        }
        if (code == null || !code.equals(Json.s(card, "checkCode"))) {
            store.remove("gymOrders", Common.id(o));
            throw ApiError.badRequest("wrong check code");
        }
        double cost = Json.d(o, "discountPay", 0);
        double balance = Json.d(card, "balance", 0);
        if (balance < cost) {
            store.remove("gymOrders", Common.id(o));
            throw ApiError.badRequest("card balance too low");
        }
        card.addProperty("balance", Math.round((balance - cost) * 100) / 100.0);
        JsonObject log = new JsonObject();
        log.addProperty("cardNumber", Json.s(card, "number", ""));
        log.addProperty("date", Json.now());
        log.addProperty("cost", cost);
        log.addProperty("costType", 0); // 0 and 2 are spending, other types money in (the app's log shows them so)
        log.addProperty("costTypeName", "订场消费");
        log.addProperty("orderId", Common.id(o));
        store.insert("cardLogs", log);
        o.addProperty("orderStatus", 1);
        o.addProperty("payStatus", 2);
        o.addProperty("paidBy", "card");
    }

    /** An unpaid order older than 15 minutes is cancelled; a booked one whose time has passed is complete. */
    static void expire(Store store, JsonObject o) {
        int st = Json.i(o, "orderStatus", 0);
        long now = System.currentTimeMillis();
        if (st == 0 && now - Json.l(o, "createdMillis", now) > UNPAID_HOLD_MS) {
            o.addProperty("orderStatus", 3);
        } else if (st == 1 && GameRoutes.millis(Json.s(o, "date", "") + " " + Json.s(o, "endTime", "")) < now) {
            o.addProperty("orderStatus", 2);
        }
    }

    /** The GymOrder bean's view (gym and field names filled in). */
    static JsonObject orderView(Store store, JsonObject o) {
        JsonObject v = o.deepCopy();
        v.remove("slots");
        v.remove("createdMillis");
        JsonObject gym = store.get("gyms", Json.l(o, "gymId", 0));
        JsonObject f = store.get("gymFields", Json.l(o, "fieldId", 0));
        if (gym != null) {
            v.addProperty("gymName", Json.s(gym, "name", ""));
            v.addProperty("gymAddress", Json.s(gym, "address", ""));
            v.addProperty("gymPhone", Json.s(gym, "phone", ""));
            v.addProperty("latitude", Json.d(gym, "latitude", 0));
            v.addProperty("longitude", Json.d(gym, "longitude", 0));
            v.addProperty("photo", Json.s(gym, "photo", ""));
            JsonObject tags = new JsonObject();
            JsonObject ft = store.get("gymFieldTypes", Json.l(gym, "fieldType", 0));
            JsonObject bt = store.get("gymBuildTypes", Json.l(gym, "buildType", 0));
            if (ft != null) {
                tags.add("fieldType", ft.deepCopy());
            }
            if (bt != null) {
                tags.add("buildType", bt.deepCopy());
            }
            v.add("newTags", tags);
        }
        if (f != null) {
            v.addProperty("fieldName", Json.s(f, "fieldName", Json.i(f, "adminCode", 0) + "号场"));
            v.addProperty("sport", Json.i(f, "sportType", 0));
            v.addProperty("sportName", Json.s(f, "sportName", ""));
        }
        return v;
    }

    private static JsonObject cards(Req r, long gymId) {
        JsonObject me = r.user();
        String phone = Json.s(me, "phone", "-");
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject c : r.store.find("gymCards", c -> phone.equals(Json.s(c, "phone"))
                && (gymId < 0 || Json.l(c, "gymId", 0) == gymId))) {
            JsonObject v = c.deepCopy();
            JsonObject gym = r.store.get("gyms", Json.l(c, "gymId", 0));
            v.addProperty("gymName", gym == null ? "" : Json.s(gym, "name", ""));
            rows.add(v);
        }
        JsonObject out = Json.page(r, rows);
        if (!rows.isEmpty()) {
            out.add("item", rows.get(0));
        }
        return out;
    }

    static int hourOf(String time) {
        if (time == null) {
            return -1;
        }
        String t = time.trim();
        int colon = t.indexOf(':');
        try {
            return Integer.parseInt(colon < 0 ? t : t.substring(0, colon));
        } catch (NumberFormatException e) {
            return -1;
        }
    }
}

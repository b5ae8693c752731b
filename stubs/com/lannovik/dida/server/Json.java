/*
 * Stand-in for the app's own server (a small in-memory replacement for tests and tries).
 * JSON helpers: the answer envelopes, paging, field access and times.
 */
package com.lannovik.dida.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public final class Json {

    public static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    private Json() {
    }

    // ---- envelopes ----

    /** {"error":false}: the answer of every Result&lt;String&gt; endpoint. */
    public static JsonObject ok() {
        JsonObject o = new JsonObject();
        o.addProperty("error", false);
        return o;
    }

    /** {"error":false,"item":"text"}: a Result&lt;String&gt; that names what it made (always a JSON string). */
    public static JsonObject ok(String item) {
        JsonObject o = ok();
        o.addProperty("item", item);
        return o;
    }

    /** {"error":false,"item":{...}}. */
    public static JsonObject item(JsonElement item) {
        JsonObject o = ok();
        o.add("item", item == null ? JsonNull.INSTANCE : item);
        return o;
    }

    /** {"error":false,"items":[...],"totalItems":n} with every row. */
    public static JsonObject items(Collection<? extends JsonElement> rows) {
        JsonObject o = ok();
        JsonArray a = new JsonArray();
        for (JsonElement e : rows) {
            a.add(e);
        }
        o.add("items", a);
        o.addProperty("totalItems", rows.size());
        return o;
    }

    /**
     * One page of rows: sorted by the request's sk/so when given, then cut by page (from 1) and
     * pageSize (default 10; also "pagesize" or "limit"). totalItems is the full filtered count.
     * Without any paging parameter every row is sent.
     */
    public static JsonObject page(Req r, List<JsonObject> rows) {
        return page(r, rows, true);
    }

    /** One page of rows, sorted by sk/so only when sortable (else kept in the given order). */
    public static JsonObject page(Req r, List<JsonObject> rows, boolean sortable) {
        List<JsonObject> sorted = sortable ? sort(rows, r.q("sk"), r.q("so")) : new ArrayList<>(rows);
        boolean paged = r.q("page") != null || r.q("pageSize") != null || r.q("pagesize") != null
                || r.q("limit") != null;
        List<JsonObject> out = sorted;
        if (paged) {
            int size = r.qInt("pageSize", r.qInt("pagesize", r.qInt("limit", 10)));
            if (size <= 0) {
                size = 10;
            }
            int page = Math.max(1, r.qInt("page", 1));
            int from = Math.min(sorted.size(), (page - 1) * size);
            int to = Math.min(sorted.size(), from + size);
            out = sorted.subList(from, to);
        }
        JsonObject o = ok();
        JsonArray a = new JsonArray();
        for (JsonObject e : out) {
            a.add(e);
        }
        o.add("items", a);
        o.addProperty("totalItems", sorted.size());
        return o;
    }

    /** Sorts a copy of the rows by field sk (numbers as numbers, else text), so "desc" or "asc". */
    public static List<JsonObject> sort(List<JsonObject> rows, String sk, String so) {
        List<JsonObject> copy = new ArrayList<>(rows);
        if (sk == null || sk.isEmpty()) {
            return copy;
        }
        final String key = sortKey(copy, sk);
        Comparator<JsonObject> c = (a, b) -> compare(a.get(key), b.get(key));
        if ("desc".equalsIgnoreCase(so)) {
            c = c.reversed();
        }
        copy.sort(c);
        return copy;
    }

    private static String sortKey(List<JsonObject> rows, String sk) {
        String[] candidates;
        switch (sk) {
            case "created":
                candidates = new String[]{"created", "sysCreateDate", "createDate"};
                break;
            case "teamRole":
                candidates = new String[]{"teamRole", "role"};
                break;
            default:
                candidates = new String[]{sk};
        }
        for (String k : candidates) {
            for (JsonObject o : rows) {
                if (o.has(k)) {
                    return k;
                }
            }
        }
        return sk;
    }

    private static int compare(JsonElement a, JsonElement b) {
        boolean na = a == null || a.isJsonNull();
        boolean nb = b == null || b.isJsonNull();
        if (na || nb) {
            return na == nb ? 0 : (na ? -1 : 1);
        }
        if (a.isJsonPrimitive() && b.isJsonPrimitive()) {
            JsonPrimitive pa = a.getAsJsonPrimitive();
            JsonPrimitive pb = b.getAsJsonPrimitive();
            if (pa.isNumber() && pb.isNumber()) {
                return Double.compare(pa.getAsDouble(), pb.getAsDouble());
            }
            if (pa.isBoolean() && pb.isBoolean()) {
                return Boolean.compare(pa.getAsBoolean(), pb.getAsBoolean());
            }
            return pa.getAsString().compareTo(pb.getAsString());
        }
        return a.toString().compareTo(b.toString());
    }

    // ---- field access ----

    public static String s(JsonObject o, String k) {
        if (o == null) {
            return null;
        }
        JsonElement e = o.get(k);
        if (e == null || e.isJsonNull()) {
            return null;
        }
        return e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    public static String s(JsonObject o, String k, String def) {
        String v = s(o, k);
        return v == null ? def : v;
    }

    public static long l(JsonObject o, String k, long def) {
        String v = s(o, k);
        if (v == null || v.isEmpty()) {
            return def;
        }
        try {
            return Long.parseLong(v.trim());
        } catch (NumberFormatException e) {
            try {
                return (long) Double.parseDouble(v.trim());
            } catch (NumberFormatException e2) {
                return def;
            }
        }
    }

    public static int i(JsonObject o, String k, int def) {
        return (int) l(o, k, def);
    }

    public static double d(JsonObject o, String k, double def) {
        String v = s(o, k);
        if (v == null || v.isEmpty()) {
            return def;
        }
        try {
            return Double.parseDouble(v.trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    public static boolean b(JsonObject o, String k, boolean def) {
        String v = s(o, k);
        if (v == null || v.isEmpty()) {
            return def;
        }
        return "true".equalsIgnoreCase(v) || "1".equals(v);
    }

    public static JsonArray arr(JsonObject o, String k) {
        if (o == null) {
            return new JsonArray();
        }
        JsonElement e = o.get(k);
        return e != null && e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
    }

    public static JsonObject obj(JsonObject o, String k) {
        if (o == null) {
            return null;
        }
        JsonElement e = o.get(k);
        return e != null && e.isJsonObject() ? e.getAsJsonObject() : null;
    }

    public static JsonObject copy(JsonObject o) {
        return o == null ? null : o.deepCopy();
    }

    /** Copies the named fields of src into dst when src has them (ignores the others). */
    public static void copyFields(JsonObject src, JsonObject dst, String... keys) {
        for (String k : keys) {
            if (src.has(k) && !src.get(k).isJsonNull()) {
                dst.add(k, src.get(k).deepCopy());
            }
        }
    }

    public static JsonObject parse(String text) {
        if (text == null || text.trim().isEmpty()) {
            return new JsonObject();
        }
        JsonElement e = com.google.gson.JsonParser.parseString(text);
        return e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
    }

    /** A JSON value for a text field: whole numbers as numbers, "true"/"false" as booleans, else text. */
    public static JsonElement guess(String v) {
        if (v == null) {
            return JsonNull.INSTANCE;
        }
        String t = v.trim();
        if (t.matches("-?\\d{1,15}")) {
            return new JsonPrimitive(Long.parseLong(t));
        }
        if (t.matches("-?\\d{1,12}\\.\\d+")) {
            return new JsonPrimitive(Double.parseDouble(t));
        }
        if (t.equals("true") || t.equals("false")) {
            return new JsonPrimitive(Boolean.parseBoolean(t));
        }
        return new JsonPrimitive(v);
    }

    /** A JSON array parsed from text, or an empty array. */
    public static JsonArray guessArray(String text) {
        try {
            JsonElement e = com.google.gson.JsonParser.parseString(text);
            return e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
        } catch (RuntimeException ex) {
            return new JsonArray();
        }
    }

    public static JsonArray array(Collection<? extends JsonElement> rows) {
        JsonArray a = new JsonArray();
        for (JsonElement e : rows) {
            a.add(e);
        }
        return a;
    }

    // ---- times (times travel as strings) ----

    /** How far the server's clock runs ahead of the machine's (test-only /_admin/clock); 0 normally. */
    static volatile long clockOffset;

    /** The server's time in milliseconds. */
    public static long millis() {
        return System.currentTimeMillis() + clockOffset;
    }

    /** yyyy-MM-dd HH:mm:ss */
    public static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(millis()));
    }

    /** yyyy-MM-dd HH:mm:ss.S: the form that must contain a '.' (serverTime, joinTime). */
    public static String nowMillis() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.S").format(new Date(millis()));
    }

    /** yyyy-MM-dd */
    public static String today() {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date(millis()));
    }

    public static String date(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date(millis));
    }
}

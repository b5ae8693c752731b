/*
 * Stand-in for the app's own server (a small in-memory replacement for tests and tries).
 * One request as a handler sees it: path variables, query, headers, JSON or multipart body,
 * and the signed-in user.
 */
package com.lannovik.dida.server;

import com.google.gson.JsonObject;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class Req {

    public final DidaServer server;
    public final Store store;
    public final String method;
    public final String path;
    public final Map<String, String> vars = new HashMap<>();
    public final Map<String, String> query;
    private final Map<String, List<String>> headers;
    private final String contentType;
    public final byte[] body;
    private JsonObject json;
    private Map<String, Multipart.Part> parts;

    Req(DidaServer server, String method, String path, Map<String, String> query,
        Map<String, List<String>> headers, byte[] body) {
        this.server = server;
        this.store = server.store();
        this.method = method;
        this.path = path;
        this.query = query;
        this.headers = headers;
        this.body = body;
        this.contentType = header("Content-Type");
    }

    // ---- headers ----

    public String header(String name) {
        for (Map.Entry<String, List<String>> e : headers.entrySet()) {
            if (e.getKey() != null && e.getKey().equalsIgnoreCase(name) && !e.getValue().isEmpty()) {
                return e.getValue().get(0);
            }
        }
        return null;
    }

    /** The raw token of "Authorization: &lt;token&gt;" (a "Bearer " prefix is tolerated). */
    public String token() {
        String t = header("Authorization");
        if (t == null) {
            return null;
        }
        t = t.trim();
        if (t.regionMatches(true, 0, "Bearer ", 0, 7)) {
            t = t.substring(7).trim();
        }
        return t.isEmpty() || t.equals("null") ? null : t;
    }

    /** The signed-in user, or a 401 when the token is missing or unknown. */
    public JsonObject user() {
        JsonObject u = store.userByToken(token());
        if (u == null) {
            throw ApiError.unauthorized("login required");
        }
        rememberLocation(u);
        return u;
    }

    /** The "latitude"/"longitude" headers the app adds when it knows where it is. */
    private void rememberLocation(JsonObject u) {
        String lat = header("latitude");
        String lon = header("longitude");
        if (lat == null || lon == null) {
            return;
        }
        try {
            double la = Double.parseDouble(lat);
            double lo = Double.parseDouble(lon);
            if (la != 0 || lo != 0) {
                u.addProperty("latitude", la);
                u.addProperty("longitude", lo);
            }
        } catch (NumberFormatException ignored) {
            // not a location
        }
    }

    /** The signed-in user, or null (public reads never answer 401). */
    public JsonObject userOrNull() {
        JsonObject u = store.userByToken(token());
        if (u != null) {
            rememberLocation(u);
        }
        return u;
    }

    public long userId() {
        return Json.l(user(), "id", 0);
    }

    /** The caller's user id, or 0 when not signed in. */
    public long userIdOrZero() {
        JsonObject u = userOrNull();
        return u == null ? 0 : Json.l(u, "id", 0);
    }

    // ---- path and query ----

    public String var(String name) {
        return vars.get(name);
    }

    public long varLong(String name) {
        String v = vars.get(name);
        try {
            return Long.parseLong(v);
        } catch (NumberFormatException | NullPointerException e) {
            throw ApiError.notFound("bad id " + v);
        }
    }

    public String q(String name) {
        return query.get(name);
    }

    public int qInt(String name, int def) {
        String v = query.get(name);
        if (v == null || v.isEmpty()) {
            return def;
        }
        try {
            return (int) Double.parseDouble(v);
        } catch (NumberFormatException e) {
            return def;
        }
    }

    public long qLong(String name, long def) {
        String v = query.get(name);
        if (v == null || v.isEmpty()) {
            return def;
        }
        try {
            return (long) Double.parseDouble(v);
        } catch (NumberFormatException e) {
            return def;
        }
    }

    public double qDouble(String name, double def) {
        String v = query.get(name);
        if (v == null || v.isEmpty()) {
            return def;
        }
        try {
            return Double.parseDouble(v);
        } catch (NumberFormatException e) {
            return def;
        }
    }

    public boolean qBool(String name, boolean def) {
        String v = query.get(name);
        return v == null || v.isEmpty() ? def : "true".equalsIgnoreCase(v) || "1".equals(v);
    }

    // ---- body ----

    /** The JSON body (an empty object when there is none); unknown fields are simply not read. */
    public JsonObject json() {
        if (json == null) {
            String ct = contentType == null ? "" : contentType.toLowerCase(Locale.ROOT);
            if (ct.startsWith("multipart/")) {
                json = new JsonObject();
            } else {
                try {
                    json = Json.parse(new String(body, StandardCharsets.UTF_8));
                } catch (RuntimeException e) {
                    throw ApiError.badRequest("body is not JSON");
                }
            }
        }
        return json;
    }

    public Map<String, Multipart.Part> parts() {
        if (parts == null) {
            parts = Multipart.parse(contentType, body);
        }
        return parts;
    }

    /** A text part of a multipart body, or null. */
    public String part(String name) {
        Multipart.Part p = parts().get(name);
        return p == null || p.isFile() ? null : p.text();
    }

    /**
     * Keeps the file part (when sent) and answers its URL under /files/, or null when the part is
     * absent or empty.
     */
    public String savePart(String name) {
        Multipart.Part p = parts().get(name);
        if (p == null || p.data.length == 0) {
            return null;
        }
        String ext = "";
        if (p.filename != null) {
            int dot = p.filename.lastIndexOf('.');
            if (dot >= 0 && dot >= p.filename.length() - 6) {
                ext = p.filename.substring(dot).replaceAll("[^A-Za-z0-9.]", "");
            }
        }
        String fileName = "up" + store.nextId("_files") + "-" + name + ext;
        store.putFile(fileName, p.data, p.contentType);
        return server.fileUrl(fileName);
    }

    static Map<String, String> parseQuery(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw == null || raw.isEmpty()) {
            return q;
        }
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            k = URLDecoder.decode(k, StandardCharsets.UTF_8);
            v = URLDecoder.decode(v, StandardCharsets.UTF_8);
            // The path's own fixed query comes first; the call's query parameters of the same name
            // come after it and win.
            q.put(k, v);
        }
        return q;
    }
}

/*
 * Stand-in for the app's own server (a small in-memory replacement for tests and tries).
 * The in-memory store: collections of JSON objects with ids, a few indexes, the kept files and
 * the reference data read from seed.json.
 */
package com.lannovik.dida.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

public class Store {

    /** A kept file: its bytes and content type. */
    public static final class StoredFile {
        public final byte[] data;
        public final String contentType;

        StoredFile(byte[] data, String contentType) {
            this.data = data;
            this.contentType = contentType;
        }
    }

    /** An issued verify code (RequestVerifyCode: verifyType 0..4). */
    public static final class VerifyCode {
        public final String code;
        public final long expiresAt;

        VerifyCode(String code, long expiresAt) {
            this.code = code;
            this.expiresAt = expiresAt;
        }
    }

    public static final long CODE_LIFETIME_MS = 10 * 60 * 1000L;

    private final Map<String, LinkedHashMap<Long, JsonObject>> collections = new HashMap<>();
    private final Map<String, Long> nextIds = new HashMap<>();
    /** Seed entries that are single objects (share settings, release record, ...). */
    private final JsonObject config = new JsonObject();

    /** session token -> user id */
    public final Map<String, Long> tokens = new HashMap<>();
    /** cellphone -> user id */
    public final Map<String, Long> phones = new HashMap<>();
    /** "cellphone|verifyType" -> code */
    public final Map<String, VerifyCode> codes = new HashMap<>();
    /** IM (RongCloud stand-in) token -> IM user id ("123" for users, "tourist_..." for tourists) */
    public final Map<String, String> imTokens = new HashMap<>();
    /** upload tokens issued by getQiniuToken -> user id */
    public final Map<String, Long> uploadTokens = new HashMap<>();
    /** file name -> file */
    public final Map<String, StoredFile> files = new HashMap<>();

    private final SecureRandom random = new SecureRandom();

    // ---- collections ----

    private LinkedHashMap<Long, JsonObject> coll(String name) {
        return collections.computeIfAbsent(name, k -> new LinkedHashMap<>());
    }

    /** Stores the object under a new id (set as "id") unless it carries one already. */
    public JsonObject insert(String name, JsonObject o) {
        long id;
        if (o.has("id") && !o.get("id").isJsonNull() && Json.l(o, "id", -1) >= 0) {
            id = Json.l(o, "id", 0);
        } else {
            id = nextId(name);
        }
        o.addProperty("id", id);
        long next = nextIds.getOrDefault(name, 1L);
        if (id >= next) {
            nextIds.put(name, id + 1);
        }
        coll(name).put(id, o);
        return o;
    }

    public long nextId(String name) {
        long id = nextIds.getOrDefault(name, 1L);
        nextIds.put(name, id + 1);
        return id;
    }

    public JsonObject get(String name, long id) {
        return coll(name).get(id);
    }

    /** The object, or a 404. */
    public JsonObject require(String name, long id) {
        JsonObject o = get(name, id);
        if (o == null) {
            throw ApiError.notFound(name + " " + id + " not found");
        }
        return o;
    }

    public JsonObject remove(String name, long id) {
        return coll(name).remove(id);
    }

    /** Every object of the collection in insertion order (the live objects, not copies). */
    public List<JsonObject> all(String name) {
        return new ArrayList<>(coll(name).values());
    }

    public List<JsonObject> find(String name, Predicate<JsonObject> p) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject o : coll(name).values()) {
            if (p.test(o)) {
                out.add(o);
            }
        }
        return out;
    }

    public JsonObject first(String name, Predicate<JsonObject> p) {
        for (JsonObject o : coll(name).values()) {
            if (p.test(o)) {
                return o;
            }
        }
        return null;
    }

    public int removeWhere(String name, Predicate<JsonObject> p) {
        int n = 0;
        java.util.Iterator<JsonObject> it = coll(name).values().iterator();
        while (it.hasNext()) {
            if (p.test(it.next())) {
                it.remove();
                n++;
            }
        }
        return n;
    }

    /** A single seed object (e.g. "shareSetting"), or an empty object. */
    public JsonObject config(String key) {
        JsonObject o = Json.obj(config, key);
        return o == null ? new JsonObject() : o;
    }

    // ---- users and tokens ----

    public JsonObject userByToken(String token) {
        if (token == null || token.isEmpty()) {
            return null;
        }
        Long id = tokens.get(token);
        return id == null ? null : get("users", id);
    }

    public JsonObject userByPhone(String phone) {
        if (phone == null) {
            return null;
        }
        Long id = phones.get(phone.trim());
        return id == null ? null : get("users", id);
    }

    public String newToken() {
        byte[] b = new byte[16];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02x", x & 0xff));
        }
        return sb.toString();
    }

    /** Issues a session token for the user. */
    public String login(long userId) {
        String t = newToken();
        tokens.put(t, userId);
        return t;
    }

    /** A 6-digit verify code for (cellphone, verifyType); replaces an older one. */
    public String issueCode(String cellphone, int verifyType) {
        String code = String.format("%06d", random.nextInt(1_000_000));
        codes.put(cellphone + "|" + verifyType, new VerifyCode(code, System.currentTimeMillis() + CODE_LIFETIME_MS));
        return code;
    }

    /** Checks and uses up a verify code; a wrong, unknown or expired code is a 400. */
    public void checkCode(String cellphone, int verifyType, String code) {
        checkCode(cellphone, verifyType, code, true);
    }

    /** Checks a verify code, using it up when consume is set; a wrong, unknown or expired code is a 400. */
    public void checkCode(String cellphone, int verifyType, String code, boolean consume) {
        String key = cellphone + "|" + verifyType;
        VerifyCode vc = codes.get(key);
        if (vc == null || code == null || !vc.code.equals(code.trim())) {
            throw ApiError.badRequest("wrong verify code");
        }
        if (vc.expiresAt < System.currentTimeMillis()) {
            codes.remove(key);
            throw ApiError.badRequest("verify code expired");
        }
        if (consume) {
            codes.remove(key);
        }
    }

    // ---- files ----

    public void putFile(String name, byte[] data, String contentType) {
        files.put(name, new StoredFile(data, contentType == null ? "application/octet-stream" : contentType));
    }

    // ---- seed ----

    /**
     * Loads reference data: arrays become collections (items keep their "id"), objects become
     * config entries. Users in the seed are indexed by cellphone.
     */
    public void loadSeed(JsonObject seed) {
        for (Map.Entry<String, JsonElement> e : seed.entrySet()) {
            String key = e.getKey();
            if (key.startsWith("_")) {
                continue; // comments
            }
            if (e.getValue().isJsonArray()) {
                for (JsonElement item : e.getValue().getAsJsonArray()) {
                    if (item.isJsonObject()) {
                        insert(key, item.getAsJsonObject().deepCopy());
                    }
                }
            } else if (e.getValue().isJsonObject()) {
                config.add(key, e.getValue().deepCopy());
            }
        }
        for (JsonObject u : all("users")) {
            String phone = Json.s(u, "phone");
            if (phone != null && !phone.isEmpty()) {
                phones.put(phone, Json.l(u, "id", 0));
            }
        }
    }

    /** seed.json from the class path ("/seed.json"), else from the file stubs/seed.json. */
    public static JsonObject readDefaultSeed() throws IOException {
        try (InputStream in = Store.class.getResourceAsStream("/seed.json")) {
            if (in != null) {
                return Json.parse(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            }
        }
        Path p = Paths.get("stubs", "seed.json");
        if (Files.exists(p)) {
            return Json.parse(new String(Files.readAllBytes(p), StandardCharsets.UTF_8));
        }
        System.err.println("[dida-server] no seed.json found (class path /seed.json or stubs/seed.json); starting empty");
        return new JsonObject();
    }
}

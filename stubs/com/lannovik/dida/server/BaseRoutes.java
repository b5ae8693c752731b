/*
 * Stand-in for the app's own server (a small in-memory replacement for tests and tries).
 * Routes that are not the app's REST contract: kept files, the upload endpoint of the Qiniu
 * stand-in, the token check and group members of the IM stand-in, test-only reference data,
 * placeholder pages.
 */
package com.lannovik.dida.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

final class BaseRoutes {

    private static final String PIXEL_PNG =
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg==";

    private BaseRoutes() {
    }

    static void register(DidaServer s) {
        // Files kept from multipart parts and uploads.
        s.route("GET", "/files/{name*}", r -> {
            Store.StoredFile f = r.store.files.get(r.var("name"));
            String name = r.var("name");
            if (f == null && name.startsWith("seed/") && name.endsWith(".mp4")) {
                // videos named by the seed: an empty one-second movie
                return new DidaServer.Raw(200, "video/mp4", emptyMp4());
            }
            if (f == null && name.startsWith("seed/") && name.endsWith(".wav")) {
                // recordings named by the seed: one second of silence
                return new DidaServer.Raw(200, "audio/wav", silentWav());
            }
            if (f == null && name.startsWith("seed/")) {
                // pictures named by the seed: a 1x1 PNG
                return new DidaServer.Raw(200, "image/png", java.util.Base64.getDecoder().decode(PIXEL_PNG));
            }
            if (f == null && name.startsWith("live/") && name.endsWith(".m3u8")) {
                // a live's play address: a playlist with no segments yet
                String key = name.substring(5, name.length() - 5);
                if (r.store.first("lives", l -> key.equals(Json.s(l, "streamKey"))) != null) {
                    return new DidaServer.Raw(200, "application/vnd.apple.mpegurl",
                            "#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:10\n#EXT-X-MEDIA-SEQUENCE:0\n"
                                    .getBytes(StandardCharsets.UTF_8));
                }
            }
            if (f == null) {
                throw ApiError.notFound("no file " + r.var("name"));
            }
            return new DidaServer.Raw(200, f.contentType, f.data);
        });

        // Qiniu upload stand-in: POST /_upload?key=<key>&token=<token>, the raw bytes as the body.
        // The token must come from getQiniuToken.
        s.route("POST", "/_upload", r -> {
            String token = r.q("token");
            // Any token held in uploadTokens is accepted in this stub, with no signature or
            // deadline check, unlike Qiniu, which checks the upload token's signature and its
            // deadline before it takes the upload.
            if (token == null || !r.store.uploadTokens.containsKey(token)) {
                throw ApiError.badRequest("unknown upload token");
            }
            // The hash returned here is the plain lowercase hex SHA-1 of the body. Qiniu instead
            // returns its own etag, a URL-safe Base64 string built on SHA-1, so the two never give
            // the same text for the same bytes.
            String hash = sha1(r.body);
            String key = r.q("key");
            if (key == null || key.isEmpty()) {
                key = hash;
            }
            String type = r.header("Content-Type");
            r.store.putFile(key, r.body, type == null || type.isEmpty() ? "application/octet-stream" : type);
            JsonObject o = new JsonObject();
            o.addProperty("key", key);
            o.addProperty("hash", hash);
            return o;
        });

        // IM stand-in: which user an IM token (a user's or a tourist's) belongs to.
        s.route("GET", "/_im/validate", r -> {
            String token = r.q("token");
            String imUser = token == null ? null : r.store.imTokens.get(token);
            if (imUser == null) {
                throw ApiError.notFound("unknown IM token");
            }
            JsonObject o = Json.ok();
            o.addProperty("userId", imUser);
            boolean tourist = imUser.startsWith("tourist_");
            o.addProperty("tourist", tourist);
            if (!tourist) {
                JsonObject u = r.store.get("users", Long.parseLong(imUser));
                o.addProperty("displayName", u == null ? "" : Json.s(u, "displayName", ""));
                o.addProperty("pictureUrl", u == null ? "" : Json.s(u, "pictureUrl", ""));
            }
            return o;
        });

        // IM stand-in: a group's members, as the users' latest group syncs told the IM service.
        s.route("GET", "/_im/group", r -> {
            java.util.Map<Long, JsonObject> latest = new java.util.HashMap<>();
            for (JsonObject sync : r.store.all("groupSyncs")) {
                latest.put(Json.l(sync, "userId", 0), sync);
            }
            com.google.gson.JsonArray members = new com.google.gson.JsonArray();
            for (JsonObject sync : latest.values()) {
                for (JsonElement g : Json.arr(sync, "groups")) {
                    if (Json.s(g.getAsJsonObject(), "groupId", "").equals(r.q("groupId"))) {
                        members.add(String.valueOf(Json.l(sync, "userId", 0)));
                    }
                }
            }
            JsonObject o = Json.ok();
            o.add("userIds", members);
            return o;
        });

        // Test-only: add reference rows (one object or an array) to a collection.
        s.route("POST", "/_admin/{collection}", r -> {
            JsonElement e = com.google.gson.JsonParser.parseString(new String(r.body, StandardCharsets.UTF_8));
            JsonObject wrapper = new JsonObject();
            if (e.isJsonArray()) {
                wrapper.add(r.var("collection"), e);
            } else {
                com.google.gson.JsonArray a = new com.google.gson.JsonArray();
                a.add(e);
                wrapper.add(r.var("collection"), a);
            }
            int before = r.store.all(r.var("collection")).size();
            r.store.loadSeed(wrapper);
            java.util.List<JsonObject> all = r.store.all(r.var("collection"));
            return Json.items(all.subList(Math.min(before, all.size()), all.size()));
        });

        // Test-only: take a reference row out again (e.g. a release a test put up).
        s.route("DELETE", "/_admin/{collection}/{id}", r -> {
            if (r.store.remove(r.var("collection"), r.varLong("id")) == null) {
                throw ApiError.notFound("no such row");
            }
            return Json.ok();
        });

        // Test-only: the last verify code issued for ?cellphone=&verifyType= (no SMS can be sent).
        s.route("GET", "/_admin/verifycode", r -> {
            Store.VerifyCode vc = r.store.codes.get(r.q("cellphone") + "|" + r.q("verifyType"));
            if (vc == null) {
                throw ApiError.notFound("no code issued");
            }
            JsonObject o = Json.ok();
            o.addProperty("verifyCode", vc.code);
            return o;
        });

        // Test-only: what the server holds in a collection (?userId= keeps one user's rows; for
        // "users", ?id= keeps one user): devices recorded, group syncs, locations from headers.
        s.route("GET", "/_admin/{collection}", r -> {
            long userId = r.qLong("userId", 0);
            long id = r.qLong("id", 0);
            return Json.items(r.store.find(r.var("collection"), o ->
                    (userId == 0 || Json.l(o, "userId", 0) == userId) && (id == 0 || Common.id(o) == id)));
        });

        // Test-only: money into a user's wallet (a bank transfer stand-in): ?userId=&amount=
        s.route("POST", "/_admin/topup", r -> {
            JsonObject u = r.store.require("users", r.qLong("userId", 0));
            double amount = r.qDouble("amount", 0);
            if (amount <= 0) {
                throw ApiError.badRequest("amount must be positive");
            }
            Common.walletLog(r.store, u, amount, 4, "充值", 0, 0);
            JsonObject o = Json.ok();
            o.addProperty("settledBalance", Common.balance(u));
            return o;
        });

        // Test-only: time passing (no test can wait for it): ?offsetMs= sets how far the server's clock
        // runs ahead of the machine's; 0 puts it back.
        s.route("POST", "/_admin/clock", r -> {
            Json.clockOffset = r.qLong("offsetMs", 0);
            JsonObject o = Json.ok();
            o.addProperty("now", Json.nowMillis());
            return o;
        });

        // Pages the app opens in WebViews under BASE_URL: plain placeholders.
        s.route("GET", "/{page*}", r -> {
            String page = r.var("page");
            if (!page.endsWith(".html")) {
                throw ApiError.notFound("no route for GET " + r.path);
            }
            JsonObject titles = r.store.config("pages");
            String title = Json.s(titles, page, page);
            String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + escape(title)
                    + "</title></head><body><h1>" + escape(title) + "</h1></body></html>";
            return new DidaServer.Raw(200, "text/html; charset=UTF-8", html.getBytes(StandardCharsets.UTF_8));
        });
    }

    /**
     * An installable package as served for download: a zip whose AndroidManifest.xml names the
     * package and its version (the replacement has no build tools to make a real one).
     */
    static DidaServer.Raw apk(String packageName, String versionCode, String versionName) throws java.io.IOException {
        java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
        try (java.util.zip.ZipOutputStream zip = new java.util.zip.ZipOutputStream(bytes)) {
            zip.putNextEntry(new java.util.zip.ZipEntry("AndroidManifest.xml"));
            zip.write(("<manifest package=\"" + packageName + "\" versionCode=\"" + versionCode
                    + "\" versionName=\"" + versionName + "\"/>").getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
            zip.putNextEntry(new java.util.zip.ZipEntry("META-INF/MANIFEST.MF"));
            zip.write("Manifest-Version: 1.0\r\n".getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
        }
        return new DidaServer.Raw(200, "application/vnd.android.package-archive", bytes.toByteArray());
    }

    /** ftyp + moov/mvhd of a one-second movie with no tracks. */
    static byte[] emptyMp4() {
        java.nio.ByteBuffer mvhd = java.nio.ByteBuffer.allocate(108);
        mvhd.putInt(108).put("mvhd".getBytes(StandardCharsets.ISO_8859_1)).putInt(0).putInt(0).putInt(0)
                .putInt(1000).putInt(1000).putInt(0x00010000).putShort((short) 0x0100);
        mvhd.position(52);
        mvhd.putInt(0x00010000).position(68);
        mvhd.putInt(0x00010000).position(84);
        mvhd.putInt(0x40000000).position(104);
        mvhd.putInt(2);
        java.nio.ByteBuffer out = java.nio.ByteBuffer.allocate(16 + 8 + 108);
        out.putInt(16).put("ftypisom".getBytes(StandardCharsets.ISO_8859_1)).putInt(0);
        out.putInt(8 + 108).put("moov".getBytes(StandardCharsets.ISO_8859_1)).put(mvhd.array());
        return out.array();
    }

    /** One second of 16 kHz mono 16-bit silence as a WAV file. */
    static byte[] silentWav() {
        int rate = 16000;
        int data = rate * 2;
        java.nio.ByteBuffer out = java.nio.ByteBuffer.allocate(44 + data).order(java.nio.ByteOrder.LITTLE_ENDIAN);
        out.put("RIFF".getBytes(StandardCharsets.ISO_8859_1)).putInt(36 + data).put("WAVE".getBytes(StandardCharsets.ISO_8859_1));
        out.put("fmt ".getBytes(StandardCharsets.ISO_8859_1)).putInt(16).putShort((short) 1).putShort((short) 1)
                .putInt(rate).putInt(rate * 2).putShort((short) 2).putShort((short) 16);
        out.put("data".getBytes(StandardCharsets.ISO_8859_1)).putInt(data);
        return out.array();
    }

    static String sha1(byte[] data) throws Exception {
        MessageDigest md = MessageDigest.getInstance("SHA-1");
        StringBuilder sb = new StringBuilder();
        for (byte b : md.digest(data)) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}

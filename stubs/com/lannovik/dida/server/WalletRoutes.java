/*
 * Stand-in for the app's own server (a small in-memory replacement for tests and tries).
 * Payments: third-party prepay/sign answers (well formed, but nothing ever gets paid: WeChat and
 * Alipay cannot complete offline) and the wallet.
 */
package com.lannovik.dida.server;

import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

final class WalletRoutes {

    /** The key the stand-in signs its prepay answers with. */
    private static final String SIGN_KEY = "dida-replacement-server-sign-key";

    private WalletRoutes() {
    }

    static void register(DidaServer s) {
    }

    /**
     * WeChat prepay parameters (PrepayParameters: prepay_id, nonceStr, packageValue, paySign,
     * timeStamp) for a payment of the target; the prepay is recorded as unpaid.
     */
    static JsonObject prepay(Store store, String target, long targetId, long userId, double amount, String orderNo) {
        JsonObject p = new JsonObject();
        String nonce = store.newToken();
        String ts = String.valueOf(System.currentTimeMillis() / 1000);
        String prepayId = "wx" + new java.text.SimpleDateFormat("yyyyMMddHHmmss").format(new java.util.Date())
                + store.newToken().substring(0, 18);
        String pkg = "Sign=WXPay";
        p.addProperty("appId", "wx-dida-replacement");
        p.addProperty("partnerId", "dida-replacement");
        p.addProperty("prepay_id", prepayId);
        p.addProperty("nonceStr", nonce);
        p.addProperty("packageValue", pkg);
        p.addProperty("timeStamp", ts);
        p.addProperty("paySign", md5("noncestr=" + nonce + "&package=" + pkg + "&prepayid=" + prepayId
                + "&timestamp=" + ts + "&key=" + SIGN_KEY).toUpperCase());
        JsonObject rec = p.deepCopy();
        rec.addProperty("target", target);
        rec.addProperty("targetId", targetId);
        rec.addProperty("userId", userId);
        rec.addProperty("amount", amount);
        rec.addProperty("orderNo", orderNo);
        rec.addProperty("state", "unpaid");
        rec.addProperty("sysCreateDate", Json.now());
        store.insert("prepays", rec);
        return p;
    }

    /** An Alipay-style Order (price, prepayParameters, signed orderInfo); recorded as unpaid. */
    static JsonObject order(Store store, String target, long targetId, long userId, double amount, String orderNo,
                            String subject) {
        JsonObject o = new JsonObject();
        o.addProperty("price", amount);
        o.addProperty("orderNo", orderNo);
        o.addProperty("subject", subject);
        o.add("prepayParameters", prepay(store, target, targetId, userId, amount, orderNo));
        String info = "out_trade_no=\"" + orderNo + "\"&subject=\"" + subject + "\"&total_fee=\""
                + Common.money(amount) + "\"";
        o.addProperty("orderInfo", info);
        o.addProperty("sign", md5(info + SIGN_KEY));
        return o;
    }

    static String md5(String text) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            StringBuilder sb = new StringBuilder();
            for (byte b : md.digest(text.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}

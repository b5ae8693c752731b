/*
 * Stand-in for the app's own server (a small in-memory replacement for tests and tries).
 * Payments: third-party prepay/sign answers (well formed, but nothing ever gets paid: WeChat and
 * Alipay cannot complete offline) and the wallet.
 */
package com.lannovik.dida.server;

import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

final class WalletRoutes {

    /** The key the stand-in signs its prepay answers with. */
    private static final String SIGN_KEY = "dida-replacement-server-sign-key";

    private WalletRoutes() {
    }

    static final String P = "/profiles.apps/api";

    static void register(DidaServer s) {
        s.route("GET", P + "/myWallet", r -> {
            JsonObject me = r.user();
            JsonObject w = new JsonObject();
            double settled = Common.balance(me);
            double unsettled = Json.d(me, "unsettledBalance", 0);
            w.addProperty("totalAmount", Math.round((settled + unsettled) * 100) / 100.0);
            w.addProperty("settledBalance", settled);
            w.addProperty("unsettledBalance", unsettled);
            boolean passSet = me.has("payPassword");
            w.addProperty("state", Json.b(me, "walletLocked", false) ? 2 : passSet ? 1 : 0);
            w.addProperty("isWithdrawPassSet", passSet);
            w.addProperty("isWithdrawAccountBind", !accounts(r.store, Common.id(me)).isEmpty());
            return Json.item(w);
        });

        // income and expense lines, newest first.
        s.route("GET", P + "/myincomeexpend", r -> {
            long me = r.userId();
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject l : r.store.find("walletLogs", l -> Json.l(l, "userId", 0) == me)) {
                JsonObject o = l.deepCopy();
                o.remove("userId");
                rows.add(o);
            }
            rows.sort(Comparator.comparingLong(Common::id).reversed());
            return Json.page(r, rows, false);
        });

        // pay a field booking from the wallet.
        s.route("POST", "/gris.apps/api/order/{orderId}/walletPay", r -> {
            JsonObject me = r.user();
            JsonObject o = r.store.require("gymOrders", r.varLong("orderId"));
            if (Json.l(o, "userId", 0) != Common.id(me)) {
                throw ApiError.forbidden("not your order");
            }
            GymRoutes.expire(r.store, o);
            if (Json.i(o, "orderStatus", 0) != 0 || Json.i(o, "payStatus", 1) != 1) {
                throw ApiError.badRequest("order not payable");
            }
            checkPayPassword(me, Json.s(r.json(), "password"));
            double amount = Json.d(o, "discountPay", 0);
            if (Common.balance(me) < amount) {
                throw ApiError.badRequest("balance too low");
            }
            Common.walletLog(r.store, me, -amount, 1, "订场：" + Json.s(GymRoutes.orderView(r.store, o), "gymName", ""), Common.id(o), 0);
            o.addProperty("orderStatus", 1);
            o.addProperty("payStatus", 2);
            o.addProperty("paidBy", "wallet");
            return Json.ok();
        });

        // pay a game's fee from the wallet; the creator is credited.
        s.route("POST", "/community.apps/api/activity/{activityId}/walletPay", r -> {
            JsonObject me = r.user();
            JsonObject g = r.store.require("games", r.varLong("activityId"));
            JsonObject p = GameRoutes.participant(r.store, Common.id(g), Common.id(me));
            if (p == null) {
                throw ApiError.badRequest("not joined");
            }
            if (Json.i(p, "payState", 1) == 2) {
                throw ApiError.badRequest("already paid");
            }
            if (GameRoutes.state(g) != 0 && GameRoutes.state(g) != 2) {
                throw ApiError.badRequest("game not open");
            }
            checkPayPassword(me, Json.s(r.json(), "password"));
            double amount = Json.i(g, "onlinePay", 0);
            if (Common.balance(me) < amount) {
                throw ApiError.badRequest("balance too low");
            }
            int category = Json.i(g, "category", 0);
            if (amount > 0) {
                Common.walletLog(r.store, me, -amount, 0, "球局费用：" + Json.s(g, "name", ""), Common.id(g), category);
                JsonObject creator = r.store.get("users", Json.l(g, "creator", 0));
                if (creator != null) {
                    Common.walletLog(r.store, creator, amount, 2, "球局收入：" + Json.s(g, "name", ""), Common.id(g), category);
                }
            }
            p.addProperty("payState", 2);
            p.addProperty("paidBy", "wallet");
            p.addProperty("paidAmount", amount);
            return Json.ok();
        });

        // bind a withdraw account (code type 3 to my phone); the first one earns points.
        s.route("POST", P + "/myWithdrawAccount", r -> {
            JsonObject me = r.user();
            JsonObject b = r.json();
            String account = AccountRoutes.emptyToNull(Json.s(b, "account"));
            if (account == null) {
                throw ApiError.badRequest("account needed");
            }
            r.store.checkCode(Json.s(me, "phone", ""), 3, Json.s(b, "verifyCode"));
            long meId = Common.id(me);
            boolean first = accounts(r.store, meId).isEmpty();
            if (r.store.first("withdrawAccounts", a -> Json.l(a, "userId", 0) == meId && account.equals(Json.s(a, "account"))) != null) {
                throw ApiError.badRequest("account already bound");
            }
            JsonObject a = new JsonObject();
            a.addProperty("userId", meId);
            a.addProperty("account", account);
            a.addProperty("accountType", Json.i(b, "accountType", 0));
            a.addProperty("realName", Json.s(b, "realName", ""));
            a.addProperty("bankName", Json.s(b, "bankName", Json.i(b, "accountType", 0) == 0 ? "支付宝" : ""));
            a.addProperty("sysCreateDate", Json.now());
            r.store.insert("withdrawAccounts", a);
            return Json.item(first ? Common.award(r.store, me, 20, "绑定提现账户，获得20积分") : Common.noPoints());
        });

        // newest first (the app withdraws to the first one: binding again changes the account).
        s.route("GET", P + "/myWithdrawAccount", r -> {
            long me = r.userId();
            List<JsonObject> rows = new ArrayList<>();
            List<JsonObject> mine = accounts(r.store, me);
            mine.sort(Comparator.comparingLong(Common::id).reversed());
            for (JsonObject a : mine) {
                JsonObject o = new JsonObject();
                Json.copyFields(a, o, "id", "account", "accountType", "bankName");
                rows.add(o);
            }
            return Json.page(r, rows, false);
        });

        // withdraw to a bound account (pay password, enough balance).
        s.route("POST", P + "/myWithdrawRecord", r -> {
            JsonObject me = r.user();
            JsonObject b = r.json();
            JsonObject a = r.store.require("withdrawAccounts", Json.l(b, "accountId", 0));
            if (Json.l(a, "userId", 0) != Common.id(me)) {
                throw ApiError.forbidden("not your account");
            }
            checkPayPassword(me, Json.s(b, "password"));
            double amount = Json.d(b, "applyAmount", 0);
            if (amount <= 0) {
                throw ApiError.badRequest("amount must be positive");
            }
            if (Common.balance(me) < amount) {
                throw ApiError.badRequest("balance too low");
            }
            JsonObject w = new JsonObject();
            w.addProperty("userId", Common.id(me));
            w.addProperty("accountId", Common.id(a));
            w.addProperty("applyAmount", amount);
            w.addProperty("state", 0);
            w.addProperty("sysCreateDate", Json.now());
            r.store.insert("withdrawRecords", w);
            Common.walletLog(r.store, me, -amount, 3, "提现到" + Json.s(a, "bankName", "") + " " + Json.s(a, "account", ""), Common.id(w), 0);
            return Json.ok(String.valueOf(Common.id(w)));
        });

        // set the pay password once.
        s.route("PUT", P + "/myWallet/pass/set", r -> {
            JsonObject me = r.user();
            if (me.has("payPassword")) {
                throw ApiError.badRequest("pay password already set");
            }
            me.addProperty("payPassword", newPassword(r.json()));
            return Json.ok();
        });

        // reset it with a code (type 4) sent to my phone.
        s.route("PUT", P + "/myWallet/pass/reset", r -> {
            JsonObject me = r.user();
            JsonObject b = r.json();
            String pass = newPassword(b);
            r.store.checkCode(Json.s(me, "phone", ""), 4, Json.s(b, "verifyCode"));
            me.addProperty("payPassword", pass);
            return Json.ok();
        });

        // change it knowing the old one.
        s.route("PUT", P + "/myWallet/pass/update", r -> {
            JsonObject me = r.user();
            JsonObject b = r.json();
            if (!me.has("payPassword")) {
                throw ApiError.badRequest("no pay password yet");
            }
            checkPayPassword(me, Json.s(b, "oldPass"));
            me.addProperty("payPassword", newPassword(b));
            return Json.ok();
        });

        // before a reset: one of my withdraw accounts and the code (type 4) sent to my phone.
        s.route("GET", P + "/withdrawAccountCheck", r -> {
            JsonObject me = r.user();
            String account = r.q("account") == null ? "" : r.q("account").trim();
            if (r.store.first("withdrawAccounts", a -> Json.l(a, "userId", 0) == Common.id(me)
                    && account.equals(Json.s(a, "account"))) == null) {
                throw ApiError.badRequest("not a bound account");
            }
            r.store.checkCode(Json.s(me, "phone", ""), 4, r.q("verifyCode"), false);
            return Json.ok();
        });

        // the mall's orders (made in its web pages), paid with Alipay / WeChat: unpaid.
        s.route("POST", "/clothing/api/order/{id}/paySign", r -> {
            long me = r.userId();
            JsonObject o = mallOrder(r, me);
            return Json.item(order(r.store, "clothing", Common.id(o), me, Json.d(o, "price", 0),
                    Json.s(o, "orderNo", "C" + Common.id(o)), Json.s(o, "subject", "球衣定制")));
        });
        s.route("POST", "/clothing/api/order/{orderId}/wxprepay", r -> {
            long me = r.userId();
            JsonObject o = mallOrder(r, me);
            return Json.item(prepay(r.store, "clothing", Common.id(o), me, Json.d(o, "price", 0),
                    Json.s(o, "orderNo", "C" + Common.id(o))));
        });

        // a match registration's payment (made by sign-up): unpaid.
        s.route("POST", "/match.apps/api/registrationPay/{payId}", r -> {
            long me = r.userId();
            JsonObject pay = registrationPay(r, r.varLong("payId"), me);
            return Json.item(order(r.store, "registration", Common.id(pay), me, Json.d(pay, "amount", 0),
                    Json.s(pay, "orderNo", ""), Json.s(pay, "subject", "赛事报名")));
        });
        s.route("POST", "/match.apps/api/registrationPay/{id}/wxprepay", r -> {
            long me = r.userId();
            JsonObject pay = registrationPay(r, r.varLong("id"), me);
            return Json.item(prepay(r.store, "registration", Common.id(pay), me, Json.d(pay, "amount", 0),
                    Json.s(pay, "orderNo", "")));
        });
    }

    private static JsonObject mallOrder(Req r, long me) {
        long id = r.vars.containsKey("id") ? r.varLong("id") : r.varLong("orderId");
        JsonObject o = r.store.require("clothingOrders", id);
        if (Json.l(o, "userId", me) != me) {
            throw ApiError.forbidden("not your order");
        }
        if ("paid".equals(Json.s(o, "state"))) {
            throw ApiError.badRequest("already paid");
        }
        return o;
    }

    private static JsonObject registrationPay(Req r, long id, long me) {
        JsonObject pay = r.store.require("registrationPays", id);
        if (Json.l(pay, "userId", 0) != me) {
            throw ApiError.forbidden("not your registration");
        }
        if ("paid".equals(Json.s(pay, "state"))) {
            throw ApiError.badRequest("already paid");
        }
        return pay;
    }

    static List<JsonObject> accounts(Store store, long userId) {
        return store.find("withdrawAccounts", a -> Json.l(a, "userId", 0) == userId);
    }

    /** The pay password must be set and match (a wrong one is a 400). */
    static void checkPayPassword(JsonObject me, String sent) {
        String pass = Json.s(me, "payPassword");
        if (pass == null) {
            throw ApiError.badRequest("no pay password set");
        }
        if (sent == null || !pass.equalsIgnoreCase(sent.trim())) {
            throw ApiError.badRequest("wrong pay password");
        }
    }

    /** password and passConfirm (SHA-1 hex) must be there and agree. */
    private static String newPassword(JsonObject b) {
        String p = AccountRoutes.emptyToNull(Json.s(b, "password"));
        String c = Json.s(b, "passConfirm");
        if (p == null) {
            throw ApiError.badRequest("password needed");
        }
        if (c != null && !c.trim().equalsIgnoreCase(p)) {
            throw ApiError.badRequest("passwords differ");
        }
        return p.toLowerCase();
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

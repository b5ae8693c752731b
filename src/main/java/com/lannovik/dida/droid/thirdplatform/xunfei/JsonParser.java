/*
 * Walks one dictation result's "ws" array and concatenates the first "cw" candidate's "w" of each
 * word; callers get plain text and never an exception.
 */
package com.lannovik.dida.droid.thirdplatform.xunfei;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the text out of an iFlytek dictation (iat) result. A result lists its words under "ws";
 * each word has candidates under "cw", the first being the best, and the text is in "w":
 * {"sn":1,"ls":false,"ws":[{"cw":[{"w":"今天"}]},{"cw":[{"w":"打球"}]}]} gives "今天打球".
 */
public class JsonParser {

    private JsonParser() {
    }

    /**
     * Joins the best candidate of every word. Malformed or empty input gives "" (or the words read
     * before the error).
     */
    public static String parseIatResult(String json) {
        // Built before parsing so text read before an exception is still returned.
        StringBuilder text = new StringBuilder();
        if (json == null || json.length() == 0) {
            return "";
        }
        try {
            JSONObject result = new JSONObject(json);
            JSONArray words = result.optJSONArray("ws");
            if (words == null) {
                return "";
            }
            for (int i = 0; i < words.length(); i++) {
                JSONObject word = words.optJSONObject(i);
                if (word == null) {
                    continue;
                }
                JSONArray candidates = word.optJSONArray("cw");
                if (candidates == null || candidates.length() == 0) {
                    continue;
                }
                // Unlike the opt calls, getJSONObject throws when the first candidate isn't an
                // object, which jumps to the catch and keeps the words already appended; with a
                // bad second word in the example only "今天" comes back.
                JSONObject best = candidates.getJSONObject(0);
                text.append(best.optString("w", ""));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return text.toString();
    }
}

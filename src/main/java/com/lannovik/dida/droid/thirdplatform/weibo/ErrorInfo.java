/*
 * Turns the body of a failed Weibo call into its three fields; UsersAPI puts that body into the
 * WeiboException message, where parse can read it back. Fields stay null when a key is missing or
 * the input is null.
 */
package com.lannovik.dida.droid.thirdplatform.weibo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An error answer of the Weibo open API, for example
 * {"error":"expired_token","error_code":21327,"request":"/2/users/show.json"}.
 */
public class ErrorInfo {

    public String error;
    /**
     * A numeric code such as 21327 is read as the text "21327", since optString converts it.
     */
    public String error_code;
    public String request;

    /**
     * Reads an error answer. Text that is not such JSON is kept whole as the error.
     */
    public static ErrorInfo parse(String jsonString) {
        ErrorInfo info = new ErrorInfo();
        if (jsonString == null) {
            return info;
        }
        try {
            JSONObject object = new JSONObject(jsonString);
            info.error = object.optString("error", null);
            info.error_code = object.optString("error_code", null);
            info.request = object.optString("request", null);
        } catch (JSONException e) {
            info.error = jsonString;
        }
        return info;
    }

    @Override
    public String toString() {
        return "error: " + error + ", error_code: " + error_code + ", request: " + request;
    }
}

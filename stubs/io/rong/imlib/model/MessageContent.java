/*
 * Stand-in for the RongCloud IM SDK message content base class (io.rong.imlib.model.MessageContent).
 * A content is what a message carries; it travels between users of the in-process hub as an object,
 * and it is Parcelable so screens can pass it in Bundles. encode() gives its JSON bytes.
 */
package io.rong.imlib.model;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class MessageContent implements Parcelable {

    private UserInfo userInfo;

    protected MessageContent() {
    }

    /**
     * For subclasses that rebuild themselves from encode()'s bytes.
     */
    protected MessageContent(byte[] data) {
    }

    /**
     * The sender's info attached to this content, or null.
     */
    public UserInfo getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(UserInfo info) {
        this.userInfo = info;
    }

    /**
     * The content as UTF-8 JSON bytes.
     */
    public abstract byte[] encode();

    /**
     * The attached user info as JSON ({"id","name","portrait"}), or null when there is none.
     */
    public JSONObject getJSONUserInfo() {
        if (userInfo == null || userInfo.getUserId() == null) {
            return null;
        }
        JSONObject json = new JSONObject();
        try {
            json.put("id", userInfo.getUserId());
            if (userInfo.getName() != null) {
                json.put("name", userInfo.getName());
            }
            if (userInfo.getPortraitUri() != null) {
                json.put("portrait", userInfo.getPortraitUri().toString());
            }
        } catch (JSONException e) {
            return null;
        }
        return json;
    }

    /**
     * Reads user info written by getJSONUserInfo(); null for a missing or id-less object.
     */
    public UserInfo parseJsonToUserInfo(JSONObject json) {
        if (json == null || !json.has("id")) {
            return null;
        }
        String portrait = json.optString("portrait", null);
        return new UserInfo(json.optString("id"), json.optString("name", null),
                portrait == null ? null : Uri.parse(portrait));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes encode()'s bytes. Subclasses with a CREATOR write their own fields instead.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByteArray(encode());
    }
}

package com.lannovik.dida.droid.thirdplatform.rongcloud;

import android.os.Parcel;
import android.util.Log;

import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;

/**
 * The app's own chat message: a card with a picture, a title and a short text, shown by
 * DidaRichMessageProvider. Games are shared into group chats with it (id = game id, category =
 * game category), and the uniform shop sends one to customer service (id = page url, extra "1").
 * It travels as JSON; it is also Parcelable so it can be put in Bundles.
 */
@MessageTag(value = "DD:RichContentMsg", flag = MessageTag.ISCOUNTED)
public class DidaRichContentMessage extends MessageContent {

    private static final String TAG = "DidaRichContentMessage";

    /** The shared thing's id: a game id, or a page url. */
    private String id;
    /** The card's title. */
    private String gameName;
    /** The game category (0 when the card is not a game). */
    private int category;
    /** The card's text. */
    private String content;
    /** Picture shown on the card. */
    private String imgURL;
    /** Free extra data; "1" marks a card sent to customer service. */
    private String extra;

    public DidaRichContentMessage(String id, String gameName, int category, String content, String imgURL, String extra) {
        this.id = id;
        this.gameName = gameName;
        this.category = category;
        this.content = content;
        this.imgURL = imgURL;
        this.extra = extra;
    }

    public DidaRichContentMessage(long id, String gameName, int category, String content, String imgURL, String extra) {
        this(String.valueOf(id), gameName, category, content, imgURL, extra);
    }

    /**
     * Rebuilds a card from the bytes {@link #encode()} wrote. Unreadable bytes give an empty card.
     */
    public DidaRichContentMessage(byte[] data) {
        super(data);
        String json = null;
        try {
            json = new String(data, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            Log.e(TAG, "decode", e);
        }
        if (json == null) {
            return;
        }
        try {
            JSONObject object = new JSONObject(json);
            id = object.optString("id", null);
            gameName = object.optString("gameName", null);
            category = object.optInt("category", 0);
            content = object.optString("content", null);
            imgURL = object.optString("imgURL", null);
            extra = object.optString("extra", null);
            if (object.has("user")) {
                setUserInfo(parseJsonToUserInfo(object.optJSONObject("user")));
            }
        } catch (JSONException e) {
            Log.e(TAG, "decode", e);
        }
    }

    protected DidaRichContentMessage(Parcel in) {
        id = in.readString();
        gameName = in.readString();
        category = in.readInt();
        content = in.readString();
        imgURL = in.readString();
        extra = in.readString();
        setUserInfo((UserInfo) in.readParcelable(UserInfo.class.getClassLoader()));
    }

    @Override
    public byte[] encode() {
        JSONObject object = new JSONObject();
        try {
            object.put("id", id);
            object.put("gameName", gameName);
            object.put("category", category);
            object.put("content", content);
            object.put("imgURL", imgURL);
            object.put("extra", extra);
            JSONObject user = getJSONUserInfo();
            if (user != null) {
                object.put("user", user);
            }
        } catch (JSONException e) {
            Log.e(TAG, "encode", e);
        }
        try {
            return object.toString().getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            Log.e(TAG, "encode", e);
            return new byte[0];
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(gameName);
        dest.writeInt(category);
        dest.writeString(content);
        dest.writeString(imgURL);
        dest.writeString(extra);
        dest.writeParcelable(getUserInfo(), flags);
    }

    public static final Creator<DidaRichContentMessage> CREATOR = new Creator<DidaRichContentMessage>() {
        @Override
        public DidaRichContentMessage createFromParcel(Parcel source) {
            return new DidaRichContentMessage(source);
        }

        @Override
        public DidaRichContentMessage[] newArray(int size) {
            return new DidaRichContentMessage[size];
        }
    };

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getGameName() {
        return gameName;
    }

    public void setGameName(String gameName) {
        this.gameName = gameName;
    }

    public int getCategory() {
        return category;
    }

    public void setCategory(int category) {
        this.category = category;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getImgURL() {
        return imgURL;
    }

    public void setImgURL(String imgURL) {
        this.imgURL = imgURL;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }
}

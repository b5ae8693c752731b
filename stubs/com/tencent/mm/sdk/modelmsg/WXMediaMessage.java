package com.tencent.mm.sdk.modelmsg;

/**
 * Stand-in for the WeChat SDK share message: title, description, thumbnail and the shared object.
 */
public class WXMediaMessage {

    /** What a message carries (a web page here). */
    public interface IMediaObject {
        int TYPE_URL = 5;

        int type();

        boolean checkArgs();
    }

    public String title;
    public String description;
    public byte[] thumbData;
    public IMediaObject mediaObject;

    public WXMediaMessage() {
    }

    public WXMediaMessage(IMediaObject mediaObject) {
        this.mediaObject = mediaObject;
    }

    public boolean checkArgs() {
        if (thumbData != null && thumbData.length > 32 * 1024) {
            return false;
        }
        if (title != null && title.length() > 512) {
            return false;
        }
        if (description != null && description.length() > 1024) {
            return false;
        }
        return mediaObject != null && mediaObject.checkArgs();
    }
}

package com.sina.weibo.sdk.api;

/**
 * Stand-in for the Weibo SDK share message: an image and a media object (a web page here).
 */
public class WeiboMultiMessage {

    public ImageObject imageObject;
    public BaseMediaObject mediaObject;
}

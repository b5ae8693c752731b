/*
 * Serializable value holder for the title, text, image and link of a shared item, plus a urlEnd
 * string. Fields are set through the constructor or setters and read back through getters, with no
 * checks, so any of them may be null.
 */
package com.lannovik.dida.droid.rest.model;

import java.io.Serializable;

public class Share implements Serializable {
    private static final long serialVersionUID = -2542985545779713540L;
    private String sharedTitle;     //分享标题
    private String sharedContent;   //分享内容
    private String sharedImage;     //分享图片
    private String sharedUrl;       //分享链接
    /**
     * Stored next to sharedUrl but not joined to it anywhere here, and left out of toString.
     */
    private String urlEnd;

    public Share() {
    }

    /**
     * Stores each argument as given, in the same order as the fields; nothing is validated or
     * trimmed.
     */
    public Share(String sharedTitle, String sharedContent, String sharedImage, String sharedUrl, String urlEnd) {
        this.sharedTitle = sharedTitle;
        this.sharedContent = sharedContent;
        this.sharedImage = sharedImage;
        this.sharedUrl = sharedUrl;
        this.urlEnd = urlEnd;
    }

    public String getSharedTitle() {
        return sharedTitle;
    }

    public void setSharedTitle(String sharedTitle) {
        this.sharedTitle = sharedTitle;
    }

    public String getSharedContent() {
        return sharedContent;
    }

    public void setSharedContent(String sharedContent) {
        this.sharedContent = sharedContent;
    }

    public String getSharedImage() {
        return sharedImage;
    }

    public void setSharedImage(String sharedImage) {
        this.sharedImage = sharedImage;
    }

    public String getSharedUrl() {
        return sharedUrl;
    }

    public void setSharedUrl(String sharedUrl) {
        this.sharedUrl = sharedUrl;
    }

    public String getUrlEnd() {
        return urlEnd;
    }

    public void setUrlEnd(String urlEnd) {
        this.urlEnd = urlEnd;
    }

    @Override
    public String toString() {
        // Lists four of the five fields; urlEnd does not appear in the output.
        return "Share [sharedTitle=" + sharedTitle + ", sharedContent="
                + sharedContent + ", sharedImage=" + sharedImage
                + ", sharedUrl=" + sharedUrl
                +"]";
    }


}

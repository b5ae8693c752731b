/*
 * Carries the four strings used when sharing, title, content, image and URL, each stored and
 * returned unchanged.
 */
package com.lannovik.dida.droid.bean;

import java.io.Serializable;

/**
 * 分享
 */
public class Share implements Serializable{

	// SERIALIZABLE
	private static final long serialVersionUID = -2542985545779713540L;

	private String sharedTitle;
	
	private String sharedContent;
	
	private String sharedImage;
	
	private String sharedUrl;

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

	/**
	 * Concatenates all four fields in declaration order, and unset fields print as the text null,
	 * e.g. a fresh instance gives Share [sharedTitle=null, sharedContent=null, sharedImage=null,
	 * sharedUrl=null].
	 */
	@Override
	public String toString() {
		return "Share [sharedTitle=" + sharedTitle + ", sharedContent="
				+ sharedContent + ", sharedImage=" + sharedImage
				+ ", sharedUrl=" + sharedUrl + "]";
	}

	
}

/*
 * Holds one picture's id and string values in private fields, each with a getter and setter.
 * Nothing is checked, defaulted or derived, so every value stays null until its setter runs. A
 * reader should null-check whichever group of fields it needs.
 */
package com.elreno.android.model;

/**
 * A picture: a banner or product image from the server (url, link) or a local page image (path, name).
 */
public class Image {

	/**
	 * The id is kept as a String, so compare it with equals rather than ==.
	 */
	private String id;
	private String url;
	private String linkUrl;
	private String info1;
	private String info2;
	private String name;
	private String imagePath;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getLinkUrl() {
		return linkUrl;
	}

	public void setLinkUrl(String linkUrl) {
		this.linkUrl = linkUrl;
	}

	public String getInfo1() {
		return info1;
	}

	public void setInfo1(String info1) {
		this.info1 = info1;
	}

	public String getInfo2() {
		return info2;
	}

	public void setInfo2(String info2) {
		this.info2 = info2;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getImagePath() {
		return imagePath;
	}

	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}
}

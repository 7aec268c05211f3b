/*
 * Holds one story's id, image url, name, two info strings and link url, all Strings set one by
 * one. Every value is null until its setter runs, and nothing is checked.
 */
package com.elreno.android.model;

/**
 * A story (topic) on the story tab.
 */
public class Story {

	private String id;
	private String url;
	private String name;
	private String info1;
	private String info2;
	/**
	 * Story has the same fields as Image apart from imagePath, but the two classes share no type.
	 */
	private String linkUrl;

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

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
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

	public String getLinkUrl() {
		return linkUrl;
	}

	public void setLinkUrl(String linkUrl) {
		this.linkUrl = linkUrl;
	}
}

package com.elreno.android.model;

import java.util.List;

/**
 * A template page: pageType is "cover", "backcover" or the page number; type is "" or "cross".
 */
public class Page {

	private String pageType;
	private String type;
	private List<com.elreno.android.model.Object> objects;

	public String getPageType() {
		return pageType;
	}

	public void setPageType(String pageType) {
		this.pageType = pageType;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public List<com.elreno.android.model.Object> getObjects() {
		return objects;
	}

	public void setObjects(List<com.elreno.android.model.Object> objects) {
		this.objects = objects;
	}
}

package com.elreno.android.model;

import java.util.List;

/**
 * A template parsed from its config.xml: page setup, book back and pages.
 */
public class Template {

	private Config config;
	private BookBack bookBack;
	private List<Page> pages;

	public Config getConfig() {
		return config;
	}

	public void setConfig(Config config) {
		this.config = config;
	}

	public BookBack getBookBack() {
		return bookBack;
	}

	public void setBookBack(BookBack bookBack) {
		this.bookBack = bookBack;
	}

	public List<Page> getPages() {
		return pages;
	}

	public void setPages(List<Page> pages) {
		this.pages = pages;
	}
}

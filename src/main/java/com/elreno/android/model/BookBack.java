/*
 * Holds one template's back image: type, position, size and source, as plain fields with getters
 * and setters. Unlike Arc and Country it does not implement Serializable, so Java object
 * serialization rejects it as it stands.
 */
package com.elreno.android.model;

/**
 * The book back (spine) image of a template.
 */
public class BookBack {

	private String type;
	private int x;
	private int y;
	private int width;
	private int height;
	private String src;

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public int getX() {
		return x;
	}

	public void setX(int x) {
		this.x = x;
	}

	public int getY() {
		return y;
	}

	public void setY(int y) {
		this.y = y;
	}

	public int getWidth() {
		return width;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public String getSrc() {
		return src;
	}

	public void setSrc(String src) {
		this.src = src;
	}
}

/*
 * Serializable holder for one page element, read and written only through getters and setters,
 * with no logic or checks of its own. Most measures come twice: a plain value and a big* value.
 * The two sets are stored independently, so nothing keeps them in proportion. Inside this package
 * the class name hides java.lang.Object, which is why Page spells out
 * com.elreno.android.model.Object.
 */
package com.elreno.android.model;

import java.io.Serializable;
import java.util.List;

/**
 * An element of a template page: "decoration", "photocontainer" or "textcontainer", at screen size and
 * at print size (big*).
 */
public class Object implements Serializable {
	/**
	 * This is the fixed stream version; changing it makes instances serialized under the old value
	 * fail to deserialize.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Holds one of the element kinds named in the class comment, compared as a string, and is null
	 * until set.
	 */
	private String type;
	private int x;
	private int y;
	private int bigx;
	private int bigy;
	private int width;
	private int height;
	/**
	 * realWidth and realHeight are stored apart from width and height and are never computed from
	 * them.
	 */
	private int realWidth;
	private int realHeight;
	private int bigwidth;
	private int bigheight;
	private String src;
	private String font;
	private String color;
	private String text;
	private String align;
	/**
	 * Holds the text size; its big counterpart keeps the spelling bigfontzise in both the field
	 * and its accessors.
	 */
	private int fontsize;
	private int bigfontzise;
	/**
	 * bold is an int, not a boolean, so callers test its value rather than a flag.
	 */
	private int bold;
	private int minphotowidth;
	private int minphotoheight;
	/**
	 * points and bigpoints hold Point corners, which are Serializable themselves. The setter keeps
	 * the list it is given, so a caller that changes that list later also changes this element.
	 */
	private List<Point> points;
	private List<Point> bigpoints;
	/**
	 * arc and bigarc follow the same plain and big pairing as the two point lists.
	 */
	private Arc arc;
	private Arc bigarc;
	/**
	 * isCross is an int read through getIsCross, not a boolean.
	 */
	private int isCross;
	private int crossType;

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

	public int getBigx() {
		return bigx;
	}

	public void setBigx(int bigx) {
		this.bigx = bigx;
	}

	public int getBigy() {
		return bigy;
	}

	public void setBigy(int bigy) {
		this.bigy = bigy;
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

	public int getRealWidth() {
		return realWidth;
	}

	public void setRealWidth(int realWidth) {
		this.realWidth = realWidth;
	}

	public int getRealHeight() {
		return realHeight;
	}

	public void setRealHeight(int realHeight) {
		this.realHeight = realHeight;
	}

	public int getBigwidth() {
		return bigwidth;
	}

	public void setBigwidth(int bigwidth) {
		this.bigwidth = bigwidth;
	}

	public int getBigheight() {
		return bigheight;
	}

	public void setBigheight(int bigheight) {
		this.bigheight = bigheight;
	}

	public String getSrc() {
		return src;
	}

	public void setSrc(String src) {
		this.src = src;
	}

	public String getFont() {
		return font;
	}

	public void setFont(String font) {
		this.font = font;
	}

	public String getColor() {
		return color;
	}

	public void setColor(String color) {
		this.color = color;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getAlign() {
		return align;
	}

	public void setAlign(String align) {
		this.align = align;
	}

	public int getFontsize() {
		return fontsize;
	}

	public void setFontsize(int fontsize) {
		this.fontsize = fontsize;
	}

	public int getBigfontzise() {
		return bigfontzise;
	}

	public void setBigfontzise(int bigfontzise) {
		this.bigfontzise = bigfontzise;
	}

	public int getBold() {
		return bold;
	}

	public void setBold(int bold) {
		this.bold = bold;
	}

	public void setMinphotowidth(int minphotowidth) {
		this.minphotowidth = minphotowidth;
	}

	public void setMinphotoheight(int minphotoheight) {
		this.minphotoheight = minphotoheight;
	}

	public List<Point> getPoints() {
		return points;
	}

	public void setPoints(List<Point> points) {
		this.points = points;
	}

	public List<Point> getBigpoints() {
		return bigpoints;
	}

	public void setBigpoints(List<Point> bigpoints) {
		this.bigpoints = bigpoints;
	}

	public Arc getArc() {
		return arc;
	}

	public void setArc(Arc arc) {
		this.arc = arc;
	}

	public Arc getBigarc() {
		return bigarc;
	}

	public void setBigarc(Arc bigarc) {
		this.bigarc = bigarc;
	}

	public int getIsCross() {
		return isCross;
	}

	public void setIsCross(int isCross) {
		this.isCross = isCross;
	}

	public void setCrossType(int crossType) {
		this.crossType = crossType;
	}
}

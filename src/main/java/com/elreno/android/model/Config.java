/*
 * Holds the layout settings as plain fields with getter and setter pairs: a product type string
 * and integer sizes and limits for photos, pages and the book back. No setter checks its value,
 * and unset ints read as 0.
 */
package com.elreno.android.model;

public class Config {
	
	private int paintWidth;      //图片文件夹里图片砸墙后的宽度
	private int paintHeight; 	//图片文件夹里图片砸墙后的高度
	private String producttype;
	private int minphotowidth;
	private int minphotoheight;
	/**
	 * Stored as given; negative or zero counts are not rejected here.
	 */
	private int maxphotocount;
	private int pagewidth;
	private int pageheight;
	/**
	 * Default 0 until set, like every int field in this class.
	 */
	private int bookbackwidth;
	
	
	public int getPaintWidth() {
		return paintWidth;
	}
	public void setPaintWidth(int paintWidth) {
		this.paintWidth = paintWidth;
	}
	public int getPaintHeight() {
		return paintHeight;
	}
	public void setPaintHeight(int paintHeight) {
		this.paintHeight = paintHeight;
	}
	public String getProducttype() {
		return producttype;
	}
	public void setProducttype(String producttype) {
		this.producttype = producttype;
	}
	public int getMinphotowidth() {
		return minphotowidth;
	}
	public void setMinphotowidth(int minphotowidth) {
		this.minphotowidth = minphotowidth;
	}
	public int getMinphotoheight() {
		return minphotoheight;
	}
	public void setMinphotoheight(int minphotoheight) {
		this.minphotoheight = minphotoheight;
	}
	public int getMaxphotocount() {
		return maxphotocount;
	}
	public void setMaxphotocount(int maxphotocount) {
		this.maxphotocount = maxphotocount;
	}
	public int getPagewidth() {
		return pagewidth;
	}
	public void setPagewidth(int pagewidth) {
		this.pagewidth = pagewidth;
	}
	public int getPageheight() {
		return pageheight;
	}
	public void setPageheight(int pageheight) {
		this.pageheight = pageheight;
	}
	public int getBookbackwidth() {
		return bookbackwidth;
	}
	public void setBookbackwidth(int bookbackwidth) {
		this.bookbackwidth = bookbackwidth;
	}
	
}

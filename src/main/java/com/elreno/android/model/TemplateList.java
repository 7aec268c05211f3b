/*
 * Holds a template record, filled either through setters or straight from a database Cursor row.
 * The Cursor constructor looks up each column by its exact name and copies the row's values,
 * reading every field except version, which stays 0 after that constructor. The getters and
 * setters pass values through unchanged, and getAlbumId and setAlbumId work on the albumid field.
 */
package com.elreno.android.model;

import android.database.Cursor;

/**
 * 模板model
 */
public class TemplateList {
	private String TemplateId;
	/**
	 * Amount and price are separate doubles, each read from its own column.
	 */
	private double Amount;
	private String Title;
	private String ZipUrl;
	private String AppPhoto;
	private String ProductSpecId;
	private String name;
	private String albumid;
	private double price;
	private String type;
	/**
	 * Not filled from a Cursor; only setVersion changes it.
	 */
	private int version;
	
	public TemplateList() {
		super();
	}

	/**
	 * The cursor must already sit on a row; Cursor getters throw when it is before the first row
	 * or past the last. The column names must match case exactly, for example TemplateId and
	 * albumid.
	 */
	public TemplateList(Cursor cursor) {
		this.TemplateId =  cursor.getString(cursor.getColumnIndex("TemplateId"));
		this.Amount = cursor.getDouble(cursor.getColumnIndex("Amount"));
		this.Title =  cursor.getString(cursor.getColumnIndex("Title"));
		this.ZipUrl =  cursor.getString(cursor.getColumnIndex("ZipUrl"));
		this.AppPhoto =  cursor.getString(cursor.getColumnIndex("AppPhoto"));
		this.ProductSpecId =  cursor.getString(cursor.getColumnIndex("ProductSpecId"));
		this.name =  cursor.getString(cursor.getColumnIndex("name"));
		this.albumid =  cursor.getString(cursor.getColumnIndex("albumid"));
		this.price =  cursor.getDouble(cursor.getColumnIndex("price"));
		this.type = cursor.getString(cursor.getColumnIndex("type"));
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	/**
	 * Maps to the lowercase albumid field, which is filled from the albumid column.
	 */
	public String getAlbumId() {
		return albumid;
	}

	public void setAlbumId(String albumId) {
		this.albumid = albumId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public double getPrice() {
		return price;
	}

	public void setPrice(double price) {
		this.price = price;
	}

	public String getTemplateId() {
		return TemplateId;
	}

	public void setTemplateId(String templateId) {
		TemplateId = templateId;
	}

	public double getAmount() {
		return Amount;
	}

	public void setAmount(double amount) {
		Amount = amount;
	}

	public String getTitle() {
		return Title;
	}

	public void setTitle(String title) {
		Title = title;
	}

	public String getZipUrl() {
		return ZipUrl;
	}

	public void setZipUrl(String zipUrl) {
		ZipUrl = zipUrl;
	}

	public String getAppPhoto() {
		return AppPhoto;
	}

	public void setAppPhoto(String appPhoto) {
		AppPhoto = appPhoto;
	}

	public String getProductSpecId() {
		return ProductSpecId;
	}

	public void setProductSpecId(String productSpecId) {
		ProductSpecId = productSpecId;
	}

	public int getVersion() {
		return version;
	}

	public void setVersion(int version) {
		this.version = version;
	}

}

/*
 * Mirrors one shop_car row in memory. The Cursor constructor copies every column into the field of
 * the same name, while the no-argument constructor and the setters let code fill a Goods by hand;
 * getters hand the values back. Nothing here checks or converts a value, so state and the other
 * int columns keep whatever the row or the caller gave, and Serializable lets a whole Goods go
 * through Java object serialization.
 */
package com.elreno.android.model;

import android.database.Cursor;
import java.io.Serializable;

/**
 * A work in the local shop_car table (cart, paid or saved work); its fields are the table's columns.
 * state: 0 in cart, 1 payment started, 2 paid, 3 saved work.
 */
public class Goods implements Serializable {
	/**
	 * Java serialization compares this id when reading a Goods back, so changing it makes
	 * previously serialized instances unreadable.
	 */
	private static final long serialVersionUID = 1L;

	private String goodsId;
	private String albumId;
	private String memberId;
	private int state;
	private int count;
	private String name;
	private String image;
	/**
	 * Price is a double read with getDouble, so sums of prices carry binary rounding, e.g. 0.1 +
	 * 0.2 is not exactly 0.3.
	 */
	private double price;
	private String productSpecId;
	private int imageCount;
	private int imageNoEditCount;
	private int isUpLoad;
	private int progress;
	private int isCreateAlbum;
	private String path;
	private String childPath;
	private String chPath;
	private int pageSize;
	private String workName;
	private String albumType;
	private int type;
	/**
	 * selected is an int, read with getInt as the table stores it, rather than a boolean, so
	 * callers compare it with numbers.
	 */
	private int selected;

	/**
	 * Leaves strings null and numbers 0, so a fresh Goods has state 0, the in-cart value, until a
	 * setter changes it.
	 */
	public Goods() {
	}

	/** Reads the shop_car row at the cursor's position (every field is a column). */
	public Goods(Cursor cursor) {
		// The cursor must already sit on a row and carry every column named below, spelled
		// exactly; each name is looked up on every construction, so renaming a column in the table
		// needs the same change here.
		this.goodsId = cursor.getString(cursor.getColumnIndex("goodsId"));
		this.albumId = cursor.getString(cursor.getColumnIndex("albumId"));
		this.memberId = cursor.getString(cursor.getColumnIndex("memberId"));
		this.state = cursor.getInt(cursor.getColumnIndex("state"));
		this.count = cursor.getInt(cursor.getColumnIndex("count"));
		this.name = cursor.getString(cursor.getColumnIndex("name"));
		this.image = cursor.getString(cursor.getColumnIndex("image"));
		this.price = cursor.getDouble(cursor.getColumnIndex("price"));
		this.productSpecId = cursor.getString(cursor.getColumnIndex("productSpecId"));
		this.imageCount = cursor.getInt(cursor.getColumnIndex("imageCount"));
		this.imageNoEditCount = cursor.getInt(cursor.getColumnIndex("imageNoEditCount"));
		// isUpLoad, progress and isCreateAlbum are copied as plain ints with no range check, so
		// progress is whatever number the row holds.
		this.isUpLoad = cursor.getInt(cursor.getColumnIndex("isUpLoad"));
		this.progress = cursor.getInt(cursor.getColumnIndex("progress"));
		this.isCreateAlbum = cursor.getInt(cursor.getColumnIndex("isCreateAlbum"));
		this.path = cursor.getString(cursor.getColumnIndex("path"));
		this.childPath = cursor.getString(cursor.getColumnIndex("childPath"));
		this.chPath = cursor.getString(cursor.getColumnIndex("chPath"));
		this.pageSize = cursor.getInt(cursor.getColumnIndex("pageSize"));
		this.workName = cursor.getString(cursor.getColumnIndex("workName"));
		this.albumType = cursor.getString(cursor.getColumnIndex("albumType"));
		this.type = cursor.getInt(cursor.getColumnIndex("type"));
		this.selected = cursor.getInt(cursor.getColumnIndex("selected"));
	}

	public String getGoodsId() {
		return goodsId;
	}

	public void setGoodsId(String goodsId) {
		this.goodsId = goodsId;
	}

	public String getAlbumId() {
		return albumId;
	}

	public void setAlbumId(String albumId) {
		this.albumId = albumId;
	}

	public String getMemberId() {
		return memberId;
	}

	public void setMemberId(String memberId) {
		this.memberId = memberId;
	}

	public void setState(int state) {
		this.state = state;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public double getPrice() {
		return price;
	}

	public void setPrice(double price) {
		this.price = price;
	}

	public String getProductSpecId() {
		return productSpecId;
	}

	public void setProductSpecId(String productSpecId) {
		this.productSpecId = productSpecId;
	}

	public int getImageCount() {
		return imageCount;
	}

	public void setImageCount(int imageCount) {
		this.imageCount = imageCount;
	}

	/**
	 * imageNoEditCount and imageCount are independent fields; nothing keeps the first at or below
	 * the second.
	 */
	public int getImageNoEditCount() {
		return imageNoEditCount;
	}

	public void setImageNoEditCount(int imageNoEditCount) {
		this.imageNoEditCount = imageNoEditCount;
	}

	public int getIsUpLoad() {
		return isUpLoad;
	}

	public void setIsUpLoad(int isUpLoad) {
		this.isUpLoad = isUpLoad;
	}

	public int getProgress() {
		return progress;
	}

	public void setProgress(int progress) {
		this.progress = progress;
	}

	public int getIsCreateAlbum() {
		return isCreateAlbum;
	}

	public void setIsCreateAlbum(int isCreateAlbum) {
		this.isCreateAlbum = isCreateAlbum;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getChildPath() {
		return childPath;
	}

	public void setChildPath(String childPath) {
		this.childPath = childPath;
	}

	public void setChPath(String chPath) {
		this.chPath = chPath;
	}

	public int getPageSize() {
		return pageSize;
	}

	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}

	public String getWorkName() {
		return workName;
	}

	public void setWorkName(String workName) {
		this.workName = workName;
	}

	public String getAlbumType() {
		return albumType;
	}

	public void setAlbumType(String albumType) {
		this.albumType = albumType;
	}

	/**
	 * type is an int here while albumType is a String; they are separate columns and neither is
	 * derived from the other.
	 */
	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getSelected() {
		return selected;
	}

	public void setSelected(int selected) {
		this.selected = selected;
	}
}

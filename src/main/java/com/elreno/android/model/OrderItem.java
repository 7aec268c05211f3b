/*
 * Holds one order line's values in private fields set one at a time. The class computes nothing,
 * so the caller works out a line total, for example price 12.5 times num 3 gives 37.5.
 */
package com.elreno.android.model;

/**
 * One line of a sale order.
 */
public class OrderItem {

	private String orderItemId;
	/**
	 * type is an int code whose values are not defined in this class.
	 */
	private int type;
	/**
	 * The unit price is a double; multiplying by num keeps double rounding, so format the result
	 * for display.
	 */
	private double price;
	private int num;
	private String title;
	private String imageUrl;
	private String productSpecId;
	private int designProgress;
	private String albumId;
	private String paper;
	private String sizeSpec;

	public void setOrderItemId(String orderItemId) {
		this.orderItemId = orderItemId;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public double getPrice() {
		return price;
	}

	public void setPrice(double price) {
		this.price = price;
	}

	public int getNum() {
		return num;
	}

	public void setNum(int num) {
		this.num = num;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public String getProductSpecId() {
		return productSpecId;
	}

	public void setProductSpecId(String productSpecId) {
		this.productSpecId = productSpecId;
	}

	public void setDesignProgress(int designProgress) {
		this.designProgress = designProgress;
	}

	public String getAlbumId() {
		return albumId;
	}

	public void setAlbumId(String albumId) {
		this.albumId = albumId;
	}

	public String getPaper() {
		return paper;
	}

	public void setPaper(String paper) {
		this.paper = paper;
	}

	public String getSizeSpec() {
		return sizeSpec;
	}

	public void setSizeSpec(String sizeSpec) {
		this.sizeSpec = sizeSpec;
	}
}

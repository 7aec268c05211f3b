/*
 * Holds a product spec's cover photo URL, id, price, postage and making time. Implementing
 * Serializable lets instances be passed whole wherever Java serialization is used.
 */
package com.elreno.android.model;

import java.io.Serializable;

public class ProductSpec implements Serializable {
	
	private String CoverPhotoUrl;
	public String getCoverPhotoUrl() {
		return CoverPhotoUrl;
	}
	public void setCoverPhotoUrl(String coverPhotoUrl) {
		CoverPhotoUrl = coverPhotoUrl;
	}
	private String ProductSpecId;
	//> 价格
	private double Price;
	//> 邮资
	private double PostPrice;
	//> 制作时间
	private int MakeTime;
	
	public String getProductSpecId() {
		return ProductSpecId;
	}
	public void setProductSpecId(String productSpecId) {
		ProductSpecId = productSpecId;
	}
	public double getPrice() {
		return Price;
	}
	public void setPrice(double price) {
		Price = price;
	}
	public double getPostPrice() {
		return PostPrice;
	}
	public void setPostPrice(double postPrice) {
		PostPrice = postPrice;
	}
	/**
	 * An int with no unit conversion; the caller must know the unit.
	 */
	public int getMakeTime() {
		return MakeTime;
	}
	public void setMakeTime(int makeTime) {
		MakeTime = makeTime;
	}
	
}

/*
 * Holds a product set's id, name, photo file object id and sort number through getter and setter
 * pairs; the class itself does no sorting.
 */
package com.elreno.android.model;

public class ProductSet {
	private String ProductSetId;
	//> 名称
	private String Name;
	//> 产品图片 文件对象Id
	private String AppPhoto;
	//> 排序
	private int OrderNo;
	public String getProductSetId() {
		return ProductSetId;
	}
	public void setProductSetId(String productSetId) {
		ProductSetId = productSetId;
	}
	public String getName() {
		return Name;
	}
	public void setName(String name) {
		Name = name;
	}
	public String getAppPhoto() {
		return AppPhoto;
	}
	public void setAppPhoto(String appPhoto) {
		AppPhoto = appPhoto;
	}
	public int getOrderNo() {
		return OrderNo;
	}
	/**
	 * Stored as is; ordering by this number happens outside this class.
	 */
	public void setOrderNo(int orderNo) {
		OrderNo = orderNo;
	}
}

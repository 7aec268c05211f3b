/*
 * Holds one member coupon as plain fields with getters and setters; nothing in it computes or
 * validates a value.
 */
package com.elreno.android.model;

/**
 * A member's coupon.
 */
public class Coupon {

	private String memberCouponId;
	private int status;
	private String comment;
	/**
	 * Dates are stored as the strings given; nothing here parses or compares them, so this class
	 * cannot tell whether the coupon has expired.
	 */
	private String expireDate;
	private String beginDate;
	private String name;
	private int type;
	/**
	 * lowTotalPrice is a double while price is a float, so comparing or subtracting them mixes
	 * precisions.
	 */
	private double lowTotalPrice;
	private float price;
	/**
	 * canUse and selected are plain flags that nothing here derives from status, dates or
	 * lowTotalPrice, so whoever changes those must update the flags too.
	 */
	private boolean canUse;
	private boolean selected;

	public String getMemberCouponId() {
		return memberCouponId;
	}

	public void setMemberCouponId(String memberCouponId) {
		this.memberCouponId = memberCouponId;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public String getExpireDate() {
		return expireDate;
	}

	public void setExpireDate(String expireDate) {
		this.expireDate = expireDate;
	}

	public String getBeginDate() {
		return beginDate;
	}

	public void setBeginDate(String beginDate) {
		this.beginDate = beginDate;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setLowTotalPrice(double lowTotalPrice) {
		this.lowTotalPrice = lowTotalPrice;
	}

	public float getPrice() {
		return price;
	}

	public void setPrice(float price) {
		this.price = price;
	}

	public boolean isCanUse() {
		return canUse;
	}

	public void setCanUse(boolean canUse) {
		this.canUse = canUse;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}
}

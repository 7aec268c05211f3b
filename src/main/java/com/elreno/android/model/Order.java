/*
 * Holds one sale order's header values and its item list, filled through setters. Nothing is
 * computed, so actualPayment is never checked against the items.
 */
package com.elreno.android.model;

import java.util.ArrayList;

/**
 * A sale order with its items.
 */
public class Order {

	private String saleOrderId;
	private String orderNo;
	private int status;
	/**
	 * The amount is a double, so it carries binary rounding and should be formatted before
	 * display.
	 */
	private double actualPayment;
	private String checkintime;
	/**
	 * Stays null until setOrderItems runs; the list passed in is kept as is.
	 */
	private ArrayList<OrderItem> orderItems;

	public String getSaleOrderId() {
		return saleOrderId;
	}

	public void setSaleOrderId(String saleOrderId) {
		this.saleOrderId = saleOrderId;
	}

	public String getOrderNo() {
		return orderNo;
	}

	public void setOrderNo(String orderNo) {
		this.orderNo = orderNo;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public double getActualPayment() {
		return actualPayment;
	}

	public void setActualPayment(double actualPayment) {
		this.actualPayment = actualPayment;
	}

	public void setCheckintime(String checkintime) {
		this.checkintime = checkintime;
	}

	public ArrayList<OrderItem> getOrderItems() {
		return orderItems;
	}

	public void setOrderItems(ArrayList<OrderItem> orderItems) {
		this.orderItems = orderItems;
	}
}

/*
 * Serializable pair of int coordinates, reachable both as public fields and through getters and
 * setters that touch the same two fields.
 */
package com.elreno.android.model;

import java.io.Serializable;

/**
 * A corner of a polygon photo frame.
 */
public class Point implements Serializable {
	private static final long serialVersionUID = 1L;

	public int x;
	public int y;

	/**
	 * Leaves both coordinates at 0.
	 */
	public Point() {
	}

	public Point(int x, int y) {
		this.x = x;
		this.y = y;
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
}

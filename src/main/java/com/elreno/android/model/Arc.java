/*
 * Holds an arc frame's centre, radius and start and end angles as plain serializable ints with
 * getters and setters, no logic.
 */
package com.elreno.android.model;

import java.io.Serializable;

/**
 * An arc frame of a photo container: centre x/y, radius r and angles.
 */
public class Arc implements Serializable {
	/**
	 * Java serialization checks this id when reading an Arc back, so changing it breaks previously
	 * stored instances.
	 */
	private static final long serialVersionUID = 1L;

	private int startAngle;
	private int endAngle;
	private int r;
	private int x;
	private int y;

	public int getStartAngle() {
		return startAngle;
	}

	public void setStartAngle(int startAngle) {
		this.startAngle = startAngle;
	}

	public int getEndAngle() {
		return endAngle;
	}

	public void setEndAngle(int endAngle) {
		this.endAngle = endAngle;
	}

	public int getR() {
		return r;
	}

	public void setR(int r) {
		this.r = r;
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

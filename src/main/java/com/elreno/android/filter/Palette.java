/*
 * Holds parallel red, green and blue int arrays, each sized to the given length.
 */
package com.elreno.android.filter;

public class Palette {
	public int         Length;
	public int[]       Red;
	public int[]       Green;
	public int[]       Blue;

	public Palette(int length) {
		Length   = length;
		Red      = new int[length];
		Green    = new int[length];
		Blue     = new int[length];
	}
}

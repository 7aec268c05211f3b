/*
 * Builds a color lookup palette from evenly spaced 0xRRGGBB stops: CreatePalette places each slot
 * on the stop list and blends the two neighbouring stops per channel through mix.
 */
package com.elreno.android.filter;

/**
 * 渐变：若干个等距分布的颜色节点（0xRRGGBB），CreatePalette 在节点之间线性插值。
 */
public class Gradient {

	private int[] colors;

	public Gradient(int[] colors) {
		this.colors = colors;
	}

	public Palette CreatePalette(int length) {
		Palette palette = new Palette(length);
		int segments = colors.length - 1;
		for (int i = 0; i < length; i++) {
			// With three stops and length 256, slot 255 gives pos 2.0; index is capped at 1 so f
			// is 1.0 and the last stop comes out exactly.
			float pos = length == 1 ? 0 : (float) i * segments / (length - 1);
			int index = Math.min((int) pos, segments - 1);
			float f = pos - index;
			int c1 = colors[index];
			int c2 = colors[index + 1];
			palette.Red[i] = mix((c1 >> 16) & 0xFF, (c2 >> 16) & 0xFF, f);
			palette.Green[i] = mix((c1 >> 8) & 0xFF, (c2 >> 8) & 0xFF, f);
			palette.Blue[i] = mix(c1 & 0xFF, c2 & 0xFF, f);
		}
		return palette;
	}

	private static int mix(int a, int b, float f) {
		// Adding 0.5 before the cast rounds to nearest, so mix(0, 255, 0.5) gives 128.
		return (int) (a + (b - a) * f + 0.5f);
	}

	/** 清新：天蓝到嫩绿 */
	public static Gradient Scene2() {
		return new Gradient(new int[] { 0x9ED8F5, 0x808080, 0x9BC86A });
	}

	/** 暖阳：橙黄到紫红 */
	public static Gradient Scene3() {
		return new Gradient(new int[] { 0xFFC060, 0x808080, 0x9A4D7A });
	}
}

/*
 * Darkens pixels in place by a factor that falls with normalised distance from the centre, leaving
 * the inner area untouched.
 */
package com.elreno.android.filter.filters;

import com.elreno.android.filter.IImageFilter;
import com.elreno.android.filter.Image;

/**
 * 暗角：离中心越远越暗。
 */
public class VignetteFilter implements IImageFilter {

	/** 开始变暗的相对半径 */
	private static final float START = 0.4f;
	/** 角落处的最大暗化程度 */
	private static final float STRENGTH = 0.8f;

	public Image process(Image imageIn) {
		int width = imageIn.getWidth();
		int height = imageIn.getHeight();
		float cx = width / 2f;
		float cy = height / 2f;
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				float nx = (x + 0.5f - cx) / cx;
				float ny = (y + 0.5f - cy) / cy;
				// 角落处 d 为 1
				float d = (float) Math.sqrt((nx * nx + ny * ny) / 2);
				if (d <= START) {
					continue;
				}
				float t = (d - START) / (1 - START);
				// Quadratic ramp: at a corner d = 1, t = 1 and factor is 0.2; at d = 0.7, t = 0.5
				// and factor is 0.8.
				float factor = 1 - STRENGTH * t * t;
				imageIn.setPixelColor(x, y,
						(int) (imageIn.getRComponent(x, y) * factor),
						(int) (imageIn.getGComponent(x, y) * factor),
						(int) (imageIn.getBComponent(x, y) * factor));
			}
		}
		return imageIn;
	}
}

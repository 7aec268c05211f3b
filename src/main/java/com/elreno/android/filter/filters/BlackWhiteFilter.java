/*
 * Replaces each pixel in place with its weighted gray, keeping alpha.
 */
package com.elreno.android.filter.filters;

import com.elreno.android.filter.IImageFilter;
import com.elreno.android.filter.Image;

/**
 * 黑白：每个像素换成它的亮度灰度。
 */
public class BlackWhiteFilter implements IImageFilter {

	public Image process(Image imageIn) {
		for (int y = 0; y < imageIn.getHeight(); y++) {
			for (int x = 0; x < imageIn.getWidth(); x++) {
				// The weights sum to 1000, so white stays 255; pure red gives 255 * 299 / 1000 =
				// 76.
				int gray = (imageIn.getRComponent(x, y) * 299 + imageIn.getGComponent(x, y) * 587
						+ imageIn.getBComponent(x, y) * 114) / 1000;
				imageIn.setPixelColor(x, y, gray, gray, gray);
			}
		}
		return imageIn;
	}
}

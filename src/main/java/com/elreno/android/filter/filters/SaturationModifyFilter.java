/*
 * Scales each channel's distance from the pixel's luminance by SATURATION, in place, keeping
 * alpha.
 */
package com.elreno.android.filter.filters;

import com.elreno.android.filter.IImageFilter;
import com.elreno.android.filter.Image;

/**
 * 饱和度增强：每个颜色分量按比例远离该像素的灰度。
 */
public class SaturationModifyFilter implements IImageFilter {

	private static final float SATURATION = 1.6f;

	public Image process(Image imageIn) {
		for (int y = 0; y < imageIn.getHeight(); y++) {
			for (int x = 0; x < imageIn.getWidth(); x++) {
				int r = imageIn.getRComponent(x, y);
				int g = imageIn.getGComponent(x, y);
				int b = imageIn.getBComponent(x, y);
				float gray = r * 0.299f + g * 0.587f + b * 0.114f;
				// Results can leave 0..255 and are clamped by setPixelColor: for (200, 100, 100)
				// gray is 129.9, so red becomes 242 and green 82.
				imageIn.setPixelColor(x, y,
						(int) (gray + (r - gray) * SATURATION),
						(int) (gray + (g - gray) * SATURATION),
						(int) (gray + (b - gray) * SATURATION));
			}
		}
		return imageIn;
	}
}

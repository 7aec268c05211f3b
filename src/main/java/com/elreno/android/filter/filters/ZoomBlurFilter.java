/*
 * Reads from a snapshot of the original pixels and writes averages back into the image, walking
 * from each pixel toward the centre in unit steps.
 */
package com.elreno.android.filter.filters;

import com.elreno.android.filter.IImageFilter;
import com.elreno.android.filter.Image;

/**
 * 径向（变焦）模糊：每个像素取它与图片中心连线上 length 个采样点的平均，
 * 离中心越远模糊越长，中心保持清晰。
 */
public class ZoomBlurFilter implements IImageFilter {

	private int length;

	public ZoomBlurFilter(int length) {
		this.length = length;
	}

	public Image process(Image imageIn) {
		int width = imageIn.getWidth();
		int height = imageIn.getHeight();
		// The snapshot keeps samples from reading pixels this loop has already blurred.
		int[] src = imageIn.copyPixels();
		float cx = width / 2f;
		float cy = height / 2f;
		float maxDist = (float) Math.sqrt(cx * cx + cy * cy);
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				float vx = x - cx;
				float vy = y - cy;
				// 采样长度与到中心的距离成正比，最远处为 length 像素
				float blur = (float) Math.sqrt(vx * vx + vy * vy) / maxDist * length;
				int samples = (int) blur;
				// Skipping blur under 1 also keeps the centre pixel, where dist is 0, out of the
				// division below.
				if (samples < 1) {
					continue;
				}
				float dist = (float) Math.sqrt(vx * vx + vy * vy);
				float stepX = vx / dist;
				float stepY = vy / dist;
				int r = 0, g = 0, b = 0;
				for (int i = 0; i <= samples; i++) {
					int sx = Math.min(width - 1, Math.max(0, (int) (x - stepX * i)));
					int sy = Math.min(height - 1, Math.max(0, (int) (y - stepY * i)));
					int c = src[sy * width + sx];
					r += (c >> 16) & 0xFF;
					g += (c >> 8) & 0xFF;
					b += c & 0xFF;
				}
				int n = samples + 1;
				imageIn.setPixelColor(x, y, r / n, g / n, b / n);
			}
		}
		return imageIn;
	}
}

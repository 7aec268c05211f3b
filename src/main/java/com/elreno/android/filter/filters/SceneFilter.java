/*
 * Colours the image in place: it builds a 256-entry palette from the gradient, projects each pixel
 * onto the gradient direction to pick an entry, and overlay-blends that entry into each channel.
 */
package com.elreno.android.filter.filters;

import com.elreno.android.filter.Gradient;
import com.elreno.android.filter.IImageFilter;
import com.elreno.android.filter.Image;
import com.elreno.android.filter.Palette;

/**
 * 场景：沿一个方向铺一层渐变色，用叠加（overlay）混合到图片上。
 * angle 是渐变方向相对于从上到下的偏转角（度）。
 */
public class SceneFilter implements IImageFilter {

	private float angle;
	private Gradient gradient;

	public SceneFilter(float angle, Gradient gradient) {
		this.angle = angle;
		this.gradient = gradient;
	}

	public Image process(Image imageIn) {
		int width = imageIn.getWidth();
		int height = imageIn.getHeight();
		Palette palette = gradient.CreatePalette(256);
		double rad = Math.toRadians(angle);
		// 渐变方向的单位向量，angle 为 0 时从上到下
		double dx = Math.sin(rad);
		double dy = Math.cos(rad);
		// 四个角在该方向上的投影范围
		double min = Math.min(0, width * dx) + Math.min(0, height * dy);
		double max = Math.max(0, width * dx) + Math.max(0, height * dy);
		double span = max - min;
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				int index = (int) ((x * dx + y * dy - min) / span * (palette.Length - 1));
				imageIn.setPixelColor(x, y,
						overlay(imageIn.getRComponent(x, y), palette.Red[index]),
						overlay(imageIn.getGComponent(x, y), palette.Green[index]),
						overlay(imageIn.getBComponent(x, y), palette.Blue[index]));
			}
		}
		return imageIn;
	}

	private static int overlay(int base, int blend) {
		if (base < 128) {
			// A blend of 128 leaves the base nearly unchanged: base 64 gives 64, base 200 gives
			// 201.
			return 2 * base * blend / 255;
		}
		return 255 - 2 * (255 - base) * (255 - blend) / 255;
	}
}

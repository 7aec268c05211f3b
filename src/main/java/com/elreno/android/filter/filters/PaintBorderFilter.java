/*
 * Blends a fixed colour into a band along all four edges, in place: each pixel's relative distance
 * to the nearest edge decides how much of the colour replaces it, full at the edge and none from
 * BORDER inward.
 */
package com.elreno.android.filter.filters;

import com.elreno.android.filter.IImageFilter;
import com.elreno.android.filter.Image;

/**
 * 彩色边框：从图片四边向内画一圈渐隐的颜色。
 * 颜色按 0xBBGGRR 给出，例如 0xFF0000 是蓝色，0x00FFFF 是黄色。
 */
public class PaintBorderFilter implements IImageFilter {

	/** 边框宽度占半宽（半高）的比例 */
	private static final float BORDER = 0.25f;

	private int red;
	private int green;
	private int blue;

	public PaintBorderFilter(int color) {
		red = color & 0xFF;
		green = (color >> 8) & 0xFF;
		blue = (color >> 16) & 0xFF;
	}

	public Image process(Image imageIn) {
		int width = imageIn.getWidth();
		int height = imageIn.getHeight();
		float cx = width / 2f;
		float cy = height / 2f;
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				// 到最近一条边的相对距离：中心为 1，边上为 0
				float d = Math.min(1 - Math.abs(x + 0.5f - cx) / cx, 1 - Math.abs(y + 0.5f - cy) / cy);
				if (d >= BORDER) {
					continue;
				}
				// Squaring makes the fade fall off fast: d = 0 gives ratio 1 (pure colour), d =
				// 0.125 gives 0.5 squared = 0.25.
				float ratio = 1 - d / BORDER;
				ratio = ratio * ratio;
				imageIn.setPixelColor(x, y,
						(int) (imageIn.getRComponent(x, y) * (1 - ratio) + red * ratio),
						(int) (imageIn.getGComponent(x, y) * (1 - ratio) + green * ratio),
						(int) (imageIn.getBComponent(x, y) * (1 - ratio) + blue * ratio));
			}
		}
		return imageIn;
	}
}

/*
 * Holds a bitmap's pixels as one ARGB int per pixel, row by row (index y * width + x), so filters
 * can read and rewrite channels in place. The expected order is construct, run filters on
 * colorArray, copyPixelsFromBuffer, then getImage; destImage stays a blank bitmap until the copy,
 * and recycle must come last because it drops the buffer every accessor reads.
 */
package com.elreno.android.filter;

import android.graphics.Bitmap;

/**
 * 包装一张 Bitmap 的像素。滤镜读写 colorArray（每个像素一个 ARGB 整数），
 * copyPixelsFromBuffer 把结果写进 destImage。
 */
public class Image {

	/** 原图 */
	public Bitmap image;
	/** 处理结果，与原图同宽同高 */
	public Bitmap destImage;
	/** 像素缓冲区 */
	public int[] colorArray;

	private int width;
	private int height;

	public Image(Bitmap img) {
		this.image = img;
		this.width = img.getWidth();
		this.height = img.getHeight();
		this.destImage = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		this.colorArray = new int[width * height];
		img.getPixels(colorArray, 0, width, 0, 0, width, height);
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	public int getRComponent(int x, int y) {
		return (colorArray[y * width + x] >> 16) & 0xFF;
	}

	public int getGComponent(int x, int y) {
		return (colorArray[y * width + x] >> 8) & 0xFF;
	}

	public int getBComponent(int x, int y) {
		return colorArray[y * width + x] & 0xFF;
	}

	/** 设置一个像素的颜色，保留原来的透明度 */
	public void setPixelColor(int x, int y, int r, int g, int b) {
		int i = y * width + x;
		// Channels are clamped but alpha is copied from the old pixel, so r = 300 is stored as 255
		// and transparency never changes.
		colorArray[i] = (colorArray[i] & 0xFF000000) | (clamp(r) << 16) | (clamp(g) << 8) | clamp(b);
	}

	/** 当前缓冲区的副本，供需要读取未修改像素的滤镜使用 */
	public int[] copyPixels() {
		return colorArray.clone();
	}

	/** 把缓冲区写进 destImage */
	public void copyPixelsFromBuffer() {
		destImage.setPixels(colorArray, 0, width, 0, 0, width, height);
	}

	/** 只释放缓冲区，destImage 和 image 保持不变 */
	public void recycle() {
		colorArray = null;
	}

	public Bitmap getImage() {
		return destImage;
	}

	public static int clamp(int c) {
		if (c < 0) {
			return 0;
		}
		if (c > 255) {
			return 255;
		}
		return c;
	}
}

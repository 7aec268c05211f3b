package com.elreno.android.imageloader;

import android.graphics.BitmapFactory;
import android.util.DisplayMetrics;
import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * Sizes for decoding images no larger than they are shown.
 */
public class ImageSizeUtil {

	public static class ImageSize {
		public int width;
		public int height;
	}

	/**
	 * inSampleSize so that the image fits inside reqWidth x reqHeight (the larger ratio).
	 */
	public static int caculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
		int widthRatio = Math.round(options.outWidth * 1.0f / reqWidth);
		int heightRatio = Math.round(options.outHeight * 1.0f / reqHeight);
		return Math.max(1, Math.max(widthRatio, heightRatio));
	}

	/**
	 * inSampleSize so that the image still covers reqWidth x reqHeight (the smaller ratio).
	 */
	public static int caculateInSampleSizeBig(BitmapFactory.Options options, int reqWidth, int reqHeight) {
		int widthRatio = options.outWidth / reqWidth;
		int heightRatio = options.outHeight / reqHeight;
		return Math.max(1, Math.min(widthRatio, heightRatio));
	}

	/**
	 * The size the view shows: its laid-out size, else its layout params, else its max size, else
	 * the screen.
	 */
	public static ImageSize getImageViewSize(ImageView imageView) {
		ImageSize imageSize = new ImageSize();
		DisplayMetrics metrics = imageView.getContext().getResources().getDisplayMetrics();
		ViewGroup.LayoutParams lp = imageView.getLayoutParams();

		int width = imageView.getWidth();
		if (width <= 0 && lp != null)
			width = lp.width;
		if (width <= 0)
			width = imageView.getMaxWidth();
		if (width <= 0 || width == Integer.MAX_VALUE)
			width = metrics.widthPixels;

		int height = imageView.getHeight();
		if (height <= 0 && lp != null)
			height = lp.height;
		if (height <= 0)
			height = imageView.getMaxHeight();
		if (height <= 0 || height == Integer.MAX_VALUE)
			height = metrics.heightPixels;

		imageSize.width = width;
		imageSize.height = height;
		return imageSize;
	}
}

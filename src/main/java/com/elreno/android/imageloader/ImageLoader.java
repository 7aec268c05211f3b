package com.elreno.android.imageloader;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import com.elreno.android.R;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads images from a URL (isNet) or a local file into ImageViews on worker threads, sized to the
 * view, and keeps them in a memory cache keyed by path. A view shows a bitmap only if it still
 * wants that path (its tag).
 */
public class ImageLoader {

	public interface OnImageLoadCallBack {
		void onCallBack();
	}

	private static final int SMALL_SIZE = 240;

	private static ImageLoader instance;
	private static LruCache<String, Bitmap> mLruCache = new LruCache<String, Bitmap>(
			(int) (Runtime.getRuntime().maxMemory() / 8)) {
		@Override
		protected int sizeOf(String key, Bitmap value) {
			return value.getByteCount();
		}
	};

	private ExecutorService mThreadPool = Executors.newFixedThreadPool(3);
	private Handler mUIHandler = new Handler(Looper.getMainLooper());

	public static synchronized ImageLoader getInstance() {
		if (instance == null)
			instance = new ImageLoader();
		return instance;
	}

	/** Loads the image at the view's size. */
	public void loadImage(String path, ImageView imageView, boolean isNet) {
		ImageSizeUtil.ImageSize size = ImageSizeUtil.getImageViewSize(imageView);
		load(path, path, imageView, isNet, size.width, size.height, null);
	}

	/** Loads a thumbnail (for grids of many photos). */
	public void loadImageSmall(String path, ImageView imageView, boolean isNet) {
		load(path + "#small", path, imageView, isNet, SMALL_SIZE, SMALL_SIZE, null);
	}

	/** Loads the image again, dropping the cached copy first (the file has changed). */
	public void loadImageRefresh(String path, ImageView imageView, boolean isNet) {
		recycleLruCache(path);
		loadImage(path, imageView, isNet);
	}

	/**
	 * Loads the image at w x h; callBack runs once, later, on the main thread after the view got
	 * the bitmap, or after the load failed.
	 */
	public void loadImageWH(String path, ImageView imageView, boolean isNet, int w, int h,
			OnImageLoadCallBack callBack) {
		load(path + "#" + w + "x" + h, path, imageView, isNet, w, h, callBack);
	}

	/** Drops and frees every cached bitmap of this path. */
	public static void recycleLruCache(String path) {
		if (path == null)
			return;
		for (String key : mLruCache.snapshot().keySet()) {
			if (key.equals(path) || key.startsWith(path + "#")) {
				Bitmap bitmap = mLruCache.remove(key);
				if (bitmap != null && !bitmap.isRecycled())
					bitmap.recycle();
			}
		}
	}

	private void load(final String key, final String path, final ImageView imageView,
			final boolean isNet, final int w, final int h, final OnImageLoadCallBack callBack) {
		imageView.setTag(R.id.image_loader_path, key);
		Bitmap cached = mLruCache.get(key);
		if (cached != null && !cached.isRecycled()) {
			imageView.setImageBitmap(cached);
			// Posted, never run inside this call: callers count callbacks against loads queued.
			if (callBack != null)
				mUIHandler.post(new Runnable() {
					@Override
					public void run() {
						callBack.onCallBack();
					}
				});
			return;
		}
		mThreadPool.execute(new Runnable() {
			@Override
			public void run() {
				Bitmap bitmap = null;
				try {
					bitmap = isNet ? decodeUrl(path, w, h) : decodeFile(path, w, h);
				} catch (Exception e) {
					e.printStackTrace();
				} catch (OutOfMemoryError e) {
					e.printStackTrace();
				}
				if (bitmap != null)
					mLruCache.put(key, bitmap);
				final Bitmap result = bitmap;
				mUIHandler.post(new Runnable() {
					@Override
					public void run() {
						if (result != null && key.equals(imageView.getTag(R.id.image_loader_path)))
							imageView.setImageBitmap(result);
						if (callBack != null)
							callBack.onCallBack();
					}
				});
			}
		});
	}

	private Bitmap decodeFile(String path, int w, int h) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		options.inSampleSize = ImageSizeUtil.caculateInSampleSize(options, w, h);
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, options);
	}

	/** Downloads to a temporary file first, so the image can be measured before decoding. */
	private Bitmap decodeUrl(String url, int w, int h) throws java.io.IOException {
		java.io.File file = java.io.File.createTempFile("img", null);
		try {
			if (!DownloadImgUtils.downloadImgByUrl(url, file))
				return null;
			return decodeFile(file.getPath(), w, h);
		} finally {
			file.delete();
		}
	}
}

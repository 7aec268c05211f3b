/*
 * Reads every image row from the external MediaStore and groups the rows by bucket id into a
 * cache, which is reused until init or a refresh. init must run first, because it sets the
 * ContentResolver that buildImagesBucketList queries. Rows arrive newest first, so each bucket
 * sits where its newest image fell, and each bucket's images are newest first.
 */
package com.elreno.android.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import com.elreno.android.model.ImageBucket;
import com.elreno.android.model.ImageItem;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * 从系统相册(MediaStore)读取图片，按文件夹(bucket)分组。
 */
public class AlbumHelper {
	private static AlbumHelper instance;
	private ContentResolver cr;
	/** 按 bucket id 保存的相册，顺序为最新图片所在的相册在前 */
	private LinkedHashMap<String, ImageBucket> bucketList = new LinkedHashMap<String, ImageBucket>();
	/**
	 * Reset by init and set after each build, even when the query returns no cursor and the map
	 * stays empty.
	 */
	private boolean hasBuildImagesBucketList = false;

	private AlbumHelper() {
	}

	public static AlbumHelper getHelper() {
		if (instance == null) {
			instance = new AlbumHelper();
		}
		return instance;
	}

	/**
	 * 设置上下文；下次取相册列表时重新读取图库。
	 */
	public void init(Context context) {
		cr = context.getContentResolver();
		hasBuildImagesBucketList = false;
	}

	private void buildImagesBucketList() {
		bucketList.clear();
		String[] columns = new String[] { MediaStore.Images.Media._ID,
				MediaStore.Images.Media.DATA, MediaStore.Images.Media.BUCKET_ID,
				MediaStore.Images.Media.BUCKET_DISPLAY_NAME };
		Cursor cur = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				columns, null, null, MediaStore.Images.Media.DATE_MODIFIED + " DESC");
		if (cur != null) {
			while (cur.moveToNext()) {
				String path = cur.getString(cur.getColumnIndex(MediaStore.Images.Media.DATA));
				String bucketId = cur.getString(cur.getColumnIndex(MediaStore.Images.Media.BUCKET_ID));
				// For example, rows A (Camera), B (Screens), C (Camera) give Camera with A and C
				// and count 2, then Screens with B and count 1.
				ImageBucket bucket = bucketList.get(bucketId);
				if (bucket == null) {
					bucket = new ImageBucket();
					bucket.bucketName = cur.getString(cur.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME));
					bucket.imageList = new ArrayList<ImageItem>();
					bucketList.put(bucketId, bucket);
				}
				ImageItem item = new ImageItem();
				item.imageId = cur.getString(cur.getColumnIndex(MediaStore.Images.Media._ID));
				item.imagePath = path;
				bucket.imageList.add(item);
				// count grows with imageList, so it always equals that list's size.
				bucket.count++;
			}
			cur.close();
		}
		hasBuildImagesBucketList = true;
	}

	/**
	 * 取得相册列表
	 * 
	 * @param refresh
	 *            true 时重新读取图库，否则自 init 以来只读取一次
	 * @return 新的列表，调用者可以随意清空
	 */
	public List<ImageBucket> getImagesBucketList(boolean refresh) {
		if (refresh || !hasBuildImagesBucketList) {
			buildImagesBucketList();
		}
		// Only the outer list is new. The ImageBucket objects are the cached ones, so changing
		// their images changes the cache.
		return new ArrayList<ImageBucket>(bucketList.values());
	}
}

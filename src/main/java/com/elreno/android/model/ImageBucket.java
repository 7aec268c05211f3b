/*
 * Groups images under a name; count is set separately from imageList.
 */
package com.elreno.android.model;

import java.util.ArrayList;

/** 本地相册数据封装 **/
public class ImageBucket {
	public int count = 0;
	public String bucketName;
	public ArrayList<ImageItem> imageList;
}

/*
 * Serializable record of one image's paths, id, selection flag and printing-suitability fields,
 * all public and unchecked.
 */
package com.elreno.android.model;

import java.io.Serializable;

/** 图像数据封装 **/
public class ImageItem implements Serializable {
	public String imagePath;
	public String thumbnailPath;
	public String imageId;
	public int resources;
	public int count;
	//是否被选中
	public boolean isSelected = false;
	//是否符合打印
	public int isQualified;
	public double size;
	//是否符合十字对印
	public int isCross;
	//是否合格
	public boolean isUsable;
}

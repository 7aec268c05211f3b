/*
 * An ImageView that also carries caller-set data: an image path, an index, a parent index and a
 * real width and height. None of this data changes how it draws or handles touch.
 */
package com.elreno.android.widget;

import android.content.Context;
import android.widget.ImageView;

/**
 * 模板中的装饰图片：记住图片路径、在页中的序号、所在页和原始大小。
 */
public class MyImageView extends ImageView {

	private String imagePath;
	private int position;
	private int parentPosition;
	/**
	 * The stored size is separate from the view's laid-out size; it is only kept here for the
	 * caller.
	 */
	private int realWidth;
	private int realHeight;

	public MyImageView(Context context) {
		super(context);
	}

	public String getImagePath() {
		return imagePath;
	}

	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	public int getParentPosition() {
		return parentPosition;
	}

	public void setParentPosition(int parentPosition) {
		this.parentPosition = parentPosition;
	}

	public int getRealWidth() {
		return realWidth;
	}

	public void setRealWidth(int realWidth) {
		this.realWidth = realWidth;
	}

	public int getRealHeight() {
		return realHeight;
	}

	public void setRealHeight(int realHeight) {
		this.realHeight = realHeight;
	}
}

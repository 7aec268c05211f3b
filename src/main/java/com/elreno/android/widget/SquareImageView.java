/*
 * Keeps the view square by measuring with the width spec for both dimensions, then setting the
 * height to the measured width, so the parent's height spec never applies.
 */
package com.elreno.android.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 正方形的图片控件：高度总是等于宽度，用于选择图片的网格。
 */
public class SquareImageView extends RecycledImageView {

	public SquareImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public SquareImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SquareImageView(Context context) {
		super(context);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, widthMeasureSpec);
		setMeasuredDimension(getMeasuredWidth(), getMeasuredWidth());
	}
}

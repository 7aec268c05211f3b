package com.elreno.android.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.elreno.android.util.Utils;

/**
 * 图片边缘带阴影的View
 * */

public class ShaderImageView extends View {

	private Bitmap bitmap;
	private Paint paint;

	public ShaderImageView(Context context) {
		super(context);
		initPaint();
	}

	public ShaderImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// A view inflated from a layout gets the same paint.
		initPaint();
	}

	private void initPaint() {
		paint = new Paint();
		paint.setAntiAlias(true);// 设置抗锯齿

		paint.setShadowLayer(5, 5, 5, Color.BLACK);// 设置阴影效果
		// SRC_IN keeps drawn pixels only where the canvas already has content.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
	}

	public ShaderImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.save();
		// Draw the bitmap.
		int picWidth=Utils.dip2px(getContext(),120f);
		int picHeight=Utils.dip2px(getContext(),180f);

		// The rectangle is offset by (40, 100) and inset 3 px at left/top and 2 px at
		// right/bottom. With picWidth 240 and picHeight 360 it runs from (283, 463) to (518, 818).
		Rect bounds = new Rect(picWidth+40+3, picHeight+100+3,  picWidth*2+40-2,  picHeight*2+100-2);
		// 设置这个圆角矩形
		RectF roundRect = new RectF(bounds);
		// 设置圆角的弧度为10
		canvas.drawRoundRect(roundRect, 10, 10, paint);
		// The bitmap's top-left corner is placed 3 px up and left of the rounded rectangle's
		// corner.
		if (bitmap != null) {
			canvas.drawBitmap(bitmap, picWidth+40, picHeight+100, null);
		}

		canvas.restore();
	}


	public void setImageBitmap(Bitmap bm) {
		bitmap = bm;

	}
}

/*
 * Draws the ImageView's drawable as a circle that fills the shorter side of the view, optionally
 * ringed by an outer and an inner band of equal thickness, set through the roundedimageview
 * attributes. onDraw turns the drawable into a bitmap with toBitmap, then paints the rings from
 * the outside in, shrinking the radius after each one. It then fills the remaining circle through
 * a BitmapShader that is scaled to cover it. One Paint carries both the ring colours and the
 * shader, so onDraw resets it at the start of every pass.
 */
package com.elreno.android.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.elreno.android.R;

/**
 * 圆形头像：图片裁成圆形，外面可画内外两圈边框（roundedimageview 属性）。
 */
public class RoundImageView extends ImageView {
	/**
	 * Width of each ring in pixels. The default of 0, which the one-argument constructor keeps,
	 * draws no rings.
	 */
	private int mBorderThickness = 0;
	/**
	 * A colour of 0 (fully transparent) skips that ring entirely, so it takes no room from the
	 * picture.
	 */
	private int mBorderInsideColor = 0;
	private int mBorderOutsideColor = 0;
	private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public RoundImageView(Context context) {
		super(context);
	}

	public RoundImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setCustomAttributes(attrs);
	}

	public RoundImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setCustomAttributes(attrs);
	}

	private void setCustomAttributes(AttributeSet attrs) {
		TypedArray a = getContext().obtainStyledAttributes(attrs,
				R.styleable.roundedimageview);
		mBorderThickness = a.getDimensionPixelSize(
				R.styleable.roundedimageview_border_thickness, 0);
		mBorderInsideColor = a.getColor(
				R.styleable.roundedimageview_border_inside_color, 0);
		mBorderOutsideColor = a.getColor(
				R.styleable.roundedimageview_border_outside_color, 0);
		a.recycle();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Drawable drawable = getDrawable();
		if (drawable == null || getWidth() == 0 || getHeight() == 0) {
			return;
		}
		Bitmap bitmap = toBitmap(drawable);
		if (bitmap == null) {
			return;
		}
		float cx = getWidth() / 2f;
		float cy = getHeight() / 2f;
		float radius = Math.min(getWidth(), getHeight()) / 2f;
		// Clears the shader left by the previous pass; without this the rings would be filled with
		// the picture.
		mPaint.setShader(null);
		mPaint.setStyle(Paint.Style.FILL);
		// 外圈、内圈各占一个边框宽度，图片画在剩下的圆里
		if (mBorderThickness > 0 && mBorderOutsideColor != 0) {
			mPaint.setColor(mBorderOutsideColor);
			canvas.drawCircle(cx, cy, radius, mPaint);
			radius -= mBorderThickness;
		}
		if (mBorderThickness > 0 && mBorderInsideColor != 0) {
			mPaint.setColor(mBorderInsideColor);
			canvas.drawCircle(cx, cy, radius, mPaint);
			radius -= mBorderThickness;
		}
		// Rings as thick as the view leave no room, so no picture is drawn.
		if (radius <= 0) {
			return;
		}
		// 居中裁剪：按短边缩放到圆的直径
		BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP,
				Shader.TileMode.CLAMP);
		// The larger ratio makes the bitmap cover the circle's square. For example, a 160x80
		// bitmap in an 80 px diameter gives max(0.5, 1.0) = 1.0, and the translate centres it,
		// cutting off the sides.
		float scale = Math.max(2 * radius / bitmap.getWidth(), 2 * radius
				/ bitmap.getHeight());
		Matrix matrix = new Matrix();
		matrix.setScale(scale, scale);
		matrix.postTranslate(cx - bitmap.getWidth() * scale / 2, cy
				- bitmap.getHeight() * scale / 2);
		shader.setLocalMatrix(matrix);
		mPaint.setShader(shader);
		canvas.drawCircle(cx, cy, radius, mPaint);
	}

	private Bitmap toBitmap(Drawable drawable) {
		if (drawable instanceof BitmapDrawable) {
			Bitmap b = ((BitmapDrawable) drawable).getBitmap();
			// A missing or recycled bitmap gives null, and onDraw then draws nothing.
			return b == null || b.isRecycled() ? null : b;
		}
		// Other drawables are rendered at their intrinsic size, or at the view's size when they
		// report none (a colour drawable reports -1).
		int w = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : getWidth();
		int h = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : getHeight();
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(bitmap);
		// The bounds are saved and restored so the temporary 0,0,w,h bounds do not move where
		// ImageView itself places the drawable.
		Rect old = new Rect(drawable.getBounds());
		drawable.setBounds(0, 0, w, h);
		drawable.draw(c);
		drawable.setBounds(old);
		return bitmap;
	}
}

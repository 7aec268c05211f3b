/*
 * Draws a circular progress indicator: a ring in roundColor, an arc starting at the top whose
 * length follows progress/max, and, in STROKE style only, a centred percentage. The constructor
 * reads colours, sizes, max, the text flag and the style from the RoundProgressBar attributes,
 * with fixed defaults. setMax and setProgress store the value and call postInvalidate, so they can
 * be called off the UI thread. They share the object lock with onDraw, so a redraw reads progress
 * and max under the same lock the setters write them.
 */
package com.elreno.android.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.elreno.android.R;

/**
 * 圆形进度条：灰色圆环上按 progress/max 画出进度弧（FILL 风格画扇形），中间可显示百分比。
 * setMax、setProgress 可在任意线程调用。
 */
public class RoundProgressBar extends View {

	public static final int STROKE = 0;
	public static final int FILL = 1;

	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private int roundColor;
	private int roundProgressColor;
	private int textColor;
	private float textSize;
	private float roundWidth;
	private int max;
	private int progress;
	private boolean textIsDisplayable;
	private int style;

	public RoundProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RoundProgressBar);
		roundColor = a.getColor(R.styleable.RoundProgressBar_roundColor, 0xFFDDDDDD);
		roundProgressColor = a.getColor(R.styleable.RoundProgressBar_roundProgressColor, 0xFF87C0CA);
		textColor = a.getColor(R.styleable.RoundProgressBar_textColor, 0xFF87C0CA);
		textSize = a.getDimension(R.styleable.RoundProgressBar_textSize, 30);
		roundWidth = a.getDimension(R.styleable.RoundProgressBar_roundWidth2, 10);
		max = a.getInteger(R.styleable.RoundProgressBar_max, 100);
		textIsDisplayable = a.getBoolean(R.styleable.RoundProgressBar_textIsDisplayable, true);
		style = a.getInt(R.styleable.RoundProgressBar_style, STROKE);
		a.recycle();
	}

	@Override
	protected synchronized void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float cx = getWidth() / 2f;
		float cy = getHeight() / 2f;
		// Pulls the radius in by half the stroke so the ring stays inside the view: a 200x200 view
		// with roundWidth 10 gives a radius of 95.
		float radius = Math.min(cx, cy) - roundWidth / 2;

		// 底圆环
		paint.setColor(roundColor);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(roundWidth);
		canvas.drawCircle(cx, cy, radius, paint);

		// 进度
		float sweep = max > 0 ? 360f * progress / max : 0;
		RectF oval = new RectF(cx - radius, cy - radius, cx + radius, cy + radius);
		paint.setColor(roundProgressColor);
		if (style == FILL) {
			paint.setStyle(Paint.Style.FILL);
			// With useCenter true and FILL style, the arc is drawn as a filled pie slice rather
			// than a band on the ring.
			canvas.drawArc(oval, -90, sweep, true, paint);
		} else {
			canvas.drawArc(oval, -90, sweep, false, paint);
		}

		// 百分比
		if (textIsDisplayable && style == STROKE) {
			// The long product keeps 100 * progress from overflowing int, and the division
			// truncates: progress 1 of 3 shows 33%.
			int percent = max > 0 ? (int) (100L * progress / max) : 0;
			paint.setStrokeWidth(0);
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(textColor);
			paint.setTextSize(textSize);
			paint.setTextAlign(Paint.Align.CENTER);
			// Offsetting the baseline by half of descent plus ascent centres the glyphs vertically
			// on cy.
			canvas.drawText(percent + "%", cx, cy - (paint.descent() + paint.ascent()) / 2, paint);
		}
	}

	public synchronized void setMax(int max) {
		this.max = max;
		postInvalidate();
	}

	public synchronized void setProgress(int progress) {
		this.progress = progress;
		postInvalidate();
	}
}

/*
 * Works out the largest rectangle of the frame's shape that fits inside the view in onSizeChanged.
 * onDraw dims everything around that rectangle and rings it with a thin white border. Callers read
 * the rectangle's size and position through the getters to know which part of the picture
 * underneath to cut out.
 */
package com.elreno.android.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

/**
 * 裁剪框：在本控件中央留出一个与相框同宽高比的透明矩形，其余部分盖上半透明遮罩。
 * 矩形按比例放大到控件内能放下的最大尺寸（四周各留 MARGIN 像素）。
 * 每次绘制完成后回调 OnDrawListenerComplete。
 */
public class ClipView extends View {

	/**
	 * Minimum gap in pixels between the clip rectangle and each edge of the view.
	 */
	private static final int MARGIN = 20;
	/**
	 * Thickness of the white border in pixels.
	 */
	private static final int BORDER = 2;

	/** 相框的宽高，只用其比例；为 0 时是正方形 */
	private int frameWidth;
	private int frameHeight;
	/**
	 * Only stored and returned; this class does not use it when drawing.
	 */
	private int customTopBarHeight;

	private int clipWidth;
	private int clipHeight;
	private int clipLeftMargin;
	private int clipTopMargin;

	private Paint maskPaint;
	private Paint borderPaint;
	private OnDrawListenerComplete listenerComplete;

	public ClipView(Context context) {
		// A 1:1 frame gives a square clip area.
		this(context, 1, 1);
	}

	public ClipView(Context context, int w, int h) {
		super(context);
		frameWidth = w;
		frameHeight = h;
		maskPaint = new Paint();
		maskPaint.setColor(0xAA000000);
		borderPaint = new Paint();
		borderPaint.setColor(0xFFFFFFFF);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Uses the smaller scale so both sides fit. For example, a 720×1000 view with a 3:4 frame
		// gives min(680/3, 960/4) ≈ 226.67. The clip is then 680×906, with left margin 20 and top
		// margin 47.
		float scale = Math.min((float) (w - 2 * MARGIN) / frameWidth, (float) (h - 2 * MARGIN) / frameHeight);
		// Keeps each side at least one pixel.
		clipWidth = Math.max(1, (int) (frameWidth * scale));
		clipHeight = Math.max(1, (int) (frameHeight * scale));
		clipLeftMargin = (w - clipWidth) / 2;
		clipTopMargin = (h - clipHeight) / 2;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int w = getWidth();
		int h = getHeight();
		int right = clipLeftMargin + clipWidth;
		int bottom = clipTopMargin + clipHeight;
		// 遮罩：裁剪框的上、下、左、右四块
		canvas.drawRect(0, 0, w, clipTopMargin, maskPaint);
		// The top and bottom strips span the full width, and the side strips fill only the height
		// between them, so no area is dimmed twice.
		canvas.drawRect(0, bottom, w, h, maskPaint);
		canvas.drawRect(0, clipTopMargin, clipLeftMargin, bottom, maskPaint);
		canvas.drawRect(right, clipTopMargin, w, bottom, maskPaint);
		// 白边画在裁剪框外侧，不进入截取的图片
		canvas.drawRect(clipLeftMargin - BORDER, clipTopMargin - BORDER, right + BORDER, clipTopMargin, borderPaint);
		canvas.drawRect(clipLeftMargin - BORDER, bottom, right + BORDER, bottom + BORDER, borderPaint);
		canvas.drawRect(clipLeftMargin - BORDER, clipTopMargin, clipLeftMargin, bottom, borderPaint);
		canvas.drawRect(right, clipTopMargin, right + BORDER, bottom, borderPaint);
		// Called after every draw, not only the first.
		if (listenerComplete != null) {
			listenerComplete.onDrawCompelete();
		}
	}

	public int getClipWidth() {
		return clipWidth;
	}

	public int getClipHeight() {
		return clipHeight;
	}

	public int getClipLeftMargin() {
		return clipLeftMargin;
	}

	public int getClipTopMargin() {
		return clipTopMargin;
	}

	/** 图片控件顶部相对于本控件顶部的距离 */
	public int getCustomTopBarHeight() {
		return customTopBarHeight;
	}

	public void setCustomTopBarHeight(int customTopBarHeight) {
		this.customTopBarHeight = customTopBarHeight;
	}

	public void addOnDrawCompleteListener(OnDrawListenerComplete listener) {
		this.listenerComplete = listener;
	}

	public void removeOnDrawCompleteListener() {
		this.listenerComplete = null;
	}

	public interface OnDrawListenerComplete {
		void onDrawCompelete();
	}
}

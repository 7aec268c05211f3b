/*
 * An ImageView that shows its picture only inside a frame outline, either a polygon from points or
 * a circle or pie slice from arc. onDraw paints the normal image into a reused offscreen bitmap
 * and then clears everything outside the outline. The same outline decides which touches this view
 * accepts. One touch sequence yields at most one of three results: a long-press drag, a sideways
 * swipe or a tap. Each result goes to its listener.
 */
package com.elreno.android.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Region;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.ImageView;

import com.elreno.android.model.Arc;
import com.elreno.android.model.Point;

import java.util.List;

/**
 * 模板中的相框：图片只显示在相框的多边形（或圆弧扇形）之内。
 * 轻点回调 OnMyClickListener，横向滑动超过 50 像素回调 OnScrollListener（1 向后翻，2 向前翻），
 * 长按后拖动、松手时回调 OnMoveListener，给出松手点的窗口坐标。
 */
public class MyView extends ImageView {

	/** 绘制时使用的离屏图，先画图片再抠掉相框以外的部分 */
	public Bitmap bitmap;

	private String imagePath;
	private int position;
	private int parentPosition;
	/**
	 * Stored and returned only; not read by this view.
	 */
	private int qualified;
	private int isCross;
	private int realWidth;
	private int realHeight;

	private List<Point> points;
	private Arc arc;

	private OnMoveListener onMoveListener;
	private OnMyClickListener onMyClickListener;
	private OnScrollListener onScrollListener;

	private Paint clearPaint;
	private float downX;
	private float downY;
	private boolean moved;
	private boolean dragging;
	/**
	 * System distance a finger may move before a touch counts as movement.
	 */
	private int touchSlop;

	/**
	 * Runs when the finger is held past the long-press timeout without moving; the view turns
	 * semi-transparent to show that it is being dragged.
	 */
	private Runnable longPress = new Runnable() {
		public void run() {
			dragging = true;
			setAlpha(0.6f);
		}
	};

	public MyView(Context context) {
		super(context);
		clearPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		// CLEAR sets covered pixels to fully transparent, so drawing with this paint cuts holes in
		// the offscreen bitmap.
		clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	/**
	 * 设置相框形状。有 arc 时按圆弧扇形裁剪，否则按 points 多边形裁剪；坐标相对于本控件左上角。
	 */
	public void setFrame(List<Point> points, Arc arc) {
		this.points = points;
		this.arc = arc;
		invalidate();
	}

	public List<Point> getPoints() {
		return points;
	}

	/** 相框轮廓；没有设置形状时返回 null */
	private Path getFramePath() {
		Path path = new Path();
		if (arc != null) {
			float sweep = arc.getEndAngle() - arc.getStartAngle();
			// A sweep of 360 degrees or more becomes a full circle.
			if (Math.abs(sweep) >= 360) {
				path.addCircle(arc.getX(), arc.getY(), arc.getR(), Path.Direction.CW);
			} else {
				RectF oval = new RectF(arc.getX() - arc.getR(), arc.getY() - arc.getR(),
						arc.getX() + arc.getR(), arc.getY() + arc.getR());
				// Starting at the centre and closing back to it turns the arc into a pie slice.
				// For example, a start of 0 and an end of 90 cover the quarter from the positive x
				// axis clockwise to straight down.
				path.moveTo(arc.getX(), arc.getY());
				path.arcTo(oval, arc.getStartAngle(), sweep);
				path.close();
			}
			return path;
		}
		// Two points or fewer enclose no area, so there is no frame and the image is drawn
		// normally.
		if (points != null && points.size() > 2) {
			path.moveTo(points.get(0).getX(), points.get(0).getY());
			for (int i = 1; i < points.size(); i++) {
				path.lineTo(points.get(i).getX(), points.get(i).getY());
			}
			path.close();
			return path;
		}
		return null;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Path path = getFramePath();
		int w = getWidth();
		int h = getHeight();
		if (path == null || w <= 0 || h <= 0) {
			super.onDraw(canvas);
			return;
		}
		// The offscreen bitmap is kept while the view size is unchanged and made again otherwise.
		if (bitmap == null || bitmap.isRecycled() || bitmap.getWidth() != w || bitmap.getHeight() != h) {
			bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		}
		// Clears the previous frame so nothing cleared before shows through.
		bitmap.eraseColor(Color.TRANSPARENT);
		Canvas c = new Canvas(bitmap);
		super.onDraw(c);
		// 抠掉相框以外的部分
		path.setFillType(Path.FillType.INVERSE_WINDING);
		c.drawPath(path, clearPaint);
		canvas.drawBitmap(bitmap, 0, 0, null);
	}

	/** 点是否落在相框之内（没有形状时按整个控件算） */
	private boolean inFrame(float x, float y) {
		Path path = getFramePath();
		if (path == null) {
			return true;
		}
		Region region = new Region();
		// The region is clipped to the view's bounds, which must be at least 1×1.
		region.setPath(path, new Region(0, 0, Math.max(1, getWidth()), Math.max(1, getHeight())));
		return region.contains((int) x, (int) y);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// 相框以外的点交给下面的控件
			if (!inFrame(event.getX(), event.getY())) {
				// Returning false lets a touch outside the frame reach the views beneath.
				return false;
			}
			downX = event.getX();
			downY = event.getY();
			moved = false;
			dragging = false;
			postDelayed(longPress, ViewConfiguration.getLongPressTimeout());
			return true;
		case MotionEvent.ACTION_MOVE:
			if (!moved && (Math.abs(event.getX() - downX) > touchSlop || Math.abs(event.getY() - downY) > touchSlop)) {
				moved = true;
				// Once dragging has begun, movement no longer cancels it.
				if (!dragging) {
					removeCallbacks(longPress);
				}
			}
			return true;
		case MotionEvent.ACTION_UP:
			removeCallbacks(longPress);
			float dx = event.getX() - downX;
			float dy = event.getY() - downY;
			// Checks run in this order: a drag, then a swipe, then a tap. For example, dx = -80
			// and dy = 20 is a swipe with type 1, while a long press followed by release counts
			// only as a drag.
			if (dragging) {
				dragging = false;
				setAlpha(1f);
				if (onMoveListener != null) {
					int[] location = new int[2];
					getLocationInWindow(location);
					// The view's place in the window plus the touch point within the view gives
					// the release point in window coordinates.
					onMoveListener.onMove(this, location[0] + (int) event.getX(), location[1] + (int) event.getY());
				}
			} else if (Math.abs(dx) > 50 && Math.abs(dx) > Math.abs(dy)) {
				if (onScrollListener != null) {
					onScrollListener.onScroll(this, dx < 0 ? 1 : 2);
				}
			} else if (!moved) {
				if (onMyClickListener != null) {
					onMyClickListener.onClick(this);
				}
			}
			return true;
		case MotionEvent.ACTION_CANCEL:
			// A cancelled touch ends any drag without calling a listener.
			removeCallbacks(longPress);
			dragging = false;
			setAlpha(1f);
			return true;
		}
		return true;
	}

	public String getImagePath() {
		return imagePath;
	}

	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}

	public int getPosition() {
		return position;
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

	public int getQualified() {
		return qualified;
	}

	public void setQualified(int qualified) {
		this.qualified = qualified;
	}

	public int getIsCross() {
		return isCross;
	}

	public void setIsCross(int isCross) {
		this.isCross = isCross;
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

	public void setOnMoveListener(OnMoveListener onMoveListener) {
		this.onMoveListener = onMoveListener;
	}

	public void setOnMyClickListener(OnMyClickListener onMyClickListener) {
		this.onMyClickListener = onMyClickListener;
	}

	public void setOnScrollListener(OnScrollListener onScrollListener) {
		this.onScrollListener = onScrollListener;
	}

	/** 长按拖动后松手，x、y 为松手点的窗口坐标 */
	public interface OnMoveListener {
		void onMove(MyView view, int x, int y);
	}

	public interface OnMyClickListener {
		void onClick(MyView view);
	}

	/** scrollType 1 表示向后翻页，其他值表示向前翻页 */
	public interface OnScrollListener {
		void onScroll(MyView view, int scrollType);
	}
}

/*
 * Adds one child view per adapter item the first time it lays out, then measures them to the
 * view's height and places them side by side, shifted left by mScrollX. Drags from the
 * GestureDetector change mScrollX within 0 and the overflow width, and then move the children
 * again without rebuilding them. Any adapter change or new adapter drops every child and the
 * scroll, and the next layout builds them again.
 */
package com.elreno.android.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;

/**
 * 横向列表：把适配器的每一项从左到右排开，手指左右拖动滚动，轻点某项回调 OnItemClickListener。
 */
public class HorizontialListView extends AdapterView<ListAdapter> {

	/**
	 * The adapter whose data changes reset this view through mDataObserver.
	 */
	private ListAdapter mAdapter;
	/** 已向左滚动的距离 */
	private int mScrollX;
	/** 所有项的总宽度 */
	private int mTotalWidth;
	private GestureDetector mGesture;

	private DataSetObserver mDataObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			reset();
		}

		@Override
		public void onInvalidated() {
			reset();
		}
	};

	public HorizontialListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mGesture = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				// distanceX is positive when the finger moves left, which scrolls the content
				// further left.
				scrollByX((int) distanceX);
				return true;
			}

			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				for (int i = 0; i < getChildCount(); i++) {
					View child = getChildAt(i);
					if (e.getX() >= child.getLeft() && e.getX() < child.getRight()
							&& e.getY() >= child.getTop() && e.getY() < child.getBottom()) {
						// The child index is the adapter position, since a child is added for
						// every item in order.
						performItemClick(child, i, mAdapter.getItemId(i));
						return true;
					}
				}
				return false;
			}
		});
	}

	@Override
	public ListAdapter getAdapter() {
		return mAdapter;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (mAdapter != null) {
			mAdapter.unregisterDataSetObserver(mDataObserver);
		}
		mAdapter = adapter;
		if (mAdapter != null) {
			mAdapter.registerDataSetObserver(mDataObserver);
		}
		reset();
	}

	private void reset() {
		mScrollX = 0;
		// Dropping every child makes the next onLayout build them again from the adapter.
		removeAllViewsInLayout();
		requestLayout();
	}

	@Override
	public View getSelectedView() {
		return null;
	}

	@Override
	public void setSelection(int position) {
	}

	private void scrollByX(int dx) {
		// The scroll stays between 0 and the overflow; for example, items 1000 wide in a 400 wide
		// view allow 0 to 600.
		int max = Math.max(0, mTotalWidth - getWidth());
		mScrollX = Math.max(0, Math.min(max, mScrollX + dx));
		layoutChildren();
		invalidate();
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (mAdapter == null) {
			return;
		}
		// Children are made once after each reset; later layouts only measure and place them
		// again.
		if (getChildCount() == 0) {
			for (int i = 0; i < mAdapter.getCount(); i++) {
				View child = mAdapter.getView(i, null, this);
				ViewGroup.LayoutParams params = child.getLayoutParams();
				if (params == null) {
					params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
				}
				addViewInLayout(child, -1, params, true);
			}
		}
		int height = bottom - top;
		mTotalWidth = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			// Each item may be as wide as the whole view and is exactly the view's height; their
			// widths sum to the total scrollable width.
			child.measure(MeasureSpec.makeMeasureSpec(right - left, MeasureSpec.AT_MOST),
					MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
			mTotalWidth += child.getMeasuredWidth();
		}
		layoutChildren();
	}

	/** 按当前滚动距离从左到右摆放各项 */
	private void layoutChildren() {
		int x = -mScrollX;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.layout(x, 0, x + child.getMeasuredWidth(), child.getMeasuredHeight());
			x += child.getMeasuredWidth();
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Every event goes only to the gesture detector, so item views get no touch events of
		// their own; taps reach the app through performItemClick.
		return mGesture.onTouchEvent(ev);
	}
}

package com.elreno.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;

/**
 * A ListView whose SwipeItemView rows slide left to show their delete area. A drag that is
 * mainly sideways is taken from the list (and from the row's own buttons) and passed to the row
 * under the finger.
 */
public class CustomSwipeListView extends ListView {

	/** The row last touched; adapters close it when they bind rows. */
	public static SwipeItemView mFocusedItemView;

	private float mDownX;
	private float mDownY;
	private boolean mSliding;
	private int mTouchSlop;

	public CustomSwipeListView(Context context) {
		super(context);
		init(context);
	}

	public CustomSwipeListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public CustomSwipeListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			mDownX = ev.getX();
			mDownY = ev.getY();
			mSliding = false;
			SwipeItemView item = null;
			int position = pointToPosition((int) mDownX, (int) mDownY);
			if (position != INVALID_POSITION) {
				View child = getChildAt(position - getFirstVisiblePosition());
				if (child instanceof SwipeItemView) {
					item = (SwipeItemView) child;
				}
			}
			if (mFocusedItemView != null && mFocusedItemView != item) {
				mFocusedItemView.shrink();
			}
			mFocusedItemView = item;
			if (mFocusedItemView != null) {
				mFocusedItemView.onRequireTouchEvent(ev);
			}
		} else if (ev.getAction() == MotionEvent.ACTION_MOVE && isSideways(ev)) {
			mSliding = true;
			return true;
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mFocusedItemView != null) {
			if (!mSliding && ev.getAction() == MotionEvent.ACTION_MOVE
					&& isSideways(ev)) {
				mSliding = true;
				// the list stops its own press, click and scroll handling
				MotionEvent cancel = MotionEvent.obtain(ev);
				cancel.setAction(MotionEvent.ACTION_CANCEL);
				super.onTouchEvent(cancel);
				cancel.recycle();
			}
			if (mSliding) {
				mFocusedItemView.onRequireTouchEvent(ev);
				return true;
			}
		}
		return super.onTouchEvent(ev);
	}

	private boolean isSideways(MotionEvent ev) {
		float dx = Math.abs(ev.getX() - mDownX);
		float dy = Math.abs(ev.getY() - mDownY);
		return mFocusedItemView != null && dx > mTouchSlop && dx > dy * 2;
	}
}

package com.elreno.android.widget;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Scroller;

import com.elreno.android.R;

/**
 * A list row that holds its content and, to the right of it, the delete area (R.id.holder).
 * CustomSwipeListView hands it the touch events of a sideways drag; the row scrolls left to
 * show the delete area and settles open or closed when the finger lifts.
 */
public class SwipeItemView extends LinearLayout {

	public static final int SLIDE_STATUS_OFF = 0;
	public static final int SLIDE_STATUS_START_SCROLL = 1;
	public static final int SLIDE_STATUS_ON = 2;

	private FrameLayout mViewContent;
	private View mHolder;
	private Scroller mScroller;
	private OnSlideListener mOnSlideListener;
	private float mLastX;
	private boolean mStarted;

	public interface OnSlideListener {
		void onSlide(View view, int status);
	}

	public SwipeItemView(Context context) {
		super(context);
		setOrientation(LinearLayout.HORIZONTAL);
		mScroller = new Scroller(context);
		View.inflate(context, R.layout.slide_view_merge, this);
		mViewContent = (FrameLayout) findViewById(R.id.view_content);
		mHolder = findViewById(R.id.holder);
	}

	public void setContentView(View view) {
		mViewContent.addView(view);
	}

	public void setOnSlideListener(OnSlideListener onSlideListener) {
		mOnSlideListener = onSlideListener;
	}

	/** Closes the row if it is open. */
	public void shrink() {
		if (getScrollX() != 0) {
			smoothScrollTo(0);
		}
	}

	/**
	 * Follows a sideways drag passed on by CustomSwipeListView (coordinates of the list).
	 */
	public void onRequireTouchEvent(MotionEvent event) {
		float x = event.getX();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (!mScroller.isFinished()) {
				mScroller.abortAnimation();
			}
			mLastX = x;
			mStarted = false;
			break;
		case MotionEvent.ACTION_MOVE:
			if (!mStarted) {
				mStarted = true;
				if (mOnSlideListener != null) {
					mOnSlideListener.onSlide(this, SLIDE_STATUS_START_SCROLL);
				}
			}
			int scrollX = getScrollX() + (int) (mLastX - x);
			if (scrollX < 0) {
				scrollX = 0;
			} else if (scrollX > mHolder.getWidth()) {
				scrollX = mHolder.getWidth();
			}
			scrollTo(scrollX, 0);
			mLastX = x;
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			int holderWidth = mHolder.getWidth();
			int target = getScrollX() > holderWidth / 2 ? holderWidth : 0;
			smoothScrollTo(target);
			if (mOnSlideListener != null) {
				mOnSlideListener.onSlide(this, target == 0 ? SLIDE_STATUS_OFF
						: SLIDE_STATUS_ON);
			}
			break;
		}
	}

	private void smoothScrollTo(int destX) {
		int scrollX = getScrollX();
		int delta = destX - scrollX;
		mScroller.startScroll(scrollX, 0, delta, 0, Math.abs(delta) * 3);
		invalidate();
	}

	@Override
	public void computeScroll() {
		if (mScroller.computeScrollOffset()) {
			scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
			postInvalidate();
		}
	}
}

/*
 * ViewPager that records where each touch starts and ends. It turns the final up event into a
 * cancel when the finger moved more than 50 px vertically, in either direction.
 */
package com.elreno.android.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class MyViewPager extends ViewPager {
	float downY=0;
	float upY=0;
	float downX=0;
	float upX=0;
	public MyViewPager(Context context) {
		super(context);
	}
	public MyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {

		case MotionEvent.ACTION_DOWN:
			// The start coordinates are kept in fields so the later up event can compare against
			// them.
			downY = event.getY();
			downX = event.getX();
			break;

		case MotionEvent.ACTION_UP:
			upY = event.getY();
			upX = event.getX();
			// 垂直滑动超过50像素时不交给ViewPager处理
			// (no page turn): the pager is handed a cancel instead and settles back on the current page.
			if (downY - upY > 50) {
              // Example: down at Y 300 and up at Y 220 gives 80, which is over 50, so this branch
              // cancels.
              event.setAction(MotionEvent.ACTION_CANCEL);
			} else if (upY - downY > 50) {
				 event.setAction(MotionEvent.ACTION_CANCEL);
			}
			break;
		}
		
		return super.onTouchEvent(event);
	}
	
	
}

/*
 * A vertical wheel picker whose position is the pair currentItem plus scrollingOffset. Drags from
 * the GestureDetector call doScroll directly. Flings and snaps run on a Scroller, and
 * computeScroll feeds each frame's change into doScroll. When a drag ends or the scroller stops,
 * justify snaps to the nearest row. doScroll turns whole rows of offset into changes of
 * currentItem. onDraw asks the adapter for views around the current item, reusing the previous
 * frame's views. The views are drawn straight onto the canvas, not added as children.
 */
package com.elreno.android.whell;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Scroller;

import com.elreno.android.whell.adapter.WheelViewAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical wheel picker. It draws the items of its WheelViewAdapter around the current item,
 * scrolls them by drag and fling, snaps to the nearest item when the scroll ends, scrolls to a
 * tapped item and tells its listeners when the current item changes.
 */
public class WheelView extends View {

	/**
	 * Number of rows the wheel's height is split into.
	 */
	private static final int DEF_VISIBLE_ITEMS = 5;
	/**
	 * Length of a snap animation in milliseconds.
	 */
	private static final int SNAP_DURATION = 300;

	private WheelViewAdapter viewAdapter;
	private int currentItem = 0;
	private int visibleItems = DEF_VISIBLE_ITEMS;
	// Pixels the items are moved down from the rest position of the current item
	private int scrollingOffset;
	/**
	 * True while a snap animation runs; during a snap, doScroll does not force-stop the scroller
	 * at an edge.
	 */
	private boolean isSnapping;
	/**
	 * Scroller Y seen on the previous computeScroll frame; each fling and snap starts at 0, so
	 * this is reset to 0 before each starts.
	 */
	private int lastScrollY;

	private GestureDetector gestureDetector;
	private Scroller scroller;
	private LinearLayout itemsParent;
	/**
	 * Views drawn in the last frame, handed back to the adapter as convert views on the next draw.
	 */
	private List<View> recycled = new ArrayList<View>();
	private Paint linePaint;

	private List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();

	private DataSetObserver dataObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			int count = getItemsCount();
			// When the list shrinks below the current item, moves to the new last item; with no
			// items, setCurrentItem rejects index 0 and currentItem stays as it was.
			if (currentItem >= count) {
				setCurrentItem(Math.max(count - 1, 0));
			}
			invalidate();
		}

		@Override
		public void onInvalidated() {
			onChanged();
		}
	};

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		scroller = new Scroller(context);
		itemsParent = new LinearLayout(context);
		itemsParent.setOrientation(LinearLayout.VERTICAL);
		linePaint = new Paint();
		linePaint.setColor(0xFFDDDDDD);
		linePaint.setStrokeWidth(2);
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				// A new touch stops any running fling or snap so the finger takes over from where
				// the items are.
				scroller.forceFinished(true);
				isSnapping = false;
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				// distanceY is the previous Y minus the current Y, so negating it makes a downward
				// drag positive, the same sign as scrollingOffset.
				doScroll((int) -distanceY);
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				lastScrollY = 0;
				// A fling with no bounds; doScroll stops it when it hits the first or last item.
				scroller.fling(0, 0, 0, (int) velocityY, 0, 0, -Integer.MAX_VALUE, Integer.MAX_VALUE);
				invalidate();
				return true;
			}

			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				int itemHeight = getItemHeight();
				int distance = (int) e.getY() - getHeight() / 2 - scrollingOffset;
				// Rounds the tap's distance from the centre row to whole rows. For example, with
				// rows of 100, a height of 500 and no offset, a tap at y=420 gives 170 and
				// (170+50)/100 = 2. A tap at y=60 gives -190 and (-190-50)/100 = -2, since integer
				// division truncates toward zero.
				int items = (distance + (distance > 0 ? itemHeight / 2 : -itemHeight / 2)) / itemHeight;
				int index = currentItem + items;
				if (index >= 0 && index < getItemsCount()) {
					// Taps on the blank rows beyond either end do nothing; otherwise the items
					// animate so the tapped row reaches the centre.
					snapTo(-items * itemHeight);
				}
				return true;
			}
		});
	}

	public void setViewAdapter(WheelViewAdapter adapter) {
		if (viewAdapter != null) {
			viewAdapter.unregisterDataSetObserver(dataObserver);
		}
		viewAdapter = adapter;
		if (viewAdapter != null) {
			viewAdapter.registerDataSetObserver(dataObserver);
		}
		// Views from the old adapter are not offered to the new one.
		recycled.clear();
		scrollingOffset = 0;
		requestLayout();
		invalidate();
	}

	public void setVisibleItems(int count) {
		visibleItems = count;
		requestLayout();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	public void setCurrentItem(int index) {
		// A rejected or unchanged index neither resets the offset nor notifies listeners.
		if (index < 0 || index >= getItemsCount() || index == currentItem) {
			return;
		}
		int old = currentItem;
		currentItem = index;
		scrollingOffset = 0;
		for (OnWheelChangedListener listener : changingListeners) {
			listener.onChanged(this, old, currentItem);
		}
		invalidate();
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	private int getItemsCount() {
		return viewAdapter == null ? 0 : viewAdapter.getItemsCount();
	}

	private int getItemHeight() {
		int height = getHeight() / visibleItems;
		// Rows split the height evenly; the minimum of 1 keeps doScroll and the tap maths from
		// dividing by zero before the first layout.
		return height > 0 ? height : 1;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// A row is at least 40 dp, or item 0's unconstrained height if that is taller; the wanted
		// height is one row times visibleItems, within the parent's spec.
		int itemHeight = (int) (40 * getResources().getDisplayMetrics().density);
		View item = getItemsCount() > 0 ? viewAdapter.getItem(0, null, itemsParent) : null;
		if (item != null) {
			item.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
					MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			itemHeight = Math.max(itemHeight, item.getMeasuredHeight());
		}
		int width = resolveSize(getSuggestedMinimumWidth(), widthMeasureSpec);
		int height = resolveSize(itemHeight * visibleItems, heightMeasureSpec);
		setMeasuredDimension(width, height);
	}

	/**
	 * Moves the items by delta pixels. Whole items scrolled past change the current item; the
	 * first and last items can't be pulled past the centre.
	 */
	private void doScroll(int delta) {
		int itemHeight = getItemHeight();
		int count = getItemsCount();
		int offset = scrollingOffset + delta;
		// Whole rows passed, truncated toward zero. For example, with rows of 100, offset 0 and
		// delta 250, this gives items 2 and pos = currentItem - 2, and 50 pixels of offset remain.
		int items = offset / itemHeight;
		int pos = currentItem - items;
		boolean atEdge = false;
		// Past either end, only the rows that exist are counted and the scroll is cut there.
		if (pos < 0) {
			items = currentItem;
			pos = 0;
			atEdge = true;
		} else if (pos >= count) {
			items = currentItem - (count - 1);
			pos = Math.max(count - 1, 0);
			atEdge = true;
		}
		offset -= items * itemHeight;
		// The first item may not move down past the centre and the last may not move up past it;
		// an empty wheel keeps no offset.
		if ((pos == 0 && offset > 0) || (pos == count - 1 && offset < 0) || count == 0) {
			offset = 0;
			atEdge = true;
		}
		if (atEdge && !isSnapping) {
			scroller.forceFinished(true);
		}
		// setCurrentItem clears scrollingOffset, so the new offset must be stored after it.
		if (pos != currentItem) {
			setCurrentItem(pos);
		}
		scrollingOffset = offset;
		invalidate();
	}

	private void snapTo(int distance) {
		isSnapping = true;
		lastScrollY = 0;
		// Animates from 0 to distance; computeScroll turns the frames into doScroll calls.
		scroller.startScroll(0, 0, 0, distance, SNAP_DURATION);
		invalidate();
	}

	/**
	 * Snaps to the nearest item, or ends the scroll when the items already rest on one.
	 */
	private void justify() {
		int itemHeight = getItemHeight();
		// An offset of a pixel or less counts as resting, so a snap ends without animating tiny
		// leftovers.
		if (Math.abs(scrollingOffset) > 1) {
			int distance = -scrollingOffset;
			// Moves to whichever row is nearer. For example, with rows of 100 and an offset of 70,
			// the distance is 30; doScroll then sees 100, moves one item and leaves 0. With an
			// offset of 30, the distance is -30, back to the current item.
			if (scrollingOffset > itemHeight / 2) {
				distance = itemHeight - scrollingOffset;
			} else if (scrollingOffset < -itemHeight / 2) {
				distance = -itemHeight - scrollingOffset;
			}
			snapTo(distance);
		} else {
			scrollingOffset = 0;
			isSnapping = false;
			invalidate();
		}
	}

	@Override
	public void computeScroll() {
		if (scroller.computeScrollOffset()) {
			int y = scroller.getCurrY();
			// Only the change since the last frame is applied, because doScroll adds to the
			// offset.
			int delta = y - lastScrollY;
			lastScrollY = y;
			if (delta != 0) {
				doScroll(delta);
			}
			if (scroller.isFinished()) {
				// Once the animation ends, justify either starts a snap or, when already resting,
				// clears the offset.
				isSnapping = false;
				justify();
			} else {
				invalidate();
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled() || viewAdapter == null) {
			return true;
		}
		if (event.getAction() == MotionEvent.ACTION_DOWN && getParent() != null) {
			// Stops a scrolling parent from taking the gesture away from the wheel.
			getParent().requestDisallowInterceptTouchEvent(true);
		}
		gestureDetector.onTouchEvent(event);
		int action = event.getAction();
		// Justifies only when nothing is animating; a fling still running ends in computeScroll,
		// which justifies then.
		if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && scroller.isFinished()) {
			justify();
		}
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int itemHeight = getItemHeight();
		int width = getWidth();
		// Top of the centre row, which lies between the two lines drawn at the end.
		int centerTop = (getHeight() - itemHeight) / 2;
		// One row beyond each visible half is drawn so rows moving in at the edges show. For
		// example, 5 visible rows give half 3 and seven rows, i from -3 to 3.
		int half = visibleItems / 2 + 1;
		List<View> used = new ArrayList<View>();
		if (viewAdapter != null) {
			for (int i = -half; i <= half; i++) {
				int index = currentItem + i;
				View convert = recycled.isEmpty() ? null : recycled.remove(0);
				View item;
				if (index >= 0 && index < getItemsCount()) {
					item = viewAdapter.getItem(index, convert, itemsParent);
				} else {
					// Positions before the first or after the last item get blank views.
					item = viewAdapter.getEmptyItem(convert, itemsParent);
				}
				if (item == null) {
					continue;
				}
				used.add(item);
				// Each view is sized to exactly one row and drawn at its row through a translated
				// canvas.
				item.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
						MeasureSpec.makeMeasureSpec(itemHeight, MeasureSpec.EXACTLY));
				item.layout(0, 0, width, itemHeight);
				canvas.save();
				canvas.translate(0, centerTop + i * itemHeight + scrollingOffset);
				item.draw(canvas);
				canvas.restore();
			}
		}
		// These views are offered back to the adapter on the next frame.
		recycled.addAll(used);
		canvas.drawLine(0, centerTop, width, centerTop, linePaint);
		canvas.drawLine(0, centerTop + itemHeight, width, centerTop + itemHeight, linePaint);
	}
}

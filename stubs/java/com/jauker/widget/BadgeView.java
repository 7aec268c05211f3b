// Stand-in for the BadgeView library (com.jauker.widget.BadgeView): a small round-cornered count
// shown on the top-right corner of a target view. Margins and corner radius are given in dip;
// the badge hides itself when its text is null, empty or "0".
package com.jauker.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

public class BadgeView extends TextView {

	public BadgeView(Context context) {
		super(context);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.TOP | Gravity.RIGHT;
		setLayoutParams(params);
		setGravity(Gravity.CENTER);
		setTextColor(Color.WHITE);
		setTextSize(11);
		setPadding(dip2px(5), dip2px(1), dip2px(5), dip2px(1));
		setBackground(9, Color.RED);
	}

	/**
	 * Puts the badge on the target's top-right corner: into the target's parent when that is a
	 * FrameLayout, otherwise into a new FrameLayout that takes the target's place.
	 */
	public void setTargetView(View target) {
		if (getParent() != null) {
			((ViewGroup) getParent()).removeView(this);
		}
		ViewGroup parent = (ViewGroup) target.getParent();
		if (parent instanceof FrameLayout) {
			parent.addView(this);
			return;
		}
		int index = parent.indexOfChild(target);
		ViewGroup.LayoutParams targetParams = target.getLayoutParams();
		parent.removeView(target);
		FrameLayout wrapper = new FrameLayout(getContext());
		parent.addView(wrapper, index, targetParams);
		wrapper.addView(target, new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		wrapper.addView(this);
	}

	public void setBadgeMargin(int left, int top, int right, int bottom) {
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) getLayoutParams();
		params.leftMargin = dip2px(left);
		params.topMargin = dip2px(top);
		params.rightMargin = dip2px(right);
		params.bottomMargin = dip2px(bottom);
		setLayoutParams(params);
	}

	public void setBackground(int dipRadius, int badgeColor) {
		float r = dip2px(dipRadius);
		ShapeDrawable shape = new ShapeDrawable(new RoundRectShape(
				new float[] { r, r, r, r, r, r, r, r }, null, null));
		shape.getPaint().setColor(badgeColor);
		setBackground(shape);
	}

	@Override
	public void setText(CharSequence text, BufferType type) {
		if (text == null || text.toString().trim().length() == 0 || text.toString().trim().equals("0")) {
			setVisibility(View.GONE);
		} else {
			setVisibility(View.VISIBLE);
		}
		super.setText(text, type);
	}

	private int dip2px(float dip) {
		return (int) (dip * getContext().getResources().getDisplayMetrics().density + 0.5f);
	}
}

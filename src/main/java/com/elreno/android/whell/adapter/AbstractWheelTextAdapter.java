package com.elreno.android.whell.adapter;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Wheel adapter that shows each item as a centred line of text. Subclasses give the text of an
 * index through getItemText.
 */
public abstract class AbstractWheelTextAdapter implements WheelViewAdapter {

	public static final int DEFAULT_TEXT_COLOR = 0xFF333333;
	public static final int DEFAULT_TEXT_SIZE = 18;

	protected Context context;
	private List<DataSetObserver> datasetObservers = new ArrayList<DataSetObserver>();

	protected AbstractWheelTextAdapter(Context context) {
		this.context = context;
	}

	/**
	 * Returns the text of the item at index, or null when there is none.
	 */
	protected abstract CharSequence getItemText(int index);

	@Override
	public View getItem(int index, View convertView, ViewGroup parent) {
		if (index < 0 || index >= getItemsCount()) {
			return null;
		}
		TextView view = getTextView(convertView);
		CharSequence text = getItemText(index);
		view.setText(text == null ? "" : text);
		return view;
	}

	@Override
	public View getEmptyItem(View convertView, ViewGroup parent) {
		TextView view = getTextView(convertView);
		view.setText("");
		return view;
	}

	private TextView getTextView(View convertView) {
		if (convertView instanceof TextView) {
			return (TextView) convertView;
		}
		TextView view = new TextView(context);
		view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		view.setGravity(Gravity.CENTER);
		view.setTextColor(DEFAULT_TEXT_COLOR);
		view.setTextSize(DEFAULT_TEXT_SIZE);
		view.setLines(1);
		return view;
	}

	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
		datasetObservers.add(observer);
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		datasetObservers.remove(observer);
	}

	/**
	 * Tells the wheels showing this adapter that its items changed.
	 */
	public void notifyDataChangedEvent() {
		for (DataSetObserver observer : datasetObservers) {
			observer.onChanged();
		}
	}
}

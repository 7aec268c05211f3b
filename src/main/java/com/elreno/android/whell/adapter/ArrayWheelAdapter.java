/*
 * Wheel adapter backed by an array. The text for an index is the element itself when it is already
 * a CharSequence, otherwise its toString.
 */
package com.elreno.android.whell.adapter;

import android.content.Context;

public class ArrayWheelAdapter<T> extends AbstractWheelTextAdapter {
	
	//项目
	public T items[];

	/**
	 * Constructor
	 * @param context 要使用此适配器的上下文
	 * @param items 对象数组的数组来显示
	 */
	public ArrayWheelAdapter(Context context, T items[]) {
		super(context);
		
		this.items = items;
	}
	
	@Override
	public CharSequence getItemText(int index) {
		if (index >= 0 && index < items.length) {
			T item = items[index];
			if (item instanceof CharSequence) {
				return (CharSequence) item;
			}
			return item.toString();
		}
		// Indices out of range, including negative ones, give null.
		return null;
	}
	
	public int getItemsCount() {
		return items.length;
	}
}

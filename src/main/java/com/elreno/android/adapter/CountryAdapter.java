/*
 * Binds a list of Country objects to picker rows. item_country is inflated only when no row is
 * offered for reuse, and its two text views are cached in a ViewHolder tag. Item ids are simply
 * the positions.
 */
package com.elreno.android.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elreno.android.R;
import com.elreno.android.model.Country;

import java.util.ArrayList;

/**
 * Rows of the country picker: the country's name and its calling code.
 */
public class CountryAdapter extends BaseAdapter {
	private Context mContext;
	private ArrayList<Country> mData;

	/**
	 * Keeps the caller's list itself, so later changes to that list show after a data-set change
	 * notice. A null list fails on the first getCount.
	 */
	public CountryAdapter(Context ctx, ArrayList<Country> data) {
		this.mContext = ctx;
		this.mData = data;
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public Object getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		ViewHolder holder;
		// A null view means there is no row to reuse, so one is inflated and tagged. Otherwise the
		// tag already holds the cached text views.
		if (view == null) {
			holder = new ViewHolder();
			view = View.inflate(mContext, R.layout.item_country, null);
			holder.tv_name = (TextView) view.findViewById(R.id.tv_name);
			holder.tv_code = (TextView) view.findViewById(R.id.tv_code);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		Country country = mData.get(position);
		holder.tv_name.setText(country.getName());
		holder.tv_code.setText(country.getCode());
		return view;
	}

	static class ViewHolder {
		TextView tv_name;
		TextView tv_code;
	}
}

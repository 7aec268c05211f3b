/*
 * Binds a list of Filter entries to rows that show an icon from the entry's iconId and the entry's
 * name. Each row is built once per position and kept in viewCache, then rebound from mData on
 * every getView call. So when the data at a position changes, notifyThis is enough to refresh that
 * row.
 */
package com.elreno.android.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elreno.android.R;
import com.elreno.android.model.Filter;
import com.elreno.android.widget.RecycledImageView;

import java.util.HashMap;
import java.util.List;

/**
 * One inflated row is cached per position in viewCache and convertView is ignored. A position always
 * gets back the same View, with its own holder, for the adapter's lifetime.
 */
public class FilterAdapter extends BaseAdapter {

	private Context mContext;
	/**
	 * Maps each position to its inflated row. It gains one entry for every position ever shown,
	 * and nothing shown here clears it.
	 */
	private HashMap<Integer, View> viewCache;
	private List<Filter> mData;

	public FilterAdapter(Context context, List<Filter> mData) {
		this.mContext = context;
		this.mData = mData;
		viewCache = new HashMap<Integer, View>();
	}

	@Override
	public int getCount() {

		return mData.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the Filter itself; a position out of range throws from List.get.
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public void notifyThis() {
		notifyDataSetChanged();
	}

	@Override
	public View getView(final int position, View convertView,
			ViewGroup parent) {
		HolderView holderView = null;

		if (viewCache.get(position) == null) {
			holderView = new HolderView();
			// 只在第一次调用getview时调用
			convertView = View.inflate(mContext, R.layout.item_filter, null);

			holderView.iv_icon = (RecycledImageView) convertView
					.findViewById(R.id.iv_icon);
			holderView.tv_name = (TextView) convertView
					.findViewById(R.id.tv_name);
			holderView.ll_mid = (LinearLayout) convertView
					.findViewById(R.id.ll_mid);

			convertView.setTag(holderView);
			viewCache.put(position, convertView);
		} else {
			convertView = viewCache.get(position);
			// The holder was attached as the tag when this position's row was created, so the cast
			// matches.
			holderView = (HolderView) convertView.getTag();
		}
		try {
		holderView.iv_icon.setImageResource(mData.get(position).iconId);
		} catch (Error e) {
		}
		holderView.tv_name.setText(mData.get(position).name);

		return convertView;
	}

	class HolderView {
		RecycledImageView iv_icon;
		TextView tv_name;
		LinearLayout ll_mid;
	}

}

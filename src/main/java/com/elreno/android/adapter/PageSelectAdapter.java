/*
 * Shows Style options for ProductDetailActivity as single-choice buttons. Tapping an unselected
 * item clears the flag on every Style, selects the tapped one, redraws the list and calls the
 * activity's selectRefresh. The selection lives in the Style objects themselves, so the caller
 * sees it through the shared objects.
 */
package com.elreno.android.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elreno.android.R;
import com.elreno.android.activity.ProductDetailActivity;
import com.elreno.android.model.Style;

import java.util.ArrayList;

public class PageSelectAdapter extends BaseAdapter {
	private ProductDetailActivity mContext = null;
	private ArrayList<Style> mData;

	public PageSelectAdapter(ProductDetailActivity ctx,
			ArrayList<Style> data) {
		mContext = ctx;
		mData = data;
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	public void setData(ArrayList<Style> data) {
		if (data != null) {
			// A null argument is ignored and the old data kept; otherwise a shallow clone is
			// stored, so the list is separate but the Style objects and their selected flags are
			// shared with the caller.
			mData = (ArrayList<Style>) data.clone();
			notifyDataSetChanged();
		}
	}

	public void notifyThis() {
		this.notifyDataSetChanged();
	}

	public void clear() {
		// Does not notify, so the caller must call notifyThis for the list to redraw.
		mData = new ArrayList<Style>();
	}

	@Override
	public Object getItem(int position) {
		// Returns null for every position; items are reached through mData instead.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		ViewHolder holder;
		if (view == null) {
			holder = new ViewHolder();
			view = View.inflate(mContext, R.layout.item_style_size, null);

			holder.tv_name = (TextView) view.findViewById(R.id.tv_name);

			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}

		holder.tv_name.setText(mData.get(position).getName());
		
		// The background follows the selected flag on every bind, so a recycled view does not keep
		// an old highlight.
		if(mData.get(position).isSelected()){
			holder.tv_name.setBackgroundResource(R.drawable.bg_style_pressed);
		}else{
			holder.tv_name.setBackgroundResource(R.drawable.bg_style);
		}
		
		holder.tv_name.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Tapping the already-selected item does nothing; otherwise the loop resets every
				// flag, so only the tapped Style ends up selected.
				if(!mData.get(position).isSelected()){
					for (int i = 0; i < mData.size(); i++) {
						mData.get(i).setSelected(false);
					}
					mData.get(position).setSelected(true);
					notifyDataSetChanged();
					
					mContext.selectRefresh();
				}
			}
		});
		return view;
	}

	static class ViewHolder {
		TextView tv_name;
	}
}

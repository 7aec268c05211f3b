/*
 * Binds a list of Coupon records to item_my_coupon rows for an AdapterView. Each row shows the
 * name, the price, the comment text, a validity line and a status badge; the validity line is
 * built from two string resources and the begin and expire dates. Each position gets its own
 * inflated row, which is kept in viewCache and reused only for that same position. The view the
 * list offers for recycling is not used.
 */
package com.elreno.android.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elreno.android.R;
import com.elreno.android.model.Coupon;

import java.util.HashMap;
import java.util.List;

public class MyCouponAdapter extends BaseAdapter {
	/**
	 * Maps each position to the row inflated for it. Entries are never removed, so a position
	 * keeps the same View for the life of the adapter.
	 */
	private HashMap<Integer, View> viewCache;
	private List<Coupon> mData;
	private Context mContext;

	public MyCouponAdapter(Context context, List<Coupon> data) {
		mContext = context;
		mData = data;
		viewCache = new HashMap<Integer, View>();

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

	public void notifyThis() {
		notifyDataSetChanged();
	}

	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		HolderView holder;
		// Looks up by position instead of using the recycled view argument, so a cached row always
		// comes back with its own holder in its tag.
		if (viewCache.get(position) == null) {
			holder = new HolderView();
			view = View.inflate(mContext, R.layout.item_my_coupon, null);
			holder.iv_status = (ImageView) view.findViewById(R.id.iv_status);
			holder.tv_name = (TextView) view.findViewById(R.id.tv_name);
			holder.tv_price = (TextView) view.findViewById(R.id.tv_price);
			holder.tv_scope = (TextView) view.findViewById(R.id.tv_scope);
			holder.tv_indate = (TextView) view.findViewById(R.id.tv_indate);
			holder.v_line = view.findViewById(R.id.v_line);
			view.setTag(holder);
			viewCache.put(position, view);
		} else {
			view = viewCache.get(position);
			holder = (HolderView) view.getTag();
		}
		holder.tv_name.setText(mData.get(position).getName());
		holder.tv_price.setText(mData.get(position).getPrice() + "");
		holder.tv_scope.setText(mData.get(position).getComment());
		// Reads as the indate resource, the begin date, the to resource and then the expire date,
		// joined with no added spaces.
		String indate = mContext.getResources().getString(R.string.indate)
				+ mData.get(position).getBeginDate()
				+ mContext.getResources().getString(R.string.to)

				+ mData.get(position).getExpireDate();
		holder.tv_indate.setText(indate);

		if (position == 0) {
			holder.v_line.setVisibility(View.VISIBLE);
		} else {
			holder.v_line.setVisibility(View.GONE);
		}
		// Status 1 and any unknown value hide the badge. Statuses 2, 3 and 4 show tips2, tips3 and
		// tips1 in that order.
		if (mData.get(position).getStatus() == 1) {
			holder.iv_status.setVisibility(View.GONE);
		} else if (mData.get(position).getStatus() == 2) {
			holder.iv_status.setImageResource(R.drawable.tips2);
			holder.iv_status.setVisibility(View.VISIBLE);
		} else if (mData.get(position).getStatus() == 3) {
			holder.iv_status.setImageResource(R.drawable.tips3);
			holder.iv_status.setVisibility(View.VISIBLE);
		} else if (mData.get(position).getStatus() == 4) {
			holder.iv_status.setImageResource(R.drawable.tips1);
			holder.iv_status.setVisibility(View.VISIBLE);
		} else {
			holder.iv_status.setVisibility(View.GONE);
		}
		return view;
	}

	class HolderView {
		ImageView iv_status;
		TextView tv_name;
		TextView tv_price;
		TextView tv_scope;
		TextView tv_indate;
		View v_line;
	}

}

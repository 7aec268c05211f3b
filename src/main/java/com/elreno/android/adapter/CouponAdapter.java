/*
 * Shows the coupons on the shopping-cart screen and lets the user pick one. Each row shows the
 * coupon name, its expiry after the indate_to label, and a check mark when the coupon is selected.
 * A tap changes the selection, then calls ShoppingCarActivity to update the coupon label,
 * recompute the amount through getAmount and redraw. setData, clear and notifyThis manage the
 * backing list.
 */
package com.elreno.android.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elreno.android.R;
import com.elreno.android.activity.ShoppingCarActivity;
import com.elreno.android.model.Coupon;

import java.util.ArrayList;

public class CouponAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private ShoppingCarActivity mContext = null;
	private ArrayList<Coupon> mData;

	public CouponAdapter(ShoppingCarActivity ctx,
			ArrayList<Coupon> data) {
		inflater = LayoutInflater.from(ctx);
		mContext = ctx;
		mData = data;
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	public void setData(ArrayList<Coupon> data) {
		if (data != null) {
			// Shallow clone: the list belongs to the adapter alone, but the Coupon objects are
			// shared with the caller.
			mData = (ArrayList<Coupon>) data.clone();
			notifyDataSetChanged();
		}
	}

	public void notifyThis() {
		notifyDataSetChanged();
	}

	public void clear() {
		mData = new ArrayList<Coupon>();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		final ViewHolder holder;
		if (view == null) {
			holder = new ViewHolder();
			view = inflater.inflate(R.layout.item_coupon, parent, false);
			holder.iv_select = (ImageView) view.findViewById(R.id.iv_select);
			holder.tv_name = (TextView) view.findViewById(R.id.tv_name);
			holder.tv_indate = (TextView) view.findViewById(R.id.tv_indate);
			holder.rl_main = (RelativeLayout) view
					.findViewById(R.id.rl_main);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}

		holder.tv_name.setText(mData.get(position).getName());
		holder.tv_indate.setText(mContext.getResources().getString(R.string.indate_to)+mData.get(position).getExpireDate());

		// Both branches are needed because rows are recycled. INVISIBLE keeps the check mark's
		// space, so the text does not shift.
		if (mData.get(position).isSelected()) {
			holder.iv_select.setVisibility(View.VISIBLE);
		} else {
			holder.iv_select.setVisibility(View.INVISIBLE);
		}

		holder.rl_main.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A coupon can be toggled only if it is flagged usable and has status 1. Any other
				// tap leaves every selection as it is and only shows a toast.
				if (mData.get(position).isCanUse()
						&& mData.get(position).getStatus() == 1) {
					// Tapping an unselected coupon makes it the only selected one. Tapping the
					// selected coupon clears it, so no coupon is left selected. It then resets the
					// coupon text through resetCouponText and recomputes the amount.
					if (!mData.get(position).isSelected()) {
						for (int i = 0; i < mData.size(); i++) {
							mData.get(i).setSelected(false);
						}
						mData.get(position).setSelected(true);
					} else {
						mData.get(position).setSelected(false);
						mContext.resetCouponText();
						mContext.getAmount();
						notifyDataSetChanged();
						return;
					}
					// Reached only after a new selection: the activity shows this coupon's name
					// before the amount is recomputed.
					mContext.setCouponText(mData.get(position).getName());
					mContext.getAmount();
					notifyDataSetChanged();
				} else {
					mContext.showToast("该优惠券不可使用");
				}

			}
		});

		return view;
	}

	static class ViewHolder {
		ImageView iv_select;
		TextView tv_name;
		TextView tv_indate;
		RelativeLayout rl_main;
	}
}

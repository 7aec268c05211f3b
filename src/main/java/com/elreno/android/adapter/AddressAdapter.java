/*
 * Lists the user's saved addresses on the shopping-cart screen and lets the user pick or edit one.
 * getView binds each UserInfo to a recycled row with name and phone, the full address and a check
 * mark when the address is selected. Tapping a row makes it the only selected address, then calls
 * the activity's cofirmAddress. Tapping the edit icon passes the row's position to toEditAddress.
 * setData and clear replace the backing list, and notifyThis redraws it.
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
import com.elreno.android.model.UserInfo;

import java.util.ArrayList;

public class AddressAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private ShoppingCarActivity mContext = null;
	/**
	 * Backing list: getCount and every row read it, and row clicks write the selected flags into
	 * its UserInfo objects.
	 */
	private ArrayList<UserInfo> mData;

	public AddressAdapter(ShoppingCarActivity ctx,
			ArrayList<UserInfo> data) {
		inflater = LayoutInflater.from(ctx);
		mContext = ctx;
		mData = data;
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	public void setData(ArrayList<UserInfo> data) {
		if (data != null) {
			// ArrayList.clone is shallow. Adding to or removing from the caller's list later does
			// not change this adapter's count, but the UserInfo objects are shared, so a selection
			// made here also shows in the caller's items.
			mData = (ArrayList<UserInfo>) data.clone();
			notifyDataSetChanged();
		}
	}

	public void notifyThis() {
		notifyDataSetChanged();
	}

	public void clear() {
		// Swaps in an empty list without notifying, so the list shows no rows only after
		// notifyThis or another notifyDataSetChanged.
		mData = new ArrayList<UserInfo>();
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
			view = inflater.inflate(R.layout.item_address, parent, false);
			holder.iv_select = (ImageView) view.findViewById(R.id.iv_select);
			holder.iv_edit = (ImageView) view.findViewById(R.id.iv_edit);
			holder.tv_name_phone = (TextView) view
					.findViewById(R.id.tv_name_phone);
			holder.tv_address = (TextView) view.findViewById(R.id.tv_address);
			holder.rl_main = (RelativeLayout) view
					.findViewById(R.id.rl_main);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}

		holder.tv_name_phone.setText(mData.get(position).getName()
				+ "    " + mData.get(position).getPhone());
		// The default address gets the bracketed default label in front of province, city, county
		// and street.
		if (mData.get(position).isDefault()) {
			holder.tv_address.setText("【"
					+ mContext.getResources().getString(R.string.default1)
					+ "】  " + mData.get(position).getProvince() + " "
					+ mData.get(position).getCity() + " "
					+ mData.get(position).getCounty() + " "
					+ mData.get(position).getAddress());
		} else {
			holder.tv_address.setText(mData.get(position).getProvince()
					+ " " + mData.get(position).getCity() + " "
					+ mData.get(position).getCounty() + " "
					+ mData.get(position).getAddress());
		}
		if (mData.get(position).isSelected()) {
			holder.iv_select.setVisibility(View.VISIBLE);
		} else {
			holder.iv_select.setVisibility(View.INVISIBLE);
		}

		holder.rl_main.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Clearing every flag before setting this one keeps at most one address selected.
				// For example, tapping row 2 while row 0 is checked leaves only row 2 checked.
				for (int i = 0; i < mData.size(); i++) {
					mData.get(i).setSelected(false);
				}
				mData.get(position).setSelected(true);
				mContext.cofirmAddress();
				notifyDataSetChanged();
			}
		});

		holder.iv_edit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mContext.toEditAddress(position);

			}
		});

		return view;
	}

	static class ViewHolder {
		ImageView iv_select;
		ImageView iv_edit;
		TextView tv_name_phone;
		TextView tv_address;
		RelativeLayout rl_main;
	}
}

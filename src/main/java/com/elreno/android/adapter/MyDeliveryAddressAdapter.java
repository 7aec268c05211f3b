/*
 * Rows are reused through a ViewHolder tag. Every bind installs fresh click listeners that capture
 * that row's position, so a reused row reports the position it is currently showing. The default
 * marker is btn1a for the default address and btn2b otherwise. The adapter keeps the activity's
 * list itself, so changes the activity makes to it show after a data-set change notice.
 */
package com.elreno.android.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elreno.android.R;
import com.elreno.android.activity.MyDeliveryAddressActivity;
import com.elreno.android.model.UserInfo;

import java.util.ArrayList;

/**
 * Rows of the address book screen. Each row shows name, phone and address and hands its
 * set-default, edit and delete taps to MyDeliveryAddressActivity by position.
 */
public class MyDeliveryAddressAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private MyDeliveryAddressActivity mContext = null;
	private ArrayList<UserInfo> mData;

	public MyDeliveryAddressAdapter(MyDeliveryAddressActivity ctx,
			ArrayList<UserInfo> data) {
		inflater = LayoutInflater.from(ctx);
		mContext = ctx;
		mData = data;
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
	public View getView(final int position, View view, ViewGroup parent) {
		ViewHolder holder;
		if (view == null) {
			holder = new ViewHolder();
			// Passing parent with attachToRoot false gives the row its layout parameters from the
			// list without adding it; the list view adds the row itself.
			view = inflater.inflate(R.layout.item_my_deliver_address, parent,
					false);
			holder.tv_name_phone = (TextView) view
					.findViewById(R.id.tv_name_phone);
			holder.tv_address = (TextView) view.findViewById(R.id.tv_address);
			holder.ll_default = (LinearLayout) view
					.findViewById(R.id.ll_default);
			holder.iv_default = (ImageView) view.findViewById(R.id.iv_default);
			holder.tv_edit = (TextView) view.findViewById(R.id.tv_edit);
			holder.tv_delete = (TextView) view.findViewById(R.id.tv_delete);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}

		UserInfo info = mData.get(position);
		// Name and phone are separated by four spaces. The address line joins province, city,
		// county and detail with single spaces, in the same order as the fields of the address
		// form.
		holder.tv_name_phone.setText(info.getName() + "    " + info.getPhone());
		holder.tv_address.setText(info.getProvince() + " " + info.getCity()
				+ " " + info.getCounty() + " " + info.getAddress());
		if (info.isDefault()) {
			holder.iv_default.setImageResource(R.drawable.btn1a);
		} else {
			holder.iv_default.setImageResource(R.drawable.btn2b);
		}

		holder.ll_default.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The default address is already set; only another row sends the request.
				if (!mData.get(position).isDefault()) {
					mContext.toDefault(position);
				}
			}
		});
		holder.tv_edit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Edit and delete hand the tap to the activity unconditionally, including for the
				// default address; only the set-default tap is filtered.
				mContext.toEditAddress(position);
			}
		});
		holder.tv_delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mContext.toDelete(position);
			}
		});
		return view;
	}

	static class ViewHolder {
		TextView tv_name_phone;
		TextView tv_address;
		LinearLayout ll_default;
		ImageView iv_default;
		TextView tv_edit;
		TextView tv_delete;
	}
}

/*
 * Lists Order records as item_order rows for MyOrderActivity, each holding a nested ListView of
 * the order's items fed by a MyOrderChildAdapter. For each order, the status picks which action
 * views show. Taps go back to the activity: the pay view calls toPay, the confirm view calls
 * confimGet, a child-row tap opens OrderDetailActivity, and a long press on a status 2 order calls
 * delete. Every callback uses the position of the binding that set it, and each binding replaces
 * the listeners, so a recycled row acts on the order it now shows.
 */
package com.elreno.android.adapter;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.elreno.android.R;
import com.elreno.android.activity.MyOrderActivity;
import com.elreno.android.activity.OrderDetailActivity;
import com.elreno.android.model.Order;

import java.util.ArrayList;

/**
 * 普通列表
 */
public class MyOrderAdapter extends BaseAdapter {
	private MyOrderActivity mContext = null;
	private LayoutInflater inflater;
	/**
	 * The constructor keeps the caller's list by reference, so outside changes to that list show
	 * after notifyThis; setData instead keeps a copy.
	 */
	private ArrayList<Order> mData;

	public MyOrderAdapter(MyOrderActivity ctx, ArrayList<Order> data) {
		inflater = LayoutInflater.from(ctx);
		mContext = ctx;
		mData = data;
	}

	@Override
	public int getCount() {

		return mData.size();
	}

	/**
	 * 设置数据
	 * 
	 * @param data
	 */
	public void setData(ArrayList<Order> data) {
		if (data != null) {
			// clone makes a shallow copy: the Order objects are shared, but adding to or removing
			// from the caller's list no longer affects this adapter.
			mData = (ArrayList<Order>) data.clone();
			notifyDataSetChanged();
		}
	}

	/**
	 * 更新数据
	 */
	public void notifyThis() {
		notifyDataSetChanged();
	}

	/**
	 * 重置数据
	 */
	public void clear() {
		// Does not call notifyDataSetChanged; the list redraws from the empty data only once
		// notifyThis is called.
		mData = new ArrayList<Order>();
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
		ViewHolder holder;
		// A recycled row already carries its ViewHolder in its tag, so the child views are looked
		// up only on first inflation.
		if (view == null) {
			holder = new ViewHolder();
			view = inflater.inflate(R.layout.item_order, parent, false);
			holder.tv_payment = (TextView) view.findViewById(R.id.tv_payment);
			holder.tv_state_payment = (TextView) view
					.findViewById(R.id.tv_state_payment);
			holder.tv_logistics = (TextView) view
					.findViewById(R.id.tv_logistics);
			holder.tv_state_confim = (TextView) view
					.findViewById(R.id.tv_state_confim);
			holder.tv_state_once = (TextView) view
					.findViewById(R.id.tv_state_once);
			holder.lv_main = (ListView) view.findViewById(R.id.lv_main);
			holder.tv_state = (TextView) view.findViewById(R.id.tv_state);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}

		// A new child adapter is built on every binding. When order items are null, lv_main is
		// emptied, so nothing of an earlier binding of this recycled row shows or answers a tap.
		if (mData.get(position).getOrderItems() != null) {
			MyOrderChildAdapter adapter = new MyOrderChildAdapter(mContext,
					mData.get(position).getOrderItems(), mData.get(position)
							.getStatus());
			holder.lv_main.setAdapter(adapter);
			// Must run after setAdapter, because setPullLvHeight reads the row count from the
			// ListView itself.
			setPullLvHeight(holder.lv_main, adapter);
			holder.lv_main.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View v,
						int position0, long id) {
					Intent intent = new Intent(mContext,
							OrderDetailActivity.class);
					// Uses the outer order position, not position0, so every child row of one
					// order opens the same order detail.
					intent.putExtra("SaleOrderId", mData.get(position)
							.getSaleOrderId());
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					mContext.startActivity(intent);
				}
			});
			holder.lv_main
					.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
						@Override
						public boolean onItemLongClick(AdapterView<?> parent,
								View v, int position0, long id) {
							if (mData.get(position).getStatus() == 2) {
								mContext.delete(position);
							}
							// Returning true consumes the long press for every status, so no item
							// click follows it even when nothing is deleted.
							return true;
						}

					});
		} else {
			holder.lv_main.setAdapter(null);
		}
		holder.tv_payment.setText("实付款："
				+ "￥"
				+ mData.get(position).getActualPayment());
		// Hidden first so that only status 3 shows it, with its text; the other branches never
		// touch it.
		holder.tv_state.setVisibility(View.GONE);
		if (mData.get(position).getStatus() == 2) {// 待支付
			holder.tv_state_payment.setVisibility(View.VISIBLE);
			holder.tv_logistics.setVisibility(View.GONE);
			holder.tv_state_confim.setVisibility(View.GONE);
			holder.tv_state_once.setVisibility(View.GONE);
		} else if (mData.get(position).getStatus() == 3) {// 制作中
			holder.tv_state.setVisibility(View.VISIBLE);
			holder.tv_state.setText("制作中");
			holder.tv_state_payment.setVisibility(View.GONE);
			holder.tv_logistics.setVisibility(View.GONE);
			holder.tv_state_confim.setVisibility(View.GONE);
			holder.tv_state_once.setVisibility(View.GONE);
		} else if (mData.get(position).getStatus() == 4) {// 已发货
			holder.tv_state_payment.setVisibility(View.GONE);
			holder.tv_logistics.setVisibility(View.VISIBLE);
			holder.tv_state_confim.setVisibility(View.VISIBLE);
			holder.tv_state_once.setVisibility(View.GONE);
		} else if (mData.get(position).getStatus() == 5) {// 已完成
			holder.tv_state_payment.setVisibility(View.GONE);
			holder.tv_logistics.setVisibility(View.GONE);
			holder.tv_state_confim.setVisibility(View.GONE);
			holder.tv_state_once.setVisibility(View.VISIBLE);
		}
		holder.tv_state_payment.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mContext.toPay(position);
			}
		});

		holder.tv_state_confim.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mContext.confimGet(position);
			}
		});
		return view;
	}

	static class ViewHolder {
		TextView tv_payment;
		TextView tv_state_payment;
		TextView tv_logistics;
		TextView tv_state_confim;
		TextView tv_state;
		TextView tv_state_once;
		ListView lv_main;
	}

	/**
	 * Gives the nested list a fixed height equal to all its rows plus dividers, so every child row
	 * shows without the nested list scrolling on its own. measure(0, 0) measures each row with
	 * unspecified width and height. Example: three rows of 120 px with a 2 px divider give 360 + 2
	 * × 2 = 364 px.
	 */
	private void setPullLvHeight(ListView pull, MyOrderChildAdapter adapter) {
		int totalHeight = 0; // 初始化总高度
		int len = adapter.getCount();
		for (int i = 0; i < len; i++) {
			View listItem = adapter.getView(i, null, pull);
			listItem.measure(0, 0); // 计算子项View 的宽高
			totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
		}
		ViewGroup.LayoutParams params = pull.getLayoutParams();
		params.height = totalHeight
				+ (pull.getDividerHeight() * (pull.getCount() - 1));
		pull.setLayoutParams(params);
	}

}

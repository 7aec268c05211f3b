/*
 * Shows the same Order rows as the plain order list, but wraps each item_order layout in a
 * SwipeItemView that slides to uncover a delete area; tapping that area calls delete on
 * MyOrderActivity. The slide listener and the static focused view in CustomSwipeListView together
 * keep rows closed: opening one row shrinks the one opened before it, and every binding shrinks
 * the focused row. Child items go through MyOrderChildAdapter, with the nested list sized to fit.
 * Pay and confirm taps go to toPay and confimGet; there is no child-row click or long-press
 * handling here.
 */
package com.elreno.android.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.elreno.android.R;
import com.elreno.android.activity.MyOrderActivity;
import com.elreno.android.model.Order;
import com.elreno.android.widget.CustomSwipeListView;
import com.elreno.android.widget.SwipeItemView;

import java.util.ArrayList;

public class MyOrderDeleteAdapter extends BaseAdapter {

	private MyOrderActivity mContext = null;

	private ArrayList<Order> mData;

	/**
	 * The row last reported as slid open; it is read and replaced only from the slide listener.
	 */
	private SwipeItemView mLastSlideViewWithStatusOn;

	public MyOrderDeleteAdapter(MyOrderActivity ctx, ArrayList<Order> data) {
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
		// Any recycled view is one this adapter returned, and those are always SwipeItemView
		// instances built below, so the cast holds.
		SwipeItemView slideView = (SwipeItemView) view;
		if (slideView == null) {
			View itemView = View.inflate(mContext, R.layout.item_order, null);

			slideView = new SwipeItemView(mContext);
			slideView.setContentView(itemView);
			// Lookups run on the SwipeItemView, which searches all of its descendants, including
			// the item_order content.
			holder = new ViewHolder(slideView);

			slideView
					.setOnSlideListener(new SwipeItemView.OnSlideListener() {

						@Override
						public void onSlide(View view, int status) {
							// Shrinks the earlier open row only when a different row slides, so at
							// most one row is open at a time.
							if (mLastSlideViewWithStatusOn != null
									&& mLastSlideViewWithStatusOn != view) {
								mLastSlideViewWithStatusOn.shrink();
							}

							// status 2: item slid open
							if (status == SwipeItemView.SLIDE_STATUS_ON) {
								mLastSlideViewWithStatusOn = (SwipeItemView) view;
							}
						}
					});
			slideView.setTag(holder);
		} else {
			holder = (ViewHolder) slideView.getTag();
		}
		// mFocusedItemView is a static field, so it is shared across all instances; binding any
		// row closes whichever row it points to.
		if (CustomSwipeListView.mFocusedItemView != null) {
			CustomSwipeListView.mFocusedItemView.shrink();
		}
		if (mData.get(position).getOrderItems() != null) {
			MyOrderChildAdapter adapter = new MyOrderChildAdapter(mContext,
					mData.get(position).getOrderItems(), mData.get(position)
							.getStatus());
			holder.lv_main.setAdapter(adapter);
			// As in the plain order list, sizing reads the count from the ListView, so it must
			// follow setAdapter.
			setPullLvHeight(holder.lv_main, adapter);
		} else {
			holder.lv_main.setAdapter(null);
		}
		holder.tv_payment.setText("实付款："
				+ "￥"
				+ mData.get(position).getActualPayment());
		// There is no tv_state label here, so status 3 simply hides all four action views.
		if (mData.get(position).getStatus() == 2) {// 待支付
			holder.tv_state_payment.setVisibility(View.VISIBLE);
			holder.tv_logistics.setVisibility(View.GONE);
			holder.tv_state_confim.setVisibility(View.GONE);
			holder.tv_state_once.setVisibility(View.GONE);
		} else if (mData.get(position).getStatus() == 3) {// 制作中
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
		// The delete listener is set for every status, while the plain list's long press deletes
		// only status 2 orders.
		holder.deleteHolder.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// position is the one captured at this binding; each rebind installs a fresh
				// listener with the row's new position.
				mContext.delete(position);
			}
		});
		return slideView;
	}

	static class ViewHolder {
		public TextView tv_payment;
		public TextView tv_state_payment;
		public TextView tv_logistics;
		public TextView tv_state_confim;
		public TextView tv_state_once;
		public ListView lv_main;
		public ViewGroup deleteHolder;
		public LinearLayout ll_main;

		ViewHolder(View view) {
			tv_payment = (TextView) view.findViewById(R.id.tv_payment);
			tv_state_payment = (TextView) view
					.findViewById(R.id.tv_state_payment);
			tv_logistics = (TextView) view.findViewById(R.id.tv_logistics);
			tv_state_confim = (TextView) view
					.findViewById(R.id.tv_state_confim);
			tv_state_once = (TextView) view.findViewById(R.id.tv_state_once);
			lv_main = (ListView) view.findViewById(R.id.lv_main);
			deleteHolder = (ViewGroup) view.findViewById(R.id.holder);
			ll_main = (LinearLayout) view.findViewById(R.id.ll_main);
		}
	}

	/**
	 * Uses the same sizing as the plain order list: the measured row heights plus one divider
	 * between each pair. For example, two rows of 150 px with a 1 px divider give 301 px.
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

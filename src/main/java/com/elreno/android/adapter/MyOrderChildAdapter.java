/*
 * Renders the items of one order as item_order_child rows inside an order row's nested list,
 * showing the image, title, material, size, and unit price times quantity. The order status passed
 * at construction decides the status label, shown only on the last row, and whether the preview
 * view shows. A preview tap calls openPdf on MyOrderActivity with the item's album id, image URL
 * and title. Each bound image view is also added to the activity's viewsToRecycle.
 */
package com.elreno.android.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elreno.android.R;
import com.elreno.android.activity.MyOrderActivity;
import com.elreno.android.application.MyApplication;
import com.elreno.android.model.OrderItem;
import com.elreno.android.widget.RecycledImageView;

import java.util.ArrayList;

public class MyOrderChildAdapter extends BaseAdapter {
	private MyOrderActivity mContext = null;
	private LayoutInflater inflater;
	private ArrayList<OrderItem> mData;
	/**
	 * The parent order's status, fixed at construction; the same value applies to every row.
	 */
	private int status;

	public MyOrderChildAdapter(MyOrderActivity ctx, ArrayList<OrderItem> data,
			int status) {
		inflater = LayoutInflater.from(ctx);
		mContext = ctx;
		this.status = status;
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
	public void setData(ArrayList<OrderItem> data) {
		if (data != null) {
			// Copies the list, so later edits to the caller's list do not change this adapter's
			// rows.
			mData = (ArrayList<OrderItem>) data.clone();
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
		mData = new ArrayList<OrderItem>();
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
		if (view == null) {
			holder = new ViewHolder();
			// Inflating with parent and false takes layout params from parent without attaching
			// the row. The order adapters' setPullLvHeight also calls getView with a null view
			// just to measure rows.
			view = inflater.inflate(R.layout.item_order_child, parent, false);
			holder.iv_image = (RecycledImageView) view
					.findViewById(R.id.iv_image);
			holder.tv_name = (TextView) view.findViewById(R.id.tv_name);
			holder.tv_type = (TextView) view.findViewById(R.id.tv_type);
			holder.tv_price = (TextView) view.findViewById(R.id.tv_price);
			holder.tv_state = (TextView) view.findViewById(R.id.tv_state);
			holder.tv_mode = (TextView) view.findViewById(R.id.tv_mode);
			holder.v_line1 = view.findViewById(R.id.v_line1);
			holder.tv_preview = (TextView) view.findViewById(R.id.tv_preview);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		// isNet and path are set alongside the load request, and every binding also hands the view
		// to mContext.viewsToRecycle.
		MyApplication.getImageLoder().loadImage(
				mData.get(position).getImageUrl(), holder.iv_image, true);
		holder.iv_image.isNet = true;
		holder.iv_image.path = mData.get(position).getImageUrl();
		mContext.viewsToRecycle.add(holder.iv_image);
		holder.tv_name.setText(mData.get(position).getTitle());
		holder.tv_type.setText("产品材质："+mData.get(position).getPaper());
		holder.tv_mode.setText("产品规格："+mData.get(position).getSizeSpec());
		// Example: price 12.5 and num 2 give ￥12.5*2.
		holder.tv_price.setText("￥"+mData.get(position).getPrice()
				+ "*" + mData.get(position).getNum());
		// Only the last row hides the v_line1 divider and may show a status label; the other rows
		// keep the divider and an invisible label.
		if (position == (mData.size() - 1)) {
			holder.v_line1.setVisibility(View.GONE);

			// INVISIBLE keeps the label's space in the layout. Statuses 2, 4 and 5 then reveal the
			// label; any other status leaves it unseen.
			holder.tv_state.setVisibility(View.INVISIBLE);
			if (status == 2) {// 待支付
				holder.tv_state.setVisibility(View.VISIBLE);
				holder.tv_state.setText("待支付");
				holder.tv_state.setTextColor(mContext.getResources().getColor(
						R.color.c303030));
			} else if (status == 3) {// 制作中
				holder.tv_preview.setVisibility(View.VISIBLE);
			} else if (status == 4) {// 已发货
				holder.tv_state.setVisibility(View.VISIBLE);
				holder.tv_state.setText("已发货");
				holder.tv_state.setTextColor(mContext.getResources().getColor(
						R.color.c303030));
			} else if (status == 5) {// 已完成
				holder.tv_state.setVisibility(View.VISIBLE);
				holder.tv_state.setText("已完成");
				holder.tv_state.setTextColor(mContext.getResources().getColor(
						R.color.c6c6c6));
			}
		} else {
			holder.v_line1.setVisibility(View.VISIBLE);

			holder.tv_state.setVisibility(View.INVISIBLE);
			if (status == 3) {// 制作中
				holder.tv_preview.setVisibility(View.VISIBLE);
			}
		}

		holder.tv_preview.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Reads mData at tap time with the position captured for this binding, so the item
				// now at that position is sent.
				mContext.openPdf(mData.get(position).getAlbumId(), mData.get(position)
						.getImageUrl(), mData.get(position)
						.getTitle());
			}
		});
		return view;
	}

	static class ViewHolder {
		RecycledImageView iv_image;
		TextView tv_name;
		TextView tv_type;
		TextView tv_price;
		TextView tv_state;
		TextView tv_mode;
		TextView tv_preview;
		View v_line1;
	}

}

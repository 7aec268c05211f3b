/*
 * Renders the goods of one order as item_order_detail rows for OrderDetailActivity, showing each
 * item's name and its unit price times count. Only the last row shows a status label, chosen from
 * the order status passed in. Instead of recycling convertView, it keeps one inflated view per
 * position in viewCache, so each position is inflated and its image loaded once. Every image view
 * created is added to the activity's viewsToRecycle list.
 */
package com.elreno.android.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elreno.android.R;
import com.elreno.android.activity.OrderDetailActivity;
import com.elreno.android.application.MyApplication;
import com.elreno.android.model.Goods;
import com.elreno.android.widget.RecycledImageView;

import java.util.HashMap;
import java.util.List;

public class OrderDetailAdapter extends BaseAdapter {
	private OrderDetailActivity mContext = null;
	private List<Goods> mData;
	/**
	 * The order status code, fixed at construction and read only when binding the last row.
	 */
	private int status;
	/**
	 * Maps each position to its row view; entries are only added, and each is returned as-is for
	 * its position, so rows never move between positions.
	 */
	private HashMap<Integer, View> viewCache;

	public OrderDetailAdapter(OrderDetailActivity context, List<Goods> data,int status) {
		mContext = context;
		mData = data;
		this.status = status;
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
		this.notifyDataSetChanged();
	}

	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		HolderView holderView;
		// The framework's view argument is replaced by the cached one; for example, position 0
		// always gets the first view built for position 0.
		if (viewCache.get(position) == null) {
			holderView = new HolderView();
			view = View.inflate(mContext, R.layout.item_order_detail,null);

			holderView.iv_image = (RecycledImageView) view.findViewById(R.id.iv_image);
			holderView.tv_name = (TextView) view.findViewById(R.id.tv_name);
			holderView.tv_price = (TextView) view.findViewById(R.id.tv_price);
			holderView.tv_type = (TextView) view.findViewById(R.id.tv_type);
			holderView.tv_state = (TextView) view.findViewById(R.id.tv_state);
			holderView.v_line1 = view.findViewById(R.id.v_line1);
			holderView.v_line2 = view.findViewById(R.id.v_line2);

			// Images load only when a row is first built: the default bitmap shows first and
			// loadImage then fills it, while cached rows skip this and keep the image loaded then.
			holderView.iv_image.setImageBitmap(MyApplication.getDefaultBitmap(mContext));
			MyApplication.getImageLoder().loadImage(mData.get(position).getImage(), holderView.iv_image,true);
			mContext.viewsToRecycle.add(holderView.iv_image);

			view.setTag(holderView);
			viewCache.put(position, view);
		} else {
			view = viewCache.get(position);
			holderView = (HolderView) view.getTag();
		}

		holderView.tv_name.setText(mData.get(position).getName());
		// For example, getPrice() returning 12.5 and getCount() returning 2 gives "￥12.5x2", since
		// both values are concatenated as they are.
		holderView.tv_price.setText("￥"+mData.get(position).getPrice()+"x"+mData.get(position).getCount());
		// The last row swaps divider v_line1 for v_line2 and sets the status label from status.
		// Values other than 2 to 5 leave tv_state's text unchanged.
		if(position == mData.size()-1){
			holderView.v_line2.setVisibility(View.VISIBLE);
			holderView.v_line1.setVisibility(View.GONE);
			if(status==2){
				holderView.tv_state.setText("待支付");
				holderView.tv_state.setTextColor(mContext.getResources().getColor(R.color.c303030));
			}else if(status==3){
				holderView.tv_state.setText("制作中");
				holderView.tv_state.setTextColor(mContext.getResources().getColor(R.color.c6c6c6));
			}else if(status==4){
				holderView.tv_state.setText("已发货");
				holderView.tv_state.setTextColor(mContext.getResources().getColor(R.color.c303030));
			}else if(status==5){
				holderView.tv_state.setText("已完成");
				holderView.tv_state.setTextColor(mContext.getResources().getColor(R.color.c6c6c6));
			}
		}else{
			holderView.v_line2.setVisibility(View.GONE);
			holderView.v_line1.setVisibility(View.VISIBLE);
			holderView.tv_state.setVisibility(View.GONE);
		}
		return view;
	}


	
	/**
	 * A plain holder for the row's child views, stored as the view's tag.
	 */
	class HolderView {
		public RecycledImageView iv_image;
		public TextView tv_name, tv_price, tv_type,tv_state;
		public View v_line1,v_line2;
	}
}

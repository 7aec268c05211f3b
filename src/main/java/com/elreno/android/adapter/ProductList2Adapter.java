/*
 * Binds Product entries to item_product_list2 rows for ProductList2Activity, showing a network
 * image, the product name and its summary. The bottom section appears only on the last row. Views
 * are recycled through a ViewHolder in the usual convertView pattern. Each bind registers the
 * image view with the activity's viewsToRecycle list.
 */
package com.elreno.android.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elreno.android.R;
import com.elreno.android.activity.ProductList2Activity;
import com.elreno.android.application.MyApplication;
import com.elreno.android.model.Product;
import com.elreno.android.widget.RecycledImageView;

import java.util.ArrayList;

public class ProductList2Adapter extends BaseAdapter {
	private ProductList2Activity mContext = null;
	private ArrayList<Product> mData;
	private LayoutInflater inflater;

	public ProductList2Adapter(ProductList2Activity ctx,
			ArrayList<Product> data) {
		inflater = LayoutInflater.from(ctx);
		mContext = ctx;
		mData = data;
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	public void setData(ArrayList<Product> data) {
		if (data != null) {
			// A null argument is ignored; otherwise a shallow clone is kept and the list redrawn,
			// so later changes to the caller's list are not seen without another setData.
			mData = (ArrayList<Product>) data.clone();
			notifyDataSetChanged();
		}
	}

	public void notifyThis() {
		this.notifyDataSetChanged();
	}

	public void clear() {
		// Replaces the data without notifying, so call notifyThis afterwards.
		mData = new ArrayList<Product>();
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
			// Passing the parent with attachToRoot false applies the layout params of
			// item_product_list2 without adding the row to the parent here.
			view = inflater.inflate(R.layout.item_product_list2, parent, false);
			holder.iv_1 = (RecycledImageView) view.findViewById(R.id.iv_1);
			holder.rl_bottom = (RelativeLayout) view.findViewById(R.id.rl_bottom);
			holder.tv_photo = (TextView) view.findViewById(R.id.tv_photo);
			holder.tv_info1 = (TextView) view.findViewById(R.id.tv_info1);
			holder.tv_info2 = (TextView) view.findViewById(R.id.tv_info2);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		// Each bind first resets the image to the default bitmap, so a recycled row does not keep
		// the previous product's image; path and isNet are set before loadImage is called.
		holder.iv_1.setImageBitmap(MyApplication.getDefaultBitmap(mContext));
		holder.iv_1.isNet = true;
		holder.iv_1.path=mData.get(position).getAppPhoto();
		MyApplication.getImageLoder().loadImage(mData.get(position).getAppPhoto(), holder.iv_1,true);
		// Runs on every bind, including when a recycled view is bound again.
		mContext.viewsToRecycle.add(holder.iv_1);
		holder.tv_photo.setText(mData.get(position).getName());
		holder.tv_info1.setText(mData.get(position).getSummary());
		// For example, with 5 products only position 4 shows rl_bottom, and the else branch hides
		// it again when that view is reused for another position.
		if(position == mData.size()-1){
			holder.rl_bottom.setVisibility(View.VISIBLE);
		}else{
			holder.rl_bottom.setVisibility(View.GONE);
		}
		return view;
	}

	static class ViewHolder {
		RecycledImageView iv_1;
		TextView tv_photo;
		TextView tv_info1,tv_info2;
		RelativeLayout rl_bottom;
	}
}

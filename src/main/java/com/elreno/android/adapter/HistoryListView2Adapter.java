/*
 * Binds goods to read-only rows of item_shopping_cart2 for ShoppingCarActivity, reusing rows
 * through a ViewHolder tag. Each bind resets the photo to the default bitmap and records the
 * photo's source on the RecycledImageView. It then starts an image load and adds the view to the
 * activity's viewsToRecycle list. The price, page count and quantity are shown as raw values with
 * fixed prefixes.
 */
package com.elreno.android.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elreno.android.R;
import com.elreno.android.activity.ShoppingCarActivity;
import com.elreno.android.application.MyApplication;
import com.elreno.android.model.Goods;
import com.elreno.android.widget.RecycledImageView;

import java.util.List;

/**
 * Goods rows of the order confirmation: photo, name, price, pages and count, read only.
 */
public class HistoryListView2Adapter extends BaseAdapter {

	private ShoppingCarActivity mContext;
	private List<Goods> mData;

	public HistoryListView2Adapter(ShoppingCarActivity context, List<Goods> mData) {
		this.mData = mData;
		this.mContext = context;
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
	public View getView(int position, View view, ViewGroup parent) {
		ViewHolder holder;
		if (view == null) {
			view = View.inflate(mContext, R.layout.item_shopping_cart2, null);
			holder = new ViewHolder();
			holder.iv_image = (RecycledImageView) view.findViewById(R.id.iv_image);
			holder.tv_name = (TextView) view.findViewById(R.id.tv_name);
			holder.tv_price = (TextView) view.findViewById(R.id.tv_price);
			holder.tv_mode = (TextView) view.findViewById(R.id.tv_mode);
			holder.tv_count = (TextView) view.findViewById(R.id.tv_count);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		Goods goods = mData.get(position);
		// The default bitmap is set first so a reused row does not keep showing the previous
		// goods' photo while the new one loads.
		holder.iv_image.setImageBitmap(MyApplication.getDefaultBitmap(mContext));
		// isNet true and the goods image path record the source of the current photo on the view,
		// matching the true flag passed to loadImage.
		holder.iv_image.isNet = true;
		holder.iv_image.path = goods.getImage();
		MyApplication.getImageLoder().loadImage(goods.getImage(), holder.iv_image, true);
		mContext.viewsToRecycle.add(holder.iv_image);
		holder.tv_name.setText(goods.getName());
		// The price is shown unformatted after a yen sign. Pages and count follow the same
		// pattern; for example, a count of 2 shows "x2".
		holder.tv_price.setText("￥" + goods.getPrice());
		holder.tv_mode.setText("产品规格：" + goods.getPageSize() + "页");
		holder.tv_count.setText("x" + goods.getCount());
		return view;
	}

	static class ViewHolder {
		RecycledImageView iv_image;
		TextView tv_name;
		TextView tv_price;
		TextView tv_mode;
		TextView tv_count;
	}
}

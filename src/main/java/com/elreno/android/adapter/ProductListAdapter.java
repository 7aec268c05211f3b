/*
 * Binds ProductSet entries to item_product_list rows, each showing the set's image and its name on
 * a background colour picked by getOrderNo. The last row also shows its bottom section. Tapping
 * the image opens ProductList2Activity with the set's id and name. Rows use the standard
 * convertView ViewHolder recycling, and every holder view's image, text, colour, visibility and
 * listener is set again on each bind, so reused rows carry nothing over.
 */
package com.elreno.android.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elreno.android.R;
import com.elreno.android.activity.ProductList2Activity;
import com.elreno.android.application.MyApplication;
import com.elreno.android.model.ProductSet;
import com.elreno.android.widget.RecycledImageView;

import java.util.ArrayList;

public class ProductListAdapter extends BaseAdapter {
	private Context mContext = null;
	private ArrayList<ProductSet> mData;
	private LayoutInflater inflater;

	public ProductListAdapter(Context ctx, ArrayList<ProductSet> data) {
		inflater = LayoutInflater.from(ctx);
		mContext = ctx;
		mData = data;
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	public void setData(ArrayList<ProductSet> data) {
		if (data != null) {
			// A null argument is ignored; otherwise a shallow clone replaces the data and the list
			// redraws.
			mData = (ArrayList<ProductSet>) data.clone();
			notifyDataSetChanged();
		}
	}

	public void notifyThis() {
		this.notifyDataSetChanged();
	}

	public void clear() {
		// Does not notify, so pair it with notifyThis.
		mData = new ArrayList<ProductSet>();
	}

	@Override
	public Object getItem(int position) {
		// Returns null for every position; the click handler reads mData directly.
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
			view = inflater.inflate(R.layout.item_product_list, parent, false);
			holder.iv_1 = (RecycledImageView) view.findViewById(R.id.iv_1);
			holder.tv_name = (TextView) view.findViewById(R.id.tv_name);
			holder.rl_bottom = (RelativeLayout) view
					.findViewById(R.id.rl_bottom);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		// The default bitmap goes in first, so a reused row hides the old image until loadImage
		// delivers this set's photo.
		holder.iv_1.setImageBitmap(MyApplication.getDefaultBitmap(mContext));
		holder.iv_1.path = mData.get(position).getAppPhoto();
		holder.iv_1.isNet = true;
		MyApplication.getImageLoder().loadImage(mData.get(position)
				.getAppPhoto(), holder.iv_1, true);
		if (position == mData.size() - 1) {
			holder.rl_bottom.setVisibility(View.VISIBLE);
		} else {
			holder.rl_bottom.setVisibility(View.GONE);
		}
		// The order number picks the name's background: 1, 2 and 3 each have a colour of their
		// own, and any other value, such as 0 or 7, falls back to the colour used for 1. The name
		// text is set the same way in every branch.
		if (mData.get(position).getOrderNo() == 1) {
			holder.tv_name.setBackgroundColor(mContext.getResources().getColor(
					R.color.ffcfe4));
			holder.tv_name.setText(mData.get(position).getName());
		} else if (mData.get(position).getOrderNo() == 2) {
			holder.tv_name.setBackgroundColor(mContext.getResources().getColor(
					R.color.deebeb));
			holder.tv_name.setText(mData.get(position).getName());
		} else if (mData.get(position).getOrderNo() == 3) {
			holder.tv_name.setBackgroundColor(mContext.getResources().getColor(
					R.color.eee8ac));
			holder.tv_name.setText(mData.get(position).getName());
		} else {
			holder.tv_name.setBackgroundColor(mContext.getResources().getColor(
					R.color.ffcfe4));
			holder.tv_name.setText(mData.get(position).getName());
		}
		// The listener is rebuilt on each bind, so position refers to the set this row currently
		// shows.
		holder.iv_1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext,ProductList2Activity.class);
				// mContext may be any Context, and starting an activity from a non-Activity
				// context needs FLAG_ACTIVITY_NEW_TASK.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				// The extras carry the set id to list and its name, under the key "type".
				intent.putExtra("ProductSetId", mData.get(position).getProductSetId());
				intent.putExtra("type", mData.get(position).getName());
				mContext.startActivity(intent);
			}
		});
		return view;
	}

	static class ViewHolder {
		RecycledImageView iv_1;
		TextView tv_name;
		RelativeLayout rl_bottom;
	}
}

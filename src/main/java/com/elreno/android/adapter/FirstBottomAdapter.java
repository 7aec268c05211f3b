/*
 * Binds Image entries to rows that show two text fields and a picture fetched by URL through the
 * application's image loader. Each bind puts the default bitmap in the image view, then asks the
 * loader for the row's URL. The bottom footer block is shown only on the last row. setData, clear
 * and notifyThis replace or redraw the backing list.
 */
package com.elreno.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elreno.android.R;
import com.elreno.android.application.MyApplication;
import com.elreno.android.model.Image;
import com.elreno.android.widget.RecycledImageView;

import java.util.ArrayList;

public class FirstBottomAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private Context mContext = null;
	private ArrayList<Image> mData;

	public FirstBottomAdapter(Context ctx, ArrayList<Image> data) {
		inflater = LayoutInflater.from(ctx);
		mContext = ctx;
		mData = data;
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	public void setData(ArrayList<Image> data) {
		if (data != null) {
			// Shallow clone, so later changes to the caller's list do not change getCount until
			// setData is called again.
			mData = (ArrayList<Image>) data.clone();
			notifyDataSetChanged();
		}
	}

	public void notifyThis() {
		notifyDataSetChanged();
	}

	public void clear() {
		mData = new ArrayList<Image>();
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
	public View getView(int position, View view, ViewGroup parent) {
		final ViewHolder holder;
		if (view == null) {
			holder = new ViewHolder();
			view = inflater.inflate(R.layout.item_first_bottom, parent, false);
			holder.iv_1 = (RecycledImageView) view.findViewById(R.id.iv_1);
			holder.tv_left = (TextView) view.findViewById(R.id.tv_left);
			holder.tv_right = (TextView) view.findViewById(R.id.tv_right);
			holder.rl_bottom = (RelativeLayout) view
					.findViewById(R.id.rl_bottom);
			holder.ll_tag = (LinearLayout) view.findViewById(R.id.ll_tag);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}

		holder.tv_left.setText(mData.get(position).getInfo1());
		holder.tv_right.setText(mData.get(position).getInfo2());
		// Resetting to the default bitmap first keeps a recycled row from still showing the
		// previous row's picture.
		holder.iv_1.setImageBitmap(MyApplication.getDefaultBitmap(mContext));
		MyApplication.getImageLoder().loadImage(mData.get(position).getUrl(),
				holder.iv_1, true);
		// For example, with 5 images only position 4 shows rl_bottom. The else branch hides it
		// again on recycled rows that showed it before.
		if (position == mData.size() - 1) {
			holder.rl_bottom.setVisibility(View.VISIBLE);
		}else{
			holder.rl_bottom.setVisibility(View.GONE);
		}

		return view;
	}

	static class ViewHolder {
		RecycledImageView iv_1;
		LinearLayout ll_tag;
		TextView tv_left;
		TextView tv_right;
		RelativeLayout rl_bottom;

	}
}

/*
 * Binds Story entries to item_second rows: a network image from the story's url, its name and two
 * info lines. rl_bottom is shown only on the last row. Any Context can host it, and data comes
 * from the constructor or setData. Views are recycled with the convertView ViewHolder pattern.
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
import com.elreno.android.model.Story;
import com.elreno.android.widget.RecycledImageView;

import java.util.ArrayList;

public class SecondAdapter extends BaseAdapter {
	private Context mContext = null;
	private ArrayList<Story> mData;
	private LayoutInflater inflater;

	public SecondAdapter(Context ctx, ArrayList<Story> data) {
		inflater = LayoutInflater.from(ctx);
		mContext = ctx;
		mData = data;
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	public void setData(ArrayList<Story> data) {
		if (data != null) {
			// A null argument is ignored; otherwise a shallow clone is swapped in and the list
			// redraws, so later changes to the caller's list need another setData.
			mData = (ArrayList<Story>) data.clone();
			notifyDataSetChanged();
		}
	}
	
	public void notifyThis(){
		this.notifyDataSetChanged();
	}
	
	public void clear(){
		// Sends no notification, so pair it with notifyThis.
		mData = new ArrayList<Story>();
	}


	@Override
	public Object getItem(int position) {
		// Returns null for every position; rows read mData directly.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		ViewHolder holder;
		if (view == null) {
			holder = new ViewHolder();
			view = inflater.inflate(R.layout.item_second, parent, false);
			holder.iv_1 = (RecycledImageView) view.findViewById(R.id.iv_1);
			holder.rl_bottom = (RelativeLayout) view.findViewById(R.id.rl_bottom);
			holder.tv_photo = (TextView) view.findViewById(R.id.tv_photo);
			holder.tv_info1 = (TextView) view.findViewById(R.id.tv_info1);
			holder.tv_info2 = (TextView) view.findViewById(R.id.tv_info2);
			holder.ll_top = (LinearLayout) view.findViewById(R.id.ll_top);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		// Before the load starts, the image is reset to the default, its path recorded and the
		// view marked as a network image, so a reused row does not keep showing the previous
		// story's picture.
		holder.iv_1.setImageBitmap(MyApplication.getDefaultBitmap(mContext));
		holder.iv_1.path = mData.get(position).getUrl();
		holder.iv_1.isNet=true;
		MyApplication.getImageLoder().loadImage(mData.get(position).getUrl(), holder.iv_1,true);
		holder.tv_photo.setText(mData.get(position).getName());
		holder.tv_info1.setText(mData.get(position).getInfo1());
		holder.tv_info2.setText(mData.get(position).getInfo2());
		// Only the last row, at position size minus 1, shows the bottom section; every other row
		// hides it, which undoes the state of a recycled last row.
		if(position == mData.size()-1){
			holder.rl_bottom.setVisibility(View.VISIBLE);
		}else{
			holder.rl_bottom.setVisibility(View.GONE);
		}
		return view;
	}



	static class ViewHolder {
		RecycledImageView iv_1;
		LinearLayout ll_top;
		TextView tv_photo;
		TextView tv_info1,tv_info2;
		RelativeLayout rl_bottom;
	}

}

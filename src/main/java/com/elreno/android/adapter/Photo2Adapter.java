/*
 * Shows a LinkedList of ImageItems as item_photo2 rows. Each item's imagePath is loaded through
 * the shared image loader, except the last item, which shows the drawable in its resources field.
 * Like OrderDetailAdapter, it ignores convertView and keeps one view per position in viewCache, so
 * each position is inflated once and then reused.
 */
package com.elreno.android.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import com.elreno.android.R;
import com.elreno.android.application.MyApplication;
import com.elreno.android.model.ImageItem;
import com.elreno.android.widget.RecycledImageView;

import java.util.HashMap;
import java.util.LinkedList;

public class Photo2Adapter extends BaseAdapter {
	private Context mContext;
	private LinkedList<ImageItem> mData;
	private HashMap<Integer, View> viewCache;	

	public Photo2Adapter(Context context, LinkedList<ImageItem> data) {
		mContext = context;
		viewCache = new HashMap<Integer, View>();
		mData = data;
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public Object getItem(int position) {
		// LinkedList.get walks the list, so lookup cost grows with the position.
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		HolderView holderView;
		// On a cache hit, the exact view built earlier for this position is returned, with its
		// holder taken from the tag.
		if (viewCache.get(position) == null) {
			holderView = new HolderView();
			convertView = View.inflate(mContext, R.layout.item_photo2, null);
			holderView.iv_icon = (RecycledImageView) convertView.findViewById(R.id.iv_icon);
			holderView.ll_mid = (LinearLayout) convertView.findViewById(R.id.ll_mid);			
			convertView.setTag(holderView);
			viewCache.put(position, convertView);
		} else {
			convertView = viewCache.get(position);
			holderView = (HolderView) convertView.getTag();
		}

		// For example, with 4 items, positions 0 to 2 load from imagePath and position 3 sets its
		// resource id, so the last item must carry a valid resources value.
		if(position == mData.size()-1)
			holderView.iv_icon.setImageResource(mData.get(position).resources);
		else
			MyApplication.getImageLoder().loadImage(mData.get(position).imagePath, holderView.iv_icon, false);
		
		return convertView;
	}
	
	class HolderView {
		RecycledImageView iv_icon;
		LinearLayout ll_mid;
	}
}

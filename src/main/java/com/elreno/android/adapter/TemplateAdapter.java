/*
 * Shows the title of each TemplateList item in a cell inflated from item_template. Each position's
 * view is built once and kept in viewCache, which this code only adds to, so convertView is
 * ignored and cells live as long as the adapter. Only the title is bound here; the icon and middle
 * layout are looked up but left as inflated.
 */
package com.elreno.android.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elreno.android.R;
import com.elreno.android.model.TemplateList;

import java.util.HashMap;
import java.util.List;

@Deprecated
public class TemplateAdapter extends BaseAdapter {

	private List<TemplateList> mData;
    private HashMap<Integer, View> viewCache;// 缓存
	private Context mContext;

	public TemplateAdapter(Context context, List<TemplateList> mData) {
		this.mContext = context;
		this.mData = mData;
        viewCache = new HashMap<Integer, View>();
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	/**
	 * Returns the TemplateList at the position, so callers can get the item through the
	 * AdapterView.
	 */
	@Override
	public Object getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public void notifyThis() {
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
        HolderView holderView;
        // The cache lookup replaces convertView reuse, so each position inflates its layout once.
        if (viewCache.get(position) == null) {
            holderView = new HolderView();
            //赋值
            convertView = View.inflate(mContext, R.layout.item_template, null);
            holderView.iv_icon = (ImageView) convertView.findViewById(R.id.iv_icon);
            holderView.tv_name = (TextView) convertView
                    .findViewById(R.id.tv_name);
            holderView.ll_mid = (LinearLayout) convertView.findViewById(R.id.ll_mid);
            convertView.setTag(holderView);
            viewCache.put(position, convertView);
        } else {
            convertView = viewCache.get(position);
            holderView = (HolderView) convertView.getTag();
        }
		// The title is rebound on every call, so a cached cell picks up a changed title after
		// notifyThis.
		holderView.tv_name.setText(mData.get(position).getTitle());
		return convertView;
	}

	class HolderView {
		ImageView iv_icon;
		TextView tv_name;

		LinearLayout ll_mid;
	}
}

/*
 * Backs the style picker in ProductDetailActivity and behaves the same way as the size list. Each
 * Style's name is drawn with a pressed background when selected. A tap on an unselected entry
 * makes it the only selected Style, redraws the list, and then notifies the activity through
 * selectRefresh. The choice is kept on the shared Style objects rather than in the adapter.
 */
package com.elreno.android.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elreno.android.R;
import com.elreno.android.activity.ProductDetailActivity;
import com.elreno.android.model.Style;

import java.util.ArrayList;

public class StyleSelectAdapter extends BaseAdapter {
    private ProductDetailActivity mContext = null;
    private ArrayList<Style> mData;

    public StyleSelectAdapter(ProductDetailActivity ctx, ArrayList<Style> data) {
        this.mContext = ctx;
        this.mData = data;
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    /**
     * Clones only the list; the Style objects stay shared with the caller, and null input leaves
     * the current data in place.
     */
    public void setData(ArrayList<Style> data) {
        if (data != null) {
            this.mData = (ArrayList<Style>) data.clone();
            notifyDataSetChanged();
        }
    }

    public void notifyThis() {
        notifyDataSetChanged();
    }

    /**
     * No notification is sent here, so the caller must refresh the view afterwards.
     */
    public void clear() {
        this.mData = new ArrayList<Style>();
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
        // Recycled views arrive through convertView, so the text, background and listener are all
        // reset on each bind.
        if (view == null) {
            holder = new ViewHolder();
            view = View.inflate(mContext, R.layout.item_style_size, null);
            holder.tv_name = (TextView) view.findViewById(R.id.tv_name);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        holder.tv_name.setText(mData.get(position).getName());
        // Setting the background in both cases clears any highlight left over from the item the
        // recycled view showed before.
        if(mData.get(position).isSelected()) {
            holder.tv_name.setBackgroundResource(R.drawable.bg_style_pressed);
        }
        else{
            holder.tv_name.setBackgroundResource(R.drawable.bg_style);
        }

        // A new listener on each bind keeps the captured position in step with the recycled view.
        holder.tv_name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap on the current choice is ignored, so the selection can move but never
                // becomes empty.
                if(! mData.get(position).isSelected()) {
                    for (int i = 0; i < mData.size(); i++) {
                        mData.get(i).setSelected(false);
                    }
                    mData.get(position).setSelected(true);
                    notifyDataSetChanged();
                    // The activity is called only after the flags are updated and the redraw is
                    // requested.
                    mContext.selectRefresh();
                }
            }
        });

        return view;
    }

    static class ViewHolder {
        TextView tv_name;
    }
}

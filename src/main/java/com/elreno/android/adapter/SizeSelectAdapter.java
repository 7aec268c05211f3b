/*
 * Backs the size picker in ProductDetailActivity. Each Style shows its name on a pressed or normal
 * background, chosen by its isSelected flag. Tapping an unselected entry clears the flag on all
 * Styles, sets it on the tapped one, redraws, and then calls the activity's selectRefresh. The
 * flag lives on the Style objects, so the activity sees the choice through the items it shares
 * with the adapter.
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

public class SizeSelectAdapter extends BaseAdapter {
    private ProductDetailActivity mContext = null;
    private ArrayList<Style> mData;

    public SizeSelectAdapter(ProductDetailActivity ctx, ArrayList<Style> data) {
        this.mContext = ctx;
        this.mData = data;
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    /**
     * A shallow clone: the caller keeps its own list, but the Style objects, and so their
     * selection flags, are shared.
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
     * Does not notify, so the caller must refresh the list after clearing.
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
        // Views are recycled through convertView, so everything below must be rebound for the
        // current position.
        if (view == null) {
            holder = new ViewHolder();
            view = View.inflate(mContext, R.layout.item_style_size, null);
            holder.tv_name = (TextView) view.findViewById(R.id.tv_name);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        holder.tv_name.setText(mData.get(position).getName());

        // Both branches set a background, so a recycled view never keeps the previous item's
        // highlight.
        if(mData.get(position).isSelected()) {
            holder.tv_name.setBackgroundResource(R.drawable.bg_style_pressed);
        }
        else{
            holder.tv_name.setBackgroundResource(R.drawable.bg_style);
        }

        // The listener is replaced on each bind, so it always captures the position the view
        // currently shows.
        holder.tv_name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the entry that is already selected does nothing, so exactly one stays
                // selected once a choice is made.
                if(! mData.get(position).isSelected()) {
                    for (int i = 0; i < mData.size(); i++) {
                        mData.get(i).setSelected(false);
                    }
                    mData.get(position).setSelected(true);
                    notifyDataSetChanged();
                    // Runs after the flags change, so the activity reads the new selection.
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

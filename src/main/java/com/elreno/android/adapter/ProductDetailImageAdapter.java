/*
 * Pages are the caller's prebuilt ImageViews. instantiateItem attaches the view for a position,
 * resets it to the default bitmap, starts a net load of the matching image URL and adds it to the
 * activity's viewsToRecycle. destroyItem only detaches the view. The page count is taken from
 * views, so images needs at least as many entries.
 */
package com.elreno.android.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.elreno.android.activity.ProductDetailActivity;
import com.elreno.android.application.MyApplication;
import com.elreno.android.model.Image;

import java.util.List;

/**
 * Photo pager of the product detail. views and images line up by index; each page loads its
 * photo from the net when it is shown.
 */
public class ProductDetailImageAdapter extends PagerAdapter {

	private List<ImageView> views = null;
	private List<Image> mData = null;
	private ProductDetailActivity mContext = null;

	public ProductDetailImageAdapter(List<ImageView> views, List<Image> images,
			ProductDetailActivity context) {
		super();
		this.views = views;
		this.mData = images;
		this.mContext = context;
	}

	@Override
	public int getCount() {
		return views.size();
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		ImageView view = views.get(position);
		container.addView(view);
		view.setImageBitmap(MyApplication.getDefaultBitmap(mContext));
		MyApplication.getImageLoder().loadImage(mData.get(position).getUrl(), view, true);
		mContext.viewsToRecycle.add(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// Only detaches the view; it stays in views and is attached and reloaded if its page is
		// shown again.
		container.removeView((View) object);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// The page key is the view itself, because instantiateItem returns it, so an identity
		// comparison is enough.
		return view == object;
	}
}

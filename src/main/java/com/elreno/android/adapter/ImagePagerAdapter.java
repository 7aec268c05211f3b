/*
 * Pages through a fixed list of banner views and opens a screen when one is tapped. views holds
 * the prebuilt pages and mData the matching Image entries, paired by index, so both lists must
 * line up. instantiateItem adds the page at index 0 of the container and attaches a click handler
 * that reads that entry's link. Links starting with http open in WebViewActivity. Other links are
 * parsed into a target name and an id, which open either the product-set list or the product
 * detail screen.
 */
package com.elreno.android.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.elreno.android.activity.ProductDetailActivity;
import com.elreno.android.activity.ProductList2Activity;
import com.elreno.android.activity.WebViewActivity;
import com.elreno.android.model.Image;

import java.util.List;

public class ImagePagerAdapter extends PagerAdapter{  
	  
    private  List<View> views = null;  
    private List<Image> mData = null; 
    private  Context context = null;
  
    public ImagePagerAdapter(List<View> views,List<Image> banners,Context context) {  
        super();  
        this.views = views;  
        this.mData = banners; 
        this.context = context;
    }  

    @Override  
    public void destroyItem(View container, int position, Object object) {  
    }  
  
    @Override  
    public void finishUpdate(View container) {  
    }  
  
    @Override  
    public int getCount() {  
        // The page count comes from views alone; mData is read only on click, at the same
        // position.
        return views.size();  
    }  
  
    @Override  
    public int getItemPosition(Object object) {  
        return super.getItemPosition(object);  
    }  
  
    @Override  
    public Object instantiateItem(ViewGroup container, final int position) {  
		try {
			// If adding the view throws, for example because it already has a parent, the catch
			// below swallows the exception and the view is still returned.
			container.addView(views.get(position), 0);
			View view = views.get(position); 
			view.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					String path = mData.get(position).getLinkUrl();
					// A null link does nothing on click.
					// Nor does one without "//" (empty, "#"), which names no page or product.
					if(path!=null && path.contains("//")){
					if(path.startsWith("http")){
						Intent wv = new Intent(context, WebViewActivity.class);
						wv.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						wv.putExtra("path",mData.get(position).getLinkUrl());
						context.startActivity(wv);
					}else{
						// For example, a//ProductSet/12 gives the name ProductSet and the id 12.
						// a//Item/7 gives the name Item, which is not ProductSet, so id 7 opens
						// the product detail screen.
						String name = path.substring(path.indexOf("//")+2,path.lastIndexOf("/"));
						String productId = path.substring(path.lastIndexOf("/")+1,path.length());
						if(name.equals("ProductSet")){
							Intent in_list = new Intent(context, ProductList2Activity.class);
							in_list.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							in_list.putExtra("ProductSetId",productId);
	                        context.startActivity(in_list);
						}else{
							  Intent in_detail = new Intent(context, ProductDetailActivity.class);
							  in_detail.putExtra("ProductId", productId);
							  in_detail.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		                      context.startActivity(in_detail);
						}
					}
					}
				}
			});
			
		} catch (Exception e) {
		}
        return views.get(position);  
    }  
  
    @Override  
    public boolean isViewFromObject(View view, Object object) {  
        // instantiateItem returns the view itself as the key, so an identity check is enough.
        return view == object;  
    }  
  
    @Override  
    public void restoreState(Parcelable state, ClassLoader loader) {  
    }  
  
    @Override  
    public Parcelable saveState() {  
        return null;  
    }  
  
    @Override  
    public void startUpdate(View container) {  
    }  
}

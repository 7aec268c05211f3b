/*
 * ImageView that recovers from a failed draw. If super.onDraw throws, it asks the application's
 * image loader to load path into this view again, passing isNet along.
 */
package com.elreno.android.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.elreno.android.application.MyApplication;

public class RecycledImageView extends ImageView {

	public RecycledImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	public RecycledImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	public RecycledImageView(Context context) {
		super(context);
	}
	/**
	 * path must be set for draw-failure recovery to reload anything.
	 */
	public String path;
    public boolean isNet;
	@Override
	protected void onDraw(Canvas canvas) {
		try {
			super.onDraw(canvas);
		} catch (Exception e) {
		  // With no path set, the exception is dropped without a reload.
		  if(path!=null)
			MyApplication.getImageLoder().loadImage(path, this,isNet);
		}
	}
    private LoadImage load;
	
    public void setOnLoadImage(LoadImage onLoadImage){
    	this.load=onLoadImage;
    }
    public static interface LoadImage{
    	void onLoad(RecycledImageView view);
    }
}

/*
 * Shows a grid of photos passed in through the launching Intent, lets the user pick them up to a
 * target count, and forwards the picks to the next editing screen. onCreate reads every Intent
 * extra before initView and initData, because initView needs count, width and height, and initData
 * passes them on to SelectPhotoAdapter. The public methods changeTitle and changeBtn let outside
 * code update selectCount and the confirm button. Tapping confirm runs onClick, which either hands
 * one photo to EditPhotoActivity or goes through toConfim, validQua and toConfim2 to toNext. The
 * static instance field exposes the live activity to other screens.
 */
package com.elreno.android.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.elreno.android.R;
import com.elreno.android.activity.base.AsyncTaskActivity;
import com.elreno.android.adapter.SelectPhotoAdapter;
import com.elreno.android.application.MyApplication;
import com.elreno.android.model.ImageItem;
import com.elreno.android.widget.DbtnLinster;
import com.elreno.android.widget.MyDialogTextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class SelectPhotoActivity extends AsyncTaskActivity{
	private ImageView title_left_btn;
	private TextView title_tv;			
	public GridView gridview;
	private TextView tv_selected;
	private TextView tv_left_btn;	
	
	private SelectPhotoAdapter adapter;
	/**
	 * The same item objects are handed to the adapter, and onClick, validQua and toNext read each
	 * item's count, isSelected and isQualified, so selection state lives on the items themselves.
	 */
	private ArrayList<ImageItem> photos;
	private int width;
	private int height;
	private boolean isFromTemplate;//判断是否从模板进入    
	/**
	 * Set in onCreate and cleared in onDestroy only if it still points to this object, so
	 * destroying an older activity leaves a newer one's reference in place.
	 */
	public static SelectPhotoActivity instance;
	private TextView tv_info;
	/**
	 * ImageViews collected here have their drawing caches recycled and their images cleared in
	 * onDestroy, but only when isVertical is true.
	 */
	public List<ImageView> viewsToRecycle=new ArrayList<ImageView>();
	/**
	 * Defaults to true when the extra is missing; false lets the system pick the orientation in
	 * onCreate.
	 */
	private boolean isVertical;
	
	private boolean isFromEditPhoto;
	private int position;
	private String childPath;
	private int pagePosition;
	/**
	 * Target number of photos to select, shown as the denominator in the title; 0 when the extra
	 * is absent.
	 */
	private int count;
	private boolean isFromShopCar;
	private String albumId;
	private String goodId;
	
	@Override
	protected void onResume() {
		super.onResume();
		showGuidePage(R.drawable.gp103);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (instance == this) {
			instance = null;
		}
		// All cleanup below runs only in vertical mode; otherwise onDestroy just clears instance.
		if (isVertical) {
			for (int i = 0; i < viewsToRecycle.size(); i++) {
				Bitmap bm = viewsToRecycle.get(i).getDrawingCache();
				if(bm != null && !bm.isRecycled())
				{	
					bm.recycle();
				}
				viewsToRecycle.get(i).setBackgroundResource(0);
				viewsToRecycle.get(i).setImageBitmap(null);
				viewsToRecycle.get(i).setImageDrawable(null);
			}
			viewsToRecycle.clear();
			viewsToRecycle=null;
			// Outside the edit-photo flow, each photo's path is evicted from the image loader's
			// LRU cache.
			if (!isFromEditPhoto) {
				for (int i = 0; i < photos.size(); i++) {
					MyApplication.getImageLoder().recycleLruCache(photos.get(i).imagePath);
				}
				isFromEditPhoto=false;
			}
			
			// Swaps in the activity_gc layout so the grid is no longer the window content before
			// the view fields are nulled.
			setContentView(R.layout.activity_gc);
			title_left_btn=null;
			title_tv=null;
			tv_left_btn=null;
			adapter=null;
			if (photos!=null) {
				photos.clear();
				photos=null;
			}
			tv_selected=null;
			tv_info=null;
			System.gc();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
		instance=this;
		isVertical=getIntent().getBooleanExtra("isVertical", true);
		if (!isVertical) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
		}
		MyApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_select_photo);
		
		// The extra is cast unchecked to ArrayList of ImageItem and then shared with the adapter.
		photos=(ArrayList<ImageItem>) getIntent().getSerializableExtra("imagelist");
		width=getIntent().getIntExtra("width", 0);
		height=getIntent().getIntExtra("height", 0);
		isFromTemplate=getIntent().getBooleanExtra("isFromTemplate", false);
		isFromEditPhoto=getIntent().getBooleanExtra("isFromEditPhoto", false);
		position = getIntent().getIntExtra("position", 0);
		childPath=getIntent().getStringExtra("childPath");
		pagePosition=getIntent().getIntExtra("pagePosition", 0);
		count=getIntent().getIntExtra("count", 0);
		isFromShopCar=getIntent().getBooleanExtra("isFromShopCar", false);
		albumId=getIntent().getStringExtra("albumId");
		goodId=getIntent().getStringExtra("goodId");
		initView();
		initData();
	}
	
	private void initView(){
		title_left_btn=(ImageView) findViewById(R.id.title_left_btn);
		title_tv=(TextView) findViewById(R.id.title_tv);
		gridview=(GridView) findViewById(R.id.gridview);
		tv_selected=(TextView) findViewById(R.id.tv_selected);
		tv_left_btn=(TextView) findViewById(R.id.tv_left_btn);
		tv_info=(TextView) findViewById(R.id.tv_info);
		
		if (isFromEditPhoto) {
			title_tv.setText(getResources().getString(R.string.select_photo));
		}
		else{
			// For example, count 5 gives the selected2 text, then "0/5", then the zhang text.
			title_tv.setText(getResources().getString(R.string.selected2)+"0/"+count+getResources().getString(R.string.zhang));
		}
		title_left_btn.setImageResource(R.drawable.bt_back);
		title_left_btn.setVisibility(View.VISIBLE);
		tv_left_btn.setVisibility(View.VISIBLE);
		title_left_btn.setOnClickListener(this);
		tv_selected.setOnClickListener(this);
		tv_left_btn.setOnClickListener(this);
		// With width 600 and height 800 the info line reads photo_info1 followed by "600x800"; if
		// either is 0 the info text is left unset and defaults are used instead.
		if (height!=0&&width!=0) {
			tv_info.setText(getResources().getString(R.string.photo_info1)+width+"x"+height);
		}
		else{
			// Fallback size that is passed to the adapter and to the next screen when the caller
			// gave none.
			width=1210;
			height=1110;
		}
	}
	
	private void initData(){		
		adapter=new SelectPhotoAdapter(this, photos, width, height,isFromTemplate, isFromEditPhoto, count);
		gridview.setAdapter(adapter);
		
	}
	
	public void changeBtn(boolean click){
		if (click) {
			tv_selected.setEnabled(true);
		}
		else{
			tv_selected.setEnabled(false);
		}
	}
	
	private int selectCount;
	/**
	 * Stores the count for onClick's comparison; for example 3 selected of 5 shows "3/5", and any
	 * count above 0 enables the confirm button.
	 */
	public void changeTitle(int count){
		this.selectCount=count;
		title_tv.setText(getResources().getString(R.string.selected2)+count+"/"+this.count+getResources().getString(R.string.zhang));
		if (count>0) {
			tv_selected.setEnabled(true);
		}
		else{
			tv_selected.setEnabled(false);
		}
	}
	
	
	
	@Override
	public void onClick(View v) {
		// Both back controls just close the screen.
		switch (v.getId()) {
			case R.id.title_left_btn:
			case R.id.tv_left_btn:
				finish();
				break;
			case R.id.tv_selected:
				// In the edit-photo flow, the last item in list order with count above 0 is sent
				// back; if none has, an empty new ImageItem is sent. The break skips the count
				// check below.
				if (isFromEditPhoto) {
					if (PhotoAlbumActivity.instance!=null) {
						PhotoAlbumActivity.instance.finish();
					}
					ImageItem it=new ImageItem();
					for (int i = 0; i < photos.size(); i++) {
						if (photos.get(i).count>0) {
							it=photos.get(i);
						}
					}
					Intent intent=new Intent(this,EditPhotoActivity.class);
					intent.putExtra("tag", it);
					intent.putExtra("position", position);
					intent.putExtra("pagePosition", pagePosition);
					intent.putExtra("width", width);
					intent.putExtra("height", height);
					intent.putExtra("childPath", childPath);
					startActivity(intent);
					finish();
					break;
				}
				// A short selection first asks for confirmation, and its OK button goes on to
				// validQua; a full selection goes straight to the quality check.
				if (selectCount<count) {
					toConfim();
				}
				else{
					validQua();
				}
				break;
			default:
				break;
		}		
	}
	
	/**
	 * Passes only if every selected item has isQualified equal to 1, stopping at the first
	 * failure; with no selected items it passes and goes straight to toNext.
	 */
	private void validQua(){
		boolean pass=true;
		for (int i = 0; i < photos.size(); i++) {
			if (photos.get(i).isSelected) {
				if (photos.get(i).isQualified!=1) {
					pass=false;
					break;
				}
			}
		}
		if (pass) {
			toNext();
		}
		else{
			toConfim2();
		}
		
	}
	
	/**
	 * Closes PhotoAlbumActivity, collects the items with count above 0 sorted by count, and opens
	 * TemplateEditActivity. The template branch adds position and pagePosition, while the other
	 * branch adds the shop-car extras only when isFromShopCar is set.
	 */
	private void toNext(){
		if (PhotoAlbumActivity.instance!=null) {
			PhotoAlbumActivity.instance.finish();
		}
		if (isFromTemplate) {
			ArrayList<ImageItem> lst=new ArrayList<ImageItem>();
			for (int i = 0; i < photos.size(); i++) {
				if (photos.get(i).count>0) {
					lst.add(photos.get(i));
				}
			}
			// Orders items by count ascending, so counts 3, 1, 2 become 1, 2, 3; equal counts keep
			// list order because Collections.sort is stable.
			Collections.sort(lst, new Comparator<ImageItem>() {
	            @Override
	            public int compare(ImageItem lhs, ImageItem rhs) {
	            	int flag=1;
	            	if (lhs.count>rhs.count) {
	            		flag= 1;
					}
	            	else if(lhs.count==rhs.count){
	            		flag=0;
	            	}
	            	else{
	            		flag=-1;
	            	}
	            	return flag;
	            }
			});
			
			Intent intent=new Intent(this,TemplateEditActivity.class);
			intent.putExtra("position", position);
			intent.putExtra("images", lst);
			intent.putExtra("pagePosition", pagePosition);
			startActivity(intent);
			finish();
			return;
		}
		ArrayList<ImageItem> lst=new ArrayList<ImageItem>();
		for (int i = 0; i < photos.size(); i++) {
			if (photos.get(i).count>0) {
				lst.add(photos.get(i));
			}
		}
		// Same ascending-by-count ordering as the template branch above.
		Collections.sort(lst, new Comparator<ImageItem>() {
            @Override
            public int compare(ImageItem lhs, ImageItem rhs) {
            	int flag=1;
            	if (lhs.count>rhs.count) {
            		flag= 1;
				}
            	else if(lhs.count==rhs.count){
            		flag=0;
            	}
            	else{
            		flag=-1;
            	}
            	return flag;
            }
		});
		
		Intent intent=new Intent(this,TemplateEditActivity.class);
		if (isFromShopCar) {
			intent.putExtra("isFromShopCar", isFromShopCar);
			intent.putExtra("albumId", albumId);
			intent.putExtra("goodId", goodId);
		}
		intent.putExtra("images", lst);
		startActivity(intent);
		finish();
	}
	
	/**
	 * Warns that too few photos are picked. Touching outside does not close the dialog; cancel
	 * keeps the user selecting, and OK continues to the quality check.
	 */
	private void toConfim(){
		final MyDialogTextView dialog=new MyDialogTextView(this);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setText(getResources().getString(R.string.prompt), getResources().getString(R.string.the_photo_not_enough));
		dialog.setBt_cancle_text(getResources().getString(R.string.goon_select));
		dialog.setBt_ok_text(getResources().getString(R.string.confim));
		dialog.setCancle_linster(new DbtnLinster() {					
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.setOk_linster(new DbtnLinster() {					
			@Override
			public void onClick(View v) {
				dialog.dismiss();	
				validQua();
			}
		});
		dialog.show();
	}
	
	/**
	 * Warns about unqualified photos; OK proceeds to toNext anyway, while cancel returns to
	 * selecting.
	 */
	private void toConfim2(){
		final MyDialogTextView dialog=new MyDialogTextView(this);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setText(getResources().getString(R.string.prompt), getResources().getString(R.string.no_qualified));
		dialog.setBt_cancle_text(getResources().getString(R.string.goon_select));
		dialog.setBt_ok_text(getResources().getString(R.string.confim));
		dialog.setCancle_linster(new DbtnLinster() {					
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.setOk_linster(new DbtnLinster() {					
			@Override
			public void onClick(View v) {
				dialog.dismiss();	
				toNext();
			}
		});
		dialog.show();
	}
}

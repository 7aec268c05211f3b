/*
 * Shows five full-screen guide images in a ViewPager with a row of indicator dots, and reports the
 * device to the server when created. onCreate posts the device report, builds the image views and
 * the fling detector, then binds the pager. onPageSelected keeps currentItem and the dots in step.
 * The gesture detector reads currentItem, so a leftward fling on the last page opens MainActivity
 * and finishes this screen. The decoded bitmaps are kept in images so onDestroy can recycle them.
 */
package com.elreno.android.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.elreno.android.Constants;
import com.elreno.android.R;
import com.elreno.android.activity.base.AsyncTaskActivity;
import com.elreno.android.application.MyApplication;
import com.elreno.android.util.Utils;
import com.elreno.android.widget.RecycledImageView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 游客导航页面
 * 
 */
public class GuideActivity extends AsyncTaskActivity implements
		ViewPager.OnPageChangeListener {

	/**
	 * Pager pages, one per decoded bitmap and in the same order; the adapter hands these exact
	 * views to the pager.
	 */
	private List<RecycledImageView> advPics;
	private ViewPager advPager;
	/**
	 * Indicator dots, indexed like advPics; point2 marks the selected page and point1 marks the
	 * rest.
	 */
	private ImageView[] imageViews = null;
	private ViewGroup viewGroup;
	/**
	 * Index of the selected page. Only onPageSelected writes it and the fling handler reads it; it
	 * starts at 0 to match the pager's first page.
	 */
	private int currentItem = 0;
	private int flaggingWidth;// 移动最小距离

	public GestureDetector mGestureDetector;

	/**
	 * Holds the decoded guide bitmaps so onDestroy can recycle them after the views showing them
	 * are dropped.
	 */
	private List<Bitmap> images;
	// 设备上报失败时只重发一次
	private boolean reportResent;

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Recycles each live bitmap. The null and isRecycled checks skip images that failed to
		// decode or were already freed. The list is then set to null, so a second pass finds
		// nothing to do.
		if (images != null) {
			for (int i = 0; i < images.size(); i++) {
				if (null != images.get(i) && !images.get(i).isRecycled()) {
					images.get(i).recycle();
				}
			}
			images.clear();
			images = null;
		}
		// Replaces the content view so the pager and its image views leave the window before the
		// references to them are cleared.
		setContentView(R.layout.activity_gc);
		advPager = null;
		viewGroup = null;
		if (advPics != null) {
			advPics.clear();
			advPics = null;
		}
		imageViews = null;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		registDevice();
		MyApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_guide);
		advPics = new ArrayList<RecycledImageView>();

		initView();

		// 左右滑动到首页
		slipToMain();
		initViewPager();
	}

	private void registDevice() {
		// mMap is a request map shared with the base class, so it is cleared first to keep keys
		// from another request out of this report.
		mMap.clear();
		mMap.put("Udid", Utils.getDeviceId(this));
		mMap.put("Model", Utils.getPhoneModel());
		mMap.put("Os", "2");
		mMap.put("OsVersion", Utils.getOsVersion());
		mMap.put("AppVersion", Utils.getVersion());
		// Request code 0 marks this report, and parseError uses it to resend.
		postNoProgressBar(0, mMap, Constants.DEVICEREPORT);
	}

	@Override
	public void parseError(int requestCode, JSONObject root) {
		// A failed device report is resent at most once, because reportResent turns true before
		// the retry and a second failure stops here. For any other request, ErrorNumber 1002
		// clears the stored user info and opens LoginActivity. Otherwise a non-empty ErrorMessage
		// is shown as a toast.
		if (requestCode == 0) {
			if (!reportResent) {
				reportResent = true;
				registDevice();
			}
		} else if (root.optString("ErrorNumber").equals("1002")) {
			showToast(getResources().getString(R.string.token_past_due));
			MyApplication.getSharedUserInfo().edit().clear().commit();
			startActivity(new Intent(context, LoginActivity.class));
		} else if (!root.optString("ErrorMessage").equals("")) {
			showToast(root.optString("ErrorMessage"));
		}
	}

	/**
	 * 初始化控件
	 */
	private void initView() {
		advPager = (ViewPager) findViewById(R.id.adv_pager);
		viewGroup = (ViewGroup) findViewById(R.id.viewGroup);

		images = new ArrayList<Bitmap>();
		images.add(BitmapFactory.decodeResource(getResources(),
				R.drawable.guide1));
		images.add(BitmapFactory.decodeResource(getResources(),
				R.drawable.guide2));
		images.add(BitmapFactory.decodeResource(getResources(),
				R.drawable.guide3));
		images.add(BitmapFactory.decodeResource(getResources(),
				R.drawable.guide4));
		images.add(BitmapFactory.decodeResource(getResources(),
				R.drawable.guide5));

		// All five views share one MATCH_PARENT params object; with FIT_XY each bitmap is
		// stretched to fill its page.
		ViewGroup.LayoutParams param = new ViewGroup.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT,android.view.ViewGroup.LayoutParams.MATCH_PARENT);

		RecycledImageView iv = new RecycledImageView(this);
		iv.setScaleType(ImageView.ScaleType.FIT_XY);
		iv.setLayoutParams(param);
		iv.setImageBitmap(images.get(0));
		advPics.add(iv);

		iv = new RecycledImageView(this);
		iv.setScaleType(ImageView.ScaleType.FIT_XY);
		iv.setLayoutParams(param);
		iv.setImageBitmap(images.get(1));
		advPics.add(iv);

		iv = new RecycledImageView(this);
		iv.setScaleType(ImageView.ScaleType.FIT_XY);
		iv.setLayoutParams(param);
		iv.setImageBitmap(images.get(2));
		advPics.add(iv);

		iv = new RecycledImageView(this);
		iv.setScaleType(ImageView.ScaleType.FIT_XY);
		iv.setLayoutParams(param);
		iv.setImageBitmap(images.get(3));
		advPics.add(iv);

		iv = new RecycledImageView(this);
		iv.setScaleType(ImageView.ScaleType.FIT_XY);
		iv.setLayoutParams(param);
		iv.setImageBitmap(images.get(4));
		advPics.add(iv);
	}

	/**
	 * 设置广告轮播
	 */
	private void initViewPager() {
		// Builds one dot per page, each 8dp square with 5dp on either side, so dot centres sit
		// 18dp apart. Only dot 0 starts highlighted, matching currentItem.
		imageViews = new ImageView[advPics.size()];

		for (int i = 0; i < advPics.size(); i++) {
			ImageView mView = new ImageView(GuideActivity.this);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					Utils.dip2px(this, 8), Utils.dip2px(this, 8));
			params.leftMargin = Utils.dip2px(this, 5);
			params.rightMargin = Utils.dip2px(this, 5);
			mView.setLayoutParams(params);
			imageViews[i] = mView;
			// 默认第一个选中
			if (i == 0) {
				imageViews[i].setBackgroundResource(R.drawable.point2);
			} else {
				imageViews[i].setBackgroundResource(R.drawable.point1);
			}
			viewGroup.addView(imageViews[i]);
		}

		// The adapter and listener are set after the dots exist, because onPageSelected indexes
		// imageViews.
		advPager.setAdapter(new ViewPagerAdapter());
		advPager.setOnPageChangeListener(this);
	}

	/**
	 * 左右滑动监听
	 */
	private void slipToMain() {
		mGestureDetector = new GestureDetector(this,
				new GestureDetector.SimpleOnGestureListener() {
					@Override
					public boolean onFling(MotionEvent e1, MotionEvent e2,
							float velocityX, float velocityY) {
						// 从右向左滑动
						if (currentItem == 4
								&& (e1.getRawX() - e2.getRawX()) >= flaggingWidth) {
							Intent intent = new Intent(GuideActivity.this,
									MainActivity.class);
							startActivity(intent);
							finish();
							return true;
						}
						return false;
					}
				});
	}

	/**
	 * 适配器
	 */
	public class ViewPagerAdapter extends PagerAdapter {

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(advPics.get(position));
		}

		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(advPics.get(position));
			return advPics.get(position);
		}

		@Override
		public int getCount() {
			return advPics.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
	}

	@Override
	public void onPageScrollStateChanged(int position) {

	}

	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {

	}

	@Override
	public void onPageSelected(int position) {
		currentItem = position;
		// Each pass sets the dot at position to point2 and resets any other index to point1, which
		// leaves only the selected dot highlighted.
		for (int i = 0; i < imageViews.length; i++) {
			imageViews[position].setBackgroundResource(R.drawable.point2);
			if (position != i) {
				imageViews[i].setBackgroundResource(R.drawable.point1);
			}

		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Runs only for touches that no view consumed; the detector still receives them here.
		mGestureDetector.onTouchEvent(event);
		return super.onTouchEvent(event);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Each touch reaches the detector before the views. When the detector reports it handled,
		// as a fling that opens MainActivity does, the event becomes a cancel so the pager drops
		// the gesture.
		if (mGestureDetector.onTouchEvent(ev)) {
			ev.setAction(MotionEvent.ACTION_CANCEL);
		}
		return super.dispatchTouchEvent(ev);
	}
}

/*
 * Holds the home tab content. When the device is online on create, it sends one home-data request
 * and fills a banner pager and a product set list from the JSON reply. parseData hands all view
 * work to runOnUiThread. When offline it shows a background image instead, and tapping that image
 * retries the request. A background thread advances the banners every five seconds by sending page
 * indices to viewHandler. Touching the pager pauses this, and onDestroy stops it through
 * isAutoScroll.
 */
package com.elreno.android.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.elreno.android.Constants;
import com.elreno.android.R;
import com.elreno.android.activity.base.AsyncTaskActivity;
import com.elreno.android.adapter.ImagePagerAdapter;
import com.elreno.android.adapter.ProductListAdapter;
import com.elreno.android.application.MyApplication;
import com.elreno.android.model.Image;
import com.elreno.android.model.ProductSet;
import com.elreno.android.util.Utils;
import com.elreno.android.widget.ChildViewPager;
import com.elreno.android.widget.RecycledImageView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONObject;

public class MainFirstActivity extends AsyncTaskActivity {

	private ChildViewPager advPager;
	private ViewGroup viewGroup;
	private ImageView[] imageViews = null;
	/**
	 * Holds the banner index to show next. Both the scroll thread and onPageSelected on the UI
	 * thread write it, so it is atomic.
	 */
	private AtomicInteger bannerIndex;
	/**
	 * Holds the pages of the banner pager, one inflated view per entry in images and in the same
	 * order.
	 */
	private List<View> advPics;
	private ArrayList<ProductSet> productsets;
	private List<Image> images;
	// 是否开始轮播
	private volatile boolean isAutoScroll = true;
	private ListView lv_main;
	private ProductListAdapter adapter;
	/**
	 * Cleared on touch down or move and set again on up, so the scroll thread only advances while
	 * the pager is not being touched.
	 */
	private boolean isContinue = true;
	/**
	 * Shown when the device is offline on create. A tap reruns initData and hides this image only
	 * if the network is now connected.
	 */
	private ImageView iv_bg;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_first);
		advPics = new ArrayList<View>();
		productsets = new ArrayList<ProductSet>();
		images = new ArrayList<Image>();
		initView();
		if (Utils.isNetworkConnected(this)) {
			initData();
		} else {
			iv_bg.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 初始化视图
	 */
	private void initView() {
		advPager = (ChildViewPager) findViewById(R.id.adv_pager);
		viewGroup = (ViewGroup) findViewById(R.id.viewGroup);
		lv_main = (ListView) findViewById(R.id.lv_main);
		iv_bg = (ImageView) findViewById(R.id.iv_bg);

		iv_bg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (Utils.isNetworkConnected(MainFirstActivity.this)) {
					initData();
					iv_bg.setVisibility(View.GONE);
				} else {
					showToast("网络连接异常，请检查网络");
				}
			}
		});

		lv_main.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Marks the home tab as current so MainActivity reopens on it, then refreshes the cart
		// badge through the static instance.
		MyApplication.mainPosition = 0;
		if (MainActivity.instance != null) {
			MainActivity.instance.initNum();
		}
		showGuidePage(R.drawable.gp01);
	}

	/**
	 * 请求首页数据
	 */
	private void initData() {
		// mMap is shared by requests, so it is cleared to drop keys left by earlier ones. A stored
		// token is sent as Token; otherwise the device id is sent as Udid, and never both.
		mMap.clear();
		mMap.put("Language", Utils.getSystemLanguage(this));
		mMap.put("PageIndex", 0);
		mMap.put("PageSize", 0);
		if (MyApplication.getSharedUserInfo().getString(
				"token", null) == null) {
			mMap.put("Udid", Utils.getDeviceId(this));
		} else {
			mMap.put("Token",
					MyApplication.getSharedUserInfo().getString(
							"token", null));
		}

		// Request code 15 routes the reply to the first branch of parseData.
		post(15, mMap, Constants.HOMEINDEX);
	}

	@Override
	public void parseData(int requestCode, JSONObject root) {
		// Code 15 is the home reply and carries Banners and ProductSets, while code 16 carries
		// only ProductSets. Both append to productsets and rebuild the adapter over the whole
		// list. A missing or empty array leaves the views unchanged.
		if (requestCode == 15) {
			JSONArray bannerArray = root.optJSONArray("Banners");
			if (bannerArray != null && bannerArray.length() > 0) {
				try {
					for (int i = 0; i < bannerArray.length(); i++) {
						Image im = new Image();
						JSONObject ob = bannerArray.optJSONObject(i);
						im.setId(ob.optString("PromotionId"));
						im.setUrl(ob.optString("PhotoUrl"));
						im.setLinkUrl(ob.optString("LinkUrl"));
						images.add(im);
					}
					// initViewPager builds views, so it runs on the UI thread once all banners are
					// collected.
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							initViewPager();
						}
					});

				} catch (Exception e) {
				}
			}
			JSONArray productSetArray = root.optJSONArray("ProductSets");
			if (productSetArray != null && productSetArray.length() > 0) {
				try {
					for (int i = 0; i < productSetArray.length(); i++) {
						ProductSet ps = new ProductSet();
						JSONObject ob = productSetArray.optJSONObject(i);
						ps.setProductSetId(ob.optString("ProductSetId"));
						ps.setName(ob.optString("Name"));
						ps.setAppPhoto(ob.optString("AppPhoto"));
						// optInt yields 0 when OrderNo is absent.
						ps.setOrderNo(ob.optInt("OrderNo"));
						productsets.add(ps);
					}
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							adapter = new ProductListAdapter(
									MainFirstActivity.this, productsets);
							lv_main.setAdapter(adapter);
							// Runs after setAdapter because setPullLvHeight measures the rows
							// through the adapter field.
							setPullLvHeight(lv_main);
						}
					});
				} catch (Exception e) {
				}
			}
		} else if (requestCode == 16) {
			JSONArray array = root.optJSONArray("ProductSets");
			if (array != null && array.length() > 0) {
				try {
					for (int i = 0; i < array.length(); i++) {
						ProductSet ps = new ProductSet();
						JSONObject ob = array.optJSONObject(i);
						ps.setProductSetId(ob.optString("ProductSetId"));
						ps.setName(ob.optString("Name"));
						ps.setAppPhoto(ob.optString("AppPhoto"));
						ps.setOrderNo(ob.optInt("OrderNo"));
						productsets.add(ps);
					}
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							adapter = new ProductListAdapter(
									MainFirstActivity.this, productsets);
							lv_main.setAdapter(adapter);
							setPullLvHeight(lv_main);
						}
					});
				} catch (Exception e) {
				}
			}
		}
	}

	/**
	 * 根据ListView内的item数设置listview高度
	 * 
	 * @param pull
	 *            要修改高度的ListView
	 */
	@SuppressWarnings("deprecation")
	private void setPullLvHeight(ListView pull) {
		// Sums the natural height of each row and adds one divider between each pair of rows.
		// Example: three rows of 100 px with 2 px dividers give 300 + 2 × 2 = 304 px.
		int totalHeight = 0;
		int len = adapter.getCount();
		for (int i = 0; i < len; i++) {
			View listItem = adapter.getView(i, null, pull);
			// A spec of 0 means UNSPECIFIED, so each row measures at its natural height.
			listItem.measure(0, 0);
			totalHeight += listItem.getMeasuredHeight();
		}
		ViewGroup.LayoutParams params = pull.getLayoutParams();
		params.height = pull.getDividerHeight() * (pull.getCount() - 1)
				+ totalHeight;
		pull.setLayoutParams(params);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left_btn:// 返回
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * 初始化ViewPager
	 */
	@SuppressWarnings("deprecation")
	private void initViewPager() {
		// Each build resets the index to the first page.
		bannerIndex = new AtomicInteger(0);
		advPics.clear();
		for (int i = 0; i < images.size(); i++) {
			View view = getLayoutInflater().inflate(R.layout.item_viewpage,
					null);
			TextView tv_name = (TextView) view.findViewById(R.id.tv_name);
			RecycledImageView iv_1 = (RecycledImageView) view
					.findViewById(R.id.iv_1);
			iv_1.path = images.get(i).getUrl();
			iv_1.isNet = true;
			tv_name.setText("DISCOUNT | 优惠活动");
			tv_name.setVisibility(View.GONE);
			// The default bitmap shows until the image loader delivers the image for this URL.
			iv_1.setImageBitmap(MyApplication.getDefaultBitmap(MainFirstActivity.this));
			MyApplication.getImageLoder().loadImage(images.get(i).getUrl(),
					iv_1, true);
			advPics.add(view);
		}
		// Adds one 8 dp dot per banner with 5 dp on each side. Dot 0 starts as point2 to match
		// page 0.
		imageViews = new ImageView[advPics.size()];
		for (int i = 0; i < advPics.size(); i++) {
			ImageView imageView = new ImageView(MainFirstActivity.this);
			LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
					Utils.dip2px(this, 8), Utils.dip2px(this, 8));
			param.leftMargin = Utils.dip2px(this, 5);
			param.rightMargin = Utils.dip2px(this, 5);
			imageView.setLayoutParams(param);
			imageViews[i] = imageView;
			if (i == 0) {
				imageViews[i].setBackgroundResource(R.drawable.point2);
			} else {
				imageViews[i].setBackgroundResource(R.drawable.point1);
			}
			viewGroup.addView(imageViews[i]);
		}
		advPager.setAdapter(new ImagePagerAdapter(advPics, images, this));
		advPager.setOnPageChangeListener(new BannerPageChangeListener());
		// Returning false leaves the swipe to the pager, and this listener only toggles
		// isContinue.
		advPager.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					isContinue = false;
					break;
				case MotionEvent.ACTION_MOVE:
					isContinue = false;
					break;
				case MotionEvent.ACTION_UP:
					isContinue = true;
					break;
				default:
					isContinue = true;
					break;
				}
				return false;
			}
		});
		// Auto-scroll starts only when there are two or more banners. Each loop pass with
		// isContinue set posts the current index to viewHandler, and advanceBannerIndex then moves
		// the index on and sleeps.
		if (isAutoScroll && images.size() > 1) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					while (isAutoScroll) {
						if (isContinue) {
							viewHandler.sendEmptyMessage(bannerIndex.get());
							advanceBannerIndex();
						}
					}
				}
			}).start();
		}
	}

	/**
	 * Wraps past the last banner back to the first. Example: with 3 banners, 2 becomes 3, which is
	 * over 2, so subtracting 3 gives 0. It then sleeps 5000 ms on the scroll thread, and an
	 * interrupt only ends the sleep early.
	 */
	private void advanceBannerIndex() {
		bannerIndex.incrementAndGet();
		if (bannerIndex.get() > imageViews.length - 1) {
			bannerIndex.getAndAdd(-imageViews.length);
		}
		try {
			Thread.sleep(5000);
		} catch (InterruptedException e) {
		}
	}

	/**
	 * Created on the UI thread with the no-argument constructor, so it binds to the main looper
	 * and setCurrentItem runs there. msg.what carries the page index.
	 */
	private final Handler viewHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			advPager.setCurrentItem(msg.what);
			super.handleMessage(msg);
		}

	};

	private final class BannerPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int state) {

		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

		}

		@Override
		public void onPageSelected(int position) {
			// Copies manual swipes into bannerIndex so auto-scroll continues from the chosen page.
			// The selected dot ends as point2 and every other dot as point1.
			bannerIndex.getAndSet(position);
			for (int i = 0; i < imageViews.length; i++) {
				imageViews[position].setBackgroundResource(R.drawable.point2);
				if (position != i) {
					imageViews[i].setBackgroundResource(R.drawable.point1);
				}
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The scroll thread's loop ends at its next check of the volatile flag, which may come
		// after its current sleep.
		isAutoScroll = false;
	}
}

/*
 * Shows the products of one product set, loaded from the server when the screen opens. initData
 * posts request 17 with the language, set id and either the login token or the device id, and
 * parseData turns the reply's Products array into Product objects before filling the list or
 * showing the empty view. Each time the screen resumes, the cart count from the local database
 * sets the badge on the cart icon. Leaving by the title button or the back key opens MainActivity
 * at tab 0, and the cart icon opens it at tab 2.
 */
package com.elreno.android.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.jauker.widget.BadgeView;
import com.elreno.android.Constants;
import com.elreno.android.R;
import com.elreno.android.activity.base.AsyncTaskActivity;
import com.elreno.android.adapter.ProductList2Adapter;
import com.elreno.android.application.MyApplication;
import com.elreno.android.databaseHelper.DatabaseHelper;
import com.elreno.android.model.Product;
import com.elreno.android.util.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ProductList2Activity extends AsyncTaskActivity {
	private ImageView title_left_btn;
	private TextView title_tv;
	private ListView lv_main;
	private ImageView iv_message;
	private LinearLayout ll_nodata;
	private ProductList2Adapter adapter;
	private BadgeView cartBadge;
	/**
	 * Created in onCreate and filled by parseData; list row positions index into it, and onDestroy
	 * clears it and sets it to null.
	 */
	private ArrayList<Product> products;
	private String type, ProductSetId;
	public List<ImageView> viewsToRecycle = new ArrayList<ImageView>();

	@Override
	protected void onDestroy() {
		super.onDestroy();
		for (int i = 0; i < viewsToRecycle.size(); i++) {
			Bitmap bitmap = viewsToRecycle.get(i).getDrawingCache();
			if (null != bitmap && !bitmap.isRecycled()) {
				bitmap.recycle();
			}
			viewsToRecycle.get(i).setBackgroundResource(0);
			viewsToRecycle.get(i).setImageBitmap(null);
			viewsToRecycle.get(i).setImageDrawable(null);
		}
		viewsToRecycle.clear();
		viewsToRecycle = null;
		// Asks the shared image loader to recycle the cached images stored under each product's
		// AppPhoto value.
		for (int i = 0; i < products.size(); i++) {
			MyApplication.getImageLoder().recycleLruCache(
					products.get(i).getAppPhoto());
		}
		setContentView(R.layout.activity_gc);
		title_left_btn = null;
		title_tv = null;
		lv_main = null;
		iv_message = null;
		adapter = null;
		cartBadge = null;
		if(products != null){
			products.clear();
			products = null;
		}
		ll_nodata = null;
		System.gc();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_product_list2);
		products = new ArrayList<Product>();
		ProductSetId = getIntent().getStringExtra("ProductSetId");
		type = getIntent().getStringExtra("type");
		initView();
		initData();
	}

	@Override
	protected void onResume() {
		super.onResume();
		showGuidePage(R.drawable.gp101);
		// A stored token means a logged-in user; without one the badge is hidden and the database
		// is not read.
		if (MyApplication.getSharedUserInfo().getString("token", null) != null) {
			DatabaseHelper databaseHelper = new DatabaseHelper();
			int count = databaseHelper.getShopCarCount(MyApplication
					.getSharedUserInfo().getString("MemberId", ""));
			// The badge is attached to the cart icon only when the member's cart count in the
			// local database is positive; a count of 0 hides it.
			if (count > 0) {
				cartBadge.setTargetView(iv_message);
				cartBadge.setBadgeMargin(0, 0, 0, 0);
				cartBadge.setText(count + "");
				// A 3dp radius; BadgeView converts it to pixels for the current screen density.
				cartBadge.setBackground(3, getResources()
						.getColor(R.color.e60012));
				cartBadge.setTextSize(8);
				cartBadge.setTextColor(getResources().getColor(R.color.white));
			} else {
				if (cartBadge != null) {
					cartBadge.setVisibility(View.GONE);
				}
			}
		} else {
			if (cartBadge != null) {
				cartBadge.setVisibility(View.GONE);
			}
		}
	}

	private void initView() {
		title_left_btn = (ImageView) findViewById(R.id.title_left_btn);
		title_tv = (TextView) findViewById(R.id.title_tv);
		lv_main = (ListView) findViewById(R.id.lv_main);
		iv_message = (ImageView) findViewById(R.id.iv_message);
		ll_nodata = (LinearLayout) findViewById(R.id.ll_nodata);
		title_tv.setText(getResources().getString(R.string.product_list));

		title_left_btn.setImageResource(R.drawable.bt_back);
		title_left_btn.setVisibility(View.VISIBLE);
		title_left_btn.setOnClickListener(this);
		iv_message.setOnClickListener(this);
		cartBadge = new BadgeView(this);
		lv_main.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Intent intent = new Intent(ProductList2Activity.this,
						ProductDetailActivity.class);
				// The tapped row's id and name, plus this screen's type, are passed to
				// ProductDetailActivity.
				intent.putExtra("ProductId", products.get(position).getProductId());
				intent.putExtra("name", products.get(position).getName());
				intent.putExtra("type", type);
				startActivity(intent);
			}
		});
	}

	private void initData() {
		// mMap is the shared request map, so it is cleared first to keep keys from an earlier
		// request out of this one.
		mMap.clear();
		mMap.put("Language", Utils.getSystemLanguage(this));
		mMap.put("ProductSetId", ProductSetId);
		// A user who is not logged in is identified by device id as Udid; a logged-in user sends
		// the stored token instead.
		if (MyApplication.getSharedUserInfo().getString("token", null) == null) {
			mMap.put("Udid", Utils.getDeviceId(this));
		} else {
			mMap.put("Token", MyApplication.getSharedUserInfo().getString(
					"token", null));
		}
		// Request code 17 is the one parseData checks, so changing it here means changing it there
		// too.
		post(17, mMap, Constants.LISTPRODUCTS);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left_btn:
			// Sets the tab MainActivity will show before starting it, then finishes this screen.
			MyApplication.mainPosition = 0;
			startActivity(new Intent(ProductList2Activity.this,
					MainActivity.class));
			finish();
			break;
		case R.id.iv_message:
			// Opens MainActivity at tab 2 through the cart icon; this screen is not finished, so
			// it stays on the back stack.
			MyApplication.mainPosition = 2;
			startActivity(new Intent(ProductList2Activity.this,
					MainActivity.class));
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// The back key does the same as the title back button, then still lets the superclass
		// handle the key.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			MyApplication.mainPosition = 0;
			startActivity(new Intent(ProductList2Activity.this,
					MainActivity.class));
			finish();
		}

		return super.onKeyUp(keyCode, event);
	}

	@Override
	public void parseData(int requestCode, JSONObject root) {
		Product p;
		// Products are appended to the existing list rather than replacing it; an empty or missing
		// Products array shows the no-data layout instead.
		if (requestCode == 17) {
			JSONArray array = root.optJSONArray("Products");
			if (array != null && array.length() > 0) {
				for (int i = 0; i < array.length(); i++) {
					p = new Product();
					JSONObject ob = array.optJSONObject(i);
					p.setProductId(ob.optString("ProductId"));
					p.setName(ob.optString("Name"));
					p.setAppPhoto(ob.optString("AppPhoto"));
					p.setSummary(ob.optString("Summary"));
					// optString returns "" for a missing field, and optDouble returns NaN, so a
					// product without prices stores NaN.
					p.setBasePrice(ob.optDouble("BasePrice"));
					p.setOriginalPrice(ob.optDouble("OriginalPrice"));
					// After onDestroy, products is null, so a reply that arrives late is parsed
					// but not stored.
					if (products != null) {
						products.add(p);
					}
				}
				// The view changes are posted with runOnUiThread, so they happen on the main
				// thread whichever thread calls parseData; a new adapter is built over the same
				// products list on every reply.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						try {
							lv_main.setVisibility(View.VISIBLE);
							ll_nodata.setVisibility(View.GONE);
							adapter = new ProductList2Adapter(
									ProductList2Activity.this, products);
							lv_main.setAdapter(adapter);
						} catch (Exception e) {

						}
					}
				});
			} else {
				// Hides the list and shows the no-data layout, also on the main thread.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						try {
							lv_main.setVisibility(View.GONE);
							ll_nodata.setVisibility(View.VISIBLE);
						} catch (Exception e) {

						}

					}
				});
			}
		}
	}

}

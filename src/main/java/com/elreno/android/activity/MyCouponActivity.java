/*
 * Shows the member's coupons. onCreate posts the token under request code 38; parseData builds a
 * Coupon for each entry of the Coupon array, reformats its dates and marks active coupons that
 * expire within a week, then shows them through MyCouponAdapter or, when the array is missing or
 * empty, shows the no-data layout. onDestroy drops the view references and the list, so parseData
 * checks or catches for nulls.
 */
package com.elreno.android.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.elreno.android.Constants;
import com.elreno.android.R;
import com.elreno.android.activity.base.AsyncTaskActivity;
import com.elreno.android.adapter.MyCouponAdapter;
import com.elreno.android.application.MyApplication;
import com.elreno.android.model.Coupon;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 我的优惠券
 */
public class MyCouponActivity extends AsyncTaskActivity {
	
	
	private ImageView title_left_btn;
	private TextView title_tv;
	private ListView lv_main;
	private ArrayList<Coupon> coupons;
	private MyCouponAdapter adapter;
	private LinearLayout ll_nodata;
	@Override
	protected void onDestroy() {
		
		super.onDestroy();
		// After super.onDestroy the layout is replaced and each field is nulled, then a garbage
		// collection is requested.
		setContentView(R.layout.activity_gc);
		title_left_btn=null;
		title_tv=null;
		lv_main=null;
		// coupons is cleared before being nulled; parseData checks it for null because a reply can
		// arrive after this.
		if (coupons!=null) {
			coupons.clear();
			coupons=null;
		}
		adapter=null;
		ll_nodata=null;
		System.gc();
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_my_coupon);
		coupons=new ArrayList<Coupon>();
		initView();
		initData();
	}
	private void initView() {
		title_left_btn=(ImageView) findViewById(R.id.title_left_btn);
		title_tv=(TextView) findViewById(R.id.title_tv);
		lv_main=(ListView) findViewById(R.id.lv_main);
		ll_nodata=(LinearLayout) findViewById(R.id.ll_nodata);
		
		title_tv.setText(getResources().getString(R.string.my_coupon));
		title_left_btn.setImageResource(R.drawable.bt_back);
		title_left_btn.setVisibility(View.VISIBLE);
		title_left_btn.setOnClickListener(this);
	}
	private void initData() {
		mMap.clear();
		// The token is sent as read; nothing checks for a missing token before posting.
		mMap.put("token",
				MyApplication.getSharedUserInfo().getString("token", null));
		post(38, mMap, Constants.LISTMEMBERCOUPON);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left_btn:
			finish();
			break;
		default:
			break;
		}
	}
	
	@Override
	public void parseData(int requestCode, JSONObject root) {
		
		if (requestCode==38) {
			JSONArray array=root.optJSONArray("Coupon");
			if (array!=null&&array.length()>0) {
					for (int i = 0; i < array.length(); i++) {
						JSONObject ob=array.optJSONObject(i);
						Coupon c=new Coupon();
						c.setMemberCouponId(ob.optString("MemberCouponId"));
						c.setStatus(ob.optInt("Status"));
						c.setComment(ob.optString("Comment"));
						String end=ob.optString("ExpireDate");
						// Replacing T with a space lets the value match the pattern parsed below,
						// and the same text is stored as the expiry.
						if (end.contains("T")) {
							end=end.replace("T", " ");
						}
						c.setExpireDate(end);
						// Only status 1 coupons are tested for expiry; other statuses are kept as
						// sent.
						if (ob.optInt("Status")==1) {
							
							try {
								SimpleDateFormat sd=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
								Date date=sd.parse(end);
								long endTime=date.getTime();
								long currTime=System.currentTimeMillis();
								// The window is 7 days, 604,800,000 ms, which fits in an int.
								// Example: an expiry 3 days ahead leaves 259,200,000 ms, below the
								// window, so the status becomes 4; a past expiry gives a negative
								// gap and also becomes 4.
								if ((endTime-currTime)<24*60*60*1000*7) {
									//即将到期
									c.setStatus(4);
								}
							} catch (ParseException e) {
								// An expiry that does not parse only logs the trace, and the
								// status stays 1.
								e.printStackTrace();
							}
							
							
						}
						String start=ob.optString("BeginDate");
						if (start.contains("T")) {
							// Only the date part before T is kept as the begin date.
							start=start.split("T")[0];
						}
						c.setBeginDate(start);
						c.setName(ob.optString("Name"));
						c.setType(ob.optInt("Type"));
						c.setLowTotalPrice(ob.optDouble("LowTotalPrice"));
						c.setPrice((float)ob.optDouble("FaceValue"));
						if (coupons!=null) {
							coupons.add(c);
						}
						
					}
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// Exceptions here are swallowed, which covers views already nulled by
							// onDestroy.
							try {
								ll_nodata.setVisibility(View.GONE);
								lv_main.setVisibility(View.VISIBLE);
								adapter=new MyCouponAdapter(MyCouponActivity.this, coupons);
								lv_main.setAdapter(adapter);
							} catch (Exception e) {
							}
							
						}
					});
			}else {
					runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							try {
								ll_nodata.setVisibility(View.VISIBLE);
								lv_main.setVisibility(View.GONE);
							} catch (Exception e) {
							}
						}
					});
			}
		}
	}
}

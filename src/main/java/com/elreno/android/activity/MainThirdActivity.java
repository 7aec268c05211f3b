/*
 * Lists product sets fetched from the server; the class is marked deprecated. onCreate sends one
 * request (code 16) with the language and either a device id or the stored token, and parseData
 * turns the ProductSets array into ProductSet objects before binding them to a new
 * ProductListAdapter on the main thread.
 */
package com.elreno.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.elreno.android.Constants;
import com.elreno.android.R;
import com.elreno.android.activity.base.AsyncTaskActivity;
import com.elreno.android.adapter.ProductListAdapter;
import com.elreno.android.application.MyApplication;
import com.elreno.android.model.ProductSet;
import com.elreno.android.util.Utils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 产品列表
 */
@Deprecated
public class MainThirdActivity extends AsyncTaskActivity {
	
	private TextView title_tv;
	
	private ListView lv_main;
	private ProductListAdapter adapter;
	private ArrayList<ProductSet> productsets;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_product_list);
		
		productsets=new ArrayList<ProductSet>();
		
		initView();
		
		
		initData();
	}
	@Override
	protected void onResume() {
		super.onResume();
		// mainPosition is set to 2 on every resume, but MainActivity is refreshed through initNum
		// only when a token is stored.
		MyApplication.mainPosition=2;
		if (MyApplication.getSharedUserInfo().getString("token", null) != null) {
			if (MainActivity.instance!=null) {
				MainActivity.instance.initNum();
			}
			
		}
		
	}
	private void initView() {
		title_tv=(TextView) findViewById(R.id.title_tv);
		lv_main=(ListView) findViewById(R.id.lv_main);
		
		title_tv.setText(getResources().getString(R.string.product_list));
		
	}
	private void initData() {
		mMap.clear();
		mMap.put("Language", Utils.getSystemLanguage(this));
		// Same identity rule as the story list: device id without a token, token otherwise.
		if (MyApplication.getSharedUserInfo().getString("token", null) == null) {
			mMap.put("Udid", Utils.getDeviceId(this));
		}else {
			mMap.put("Token", MyApplication.getSharedUserInfo().getString("token", null));
		}
		// No paging keys are sent, so the server decides how many sets come back.
		post(16, mMap, Constants.LISTPRODUCTSET);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left_btn:
			finish();
			break;
		case R.id.iv_message:
			// Sets mainPosition 2 before starting MainActivity.
			MyApplication.mainPosition=2;
			startActivity(new Intent(MainThirdActivity.this, MainActivity.class));
			break;
		default:
			break;
		}
	}
	@Override
	public void parseData(int requestCode, JSONObject root) {
		
		
		if (requestCode==16) {
			JSONArray array=root.optJSONArray("ProductSets");
			if (array!=null&&array.length()>0) {
				try {
					for (int i = 0; i < array.length(); i++) {
						ProductSet ps=new ProductSet();
						// One failing entry returns from parseData, leaving the list without an
						// adapter for this reply.
						try {
							JSONObject ob=array.optJSONObject(i);
							ps.setProductSetId(ob.optString("ProductSetId"));
							ps.setName(ob.optString("Name"));
							ps.setAppPhoto(ob.optString("AppPhoto"));
							// OrderNo is stored as read; the list keeps the order of the array and
							// is not sorted here.
							ps.setOrderNo(ob.optInt("OrderNo"));
							
							productsets.add(ps);
						} catch (Exception e) {
							return;
						}
					}
					runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							
							adapter=new ProductListAdapter(MainThirdActivity.this, productsets);
							lv_main.setAdapter(adapter);
						}
					});
				} catch (Exception e) {}
				
			}
		}
	}
	
}

/*
 * Lists countries fetched from the server and returns the tapped one to the caller. initData posts
 * the device id as request 1. parseData turns each entry of the Countries array into a Country,
 * appends it to the list created in onCreate, and sets the adapter on the UI thread. A row tap
 * puts that Country in the result intent under "country" with result code 2, the code
 * RegistActivity checks.
 */
package com.elreno.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.elreno.android.Constants;
import com.elreno.android.R;
import com.elreno.android.activity.base.AsyncTaskActivity;
import com.elreno.android.adapter.CountryAdapter;
import com.elreno.android.application.MyApplication;
import com.elreno.android.model.Country;
import com.elreno.android.util.Utils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class SelectCountryActivity extends AsyncTaskActivity{

	private TextView title_tv,tv_left_btn;
	private ListView lv_main;
	private CountryAdapter adapter;
	/**
	 * Created in onCreate before the request is posted, so parseData has a list to fill; list
	 * positions index straight into it on a row tap.
	 */
	private ArrayList<Country> countries;
	@Override
	protected void onDestroy() {
		super.onDestroy();
		setContentView(R.layout.activity_gc);
		tv_left_btn=null;
		title_tv=null;
		lv_main=null;
		adapter=null;
		if (countries != null){
			countries.clear();
			countries=null;
		}
		System.gc();
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_select_country);
		countries = new ArrayList<Country>();
		initView();
		initData();
	}
	private void initView(){
		title_tv=(TextView) findViewById(R.id.title_tv);
		tv_left_btn=(TextView) findViewById(R.id.tv_left_btn);
		lv_main=(ListView) findViewById(R.id.lv_main);
		
		title_tv.setText(getResources().getString(R.string.select_cuntry));
		tv_left_btn.setText(getResources().getString(R.string.cancel));
		tv_left_btn.setVisibility(View.VISIBLE);
		tv_left_btn.setOnClickListener(this);
		
		lv_main.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Intent intent = new Intent();
				intent.putExtra("country", countries.get(position));
				// Result code 2 rather than RESULT_OK; callers test for 2 to read the country.
				setResult(2, intent); 
				finish();
				
			}
			
		});
	}
	private void initData(){
		mMap = new HashMap<String,Object>();
		mMap.put("Udid", Utils.getDeviceId(this));
		post(1, mMap, Constants.LISTCOUNTRIES);
	}
	public void parseData(int requestCode, JSONObject root) { 
		switch (requestCode) {
		case 1:
			JSONArray array = root.optJSONArray("Countries");
			// A missing or empty array leaves the list without an adapter, so nothing is shown.
			if (null != array && array.length() > 0) {
				for (int i = 0; i < array.length(); i++) {
					Country c = new Country();
					JSONObject ob = array.optJSONObject(i);
					// optString gives "" for a missing key, so an entry with some fields absent
					// still becomes a Country.
					c.setCountryId(ob.optString("CountryId"));
					c.setCode(ob.optString("Code"));
					c.setName(ob.optString("Name"));
					c.setEName(ob.optString("EName"));
					// Skips the add if onDestroy has already set the list to null.
					if (countries != null)
						countries.add(c); 
				}
				// The adapter is set through runOnUiThread so that the ListView is changed on the
				// main thread. An exception there is caught and the list stays as it was.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						try {
							adapter = new CountryAdapter(SelectCountryActivity.this,countries);
							lv_main.setAdapter(adapter);
						}  catch (Exception e) { 
						}
					}
				});
			}
			break;
		default:
			break;
		}
	}
	public void onClick(View v) {
		switch (v.getId()) {
		// Finishes without setResult, so the caller gets no country and keeps its earlier choice.
		case R.id.tv_left_btn:
			finish();
			break;
		default:
			break;
		}
	} 
}

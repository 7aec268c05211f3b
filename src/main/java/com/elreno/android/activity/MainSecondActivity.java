/*
 * Shows a list of stories the server returns as topics. On create it requests the first page when
 * the network is up, otherwise it shows a background image that retries the request when tapped.
 * The reply (request code 19) is turned into Story objects in stories and bound to a new
 * SecondAdapter on the main thread, and tapping a row opens StoryActivity for that story.
 */
package com.elreno.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.elreno.android.Constants;
import com.elreno.android.R;
import com.elreno.android.activity.base.AsyncTaskActivity;
import com.elreno.android.adapter.SecondAdapter;
import com.elreno.android.application.MyApplication;
import com.elreno.android.model.Story;
import com.elreno.android.util.Utils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 故事列表
 */
public class MainSecondActivity extends AsyncTaskActivity {
	
	private TextView title_tv;
	private ListView lv_main;
	private SecondAdapter adapter;
	/**
	 * Filled only by parseData and never cleared here, so each successful reply appends to it.
	 */
	private ArrayList<Story> stories;
	
	private ImageView iv_bg;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_second);
		stories=new ArrayList<Story>();
		
		initView();
		// Network state is checked once at creation; after that the background image is the only
		// retry path.
		if (Utils.isNetworkConnected(this)) {
			initData();
		}else {
			iv_bg.setVisibility(View.VISIBLE);
		}
		
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Records 1 as the current main position and has MainActivity refresh through initNum each
		// time the screen returns.
		MyApplication.mainPosition=1;
		if (MainActivity.instance != null) {
			MainActivity.instance.initNum();
		}
	}
	private void initView() {
		title_tv = (TextView) findViewById(R.id.title_tv);
		lv_main = (ListView) findViewById(R.id.lv_main);
		
		title_tv.setText(getResources().getString(R.string.odop_story));
		
		lv_main.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Intent intent=new Intent(MainSecondActivity.this, StoryActivity.class);
				// position is the row position and indexes stories directly. The title extra is taken
				// from Info1, which holds the Summary field.
				intent.putExtra("story", stories.get(position).getLinkUrl());
				intent.putExtra("topicId", stories.get(position).getId());
				intent.putExtra("title", stories.get(position).getInfo1());
				startActivity(intent);
			}
		});
		iv_bg=(ImageView) findViewById(R.id.iv_bg);
		iv_bg.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (Utils.isNetworkConnected(MainSecondActivity.this)) {
					initData();
					// The image is hidden as soon as the request is sent, before any reply
					// arrives.
					iv_bg.setVisibility(View.GONE);
				}else {
					showToast("网络连接异常，请检查网络");
				}
			}
		});
	}
	private void initData() {
		mMap.clear();
		mMap.put("Language", Utils.getSystemLanguage(this));
		// Only the first page, five topics, is requested.
		mMap.put("PageIndex", 1);
		mMap.put("PageSize", 5);
		// Anonymous users are identified by device id and signed-in users by token, never both.
		if (MyApplication.getSharedUserInfo().getString("token", null) == null) {
			mMap.put("Udid", Utils.getDeviceId(this));
		}else {
			mMap.put("Token", MyApplication.getSharedUserInfo().getString("token", null));
		}
		post(19, mMap, Constants.LISTTOPICS);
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
		
		if (requestCode==19) {
			JSONArray array=root.optJSONArray("Topics");
			if (array!=null&&array.length()>0) {
				try {
					for (int i = 0; i < array.length(); i++) {
						Story st=new Story();
						// A failure on any entry returns from parseData, so no adapter is set for
						// that reply, even for entries already added.
						try {
							JSONObject ob=array.optJSONObject(i);
							st.setId(ob.optString("TopicId"));
							st.setUrl(ob.optString("AppPhoto"));
							st.setName(ob.optString("Subject"));
							st.setInfo1(ob.optString("Summary"));
							st.setInfo2(ob.optString("Slogan"));
							st.setLinkUrl(ob.optString("LinkUrl"));
							
							stories.add(st);
						} catch (Exception e) {
							return;
						}
					}
					// Adapter creation is posted to the main thread, where view changes must
					// happen.
					runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							
							adapter=new SecondAdapter(MainSecondActivity.this, stories);
							lv_main.setAdapter(adapter);
						}
					});
				} catch (Exception e) {}
				
			}
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
	}
}

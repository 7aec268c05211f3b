/*
 * Shows the signed-in user's saved delivery addresses and lets them add, edit, delete or mark one
 * as default. Each server call goes through post() with a request code: 22 lists addresses, 25
 * deletes one and 26 sets the default. parseData switches on that code. Deletes and default
 * changes both end by re-posting request 22, so the list on screen is always rebuilt from a fresh
 * server reply. The infos list is shared state: parseData fills it, and the per-row actions read
 * it by position.
 */
package com.elreno.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.elreno.android.Constants;
import com.elreno.android.R;
import com.elreno.android.activity.base.AsyncTaskActivity;
import com.elreno.android.adapter.MyDeliveryAddressAdapter;
import com.elreno.android.application.MyApplication;
import com.elreno.android.model.UserInfo;
import com.elreno.android.widget.DbtnLinster;
import com.elreno.android.widget.MyDialogTextView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyDeliveryAddressActivity extends AsyncTaskActivity {		
	private TextView title_tv;
	private ImageView title_left_btn;
	private TextView tv_right_btn;
	private ListView lv_main;
	private MyDeliveryAddressAdapter adapter;
	private TextView tv_add_address;
	/**
	 * Row models in server order; the position indexes used by toEditAddress, toDelete and
	 * toDefault point into this list.
	 */
	private ArrayList<UserInfo> infos;
	private LinearLayout ll_nodata;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_my_delivery_address);
		infos = new ArrayList<UserInfo>();
		initView();
		initData();	
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The list is fetched here rather than in onCreate so it reloads every time the screen
		// comes back into view, for example after returning from AddAddressActivity. Without a
		// stored token, no request is sent and the views keep their layout defaults.
		if (MyApplication.getSharedUserInfo().getString("token", null) != null) {
			mMap.clear();
			mMap.put("token", MyApplication.getSharedUserInfo().getString("token", null));
			post(22, mMap, Constants.LISTADDRESSBOOK);
		}
	}

	private void initView() {
		title_left_btn = (ImageView) findViewById(R.id.title_left_btn);
		title_tv = (TextView) findViewById(R.id.title_tv);
		tv_right_btn = (TextView) findViewById(R.id.tv_right_btn);
		lv_main = (ListView) findViewById(R.id.lv_main);	
		tv_add_address = (TextView) findViewById(R.id.tv_add_address);
		ll_nodata = (LinearLayout) findViewById(R.id.ll_nodata);
			
		title_tv.setText(getResources().getString(R.string.my_delivery_address));		
		title_left_btn.setImageResource(R.drawable.bt_back);
		title_left_btn.setVisibility(View.VISIBLE);
		title_left_btn.setOnClickListener(this);
		
		tv_right_btn.setText(getResources().getString(R.string.add));
		tv_right_btn.setVisibility(View.VISIBLE);
		tv_right_btn.setOnClickListener(this);
		
		tv_add_address.setOnClickListener(this);
	}
	
	private void initData() {
		
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left_btn:
			finish();
			break;
		// Both the add text and the title bar's right button open AddAddressActivity with no
		// extra, which starts an empty form; toEditAddress opens the same screen with an "address"
		// extra.
		case R.id.tv_add_address:
		case R.id.tv_right_btn:
			startActivity(new Intent(MyDeliveryAddressActivity.this, AddAddressActivity.class));
			break;

		default:
			break;
		}
	}

	public void toEditAddress(int position) {
		Intent intent = new Intent(MyDeliveryAddressActivity.this, AddAddressActivity.class);
		// Passing a UserInfo through putExtra requires it to be Serializable or Parcelable.
		intent.putExtra("address", infos.get(position));
		startActivity(intent);
	}
	
	/**
	 * Deletion always goes through a confirmation dialog first; the delete request is sent only
	 * from its OK button.
	 */
	public void toDelete(int position) {
		toConfim(position);
	}
	
	public void toDefault(int position) {
		mMap.clear();
		mMap.put("AddressBookId", infos.get(position).getAddressBookId());
		mMap.put("Token", MyApplication.getSharedUserInfo().getString("token", ""));
		post(26, mMap, Constants.SETDEFAULTADDRESSBOOK);
	}
	
	private void toConfim(final int position) {
		
		final MyDialogTextView dialog = new MyDialogTextView(MyDeliveryAddressActivity.this);
		// Touches outside the dialog do not close it, so it can only be left through Cancel or
		// Delete.
		dialog.setCanceledOnTouchOutside(false);
		dialog.setText(getResources().getString(R.string.prompt), getResources().getString(R.string.to_delete));
		dialog.setBt_cancle_text(getResources().getString(R.string.cancel));
		dialog.setBt_ok_text(getResources().getString(R.string.delete));
		dialog.setCancle_linster(new DbtnLinster() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.setOk_linster(new DbtnLinster() {
			
			@Override
			public void onClick(View v) {
				// The final position was captured when the dialog opened, and infos is read only
				// at this point, when OK is pressed.
				dialog.dismiss();
				mMap.clear();
				mMap.put("AddressBookId", infos.get(position).getAddressBookId());
				mMap.put("Token", MyApplication.getSharedUserInfo().getString("token", ""));
				post(25, mMap, Constants.DELETEADDRESSBOOK);
			}
		});
		
		dialog.show();
	}
	
	@Override
	public void parseData(int requestCode, JSONObject root) {
		if (requestCode == 22) {
			// A missing or empty AddressBook array goes to the else branch, which shows the empty
			// view and hides the list. In that case infos is not cleared.
			JSONArray array = root.optJSONArray("AddressBook");
			if (array != null && array.length() > 0) {
				if(infos != null) {
					infos.clear();
				}
				for(int i = 0; i < array.length(); i++) {
					
					UserInfo ui = new UserInfo();
					
					JSONObject ob = array.optJSONObject(i);
					ui.setDefault(ob.optBoolean("IsDefaultAddress"));
					ui.setProvince(ob.optString("Province"));
					ui.setCity(ob.optString("City"));
					ui.setCounty(ob.optString("County"));
					ui.setAddress(ob.optString("Address"));
					ui.setName(ob.optString("LinkMan"));
					ui.setPhone(ob.optString("Mobile"));
					ui.setAddressBookId(ob.optString("AddressBookId"));
					
					if(infos != null) {
						infos.add(ui);
					}
				}
				// View changes are posted with runOnUiThread so they run on the UI thread,
				// whichever thread delivers the reply.
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						try {
							ll_nodata.setVisibility(View.GONE);
							lv_main.setVisibility(View.VISIBLE);
							
							// A new adapter is built on each reload instead of notifying the old
							// one, so the list always shows exactly the current infos contents.
							adapter = new MyDeliveryAddressAdapter(MyDeliveryAddressActivity.this, infos);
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
		}else if (requestCode == 25) {
			// After a delete or a default change succeeds, the list is requested again so that
			// ordering and default flags come from the server.
			showToast("删除成功");
			mMap.clear();
			mMap.put("token", MyApplication.getSharedUserInfo().getString("token", null));
			post(22, mMap, Constants.LISTADDRESSBOOK);
		}else if (requestCode == 26) {
			showToast("设置成功");
			mMap.clear();
			mMap.put("token", MyApplication.getSharedUserInfo().getString("token", null));
			post(22, mMap, Constants.LISTADDRESSBOOK);
		}
	}

}

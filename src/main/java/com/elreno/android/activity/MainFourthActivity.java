/*
 * Shows the signed-in member's shopping cart, which is read from the local database rather than
 * from the server. Each onResume loads the cart into goods, preselects eligible rows, and
 * refreshes the select-all icon and the totals; with no stored token it opens the login screen
 * instead. The public methods work on goods by list position and keep the database, the list, the
 * totals and the adapter in step. Only when the cart is empty does it request the address book
 * (request code 22), and parseData fills the address row from the default entry. Settling passes
 * the selected rows to ShoppingCarActivity.
 */
package com.elreno.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elreno.android.Constants;
import com.elreno.android.R;
import com.elreno.android.activity.base.AsyncTaskActivity;
import com.elreno.android.adapter.HistoryListViewAdapter;
import com.elreno.android.application.MyApplication;
import com.elreno.android.databaseHelper.DatabaseHelper;
import com.elreno.android.model.Goods;
import com.elreno.android.widget.CustomSwipeListView;
import com.elreno.android.widget.DbtnLinster;
import com.elreno.android.widget.MyDialogTextView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 购物车
 */
public class MainFourthActivity extends AsyncTaskActivity {
	
	
	private TextView title_tv;
	private CustomSwipeListView lv_main;
	private TextView tv_settle_account;
	private LinearLayout ll_nodata;
	
	private RelativeLayout rl_address;
	private RelativeLayout rl_coupon;
	private RelativeLayout rl_hasdata;
	private TextView tv_tatal_price;
	private LinearLayout ll_has_data;
	private ImageView iv_add;
	private TextView tv_address;
	
	private ImageView iv_select;
	/**
	 * Tracks whether every row is selected; it picks the select-all icon and decides whether a
	 * select-all tap clears or sets the selection.
	 */
	private boolean isAllSelect=true;
	
	/**
	 * Default address text and contact name, filled by parseData from the address-book reply and
	 * shown together in tv_address.
	 */
	private String address="";
	private String user="";
	private DatabaseHelper databaseHelper;
	/**
	 * Cart rows for the current member; the positions passed to updateCount, delete and toConfim
	 * index this list.
	 */
	private List<Goods> goods;
	private HistoryListViewAdapter adapter;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		MyApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_shopping_cart);
		databaseHelper=new DatabaseHelper();
		initView();
	}
	
	/**
	 * The request is sent only when a token is stored; its reply arrives in parseData under
	 * request code 22.
	 */
	private void initMyAddress() {
		if (MyApplication.getSharedUserInfo().getString("token", null) != null) {
			mMap.clear();
			mMap.put("token",
					MyApplication.getSharedUserInfo().getString("token", null));
			post(22, mMap, Constants.LISTADDRESSBOOK);
		}

	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// Loading runs on every resume, so the cart is re-read from the database each time the
		// screen returns; without a token nothing is loaded and the login screen opens with both
		// flags set.
		if (MyApplication.getSharedUserInfo().getString("token", null) != null) {
			// Records 2 as the current main position before loading.
			MyApplication.mainPosition=2;
			initData();
			showGuidePage(R.drawable.gp107);
		}else {
			Intent intent=new Intent(MainFourthActivity.this, LoginActivity.class);
			intent.putExtra("isfromshop", true);
			intent.putExtra("isUseLogin", true);
			startActivity(intent);
		}
	}
	private void initView() {
		title_tv=(TextView) findViewById(R.id.title_tv);
		lv_main=(CustomSwipeListView) findViewById(R.id.lv_main);
		tv_settle_account=(TextView) findViewById(R.id.tv_settle_account);
		ll_nodata=(LinearLayout) findViewById(R.id.ll_nodata);
		rl_address=(RelativeLayout) findViewById(R.id.rl_address);
		rl_coupon=(RelativeLayout) findViewById(R.id.rl_coupon);
		rl_hasdata=(RelativeLayout) findViewById(R.id.rl_hasdata);
		tv_tatal_price=(TextView) findViewById(R.id.tv_tatal_price);
		iv_select=(ImageView) findViewById(R.id.iv_select);
		iv_add=(ImageView) findViewById(R.id.iv_add);
		ll_has_data=(LinearLayout) findViewById(R.id.ll_has_data);
		tv_address=(TextView) findViewById(R.id.tv_address);
		
		title_tv.setText(getResources().getString(R.string.shopping_car));
		tv_settle_account.setOnClickListener(this);
		rl_coupon.setOnClickListener(this);
		rl_address.setOnClickListener(this);
		iv_select.setOnClickListener(this);
		
	}
	private void initData() {
		//MemberId
		if (MyApplication.getSharedUserInfo().getString("token", null) != null) {
			// Rows are looked up by the stored MemberId, or by an empty string when none is
			// stored.
			goods=databaseHelper.getShopCars(MyApplication.getSharedUserInfo().getString("MemberId", ""));
			if (goods!=null&&goods.size()>0) {
				rl_hasdata.setVisibility(View.VISIBLE);
				ll_nodata.setVisibility(View.GONE);
				lv_main.setVisibility(View.VISIBLE);
				// A new adapter is built on each load, wrapping the same list object that later
				// edits change in place.
				adapter=new HistoryListViewAdapter(this, goods);
				lv_main.setAdapter(adapter);
				for (int i = 0; i < goods.size(); i++) {
					// Only rows with progress 1 and isUpLoad 1 are preselected; other rows keep
					// the selected value they were loaded with.
					if (goods.get(i).getProgress()==1&&goods.get(i).getIsUpLoad()==1) {
						goods.get(i).setSelected(1);
					}
				}
				// Must follow the preselection loop so the icon and the totals reflect it.
				isAllSelect();
				calculateAmount();
			}else {
				ll_nodata.setVisibility(View.VISIBLE);
				lv_main.setVisibility(View.GONE);
				calculateAmount();
				// The address book is fetched only in this empty-cart branch.
				initMyAddress();
				
			}
		}else {
			ll_nodata.setVisibility(View.VISIBLE);
			
		}
		
		
	}
	/**
	 * 更新数量
	 * 
	 * @param position
	 */
	
	public void updateCount(int position){
		// Writes the row's current in-memory count to the database; set the Goods count before
		// calling this.
		databaseHelper.updateShopCar(goods.get(position).getCount(), goods.get(position).getGoodsId(), MyApplication.getSharedUserInfo().getString("MemberId", ""));
	}
	/**
	 * 计算总金额
	 */
	public void calculateAmount() {
		double amount=0;
		int count=0;
		// Only rows with selected 1 are counted. Example: a row of count 2 at price 9.5 and a row
		// of count 1 at price 3 give amount 22.0 and count 3, shown as "￥22.00" and the settle
		// label followed by "(3)".
		for (int i = 0; i < goods.size(); i++) {
			if (goods.get(i).getSelected()==1) {
				amount+=goods.get(i).getCount()*goods.get(i).getPrice();
				count+=goods.get(i).getCount();
			}
		}
		
		tv_tatal_price.setText(String.format("￥%.2f", amount));
		tv_settle_account.setText(getResources().getString(R.string.settle_accounts)+"("+count+")");
		
	}
	/**
	 * 删除
	 * 
	 * @param position
	 */
	public void delete(int position) {
		
		// The database row is deleted before the list entry because the goods id is read from the
		// list; in the other order get(position) would return the next row or go out of range.
		databaseHelper.deleteShopCars(goods.get(position).getGoodsId(), MyApplication.getSharedUserInfo().getString("MemberId", ""));
		goods.remove(position);
		calculateAmount();
		if (goods!=null&&goods.size()>0) {
			rl_hasdata.setVisibility(View.VISIBLE);
			ll_nodata.setVisibility(View.GONE);
			lv_main.setVisibility(View.VISIBLE);
		}else {
			ll_nodata.setVisibility(View.VISIBLE);
			lv_main.setVisibility(View.GONE);
		}
		if (adapter!=null) {
			adapter.notifyDataSetChanged();
		}
		// MainActivity is asked to refresh through initNum after the cart shrinks.
		if(MainActivity.instance!=null){
			MainActivity.instance.initNum();
		}
	}
	/**
	 * 是不是全选
	 */
	public void isAllSelect() {
		// An empty list leaves allSelected true, so the all-selected icon is shown.
		boolean allSelected=true;
		for (int i = 0; i < goods.size(); i++) {
			if (goods.get(i).getSelected()!=1) {
				allSelected= false;
				break;
			}
		}
		if (allSelected) {
			isAllSelect=true;
		}else {
			isAllSelect=false;
		}
		if (isAllSelect) {
			iv_select.setImageResource(R.drawable.btn1a);
		}else {
			iv_select.setImageResource(R.drawable.btn2b);
		}
	}
	/**
	 * Asks before deleting the row at position; cancelling sets that row's count back to 1
	 * instead.
	 */
	public void toConfim(final int position){
		final MyDialogTextView dialog=new MyDialogTextView(this);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setText(getResources().getString(R.string.prompt), getResources().getString(R.string.delete_pro));
		dialog.setBt_cancle_text(getResources().getString(R.string.cancel));
		dialog.setBt_ok_text(getResources().getString(R.string.delete));
		dialog.setCancle_linster(new DbtnLinster() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// The count changes only in memory here; nothing is written to the database or
				// redrawn.
				goods.get(position).setCount(1);
			}
		});
		dialog.setOk_linster(new DbtnLinster() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				delete(position);
			}
		});
		
		dialog.show();
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_address:
			// The address screen opens only when isLogin allows it; parseData disables this row
			// once an address book with entries arrives.
			if (MyApplication.isLogin(this)) {
				startActivity(new Intent(MainFourthActivity.this, AddAddressActivity.class));
			}
			break;
		case R.id.title_left_btn:
			finish();
			break;
		case R.id.rl_coupon:
			if (MyApplication.isLogin(this)) {
				
			}
			break;
		case R.id.iv_select:
			//全选
			if (goods.size()>0) {
				
				// When all are selected every row is cleared; otherwise only rows with progress 1
				// and isUpLoad 1 are selected, the same rule initData uses.
				if (isAllSelect) {
					iv_select.setImageResource(R.drawable.btn2b);
					//全不选
					for (int i = 0; i < goods.size(); i++) {
							goods.get(i).setSelected(0);
					}
				}else {
					iv_select.setImageResource(R.drawable.btn1a);
					//全选
					for (int i = 0; i < goods.size(); i++) {
						if (goods.get(i).getProgress()==1&&goods.get(i).getIsUpLoad()==1) {
							goods.get(i).setSelected(1);
						}
						
					}
				}
				if (adapter!=null) {
					adapter.notifyDataSetChanged();
				}
				calculateAmount();
				// The flag is inverted without recounting, so after a select-all it reads true
				// even if ineligible rows stayed unselected.
				isAllSelect=!isAllSelect;
			}
			break;
		case R.id.tv_settle_account:
			//结算
			List<Goods> list=new ArrayList<Goods>();
			// Only selected rows are gathered; with none selected the tap does nothing.
			for (int i = 0; i < goods.size(); i++) {
				if (goods.get(i).getSelected()==1) {
					list.add(goods.get(i));
				}
			}
			if (list.size()>0) {
				Intent intent=new Intent(MainFourthActivity.this, ShoppingCarActivity.class);
				// The list travels as a Serializable extra under "data", so its Goods elements
				// must be serializable too.
				intent.putExtra("data", (Serializable)list);
				startActivity(intent);
			}
			
			
			break;
		default:
			break;
		}
	}
	@Override
	public void parseData(int requestCode, JSONObject root) {
		if (requestCode==22) {
			// When several entries are marked default the last one wins; with none marked, address
			// and user keep their previous values.
			JSONArray array=root.optJSONArray("AddressBook");
			if (array!=null&&array.length()>0) {
				for (int i = 0; i < array.length(); i++) {
					JSONObject ob=array.optJSONObject(i);
					if (ob.optBoolean("IsDefaultAddress")) {
						address=ob.optString("Province")+ob.optString("City")+ob.optString("County")+ob.optString("Address");
						user=ob.optString("LinkMan");
					}
				}
				// View changes are posted with runOnUiThread so they run on the main thread; any
				// exception inside is swallowed.
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						try {
							rl_address.setEnabled(false);
							iv_add.setVisibility(View.GONE);
							ll_has_data.setVisibility(View.VISIBLE);
							tv_address.setText(user+" "+address);
							
						} catch (Exception e) {
						}
					}
				});
			}else {
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						try {
							iv_add.setVisibility(View.VISIBLE);
							ll_has_data.setVisibility(View.GONE);
						} catch (Exception e) {
						}
					}
				});
			}
			
			
		}
	}
	
	@Override
	public void parseError(int requestCode, JSONObject root) {
		// Any failed request, whatever its code, opens the login screen.
		startActivity(new Intent(MainFourthActivity.this, LoginActivity.class));
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}

/*
 * Loads one sale order, identified by the SaleOrderId intent extra, and shows its recipient,
 * items, total and a status-dependent action button. Request 36 fetches the detail. Status 2
 * offers payment through a popup that posts request 32 (Alipay) or 33 (WeChat); the signing fields
 * in the reply are handed to AlipayUtils or WXpayUtils. Status 4 offers confirming receipt with
 * request 53, whose reply closes the screen. Several public static fields carry the current
 * order's id, payment id, address, amount and contact so other code can read them. onCreate resets
 * them, and onDestroy clears them only if this activity is still the registered instance. An inner
 * CountDownTimer shows the time left before an unpaid order expires.
 */
package com.elreno.android.activity;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elreno.android.Constants;
import com.elreno.android.R;
import com.elreno.android.activity.base.AsyncTaskActivity;
import com.elreno.android.adapter.OrderDetailAdapter;
import com.elreno.android.alipay.AlipayUtils;
import com.elreno.android.application.MyApplication;
import com.elreno.android.imageloader.ImageLoader;
import com.elreno.android.model.Goods;
import com.elreno.android.model.UserInfo;
import com.elreno.android.wxpay.WXpayUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class OrderDetailActivity extends AsyncTaskActivity {
	
	private TextView title_tv;
	private ImageView title_left_btn;
	private RelativeLayout rl_pay_desc;
	private RelativeLayout rl_logistics;
	private TextView tv_pay_desc;
	private TextView tv_userinfo;
	private TextView tv_address;
	private ListView lv_main;
	private OrderDetailAdapter adapter;
	private TextView tv_pay_now;
	private TextView tv_order_code;
	private TextView tv_place_order_time;
	private TextView tv_pay_amount;
	/**
	 * Set in onCreate to the newest detail screen; onDestroy compares against it to decide whether
	 * to clear the shared statics.
	 */
	public static OrderDetailActivity instance;
	
	private TimeCount timecount;
	/**
	 * Both this and Status stay zero until reply 36 arrives, so the pay button does nothing before
	 * then.
	 */
	private double ActualPayment;
	private int Status;
	private List<Goods> goods;
	/**
	 * Receives the PayId from whichever payment reply came last; it is the only place the WeChat
	 * PayId is kept.
	 */
	public static String payid;
	public static String address;
	public static double amount;
	public static String name;
	public static String phone;
	private UserInfo userInfo;
	
	/**
	 * 1 selects Alipay and 2 selects WeChat. It is a field, so the last choice carries over to the
	 * next time the popup opens.
	 */
	private int payType = 1;
	public static String SaleOrderId;
	/**
	 * Only onDestroy touches this list in this class; it recycles each view's drawing cache and
	 * detaches its images.
	 */
	public List<ImageView> viewsToRecycle = new ArrayList<ImageView>();
	
	protected void onDestroy() {
		super.onDestroy();
		// A newer detail screen owns the static order fields; only the current one clears them.
		boolean current = instance == this;
		for(int i = 0; i < viewsToRecycle.size(); i++) {
			Bitmap bitmap = viewsToRecycle.get(i).getDrawingCache();
			if(bitmap != null && !bitmap.isRecycled()) {
				bitmap.recycle();
			}
			viewsToRecycle.get(i).setBackgroundResource(0);
			viewsToRecycle.get(i).setImageBitmap(null);
			viewsToRecycle.get(i).setImageDrawable(null);
		}
		viewsToRecycle.clear();
		viewsToRecycle = null;
		if (current) {
			instance = null;
		}
		//停止计时器
		if(timecount != null) {
			timecount.cancel();
		}
		// Drops each item's cached image by its URL; goods is never null here because onCreate
		// assigns it before any reply can arrive.
		for (int i = 0; i < goods.size(); i++) {
			MyApplication.getImageLoder();
			ImageLoader.recycleLruCache(goods.get(i).getImage());//回收图片
		}
		// Swapping in a different layout detaches the order views before their fields are nulled
		// below.
		setContentView(R.layout.activity_gc);
		
		title_left_btn=null;
		title_tv=null;
		rl_pay_desc =null;
		rl_logistics =null;
		tv_pay_desc=null;
		tv_userinfo=null;
		tv_address=null;
		lv_main =null;
		tv_pay_now =null;
		tv_order_code=null;
		tv_place_order_time =null;
		tv_pay_amount=null;
		adapter =null;
		goods.clear();
		goods =null;
		userInfo=null;
		// amount is a primitive and is reset only in onCreate, not here.
		if (current) {
			instance=null;
		
			payid=null;
			address=null;
			name=null;
			phone=null;
			SaleOrderId=null;
		}
		System.gc();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance =OrderDetailActivity.this;
		MyApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_order_detail);
		
		// The value may be null if the extra is absent; it is sent as-is in every order request.
		SaleOrderId = getIntent().getStringExtra("SaleOrderId");
		
		goods = new ArrayList<Goods>();
		
		payid = null;
		address = null;
		amount = 0;
		name = null;
		phone = null;
		
		initView();
		initData();
	}

	private void initView() {
		title_left_btn = (ImageView) findViewById(R.id.title_left_btn);
		title_tv = (TextView) findViewById(R.id.title_tv);
		rl_pay_desc = (RelativeLayout) findViewById(R.id.rl_pay_desc);
		rl_logistics = (RelativeLayout) findViewById(R.id.rl_logistics);
		tv_pay_desc = (TextView) findViewById(R.id.tv_pay_desc);
		tv_userinfo = (TextView) findViewById(R.id.tv_userinfo);
		tv_address = (TextView) findViewById(R.id.tv_address);
		tv_pay_now = (TextView) findViewById(R.id.tv_pay_now);
		tv_order_code = (TextView) findViewById(R.id.tv_order_code);
		tv_place_order_time = (TextView) findViewById(R.id.tv_place_order_time);
		tv_pay_amount = (TextView) findViewById(R.id.tv_pay_amount);
		lv_main = (ListView) findViewById(R.id.lv_main);
		
		title_tv.setText(getResources().getString(R.string.order_detail));
		
		title_left_btn.setImageResource(R.drawable.bt_back);
		title_left_btn.setVisibility(View.VISIBLE);
		title_left_btn.setOnClickListener(this);
		
		tv_pay_now.setOnClickListener(this);
	}
	
	/**
	 * Gives the list a fixed height equal to all its rows, so every item shows at once. Each row
	 * is built from the adapter and measured with unspecified constraints, the heights are summed,
	 * and count minus one dividers are added. For example, three 120px rows with a 2px divider
	 * give 360 + 2*2 = 364px.
	 */
	private void setPullLvHeight(ListView pull) {
        int totalHeight = 0;
        int len = adapter.getCount();
        for (int i = 0; i < len; i++) {
            View listItem = adapter.getView(i, null, pull);
            listItem.measure(0, 0);
            totalHeight += listItem.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = pull.getLayoutParams();
        params.height = totalHeight + pull.getDividerHeight() * (pull.getCount() - 1);
        pull.setLayoutParams(params);
    }
	
	private void initData() {
		mMap.clear();
		mMap.put("SaleOrderId", SaleOrderId);
		mMap.put("Token", MyApplication.getSharedUserInfo().getString("token", ""));
		post(36, mMap, Constants.SALEORDERDETAIL);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left_btn:
			finish();
			break;
		case R.id.tv_pay_now:
			// Any status other than 2 or 4 does nothing; parseData hides the button in that case.
			if (Status == 2) {//未付款 点去付款
				submitPop(SaleOrderId, ActualPayment);
			}else if (Status == 4) {//未签收 点确定收货
				mMap.clear();
				mMap.put("SaleOrderId", SaleOrderId);
				mMap.put("Token", MyApplication.getSharedUserInfo().getString("token", ""));
				post(53, mMap, Constants.CONFIRMRECEIPT);
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * 
	 * @param SaleOrderId 订单ID
	 * @param NeedPayAmount 需付金额
	 */
	private void submitPop(final String SaleOrderId, double NeedPayAmount) {
		// The popup fills the screen and is anchored to the title view only so it has a window to
		// attach to.
		View view = LayoutInflater.from(OrderDetailActivity.this).inflate(R.layout.layout_submit_success, null);
		final PopupWindow pw = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		ImageView iv_close = (ImageView) view.findViewById(R.id.iv_close);
		TextView tv_time = (TextView) view.findViewById(R.id.tv_time);
		TextView tv_amount = (TextView) view.findViewById(R.id.tv_amount);
		RelativeLayout rl_alipay = (RelativeLayout) view.findViewById(R.id.rl_alipay);
		RelativeLayout rl_weixin = (RelativeLayout) view.findViewById(R.id.rl_weixin);
		final ImageView iv_select1 = (ImageView) view.findViewById(R.id.iv_select1);
		final ImageView iv_select2 = (ImageView) view.findViewById(R.id.iv_select2);
		TextView tv_pay = (TextView) view.findViewById(R.id.tv_pay);
		
		// The amount is appended with Double's default formatting, so 12.5 shows as "￥12.5" and 10
		// as "￥10.0".
		tv_amount.setText(getResources().getString(R.string.pay_amount) + "￥" + NeedPayAmount);
		
		iv_close.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				pw.dismiss();
			}
		});
		
		rl_alipay.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				iv_select1.setImageResource(R.drawable.btn1a);
				iv_select2.setImageResource(R.drawable.btn2b);
				payType = 1;
			}
		});
		
		rl_weixin.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				iv_select1.setImageResource(R.drawable.btn2b);
				iv_select2.setImageResource(R.drawable.btn1a);
				payType = 2;
			}
		});
		
		tv_pay.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The popup closes before the request, and the payment method is read from payType
				// at the moment Pay is pressed.
				pw.dismiss();
				if (payType == 1) {
					mMap.clear();
					mMap.put("SaleOrderId", SaleOrderId);
					mMap.put("Token", MyApplication.getSharedUserInfo().getString("token", ""));
					post(32, mMap, Constants.CREATEORDERALIPAY);
				}else {
					mMap.clear();
					mMap.put("SaleOrderId", SaleOrderId);
					mMap.put("Token", MyApplication.getSharedUserInfo().getString("token", ""));
					post(33, mMap, Constants.CREATEORDERWEIXIN);
				}
			}
		});
		
		pw.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		pw.setFocusable(true);
		pw.setTouchable(true);
		pw.setOutsideTouchable(true);
		view.setFocusableInTouchMode(true);
		pw.showAtLocation(title_tv, Gravity.CENTER, 0, 0);
	}	
	
	@Override
	public void parseData(int requestCode, JSONObject root) {
		if (requestCode == 36) {
			userInfo = new UserInfo();
			// Both AddressBook and SaleOrder are read without null checks, so the reply must
			// contain both objects.
			JSONObject addressBook = root.optJSONObject("AddressBook");
			userInfo.setProvince(addressBook.optString("Province"));
			userInfo.setCity(addressBook.optString("City"));
			userInfo.setCounty(addressBook.optString("County"));
			userInfo.setAddress(addressBook.optString("Address"));
			userInfo.setPhone(addressBook.optString("Mobile"));
			userInfo.setName(addressBook.optString("LinkMan"));
			
			JSONObject saleOrder = root.optJSONObject("SaleOrder");
			final String OrderNo = saleOrder.optString("OrderNo");
			ActualPayment = saleOrder.optDouble("ActualPayment");
			// The static amount is what request 32 later sends to AlipayUtils, so it must be set
			// here before a payment is started.
			OrderDetailActivity.amount = saleOrder.optDouble("ActualPayment");
			OrderDetailActivity.name = addressBook.optString("LinkMan");
			OrderDetailActivity.phone = addressBook.optString("Mobile");
			Status = saleOrder.optInt("Status");
			// This final local shadows the field so the UI runnable below can capture it.
			final double ActualPayment = saleOrder.optDouble("ActualPayment");
			final String Checkintime = saleOrder.optString("Checkintime");
			final String ExpireTime = saleOrder.optString("ExpireTime");
			// The shared address joins the parts with no separator, while the on-screen address
			// below separates them with spaces.
			OrderDetailActivity.address = addressBook.optString("Province")+addressBook.optString("City") +addressBook.optString("County")+addressBook.optString("Address");
			JSONArray array = saleOrder.optJSONArray("OrderItems");
			if (array != null && array.length() > 0) {
				// Items are appended without clearing goods; this is correct only because initData
				// posts request 36 once per activity.
				for (int i = 0; i < array.length(); i++) {
					Goods item = new Goods();
					JSONObject ob = array.optJSONObject(i);
					
					item.setPrice(ob.optDouble("Price"));
					item.setCount(ob.optInt("Num"));
					item.setName(ob.optString("Title"));
					item.setProductSpecId(ob.optString("ProductSpecId"));
					item.setImage(ob.optString("ImageUrl"));
					item.setType(ob.optInt("Type"));
					
					if (goods != null) {
						goods.add(item);
					}
				}
			}
			
			runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					try {
						tv_userinfo.setText(getResources().getString(R.string.shouhuoren) + userInfo.getName() + "  " +userInfo.getPhone());
						tv_address.setText(userInfo.getProvince() + " " + userInfo.getCity()+ " " + userInfo.getCounty() + " " + userInfo.getAddress());
						tv_order_code.setText(OrderNo);
						// The server separates date and time with "T"; replacing it with a space
						// matches the "yyyy-MM-dd HH:mm:ss" pattern used for ExpireTime below.
						String time = Checkintime.replace("T", " ");
						tv_place_order_time.setText(time);
						tv_pay_amount.setText("￥" + ActualPayment);
						
						adapter = new OrderDetailAdapter(OrderDetailActivity.this, goods, Status);
						lv_main.setAdapter(adapter);
						setPullLvHeight(lv_main);
						
						if (Status == 2) {//未付款
							tv_pay_now.setVisibility(View.VISIBLE);
							tv_pay_now.setText(getResources().getString(R.string.pay_now));
							//剩余时间
							try {
								SimpleDateFormat sd=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
								Date dateStart=new Date();
								String endTime = ExpireTime.replace("T", " ");
								Date dateEnd=sd.parse(endTime);
								// The countdown starts and its row becomes visible only when the
								// expiry is still in the future; a past expiry leaves the row as
								// the layout defines it. Its length is the remaining milliseconds,
								// ticking once per second.
								if(dateEnd.getTime()>dateStart.getTime()) {
									rl_pay_desc.setVisibility(View.VISIBLE);
									long diff = dateEnd.getTime()-dateStart.getTime();
							        timecount = new TimeCount(diff,1000);
							        timecount.start();
								}
							} catch (ParseException e) {
								e.printStackTrace();
							}
						}else if (Status == 4) {//未签收
							tv_pay_now.setVisibility(View.VISIBLE);
							tv_pay_now.setText(getResources().getString(R.string.ok_get));
						}else {
							tv_pay_now.setVisibility(View.GONE);
						}
					} catch (Exception e) {
						
					}
				}
			});
		}else if (requestCode == 32) {
			JSONObject ob = root.optJSONObject("AliPayInfo");
			String Sign = ob.optString("Sign");
			String return_url = ob.optString("return_url");
			String PayId = ob.optString("PayId");
			payid=PayId;
			// The static amount becomes a string with Double formatting, so 25 is sent as "25.0".
			AlipayUtils.pay(OrderDetailActivity.this, String.valueOf(amount), PayId, Sign, return_url);
		}else if (requestCode == 33) {
			JSONObject ob = root.optJSONObject("TenPayInfo");
			String PartnerId = ob.optString("PartnerId");
			String PrepayId = ob.optString("PrepayId");
			String Package = ob.optString("Package");
			String NonceStr = ob.optString("NonceStr");
			String TimeStamp = ob.optString("TimeStamp");
			String Sign = ob.optString("Sign");
			String PayId = ob.optString("PayId");
			payid=PayId;
			WXpayUtils.pay(OrderDetailActivity.this, PrepayId, PartnerId, Package, NonceStr, TimeStamp, Sign);
		}else if (requestCode == 53) {
			// Reply 53 means receipt was confirmed, so the screen closes instead of reloading.
			finish();
		}
	}
	
	/*定义一个倒计时的内部类*/  
    class TimeCount extends CountDownTimer {        
        public TimeCount(long millisInFuture, long countDownInterval) {  
            super(millisInFuture, countDownInterval);//参数依次为总时长,和计时的时间间隔  
        }        
        /**
         * Nothing happens at zero, so the text keeps showing the last tick.
         */
        @Override  
        public void onFinish() {//计时完毕时触发  
        	
        }        
        @Override  
        public void onTick(long millisUntilFinished){//计时过程显示  
        	// Splits the remaining milliseconds into days, hours, minutes and seconds. For
        	// example, 90061000 ms gives 1 day, a remainder of 3661000, and then 1 hour, 1 minute
        	// and 1 second.
        	long day = millisUntilFinished / (1000*60*60*24);
            long hours= (millisUntilFinished % (1000*60*60*24))/(1000*60*60);
            long minutes = ((millisUntilFinished % (1000*60*60*24))%(1000*60*60))/(1000*60);
            long seconds = (((millisUntilFinished % (1000*60*60*24))%(1000*60*60))%(1000*60))/1000;
            // The day-based format receives four values; once under a day, the shorter format
            // receives hours, minutes and seconds.
            if (day > 0) {//天数大于0
            	String text = getResources().getString(R.string.pay_desc);
            	String result = String.format(text, day, hours, minutes, seconds);
            	// onDestroy cancels the timer and then nulls this view, so the check stops any
            	// late tick from touching a cleared field.
            	if (tv_pay_desc != null) {
            		tv_pay_desc.setText(result);
				}
			}else {
				String text = getResources().getString(R.string.pay_desc2);
				String result = String.format(text, hours, minutes, seconds);
				if (tv_pay_desc != null) {
					tv_pay_desc.setText(result);
				}
			}
        }
    }
}

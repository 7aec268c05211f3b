/*
 * Handles the result of a WeChat payment: the WeChat API created in onCreate passes the launching
 * intent to onResp, which shows a toast with the outcome and closes the screen. Alongside this,
 * onCreate takes the payid from whichever cart or order screen is open and posts it with the
 * stored token as request 56. The reply to 56 arrives in parseData and triggers request 35 to the
 * notify endpoint with the same lookup. The reply to 35 refreshes MainActivity's counts and, when
 * its Status is 2, marks the cart items paid in the local database and opens the success screen.
 * mMap is cleared and refilled before every post because each request reuses it.
 */
package com.elreno.android.wxapi;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.elreno.android.Constants;
import com.elreno.android.R;
import com.elreno.android.activity.MainActivity;
import com.elreno.android.activity.MyOrderActivity;
import com.elreno.android.activity.OrderDetailActivity;
import com.elreno.android.activity.PaySuccessActivity;
import com.elreno.android.activity.ShoppingCarActivity;
import com.elreno.android.activity.base.AsyncTaskActivity;
import com.elreno.android.application.MyApplication;
import com.elreno.android.databaseHelper.DatabaseHelper;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.json.JSONObject;

public class WXPayEntryActivity extends AsyncTaskActivity implements IWXAPIEventHandler{
	
	private IWXAPI api;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay);
        
        // The API object is kept in a field so onNewIntent can hand later intents to the same
        // handler.
        api = WXAPIFactory.createWXAPI(this,"YOUR_WECHAT_APP_ID");
        api.handleIntent(getIntent(), this);
        
    	// The first open screen among cart, order detail and order list (which stays open under a
    	// detail opened from it) supplies the payid, so this check order decides which one is used.
    	if(ShoppingCarActivity.instance!=null) {
			mMap.clear();
			mMap.put("PayId", ShoppingCarActivity.payid);
			mMap.put("Token",MyApplication.getSharedUserInfo().getString("token", ""));
			post(56, mMap,Constants.PAYCOMPLETEWECHATPAY);
		}else if(MyOrderActivity.instance!=null && OrderDetailActivity.instance==null) {
			mMap.clear();
			mMap.put("PayId", MyOrderActivity.payid);
			mMap.put("Token",MyApplication.getSharedUserInfo().getString("token", ""));
			post(56, mMap,Constants.PAYCOMPLETEWECHATPAY);
		}else if(OrderDetailActivity.instance!=null) {
			mMap.clear();
			mMap.put("PayId", OrderDetailActivity.payid);
			mMap.put("Token",MyApplication.getSharedUserInfo().getString("token", ""));
			post(56, mMap,Constants.PAYCOMPLETEWECHATPAY);
		}

    }

	@Override
	public void parseData(int tag, JSONObject json) {
		// Tag 35 is the reply to the notify request posted under tag 56 below, so it always
		// arrives second in this chain.
		if(tag==35) {
				// finish only schedules closing, so the code after it still runs and can start
				// PaySuccessActivity.
				finish();
			int Status=json.optInt("Status");
			if(MainActivity.instance!=null) {
				MainActivity.instance.initNum();
			}
				if(Status==2) {
					DatabaseHelper databaseHelper=new DatabaseHelper();
			    	   // A null or empty id list skips the loop; each listed cart id is marked
			    	   // paid for the stored MemberId.
			    	   if(ShoppingCarActivity.shopCarIds!=null&&ShoppingCarActivity.shopCarIds.size()>0){
			    		   for (int i = 0; i < ShoppingCarActivity.shopCarIds.size(); i++) {
			    			   databaseHelper.updateShopCarStatePay(ShoppingCarActivity.shopCarIds.get(i), MyApplication.getSharedUserInfo().getString("MemberId",""));
						}
			    	   }
			    	Intent intent = new Intent(WXPayEntryActivity.this,PaySuccessActivity.class);
			    	startActivity(intent);  
				}
		}else if(tag==56) {
			// Uses the same screen lookup order as onCreate, so the notify request carries the
			// same payid as the completion request unless the open screens changed in between.
			if(ShoppingCarActivity.instance!=null) {
				mMap.clear();
				mMap.put("PayId", ShoppingCarActivity.payid);
				mMap.put("Token",MyApplication.getSharedUserInfo().getString("token", ""));
				mMap.put("PayMode", 4);
				post(35, mMap,Constants.RETURNPAYNOTIFY);
			}else if(MyOrderActivity.instance!=null && OrderDetailActivity.instance==null) {
				mMap.clear();
				mMap.put("PayId", MyOrderActivity.payid);
				mMap.put("Token",MyApplication.getSharedUserInfo().getString("token", ""));
				mMap.put("PayMode", 4);
				post(35, mMap,Constants.RETURNPAYNOTIFY);
			}else if(OrderDetailActivity.instance!=null) {
				mMap.clear();
				mMap.put("PayId", OrderDetailActivity.payid);
				mMap.put("Token",MyApplication.getSharedUserInfo().getString("token", ""));
				mMap.put("PayMode", 4);
				post(35, mMap,Constants.RETURNPAYNOTIFY);
			}
		} 
	}

	@Override
	public void parseError(int tag, JSONObject json) {
		
	}
    
    @Override
    protected void onNewIntent(Intent intent) {
    	super.onNewIntent(intent);
        // setIntent makes getIntent return the newest intent when this activity is reused rather
        // than recreated.
        setIntent(intent);
        // Delivers the new intent's payment result to onResp.
        api.handleIntent(intent, this);
    }
    
	@Override
	public void onReq(BaseReq req) {
		
	}
	private static final String TAG = "MicroMsg.SDKSample.WXPayEntryActivity";
	@Override
	public void onResp(BaseResp resp) {
		Log.d(TAG, "onPayFinish, errCode = " + resp.errCode);
		
		// Only responses of type 5 show a toast; a response of any other type goes straight to
		// finish below.
		if(resp.getType() == 5){
			if(resp.errCode == 0){
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						Toast.makeText(WXPayEntryActivity.this, "支付成功", Toast.LENGTH_SHORT).show();
					}
				});
				
			}else if(-2 == resp.errCode){
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						Toast.makeText(WXPayEntryActivity.this, "支付取消", Toast.LENGTH_SHORT).show();
					}
				});
			}else{
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						Toast.makeText(WXPayEntryActivity.this, "支付失败", Toast.LENGTH_SHORT).show();
					}
				});
				
			}
		}
		
		// Runs for every response, whatever its type or error code.
		finish();
	}
	

}

/*
 * Shows a splash image, checks for an app update and, after about four seconds, opens the guide on
 * first launch or the main screen otherwise. onCreate runs initView, initData and initVersion in
 * that order. parseData starts a required update for a newer version and cancels the countdown so
 * that no navigation happens. onDestroy stops the timer and recycles the bitmap.
 */
package com.elreno.android.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.ImageView;

import com.elreno.android.Constants;
import com.elreno.android.R;
import com.elreno.android.activity.base.AsyncTaskActivity;
import com.elreno.android.application.MyApplication;
import com.elreno.android.util.UpdateManager;
import com.elreno.android.util.Utils;

import org.json.JSONObject;

public class WelcomeActivity extends AsyncTaskActivity {

	private ImageView iv_main;
	public static WelcomeActivity instance;
	
	private CountDownTimer countDownTimer;
	private boolean isFirst = true;
	
	private Bitmap bitmap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyApplication.getInstance().addActivity(this);
		instance = this;
		setContentView(R.layout.activity_welcome);
		initView();
		initData();
		initVersion();
	}
	
	@Override
	public void parseData(int requestCode, JSONObject root) {
		
		// Only request code 49, the version query posted by initVersion, is handled.
		if(requestCode == 49){
			final int AppVersion = root.optInt("AppVersion");
			final String AppUrl = root.optString("AppUrl");
			
			this.runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					int code = Utils.getVersionCode();
					// With local code 5, an AppVersion of 6 and a non-empty AppUrl start the
					// update. A missing AppVersion reads as 0 and never triggers it.
					if (AppVersion > code && AppUrl != null && !AppUrl.equals("")) {
						UpdateManager manager = new UpdateManager(WelcomeActivity.this,
								AppUrl, "odop.apk");
						manager.checkRequiredUpdate(true);
						if(countDownTimer!=null){
							countDownTimer.cancel();
						}
					}
				}
			});

		}
		
	}
	
	private void initVersion() {
		mMap.clear();
		mMap.put("Platform", 2);
		mMap.put("Token", MyApplication.getSharedUserInfo().getString("token", ""));
		postNoProgressBar(49, mMap, Constants.APPVERSIONQUERY);
		SharedPreferences sp = getSharedPreferences("first_guide", MODE_PRIVATE);
		isFirst = sp.getBoolean("isFirst", true);
		// Runs 4040 ms with 1000 ms ticks. isFirst is read from preferences just above, before the
		// timer starts.
		countDownTimer = new CountDownTimer(4040L, 1000) {
					public void onTick(long millisUntilFinished) {

					}
					public void onFinish() {
						if (!isFirst) {
							startActivity(new Intent(WelcomeActivity.this,
									MainActivity.class));
							finish();
						} else{
							// The flag is cleared before leaving, so later launches go straight to
							// MainActivity.
							sp.edit().putBoolean("isFirst", false).commit();
							startActivity(new Intent(WelcomeActivity.this, GuideActivity.class));
							finish();
						}
					}

				}.start();
	}

	private void initView() {
		iv_main = (ImageView) findViewById(R.id.iv_main);
	}

	private void initData() {
		boolean registered=MyApplication.getSharedUserInfo().getBoolean("IsRegistered", false);
	    if(registered!=true){
		    boolean bindMobile=MyApplication.getSharedUserInfo().getBoolean("IsBindMobile", false);
		    if(bindMobile!=true){		    	
		        // Clears every stored user value, the token included, when the user is neither
		        // registered nor bound to a mobile; this runs before initVersion reads the token.
		        MyApplication.getSharedUserInfo().edit().clear().commit();
		    }
	    }
		
		bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.welcome);
		iv_main.setImageBitmap(bitmap);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left_btn:
			finish();
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 离开欢迎页后不再跳转
		if (countDownTimer != null) {
			countDownTimer.cancel();
		}
		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
			bitmap = null;
		}
	}
	
}

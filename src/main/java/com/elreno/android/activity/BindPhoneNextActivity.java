/*
 * Second step of phone binding: it shows which number the SMS went to, runs a 60-second countdown
 * on the resend label, and lets the user resend the code (request 2) or submit it (request 13).
 * The extras mobile, openid and countryId come from BindPhoneActivity. A successful bind writes
 * IsBindMobile to the shared user info, shows a success overlay for 500 ms and then opens
 * MainActivity. The back key is swallowed; the back arrow and skip both go to MainActivity.
 */
package com.elreno.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elreno.android.Constants;
import com.elreno.android.R;
import com.elreno.android.activity.base.AsyncTaskActivity;
import com.elreno.android.application.MyApplication;
import com.elreno.android.util.Utils;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 手机绑定填写短信验证码页面
 */
public class BindPhoneNextActivity extends AsyncTaskActivity{
	private ImageView title_left_btn;
	private TextView title_tv;
	private TextView tv_next;//下一步
	private EditText et_code;//验证码
	private TextView tv_right_btn;//跳过
	private TextView tv_ver_code;//获取验证码
	private TextView tv_info;//短信发送提示
	private String mobile;//手机号码
	/**
	 * Replaced on each startCountDown and cancelled in onDestroy, so no tick touches views after
	 * the screen is gone.
	 */
	private CountDownTimer count;
	private RelativeLayout rl_bind_success;
	private String countryId;//国家ID
	private String openid;//第三方的OPENID
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The timer is cancelled before the views are nulled; onTick and onFinish also check
		// tv_ver_code for null.
		if (null != count) {
			count.cancel();
			count = null;
		}
		setContentView(R.layout.activity_gc);
		title_left_btn = null;
		title_tv = null;
		tv_right_btn = null;
		et_code = null;
		tv_next = null;
		tv_ver_code = null;
		tv_info = null;
		rl_bind_success = null;
		mobile = null;
		openid = null;
		countryId = null;
		System.gc();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_bind_phone_next);
		mobile = getIntent().getStringExtra("mobile");
		openid = getIntent().getStringExtra("openid");
		countryId = getIntent().getStringExtra("countryId");
		initView();
		initData();
		// The countdown starts at once because the previous screen already asked for a code.
		startCountDown();
	}

	private void initView() {
		title_left_btn = (ImageView) findViewById(R.id.title_left_btn);
		title_tv = (TextView) findViewById(R.id.title_tv);
		tv_next = (TextView) findViewById(R.id.tv_next);
		// In this layout the code field has the id et_phone.
		et_code = (EditText) findViewById(R.id.et_phone);
		tv_right_btn = (TextView) findViewById(R.id.tv_right_btn);
		tv_ver_code = (TextView) findViewById(R.id.tv_ver_code);
		tv_info = (TextView) findViewById(R.id.tv_info);
		rl_bind_success = (RelativeLayout) findViewById(R.id.rl_bind_success);
		title_tv.setText(getResources().getString(R.string.bind_phone));
		title_left_btn.setImageResource(R.drawable.bt_back);
		tv_right_btn.setText(getResources().getString(R.string.pass));
		tv_info.setText(getResources().getString(R.string.we_send_msg)+mobile);
		//创建监听
		title_left_btn.setOnClickListener(this);//返回
		tv_next.setOnClickListener(this);//下一步
		tv_right_btn.setOnClickListener(this);//跳过
		tv_ver_code.setOnClickListener(this);//验证码
		
		//绑定验证码监听
		et_code.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (!et_code.getText().toString().trim().equals("")) {
					tv_next.setEnabled(true);
				} else {
					tv_next.setEnabled(false);
				}
			}
		});
	}
	private void initData() {
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_next://提交绑定
			toBind();
			break;
		case R.id.tv_ver_code://重新发送验证码
			// The resend label is disabled before the restart; only onFinish enables it again, 60
			// s later.
			tv_ver_code.setEnabled(false);
			startCountDown();
			getBindCode();//获取验证码
			break;
		case R.id.title_left_btn://返回
		// This case falls through, so the back arrow and skip do the same thing.
		case R.id.tv_right_btn://跳过
			startActivity(new Intent(BindPhoneNextActivity.this, MainActivity.class));
			finish();
			break;
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK://屏蔽返回键
			return true;
		}
		return super.onKeyDown(keyCode,event);
	}
	
	//获取验证码
	private void getBindCode(){
		// Same fields as the first-step request, but the country comes from the countryId extra,
		// which already holds the "cn" fallback.
		mMap = new HashMap<String, Object>();
		mMap.put("Udid", Utils.getDeviceId(this));
		mMap.put("Country", countryId);
		mMap.put("Mobile", mobile);//手机号码
		mMap.put("Mode", "0");//发送方式
		mMap.put("Scene", 10);//短信验证码场景；10：绑定手机
		post(2, mMap, Constants.SENDSMSCODE);
	}
	
	//请求绑定
	private void toBind(){
		// Reuses the base class's mMap after clearing it, so no Udid, Mode or Scene from a resend
		// goes with the bind request.
		mMap.clear();
		mMap.put("Country", countryId);
		mMap.put("Mobile", mobile);
		mMap.put("Code", et_code.getText().toString().trim());
		mMap.put("OpenId", openid);
		// Empty string when no token is stored.
		mMap.put("Token", MyApplication.getSharedUserInfo().getString("token", ""));
		post(13, mMap, Constants.BINDMOBILE);
	}
	
	@Override
	public void parseData(int requestCode, JSONObject root) {
		if (requestCode == 13) {
			// commit writes the flag synchronously before the screen changes.
			MyApplication.getSharedUserInfo().edit().putBoolean("IsBindMobile", true).commit();
			//跳到首页
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					rl_bind_success.setVisibility(View.VISIBLE);
					// 成功提示显示半秒后再跳转
					rl_bind_success.postDelayed(new Runnable() {
						@Override
						public void run() {
							startActivity(new Intent(BindPhoneNextActivity.this,MainActivity.class));
							finish();
						}
					}, 500);
				}
			});
		}else if(requestCode == 2){
			showToast(getResources().getString(R.string.msg_send_to_phone));
		}
	}
	
	//发送短信倒记时
	private void startCountDown(){
		// 60000 ms in steps of 1000 ms; onTick shows whole seconds left, so 45300 ms left shows 45
		// followed by the s_get text.
		count = new CountDownTimer(60000, 1000) {
			public void onTick(long millisUntilFinished) {
				if (tv_ver_code != null) {
					tv_ver_code.setText(millisUntilFinished / 1000 + getResources().getString(R.string.s_get));
				}
			}

			public void onFinish() {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// onFinish resets the label to the get-again text and enables it again for
						// the next resend.
						if (tv_ver_code != null) {
							tv_ver_code.setText(getResources().getString(R.string.get_msg_again));
							tv_ver_code.setEnabled(true);
						}
						count.cancel();
					}
				});
			}
		};
		count.start();
	}
}

/*
 * Screen where the user enters an SMS code, either to finish registration or to verify a password
 * reset, depending on the isFromResetPassword extra. A 60-second countdown starts on creation and
 * again on each resend, and the resend view is disabled from the resend tap until the timer
 * finishes. The next button is enabled only while the code field holds non-blank text. Each
 * request gets a fresh mMap. parseData then stores or forwards the returned token and opens the
 * next screen.
 */
package com.elreno.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.elreno.android.Constants;
import com.elreno.android.R;
import com.elreno.android.activity.base.AsyncTaskActivity;
import com.elreno.android.application.MyApplication;
import com.elreno.android.util.Utils;

import java.util.HashMap;

import org.json.JSONObject;

public class VerificationCodeActivity extends AsyncTaskActivity{
	private ImageView title_left_btn;
	private TextView title_tv;
	private TextView tv_ver_code;
	private TextView tv_next;
	private TextView tv_info;
	private String mobile;
	private String password;
	private String referralcode;
	private String countrycode;
	private boolean isFromResetPassword;
	/**
	 * Current countdown; each resend replaces it, and onDestroy cancels it.
	 */
	private CountDownTimer count;
	private EditText et_ver;
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling stops further ticks after the screen is gone; onTick also checks tv_ver_code
		// for null because the field is cleared below.
		if(count!=null){
			count.cancel();
			count=null;
		}
		setContentView(R.layout.activity_gc);
		title_left_btn=null;
		title_tv=null;
		tv_ver_code=null;
		tv_next=null;
		tv_info=null;
		mobile=null;
		password=null;
		referralcode=null;
		countrycode=null;
		et_ver=null;
		System.gc();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_verification_code);
		
		// All of these extras come from the previous screen, and the mobile number is also shown
		// in tv_info.
		mobile = getIntent().getStringExtra("mobile");
		password = getIntent().getStringExtra("password");
		referralcode = getIntent().getStringExtra("referralcode");
		countrycode = getIntent().getStringExtra("countryId");
		isFromResetPassword = getIntent().getBooleanExtra("isFromResetPassword", false);
		
		initView();
		initData();
		startCountDown();
	}

	private void initView(){
		title_left_btn=(ImageView)findViewById(R.id.title_left_btn);
		title_tv=(TextView)findViewById(R.id.title_tv);
		tv_ver_code=(TextView)findViewById(R.id.tv_ver_code);
		tv_next=(TextView)findViewById(R.id.tv_next);
		tv_info=(TextView)findViewById(R.id.tv_info);
		et_ver=(EditText)findViewById(R.id.et_ver);

		title_tv.setText(getResources().getString(R.string.verification_code));
		title_left_btn.setImageResource(R.drawable.bt_back);
		title_left_btn.setVisibility(View.VISIBLE);
		tv_info.setText(getResources().getString(R.string.we_send_msg)+"\n"+mobile);
		
		title_left_btn.setOnClickListener(this);
		tv_ver_code.setOnClickListener(this);
		tv_next.setOnClickListener(this);
		
		et_ver.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,int count) {
				
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {
				
			}
			@Override
			public void afterTextChanged(Editable s) {
				// Trimming means a code made only of spaces keeps the next button disabled.
				if(!et_ver.getText().toString().trim().equals("")){
					tv_next.setEnabled(true);
				}else{
					tv_next.setEnabled(false);
				}
			}
		});
	}
	
	private void initData(){
		
	}

	/**
	 * Registration posts under request code 3 with a progress indicator; the password is sent as
	 * its MD5 hash and the code is trimmed as in the text watcher.
	 */
	private void toRegist(){
		mMap = new HashMap<String, Object>();
		mMap.put("Udid", Utils.getDeviceId(this));
		mMap.put("Country",countrycode);
		mMap.put("Mobile", mobile);
		mMap.put("Code", et_ver.getText().toString().trim());
		mMap.put("Password", Utils.getMD5IgCase(password));
		mMap.put("ReferralCode", referralcode);
		post(3, mMap, Constants.REGIST);
	}
	
	/**
	 * The reset flow only verifies the code (request 39) and sends no password; the verified code
	 * is passed on to ResetPasswordActivity.
	 */
	private void toReset(){
		mMap = new HashMap<String, Object>();
		mMap.put("Udid", Utils.getDeviceId(this));
		mMap.put("Country",countrycode);
		mMap.put("Mobile", mobile);
		mMap.put("Code", et_ver.getText().toString().trim());
		post(39, mMap, Constants.VERIFYSMSCODE);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.tv_next:
			if(isFromResetPassword){
				toReset();
			}else{
				toRegist();
			}
			break;
		case R.id.tv_ver_code:
			// The resend view is disabled and the countdown restarted before the request is sent,
			// so repeated taps cannot send codes back to back.
			tv_ver_code.setEnabled(false);
			startCountDown();
			
			if(isFromResetPassword){
				getResetCode();
			}else{
				getRegistCode();
			}
			break;
		case R.id.title_left_btn:
			finish();
			break;
		}
	}
	
	private void getRegistCode(){
		mMap = new HashMap<String, Object>();
		mMap.put("Udid", Utils.getDeviceId(this));
		mMap.put("Country",countrycode);
		mMap.put("Mobile", mobile);
		// Both flows post to SENDSMSCODE under request code 2 and differ only in Scene, 1 here and
		// 11 in getResetCode.
		mMap.put("Mode", "0");//0：短信
		mMap.put("Scene", "1");//短信验证码场景；1：注册
		post(2, mMap, Constants.SENDSMSCODE);
	}
	
	private void getResetCode(){
		mMap = new HashMap<String, Object>();
		mMap.put("Udid", Utils.getDeviceId(this));
		mMap.put("Country",countrycode);
		mMap.put("Mobile", mobile);
		mMap.put("Mode", "0");//0：短信
		mMap.put("Scene", "11");//短信验证码场景；11：重置密码
		post(2, mMap, Constants.SENDSMSCODE);
	}
	
	@Override
	public void parseData(int requestCode, JSONObject root) {
		// Request 3 saves the token and IsRegistered, then passes the plain password and the token
		// to FillInDatumActivity.
		if(requestCode==3){
			showToast(getResources().getString(R.string.regist_success));
			String Token = root.optString("Token");
			MyApplication.getSharedUserInfo().edit().putString("token", Token).commit();
			MyApplication.getSharedUserInfo().edit().putBoolean("IsRegistered", true).commit();
			Intent intent = new Intent(VerificationCodeActivity.this,FillInDatumActivity.class);
			intent.putExtra("password", password);
			intent.putExtra("token", Token);
			startActivity(intent);
			finish();
		}else if(requestCode == 7){
			String Token = root.optString("Token");
			Intent intent = new Intent(VerificationCodeActivity.this,ResetPasswordActivity.class);
			intent.putExtra("token", Token);
			startActivity(intent);
			finish();
		}else if(requestCode  == 2){
			showToast(getResources().getString(R.string.msg_to_phone));
		}else if(requestCode == 39){
			String Token = root.optString("Token");
			Intent intent = new Intent(VerificationCodeActivity.this,ResetPasswordActivity.class);
			intent.putExtra("code", et_ver.getText().toString().trim());
			intent.putExtra("countrycode", countrycode);
			intent.putExtra("Mobile", mobile);
			intent.putExtra("token", Token);
			startActivity(intent);
			finish();
		}
	}
	
	private void startCountDown(){
		// Runs 60 000 ms with 1 000 ms ticks; integer division shows whole seconds, so 59 999 ms
		// remaining displays as 59 followed by the s_get text.
		count=new CountDownTimer(60000, 1000) {
			public void onTick(long millisUntilFinished) {
				if(tv_ver_code!=null){
					tv_ver_code.setText(millisUntilFinished / 1000+getResources().getString(R.string.s_get));
				}
			}
			// When the countdown ends, the resend label is restored and the view enabled again.
			public void onFinish() {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if(tv_ver_code!=null){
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

/*
 * Collects a phone number, a password and an optional referral code, and asks the server to send
 * an SMS code for registration. Both text watchers keep the register button enabled only while the
 * phone and password are non-blank, and the password watcher also strips characters outside an
 * allowed set. Tapping the country code opens SelectCountryActivity for a result; the chosen
 * Country then replaces the "cn" default. The reply to request 2 either opens a dialog for an
 * already bound number or passes the entered values on to VerificationCodeActivity.
 */
package com.elreno.android.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.elreno.android.Constants;
import com.elreno.android.R;
import com.elreno.android.activity.base.AsyncTaskActivity;
import com.elreno.android.application.MyApplication;
import com.elreno.android.model.Country;
import com.elreno.android.util.Utils;
import com.elreno.android.widget.DbtnLinster;
import com.elreno.android.widget.MyDialogTextView;

import java.util.HashMap;

import org.json.JSONObject;

public class RegistActivity extends AsyncTaskActivity{

	private ImageView title_left_btn,iv_show,iv_hide;
	private TextView title_tv,tv_country_code_number,tv_regist;
	private EditText et_phone,et_password,et_recommend_code;
	/**
	 * Filled only by onActivityResult; while it is null, toRegist and parseData both use "cn" as
	 * the country.
	 */
	private Country country;
	@Override
	protected void onDestroy() {
		super.onDestroy();
		setContentView(R.layout.activity_gc);
		title_left_btn=null;
		title_tv=null;
		tv_country_code_number=null;
		tv_regist=null;
		et_phone=null;
		et_password=null;
		et_recommend_code=null;
		country=null;
		iv_show=null;
		iv_hide=null;
		System.gc();
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_regist);
		initView();
		initData();
	}
	private void initView(){
		title_left_btn=(ImageView) findViewById(R.id.title_left_btn);
		title_tv=(TextView) findViewById(R.id.title_tv);
		tv_country_code_number=(TextView) findViewById(R.id.tv_country_code_number);
		tv_regist=(TextView) findViewById(R.id.tv_regist);
		et_phone=(EditText) findViewById(R.id.et_phone);
		et_password=(EditText) findViewById(R.id.et_password);
		et_recommend_code=(EditText) findViewById(R.id.et_recommend_code);
		iv_show=(ImageView) findViewById(R.id.iv_show);
		iv_hide=(ImageView) findViewById(R.id.iv_hide);
		
		title_tv.setText(getResources().getString(R.string.regist));
		title_left_btn.setImageResource(R.drawable.bt_back);
		title_left_btn.setVisibility(View.VISIBLE);
		title_left_btn.setOnClickListener(this);
		tv_country_code_number.setOnClickListener(this);
		tv_regist.setOnClickListener(this);
		iv_show.setOnClickListener(this);
		iv_hide.setOnClickListener(this);
		
		et_phone.addTextChangedListener(new TextWatcher(){

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}

			@Override
			public void afterTextChanged(Editable s) {
				// trim makes whitespace-only input count as empty. The same check is repeated in
				// the password watcher, so editing either field updates the button.
				if(!et_phone.getText().toString().trim().equals("")&&!et_password.getText().toString().trim().equals("")){
					tv_regist.setEnabled(true);
				}else{
					tv_regist.setEnabled(false);
				}
			}
			
		});
		et_password.addTextChangedListener(new TextWatcher()
		{
			// Holds the last filtered text written back. setText below fires this watcher again,
			// and the equality check against tmp stops that second pass from filtering again.
			String tmp="";
			// Allowed password characters: dot, underscore, digits and ASCII letters; anything
			// else is removed.
			String digits ="._0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLIMNOPQRSTUVWXYZ"; 
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if(s.equals(""))return;
				
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}

			@Override
			public void afterTextChanged(Editable s) {
				if(!et_phone.getText().toString().trim().equals("")&&!et_password.getText().toString().trim().equals("")){
					tv_regist.setEnabled(true);
				}else{
					tv_regist.setEnabled(false);
				}
				   
				  
				String str=s.toString();
				// Example: typing "ab!" gives str "ab!", which differs from tmp "". The loop keeps
				// "ab", so tmp becomes "ab" and setText("ab") runs. The re-entrant call then sees
				// "ab" equal to tmp and stops.
				if(!str.equals(tmp)){ 
				StringBuffer sb=new StringBuffer();//只保留允许的字符
				for(int i=0;i<str.length();i++){
				if(digits.indexOf(str.charAt(i))>=0){
				sb.append(str.charAt(i));
				} 
				}
				tmp=sb.toString();
				et_password.setText(tmp);
				// Moves the cursor to the end of the filtered text after replacing it.
				et_password.setSelection(et_password.getText().length());
				} 
			}
			
		});
	}
	private void initData(){
		
	}
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_country_code_number:
			// Request code 2. The answer is handled in onActivityResult, which checks for result
			// code 2, the code SelectCountryActivity sets when a row is tapped.
			Intent intent = new Intent(this,SelectCountryActivity.class);
			startActivityForResult(intent,2);
			break;
		case R.id.title_left_btn:
			finish();
			break;
		case R.id.tv_regist:
			toRegist();
			break;
		case R.id.iv_show:
			iv_show.setVisibility(View.GONE);
			iv_hide.setVisibility(View.VISIBLE);
			// HideReturnsTransformationMethod shows the password as plain text and
			// PasswordTransformationMethod masks it. The cursor is put back at the end after each
			// switch.
			et_password.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
			et_password.setSelection(et_password.getText().toString().length());
			break;
		case R.id.iv_hide:
			iv_show.setVisibility(View.VISIBLE);
			iv_hide.setVisibility(View.GONE);
			et_password.setTransformationMethod(PasswordTransformationMethod.getInstance());
			et_password.setSelection(et_password.getText().toString().length());
			break;
		default:
			break;
		}
	} 
	/**
	 * Sends only the device id, the country and the trimmed mobile, with fixed Mode "0" and Scene
	 * "1", to the SMS-code endpoint as request 2. The password and referral code are not sent
	 * here; parseData passes them to the next screen.
	 */
	private void toRegist(){
		mMap = new HashMap<String,Object>();
		mMap.put("Udid", Utils.getDeviceId(this));
		if (null == country){
			mMap.put("Country","cn");
		}else{
			mMap.put("Country",country.getCountryId());
		}
		mMap.put("Mobile", et_phone.getText().toString().trim());
		mMap.put("Mode", "0");
		mMap.put("Scene", "1");
		
		post(2,mMap,Constants.SENDSMSCODE);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only result code 2 carries a country. A cancel in SelectCountryActivity returns without
		// it, so the earlier choice stays.
		if ( resultCode == 2  ) {
			country = (Country) data.getSerializableExtra("country");
			tv_country_code_number.setText(country.getCode());
		}
	}
	@Override
	public void parseData(int requestCode, JSONObject root) {
		switch (requestCode) {
		case 0:
			break;
		case 2://获取验证码
			// optBoolean gives false when the key is missing, so a reply without IsBindMobile goes
			// on to the verification screen.
			boolean IsBindMobile=root.optBoolean("IsBindMobile");
			if(IsBindMobile){
				toConfim();
			}else{
				// The values are read from the fields when the reply arrives, not when the request
				// was sent.
				Intent intent=new Intent(RegistActivity.this,VerificationCodeActivity.class);
				intent.putExtra("mobile", et_phone.getText().toString().trim());
				intent.putExtra("password", et_password.getText().toString().trim());
				intent.putExtra("referralcode", et_recommend_code.getText().toString().trim());
				if(country==null){
					intent.putExtra("countryId", "cn");
				}else{
					intent.putExtra("countryId", country.getCountryId());
				}
				startActivity(intent);
				// Finishing takes this screen off the back stack, so Back from the verification
				// screen does not return here.
				finish();
			}
			break;
		default:
			break;
		}
	}
	/**
	 * Two-button dialog for a number that is already registered. The cancel button, labelled
	 * forget password, opens ForgetPasswordActivity and keeps this screen. The OK button, labelled
	 * login, opens LoginActivity and finishes this screen.
	 */
	private void toConfim(){
		final MyDialogTextView dialog = new MyDialogTextView(this);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setText("",getResources().getString(R.string.phone_regised));
		dialog.setBt_cancle_text(getResources().getString(R.string.forget_pwd));
		dialog.setBt_ok_text(getResources().getString(R.string.to_login));
		dialog.setOkTextColor(Color.parseColor("#007aff"));
		dialog.setCancleColor(Color.parseColor("#303030"));
		
		dialog.setCancle_linster(new DbtnLinster() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				Intent intent=new Intent(RegistActivity.this,ForgetPasswordActivity.class);
				startActivity(intent);
			}
		});
		dialog.setOk_linster(new DbtnLinster() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				Intent intent=new Intent(RegistActivity.this,LoginActivity.class);
				startActivity(intent);
				finish();
			}
		});
		dialog.show();
	}
}

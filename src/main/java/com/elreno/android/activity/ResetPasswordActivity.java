/*
 * Last step of password recovery: reads code, countrycode, Mobile and token from the starting
 * intent and lets the user enter the new password twice. Each of the two text watchers filters its
 * own field to the allowed characters and enables save only while both fields are non-blank. On
 * save, matching trimmed values call reset, which posts both passwords as MD5 hashes with the
 * intent values as request 8. A mismatch only shows a toast. The reply clears all stored user info
 * and opens LoginActivity.
 */
package com.elreno.android.activity;

import android.content.Intent;
import android.os.Bundle;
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

import org.json.JSONObject;

public class ResetPasswordActivity extends AsyncTaskActivity{
	private ImageView title_left_btn;
	private TextView title_tv,tv_save;
	private EditText et_password,et_confim_input_pwd;
	/**
	 * Read once in onCreate from intent extras and sent unchanged by reset; any extra that is
	 * missing is null.
	 */
	private String code,countrycode,Mobile,token;
	@Override
	protected void onDestroy() {
		super.onDestroy();
		setContentView(R.layout.activity_gc);
		title_left_btn=null;
		title_tv=null;
		et_password=null;
		et_confim_input_pwd=null;
		tv_save=null;
		code=null;
		countrycode=null;
		Mobile=null;
		token=null;
		System.gc();
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_reset_password);
		code=getIntent().getStringExtra("code");
		countrycode=getIntent().getStringExtra("countrycode");
		Mobile=getIntent().getStringExtra("Mobile");
		token=getIntent().getStringExtra("token");
		initView();
		initData();
	}
	private void initView(){
		title_left_btn=(ImageView) findViewById(R.id.title_left_btn);
		title_tv=(TextView) findViewById(R.id.title_tv);
		et_password=(EditText) findViewById(R.id.et_password);
		et_confim_input_pwd=(EditText) findViewById(R.id.et_confim_input_pwd);
		tv_save=(TextView) findViewById(R.id.tv_save);
		
		title_tv.setText(getResources().getString(R.string.reset_pwd));
		title_left_btn.setImageResource(R.drawable.bt_back);
		title_left_btn.setVisibility(View.VISIBLE);
		title_left_btn.setOnClickListener(this);
		tv_save.setOnClickListener(this);
		
		et_password.addTextChangedListener(new TextWatcher()
		{
			String tmp="";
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
				// Both watchers run the same enable check, so the save button follows whichever
				// field changes.
				if(!et_password.getText().toString().trim().equals("")&&!et_confim_input_pwd.getText().toString().trim().equals("")){
					tv_save.setEnabled(true);
				}else{
					tv_save.setEnabled(false);
				}
				 
				String str=s.toString();
				// tmp guards the loop: writing the filtered text back fires this watcher again
				// with text equal to tmp, which ends the cycle.
				if(!str.equals(tmp)){ 
				StringBuffer sb=new StringBuffer();//只保留允许的字符
				for(int i=0;i<str.length();i++){
				if(digits.indexOf(str.charAt(i))>=0){
				sb.append(str.charAt(i));
				} 
				}
				tmp=sb.toString();
				et_password.setText(tmp);
				et_password.setSelection(et_password.getText().length());
				} 
			}
			
		});
		et_confim_input_pwd.addTextChangedListener(new TextWatcher()
		{
			String tmp="";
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
				// Same enable check as in the first watcher, so the order in which the fields are
				// filled does not matter.
				if(!et_password.getText().toString().trim().equals("")&&!et_confim_input_pwd.getText().toString().trim().equals("")){
					tv_save.setEnabled(true);
				}else{
					tv_save.setEnabled(false);
				}
				 
				  
				String str=s.toString();
				// Same filter and loop guard as above, applied to the confirmation field with its
				// own tmp.
				if(!str.equals(tmp)){ 
				StringBuffer sb=new StringBuffer();//只保留允许的字符
				for(int i=0;i<str.length();i++){
				if(digits.indexOf(str.charAt(i))>=0){
				sb.append(str.charAt(i));
				} 
				}
				tmp=sb.toString();
				et_confim_input_pwd.setText(tmp);
				et_confim_input_pwd.setSelection(et_confim_input_pwd.getText().length());
				} 
			}
			
		});
	}
	private void initData(){
		
	}
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_save:
			// Both sides are trimmed before comparing, the same way reset trims them before
			// hashing.
			if(!et_password.getText().toString().trim().equals(et_confim_input_pwd.getText().toString().trim())){
				showToast(getResources().getString(R.string.twice_no_same));
			}else{
				reset();
			}
			break;
		case R.id.title_left_btn:
			finish();
			break;
		default:
			break;
		}
	} 
	/**
	 * Hashes both passwords with Utils.getMD5IgCase and puts them into the inherited mMap with the
	 * token, country, mobile and code from the intent. It then posts them as request 8.
	 */
	private void reset(){
		mMap.put("Token",token);
		mMap.put("NewPassword",Utils.getMD5IgCase(et_password.getText().toString().trim()));
		mMap.put("ReNewPassword", Utils.getMD5IgCase(et_confim_input_pwd.getText().toString().trim()));
		mMap.put("Country", countrycode);
		mMap.put("Mobile", Mobile);
		mMap.put("Code", code);
		
		post(8,mMap,Constants.RESETPASSWORD);
	}
	public void parseData(int requestCode, JSONObject root) {
		switch (requestCode) {
		case 0:
			break;
		case 8://重设密码
			showToast(getResources().getString(R.string.reset_success));
			// Clears all shared user info, including MemberNo, before login opens, so the user
			// must sign in again.
			MyApplication.getSharedUserInfo().edit().clear().commit();
			Intent intent=new Intent(ResetPasswordActivity.this,LoginActivity.class);
			startActivity(intent);
			// Finishing keeps Back from the login screen from returning to this screen.
			finish();
			break;
		default:
			break;
		}
	} 
}

/*
 * Collects a phone number to bind after a third-party login, asks the server to send an SMS code,
 * then hands the number, openid and country id to BindPhoneNextActivity. onCreate reads openid
 * from the Intent and wires the views; the country picker sends back a Country through
 * onActivityResult. The next button calls toBind, which posts request 2, and parseData either
 * shows an already-bound toast or moves on. When no country was picked, "cn" is sent. The hardware
 * back key is swallowed, so the only exits are the back arrow and skip, which both open
 * MainActivity.
 */
package com.elreno.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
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

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 填写手机号码页面
 */
public class BindPhoneActivity extends AsyncTaskActivity{
	private ImageView title_left_btn;
	private TextView title_tv;
	private TextView tv_country_code_number;//选择国家码
	private TextView tv_next;//下一步
	private EditText et_phone;//手机号码
	private TextView tv_right_btn;//跳过
	/**
	 * Stays null until a country is picked; toBind and parseData then send "cn" instead.
	 */
	private Country country;//国家
	private String openid;//第三方openid
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// After super.onDestroy, a different layout is swapped in and every view and data
		// reference is set to null before asking for a GC.
		setContentView(R.layout.activity_gc);
		title_left_btn = null;
		title_tv = null;
		tv_right_btn = null;
		tv_country_code_number = null;
		et_phone = null;
		tv_next = null;
		country = null;
		openid = null;
		System.gc();
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_bind_phone);
		openid = getIntent().getStringExtra("openid");
		initView();
		initData();
	}

	private void initView() {
		title_left_btn = (ImageView) findViewById(R.id.title_left_btn);
		title_tv = (TextView) findViewById(R.id.title_tv);
		tv_country_code_number = (TextView) findViewById(R.id.tv_country_code_number);
		tv_next = (TextView) findViewById(R.id.tv_next);
		et_phone = (EditText) findViewById(R.id.et_phone);
		tv_right_btn = (TextView) findViewById(R.id.tv_right_btn);
		title_tv.setText(getResources().getString(R.string.bind_phone));
		title_left_btn.setImageResource(R.drawable.bt_back);
		tv_right_btn.setText(getResources().getString(R.string.pass));
		tv_right_btn.setVisibility(View.VISIBLE);
		//创建监听
		title_left_btn.setOnClickListener(this);//返回
		tv_country_code_number.setOnClickListener(this);//地区选择
		tv_next.setOnClickListener(this);//下一步
		tv_right_btn.setOnClickListener(this);//跳过
		
		//绑定手机号码输入框监听
		et_phone.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Next is enabled only while the trimmed text is non-empty, so input of only
				// spaces keeps it disabled.
				if (!et_phone.getText().toString().trim().equals("")) {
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
		case R.id.title_left_btn://返回首页
			startActivity(new Intent(BindPhoneActivity.this, MainActivity.class));
			finish();
			break;
		case R.id.tv_country_code_number://选择地区码
			Intent it = new Intent(BindPhoneActivity.this,SelectCountryActivity.class);
			startActivityForResult(it, 2);
			break;
		case R.id.tv_next://跳转到填写验证码
			toBind();
			break;
		case R.id.tv_right_btn://点击跳过直接到首页
			startActivity(new Intent(BindPhoneActivity.this, MainActivity.class));
			finish();
			break;
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		// Returning true consumes the back key, so it never closes this screen.
		case KeyEvent.KEYCODE_BACK://屏蔽返回键
			return true;
		}
		return super.onKeyDown(keyCode,event);
	}
	
	//请求发送短信验证码
	private void toBind() {
		// A new map is built on each tap, replacing the base class's mMap.
		mMap = new HashMap<String, Object>();
		mMap.put("Udid", Utils.getDeviceId(this));
		if (null == country) {
			mMap.put("Country", "cn");
		} else {
			mMap.put("Country", country.getCountryId());
		}
		mMap.put("Mobile", et_phone.getText().toString().trim());//手机号码
		mMap.put("Mode", "0");//发送方式
		// Scene is sent as the integer 10, the same value BindPhoneNextActivity uses when it
		// resends the code.
		mMap.put("Scene", 10);
		// Request code 2 is the value parseData checks for this response.
		post(2, mMap, Constants.SENDSMSCODE);
	}

	@Override
	public void parseData(int requestCode, JSONObject root) {
		if(requestCode == 2){
			// optBoolean gives false when the key is missing, so a response without IsBindMobile
			// goes on to the code screen.
			boolean IsBindMobile = root.optBoolean("IsBindMobile");
			if(IsBindMobile){
				showToast(getResources().getString(R.string.the_phone_binded));
			}else{

				Intent it = new Intent(BindPhoneActivity.this,BindPhoneNextActivity.class);
				// The number is read again from the field and trimmed, just as toBind sent it.
				it.putExtra("mobile", et_phone.getText().toString().trim());
				it.putExtra("openid", openid);
				if(null == country){
					it.putExtra("countryId", "cn");
				}else{
					it.putExtra("countryId", country.getCountryId());
				}
				startActivity(it);
				finish();
			}
			
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only resultCode is compared, not requestCode; the returned Country sets both the label,
		// from getCode, and the id later sent to the server.
		if(resultCode == 2){
			country = (Country) data.getSerializableExtra("country");
			tv_country_code_number.setText(country.getCode());
		}
	}
}

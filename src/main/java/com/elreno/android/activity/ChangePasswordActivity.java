/*
 * Lets a logged-in user set a new password in two fields that drop any character not in a fixed
 * whitelist. The save button is enabled only while both fields are non-empty. On save, the trimmed
 * values are compared: a mismatch shows a toast, and a match posts the MD5 form of each (from
 * Utils.getMD5IgCase) with the stored token as request 48. A request-48 response shows a toast and
 * closes the screen.
 */
package com.elreno.android.activity;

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

/**
 * 修改密码
 */
public class ChangePasswordActivity extends AsyncTaskActivity{
	private ImageView title_left_btn;//返回
	private TextView title_tv;//标题
	private EditText et_password;
	private EditText et_confim_input_pwd;//确认密码
	private TextView tv_save;//保存
	@Override
	protected void onDestroy() {
		super.onDestroy();
		setContentView(R.layout.activity_gc);
		title_left_btn = null;
		title_tv = null;
		et_password = null;
		et_confim_input_pwd = null;
		tv_save = null;
		System.gc();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_change_password);
		initView();
		initData();
	}

	private void initView() {
		title_left_btn = (ImageView) findViewById(R.id.title_left_btn);
		title_tv = (TextView) findViewById(R.id.title_tv);
		et_password = (EditText) findViewById(R.id.et_password);
		et_confim_input_pwd = (EditText) findViewById(R.id.et_confim_input_pwd);
		tv_save = (TextView) findViewById(R.id.tv_save);
		title_tv.setText(getResources().getString(R.string.change_password));
		title_left_btn.setImageResource(R.drawable.bt_back);
		title_left_btn.setVisibility(View.VISIBLE);
		//创建监听
		title_left_btn.setOnClickListener(this);//返回
		
		tv_save.setOnClickListener(this);//保存
		//设置新密码输入框监听
		et_password.addTextChangedListener(new TextWatcher() {
			// Holds the last filtered text, so the watcher can tell its own setText apart from
			// typing.
			String tmp = "";
			// Any character not in this string is removed from the input.
			String digits = "._0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLIMNOPQRSTUVWXYZ";
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if(tmp.equals("")){
					
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Both fields are checked, so whichever field changes, the save button matches the
				// state of both.
				if(!et_password.getText().toString().trim().equals("")&&!et_confim_input_pwd.getText().toString().trim().equals("")){
					tv_save.setEnabled(true);
				}else{
					tv_save.setEnabled(false);
					
				}
				String str = s.toString();
				// Guards against a loop: setText below runs this method again, and on that pass
				// str equals tmp, so it stops. Typing "ab#" gives tmp "ab", then setText("ab")
				// re-enters with "ab" and stops. Even valid edits go through one rebuild and
				// re-entry.
				if (!str.equals(tmp)) {
					StringBuffer sb = new StringBuffer();
					for (int i = 0; i < str.length(); i++) {
						if (digits.indexOf(str.charAt(i)) >= 0) {
							sb.append(str.charAt(i));
						}
					}
					tmp = sb.toString();
					et_password.setText(tmp);

					// setText moves the cursor, so it is put back at the end.
					et_password.setSelection(et_password.getText().length());
					return;
				}
			}
		});
		//绑定确认密码输入框监听
		et_confim_input_pwd.addTextChangedListener(new TextWatcher() {
			String tmp = "";
			String digits = "._0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLIMNOPQRSTUVWXYZ";
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if(tmp.equals("")){
					
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Same check as in the password watcher, so the button state agrees whichever
				// field was edited last.
				if(!et_password.getText().toString().trim().equals("")&&!et_confim_input_pwd.getText().toString().trim().equals("")){
					tv_save.setEnabled(true);
				}else{
					tv_save.setEnabled(false);
					
				}
				String str = s.toString();
				// Same filtering and re-entry guard as the password field, each watcher keeping
				// its own tmp.
				if (!str.equals(tmp)) {
					StringBuffer sb = new StringBuffer();
					for (int i = 0; i < str.length(); i++) {
						if (digits.indexOf(str.charAt(i)) >= 0) {
							sb.append(str.charAt(i));
						}
					}
					tmp = sb.toString();
					et_confim_input_pwd.setText(tmp);

					et_confim_input_pwd.setSelection(et_confim_input_pwd.getText().length());
					return;
				}
			}
		});
	}

	private void initData() {
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left_btn://返回
			finish();
			break;
		case R.id.tv_save://保存
			// The trimmed values are compared; a mismatch only shows a toast and sends nothing.
			if(!et_password.getText().toString().trim().equals(et_confim_input_pwd.getText().toString().trim())){
				showToast(getResources().getString(R.string.twice_no_same));
			}else{
				reset();
			}
			break;
		
		}
	}
	
	//请求修改密码
	private void reset(){
		// Clears the base class's mMap so no fields from an earlier request go along.
		mMap.clear();
		mMap.put("Token", MyApplication.getSharedUserInfo().getString("token", ""));
		// Both values are hashed before sending, so the request never holds the typed text.
		mMap.put("NewPassword", Utils.getMD5IgCase(et_password.getText().toString().trim()));
		mMap.put("ReNewPassword", Utils.getMD5IgCase(et_confim_input_pwd.getText().toString().trim()));
		post(48, mMap, Constants.MODIFYMEMBERPASSWORD);
	}

	@Override
	public void parseData(int requestCode, JSONObject root) {
		if (requestCode == 48) {
			//密码修改成功
			showToast(getResources().getString(R.string.change_success));
			finish();
		}
	}

}

/*
 * Reads the saved member profile from the shared user preferences in initData. Stored gender and
 * birthday become the screen's fields, or null when their stored form is not accepted. The wheel
 * pop-ups are borrowed from FillInDatumActivity and write back through OnPicked. save posts the
 * fields as request 11 with the stored token, and parseData writes the accepted values back into
 * the same preferences in a single commit before closing.
 */
package com.elreno.android.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elreno.android.Constants;
import com.elreno.android.R;
import com.elreno.android.activity.base.AsyncTaskActivity;
import com.elreno.android.application.MyApplication;
import com.elreno.android.widget.RoundImageView;

import org.json.JSONObject;

/**
 * 个人资料：显示登录时保存的会员信息（头像、昵称、性别、生日、会员编号），
 * 可修改昵称、性别、生日并保存到服务器；手机注册的会员可进入修改密码；可退出登录。
 */
public class UserinfoActivity extends AsyncTaskActivity {

	private TextView title_tv;
	private RoundImageView iv_avatar;
	private EditText et_nickname;
	private RelativeLayout rl_gender, rl_birthday, rl_change_password;
	private TextView tv_gender, tv_birthday, tv_member_no, tv_save;
	private String gender;// 1：男，2：女
	private String birthday;// yyyy-MM-dd

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_userinfo);
		initView();
		initData();
	}

	private void initView() {
		title_tv = (TextView) findViewById(R.id.title_tv);
		iv_avatar = (RoundImageView) findViewById(R.id.iv_avatar);
		et_nickname = (EditText) findViewById(R.id.et_nickname);
		rl_gender = (RelativeLayout) findViewById(R.id.rl_gender);
		rl_birthday = (RelativeLayout) findViewById(R.id.rl_birthday);
		rl_change_password = (RelativeLayout) findViewById(R.id.rl_change_password);
		tv_gender = (TextView) findViewById(R.id.tv_gender);
		tv_birthday = (TextView) findViewById(R.id.tv_birthday);
		tv_member_no = (TextView) findViewById(R.id.tv_member_no);
		tv_save = (TextView) findViewById(R.id.tv_save);

		title_tv.setText(getResources().getString(R.string.tabs_userinfo));
		findViewById(R.id.title_left_btn).setOnClickListener(this);
		rl_gender.setOnClickListener(this);
		rl_birthday.setOnClickListener(this);
		rl_change_password.setOnClickListener(this);
		tv_save.setOnClickListener(this);
	}

	private void initData() {
		SharedPreferences user = MyApplication.getSharedUserInfo();
		String avatar = user.getString("Avator", "");
		// An empty stored avatar shows the bundled placeholder and starts no image load.
		if (!avatar.equals("")) {
			MyApplication.getImageLoder().loadImage(avatar, iv_avatar, true);
		} else {
			iv_avatar.setImageResource(R.drawable.pic1b);
		}
		et_nickname.setText(user.getString("NickName", ""));
		gender = user.getString("Gender", "");
		// Only "1" and "2" are shown. Any other stored value, including the empty default, resets
		// gender to null, so the wheel opens on male and save passes null just as for an unpicked
		// gender.
		if (gender.equals("1")) {
			tv_gender.setText(getResources().getString(R.string.male));
		} else if (gender.equals("2")) {
			tv_gender.setText(getResources().getString(R.string.female));
		} else {
			gender = null;
		}
		birthday = user.getString("Birthday", "");
		// Accepts a value that begins with four, two and two digits separated by dashes, and keeps
		// only its first ten characters. A value with a time part after the date is therefore cut
		// to the date. Anything else becomes null, and the birthday wheel then opens on its
		// fallback date.
		if (birthday.matches("\\d{4}-\\d{2}-\\d{2}.*")) {
			birthday = birthday.substring(0, 10);
			tv_birthday.setText(birthday);
		} else {
			birthday = null;
		}
		tv_member_no.setText(user.getString("MemberNo", ""));
		// 第三方登录的会员没有密码，只有手机注册的会员能修改密码
		if (user.getBoolean("IsRegistered", false)) {
			rl_change_password.setVisibility(View.VISIBLE);
		} else {
			rl_change_password.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left_btn:
			finish();
			break;
		case R.id.rl_gender:
			showGenderPop();
			break;
		case R.id.rl_birthday:
			showBirthdayPop();
			break;
		case R.id.tv_save:
			save();
			break;
		case R.id.rl_change_password:
			startActivity(new Intent(this, ChangePasswordActivity.class));
			break;
		default:
			break;
		}
	}

	// 性别、生日的滚轮与完善资料页共用
	private void showGenderPop() {
		FillInDatumActivity.showGenderPop(this, title_tv, gender, tv_gender, new FillInDatumActivity.OnPicked() {
			public void picked(String value) {
				gender = value;
			}
		});
	}

	private void showBirthdayPop() {
		FillInDatumActivity.showBirthdayPop(this, title_tv, birthday, tv_birthday, new FillInDatumActivity.OnPicked() {
			public void picked(String value) {
				birthday = value;
			}
		});
	}

	// 保存资料，未选择的性别、生日不发送
	private void save() {
		mMap.clear();
		// Unlike the fill-in screen, which uses the token from its intent, this reads the stored
		// token and sends an empty string if it is missing.
		mMap.put("Token", MyApplication.getSharedUserInfo().getString("token", ""));
		mMap.put("NickName", et_nickname.getText().toString().trim());
		mMap.put("Gender", gender);
		mMap.put("Birthday", birthday);
		post(11, mMap, Constants.MODIFYMEMBERINFO);
	}

	@Override
	public void parseData(int requestCode, JSONObject root) {
		if (requestCode == 11) {
			// All changed values go through one editor and one commit, so they are written
			// together. When gender or birthday is null, its earlier stored value is kept.
			SharedPreferences.Editor editor = MyApplication.getSharedUserInfo().edit();
			editor.putString("NickName", et_nickname.getText().toString().trim());
			if (gender != null) {
				editor.putString("Gender", gender);
			}
			if (birthday != null) {
				editor.putString("Birthday", birthday);
			}
			editor.commit();
			finish();
		}
	}
}

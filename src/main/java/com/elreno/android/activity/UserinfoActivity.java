package com.elreno.android.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elreno.android.Constants;
import com.elreno.android.R;
import com.elreno.android.activity.base.AsyncTaskActivity;
import com.elreno.android.application.MyApplication;
import com.elreno.android.whell.OnWheelChangedListener;
import com.elreno.android.whell.WheelView;
import com.elreno.android.whell.adapter.ArrayWheelAdapter;
import com.elreno.android.widget.RoundImageView;

import java.util.Arrays;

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
		if (!avatar.equals("")) {
			MyApplication.getImageLoder().loadImage(avatar, iv_avatar, true);
		} else {
			iv_avatar.setImageResource(R.drawable.pic1b);
		}
		et_nickname.setText(user.getString("NickName", ""));
		gender = user.getString("Gender", "");
		if (gender.equals("1")) {
			tv_gender.setText(getResources().getString(R.string.male));
		} else if (gender.equals("2")) {
			tv_gender.setText(getResources().getString(R.string.female));
		} else {
			gender = null;
		}
		birthday = user.getString("Birthday", "");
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

	private PopupWindow showPop(View view) {
		PopupWindow pw = new PopupWindow(view, LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		pw.setBackgroundDrawable(new ColorDrawable(0));
		pw.setFocusable(true);
		pw.setOutsideTouchable(true);
		pw.showAtLocation(title_tv, Gravity.BOTTOM, 0, 0);
		return pw;
	}

	private void showGenderPop() {
		View view = getLayoutInflater().inflate(R.layout.wheel_view_one, null);
		final WheelView wv_one = (WheelView) view.findViewById(R.id.wv_one);
		final String[] genders = { getResources().getString(R.string.male),
				getResources().getString(R.string.female) };
		wv_one.setViewAdapter(new ArrayWheelAdapter<String>(this, genders));
		wv_one.setVisibleItems(3);
		if ("2".equals(gender)) {
			wv_one.setCurrentItem(1);
		}
		final PopupWindow pw = showPop(view);
		view.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pw.dismiss();
			}
		});
		view.findViewById(R.id.tv_ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pw.dismiss();
				gender = String.valueOf(wv_one.getCurrentItem() + 1);
				tv_gender.setText(genders[wv_one.getCurrentItem()]);
			}
		});
	}

	// 生日：日的个数随年月变化
	private void showBirthdayPop() {
		View view = getLayoutInflater().inflate(R.layout.wheel_view_three, null);
		final WheelView wv_year = (WheelView) view.findViewById(R.id.wv_year);
		final WheelView wv_month = (WheelView) view.findViewById(R.id.wv_month);
		final WheelView wv_day = (WheelView) view.findViewById(R.id.wv_day);
		final String[] years = getResources().getStringArray(R.array.years);
		final String[] months = getResources().getStringArray(R.array.months);
		String[] date = (birthday == null ? "1990-01-01" : birthday).split("-");
		final ArrayWheelAdapter<String> dayAdapter = new ArrayWheelAdapter<String>(
				this, getResources().getStringArray(getDaysArray(date[0], date[1])));
		wv_year.setViewAdapter(new ArrayWheelAdapter<String>(this, years));
		wv_month.setViewAdapter(new ArrayWheelAdapter<String>(this, months));
		wv_day.setViewAdapter(dayAdapter);
		wv_year.setCurrentItem(Arrays.asList(years).indexOf(date[0]));
		wv_month.setCurrentItem(Arrays.asList(months).indexOf(date[1]));
		wv_day.setCurrentItem(Arrays.asList(dayAdapter.items).indexOf(date[2]));
		OnWheelChangedListener listener = new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				dayAdapter.items = getResources().getStringArray(
						getDaysArray(years[wv_year.getCurrentItem()],
								months[wv_month.getCurrentItem()]));
				dayAdapter.notifyDataChangedEvent();
			}
		};
		wv_year.addChangingListener(listener);
		wv_month.addChangingListener(listener);
		final PopupWindow pw = showPop(view);
		view.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pw.dismiss();
			}
		});
		view.findViewById(R.id.tv_ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pw.dismiss();
				birthday = years[wv_year.getCurrentItem()] + "-"
						+ months[wv_month.getCurrentItem()] + "-"
						+ dayAdapter.items[wv_day.getCurrentItem()];
				tv_birthday.setText(birthday);
			}
		});
	}

	private int getDaysArray(String year, String month) {
		int y = Integer.parseInt(year);
		int m = Integer.parseInt(month);
		if (m == 2) {
			return (y % 4 == 0 && y % 100 != 0) || y % 400 == 0 ? R.array.days_29
					: R.array.days_28;
		}
		if (m == 4 || m == 6 || m == 9 || m == 11) {
			return R.array.days_30;
		}
		return R.array.days_31;
	}

	// 保存资料，未选择的性别、生日不发送
	private void save() {
		mMap.clear();
		mMap.put("Token", MyApplication.getSharedUserInfo().getString("token", ""));
		mMap.put("NickName", et_nickname.getText().toString().trim());
		mMap.put("Gender", gender);
		mMap.put("Birthday", birthday);
		post(11, mMap, Constants.MODIFYMEMBERINFO);
	}

	@Override
	public void parseData(int requestCode, JSONObject root) {
		if (requestCode == 11) {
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

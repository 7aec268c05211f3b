package com.elreno.android.activity;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.EditText;
import android.widget.ImageView;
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

import java.util.Arrays;

import org.json.JSONObject;

/**
 * 注册成功后完善资料：昵称、性别、生日
 */
public class FillInDatumActivity extends AsyncTaskActivity {
	private ImageView title_left_btn;
	private TextView title_tv;
	private EditText et_nickname;
	private RelativeLayout rl_gender, rl_birthday;
	private TextView tv_gender, tv_birthday, tv_save;
	private String token;
	private String gender;//1：男，2：女
	private String birthday;//yyyy-MM-dd

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_fillin_datum);
		token = getIntent().getStringExtra("token");
		initView();
	}

	private void initView() {
		title_left_btn = (ImageView) findViewById(R.id.title_left_btn);
		title_tv = (TextView) findViewById(R.id.title_tv);
		et_nickname = (EditText) findViewById(R.id.et_nickname);
		rl_gender = (RelativeLayout) findViewById(R.id.rl_gender);
		rl_birthday = (RelativeLayout) findViewById(R.id.rl_birthday);
		tv_gender = (TextView) findViewById(R.id.tv_gender);
		tv_birthday = (TextView) findViewById(R.id.tv_birthday);
		tv_save = (TextView) findViewById(R.id.tv_save);
		title_tv.setText(getResources().getString(R.string.fill_in_datum));
		title_left_btn.setImageResource(R.drawable.bt_back);
		title_left_btn.setVisibility(View.VISIBLE);
		title_left_btn.setOnClickListener(this);
		rl_gender.setOnClickListener(this);
		rl_birthday.setOnClickListener(this);
		tv_save.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left_btn://不填写，直接进入首页
			startActivity(new Intent(this, MainActivity.class));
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
		}
	}

	private PopupWindow showPop(View view) {
		PopupWindow pw = new PopupWindow(view, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		pw.setBackgroundDrawable(new ColorDrawable(0));
		pw.setFocusable(true);
		pw.setOutsideTouchable(true);
		pw.showAtLocation(title_tv, Gravity.BOTTOM, 0, 0);
		return pw;
	}

	//选择性别
	private void showGenderPop() {
		View view = getLayoutInflater().inflate(R.layout.wheel_view_one, null);
		final WheelView wv_one = (WheelView) view.findViewById(R.id.wv_one);
		final String[] genders = { getResources().getString(R.string.male), getResources().getString(R.string.female) };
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

	//选择生日，日的个数随年月变化
	private void showBirthdayPop() {
		View view = getLayoutInflater().inflate(R.layout.wheel_view_three, null);
		final WheelView wv_year = (WheelView) view.findViewById(R.id.wv_year);
		final WheelView wv_month = (WheelView) view.findViewById(R.id.wv_month);
		final WheelView wv_day = (WheelView) view.findViewById(R.id.wv_day);
		final String[] years = getResources().getStringArray(R.array.years);
		final String[] months = getResources().getStringArray(R.array.months);
		final ArrayWheelAdapter<String> dayAdapter = new ArrayWheelAdapter<String>(this, getResources().getStringArray(R.array.days_31));
		wv_year.setViewAdapter(new ArrayWheelAdapter<String>(this, years));
		wv_month.setViewAdapter(new ArrayWheelAdapter<String>(this, months));
		wv_day.setViewAdapter(dayAdapter);
		String[] date = (birthday == null ? "1990-01-01" : birthday).split("-");
		wv_year.setCurrentItem(Arrays.asList(years).indexOf(date[0]));
		wv_month.setCurrentItem(Arrays.asList(months).indexOf(date[1]));
		dayAdapter.items = getResources().getStringArray(getDaysArray(date[0], date[1]));
		dayAdapter.notifyDataChangedEvent();
		wv_day.setCurrentItem(Arrays.asList(dayAdapter.items).indexOf(date[2]));
		OnWheelChangedListener listener = new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				dayAdapter.items = getResources().getStringArray(getDaysArray(years[wv_year.getCurrentItem()], months[wv_month.getCurrentItem()]));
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
				birthday = years[wv_year.getCurrentItem()] + "-" + months[wv_month.getCurrentItem()] + "-" + dayAdapter.items[wv_day.getCurrentItem()];
				tv_birthday.setText(birthday);
			}
		});
	}

	private int getDaysArray(String year, String month) {
		int y = Integer.parseInt(year);
		int m = Integer.parseInt(month);
		if (m == 2) {
			return (y % 4 == 0 && y % 100 != 0) || y % 400 == 0 ? R.array.days_29 : R.array.days_28;
		}
		if (m == 4 || m == 6 || m == 9 || m == 11) {
			return R.array.days_30;
		}
		return R.array.days_31;
	}

	//保存资料，未选择的项不发送
	private void save() {
		mMap.clear();
		mMap.put("Token", token);
		mMap.put("NickName", et_nickname.getText().toString().trim());
		mMap.put("Gender", gender);
		mMap.put("Birthday", birthday);
		post(11, mMap, Constants.MODIFYMEMBERINFO);
	}

	@Override
	public void parseData(int requestCode, JSONObject root) {
		if (requestCode == 11) {
			MyApplication.getSharedUserInfo().edit().putString("NickName", et_nickname.getText().toString().trim()).commit();
			if (gender != null) {
				MyApplication.getSharedUserInfo().edit().putString("Gender", gender).commit();
			}
			if (birthday != null) {
				MyApplication.getSharedUserInfo().edit().putString("Birthday", birthday).commit();
			}
			startActivity(new Intent(this, MainActivity.class));
			finish();
		}
	}
}

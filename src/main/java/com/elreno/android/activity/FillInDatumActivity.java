/*
 * Lets a newly registered member set a nickname, gender and birthday. It also hosts the gender and
 * birthday wheel pop-ups, which UserinfoActivity reuses through the package-level static methods.
 * Picks come back through OnPicked into the gender and birthday fields. save posts them as request
 * 11 with the token from the intent. parseData copies the accepted values into the shared user
 * preferences and then opens MainActivity; the back button opens MainActivity without saving.
 */
package com.elreno.android.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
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
	/**
	 * Taken from the intent extra rather than from stored preferences, and null if the starting
	 * screen passed none.
	 */
	private String token;
	/**
	 * Both fields stay null until the member confirms a wheel. A null is put into the request as
	 * is and is skipped when the preferences are written.
	 */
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
			// title_tv only serves as the anchor view that showAtLocation needs; the pop-up itself
			// fills the screen from the bottom.
			showGenderPop(this, title_tv, gender, tv_gender, new OnPicked() {
				public void picked(String value) {
					gender = value;
				}
			});
			break;
		case R.id.rl_birthday:
			showBirthdayPop(this, title_tv, birthday, tv_birthday, new OnPicked() {
				public void picked(String value) {
					birthday = value;
				}
			});
			break;
		case R.id.tv_save:
			save();
			break;
		}
	}

	/** Takes what the member picked in a wheel: gender "1"/"2", birthday yyyy-MM-dd. */
	interface OnPicked {
		void picked(String value);
	}

	/**
	 * The background drawable lets outside touches and Back dismiss the window. Being focusable,
	 * the window takes key events away from the activity while it is shown.
	 */
	private static PopupWindow showPop(View view, View anchor) {
		PopupWindow pw = new PopupWindow(view, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		pw.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		pw.setFocusable(true);
		pw.setOutsideTouchable(true);
		pw.showAtLocation(anchor, Gravity.BOTTOM, 0, 0);
		return pw;
	}

	//选择性别（个人资料页也用）：确定后显示在tv_gender并交给onPicked
	static void showGenderPop(Activity activity, View anchor, String gender, final TextView tv_gender, final OnPicked onPicked) {
		View view = activity.getLayoutInflater().inflate(R.layout.wheel_view_one, null);
		final WheelView wv_one = (WheelView) view.findViewById(R.id.wv_one);
		final String[] genders = { activity.getResources().getString(R.string.male), activity.getResources().getString(R.string.female) };
		wv_one.setViewAdapter(new ArrayWheelAdapter<String>(activity, genders));
		wv_one.setVisibleItems(3);
		if ("2".equals(gender)) {
			wv_one.setCurrentItem(1);
		}
		final PopupWindow pw = showPop(view, anchor);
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
				tv_gender.setText(genders[wv_one.getCurrentItem()]);
				onPicked.picked(String.valueOf(wv_one.getCurrentItem() + 1));
			}
		});
	}

	//选择生日（个人资料页也用），日的个数随年月变化
	static void showBirthdayPop(Activity activity, View anchor, String birthday, final TextView tv_birthday, final OnPicked onPicked) {
		final Resources res = activity.getResources();
		View view = activity.getLayoutInflater().inflate(R.layout.wheel_view_three, null);
		final WheelView wv_year = (WheelView) view.findViewById(R.id.wv_year);
		final WheelView wv_month = (WheelView) view.findViewById(R.id.wv_month);
		final WheelView wv_day = (WheelView) view.findViewById(R.id.wv_day);
		final String[] years = res.getStringArray(R.array.years);
		final String[] months = res.getStringArray(R.array.months);
		String[] date = (birthday == null ? "1990-01-01" : birthday).split("-");
		// The day adapter is built for the starting year and month. For example, year 2000 with
		// month 2 loads days_29, while year 1900 with month 2 loads days_28.
		final ArrayWheelAdapter<String> dayAdapter = new ArrayWheelAdapter<String>(activity, res.getStringArray(getDaysArray(date[0], date[1])));
		wv_year.setViewAdapter(new ArrayWheelAdapter<String>(activity, years));
		wv_month.setViewAdapter(new ArrayWheelAdapter<String>(activity, months));
		wv_day.setViewAdapter(dayAdapter);
		wv_year.setCurrentItem(Arrays.asList(years).indexOf(date[0]));
		wv_month.setCurrentItem(Arrays.asList(months).indexOf(date[1]));
		wv_day.setCurrentItem(Arrays.asList(dayAdapter.items).indexOf(date[2]));
		// Runs only when the year or month wheel changes. It swaps the day adapter's items for the
		// array matching the newly selected year and month and notifies the wheel, so moving to
		// February of a non-leap year offers 28 days.
		OnWheelChangedListener listener = new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				dayAdapter.items = res.getStringArray(getDaysArray(years[wv_year.getCurrentItem()], months[wv_month.getCurrentItem()]));
				dayAdapter.notifyDataChangedEvent();
			}
		};
		wv_year.addChangingListener(listener);
		wv_month.addChangingListener(listener);
		final PopupWindow pw = showPop(view, anchor);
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
				// The three wheels' current strings are joined with "-", which is the same shape
				// the split above reads when the pop-up opens again.
				String picked = years[wv_year.getCurrentItem()] + "-" + months[wv_month.getCurrentItem()] + "-" + dayAdapter.items[wv_day.getCurrentItem()];
				tv_birthday.setText(picked);
				onPicked.picked(picked);
			}
		});
	}

	/**
	 * Returns a resource id, not a day count. February gets days_29 when the year divides by 4 but
	 * not by 100, or divides by 400. Months 4, 6, 9 and 11 get days_30, and every other month gets
	 * days_31. parseInt throws on non-digit text, so both strings must be plain numbers.
	 */
	private static int getDaysArray(String year, String month) {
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
		// Request code 11 is the one parseData waits for. The nickname is always sent, even when
		// it is empty.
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
			// Each value goes through its own editor and commit, so the writes land one at a time.
			// Gender and birthday keep any earlier stored value unless a new one was picked.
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

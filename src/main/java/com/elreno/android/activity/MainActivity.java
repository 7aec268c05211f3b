/*
 * Hosts the app's bottom tab bar, where four tabs each show a child activity (home, story, cart,
 * personal center) and all share one indicator layout. The starting tab is read from
 * MyApplication.mainPosition, and onNewIntent reads it again so a relaunch can switch tabs. The
 * static instance lets child activities call initNum and setTab. initNum shows the cart count on
 * the cart tab icon only when a token is stored. The back key must be pressed twice within two
 * seconds to end the process.
 */
package com.elreno.android.activity;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.jauker.widget.BadgeView;
import com.elreno.android.R;
import com.elreno.android.application.MyApplication;
import com.elreno.android.databaseHelper.DatabaseHelper;
import com.elreno.android.util.Utils;

/**
 * 主界面
 *
 */
@SuppressWarnings("deprecation")
public class MainActivity extends TabActivity implements TabHost.OnTabChangeListener,
		View.OnClickListener {

	/**
	 * Obtained by getTabHost in initView. setTabs adds the tabs in the order home, story, cart,
	 * personal center, so the cart tab is at index 2.
	 */
	private TabHost mTabHost;
	/**
	 * 退出程序
	 */
	public boolean isExit = false;
	/**
	 * Set at the end of onCreate, so it stays null until the tab host, icons and badge exist.
	 * MainFirstActivity checks it for null before calling initNum.
	 */
	public static MainActivity instance;
	public ImageView icon1;
	public ImageView icon2;
	public ImageView icon3;
	public ImageView icon4;
	public ImageView icon5;
	/**
	 * Created once in initView. Each initNum call retargets it to icon4 when the count is positive
	 * and hides it otherwise.
	 */
	private BadgeView cartBadge;

	/**
	 * Starts at 0, so the very first back press always gives a gap over 2000 ms and shows the
	 * toast.
	 */
	private long firstTime = 0;// 上次按返回键的时间

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The activity registers itself with the application here, and onDestroy calls the
		// application's exit.
		MyApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_main);
		initView();
		instance = this;
	}

	/**
	 * 初始化界面
	 */
	private void initView() {
		mTabHost = getTabHost();
		mTabHost.setOnTabChangedListener(this);
		setTabs();
		mTabHost.setCurrentTab(MyApplication.mainPosition);
		// The badge is created before initNum runs, because the positive-count branch uses it
		// directly.
		cartBadge = new BadgeView(this);
		initNum();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// A new intent reaching the existing activity re-reads mainPosition to switch tabs, and
		// refreshes the badge because the cart may have changed.
		mTabHost.setCurrentTab(MyApplication.mainPosition);
		initNum();
	}

	/**
	 * Posts its work to the UI thread so other activities can call it. A stored token counts as
	 * logged in, and the count comes from the local database for the stored MemberId, or an empty
	 * string if none is stored. Example: a count of 3 shows "3" on the cart icon; a count of 0, or
	 * no token, hides the badge.
	 */
	public void initNum() {

		runOnUiThread(new Runnable() {

			@Override
			public void run() {

				if (MyApplication.getSharedUserInfo().getString(
						"token", null) != null) {
					DatabaseHelper databaseHelper = new DatabaseHelper();
					int count = databaseHelper
							.getShopCarCount(MyApplication.getSharedUserInfo()
									.getString(
											"MemberId",
											""));
					if (count > 0) {
						cartBadge.setTargetView(icon4);
						cartBadge.setBadgeMargin(0, 0, 5, 0);
						cartBadge.setText(count + "");
						cartBadge.setBackground(3,
								getResources().getColor(R.color.e60012));
						cartBadge.setTextSize(8);
						cartBadge.setTextColor(getResources().getColor(R.color.white));
					} else {
						if (cartBadge != null) {
							cartBadge.setVisibility(View.GONE);
						}
					}
				} else {
					if (cartBadge != null) {
						cartBadge.setVisibility(View.GONE);
					}
				}
			}
		});

	}

	/**
	 * 四个tabhost的初始化
	 */
	private void setTabs() {
		// Each tab inflates the same indicator with attachToRoot false, because addTab attaches
		// the view itself. The tab then sets its own label and icon and an intent whose activity
		// becomes the tab content.
		Intent homeIntent = new Intent(MainActivity.this,
				MainFirstActivity.class);
		RelativeLayout view1 = (RelativeLayout) LayoutInflater.from(MainActivity.this).inflate(
				R.layout.tab_indicator, mTabHost.getTabWidget(), false);
		icon1 = (ImageView) view1.findViewById(R.id.icon);
		TextView txt1 = (TextView) view1.findViewById(R.id.text);
		txt1.setText("首页");
		icon1.setImageDrawable(getResources().getDrawable(R.drawable.tab_1));
		mTabHost.addTab(mTabHost.newTabSpec("0").setIndicator(view1)
				.setContent(homeIntent));

		Intent storyIntent = new Intent(MainActivity.this,
				MainSecondActivity.class);
		RelativeLayout view2 = (RelativeLayout) LayoutInflater.from(MainActivity.this).inflate(
				R.layout.tab_indicator, mTabHost.getTabWidget(), false);
		icon2 = (ImageView) view2.findViewById(R.id.icon);
		TextView txt2 = (TextView) view2.findViewById(R.id.text);
		txt2.setText("故事");
		icon2.setImageDrawable(getResources().getDrawable(R.drawable.tab_2));
		mTabHost.addTab(mTabHost.newTabSpec("1").setIndicator(view2)
				.setContent(storyIntent));

		Intent cartIntent = new Intent(MainActivity.this,
				MainFourthActivity.class);
		RelativeLayout view4 = (RelativeLayout) LayoutInflater.from(MainActivity.this).inflate(
				R.layout.tab_indicator, mTabHost.getTabWidget(), false);
		icon4 = (ImageView) view4.findViewById(R.id.icon);
		TextView txt4 = (TextView) view4.findViewById(R.id.text);
		txt4.setText("购物车");
		icon4.setImageDrawable(getResources().getDrawable(R.drawable.tab_3));
		// The tag strings are "0", "1", "3" and "4", while setCurrentTab works by index 0 to 3.
		// Nothing in this class looks a tab up by its tag.
		mTabHost.addTab(mTabHost.newTabSpec("3").setIndicator(view4)
				.setContent(cartIntent));

		Intent meIntent = new Intent(MainActivity.this,
				MainFifthActivity.class);
		RelativeLayout view5 = (RelativeLayout) LayoutInflater.from(MainActivity.this).inflate(
				R.layout.tab_indicator, mTabHost.getTabWidget(), false);
		icon5 = (ImageView) view5.findViewById(R.id.icon);
		TextView txt5 = (TextView) view5.findViewById(R.id.text);
		txt5.setText("个人中心");
		icon5.setImageDrawable(getResources().getDrawable(R.drawable.tab_4));
		mTabHost.addTab(mTabHost.newTabSpec("4").setIndicator(view5)
				.setContent(meIntent));
	}

	/**
	 * 选中的某个tablhost
	 * 
	 * @param i
	 */
	public void setTab(final int i) {
		// Runs on the UI thread so callers from other threads can switch tabs. Values outside 0 to
		// 4 are ignored.
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (i >= 0 && i <= 4) {
					mTabHost.setCurrentTab(i);
				}
			}
		});
	}

	@Override
	public void onClick(View v) {

	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = true;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Example: a press at 10000 ms with firstTime 0 gives a gap over 2000, so the toast
			// shows and firstTime becomes 10000. A press at 11500 then gives 1500, and the process
			// exits.
			long secondTime = System.currentTimeMillis();
			if (secondTime - firstTime > 2000) { // 如果两次按键时间间隔大于2秒，则不退出
				Toast.makeText(MainActivity.this, "再按一次退出程序",
						Toast.LENGTH_SHORT).show();
				firstTime = secondTime;// 更新firstTime
			} else { // 两次按键小于2秒时，退出应用
				this.isExit = true;
				System.exit(0);
			}
			break;
		default:
			// Every key other than back goes to the default handling, and its result is returned.
			handled = super.onKeyDown(keyCode, event);
			break;
		}
		return handled;
	}

	@Override
	public void onTabChanged(String tabId) {
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		MyApplication.getInstance().exit();
	}
}

/*
 * Lists the user's sale orders under five status tabs and handles the per-order actions of paying,
 * deleting and confirming receipt. Every server call goes through the inherited post with a
 * request code and the shared mMap as its parameter map, and parseData branches on that same code
 * when the response arrives. Paying is a chain: toPay fetches the order detail (36), whose
 * response opens submitPop with a countdown to ExpireTime; the pay button there creates a payment
 * (32 or 33), whose response is handed to AlipayUtils or WXpayUtils. Deleting (45) and confirming
 * receipt (53) depend on state saved before the request, namely deletePosition and type.
 */
package com.elreno.android.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jauker.widget.BadgeView;
import com.elreno.android.Constants;
import com.elreno.android.R;
import com.elreno.android.activity.base.AsyncTaskActivity;
import com.elreno.android.adapter.MyOrderAdapter;
import com.elreno.android.alipay.AlipayUtils;
import com.elreno.android.application.MyApplication;
import com.elreno.android.imageloader.ImageLoader;
import com.elreno.android.model.Order;
import com.elreno.android.model.OrderItem;
import com.elreno.android.model.UserInfo;
import com.elreno.android.util.Utils;
import com.elreno.android.widget.DbtnLinster;
import com.elreno.android.widget.MyDialogTextView;
import com.elreno.android.wxpay.WXpayUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Request codes tie each post call to its branch in parseData: 27 list, 32 and 33 payment
 * creation, 36 order detail, 45 removal, 53 receipt confirmation.
 */
public class MyOrderActivity extends AsyncTaskActivity {

	private ImageView title_left_btn;
	private TextView title_tv;
	// 全部，待付款，即将到货，已到货，已完成
	private RelativeLayout rl_all, rl_no_payment, rl_indevelopment,
			rl_delivered, rl_done;
	private TextView tv_all, tv_no_payment, tv_indevelopment, tv_delivered,
			tv_done;
	private View v_all, v_no_payment, v_indevelopment, v_delivered, v_done;
	private ListView lv_main;
	private BadgeView allBadge, noPaymentBadge, inDevelopmentBadge, deliveredBadge, doneBadge;
	private MyOrderAdapter adapter;
	/**
	 * Backing list for the adapter; parseData(27) clears and refills this same list, and the
	 * public action methods index into it by list position.
	 */
	private ArrayList<Order> orders;
	private TextView tv_time;
	/**
	 * At most one countdown runs at a time: the detail response cancels any earlier one before
	 * starting a new one, and onDestroy cancels it.
	 */
	private TimeCount timecount;
	private LinearLayout ll_nodata;
	/**
	 * Assigned in onCreate and set back to null in onDestroy.
	 */
	public static MyOrderActivity instance;
	
	// 0-表示 全部 1-表示 待付款 2-表示 即将到货 3-表示 已到货 4-表示 已完成
	private int type;
	/**
	 * Filled from PayId in the payment-creation responses (32 and 33) just before the hand-off to
	 * the payment utilities; onDestroy resets it to null.
	 */
	public static String payid;
	/**
	 * Set from the detail response's ActualPayment and passed as text to AlipayUtils.pay when
	 * request 32 answers.
	 */
	public static double amount;
	/**
	 * Filled by the detail response (36): name and phone from LinkMan and Mobile, address as
	 * Province, City, County and Address joined with no separators, and SaleOrderId, the id the
	 * payment popup then sends.
	 */
	public static String name,phone,address,SaleOrderId;
	public List<ImageView>	viewsToRecycle = new ArrayList<ImageView>();
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Frees the drawing caches of the views collected in viewsToRecycle and clears their images so the
		// bitmaps can be collected after the activity is gone.
		for (int i = 0; i < viewsToRecycle.size(); i++) {
			Bitmap b = viewsToRecycle.get(i).getDrawingCache();
			if(b!=null){
				if (!b.isRecycled()) {
					b.recycle();
				}
			}
			viewsToRecycle.get(i).setBackgroundResource(0);
			viewsToRecycle.get(i).setImageBitmap(null);
			viewsToRecycle.get(i).setImageDrawable(null);
		}
		if (viewsToRecycle != null) {
			viewsToRecycle.clear();
			viewsToRecycle = null;
		}
		if (orders != null) {
			for (int i = 0; i < orders.size(); i++) {
				try {
					MyApplication.getImageLoder();
					// Only the first item's image is evicted from the image cache; an order whose
					// item list is missing or empty makes this lookup throw, and the catch moves
					// on to the next order.
					ImageLoader.recycleLruCache(
							orders.get(i).getOrderItems().get(0).getImageUrl());
				} catch (Exception e) {
				}
			}
		}
		// Switching to another layout detaches the old view tree before the fields that point into
		// it are nulled.
		setContentView(R.layout.activity_gc);
		title_left_btn = null;
		title_tv = null;
		rl_all = rl_no_payment = rl_indevelopment = rl_delivered = rl_done = null;
		tv_all = tv_no_payment = tv_indevelopment = tv_delivered = tv_done = null;
		v_all = v_no_payment = v_indevelopment = v_delivered = v_done = null;
		lv_main = null;
		allBadge = noPaymentBadge = inDevelopmentBadge = deliveredBadge = doneBadge = null;
		adapter = null;
		if (orders != null) {
			orders.clear();
			orders = null;
		}
		ll_nodata = null;
		// payid and instance are static, so without this they would outlive the activity.
		payid = null;
		instance = null;
		if (timecount != null) {
			// Cancelling stops onTick from writing into tv_time once the screen is gone.
			timecount.cancel();
			timecount = null;
		}
		System.gc();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		MyApplication.getInstance().addActivity(MyOrderActivity.this);
		setContentView(R.layout.activity_my_order);
		orders = new ArrayList<Order>();
		// type picks the starting tab, and a missing extra falls back to 0, the all-orders tab.
		// initView must run before initData because initData restyles the tab views that initView
		// looks up.
		type = getIntent().getIntExtra("type", 0);
		initView();
		initData();
	}

	/**
	 * Looks up every view and routes clicks on the back button and the five tabs to this
	 * activity's onClick. It must run before initData and before any response arrives, since both
	 * of those touch these views.
	 */
	private void initView() {
		title_left_btn = (ImageView) findViewById(R.id.title_left_btn);
		title_tv = (TextView) findViewById(R.id.title_tv);
		rl_all = (RelativeLayout) findViewById(R.id.rl_all);
		rl_no_payment = (RelativeLayout) findViewById(R.id.rl_no_payment);
		rl_indevelopment = (RelativeLayout) findViewById(R.id.rl_indevelopment);
		rl_delivered = (RelativeLayout) findViewById(R.id.rl_delivered);
		rl_done = (RelativeLayout) findViewById(R.id.rl_done);

		tv_all = (TextView) findViewById(R.id.tv_all);
		tv_no_payment = (TextView) findViewById(R.id.tv_no_payment);
		tv_indevelopment = (TextView) findViewById(R.id.tv_indevelopment);
		tv_delivered = (TextView) findViewById(R.id.tv_delivered);
		tv_done = (TextView) findViewById(R.id.tv_done);

		v_all = findViewById(R.id.v_all);
		v_no_payment = findViewById(R.id.v_no_payment);
		v_indevelopment = findViewById(R.id.v_indevelopment);
		v_delivered = findViewById(R.id.v_delivered);
		v_done = findViewById(R.id.v_done);
		lv_main = (ListView) findViewById(R.id.lv_main);
		ll_nodata = (LinearLayout) findViewById(R.id.ll_nodata);

		title_tv.setText(getResources().getString(R.string.my_order));
		title_left_btn.setImageResource(R.drawable.bt_back);
		title_left_btn.setVisibility(View.VISIBLE);
		title_left_btn.setOnClickListener(this);
		rl_all.setOnClickListener(this);
		rl_no_payment.setOnClickListener(this);
		rl_indevelopment.setOnClickListener(this);
		rl_delivered.setOnClickListener(this);
		rl_done.setOnClickListener(this);
	}

	/**
	 * Highlights the tab for the incoming type and loads its orders. The request sends Status type
	 * + 1, so type 2 sends Status 3, and this mapping must stay the same as in onClick and in the
	 * reload in parseData(53).
	 */
	private void initData() {
		if (type == 0) {
			pressed(rl_all);
			normal(rl_no_payment);
			normal(rl_indevelopment);
			normal(rl_delivered);
			normal(rl_done);
			mMap.clear();
			mMap.put("Language", Utils.getSystemLanguage(this));
			mMap.put("Status", 1);
			mMap.put("Token",
					MyApplication.getSharedUserInfo().getString("token", ""));
		} else if (type == 1) {
			pressed(rl_no_payment);
			normal(rl_all);
			normal(rl_indevelopment);
			normal(rl_delivered);
			normal(rl_done);
			mMap.clear();
			mMap.put("Language", Utils.getSystemLanguage(this));
			mMap.put("Status", 2);
			mMap.put("Token",
					MyApplication.getSharedUserInfo().getString("token", ""));
		} else if (type == 2) {
			pressed(rl_indevelopment);
			normal(rl_all);
			normal(rl_no_payment);
			normal(rl_delivered);
			normal(rl_done);
			mMap.clear();
			mMap.put("Language", Utils.getSystemLanguage(this));
			mMap.put("Status", 3);
			mMap.put("Token",
					MyApplication.getSharedUserInfo().getString("token", ""));
		} else if (type == 3) {
			pressed(rl_delivered);
			normal(rl_all);
			normal(rl_no_payment);
			normal(rl_indevelopment);
			normal(rl_done);
			mMap.clear();
			mMap.put("Language", Utils.getSystemLanguage(this));
			mMap.put("Status", 4);
			mMap.put("Token",
					MyApplication.getSharedUserInfo().getString("token", ""));
		} else if (type == 4) {
			pressed(rl_done);
			normal(rl_all);
			normal(rl_no_payment);
			normal(rl_indevelopment);
			normal(rl_delivered);
			mMap.clear();
			mMap.put("Language", Utils.getSystemLanguage(this));
			mMap.put("Status", 5);
			mMap.put("Token",
					MyApplication.getSharedUserInfo().getString("token", ""));
		}
		// The paging keys are added after the branch, so whichever tab matched, its request
		// carries them.
		mMap.put("PageIndex", 0);
		mMap.put("PageSize", 0);
		// Request code 27 makes parseData rebuild orders and the list adapter from the response.
		post(27, mMap, Constants.LISTSALEORDER);
	}

	private void initCount() {
		allBadge = new BadgeView(this);
		allBadge.setTargetView(tv_all);
		allBadge.setBadgeMargin(20, 0, 10, 0);
		allBadge.setText("99");
		// 红色的效果，这些方法其实在TextView 中都能找到对应的
		allBadge.setBackground(Utils.dip2px(MyOrderActivity.this, 3),
				getResources().getColor(R.color.e60012));
		allBadge.setTextSize(8);
		allBadge.setTextColor(getResources().getColor(R.color.white));

		noPaymentBadge = new BadgeView(this);
		noPaymentBadge.setTargetView(tv_no_payment);
		noPaymentBadge.setBadgeMargin(20, 0, 0, 0);
		noPaymentBadge.setText("99");
		noPaymentBadge.setBackground(Utils.dip2px(MyOrderActivity.this, 3),
				getResources().getColor(R.color.e60012));
		noPaymentBadge.setTextSize(8);
		noPaymentBadge.setTextColor(getResources().getColor(R.color.white));

		inDevelopmentBadge = new BadgeView(this);
		inDevelopmentBadge.setTargetView(tv_indevelopment);
		inDevelopmentBadge.setBadgeMargin(20, 0, 0, 0);
		inDevelopmentBadge.setText("99");
		inDevelopmentBadge.setBackground(Utils.dip2px(MyOrderActivity.this, 3),
				getResources().getColor(R.color.e60012));
		inDevelopmentBadge.setTextSize(8);
		inDevelopmentBadge.setTextColor(getResources().getColor(R.color.white));

		deliveredBadge = new BadgeView(this);
		deliveredBadge.setTargetView(tv_delivered);
		deliveredBadge.setBadgeMargin(20, 0, 0, 0);
		deliveredBadge.setText("99");
		deliveredBadge.setBackground(Utils.dip2px(MyOrderActivity.this, 3),
				getResources().getColor(R.color.e60012));
		deliveredBadge.setTextSize(8);
		deliveredBadge.setTextColor(getResources().getColor(R.color.white));

		doneBadge = new BadgeView(this);
		doneBadge.setTargetView(tv_done);
		doneBadge.setBadgeMargin(20, 0, 0, 0);
		doneBadge.setText("99");
		doneBadge.setBackground(Utils.dip2px(MyOrderActivity.this, 3),
				getResources().getColor(R.color.e60012));
		doneBadge.setTextSize(8);
		doneBadge.setTextColor(getResources().getColor(R.color.white));

		if (type == 0) {
			allBadge.setVisibility(View.GONE);
		} else if (type == 1) {
			noPaymentBadge.setVisibility(View.GONE);
		} else if (type == 2) {
			inDevelopmentBadge.setVisibility(View.GONE);
		} else if (type == 3) {
			deliveredBadge.setVisibility(View.GONE);
		} else if (type == 4) {
			doneBadge.setVisibility(View.GONE);
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left_btn:
			finish();
			break;
		case R.id.rl_all:
			type = 0;
			pressed(rl_all);
			normal(rl_no_payment);
			normal(rl_indevelopment);
			normal(rl_delivered);
			normal(rl_done);
			// mMap is the shared parameter map and still holds the previous request's keys, so it
			// is cleared before each new request.
			mMap.clear();
			mMap.put("Language", Utils.getSystemLanguage(this));
			mMap.put("Status", 1);
			mMap.put("Token",
					MyApplication.getSharedUserInfo().getString("token", ""));
			post(27, mMap, Constants.LISTSALEORDER);
			break;
		case R.id.rl_no_payment:
			type = 1;
			pressed(rl_no_payment);
			normal(rl_all);
			normal(rl_indevelopment);
			normal(rl_delivered);
			normal(rl_done);
			mMap.clear();
			mMap.put("Language", Utils.getSystemLanguage(this));
			mMap.put("Status", 2);
			mMap.put("Token",
					MyApplication.getSharedUserInfo().getString("token", ""));
			post(27, mMap, Constants.LISTSALEORDER);
			break;
		case R.id.rl_indevelopment:
			type = 2;
			pressed(rl_indevelopment);
			normal(rl_all);
			normal(rl_no_payment);
			normal(rl_delivered);
			normal(rl_done);
			mMap.clear();
			mMap.put("Language", Utils.getSystemLanguage(this));
			mMap.put("Status", 3);
			mMap.put("Token",
					MyApplication.getSharedUserInfo().getString("token", ""));
			post(27, mMap, Constants.LISTSALEORDER);
			break;
		case R.id.rl_delivered:
			type = 3;
			pressed(rl_delivered);
			normal(rl_all);
			normal(rl_no_payment);
			normal(rl_indevelopment);
			normal(rl_done);
			mMap.clear();
			mMap.put("Language", Utils.getSystemLanguage(this));
			mMap.put("Status", 4);
			mMap.put("Token",
					MyApplication.getSharedUserInfo().getString("token", ""));
			post(27, mMap, Constants.LISTSALEORDER);
			break;
		case R.id.rl_done:
			type = 4;
			pressed(rl_done);
			normal(rl_all);
			normal(rl_no_payment);
			normal(rl_indevelopment);
			normal(rl_delivered);
			mMap.clear();
			mMap.put("Language", Utils.getSystemLanguage(this));
			mMap.put("Status", 5);
			mMap.put("Token",
					MyApplication.getSharedUserInfo().getString("token", ""));
			post(27, mMap, Constants.LISTSALEORDER);
			break;

		default:
			break;
		}
	}

	/**
	 * Only asks for confirmation; the removal request is sent from the dialog's OK handler.
	 */
	public void delete(final int position) {
		toConfim(position);
	}

	/**
	 * Index into orders, stored between the OK click and the response to request 45, which removes
	 * that index.
	 */
	private int deletePosition = 0;

	private void toConfim(final int position) {

		final MyDialogTextView dialog = new MyDialogTextView(this);
		// Touches outside the dialog do not close it, so only its two buttons end it.
		dialog.setCanceledOnTouchOutside(false);
		dialog.setText(getResources().getString(R.string.prompt), getResources()
				.getString(R.string.confim_delete));
		dialog.setBt_cancle_text(getResources().getString(R.string.cancel));
		dialog.setBt_ok_text(getResources().getString(R.string.delete));
		dialog.setCancle_linster(new DbtnLinster() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.setOk_linster(new DbtnLinster() {
			@Override
			public void onClick(View v) {
				// The position is saved before the request because the response handler receives
				// only the request code, not the position.
				deletePosition = position;
				dialog.dismiss();
				mMap.clear();
				mMap.put("SaleOrderId",
						orders.get(position).getSaleOrderId());
				mMap.put("Token", MyApplication.getSharedUserInfo().getString(
						"token", ""));
				post(45, mMap,
						Constants.REMOVESALEORDER);
			}
		});
		dialog.show();
	}

	/**
	 * Marks a tab as the current one: it is disabled so repeat clicks do nothing, its label takes
	 * the selected color and its v_ view is shown. normal undoes each of these steps for the other
	 * tabs.
	 */
	private void pressed(RelativeLayout view) {
		view.setEnabled(false);
		switch (view.getId()) {
		case R.id.rl_all:
			tv_all.setTextColor(getResources().getColor(R.color.c87c0ca));
			v_all.setVisibility(View.VISIBLE);
			break;
		case R.id.rl_no_payment:
			tv_no_payment.setTextColor(getResources().getColor(R.color.c87c0ca));
			v_no_payment.setVisibility(View.VISIBLE);
			break;
		case R.id.rl_indevelopment:
			tv_indevelopment.setTextColor(getResources()
					.getColor(R.color.c87c0ca));
			v_indevelopment.setVisibility(View.VISIBLE);
			break;
		case R.id.rl_delivered:
			tv_delivered.setTextColor(getResources().getColor(R.color.c87c0ca));
			v_delivered.setVisibility(View.VISIBLE);
			break;
		case R.id.rl_done:
			tv_done.setTextColor(getResources().getColor(R.color.c87c0ca));
			v_done.setVisibility(View.VISIBLE);
			break;

		default:
			break;
		}
	}

	/**
	 * Re-enables a tab, gives its label the plain color and hides its v_ view; each selection
	 * calls this on the four tabs that were not chosen.
	 */
	private void normal(RelativeLayout view) {
		view.setEnabled(true);
		switch (view.getId()) {
		case R.id.rl_all:
			tv_all.setTextColor(getResources().getColor(R.color.c303030));
			v_all.setVisibility(View.GONE);
			break;
		case R.id.rl_no_payment:
			tv_no_payment.setTextColor(getResources().getColor(R.color.c303030));
			v_no_payment.setVisibility(View.GONE);
			break;
		case R.id.rl_indevelopment:
			tv_indevelopment.setTextColor(getResources().getColor(
					R.color.c303030));
			v_indevelopment.setVisibility(View.GONE);
			break;
		case R.id.rl_delivered:
			tv_delivered.setTextColor(getResources().getColor(R.color.c303030));
			v_delivered.setVisibility(View.GONE);
			break;
		case R.id.rl_done:
			tv_done.setTextColor(getResources().getColor(R.color.c303030));
			v_done.setVisibility(View.GONE);
			break;

		default:
			break;
		}
	}

	/**
	 * Sends the receipt confirmation for the order at position. Its response (53) reloads the list
	 * for the current tab instead of changing the order locally.
	 */
	public void confimGet(int position) {
		mMap.clear();
		mMap.put("SaleOrderId", orders.get(position).getSaleOrderId());
		mMap.put("Token",
				MyApplication.getSharedUserInfo().getString("token", ""));
		post(53, mMap, Constants.CONFIRMRECEIPT);
	}

	/**
	 * Starts the payment chain by fetching the order's detail. The popup opens only when response
	 * 36 arrives, and it takes its amount and expiry from the detail, not from the list entry.
	 */
	public void toPay(int position) {
		mMap.clear();
		mMap.put("SaleOrderId", orders.get(position).getSaleOrderId());
		mMap.put("Token",
				MyApplication.getSharedUserInfo().getString("token", ""));
		post(36, mMap, Constants.SALEORDERDETAIL);
		
	}

	/**
	 * 1 selects the AlipayUtils path and 2 the WXpayUtils path; in the pay button, any value other
	 * than 1 takes the second branch.
	 */
	private int payType = 1;

	/**
	 * Builds a full-screen payment chooser. Tapping an option swaps the two selection images and
	 * records the choice in payType; the pay button then posts request 32 or 33 with the given
	 * order id.
	 */
	private void submitPop(final String SaleOrderId, double amount) {
		// Reset so each new popup starts on the first option, whatever was chosen in an earlier
		// popup.
		payType = 1;
		View view = LayoutInflater.from(this).inflate(
				R.layout.layout_submit_success, null);
		final PopupWindow pw = new PopupWindow(view,
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		ImageView iv_close = (ImageView) view.findViewById(R.id.iv_close);
		// tv_time is rebound to this popup's label, so a running TimeCount updates the most recent
		// popup.
		tv_time = (TextView) view.findViewById(R.id.tv_time);
		TextView tv_amount = (TextView) view.findViewById(R.id.tv_amount);
		RelativeLayout rl_alipay = (RelativeLayout) view
				.findViewById(R.id.rl_alipay);
		RelativeLayout rl_weixin = (RelativeLayout) view
				.findViewById(R.id.rl_weixin);
		final ImageView iv_select1 = (ImageView) view
				.findViewById(R.id.iv_select1);
		final ImageView iv_select2 = (ImageView) view
				.findViewById(R.id.iv_select2);
		TextView tv_pay = (TextView) view.findViewById(R.id.tv_pay);

		// amount is appended as a double, so a whole amount of 12 shows as ￥12.0.
		tv_amount.setText(new StringBuilder(getResources().getString(R.string.pay_amount))
				.append("￥").append(amount).toString());
		iv_close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pw.dismiss();

			}
		});

		rl_alipay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				iv_select1.setImageResource(R.drawable.btn1a);
				iv_select2.setImageResource(R.drawable.btn2b);
				payType = 1;
			}
		});

		rl_weixin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				iv_select1.setImageResource(R.drawable.btn2b);
				iv_select2.setImageResource(R.drawable.btn1a);
				payType = 2;
			}
		});
		tv_pay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pw.dismiss();
				if (payType == 1) { // alipay
					mMap.clear();
					mMap.put("SaleOrderId", SaleOrderId);
					mMap.put("Token", MyApplication.getSharedUserInfo()
							.getString("token", ""));
					post(32, mMap,
							Constants.CREATEORDERALIPAY);
				} else { // weixin
					mMap.clear();
					mMap.put("SaleOrderId", SaleOrderId);
					mMap.put("Token", MyApplication.getSharedUserInfo()
							.getString("token", ""));
					post(33, mMap,
							Constants.CREATEORDERWEIXIN);
				}
			}
		});
		// A background drawable is set along with focusable and outside-touchable so that touches
		// outside the popup can dismiss it.
		pw.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		pw.setFocusable(true);
		pw.setTouchable(true);
		pw.setOutsideTouchable(true);
		view.setFocusableInTouchMode(true);
		// title_tv only supplies the window to attach to; Gravity.CENTER with zero offsets centers
		// the popup on screen.
		pw.showAtLocation(title_tv, Gravity.CENTER, 0, 0);
	}

	@Override
	public void parseData(int requestCode, JSONObject root) {
		if (requestCode == 27) { // 获取订单列表
			JSONArray array = root.optJSONArray("SaleOrders");
			// The list is cleared before parsing, so a response with no orders leaves it empty.
			if (orders != null) {
				orders.clear();
			}
			if (array != null && array.length() > 0) {
				for (int i = 0; i < array.length(); i++) {
					Order order = new Order();
					JSONObject object = array.optJSONObject(i);
					order.setSaleOrderId(object.optString("SaleOrderId"));
					order.setOrderNo(object.optString("OrderNo"));
					order.setStatus(object.optInt("Status"));
					order.setActualPayment(object.optDouble("ActualPayment"));
					order.setCheckintime(object.optString("Checkintime"));
					JSONArray itemArray = object.optJSONArray("OrderItems");
					// For an order whose OrderItems array is missing or empty, setOrderItems is
					// never called.
					if (itemArray != null && itemArray.length() > 0) {
						ArrayList<OrderItem> items = new ArrayList<OrderItem>();
						for (int j = 0; j < itemArray.length(); j++) {
							OrderItem item = new OrderItem();
							JSONObject ob = itemArray.optJSONObject(j);
							item.setOrderItemId(ob.optString("OrderItemId"));
							item.setType(ob.optInt("Type"));
							item.setPrice(ob.optDouble("Price"));
							item.setNum(ob.optInt("Num"));
							item.setTitle(ob.optString("Title"));
							item.setImageUrl(ob.optString("ImageUrl"));
							item.setProductSpecId(ob.optString("ProductSpecId"));
							item.setDesignProgress(ob.optInt("DesignProgress"));
							item.setAlbumId(ob.optString("AlbumId"));
							item.setPaper(ob.optString("Paper"));
							item.setSizeSpec(ob.optString("SizeSpec"));
							items.add(item);
						}
						order.setOrderItems(items);
					}
					if (orders != null) {
						orders.add(order);
					}
				}
				// A new adapter is built on each list response, so the one kept in adapter always
				// wraps the current orders list that delete later notifies about.
				MyOrderActivity.this.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						try {
							ll_nodata.setVisibility(View.GONE);
							lv_main.setVisibility(View.VISIBLE);
							adapter = new MyOrderAdapter(MyOrderActivity.this,
									orders);
							lv_main.setAdapter(adapter);
						} catch (Exception e) {
						}

					}
				});

			} else {
				// An absent or empty SaleOrders array replaces the list with the empty-state
				// layout.
				MyOrderActivity.this.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						try {
							ll_nodata.setVisibility(View.VISIBLE);
							lv_main.setVisibility(View.GONE);
						} catch (Exception e) {
						}
					}
				});
			}

		} else if (requestCode == 32) { // 去支付
			// amount here is the static value from the latest detail response, since request 32 is
			// only sent from the popup that response opened; String.valueOf turns 12.5 into
			// "12.5".
			JSONObject ob = root.optJSONObject("AliPayInfo");
			String sign = ob.optString("Sign");
			String return_url = ob.optString("return_url");
			String PayId = ob.optString("PayId");
			MyOrderActivity.payid = PayId;
			AlipayUtils.pay(MyOrderActivity.this,String.valueOf(amount), PayId, sign, return_url);
		} else if (requestCode == 33) { // 去支付

			// The server's prepared fields are passed to WXpayUtils.pay as strings; PayId is kept
			// in payid and is not passed on.
			JSONObject ob = root.optJSONObject("TenPayInfo");
			String PartnerId = ob.optString("PartnerId");
			String PrepayId = ob.optString("PrepayId");
			String Package = ob.optString("Package");
			String NonceStr = ob.optString("NonceStr");
			String TimeStamp = ob.optString("TimeStamp");
			String Sign = ob.optString("Sign");
			String PayId = ob.optString("PayId");
			MyOrderActivity.payid = PayId;
			WXpayUtils.pay(MyOrderActivity.this, PrepayId, PartnerId, Package,
					NonceStr, TimeStamp, Sign);
		} else if (requestCode == 36) { // 获取订单详情
			UserInfo userInfo = new UserInfo();
			JSONObject addressBook = root.optJSONObject("AddressBook");
			userInfo.setProvince(addressBook.optString("Province"));
			userInfo.setCity(addressBook.optString("City"));
			userInfo.setCounty(addressBook.optString("County"));
			userInfo.setAddress(addressBook.optString("Address"));
			userInfo.setPhone(addressBook.optString("Mobile"));
			userInfo.setName(addressBook.optString("LinkMan"));
			JSONObject saleOrder = root.optJSONObject("SaleOrder");
			// ActualPayment is read twice: the final local feeds the popup text inside the
			// runnable, and the static amount feeds the later AlipayUtils.pay call.
			final double ActualPayment = saleOrder.optDouble("ActualPayment");
			amount = saleOrder.optDouble("ActualPayment");
			name = addressBook.optString("LinkMan");
			phone = addressBook.optString("Mobile");
			address = new StringBuilder(addressBook.optString("Province")).append(
					addressBook.optString("City"))
					.append(addressBook.optString("County"))
					.append(addressBook.optString("Address")).toString();
			final String ExpireTime = saleOrder.optString("ExpireTime");
			MyOrderActivity.SaleOrderId = saleOrder.optString("SaleOrderId");
			MyOrderActivity.this.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					try {
						// SaleOrderId here is the static field assigned just above, not a
						// parameter, so that assignment must stay before this runnable
						// is posted.
						submitPop(SaleOrderId,ActualPayment);
						// ExpireTime is parsed with this pattern after any T separator becomes a
						// space, so a value shaped like yyyy-MM-ddTHH:mm:ss parses. Any other
						// shape throws, and the catch leaves the popup, already shown, without a
						// countdown.
						SimpleDateFormat sd = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
						Date dateStart = new Date();
						String end = ExpireTime;
						if(end.contains("T")){
							end=end.replace("T", " ");
						}
						Date dateEnd = sd.parse(end);
						// The countdown starts only when the expiry is in the future; a remaining
						// time of 90061000 ms runs as ticks one second apart.
						if (dateEnd.getTime() > dateStart.getTime()) {
							long diff = dateEnd.getTime() - dateStart.getTime();
							if (timecount != null) {
								timecount.cancel();
								timecount = null;
							}
							timecount = new TimeCount(diff, 1000);
							timecount.start();
						}
					} catch (Exception e) {
					}
				}
			});

		} else if (requestCode == 45) { // 删除订单
			MyOrderActivity.this.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (orders != null) {
						// Removes whatever index deletePosition holds when the response arrives; deletePosition only
						// records the most recently confirmed position, so it must still match the
						// deleted order's place in orders.
						orders.remove(deletePosition);
						// Removing the last order shows the empty-state layout, the same view an
						// empty list response shows.
						if (orders.isEmpty()) { ll_nodata.setVisibility(View.VISIBLE); lv_main.setVisibility(View.GONE); }
					}
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				}
			});

		} else if (requestCode == 53) { // 确定已收到
			// After receipt is confirmed the list reloads with the Status of the highlighted tab.
			mMap.clear();
			mMap.put("Language", Utils.getSystemLanguage(this));
			mMap.put("Status", type + 1);
			mMap.put("Token",
					MyApplication.getSharedUserInfo().getString("token", ""));
			mMap.put("PageIndex", 0);
			mMap.put("PageSize", 0);
			post(27, mMap, Constants.LISTSALEORDER);
		}

	}

	/**
	 * Counts down to the order's expiry and rewrites tv_time on each tick. tv_time is read at tick
	 * time, so the text follows whichever popup bound it last.
	 */
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
		}

		@Override
		public void onTick(long diff) {
			// diff is split into days, hours, minutes and seconds. For example, 90061000 ms gives
			// 1 day (86400000), and the 3661000 ms left give 1 hour, 1 minute and 1 second.
			long day = diff / (1000 * 60 * 60 * 24);
			long hour = (diff % (1000 * 60 * 60 * 24)) / (1000 * 60 * 60);
			long min = (diff % (1000 * 60 * 60 * 24)) % (1000 * 60 * 60)
					/ (1000 * 60);
			long seconds = ((diff % (1000 * 60 * 60 * 24))
					% (1000 * 60 * 60) % (1000 * 60)) / 1000;
			String result="";
			// With at least one day left, pay_desc3 is formatted with four values; otherwise
			// pay_desc4 gets hours, minutes and seconds, so the two strings must take those
			// numbers of placeholders.
			if (day > 0) {
				String text=getResources().getString(R.string.pay_desc3);
				 result =String.format(text, day,hour,min,seconds);
				if (tv_time != null) {
					tv_time.setText(result);
				}
			} else {
				String text=getResources().getString(R.string.pay_desc4);
				 result =String.format(text, hour,min,seconds);
				if (tv_time != null) {
					tv_time.setText(result);
				}
			}
		}
	}

	/**
	 * Passes its three arguments to WebViewActivity2 as extras under these keys; the receiving
	 * screen must read the same keys.
	 */
	public void openPdf(String AlbumId, String ImageUrl, String name) {
		Intent intent = new Intent(MyOrderActivity.this, WebViewActivity2.class);
		intent.putExtra("ImageUrl", ImageUrl);
		intent.putExtra("name", name);
		intent.putExtra("AlbumId", AlbumId);
		startActivity(intent);
	}
}

/*
 * Runs the checkout screen for a cart: it takes the goods list from the launching intent, sums the
 * selected entries locally, and on each resume loads the address book and the usable coupons from
 * the server. Replies come back through parseData, keyed by request code: 22 for addresses, 51 for
 * coupons, 46 for the amount calculation, 55 for the coupon-code check, 31 for order creation, and
 * 32 or 33 for payment data. Whenever the address, coupon, coupon code or points toggle changes,
 * getAmount asks the server for fresh totals. Submitting creates the order, and the reply opens a
 * payment popup with a countdown to the order's expiry. Choosing a payment method starts the
 * matching payment SDK and marks the cart rows in the local database. Requests share the inherited
 * mMap, which each sender clears before filling, and static fields expose the current order and
 * contact data to other classes.
 */
package com.elreno.android.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elreno.android.Constants;
import com.elreno.android.R;
import com.elreno.android.activity.base.AsyncTaskActivity;
import com.elreno.android.adapter.AddressAdapter;
import com.elreno.android.adapter.CouponAdapter;
import com.elreno.android.adapter.HistoryListView2Adapter;
import com.elreno.android.alipay.AlipayUtils;
import com.elreno.android.application.MyApplication;
import com.elreno.android.databaseHelper.DatabaseHelper;
import com.elreno.android.model.Coupon;
import com.elreno.android.model.Goods;
import com.elreno.android.model.UserInfo;
import com.elreno.android.wxpay.WXpayUtils;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShoppingCarActivity extends AsyncTaskActivity {

	private ImageView title_left_btn, iv_add, iv_add2, iv_point,iv_couponma;
	private LinearLayout ll_address_list, ll_normal, ll_has_data,ll_coupon,ll_amount_detail;
	private TextView title_tv, tv_right_btn, tv_address, tv_coupon_count, tv_detail, tv_amount, tv_freight, tv_submit2,
			tv_confim, tv_nocoupon, tv_point;
	private TextView tv_submit, tv_time, tv_submit3, tv_product_amount, tv_freight_amount, tv_preferential_amount,
			tv_should_amount, tv_point_amount;
	private ListView lv_main;
	private RelativeLayout rl_address, rl_address_lists, rl_coupon_lists, rl_point,rl_coupon,rl_couponma;;
	private List<Goods> goods;
	private HistoryListView2Adapter adapter;
	/**
	 * Set in onCreate and cleared in onDestroy, so it is null whenever no checkout screen is
	 * alive.
	 */
	public static ShoppingCarActivity instance;

	private ListView lv_address;
	private RelativeLayout rl_amount, rl_amount_detail;
	private ArrayList<UserInfo> infos;
	private AddressAdapter addressAdapter;
	private ArrayList<Coupon> coupons;
	private CouponAdapter couponadapter;
	private boolean isAlipay = true;
	
	/**
	 * Static, so it outlives the activity until onDestroy clears it. It is filled from the default
	 * or first address in reply 22, from cofirmAddress, or when the address list is closed, and it
	 * is sent as AddressBookId in both the amount and order requests.
	 */
	private static String addressId;
	/**
	 * Starts as the local sum from initData, is replaced by the server's NeedPayAmount in reply
	 * 31, and is handed to Alipay as a string in reply 32.
	 */
	public static double amount;
	/**
	 * Snapshot of the local goods sum, taken before amount is overwritten; reply 51 compares
	 * coupon minimums against it.
	 */
	private double goodsAmount;
	
	private ListView lv_coupon ;
	public static String SaleOrderId,payid,address,name,phone;
	private TimeCount timecount;
	private EditText et_couponma;
	private String user;
	/**
	 * Each payment reply (32 or 33) appends every goods id. The list is recreated only in
	 * onCreate.
	 */
	public static List<String> shopCarIds;
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		instance = null;
		setContentView(R.layout.activity_gc);
		title_left_btn = null;
		title_tv = null;
		tv_right_btn = null;
		lv_main = null;
		if (null != goods) {
			goods.clear();
			goods = null;
		}
		adapter = null;

		ll_address_list = null;
		ll_normal = null;
		addressAdapter = null;
		if (null != infos) {
			infos.clear();
			infos = null;
		}
		lv_address = null;
		rl_address = null;
		rl_coupon = null;
		rl_address_lists = null;
		ll_has_data = null;
		tv_address = null;
		tv_coupon_count = null;
		tv_amount = null;
		tv_freight = null;
		tv_confim = null;
		iv_add = null;
		iv_add2 = null;
		tv_submit = null;
		tv_submit2 = null;
		tv_submit3 = null;
		rl_coupon_lists = null;
		ll_coupon = null;
		lv_coupon = null;
		couponadapter = null;
		if (null != coupons) {
			coupons.clear();
			coupons = null;
		}
		tv_nocoupon = null;
		ll_amount_detail = null;
		rl_amount_detail = null;
		rl_amount = null;
		tv_freight_amount = null;
		tv_preferential_amount = null;
		tv_should_amount = null;
		tv_point_amount = null;
		addressId = null;
		user = null;
		// Cancelling stops further onTick calls, which would otherwise keep writing into the
		// popup's tv_time after the screen is gone.
		if (null != timecount) {
			timecount.cancel();
			timecount = null;
		}
		System.gc();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		MyApplication.getInstance().addActivity(this);
		this.setContentView(R.layout.activity_shopping_cart2);
		infos = new ArrayList<UserInfo>();
		// The goods list must be present: initData, getOrderItem and getProductSpecId iterate it
		// without a null check.
		goods = (List<Goods>) this.getIntent().getSerializableExtra("data");
		coupons = new ArrayList<Coupon>();
		shopCarIds = new ArrayList<String>() ;
		// amount is static and initData adds to it, so without this reset a second checkout would
		// start from the previous total.
		amount = 0 ;
		// Clears static payment and contact data left by an earlier checkout.
		payid=null;
		name=null;
		phone=null;
		isAlipay = true ;
		// initView must run first because initData writes into tv_right_btn and lv_main.
		initView();
		initData();
	}

	private void initView() {
		title_left_btn = (ImageView) this.findViewById(R.id.title_left_btn);
		title_tv = (TextView) this.findViewById(R.id.title_tv);
		lv_main = (ListView) this.findViewById(R.id.lv_main);

		ll_address_list = (LinearLayout) this.findViewById(R.id.ll_address_list);
		ll_normal = (LinearLayout) this.findViewById(R.id.ll_normal);
		lv_address = (ListView) this.findViewById(R.id.lv_address);

		rl_address = (RelativeLayout) this.findViewById(R.id.rl_address);
		rl_coupon = (RelativeLayout) this.findViewById(R.id.rl_coupon);
		ll_has_data = (LinearLayout) this.findViewById(R.id.ll_has_data);
		tv_address = (TextView) this.findViewById(R.id.tv_address);
		tv_coupon_count = (TextView) this.findViewById(R.id.tv_coupon_count);
		tv_detail = (TextView) this.findViewById(R.id.tv_detail);
		tv_amount = (TextView) this.findViewById(R.id.tv_amount);
		tv_freight = (TextView) this.findViewById(R.id.tv_freight);
		tv_confim = (TextView) this.findViewById(R.id.tv_confim);
		iv_add = (ImageView) this.findViewById(R.id.iv_add);
		rl_point = (RelativeLayout) this.findViewById(R.id.rl_point);
		iv_point = (ImageView) this.findViewById(R.id.iv_point);
		iv_couponma = (ImageView) this.findViewById(R.id.iv_couponma);
		iv_add2 = (ImageView) this.findViewById(R.id.iv_add2);
		rl_address_lists = (RelativeLayout) this.findViewById(R.id.rl_address_lists);
		tv_submit = (TextView) this.findViewById(R.id.tv_submit);
		tv_submit2 = (TextView) this.findViewById(R.id.tv_submit2);
		tv_submit3 = (TextView) this.findViewById(R.id.tv_submit3);

		rl_coupon_lists = (RelativeLayout) this.findViewById(R.id.rl_coupon_lists);
		ll_coupon = (LinearLayout) this.findViewById(R.id.ll_coupon);
		lv_coupon = (ListView) this.findViewById(R.id.lv_coupon);
		tv_nocoupon = (TextView) this.findViewById(R.id.tv_nocoupon);
		tv_point = (TextView) this.findViewById(R.id.tv_point);

		ll_amount_detail = (LinearLayout) this.findViewById(R.id.ll_amount_detail);
		rl_amount_detail = (RelativeLayout) this.findViewById(R.id.rl_amount_detail);
		rl_amount = (RelativeLayout) this.findViewById(R.id.rl_amount);
		tv_product_amount = (TextView) this.findViewById(R.id.tv_product_amount);
		tv_freight_amount = (TextView) this.findViewById(R.id.tv_freight_amount);
		tv_preferential_amount = (TextView) this.findViewById(R.id.tv_preferential_amount);
		tv_should_amount = (TextView) this.findViewById(R.id.tv_should_amount);
		tv_point_amount = (TextView) this.findViewById(R.id.tv_point_amount);

		tv_right_btn = (TextView) this.findViewById(R.id.tv_right_btn);
		rl_couponma = (RelativeLayout) this.findViewById(R.id.rl_couponma);
		et_couponma = (EditText) this.findViewById(R.id.et_couponma);
		// Underlines and fake-bolds the text typed into the coupon-code field.
		et_couponma.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		et_couponma.getPaint().setFakeBoldText(true);// 加粗
		// The coupon row stays disabled until reply 51 delivers at least one coupon.
		rl_coupon.setEnabled(false);
		title_tv.setText(this.getResources().getString(R.string.detailed_list));
		title_left_btn.setImageResource(R.drawable.bt_back);
		title_left_btn.setVisibility(View.VISIBLE);
		tv_right_btn.setVisibility(View.VISIBLE);
		// Every click listener is the activity itself, so all these views are dispatched through
		// the switch in onClick.
		title_left_btn.setOnClickListener(this);
		rl_address.setOnClickListener(this);
		rl_point.setOnClickListener(this);
		tv_confim.setOnClickListener(this);
		rl_address_lists.setOnClickListener(this);
		iv_couponma.setOnClickListener(this);
		iv_add.setOnClickListener(this);
		iv_add2.setOnClickListener(this);
		rl_coupon_lists.setOnClickListener(this);
		iv_point.setOnClickListener(this);
		rl_coupon.setOnClickListener(this);
		rl_amount.setOnClickListener(this);
		rl_amount_detail.setOnClickListener(this);
		tv_submit.setOnClickListener(this);
		tv_submit2.setOnClickListener(this);
		tv_submit3.setOnClickListener(this);

		et_couponma.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Reloading on every resume makes addresses added in AddAddressActivity appear on return.
		// Without a stored token, no request is sent.
		if (MyApplication.getSharedUserInfo().getString("token", null) != null) {
			// mMap is shared by all requests, so it is cleared before each one to keep keys from
			// the previous request out.
			mMap.clear();
			mMap.put("token", MyApplication.getSharedUserInfo().getString(
					"token", null));
			postNoProgressBar(22, mMap, Constants.LISTADDRESSBOOK);
			mMap.clear();
			mMap.put("token", MyApplication.getSharedUserInfo().getString(
					"token", null));
			// Sends the spec ids of every goods entry, selected or not, so the server can list
			// coupons for this cart.
			mMap.put("ProductSpecId", getProductSpecId());
			postNoProgressBar(51, mMap,
					Constants.LISTAVAILABLEMAMBERCOUPON);
		}
	}

	/**
	 * Builds a JSON array of spec ids in goods order. Any exception is printed and the array built
	 * so far is returned.
	 */
	private Object getProductSpecId() {
		JSONArray array = new JSONArray();
		try {
			for (int i = 0; i < goods.size(); i++) {
				array.put(goods.get(i).getProductSpecId());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return array;
	}

	/**
	 * Request 46 carries the order items, the first selected coupon's id, the trimmed coupon code,
	 * PostMode 1, the address id, the points flag and the token. When no coupon is selected, the
	 * MemberCouponId key is simply absent, because mMap was cleared.
	 */
	public void getAmount() {
		mMap.clear();
		mMap.put("OrderItem", getOrderItem());
		if(coupons != null && coupons.size() > 0){
			for (int i = 0; i < coupons.size(); i++) {
				if (coupons.get(i).isSelected()) {
					mMap.put("MemberCouponId", coupons.get(i).getMemberCouponId());
					break ;
				}
			}
		}
		mMap.put("CouponSn",et_couponma.getText().toString().trim()) ;
		mMap.put("PostMode", 1);
		mMap.put("AddressBookId", addressId);
		mMap.put("IsPoint", isPoint);
		mMap.put("Token", MyApplication.getSharedUserInfo().getString("token", ""));
		postNoProgressBar(46, mMap, Constants.CALCULATIONAMOUNT);
	}

	/**
	 * Only entries with selected == 1 count. For example, selected entries of 12.5 × 2 and 3 × 1
	 * plus one unselected entry give amount 28.0 and count 3. The adapter still receives the whole
	 * list.
	 */
	private void initData() {
		int count = 0;
		for (int i = 0; i < goods.size(); i++) {
			if (goods.get(i).getSelected() == 1) {
				amount += goods.get(i).getPrice() * goods.get(i).getCount();
				count += goods.get(i).getCount();
			}
		}
		goodsAmount = amount;
		tv_right_btn.setText(this.getResources().getString(R.string.in_all) + count
				+ this.getResources().getString(R.string.piece));
		adapter = new HistoryListView2Adapter(this, goods);
		lv_main.setAdapter(adapter);
	}

	/**
	 * position must index into infos. The chosen UserInfo travels as the "address" extra so the
	 * edit screen can prefill it.
	 */
	public void toEditAddress(int position) {
		Intent intent = new Intent(this, AddAddressActivity.class);
		intent.putExtra("address", infos.get(position));
		startActivity(intent);
	}

	
	/**
	 * Sends the trimmed code as CouponNo under request 55. Reply 55 then marks the code icon and
	 * recalculates, and getAmount sends the same code as CouponSn.
	 */
	private void checkCouponCode(){
		mMap.clear();
		mMap.put("CouponNo",et_couponma.getText().toString().trim()) ;
		mMap.put("Token", MyApplication.getSharedUserInfo().getString("token", ""));
		postNoProgressBar(55, mMap, Constants.CHECKMA);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left_btn:
			finish();
			break;
		case R.id.iv_add:
		case R.id.iv_add2:
			Intent intent = new Intent(this, AddAddressActivity.class);
			startActivity(intent);
			break;
		// ll_normal and one overlay panel (address list, coupon list or amount detail) swap
		// visibility; the matching close rows below swap them back.
		case R.id.rl_address:
			ll_normal.setVisibility(View.GONE);
			ll_address_list.setVisibility(View.VISIBLE);
			break;
		case R.id.rl_coupon:
			ll_normal.setVisibility(View.GONE) ;
			ll_coupon.setVisibility(View.VISIBLE);
			break;
			
		case R.id.rl_amount:
			ll_normal.setVisibility(View.GONE) ;
			ll_amount_detail.setVisibility(View.VISIBLE);
			break;

		case R.id.tv_submit:
		case R.id.tv_submit2:
		case R.id.tv_submit3:
			// An empty address label means no address was loaded or confirmed, so no order is
			// created.
			if (tv_address.getText().equals("")) {
				showToast(this.getResources().getString(R.string.add_address_plz));
			} else {
				// Unlike getAmount, the order request always carries MemberCouponId, as "" when no
				// coupon is selected.
				String MemberCouponId = "" ;
				if (null != coupons && coupons.size() > 0) {
					for (int i = 0; i < coupons.size(); i++) {
						if (coupons.get(i).isSelected()) {
							MemberCouponId = coupons.get(i).getMemberCouponId();
							break;
						}
					}
				}
				mMap.clear();
				mMap.put("AddressBookId", addressId);
				mMap.put("MemberCouponId",MemberCouponId );
				mMap.put("PostMode", "1");
				mMap.put("OrderItem", getOrderItem());
				mMap.put("IsPoint", isPoint);
				mMap.put("CouponSn",et_couponma.getText().toString().trim() );
				mMap.put("Token", MyApplication.getSharedUserInfo().getString("token", ""));
				// Reply 31 stores the order id and payable amount, opens the payment popup and
				// starts the expiry countdown.
				postJson(31, mMap, Constants.CREATESALEORDER);
			}
			break;
			
		case R.id.iv_couponma:
			checkCouponCode();
			break;
			
		case R.id.iv_point:
			// points comes from reply 51. With zero or fewer points, the toggle is refused and
			// isPoint stays unchanged.
			if (points <= 0) {
				showToast("积分不足");
				break;
			}
			isPoint = !isPoint;
			if (isPoint) {
				iv_point.setImageResource(R.drawable.btn1a);
			} else {
				iv_point.setImageResource(R.drawable.btn2b);
			}
			// The server recalculates the totals with or without points; reply 46 refreshes the
			// labels.
			getAmount();

			break;

		case R.id.rl_address_lists:
			ll_normal.setVisibility(View.VISIBLE);
			ll_address_list.setVisibility(View.GONE);
			// Closing the list takes the first selected entry's id but leaves the address label
			// untouched; only the confirm button rewrites the label.
			for (int i = 0; i < infos.size(); i++) {
				if (infos.get(i).isSelected()) {
					addressId = infos.get(i).getAddressBookId();
					break;
				}
			}
			break;

		case R.id.tv_confim:
			cofirmAddress();
			break;

		case R.id.rl_coupon_lists:
			ll_normal.setVisibility(View.VISIBLE);
			ll_coupon.setVisibility(View.GONE);
			break;
			
		case R.id.rl_amount_detail:
			ll_normal.setVisibility(View.VISIBLE);
			ll_amount_detail.setVisibility(View.GONE);
			break;
			
		default:
			break;
		}
	}

	/**
	 * The loop does not break, so if several entries are selected the last one wins. With none
	 * selected, name and address stay empty and the label becomes a single space.
	 */
	public void cofirmAddress() {
		ll_normal.setVisibility(View.VISIBLE);
		ll_address_list.setVisibility(View.GONE);
		// These locals shadow the static fields of the same names, which is why the assignments
		// below qualify them with the class name.
		String address = "" ;
		String name = "" ;
		for (int i = 0; i < infos.size(); i++) {
			if (infos.get(i).isSelected()) {
				address = infos.get(i).getProvince() + infos.get(i).getCity()
						+ infos.get(i).getCounty() + infos.get(i).getAddress();
				name = infos.get(i).getName();
				ShoppingCarActivity.address = address;
				addressId = infos.get(i).getAddressBookId();
				ShoppingCarActivity.name = name ;
				ShoppingCarActivity.phone = infos.get(i).getPhone();
			}
		}
		tv_address.setText(name + " " + address);
		// Recalculates because addressId may have changed, which can change the freight.
		getAmount();
	}
	/**
	 * One object per goods entry, selected or not. For example, an entry with count 2 yields Num 2
	 * together with its spec and album ids, and DesignProgress is always 1. Errors are printed and
	 * the partial array is returned.
	 */
	private Object getOrderItem() {
		JSONArray array = new JSONArray();
		try {
			for (int i = 0; i < goods.size(); i++) {
				JSONObject object = new JSONObject();
				object.put("ProductSpecId", goods.get(i).getProductSpecId());
				object.put("Num", goods.get(i).getCount());
				object.put("DesignProgress", 1);
				object.put("AlbumId", goods.get(i).getAlbumId());
				array.put(object);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return array;
	}
	
	private void submitPop(final String SaleOrderId,double NeedPayAmount) {
		// Every new popup starts with Alipay as the chosen method.
		isAlipay = true ;
		View view = LayoutInflater.from(this).inflate(R.layout.layout_submit_success, null);
		// MATCH_PARENT both ways, so the popup fills the window.
		final PopupWindow pw = new PopupWindow(view, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		ImageView iv_close = (ImageView) view.findViewById(R.id.iv_close);
		// The field points at this popup's label so that TimeCount's ticks write the countdown
		// into it.
		tv_time = (TextView) view.findViewById(R.id.tv_time);
		TextView tv_amount = (TextView) view.findViewById(R.id.tv_amount);
		RelativeLayout rl_alipay = (RelativeLayout) view.findViewById(R.id.rl_alipay);
		RelativeLayout rl_weixin = (RelativeLayout) view.findViewById(R.id.rl_weixin);
		final ImageView iv_select1 = (ImageView) view.findViewById(R.id.iv_select1);
		final ImageView iv_select2 = (ImageView) view.findViewById(R.id.iv_select2);
		TextView tv_pay = (TextView) view.findViewById(R.id.tv_pay);
		tv_amount.setText(this.getResources().getString(R.string.pay_amount) + "￥" + NeedPayAmount);
		iv_close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pw.dismiss();
			}
		});
		rl_alipay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				isAlipay = true;
				iv_select1.setImageResource(R.drawable.btn1a);
				iv_select2.setImageResource(R.drawable.btn2b);
			}
		});
		rl_weixin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				isAlipay = false;
				iv_select1.setImageResource(R.drawable.btn2b);
				iv_select2.setImageResource(R.drawable.btn1a);
			}
		});
		tv_pay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The popup closes before the payment request is sent. Alipay posts request 32.
				// WeChat first checks that the app is installed and otherwise only shows a toast.
				pw.dismiss();
				if (isAlipay) {
					mMap.clear();
					mMap.put("SaleOrderId", SaleOrderId);
					mMap.put("Token", MyApplication.getSharedUserInfo().getString("token", ""));
					post(32, mMap, Constants.CREATEORDERALIPAY);
				} else {
					IWXAPI api = WXAPIFactory.createWXAPI(ShoppingCarActivity.this, "YOUR_WX_APP_ID");
					if (api.isWXAppInstalled()) {
						mMap.clear();
						mMap.put("SaleOrderId", SaleOrderId);
						mMap.put("Token", MyApplication.getSharedUserInfo().getString("token", ""));
						post(33, mMap, Constants.CREATEORDERWEIXIN);
					} else {
						showToast("请安装微信");
					}
				}
			}
		});
		// A background drawable is set so that, together with setOutsideTouchable and
		// setFocusable, touches outside the popup can dismiss it.
		pw.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		pw.setFocusable(true);
		pw.setTouchable(true);
		pw.setOutsideTouchable(true);
		view.setFocusableInTouchMode(true);
		// Anchored on the title view and centred with no offset; MATCH_PARENT sizing makes it
		// cover the window.
		pw.showAtLocation(title_tv, Gravity.CENTER, 0, 0);
	}

	@Override
	public void parseData(int requestCode, JSONObject root) {
		/*查询地址*/
		if (requestCode == 22) {
			// Reply 22 rebuilds infos from the address book, and the entry flagged
			// IsDefaultAddress is also marked selected for the list adapter.
			final JSONArray array = root.optJSONArray("AddressBook");
			if (null != array && array.length() > 0) {

				if (null != infos) {
					infos.clear();
				}
				for (int i = 0; i < array.length(); i++) {
					UserInfo ui = new UserInfo();
					JSONObject ob = array.optJSONObject(i);
					ui.setDefault(ob.optBoolean("IsDefaultAddress"));
					ui.setProvince(ob.optString("Province"));
					ui.setCity(ob.optString("City"));
					ui.setCounty(ob.optString("County"));
					ui.setAddress(ob.optString("Address"));
					ui.setName(ob.optString("LinkMan"));
					ui.setPhone(ob.optString("Mobile"));
					ui.setAddressBookId(ob.optString("AddressBookId"));
					if (null != infos) {
						infos.add(ui);
					}
					if (ob.optBoolean("IsDefaultAddress")) {
						ui.setSelected(true);
					}
				}
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						try {
							// Takes the first default address, or entry 0 when none is flagged.
							// Its id, name and phone become the current delivery data, and its
							// label is shown. Exceptions are swallowed.
							boolean hasDefault = false ;
							for (int i = 0; i < infos.size(); i++) {
								if (infos.get(i).isDefault()) {
									hasDefault = true ;
									address = infos.get(i).getProvince() + infos.get(i).getCity()
											+ infos.get(i).getCounty() + infos.get(i).getAddress();
									user = infos.get(i).getName();
									addressId = infos.get(i).getAddressBookId();
									ShoppingCarActivity.phone = infos.get(i).getPhone() ;
									ShoppingCarActivity.name = infos.get(i).getName() ;
									break;
								}
							}
							if(!hasDefault){
								address = infos.get(0).getProvince() + infos.get(0).getCity()
										+ infos.get(0).getCounty() + infos.get(0).getAddress();
								user = infos.get(0).getName();
								addressId = infos.get(0).getAddressBookId();
								ShoppingCarActivity.phone = infos.get(0).getPhone() ;
								ShoppingCarActivity.name = infos.get(0).getName() ;
							}
							rl_address.setEnabled(true);
							addressAdapter = new AddressAdapter(ShoppingCarActivity.this, infos);
							lv_address.setAdapter(addressAdapter);
							iv_add.setVisibility(View.GONE);
							ll_has_data.setVisibility(View.VISIBLE);
							tv_address.setText(user + " " + address);
						} catch (Exception e) {

						}
					}
				});
			} else {
				// An empty or missing address book shows the add button, hides the address block
				// and disables the address row.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						try {
							iv_add.setVisibility(View.VISIBLE);
							ll_has_data.setVisibility(View.GONE);
							rl_address.setEnabled(false);
						} catch (Exception e) {

						}
					}
				});
			}

		}
		/*提交订单*/
		else if (requestCode == 31) {
			SaleOrderId = root.optString("SaleOrderId");
			// This overwrites the static amount with the server's payable amount. Coupon
			// eligibility in code 51 reads goodsAmount instead.
			amount = root.optDouble("NeedPayAmount") ;
			// ExpireTime drives the countdown started after the popup opens.
			final String ExpireTime = root.optString("ExpireTime") ;
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					try {
						submitPop(SaleOrderId,amount) ;
						SimpleDateFormat sd = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
						Date dateStart = new Date() ;
						String end = ExpireTime ;
						// A value with a T separator has the T replaced by a space so it matches
						// the yyyy-MM-dd HH:mm:ss pattern.
						if(ExpireTime.contains("T")){
							end = ExpireTime.replace("T", " ") ;
						}
						Date dateEnd = sd.parse(end);
						// A countdown starts only when the expiry lies in the future. Any earlier
						// timer is cancelled first, so only one timer ticks. Parse failures are
						// swallowed after the popup is already shown.
						if (dateEnd.getTime() > dateStart.getTime()) {
							long diff = dateEnd.getTime() - dateStart.getTime();
							if (null != timecount) {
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

		}
		/*支付宝*/
		else if (requestCode == 32) {
			// The signed order data comes back under AliPayInfo. PayId is kept in the static payid
			// for other classes.
			JSONObject ob = root.optJSONObject("AliPayInfo");
			String sign = ob.optString("Sign");
			String return_url = ob.optString("return_url");
			String PayId = ob.optString("PayId") ;
			payid = PayId ;
			// amount here is the server's NeedPayAmount from reply 31; String.valueOf turns 28.0
			// into "28.0".
			AlipayUtils.pay(this, String.valueOf(amount), PayId, sign, return_url);
			// Once the pay call returns, every goods entry is recorded in shopCarIds and its cart
			// row is updated by album and member id.
			DatabaseHelper databaseHelper = new DatabaseHelper() ;
			if(goods != null){
				for (int i = 0; i < goods.size(); i++) {
					shopCarIds.add(goods.get(i).getGoodsId()) ;
					databaseHelper.updateShopCarState(goods.get(i).getAlbumId(), goods.get(i).getMemberId()) ;
				}
			}
		}
		/*微信*/
		else if (requestCode == 33) {
			// WeChat receives the prepay fields from TenPayInfo. The cart bookkeeping afterwards
			// mirrors the Alipay branch.
			JSONObject ob = root.optJSONObject("TenPayInfo");
			String PartnerId = ob.optString("PartnerId");
			String PrepayId = ob.optString("PrepayId");
			String Package = ob.optString("Package");
			String NonceStr = ob.optString("NonceStr");
			String TimeStamp = ob.optString("TimeStamp");
			String Sign = ob.optString("Sign");
			String PayId = ob.optString("PayId") ;
			payid = PayId ;
			WXpayUtils.pay(this, PrepayId, PartnerId, Package, NonceStr, TimeStamp, Sign);
			DatabaseHelper databaseHelper = new DatabaseHelper() ;
			if(goods != null){
				for (int i = 0; i < goods.size(); i++) {
					shopCarIds.add(goods.get(i).getGoodsId()) ;
					databaseHelper.updateShopCarState(goods.get(i).getAlbumId(), goods.get(i).getMemberId()) ;
				}
			}
		}

		/* 获取优惠券列表 */
		else if (requestCode == 51) {
			final JSONArray array = root.optJSONArray("Coupon");
			// Points are stored even when no coupons come back; the points toggle and the points
			// text depend on this value.
			points=root.optInt("Points");
			if (null != array && array.length() > 0) {
				// The coupon chosen before this reload stays chosen.
				String chosen = null;
				for (int i = 0; null != coupons && i < coupons.size(); i++) {
					if (coupons.get(i).isSelected()) {
						chosen = coupons.get(i).getMemberCouponId();
					}
				}
				if (null != coupons) {
					coupons.clear();
				}
				for (int i = 0; i < array.length(); i++) {
					JSONObject ob = array.optJSONObject(i);
					Coupon c = new Coupon();
					c.setMemberCouponId(ob.optString("MemberCouponId"));
					// With no prior choice, chosen is null and equals returns false, so nothing
					// starts selected.
					c.setSelected(c.getMemberCouponId().equals(chosen));
					c.setStatus(ob.optInt("Status"));
					c.setExpireDate(ob.optString("ExpireDate"));
					c.setBeginDate(ob.optString("BeginDate"));
					c.setName(ob.optString("Name"));
					c.setType(ob.optInt("Type"));
					c.setLowTotalPrice(ob.optDouble("LowTotalPrice"));
					c.setPrice((float)ob.optDouble("FaceValue"));
					String end = ob.optString("ExpireDate");
					String start = ob.optString("BeginDate");
					// Both dates must be non-empty for usability to be checked. Only the date part
					// before T is kept and displayed.
					if (null != end && !end.equals("") && null != start && !start.equals("")) {
						if (end.contains("T")) {
							end = end.split("T")[0];
							c.setExpireDate(end);
						}
						if (start.contains("T")) {
							start = start.split("T")[0];
							c.setBeginDate(start);
						}
						try {
							SimpleDateFormat sd = new SimpleDateFormat("yyyy-MM-dd");
							Date dend = sd.parse(end);
							Date dstart = sd.parse(start);
							Date now = new Date();
							// A coupon is usable only when now is after its begin date, before its
							// expiry, and its LowTotalPrice is at most goodsAmount. For example, a
							// minimum of 50 with goodsAmount 28 leaves it unusable. Expiry parses
							// to midnight, so on the expiry day itself now.before(dend) is already
							// false.
							if (now.after(dstart)) {
								if (now.before(dend)) {
									// This compares against goodsAmount, the local sum from
									// initData.
									if (ob.optDouble("LowTotalPrice") <= goodsAmount) {
										c.setCanUse(true);
									}
								}
							}
						} catch (ParseException e) {
							e.printStackTrace();
						}
					}
					if (null != coupons) {
						coupons.add(c);
					}
				}
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						try {
							// The coupon count is shown first. If a selected coupon exists, its
							// name replaces the hint text and the count is hidden.
							if (null != coupons) {
								rl_coupon.setEnabled(true);
								tv_coupon_count.setText(coupons.size()+"");
								couponadapter = new CouponAdapter(ShoppingCarActivity.this, coupons);
								lv_coupon.setAdapter(couponadapter);
								resetCouponText();
								for (int i = 0; i < coupons.size(); i++) {
									if (coupons.get(i).isSelected()) {
										setCouponText(coupons.get(i).getName());
									}
								}
								// This recalculation keeps the chosen address, coupon and code.
								getAmount();
							}
						} catch (Exception e) {
						}
					}
				});

			} else {
				// With no coupons, the totals are requested directly with an empty MemberCouponId,
				// and the coupon row is disabled with a count of 0.
				mMap.clear();
				mMap.put("OrderItem", getOrderItem());
				mMap.put("MemberCouponId", "");
				mMap.put("CouponSn", et_couponma.getText().toString().trim());
				mMap.put("AddressBookId", addressId);
				mMap.put("PostMode", 1);
				mMap.put("IsPoint", isPoint);
				mMap.put("Token", MyApplication.getSharedUserInfo().getString("token", ""));
				postNoProgressBar(46, mMap, Constants.CALCULATIONAMOUNT);
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						try {
							rl_coupon.setEnabled(false);
							tv_coupon_count.setText("0");
						} catch (Exception e) {
						}
					}
				});
			}

			runOnUiThread(new Runnable() {
				@Override
				public void run() {
				}
			});

		}
		/*计算金额*/
		else if (requestCode == 46) {
			// Each total is rounded half-up to two decimals from the exact binary value of the
			// double, so 12.345 is stored as 12.34.
			TotalPrice = new BigDecimal(root.optDouble("TotalPrice")).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
			PostPrice = new BigDecimal(root.optDouble("PostPrice")).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
			DiscountPrice = new BigDecimal(root.optDouble("DiscountPrice")).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue() ;
			PayablePrice = new BigDecimal(root.optDouble("PayablePrice")).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue() ;
			PointPrice = new BigDecimal(root.optDouble("PointPrice")).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue() ;
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// The text works at 100 points per yuan. With PayablePrice 28.0 and 5000
					// points, 2800.0 ≤ 5000, so the whole payable amount can be covered. With 1500
					// points, the offer is all 1500 points for 15.0. With no points, only the rate
					// is shown. The row is visible in all three cases.
					if (PayablePrice * 100 <= points) {
						tv_point.setText("共" + points + "积分，可用" + PayablePrice * 100 +"积分抵\u00a5" + PayablePrice + "元");
						rl_point.setVisibility(View.VISIBLE);
					} else {
						if (points > 0) {
							tv_point.setText("共" + points + "积分，可用" + points +"积分抵\u00a5" 
									+ new BigDecimal(points/100d).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue() + "元");
							rl_point.setVisibility(View.VISIBLE);
						} else {
							tv_point.setText("共" + points +"积分，100积分可抵\u00a51元");
							rl_point.setVisibility(View.VISIBLE);
						}
					}
					try {
						// tv_amount and tv_should_amount both show the payable price.
						// DecimalFormat "0.00" pads, so 28 appears as 28.00.
						tv_amount.setText("￥" + new DecimalFormat("0.00").format(PayablePrice));
						tv_product_amount.setText("￥" + new DecimalFormat("0.00").format(TotalPrice));
						tv_freight_amount.setText("￥" + new DecimalFormat("0.00").format(PostPrice));
						tv_preferential_amount.setText("￥" + new DecimalFormat("0.00").format(DiscountPrice));
						tv_should_amount.setText("￥" + new DecimalFormat("0.00").format(PayablePrice));
						tv_point_amount.setText("￥" + new DecimalFormat("0.00").format(PointPrice));
					} catch (Exception e) {
					}
				}
			});

		}
		//优惠码检测
		else if (requestCode == 55) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Any reply arriving under code 55 marks the code icon and recalculates. The
					// code is applied through CouponSn in getAmount.
					iv_couponma.setImageResource(R.drawable.btn1a);
					getAmount() ;
				}
			});
		}
	}
	
	/**
	 * isPoint is sent as IsPoint, points comes from reply 51, and the five prices come from reply
	 * 46. The UI runnables read them later.
	 */
	boolean isPoint=false;
	int points=0;
	double TotalPrice=0.0;
	double PostPrice=0.0;
	double DiscountPrice=0.0;
	double PayablePrice=0.0;
	double PointPrice=0.0;
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	}
	
	public List<ImageView> viewsToRecycle = new ArrayList<ImageView>();
	/**
	 * Posts to the UI thread, so callers on any thread can use it. It shows the coupon name and
	 * hides the count.
	 */
	public void setCouponText(final String text) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				tv_detail.setText(text);
				tv_coupon_count.setVisibility(View.INVISIBLE);
			}
		});
		
	}
	
	/**
	 * Restores the hint text and makes the coupon count visible again.
	 */
	public void resetCouponText() {
	runOnUiThread(new Runnable() {
	@Override
	public void run() {
	tv_detail.setText("张优惠券可用");
	tv_coupon_count.setVisibility(View.VISIBLE);
	}
	});
	
	}
	
	/* 定义一个倒计时的内部类 */
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Splits the remaining milliseconds into days, hours, minutes and seconds. For
			// example, 90061000 ms gives 1, 1, 1 and 1.
			long day = millisUntilFinished / (1000 * 60 * 60 * 24);
			long hour = (millisUntilFinished % (1000 * 60 * 60 * 24)) / (1000 * 60 * 60);
			long min = ((millisUntilFinished % (1000 * 60 * 60 * 24)) % (1000 * 60 * 60)) / (1000 * 60);
			long seconds = ((millisUntilFinished % (1000 * 60 * 60 * 24)) % (1000 * 60 * 60)) % (1000 * 60)
					/ (1000);
			// With at least one day left, pay_desc3 formats four values; otherwise pay_desc4
			// formats hours, minutes and seconds only.
			if (day > 0) {
				String text = ShoppingCarActivity.this.getResources().getString(R.string.pay_desc3);
				String result = String.format(text, day, hour, min, seconds);
				if (null != tv_time) {
					tv_time.setText(result);
				}
			} else {
				String text = ShoppingCarActivity.this.getResources().getString(R.string.pay_desc4);
				String result = String.format(text, hour, min, seconds);
				if (null != tv_time) {
					tv_time.setText(result);
				}
			}

		}

		/**
		 * Nothing happens at zero, so the label keeps the text from the last tick.
		 */
		@Override
		public void onFinish() {

		}
	}
}

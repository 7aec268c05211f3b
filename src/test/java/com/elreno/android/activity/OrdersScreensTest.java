package com.elreno.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.elreno.android.Constants;
import com.elreno.android.R;
import com.elreno.android.model.UserInfo;
import com.elreno.android.widget.CustomSwipeListView;
import com.elreno.android.widget.SwipeItemView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The order, coupon and address screens open; the address book and the swipe rows work. */
@RunWith(RobolectricTestRunner.class)
public class OrdersScreensTest {

	@Before
	public void setUp() {
		// nothing listens here: requests fail at once instead of leaving the machine
		Constants.init("http://127.0.0.1:9/api/");
	}

	@Test
	public void screensOpen() {
		assertNotNull(Robolectric.buildActivity(MyOrderActivity.class,
				new Intent().putExtra("type", 3)).setup().get().findViewById(R.id.lv_main));
		assertNotNull(Robolectric.buildActivity(OrderDetailActivity.class,
				new Intent().putExtra("SaleOrderId", "o1")).setup().get().findViewById(R.id.lv_main));
		assertNotNull(Robolectric.buildActivity(PaySuccessActivity.class).setup().get()
				.findViewById(R.id.tv_invitation));
		assertNotNull(Robolectric.buildActivity(MyCouponActivity.class).setup().get()
				.findViewById(R.id.lv_main));
		assertNotNull(Robolectric.buildActivity(MyDeliveryAddressActivity.class).setup().get()
				.findViewById(R.id.lv_main));
		assertNotNull(Robolectric.buildActivity(AddAddressActivity.class).setup().get()
				.findViewById(R.id.et_name));
	}

	@Test
	public void ordersCouponsAndPopupsShow() throws Exception {
		String item = "{\"OrderItemId\":\"i1\",\"Price\":12.5,\"Num\":2,\"Title\":\"照片书\","
				+ "\"ImageUrl\":\"http://127.0.0.1:9/a.png\",\"AlbumId\":\"al1\",\"Paper\":\"铜版纸\",\"SizeSpec\":\"A4\"}";
		MyOrderActivity orders = Robolectric.buildActivity(MyOrderActivity.class).setup().get();
		orders.parseData(27, new JSONObject("{\"SaleOrders\":[{\"SaleOrderId\":\"o1\",\"Status\":2,"
				+ "\"ActualPayment\":25.0,\"OrderItems\":[" + item + "]}]}"));
		shadowOf(android.os.Looper.getMainLooper()).idle();
		ListView lv = (ListView) orders.findViewById(R.id.lv_main);
		View row = lv.getAdapter().getView(0, null, lv);
		assertEquals("实付款：￥25.0", ((TextView) row.findViewById(R.id.tv_payment)).getText().toString());
		assertEquals(View.VISIBLE, row.findViewById(R.id.tv_state_payment).getVisibility());

		String detail = "{\"AddressBook\":{\"Province\":\"广东\",\"City\":\"深圳\",\"County\":\"南山\","
				+ "\"Address\":\"1号\",\"Mobile\":\"138\",\"LinkMan\":\"张三\"},\"SaleOrder\":{\"SaleOrderId\":\"o1\","
				+ "\"Status\":2,\"ActualPayment\":25.0,\"Checkintime\":\"2030-01-01T10:00:00\","
				+ "\"ExpireTime\":\"2030-01-02T10:00:00\",\"OrderItems\":[" + item + "]}}";
		orders.parseData(36, new JSONObject(detail));
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals("广东深圳南山1号", MyOrderActivity.address);

		OrderDetailActivity od = Robolectric.buildActivity(OrderDetailActivity.class,
				new Intent().putExtra("SaleOrderId", "o1")).setup().get();
		od.parseData(36, new JSONObject(detail));
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, od.findViewById(R.id.tv_pay_now).getVisibility());
		assertEquals(1, ((ListView) od.findViewById(R.id.lv_main)).getAdapter().getCount());
		od.findViewById(R.id.tv_pay_now).performClick();

		MyCouponActivity coupons = Robolectric.buildActivity(MyCouponActivity.class).setup().get();
		coupons.parseData(38, new JSONObject("{\"Coupon\":[{\"MemberCouponId\":\"c1\",\"Status\":2,"
				+ "\"ExpireDate\":\"2030-01-01T00:00:00\",\"BeginDate\":\"2020-01-01T00:00:00\","
				+ "\"Name\":\"满100减10\",\"FaceValue\":10}]}"));
		shadowOf(android.os.Looper.getMainLooper()).idle();
		ListView clv = (ListView) coupons.findViewById(R.id.lv_main);
		View crow = clv.getAdapter().getView(0, null, clv);
		assertEquals(View.VISIBLE, crow.findViewById(R.id.iv_status).getVisibility());

		PaySuccessActivity ps = Robolectric.buildActivity(PaySuccessActivity.class).setup().get();
		ps.findViewById(R.id.tv_invitation).performClick();
	}

	@Test
	public void addressBookRowsEditAnAddress() throws Exception {
		MyDeliveryAddressActivity a = Robolectric.buildActivity(MyDeliveryAddressActivity.class)
				.setup().get();
		a.parseData(22, new JSONObject("{\"Success\":true,\"AddressBook\":[{\"IsDefaultAddress\":true,"
				+ "\"Province\":\"广东\",\"City\":\"深圳\",\"County\":\"南山\",\"Address\":\"科技园1号\","
				+ "\"LinkMan\":\"张三\",\"Mobile\":\"13800000000\",\"AddressBookId\":\"b1\"}]}"));
		shadowOf(android.os.Looper.getMainLooper()).idle();
		ListView lv = (ListView) a.findViewById(R.id.lv_main);
		assertEquals(1, lv.getAdapter().getCount());
		View row = lv.getAdapter().getView(0, null, lv);
		assertEquals("张三    13800000000",
				((TextView) row.findViewById(R.id.tv_name_phone)).getText().toString());
		row.findViewById(R.id.tv_edit).performClick();

		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(AddAddressActivity.class.getName(), next.getComponent().getClassName());
		AddAddressActivity edit = Robolectric.buildActivity(AddAddressActivity.class, next)
				.setup().get();
		assertEquals("科技园1号", ((EditText) edit.findViewById(R.id.et_address)).getText().toString());
		assertEquals(edit.getString(R.string.edit_address),
				((TextView) edit.findViewById(R.id.title_tv)).getText().toString());
	}

	@Test
	public void addressSavedFinishesWithOk() {
		UserInfo u = new UserInfo();
		u.setName("李四");
		AddAddressActivity a = Robolectric.buildActivity(AddAddressActivity.class,
				new Intent().putExtra("address", u)).setup().get();
		a.parseData(24, new JSONObject());
		assertEquals(android.app.Activity.RESULT_OK, shadowOf(a).getResultCode());
		assertEquals(true, a.isFinishing());
	}

	@Test
	public void rowSlidesOpenAndShrinks() {
		MyDeliveryAddressActivity a = Robolectric.buildActivity(MyDeliveryAddressActivity.class)
				.setup().get();
		CustomSwipeListView lv = new CustomSwipeListView(a);
		final SwipeItemView row = new SwipeItemView(a);
		TextView content = new TextView(a);
		content.setText("row");
		row.setContentView(content);
		final int[] last = { -1 };
		row.setOnSlideListener(new SwipeItemView.OnSlideListener() {
			@Override
			public void onSlide(View view, int status) {
				last[0] = status;
			}
		});
		lv.setAdapter(new android.widget.BaseAdapter() {
			public int getCount() { return 1; }
			public Object getItem(int p) { return null; }
			public long getItemId(int p) { return p; }
			public View getView(int p, View v, android.view.ViewGroup parent) { return row; }
		});
		a.setContentView(lv);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		int holder = row.findViewById(R.id.holder).getWidth();

		long t = SystemClock.uptimeMillis();
		touch(lv, t, MotionEvent.ACTION_DOWN, 300);
		touch(lv, t + 10, MotionEvent.ACTION_MOVE, 200);
		touch(lv, t + 20, MotionEvent.ACTION_MOVE, 100);
		touch(lv, t + 30, MotionEvent.ACTION_UP, 100);
		shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
		row.computeScroll();
		assertEquals(SwipeItemView.SLIDE_STATUS_ON, last[0]);
		assertEquals(holder, row.getScrollX());

		CustomSwipeListView.mFocusedItemView.shrink();
		shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
		row.computeScroll();
		assertEquals(0, row.getScrollX());

		// a drag that starts on a clickable view is taken from it and opens the row
		final boolean[] clicked = { false };
		content.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				clicked[0] = true;
			}
		});
		t = SystemClock.uptimeMillis();
		touch(lv, t, MotionEvent.ACTION_DOWN, 300);
		touch(lv, t + 10, MotionEvent.ACTION_MOVE, 200);
		touch(lv, t + 20, MotionEvent.ACTION_MOVE, 100);
		touch(lv, t + 30, MotionEvent.ACTION_UP, 100);
		shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
		row.computeScroll();
		assertEquals(holder, row.getScrollX());
		assertEquals(false, clicked[0]);
	}

	private static void touch(View v, long time, int action, float x) {
		MotionEvent e = MotionEvent.obtain(time, time, action, x, 5, 0);
		v.dispatchTouchEvent(e);
		e.recycle();
	}
}

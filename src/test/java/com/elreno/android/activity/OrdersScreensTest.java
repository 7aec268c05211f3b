/*
 * Exercises the me tab's orders, coupons and address screens against the test server's in-memory
 * maps. clearServer resets the screens' static instance fields and the server's maps before each
 * test; login puts member m1 on the server and stores its token, and order, address and coupon
 * seed records shaped like server data. The await helpers run the app until the server has
 * answered a named call and the screen shows the answer, so assertions read a settled screen.
 * Tests cover listing, tab filtering, order detail, payment, receipt, deletion, the address book,
 * coupon badges and the swipe row.
 */
package com.elreno.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elreno.android.R;
import com.elreno.android.application.MyApplication;
import com.elreno.android.widget.CustomSwipeListView;
import com.elreno.android.widget.SwipeItemView;
import com.elreno.android.wxapi.WXPayEntryActivity;
import com.elreno.host.AppTestBase;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Orders, coupons and the address book, from the me tab against the replacement server. */
public class OrdersScreensTest extends AppTestBase {

	/**
	 * One hour in milliseconds; the long literal keeps multiples such as 30 * 24 * HOUR from
	 * overflowing int.
	 */
	private static final long HOUR = 3600 * 1000L;

	@Before
	public void clearServer() {
		// Static fields outlive a test in the same JVM, so a screen left from an earlier test
		// could otherwise still be referenced.
		ShoppingCarActivity.instance = null;
		MyOrderActivity.instance = null;
		OrderDetailActivity.instance = null;
		server.orders.clear();
		server.memberCoupons.clear();
		server.addresses.clear();
	}

	/** A member on the server whose token the app holds, as after login. */
	private static void login() throws Exception {
		server.members.put("m1", new JSONObject().put("MemberId", "m1").put("NickName", "小红"));
		// commit writes at once, so the token is stored before any screen reads it.
		MyApplication.getSharedUserInfo().edit().putString("token", server.newToken("m1"))
				.putString("MemberId", "m1").commit();
	}

	private static String time(long millis) {
		// Local time without zone, in the same pattern as the seeded server dates.
		return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(new Date(millis));
	}

	/** An order as the checkout leaves it on the server, with one photo-book item. */
	private static JSONObject order(String id, int status, String memberId, double amount) throws Exception {
		// The item price is half the amount and the quantity 2, so price times quantity equals the
		// amount: 118 gives 59.0*2.
		JSONObject item = new JSONObject().put("OrderItemId", id + "-1").put("Type", 1).put("Price", amount / 2)
				.put("Num", 2).put("Title", "旅行照片书").put("ImageUrl", server.fileUrl("orders/album1.png"))
				.put("ProductSpecId", "spec1").put("DesignProgress", 1).put("AlbumId", "album-" + id)
				.put("Paper", "铜版纸").put("SizeSpec", "A4");
		JSONObject address = new JSONObject().put("LinkMan", "张三").put("Mobile", "13800000000")
				.put("Province", "广东省").put("City", "深圳市").put("County", "南山区").put("Address", "科技园1号");
		JSONObject order = new JSONObject().put("SaleOrderId", id).put("OrderNo", "NO" + id).put("Status", status)
				.put("ActualPayment", amount).put("Checkintime", "2024-05-01T10:00:00")
				.put("ExpireTime", time(System.currentTimeMillis() + 26 * HOUR + HOUR / 2)).put("MemberId", memberId)
				.put("AddressBook", address).put("OrderItems", new JSONArray().put(item));
		// Stored by id, so tests can read the status back after the app acts on it.
		server.orders.put(id, order);
		return order;
	}

	/** Runs the app until the server has answered name (each answer is taken once). */
	private static void await(String name) throws Exception {
		// remove returns true only when the name was recorded and takes out one entry, so a later
		// await waits for a new answer.
		until(() -> server.calls.remove(name));
	}

	/** Runs the app until the server has answered name and the new screen shows the answer in its list or no-data view. */
	private static void awaitList(Activity a, String name) throws Exception {
		await(name);
		// The screen has shown the answer when either the list has an adapter or the no-data view
		// is visible.
		until(() -> ((ListView) a.findViewById(R.id.lv_main)).getAdapter() != null
				|| a.findViewById(R.id.ll_nodata).getVisibility() == View.VISIBLE);
	}

	/** Runs the app until the server has answered the detail and the screen shows the order. */
	private static void awaitOrder(OrderDetailActivity detail) throws Exception {
		await("SALEORDERDETAIL");
		// A non-empty order code means the detail has been bound.
		until(() -> !text(detail.getWindow().getDecorView(), R.id.tv_order_code).isEmpty());
	}

	/** Clicks the me tab's entry and opens the screen it starts. */
	private static <T extends Activity> T fromMeTab(int entry, Class<T> screen) {
		// A fresh me tab each time; the started intent is checked, then used to build the target
		// screen.
		MainFifthActivity me = Robolectric.buildActivity(MainFifthActivity.class).setup().get();
		me.findViewById(entry).performClick();
		Intent next = shadowOf(me).getNextStartedActivity();
		assertEquals(screen.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(screen, next).setup().get();
	}

	private static MyOrderActivity orderList(int entry) throws Exception {
		MyOrderActivity list = fromMeTab(entry, MyOrderActivity.class);
		awaitList(list, "LISTSALEORDER");
		return list;
	}

	private static View row(Activity a, int position) {
		ListView lv = (ListView) a.findViewById(R.id.lv_main);
		// Builds a fresh row with a null convertView, not the one on screen.
		return lv.getAdapter().getView(position, null, lv);
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** The nested list of an order row, holding its items. */
	private static ListView items(View orderRow) {
		// Searched inside the row, so the id lv_main finds the nested list, not the screen's.
		return (ListView) orderRow.findViewById(R.id.lv_main);
	}

	private static View popup(int id) {
		PopupWindow pw = popup();
		// Reads from the content of the popup window currently shown.
		return pw.getContentView().findViewById(id);
	}

	private static void clickDialogOk() {
		// Presses OK on the most recently shown dialog.
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_textview_ok).performClick();
	}

	// Job 1: the five entries of the me tab open the list on Status 1–5, each with the member's orders.
	@Test
	public void myOrdersListsEachTabAndOpensTheOrder() throws Exception {
		login();
		order("o2", 2, "m1", 118);
		order("o4", 4, "m1", 59);
		order("o5", 5, "m1", 88);
		// An order of member m9, which no tab of m1 may list.
		order("x2", 2, "m9", 77);
		int[] entries = { R.id.rl_order, R.id.ll_no_payment, R.id.ll_indevelopment, R.id.ll_delivered,
				R.id.ll_done };
		// Payments expected per tab in shown order: all, unpaid, in development (none), delivered,
		// done.
		String[][] shown = { { "88.0", "59.0", "118.0" }, { "118.0" }, {}, { "59.0" }, { "88.0" } };
		for (int tab = 0; tab < 5; tab++) {
			MyOrderActivity list = orderList(entries[tab]);
			ListView lv = (ListView) list.findViewById(R.id.lv_main);
			// An empty tab shows its no-data view and hides the list.
			if (shown[tab].length == 0) {
				assertEquals(View.VISIBLE, list.findViewById(R.id.ll_nodata).getVisibility());
				assertEquals(View.GONE, lv.getVisibility());
				continue;
			}
			assertEquals(shown[tab].length, lv.getAdapter().getCount());
			for (int i = 0; i < shown[tab].length; i++) {
				assertEquals("实付款：￥" + shown[tab][i], text(row(list, i), R.id.tv_payment));
			}
		}

		MyOrderActivity all = orderList(R.id.rl_order);
		// Row 2 of the all tab is o2, the unpaid order, so its pay button is visible.
		View unpaid = row(all, 2);
		assertEquals(View.VISIBLE, unpaid.findViewById(R.id.tv_state_payment).getVisibility());
		assertEquals("旅行照片书", text(items(unpaid).getAdapter().getView(0, null, items(unpaid)), R.id.tv_name));
		assertEquals("￥59.0*2", text(items(unpaid).getAdapter().getView(0, null, items(unpaid)), R.id.tv_price));
		// Clicking an item in the nested list opens that order's detail.
		items(unpaid).performItemClick(null, 0, 0);
		Intent detail = shadowOf(all).getNextStartedActivity();
		assertEquals(OrderDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("o2", detail.getStringExtra("SaleOrderId"));
	}

	// Job 2: the detail of an unpaid order counts down to its expiry; a shipped one is received from it.
	@Test
	public void orderDetailShowsTheOrderAndConfirmsReceipt() throws Exception {
		login();
		order("o2", 2, "m1", 118);
		order("o4", 4, "m1", 59);
		OrderDetailActivity unpaid = Robolectric.buildActivity(OrderDetailActivity.class,
				new Intent().putExtra("SaleOrderId", "o2")).setup().get();
		awaitOrder(unpaid);
		assertEquals("收货人：张三  13800000000", text(unpaid.getWindow().getDecorView(), R.id.tv_userinfo));
		assertEquals("广东省 深圳市 南山区 科技园1号", text(unpaid.getWindow().getDecorView(), R.id.tv_address));
		assertEquals("NOo2", text(unpaid.getWindow().getDecorView(), R.id.tv_order_code));
		// The T between date and time is shown as a space.
		assertEquals("2024-05-01 10:00:00", text(unpaid.getWindow().getDecorView(), R.id.tv_place_order_time));
		assertEquals("￥118.0", text(unpaid.getWindow().getDecorView(), R.id.tv_pay_amount));
		ListView goods = (ListView) unpaid.findViewById(R.id.lv_main);
		assertEquals(1, goods.getAdapter().getCount());
		assertEquals("旅行照片书", text(goods.getAdapter().getView(0, null, goods), R.id.tv_name));
		assertEquals("立即支付", text(unpaid.getWindow().getDecorView(), R.id.tv_pay_now));
		assertEquals(View.VISIBLE, unpaid.findViewById(R.id.rl_pay_desc).getVisibility());
		assertTrue(text(unpaid.getWindow().getDecorView(), R.id.tv_pay_desc).startsWith("剩余支付时间：1天2小时29分"));

		OrderDetailActivity shipped = Robolectric.buildActivity(OrderDetailActivity.class,
				new Intent().putExtra("SaleOrderId", "o4")).setup().get();
		awaitOrder(shipped);
		// A shipped order (status 4) shows no countdown, and its button confirms receipt.
		assertEquals(View.GONE, shipped.findViewById(R.id.rl_pay_desc).getVisibility());
		assertEquals("确认收货", text(shipped.getWindow().getDecorView(), R.id.tv_pay_now));
		shipped.findViewById(R.id.tv_pay_now).performClick();
		await("CONFIRMRECEIPT");
		assertEquals(5, server.orders.get("o4").getInt("Status"));
		// After confirming, the status is 5 and the screen finishes.
		until(shipped::isFinishing);

		// another member's order is not shown
		OrderDetailActivity other = Robolectric.buildActivity(OrderDetailActivity.class,
				new Intent().putExtra("SaleOrderId", "nope")).setup().get();
		// An id the server does not know brings the not-found toast and leaves the code empty.
		await("SALEORDERDETAIL");
		awaitToast("订单不存在");
		assertEquals("", text(other.getWindow().getDecorView(), R.id.tv_order_code));
	}

	// An older detail screen closing leaves the newer one its order, which it confirms.
	@Test
	public void olderDetailClosingLeavesTheNewerOneItsOrder() throws Exception {
		login();
		order("o2", 2, "m1", 118);
		order("o4", 4, "m1", 59);
		ActivityController<OrderDetailActivity> older = Robolectric.buildActivity(OrderDetailActivity.class,
				new Intent().putExtra("SaleOrderId", "o2")).setup();
		awaitOrder(older.get());
		OrderDetailActivity newer = Robolectric.buildActivity(OrderDetailActivity.class,
				new Intent().putExtra("SaleOrderId", "o4")).setup().get();
		awaitOrder(newer);
		// Destroying the older screen must not clear the instance the newer one set.
		older.pause().stop().destroy();
		assertEquals(newer, OrderDetailActivity.instance);
		newer.findViewById(R.id.tv_pay_now).performClick();
		await("CONFIRMRECEIPT");
		assertEquals(5, server.orders.get("o4").getInt("Status"));
	}

	// Job 3: a long press on an unpaid order asks, then removes it on the server and from the list.
	@Test
	public void deleteAnUnpaidOrder() throws Exception {
		login();
		order("o2", 2, "m1", 118);
		order("o4", 4, "m1", 59);
		MyOrderActivity all = orderList(R.id.rl_order);
		// Row 0 is the shipped order; a long press on it opens no dialog.
		View shipped = row(all, 0);
		items(shipped).getOnItemLongClickListener().onItemLongClick(items(shipped), null, 0, 0);
		assertNull(ShadowDialog.getLatestDialog());

		View unpaid = row(all, 1);
		// A long press on the unpaid order asks for confirmation first.
		items(unpaid).getOnItemLongClickListener().onItemLongClick(items(unpaid), null, 0, 0);
		assertEquals("确定删除该订单吗？", text(ShadowDialog.getLatestDialog().getWindow().getDecorView(),
				R.id.dialog_textview_edt_dialog_TextView));
		clickDialogOk();
		await("REMOVESALEORDER");
		assertFalse(server.orders.containsKey("o2"));
		assertTrue(server.orders.containsKey("o4"));
		// The list reloads and only the shipped order remains.
		until(() -> ((ListView) all.findViewById(R.id.lv_main)).getAdapter().getCount() == 1);

		// the last order of the unpaid tab gone, the tab shows its no-data view
		order("o3", 2, "m1", 20);
		// With o2 gone, the unpaid tab holds only o3; deleting it leaves the tab empty.
		MyOrderActivity tab = orderList(R.id.ll_no_payment);
		items(row(tab, 0)).getOnItemLongClickListener().onItemLongClick(items(row(tab, 0)), null, 0, 0);
		clickDialogOk();
		await("REMOVESALEORDER");
		until(() -> tab.findViewById(R.id.ll_nodata).getVisibility() == View.VISIBLE);
	}

	// Job 4: pay an unpaid order by Alipay from the list and by WeChat from its detail; the stand-ins never pay.
	@Test
	public void payAnUnpaidOrderFromTheListAndTheDetail() throws Exception {
		login();
		order("o2", 2, "m1", 118);
		MyOrderActivity list = orderList(R.id.ll_no_payment);
		// The list's pay button first fetches the order's detail, then shows the pay popup.
		row(list, 0).findViewById(R.id.tv_state_payment).performClick();
		await("SALEORDERDETAIL");
		until(() -> popup() != null);
		assertEquals("支付金额：￥118.0", ((TextView) popup(R.id.tv_amount)).getText().toString());
		assertTrue(((TextView) popup(R.id.tv_time)).getText().toString().startsWith("请在1天2小时29分"));
		popup(R.id.tv_pay).performClick();
		// The pay request reaches the server and ends with the cancel toast; the pay id is
		// recorded while the status stays 2.
		await("CREATEORDERALIPAY");
		awaitToast("支付取消");
		assertEquals(server.orders.get("o2").getString("PayId"), MyOrderActivity.payid);
		assertEquals(2, server.orders.get("o2").getInt("Status"));

		OrderDetailActivity detail = openDetail(list);
		// Building the pay entry screen with the returned intent shows the cancel toast at once;
		// the two calls that follow are awaited next.
		Robolectric.buildActivity(WXPayEntryActivity.class, payByWeChat(detail)).setup();
		assertEquals("支付取消", ShadowToast.getTextOfLatestToast());
		await("PAYCOMPLETEWECHATPAY");
		await("RETURNPAYNOTIFY");
		assertEquals(server.orders.get("o2").getString("PayId"), OrderDetailActivity.payid);
		assertEquals(2, server.orders.get("o2").getInt("Status"));
		// A payment that did not go through leaves the detail open.
		assertFalse(detail.isFinishing());
	}

	// Job 7: once the order is paid (marked by the test), the WeChat result opens the pay success screen.
	@Test
	public void paySuccessShowsTheOrderOpensItAndShares() throws Exception {
		login();
		order("o2", 2, "m1", 118);
		OrderDetailActivity detail = openDetail(orderList(R.id.ll_no_payment));
		Intent result = payByWeChat(detail);
		// The order is marked paid on the server before the result is handled, so the follow-up
		// calls find it paid.
		server.orders.get("o2").put("Status", 3);
		WXPayEntryActivity wx = Robolectric.buildActivity(WXPayEntryActivity.class, result).setup().get();
		await("PAYCOMPLETEWECHATPAY");
		await("RETURNPAYNOTIFY");
		until(() -> shadowOf(wx).peekNextStartedActivity() != null);
		Intent next = shadowOf(wx).getNextStartedActivity();
		assertEquals(PaySuccessActivity.class.getName(), next.getComponent().getClassName());
		PaySuccessActivity success = Robolectric.buildActivity(PaySuccessActivity.class, next).setup().get();
		// The detail screen of the paid order is finished.
		assertTrue(detail.isFinishing());
		View screen = success.getWindow().getDecorView();
		assertEquals("￥118.0", text(screen, R.id.tv_pay_price));
		assertEquals("收货人：张三  13800000000", text(screen, R.id.tv_get_user));
		// This screen joins the address parts without spaces, unlike the detail screen.
		assertEquals("广东省深圳市南山区科技园1号", text(screen, R.id.tv_address));
		success.findViewById(R.id.rl_pay_price).performClick();
		// Tapping the price row opens the paid order.
		assertEquals("o2", shadowOf(success).getNextStartedActivity().getStringExtra("SaleOrderId"));
		success.findViewById(R.id.tv_invitation).performClick();
		popup(R.id.ll_qq).performClick();
		// Pending main-thread work runs so the share result can show its toast.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("分享成功", toast());
	}

	private static OrderDetailActivity openDetail(MyOrderActivity list) throws Exception {
		// Opens the first item of the first row.
		items(row(list, 0)).performItemClick(null, 0, 0);
		OrderDetailActivity detail = Robolectric.buildActivity(OrderDetailActivity.class,
				shadowOf(list).getNextStartedActivity()).setup().get();
		awaitOrder(detail);
		return detail;
	}

	/** Pays from the detail's popup by WeChat; returns the intent WeChat answers the app with. */
	private static Intent payByWeChat(OrderDetailActivity detail) throws Exception {
		detail.findViewById(R.id.tv_pay_now).performClick();
		// The pay method is chosen before pay is pressed.
		popup(R.id.rl_weixin).performClick();
		popup(R.id.tv_pay).performClick();
		await("CREATEORDERWEIXIN");
		// The started activity's intent is returned, to be fed to the pay entry screen.
		until(() -> shadowOf(detail).peekNextStartedActivity() != null);
		return shadowOf(detail).getNextStartedActivity();
	}

	// Job 9: the address book lists the member's addresses; edit, delete and set default reload it.
	@Test
	public void addressBookEditsDeletesAndSetsDefault() throws Exception {
		login();
		address("a1", "m1", "李四", true);
		address("a2", "m1", "王五", false);
		// m9's address must not be listed, so m1 sees 2.
		address("a3", "m9", "赵六", false);
		MainFifthActivity me = Robolectric.buildActivity(MainFifthActivity.class).setup().get();
		me.findViewById(R.id.rl_take_address).performClick();
		org.robolectric.android.controller.ActivityController<MyDeliveryAddressActivity> book = Robolectric
				.buildActivity(MyDeliveryAddressActivity.class, shadowOf(me).getNextStartedActivity()).setup();
		MyDeliveryAddressActivity a = book.get();
		awaitList(a, "LISTADDRESSBOOK");
		ListView lv = (ListView) a.findViewById(R.id.lv_main);
		assertEquals(2, lv.getAdapter().getCount());
		// Name and phone are separated by four spaces.
		assertEquals("李四    13800000000", text(row(a, 0), R.id.tv_name_phone));
		assertEquals("广东省 深圳市 南山区 科技园1号", text(row(a, 0), R.id.tv_address));

		a.findViewById(R.id.tv_right_btn).performClick();
		Intent add = shadowOf(a).getNextStartedActivity();
		assertEquals(AddAddressActivity.class.getName(), add.getComponent().getClassName());
		// Add starts the form without an address extra, so it opens empty.
		assertFalse(add.hasExtra("address"));

		// Row 1 is a2; its edit form is filled from that address.
		row(a, 1).findViewById(R.id.tv_edit).performClick();
		AddAddressActivity edit = Robolectric.buildActivity(AddAddressActivity.class,
				shadowOf(a).getNextStartedActivity()).setup().get();
		EditText street = (EditText) edit.findViewById(R.id.et_address);
		assertEquals("科技园1号", street.getText().toString());
		street.setText("科技园2号");
		edit.findViewById(R.id.tv_right_btn).performClick();
		await("UPDATEADDRESSBOOK");
		// Pausing and resuming the book reloads its list.
		book.pause().resume();
		await("LISTADDRESSBOOK");
		until(() -> "广东省 深圳市 南山区 科技园2号".equals(text(row(a, 1), R.id.tv_address)));

		row(a, 1).findViewById(R.id.ll_default).performClick();
		await("SETDEFAULTADDRESSBOOK");
		awaitToast("设置成功");
		await("LISTADDRESSBOOK");
		assertTrue(server.addresses.get("a2").getBoolean("IsDefaultAddress"));
		assertFalse(server.addresses.get("a1").getBoolean("IsDefaultAddress"));
		// After the default changes, the list reloads and row 1 shows the default mark.
		until(() -> shadowOf(((ImageView) row(a, 1).findViewById(R.id.iv_default)).getDrawable())
				.getCreatedFromResId() == R.drawable.btn1a);

		// Deleting row 0, a1, asks first.
		row(a, 0).findViewById(R.id.tv_delete).performClick();
		assertEquals("确定删除该收货地址吗？", text(ShadowDialog.getLatestDialog().getWindow().getDecorView(),
				R.id.dialog_textview_edt_dialog_TextView));
		clickDialogOk();
		await("DELETEADDRESSBOOK");
		awaitToast("删除成功");
		await("LISTADDRESSBOOK");
		assertFalse(server.addresses.containsKey("a1"));
		// Only a2 remains after the reload.
		until(() -> lv.getAdapter().getCount() == 1);
		assertEquals("王五    13800000000", text(row(a, 0), R.id.tv_name_phone));

		// the default address's mark sends nothing
		row(a, 0).findViewById(R.id.ll_default).performClick();
		// Earlier awaits removed each answered name, so any SETDEFAULTADDRESSBOOK entry found here
		// could only come from this tap.
		settle(300);
		assertFalse(server.calls.contains("SETDEFAULTADDRESSBOOK"));
	}

	private static void address(String id, String memberId, String name, boolean isDefault) throws Exception {
		server.addresses.put(id, new JSONObject().put("AddressBookId", id).put("MemberId", memberId)
				.put("LinkMan", name).put("Mobile", "13800000000").put("Province", "广东省").put("City", "深圳市")
				.put("County", "南山区").put("Address", "科技园1号").put("IsDefaultAddress", isDefault));
	}

	// Job 5: confirm receipt of a shipped order on the "all" tab; the list reloads on that tab.
	@Test
	public void confirmReceiptFromTheList() throws Exception {
		login();
		order("o2", 2, "m1", 118);
		order("o4", 4, "m1", 59);
		MyOrderActivity all = orderList(R.id.rl_order);
		View shipped = row(all, 0);
		// Row 0 is the shipped order, which shows the confirm button.
		assertEquals(View.VISIBLE, shipped.findViewById(R.id.tv_state_confim).getVisibility());
		shipped.findViewById(R.id.tv_state_confim).performClick();
		await("CONFIRMRECEIPT");
		assertEquals(5, server.orders.get("o4").getInt("Status"));
		await("LISTSALEORDER");
		// After the reload, row 0 hides the confirm button and shows tv_state_once instead.
		until(() -> row(all, 0).findViewById(R.id.tv_state_confim).getVisibility() == View.GONE);
		assertEquals(2, ((ListView) all.findViewById(R.id.lv_main)).getAdapter().getCount());
		View done = row(all, 0);
		assertEquals(View.GONE, done.findViewById(R.id.tv_state_confim).getVisibility());
		assertEquals(View.VISIBLE, done.findViewById(R.id.tv_state_once).getVisibility());
	}

	// A row the list reuses for an order without items shows none of the former order's items.
	@Test
	public void reusedRowOfAnOrderWithoutItems() throws Exception {
		login();
		// o4 has an empty items array.
		order("o4", 4, "m1", 59).put("OrderItems", new JSONArray());
		order("o2", 2, "m1", 118);
		MyOrderActivity all = orderList(R.id.rl_order);
		ListView lv = (ListView) all.findViewById(R.id.lv_main);
		// Row 0's view is passed back as convertView for position 1, the order without items, as
		// its payment of 59.0 shows.
		View reused = lv.getAdapter().getView(1, row(all, 0), lv);
		assertEquals("实付款：￥59.0", text(reused, R.id.tv_payment));
		// The nested list gets no adapter, so the previous order's items are not shown.
		assertNull(items(reused).getAdapter());
	}

	// Job 6: an item in production opens its album page with the token, and shares it.
	@Test
	public void albumPageOfAnOrderItem() throws Exception {
		login();
		order("o3", 3, "m1", 118);
		MyOrderActivity list = orderList(R.id.ll_indevelopment);
		View item = items(row(list, 0)).getAdapter().getView(0, null, items(row(list, 0)));
		// An item in production shows the preview button.
		assertEquals(View.VISIBLE, item.findViewById(R.id.tv_preview).getVisibility());
		item.findViewById(R.id.tv_preview).performClick();
		Intent next = shadowOf(list).getNextStartedActivity();
		assertEquals("album-o3", next.getStringExtra("AlbumId"));
		WebViewActivity2 page = Robolectric.buildActivity(WebViewActivity2.class, next).setup().get();
		WebView web = (WebView) ((LinearLayout) page.findViewById(R.id.ll_wv)).getChildAt(0);
		String url = "https://m.app-home.example/Appshare/Project?albumId=album-o3&token="
				+ MyApplication.getSharedUserInfo().getString("token", "");
		// The page loads with the member's token appended.
		assertEquals(url, shadowOf(web).getLastLoadedUrl());
		// A link within the album page loads in the web view itself.
		assertFalse(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url + "&page=2"));
		page.findViewById(R.id.tv_right_btn).performClick();
		popup(R.id.ll_weixin).performClick();
		// The shared text ends with the page link without the token; after sharing, the view loads
		// the same URL with mode=2.
		assertTrue(lastShare().endsWith(" http://m.app-home.example/Appshare/Project?albumId=album-o3"));
		assertEquals(url + "&mode=2", shadowOf(web).getLastLoadedUrl());
	}

	// Job 8: the member's coupons with their state; one expiring within 7 days is marked.
	@Test
	public void myCouponsShowTheirState() throws Exception {
		login();
		long now = System.currentTimeMillis();
		coupon("c1", "m1", 1, now + 30 * 24 * HOUR);
		coupon("c2", "m1", 1, now + 3 * 24 * HOUR);
		coupon("c3", "m1", 2, now + 30 * 24 * HOUR);
		coupon("c4", "m1", 1, now - 24 * HOUR);
		// m9's coupon must not be listed, leaving 4.
		coupon("c5", "m9", 1, now + 30 * 24 * HOUR);
		MyCouponActivity coupons = fromMeTab(R.id.rl_my_coupon, MyCouponActivity.class);
		awaitList(coupons, "LISTMEMBERCOUPON");
		ListView lv = (ListView) coupons.findViewById(R.id.lv_main);
		assertEquals(4, lv.getAdapter().getCount());
		View first = row(coupons, 0);
		assertEquals("满100减10", text(first, R.id.tv_name));
		assertEquals("10.0", text(first, R.id.tv_price));
		// The validity period runs from the begin date to the expiry, with T replaced by a space.
		assertEquals("有效期：2024-01-01至" + time(now + 30 * 24 * HOUR).replace("T", " "), text(first, R.id.tv_indate));
		// The first row shows no badge; rows 1 to 3 show tips1, tips2 and tips3 in that order.
		assertEquals(View.GONE, first.findViewById(R.id.iv_status).getVisibility());
		int[] badges = { R.drawable.tips1, R.drawable.tips2, R.drawable.tips3 };
		for (int i = 1; i < 4; i++) {
			ImageView status = (ImageView) row(coupons, i).findViewById(R.id.iv_status);
			assertEquals(View.VISIBLE, status.getVisibility());
			assertEquals(badges[i - 1], shadowOf(status.getDrawable()).getCreatedFromResId());
		}
	}

	private static void coupon(String id, String memberId, int status, long expire) throws Exception {
		// FaceValue 10 is shown as 10.0.
		server.memberCoupons.put(id, new JSONObject().put("MemberCouponId", id).put("MemberId", memberId)
				.put("Status", status).put("Comment", "全场通用").put("BeginDate", "2024-01-01T00:00:00")
				.put("ExpireDate", time(expire)).put("Name", "满100减10").put("Type", 1).put("LowTotalPrice", 100)
				.put("FaceValue", 10));
	}

	// Rules: the tabs filter and highlight; an expired token leads to login; no coupons shows no data.
	@Test
	public void tabsFilterAndErrorsLeadToLogin() throws Exception {
		login();
		order("o2", 2, "m1", 118);
		order("o5", 5, "m1", 88);
		MyOrderActivity list = orderList(R.id.rl_order);
		// The current tab's button is disabled; switching enables the former tab and disables the
		// new one.
		assertFalse(list.findViewById(R.id.rl_all).isEnabled());
		list.findViewById(R.id.rl_done).performClick();
		await("LISTSALEORDER");
		until(() -> ((ListView) list.findViewById(R.id.lv_main)).getAdapter().getCount() == 1);
		assertFalse(list.findViewById(R.id.rl_done).isEnabled());
		assertTrue(list.findViewById(R.id.rl_all).isEnabled());
		// Only the chosen tab's underline is shown.
		assertEquals(View.VISIBLE, list.findViewById(R.id.v_done).getVisibility());
		assertEquals(View.GONE, list.findViewById(R.id.v_all).getVisibility());
		assertEquals(1, ((ListView) list.findViewById(R.id.lv_main)).getAdapter().getCount());
		assertEquals("实付款：￥88.0", text(row(list, 0), R.id.tv_payment));
		list.findViewById(R.id.rl_indevelopment).performClick();
		await("LISTSALEORDER");
		until(() -> list.findViewById(R.id.ll_nodata).getVisibility() == View.VISIBLE);

		MyCouponActivity coupons = fromMeTab(R.id.rl_my_coupon, MyCouponActivity.class);
		awaitList(coupons, "LISTMEMBERCOUPON");
		// The coupon map was cleared before the test, so the list shows no data.
		assertEquals(View.VISIBLE, coupons.findViewById(R.id.ll_nodata).getVisibility());

		// The server rejects this token; the screen then opens login and clears the stored token.
		MyApplication.getSharedUserInfo().edit().putString("token", "stale").commit();
		MyOrderActivity stale = Robolectric.buildActivity(MyOrderActivity.class).setup().get();
		await("LISTSALEORDER");
		until(() -> shadowOf(stale).peekNextStartedActivity() != null);
		assertEquals(LoginActivity.class.getName(), shadowOf(stale).getNextStartedActivity().getComponent()
				.getClassName());
		assertEquals("", MyApplication.getSharedUserInfo().getString("token", ""));
	}

	// Rules: under a day the countdown leaves out the days; an expired order shows none and is refused payment.
	@Test
	public void countdownAndExpiry() throws Exception {
		login();
		long now = System.currentTimeMillis();
		// Two hours ahead is under a day, so the countdown starts with hours: 1 hour 59 minutes.
		order("o2", 2, "m1", 118).put("ExpireTime", time(now + 2 * HOUR));
		// Expired an hour ago: no countdown, and a pay attempt is refused with a toast while the
		// status stays 2.
		order("o1", 2, "m1", 50).put("ExpireTime", time(now - HOUR));
		OrderDetailActivity soon = Robolectric.buildActivity(OrderDetailActivity.class,
				new Intent().putExtra("SaleOrderId", "o2")).setup().get();
		awaitOrder(soon);
		assertTrue(text(soon.getWindow().getDecorView(), R.id.tv_pay_desc).startsWith("剩余支付时间：1小时59分"));

		OrderDetailActivity late = Robolectric.buildActivity(OrderDetailActivity.class,
				new Intent().putExtra("SaleOrderId", "o1")).setup().get();
		awaitOrder(late);
		assertEquals(View.GONE, late.findViewById(R.id.rl_pay_desc).getVisibility());
		late.findViewById(R.id.tv_pay_now).performClick();
		popup(R.id.tv_pay).performClick();
		await("CREATEORDERALIPAY");
		awaitToast("订单已过期");
		assertEquals(2, server.orders.get("o1").getInt("Status"));
	}

	@Test
	public void rowSlidesOpenAndShrinks() {
		MyDeliveryAddressActivity a = Robolectric.buildActivity(MyDeliveryAddressActivity.class)
				.setup().get();
		// A list of its own with one fixed row, so the swipe can be measured apart from any
		// screen.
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
		shadowOf(Looper.getMainLooper()).idle();
		// The holder's width is how far an open row scrolls.
		int holder = row.findViewById(R.id.holder).getWidth();

		long t = SystemClock.uptimeMillis();
		// A left drag of 200 pixels over 30 ms along y = 5.
		touch(lv, t, MotionEvent.ACTION_DOWN, 300);
		touch(lv, t + 10, MotionEvent.ACTION_MOVE, 200);
		touch(lv, t + 20, MotionEvent.ACTION_MOVE, 100);
		touch(lv, t + 30, MotionEvent.ACTION_UP, 100);
		// Two seconds let the scroller finish; computeScroll then applies its final position.
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
		row.computeScroll();
		assertEquals(SwipeItemView.SLIDE_STATUS_ON, last[0]);
		assertEquals(holder, row.getScrollX());

		// The open row is held in this static field; shrink scrolls it back to 0.
		CustomSwipeListView.mFocusedItemView.shrink();
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
		row.computeScroll();
		assertEquals(0, row.getScrollX());

		// a drag that starts on a clickable view is taken from it and opens the row
		final boolean[] clicked = { false };
		// The row's content now takes clicks, yet the drag must still open the row and no click
		// may fire.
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
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
		row.computeScroll();
		assertEquals(holder, row.getScrollX());
		assertEquals(false, clicked[0]);
	}

	private static void touch(View v, long time, int action, float x) {
		// A single-pointer event at height 5, recycled once it has been dispatched.
		MotionEvent e = MotionEvent.obtain(time, time, action, x, 5, 0);
		v.dispatchTouchEvent(e);
		e.recycle();
	}
}

/*
 * Runs the shop's user journeys one screen at a time: each test builds an activity with the extras
 * its caller would send, clicks its views, and waits on asynchronous answers with the base class's
 * until, awaitText and awaitCall before asserting. Results are checked on screen, in the server
 * object's recorded calls and its stored addresses, orders and coupons, and in the local cart read
 * through DatabaseHelper. Some state outlives a single screen: MyApplication.templatelists after
 * making an album, and the static ShoppingCarActivity.SaleOrderId that later asserts use to find
 * the submitted order.
 */
package com.elreno.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Instrumentation;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.elreno.android.R;
import com.elreno.android.application.MyApplication;
import com.elreno.android.databaseHelper.DatabaseHelper;
import com.elreno.android.model.Goods;
import com.elreno.android.util.Utils;
import com.elreno.android.wxapi.WXPayEntryActivity;

import java.io.File;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

/** The shop's jobs, each from the screen the app opens, against the replacement server. */
public class ShopJobsTest extends ShopTestBase {

	/** Product list of set 1 as the home page's set row opens it; a tap opens the product. */
	@Test
	public void productListListsTheSetAndOpensAProduct() throws Exception {
		ProductList2Activity a = Robolectric.buildActivity(ProductList2Activity.class,
				new Intent().putExtra("ProductSetId", "1").putExtra("type", "照片书")).setup().get();
		ListView list = (ListView) a.findViewById(R.id.lv_main);
		// The adapter is only read once it exists, since the list is filled after the screen is
		// set up.
		until(() -> list.getAdapter() != null);
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("经典照片书", text(row(list, 0), R.id.tv_photo));
		assertEquals("精装硬壳，留住美好时光", text(row(list, 0), R.id.tv_info1));
		assertEquals(View.GONE, a.findViewById(R.id.ll_nodata).getVisibility());

		// Tapping the second row carries its ProductId "2" and its name to the detail screen, and
		// passes on the type the list was opened with.
		list.performItemClick(row(list, 1), 1, 1);
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(ProductDetailActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("2", next.getStringExtra("ProductId"));
		assertEquals("轻薄杂志册", next.getStringExtra("name"));
		assertEquals("照片书", next.getStringExtra("type"));
	}

	/** Product detail: photos, styles, sizes, pages; a size choice shows that spec's price, postage and cover. */
	@Test
	public void productDetailShowsEachChoicesPrice() throws Exception {
		ProductDetailActivity a = openProduct();
		assertEquals("￥89.0", text(a, R.id.tv_now_price));
		assertEquals("￥10.0", text(a, R.id.tv_freight));
		assertEquals("￥129.0", text(a, R.id.tv_old_price));
		assertEquals("经典照片书", text(a, R.id.tv_product_info));
		GridView sizes = (GridView) a.findViewById(R.id.gv_product_size);
		assertEquals(2, sizes.getAdapter().getCount());
		assertEquals(2, ((GridView) a.findViewById(R.id.gv_style)).getAdapter().getCount());
		GridView pages = (GridView) a.findViewById(R.id.gv_product_page);
		assertEquals("30", text(pages.getAdapter().getView(1, null, pages), R.id.tv_name));

		// Choosing the first size keeps the make-album button enabled; choosing the second
		// disables it until that spec's price of ¥69.0 arrives, and then freight reads ¥8.0 and
		// the button is enabled again.
		sizes.getAdapter().getView(0, null, sizes).findViewById(R.id.tv_name).performClick();
		assertTrue(a.findViewById(R.id.tv_make_album).isEnabled());
		sizes.getAdapter().getView(1, null, sizes).findViewById(R.id.tv_name).performClick();
		assertFalse(a.findViewById(R.id.tv_make_album).isEnabled());
		awaitText(a, R.id.tv_now_price, "￥69.0");
		assertEquals("￥8.0", text(a, R.id.tv_freight));
		assertTrue(a.findViewById(R.id.tv_make_album).isEnabled());

		a.findViewById(R.id.rl_product_detail).performClick();
		assertEquals(View.VISIBLE, a.findViewById(R.id.ll_product_detail).getVisibility());
	}

	/** Make album: template list, zip download and unzip with the app's own code, fonts, then the album picker. */
	@Test
	public void makeAlbumDownloadsTheTemplateAndItsFonts() throws Exception {
		final ProductDetailActivity a = openProduct();
		a.findViewById(R.id.tv_make_album).performClick();
		// The template is expected under the project folder as template/T1, holding its zip, the
		// unpacked config.xml and images, and the downloaded font.
		final File folder = new File(Utils.getProjectFolder() + "template/T1");
		final File font = new File(folder, "DejaVuSans.ttf");
		// A one-slot array keeps the started intent across polls, because getNextStartedActivity
		// removes it from the queue and a later poll would see null.
		final Intent[] next = new Intent[1];
		until(new Callable<Boolean>() {
			public Boolean call() {
				if (next[0] == null) {
					next[0] = shadowOf(a).getNextStartedActivity();
				}
				// Waiting as well for the font to pass 100000 bytes keeps the test from going on
				// while the font file is still short.
				return next[0] != null && font.length() > 100000;
			}
		});
		assertEquals(PhotoAlbumActivity.class.getName(), next[0].getComponent().getClassName());
		assertTrue(new File(folder, "config.xml").isFile());
		assertTrue(new File(folder, "images/band.png").isFile());
		assertTrue(new File(folder, "T1.zip").isFile());
		// Making the album leaves the chosen template and spec on MyApplication.templatelists and
		// stores 1 under key T1 in the shared user info.
		assertEquals("T1", MyApplication.templatelists.getTemplateId());
		assertEquals("11", MyApplication.templatelists.getProductSpecId());
		assertEquals(1, MyApplication.getSharedUserInfo().getInt("T1", 0));
		assertTrue(server.calls.contains("DOWNLOADFONT"));
	}

	/** Cart tab: the member's rows, count - / + saved, the total follows, checkout takes the selected rows. */
	@Test
	public void cartTabCountsAndChecksOutSelectedRows() throws Exception {
		login(0);
		// Only the first row counts toward the ¥89.00 total and the checkout list; the second,
		// built with zeros in its last two arguments, is left out of both.
		cartRow("g1", "11", 89, 1, 1, 1);
		cartRow("g2", "13", 69, 1, 0, 0);
		MainFourthActivity a = Robolectric.buildActivity(MainFourthActivity.class).setup().get();
		ListView list = (ListView) a.findViewById(R.id.lv_main);
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("￥89.00", text(a, R.id.tv_tatal_price));

		View first = row(list, 0);
		// Plus raises the count to 2, doubling the total to ¥178.00 and writing 2 to the local
		// cart; minus undoes both.
		first.findViewById(R.id.tv_plus).performClick();
		assertEquals("2", text(first, R.id.tv_count));
		assertEquals("￥178.00", text(a, R.id.tv_tatal_price));
		assertEquals(2, new DatabaseHelper().getShopCars(memberId).get(0).getCount());
		first.findViewById(R.id.tv_minus).performClick();
		assertEquals("￥89.00", text(a, R.id.tv_tatal_price));
		assertEquals(1, new DatabaseHelper().getShopCars(memberId).get(0).getCount());

		a.findViewById(R.id.tv_settle_account).performClick();
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(ShoppingCarActivity.class.getName(), next.getComponent().getClassName());
		List<?> data = (List<?>) next.getSerializableExtra("data");
		assertEquals(1, data.size());
		assertEquals("g1", ((Goods) data.get(0)).getGoodsId());
	}

	/** Delivery address: added from the empty cart, shown there as default, then edited from checkout. */
	@Test
	public void addressIsAddedFromTheCartAndEditedAtCheckout() throws Exception {
		login(0);
		MainFourthActivity cart = Robolectric.buildActivity(MainFourthActivity.class).setup().get();
		// With no stored address the cart shows its add icon, and tapping the address row opens
		// the add screen.
		awaitCall("LISTADDRESSBOOK");
		assertEquals(View.VISIBLE, cart.findViewById(R.id.iv_add).getVisibility());
		cart.findViewById(R.id.rl_address).performClick();
		Intent next = shadowOf(cart).getNextStartedActivity();
		assertEquals(AddAddressActivity.class.getName(), next.getComponent().getClassName());

		AddAddressActivity add = Robolectric.buildActivity(AddAddressActivity.class, next).setup().get();
		// The values fill the name, phone, province, city, county and address fields in that
		// order, so six must be given.
		fill(add, "张三", "13912345678", "广东省", "深圳市", "南山区", "科技园1号");
		add.findViewById(R.id.tv_right_btn).performClick();
		awaitCall("ADDADDRESSBOOK");
		until(add::isFinishing);
		JSONObject stored = null;
		// The stored address is found by matching MemberId among all the server's addresses, and
		// it is then checked to be marked default.
		for (JSONObject o : server.addresses.values()) {
			if (o.getString("MemberId").equals(memberId)) {
				stored = o;
			}
		}
		assertEquals("张三", stored.getString("LinkMan"));
		assertTrue(stored.getBoolean("IsDefaultAddress"));

		// A fresh cart screen is built so that it loads the new address, shown as the name, a
		// space, then province, city, county and street joined.
		cart = Robolectric.buildActivity(MainFourthActivity.class).setup().get();
		awaitText(cart, R.id.tv_address, "张三 广东省深圳市南山区科技园1号");

		ShoppingCarActivity checkout = checkout(cartRow("g1", "11", 89, 1, 1, 1));
		ListView addresses = (ListView) checkout.findViewById(R.id.lv_address);
		// The edit icon on the first address opens the add screen prefilled with it; saving sends
		// an update that changes the street on the same AddressBookId.
		row(addresses, 0).findViewById(R.id.iv_edit).performClick();
		next = shadowOf(checkout).getNextStartedActivity();
		AddAddressActivity edit = Robolectric.buildActivity(AddAddressActivity.class, next).setup().get();
		assertEquals("科技园1号", ((EditText) edit.findViewById(R.id.et_address)).getText().toString());
		((EditText) edit.findViewById(R.id.et_address)).setText("科技园2号");
		edit.findViewById(R.id.tv_right_btn).performClick();
		awaitCall("UPDATEADDRESSBOOK");
		assertEquals("科技园2号", server.addresses.get(stored.getString("AddressBookId")).getString("Address"));
	}

	/** Checkout: address, coupon, code and points recompute the amounts; submit creates the unpaid order. */
	@Test
	public void checkoutAppliesCouponCodeAndPointsAndCreatesTheOrder() throws Exception {
		JSONObject member = login(500);
		address("a1", "李四", true);
		address("a2", "王五", false);
		// The amounts trace as follows: 89 x 2 = 178 plus ¥10.00 freight gives ¥188.00, the first
		// coupon takes 10 to ¥178.00, code ODOP5 takes 5 more to ¥173.00 for ¥15.00 preferential
		// in all, and points take ¥5.00 to ¥168.00.
		ShoppingCarActivity a = checkout(cartRow("g1", "11", 89, 2, 1, 1));
		assertEquals("李四 广东省深圳市南山区科技园a1号", text(a, R.id.tv_address));
		a.findViewById(R.id.rl_address).performClick();
		// the other address costs the same: the shown amount is blanked so that its answer can be seen to come
		((TextView) a.findViewById(R.id.tv_amount)).setText("");
		row((ListView) a.findViewById(R.id.lv_address), 1).findViewById(R.id.rl_main).performClick();
		awaitText(a, R.id.tv_amount, "￥188.00");
		assertEquals("王五 广东省深圳市南山区科技园a2号", text(a, R.id.tv_address));
		assertEquals("2", text(a, R.id.tv_coupon_count));
		assertEquals("￥10.00", text(a, R.id.tv_freight_amount));

		ListView coupons = (ListView) a.findViewById(R.id.lv_coupon);
		row(coupons, 0).findViewById(R.id.rl_main).performClick();
		awaitText(a, R.id.tv_amount, "￥178.00");
		assertEquals("新人满50减10元", text(a, R.id.tv_detail));

		((EditText) a.findViewById(R.id.et_couponma)).setText("ODOP5");
		a.findViewById(R.id.iv_couponma).performClick();
		awaitText(a, R.id.tv_amount, "￥173.00");
		assertEquals("￥15.00", text(a, R.id.tv_preferential_amount));

		a.findViewById(R.id.iv_point).performClick();
		awaitText(a, R.id.tv_amount, "￥168.00");
		assertEquals("￥5.00", text(a, R.id.tv_point_amount));

		a.findViewById(R.id.tv_submit).performClick();
		until(() -> popup() != null);
		// The order is found through the static SaleOrderId; it is stored with status 2, the
		// discounted payment, the second address and two units of the product.
		JSONObject order = server.orders.get(ShoppingCarActivity.SaleOrderId);
		assertEquals(2, order.getInt("Status"));
		assertEquals(168.0, order.getDouble("ActualPayment"), 0.001);
		assertEquals("王五", order.getJSONObject("AddressBook").getString("LinkMan"));
		assertEquals("经典照片书", order.getJSONArray("OrderItems").getJSONObject(0).getString("Title"));
		assertEquals(2, order.getJSONArray("OrderItems").getJSONObject(0).getInt("Num"));
		// The member's 500 points are all spent on the ¥5.00 deduction, and the used coupon is
		// left with status 2.
		assertEquals(0, member.getInt("Points"));
		assertEquals(2, server.memberCoupons.get(order.getString("MemberCouponId")).getInt("Status"));
		View pop = popup().getContentView();
		assertEquals(a.getString(R.string.pay_amount) + "￥168.0", text(pop, R.id.tv_amount));
		assertTrue(text(pop, R.id.tv_time).contains("23"));
	}

	/** Coming back to the checkout reloads its coupons; the chosen coupon and code still count. */
	@Test
	public void checkoutKeepsCouponAndCodeWhenResumed() throws Exception {
		login(0);
		address("a1", "李四", true);
		ShoppingCarActivity a = checkout(cartRow("g1", "11", 89, 2, 1, 1));
		row((ListView) a.findViewById(R.id.lv_coupon), 0).findViewById(R.id.rl_main).performClick();
		awaitText(a, R.id.tv_amount, "￥178.00");
		((EditText) a.findViewById(R.id.et_couponma)).setText("ODOP5");
		a.findViewById(R.id.iv_couponma).performClick();
		awaitText(a, R.id.tv_amount, "￥173.00");
		((TextView) a.findViewById(R.id.tv_amount)).setText("");
		new Instrumentation().callActivityOnPause(a);
		new Instrumentation().callActivityOnResume(a);
		awaitText(a, R.id.tv_amount, "￥173.00");
		assertEquals("新人满50减10元", text(a, R.id.tv_detail));
	}

	/** Alipay: the stand-in answers unpaid, the order stays unpaid and the user is told. */
	@Test
	public void alipayLeavesTheOrderUnpaid() throws Exception {
		ShoppingCarActivity a = submittedOrder();
		popup().getContentView().findViewById(R.id.tv_pay).performClick();
		awaitCall("CREATEORDERALIPAY");
		// The order keeps status 2, no screen is started, and the member's local cart holds no
		// rows.
		awaitToast("支付取消");
		assertEquals(2, server.orders.get(ShoppingCarActivity.SaleOrderId).getInt("Status"));
		assertNull(shadowOf(a).getNextStartedActivity());
		assertEquals(0, new DatabaseHelper().getShopCars(memberId).size());
	}

	/** WeChat Pay: unpaid first (no success screen); once the order is paid the success screen shows it. */
	@Test
	public void wechatPayShowsSuccessOnlyForAPaidOrder() throws Exception {
		ShoppingCarActivity a = submittedOrder();
		View pop = popup().getContentView();
		pop.findViewById(R.id.rl_weixin).performClick();
		pop.findViewById(R.id.tv_pay).performClick();
		// peekNextStartedActivity leaves the intent queued while waiting, so the next line can
		// still take it.
		until(() -> shadowOf(a).peekNextStartedActivity() != null);
		Intent wx = shadowOf(a).getNextStartedActivity();
		assertEquals(WXPayEntryActivity.class.getName(), wx.getComponent().getClassName());

		WXPayEntryActivity entry = Robolectric.buildActivity(WXPayEntryActivity.class, wx).setup().get();
		// On this first notify the order still has status 2, so the cancel toast shows and no
		// success screen starts.
		awaitCall("RETURNPAYNOTIFY");
		assertEquals("支付取消", toast());
		assertNull(shadowOf(entry).getNextStartedActivity());
		assertEquals(2, server.orders.get(ShoppingCarActivity.SaleOrderId).getInt("Status"));

		// Setting status 3 on the server's order and rebuilding the entry screen from the same
		// intent makes the next notify open the success screen.
		server.orders.get(ShoppingCarActivity.SaleOrderId).put("Status", 3);
		WXPayEntryActivity again = Robolectric.buildActivity(WXPayEntryActivity.class, wx).setup().get();
		until(() -> shadowOf(again).peekNextStartedActivity() != null);
		Intent next = shadowOf(again).getNextStartedActivity();
		assertEquals(PaySuccessActivity.class.getName(), next.getComponent().getClassName());
		PaySuccessActivity done = Robolectric.buildActivity(PaySuccessActivity.class, next).setup().get();
		// The success screen shows the undiscounted ¥188.0 and the order's address, and one local
		// cart row is left with state 2.
		assertEquals("￥188.0", text(done, R.id.tv_pay_price));
		assertEquals("广东省深圳市南山区科技园a1号", text(done, R.id.tv_address));
		assertEquals(1, new DatabaseHelper().query("ODOP.db", "shop_car",
				Collections.<String, Object>singletonMap("state", 2), new String[] { "goodsId" }).getCount());
	}

	// --- helpers

	private ProductDetailActivity openProduct() throws Exception {
		ProductDetailActivity a = Robolectric.buildActivity(ProductDetailActivity.class,
				new Intent().putExtra("ProductId", "1").putExtra("name", "经典照片书").putExtra("type", "照片书"))
				.setup().get();
		// The price text is filled once the product details arrive, so its being non-empty marks
		// the screen as loaded.
		until(() -> !text(a, R.id.tv_now_price).isEmpty());
		return a;
	}

	/**
	 * Yields a submitted order for a logged-in member with one default address and two units of
	 * spec 11 at 89, returned once the payment popup is up.
	 */
	private ShoppingCarActivity submittedOrder() throws Exception {
		login(0);
		address("a1", "李四", true);
		ShoppingCarActivity a = checkout(cartRow("g1", "11", 89, 2, 1, 1));
		a.findViewById(R.id.tv_submit).performClick();
		until(() -> popup() != null);
		return a;
	}

	private static void fill(AddAddressActivity a, String... values) {
		int[] ids = { R.id.et_name, R.id.et_phone, R.id.et_province, R.id.et_city, R.id.et_county, R.id.et_address };
		for (int i = 0; i < ids.length; i++) {
			((EditText) a.findViewById(ids[i])).setText(values[i]);
		}
	}
}

package com.elreno.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.elreno.android.R;
import com.elreno.android.application.MyApplication;
import com.elreno.android.databaseHelper.DatabaseHelper;
import com.elreno.android.model.Goods;
import com.elreno.android.util.Utils;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** The rules the shop's jobs rest on: empty lists, template versions, cart selection and deletion, address, coupon, points and amount checks. */
public class ShopRulesTest extends ShopTestBase {

	@Test
	public void emptyProductSetShowsNoData() throws Exception {
		ProductList2Activity a = Robolectric.buildActivity(ProductList2Activity.class,
				new Intent().putExtra("ProductSetId", "3").putExtra("type", "相册")).setup().get();
		until(() -> a.findViewById(R.id.ll_nodata).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, a.findViewById(R.id.lv_main).getVisibility());
	}

	/** A template already downloaded at its version is reused; a newer VersionNumber replaces it. */
	@Test
	public void newerTemplateVersionReplacesTheOldDownload() throws Exception {
		File dir = new File(Utils.getProjectFolder() + "template/T1");
		File old = new File(dir, "old.txt");
		dir.mkdirs();
		old.createNewFile();
		new File(Utils.getProjectFolder() + "template/T1_v1.zip").createNewFile();
		MyApplication.getSharedUserInfo().edit().putInt("T1", 1).commit();

		makeAlbum();
		assertTrue(old.exists());
		assertFalse(new File(dir, "config.xml").exists());

		JSONObject template = server.catalogue.getJSONArray("templates").getJSONObject(0);
		template.put("VersionNumber", 2);
		try {
			makeAlbum();
		} finally {
			template.put("VersionNumber", 1);
		}
		assertFalse(old.exists());
		assertTrue(new File(dir, "config.xml").isFile());
		assertEquals(2, MyApplication.getSharedUserInfo().getInt("T1", 0));
	}

	/** An interrupted download left a broken archive at the saved version: the popup closes, and the next tap downloads it again. */
	@Test
	public void brokenTemplateArchiveIsDownloadedAgain() throws Exception {
		File zip = new File(Utils.getProjectFolder() + "template/T1_v1.zip");
		zip.getParentFile().mkdirs();
		Files.write(zip.toPath(), new byte[] { 20, 0, 9, 0, 8, 0 }); // the first bytes of the served archive
		MyApplication.getSharedUserInfo().edit().putInt("T1", 1).commit();
		ProductDetailActivity a = product();
		PopupWindow before = popup();
		a.findViewById(R.id.tv_make_album).performClick();
		until(() -> popup() != before && !popup().isShowing());
		assertTrue(a.findViewById(R.id.tv_make_album).isEnabled());
		assertNull(shadowOf(a).getNextStartedActivity());

		a.findViewById(R.id.tv_make_album).performClick();
		awaitAlbumPicker(a);
		assertTrue(new File(Utils.getProjectFolder() + "template/T1/config.xml").isFile());
	}

	/** Only edited and uploaded rows can be selected, one by one or all; nothing selected checks nothing out. */
	@Test
	public void cartSelectsOnlyEditedAndUploadedRows() throws Exception {
		login(0);
		cartRow("g1", "11", 89, 1, 1, 1);
		cartRow("g2", "13", 69, 1, 0, 0);
		cartRow("g3", "13", 69, 1, 1, 0);
		MainFourthActivity a = Robolectric.buildActivity(MainFourthActivity.class).setup().get();
		ListView list = (ListView) a.findViewById(R.id.lv_main);
		row(list, 1).findViewById(R.id.iv_select).performClick();
		assertEquals(a.getString(R.string.plz_finish_edit), toast());
		row(list, 2).findViewById(R.id.iv_select).performClick();
		assertEquals(a.getString(R.string.is_no_upload), toast());
		assertEquals("￥89.00", text(a, R.id.tv_tatal_price));
		View all = a.findViewById(R.id.rl_hasdata).findViewById(R.id.iv_select);

		all.performClick();
		assertEquals("￥89.00", text(a, R.id.tv_tatal_price));
		all.performClick();
		assertEquals("￥0.00", text(a, R.id.tv_tatal_price));
		a.findViewById(R.id.tv_settle_account).performClick();
		assertNull(shadowOf(a).getNextStartedActivity());
		row(list, 0).findViewById(R.id.iv_select).performClick();
		assertEquals(a.getString(R.string.settle_accounts) + "(1)", text(a, R.id.tv_settle_account));
	}

	/** − at 1 asks first (cancel keeps the row, delete removes it); a swiped row's delete removes it at once. */
	@Test
	public void cartDeletesAfterAskingOrBySwipe() throws Exception {
		login(0);
		cartRow("g1", "11", 89, 1, 1, 1);
		cartRow("g2", "13", 69, 1, 1, 1);
		MainFourthActivity a = Robolectric.buildActivity(MainFourthActivity.class).setup().get();
		ListView list = (ListView) a.findViewById(R.id.lv_main);
		row(list, 0).findViewById(R.id.tv_minus).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_textview_cancle).performClick();
		assertEquals(2, new DatabaseHelper().getShopCars(memberId).size());
		row(list, 0).findViewById(R.id.tv_minus).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_textview_ok).performClick();
		assertEquals(1, new DatabaseHelper().getShopCars(memberId).size());
		assertEquals("￥69.00", text(a, R.id.tv_tatal_price));

		row(list, 0).findViewById(R.id.holder).performClick();
		assertEquals(0, new DatabaseHelper().getShopCars(memberId).size());
		assertEquals(View.VISIBLE, a.findViewById(R.id.ll_nodata).getVisibility());
	}

	@Test
	public void cartWithoutLoginOpensLogin() {
		MainFourthActivity a = Robolectric.buildActivity(MainFourthActivity.class).setup().get();
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(next.getBooleanExtra("isfromshop", false));
	}

	/** The screen refuses an incomplete address; the server refuses a wrong mobile number and stores nothing. */
	@Test
	public void addressMustBeCompleteWithAMobileNumber() throws Exception {
		login(0);
		AddAddressActivity a = Robolectric.buildActivity(AddAddressActivity.class).setup().get();
		((EditText) a.findViewById(R.id.et_name)).setText("王五");
		a.findViewById(R.id.tv_right_btn).performClick();
		assertEquals(a.getString(R.string.address_not_complete), toast());
		assertTrue(server.calls.isEmpty());

		int[] ids = { R.id.et_phone, R.id.et_province, R.id.et_city, R.id.et_county, R.id.et_address };
		String[] values = { "12345", "北京市", "北京市", "朝阳区", "建国路1号" };
		for (int i = 0; i < ids.length; i++) {
			((EditText) a.findViewById(ids[i])).setText(values[i]);
		}
		a.findViewById(R.id.tv_right_btn).performClick();
		awaitToast("手机号格式不正确");
		assertFalse(a.isFinishing());
		for (JSONObject o : server.addresses.values()) {
			assertFalse(o.getString("MemberId").equals(memberId));
		}
	}

	/** Checkout refuses: no points, a coupon the goods don't reach, an unknown code, submitting without an address. */
	@Test
	public void checkoutRefusesWhatTheMemberCannotUse() throws Exception {
		login(0);
		ShoppingCarActivity a = checkout(cartRow("g1", "11", 89, 1, 1, 1));
		a.findViewById(R.id.iv_point).performClick();
		assertEquals("积分不足", toast());

		row((ListView) a.findViewById(R.id.lv_coupon), 1).findViewById(R.id.rl_main).performClick();
		assertEquals("该优惠券不可使用", toast());

		server.calls.clear();
		((EditText) a.findViewById(R.id.et_couponma)).setText("NOPE");
		a.findViewById(R.id.iv_couponma).performClick();
		awaitToast("优惠码无效");
		assertFalse(server.calls.contains("CALCULATIONAMOUNT"));

		a.findViewById(R.id.tv_submit).performClick();
		assertEquals(a.getString(R.string.add_address_plz), toast());
		assertFalse(server.calls.contains("CREATESALEORDER"));
	}

	/** One parcel's postage for several goods; points pay at most what is left and are taken when the order is made. */
	@Test
	public void amountsTakeOneParcelAndPointsUpToThePayable() throws Exception {
		JSONObject member = login(100000);
		address("a1", "赵六", true);
		ShoppingCarActivity a = checkout(cartRow("g1", "11", 89, 1, 1, 1), cartRow("g2", "21", 39, 2, 1, 1));
		assertEquals("￥167.00", text(a, R.id.tv_product_amount));
		assertEquals("￥10.00", text(a, R.id.tv_freight_amount));
		assertEquals("￥177.00", text(a, R.id.tv_amount));

		a.findViewById(R.id.iv_point).performClick();
		awaitText(a, R.id.tv_amount, "￥0.00");
		assertEquals("￥177.00", text(a, R.id.tv_point_amount));
		a.findViewById(R.id.tv_submit).performClick();
		until(() -> popup() != null);
		assertEquals(100000 - 17700, member.getInt("Points"));
		assertEquals(0.0, server.orders.get(ShoppingCarActivity.SaleOrderId).getDouble("ActualPayment"), 0.001);
	}

	/** An order no longer waiting for payment can't be paid again; a used code is refused. */
	@Test
	public void paidOrderAndUsedCodeAreRefused() throws Exception {
		login(0);
		address("a1", "赵六", true);
		ShoppingCarActivity a = checkout(cartRow("g1", "11", 89, 1, 1, 1));
		((EditText) a.findViewById(R.id.et_couponma)).setText("ODOP5");
		a.findViewById(R.id.tv_submit).performClick();
		until(() -> popup() != null);
		assertEquals(94.0, server.orders.get(ShoppingCarActivity.SaleOrderId).getDouble("ActualPayment"), 0.001);
		server.orders.get(ShoppingCarActivity.SaleOrderId).put("Status", 3);
		popup().getContentView().findViewById(R.id.tv_pay).performClick();
		awaitToast("订单不是待支付状态");

		a.findViewById(R.id.iv_couponma).performClick();
		awaitToast("优惠码已使用");
	}

	// --- helpers

	/** Product 1, "make album", until the album picker is opened. */
	private void makeAlbum() throws Exception {
		ProductDetailActivity a = product();
		a.findViewById(R.id.tv_make_album).performClick();
		awaitAlbumPicker(a);
	}

	/** Product 1's detail, once it shows its price. */
	private static ProductDetailActivity product() throws Exception {
		ProductDetailActivity a = Robolectric.buildActivity(ProductDetailActivity.class,
				new Intent().putExtra("ProductId", "1").putExtra("name", "经典照片书")).setup().get();
		until(() -> !text(a, R.id.tv_now_price).isEmpty());
		return a;
	}

	/** Runs the app until the detail has opened the album picker. */
	private static void awaitAlbumPicker(final ProductDetailActivity a) throws Exception {
		until(new Callable<Boolean>() {
			public Boolean call() {
				Intent next = shadowOf(a).getNextStartedActivity();
				return next != null && next.getComponent().getClassName().equals(PhotoAlbumActivity.class.getName());
			}
		});
	}
}

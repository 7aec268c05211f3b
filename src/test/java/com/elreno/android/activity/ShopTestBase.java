package com.elreno.android.activity;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.elreno.android.application.MyApplication;
import com.elreno.android.databaseHelper.DatabaseHelper;
import com.elreno.android.model.Goods;
import com.elreno.host.AppTestBase;

import java.util.ArrayList;
import java.util.UUID;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** What the shop tests share: a logged-in member, cart rows in the app's database, waiting and reading views. */
public abstract class ShopTestBase extends AppTestBase {

	protected String memberId;

	/** A member on the server with these points, logged in as LoginActivity stores it. */
	protected JSONObject login(int points) throws Exception {
		memberId = "m" + UUID.randomUUID().toString().substring(0, 8);
		JSONObject member = new JSONObject().put("MemberId", memberId).put("Points", points);
		server.members.put(memberId, member);
		MyApplication.getSharedUserInfo().edit().putString("token", server.newToken(memberId))
				.putString("MemberId", memberId).commit();
		return member;
	}

	/** Saves an address on the server as ADDADDRESSBOOK does for the member. */
	protected void address(String id, String linkMan, boolean isDefault) throws Exception {
		server.addresses.put(id, new JSONObject().put("AddressBookId", id).put("MemberId", memberId)
				.put("LinkMan", linkMan).put("Mobile", "13800138000").put("Province", "广东省").put("City", "深圳市")
				.put("County", "南山区").put("Address", "科技园" + id + "号").put("IsDefaultAddress", isDefault));
	}

	/** A cart row as the template editor saves it (shop_car, state 0). */
	protected Goods cartRow(String goodsId, String specId, double price, int count, int progress, int isUpLoad) {
		Goods g = new Goods();
		g.setGoodsId(goodsId);
		g.setAlbumId("album-" + goodsId);
		g.setMemberId(memberId);
		g.setName("经典照片书");
		g.setImage(server.fileUrl("shop/product1.png"));
		g.setPrice(price);
		g.setCount(count);
		g.setProductSpecId(specId);
		g.setPageSize(20);
		g.setProgress(progress);
		g.setIsUpLoad(isUpLoad);
		DatabaseHelper db = new DatabaseHelper();
		db.createTableByObject("ODOP.db", "shop_car", new Goods());
		db.addShopCar(g);
		return g;
	}

	/** Runs the main looper until done (asked once per round) says so; fails after 10 s. */
	protected ShoppingCarActivity checkout(Goods... rows) throws Exception {
		ArrayList<Goods> goods = new ArrayList<Goods>();
		for (Goods g : rows) {
			g.setSelected(1);
			goods.add(g);
		}
		server.calls.clear();
		ShoppingCarActivity a = Robolectric.buildActivity(ShoppingCarActivity.class,
				new Intent().putExtra("data", goods)).setup().get();
		awaitCall("CALCULATIONAMOUNT");
		return a;
	}


	protected static void until(Callable<Boolean> done) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		boolean ok;
		while (!(ok = done.call()) && System.currentTimeMillis() < end) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		if (!ok) {
			throw new AssertionError("waited 10 s in vain");
		}
		for (int i = 0; i < 10; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** Waits until the server has answered the named call. */
	protected static void awaitCall(final String name) throws Exception {
		until(new Callable<Boolean>() {
			public Boolean call() {
				return server.calls.contains(name);
			}
		});
	}

	/** A row of a list as its adapter makes it. */
	protected static View row(ListView list, int position) {
		return list.getAdapter().getView(position, null, list);
	}

	protected static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	protected static String text(android.app.Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	/** The text of the latest toast, the app's own (a TextView) or a plain one. */
	protected static String toast() {
		if (ShadowToast.getLatestToast() == null) {
			return null;
		}
		View v = ShadowToast.getLatestToast().getView();
		return v instanceof TextView ? ((TextView) v).getText().toString() : ShadowToast.getTextOfLatestToast();
	}
}

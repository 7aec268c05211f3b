package com.elreno.android.activity;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.elreno.android.R;
import com.elreno.android.application.MyApplication;
import com.elreno.android.databaseHelper.DatabaseHelper;
import com.elreno.android.model.Goods;
import com.elreno.host.AppTestBase;

import java.util.ArrayList;
import java.util.UUID;

import org.json.JSONObject;
import org.robolectric.Robolectric;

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

	/** Opens the checkout with these cart rows selected, once it shows the addresses and the amount the server answered. */
	protected ShoppingCarActivity checkout(Goods... rows) throws Exception {
		ArrayList<Goods> goods = new ArrayList<Goods>();
		for (Goods g : rows) {
			g.setSelected(1);
			goods.add(g);
		}
		ShoppingCarActivity a = Robolectric.buildActivity(ShoppingCarActivity.class,
				new Intent().putExtra("data", goods)).setup().get();
		until(() -> !text(a, R.id.tv_amount).equals("￥0.00") && (a.findViewById(R.id.ll_has_data).getVisibility() == View.VISIBLE
				|| !a.findViewById(R.id.rl_address).isEnabled()));
		return a;
	}

	/** Waits until the server has answered the named call. */
	protected static void awaitCall(String name) throws Exception {
		until(() -> server.calls.contains(name));
	}

	/** Runs the app until the view shows text, which the server's answer sets. */
	protected static void awaitText(android.app.Activity a, int id, String text) throws Exception {
		until(() -> text.equals(text(a, id)));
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
}

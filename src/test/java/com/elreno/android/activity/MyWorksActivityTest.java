package com.elreno.android.activity;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListView;

import com.elreno.android.R;
import com.elreno.android.application.MyApplication;
import com.elreno.android.databaseHelper.DatabaseHelper;
import com.elreno.android.model.Goods;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** My Works opens and lists the member's saved works (shop_car rows with state 3). */
@RunWith(RobolectricTestRunner.class)
public class MyWorksActivityTest {

	@Test
	public void opensEmpty() {
		MyWorksActivity a = Robolectric.buildActivity(MyWorksActivity.class).setup().get();
		assertEquals(View.VISIBLE, a.findViewById(R.id.ll_nodata).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.lv_main).getVisibility());
	}

	@Test
	public void listsSavedWork() {
		MyApplication.getSharedUserInfo().edit().putString("MemberId", "m1").commit();
		DatabaseHelper db = new DatabaseHelper();
		db.createTableByObject("ODOP.db", "shop_car", new Goods());
		Goods g = new Goods();
		g.setAlbumId("a1");
		g.setGoodsId("g1");
		g.setMemberId("m1");
		g.setState(3);
		g.setWorkName("旅行");
		g.setAlbumType("照片书");
		g.setPageSize(20);
		g.setImage("http://127.0.0.1:9/none.png");
		db.addShopCar(g);

		MyWorksActivity a = Robolectric.buildActivity(MyWorksActivity.class).setup().get();
		ListView lv = (ListView) a.findViewById(R.id.lv_main);
		assertEquals(View.VISIBLE, lv.getVisibility());
		assertEquals(1, lv.getAdapter().getCount());
		assertEquals(View.GONE, a.findViewById(R.id.ll_nodata).getVisibility());
	}
}

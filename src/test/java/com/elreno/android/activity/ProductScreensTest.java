package com.elreno.android.activity;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.elreno.android.Constants;
import com.elreno.android.R;
import com.elreno.android.application.MyApplication;
import com.elreno.android.model.Goods;

import java.io.IOException;
import java.net.ServerSocket;
import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Product list, product detail and order confirmation open: layout inflated, onCreate and
 * onResume run. The app points at a closed loopback port, so its requests fail locally.
 */
@RunWith(RobolectricTestRunner.class)
public class ProductScreensTest {

	@Before
	public void pointAtLoopback() throws IOException {
		ServerSocket socket = new ServerSocket(0);
		String path = "http://127.0.0.1:" + socket.getLocalPort() + "/api/";
		socket.close();
		MyApplication.getSharedServerInfo().edit().putString("severpath", path).commit();
		MyApplication.SERVERPATH = path;
		Constants.init(path);
	}

	@Test
	public void productListOpens() {
		Intent intent = new Intent().putExtra("ProductSetId", "1").putExtra("type", "照片书");
		ProductList2Activity activity = Robolectric
				.buildActivity(ProductList2Activity.class, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		assertNotNull(activity.findViewById(R.id.lv_main));
	}

	@Test
	public void productDetailOpens() {
		Intent intent = new Intent().putExtra("ProductId", "1").putExtra("name", "照片书");
		ProductDetailActivity activity = Robolectric
				.buildActivity(ProductDetailActivity.class, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		assertNotNull(activity.findViewById(R.id.gv_product_size));
	}

	@Test
	public void orderConfirmationOpens() {
		MyApplication.getSharedUserInfo().edit().putString("token", "t").commit();
		ArrayList<Goods> goods = new ArrayList<Goods>();
		Goods g = new Goods();
		g.setName("照片书");
		g.setImage("http://127.0.0.1:1/cover.jpg");
		g.setPrice(10);
		g.setCount(2);
		g.setSelected(1);
		g.setProductSpecId("1");
		g.setAlbumId("a1");
		goods.add(g);
		Intent intent = new Intent().putExtra("data", goods);
		ShoppingCarActivity activity = Robolectric
				.buildActivity(ShoppingCarActivity.class, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		assertNotNull(activity.findViewById(R.id.lv_main));
	}
}

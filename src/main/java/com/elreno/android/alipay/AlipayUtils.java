package com.elreno.android.alipay;

import android.app.Activity;
import android.content.Intent;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.elreno.android.activity.PaySuccessActivity;
import com.elreno.android.activity.ShoppingCarActivity;
import com.elreno.android.application.MyApplication;
import com.elreno.android.databaseHelper.DatabaseHelper;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Starts an Alipay payment for a pay id the server created and signed, and handles its result.
 */
public class AlipayUtils {

	private static final String PARTNER = "YOUR_ALIPAY_PARTNER";
	private static final String SELLER = "YOUR_ALIPAY_SELLER";

	/**
	 * @param price     total fee in yuan
	 * @param payId     the server's pay id, sent as out_trade_no
	 * @param sign      the server's RSA signature of the order
	 * @param returnUrl the server's notify url
	 */
	public static void pay(final Activity activity, String price, String payId, String sign,
			String returnUrl) {
		String orderInfo = "partner=\"" + PARTNER + "\"" + "&seller_id=\"" + SELLER + "\""
				+ "&out_trade_no=\"" + payId + "\"" + "&subject=\"照片书\"" + "&body=\"照片书订单\""
				+ "&total_fee=\"" + price + "\"" + "&notify_url=\"" + returnUrl + "\""
				+ "&service=\"mobile.securitypay.pay\"" + "&payment_type=\"1\""
				+ "&_input_charset=\"utf-8\"" + "&it_b_pay=\"30m\"";
		try {
			sign = URLEncoder.encode(sign, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		final String payInfo = orderInfo + "&sign=\"" + sign + "\"&sign_type=\"RSA\"";
		new Thread(new Runnable() {
			@Override
			public void run() {
				PayTask alipay = new PayTask(activity);
				final String result = alipay.pay(payInfo, true);
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						onResult(activity, getValue(result, "resultStatus"));
					}
				});
			}
		}).start();
	}

	/**
	 * 9000 paid, 8000 being confirmed, 6001 cancelled by the user, anything else failed.
	 */
	private static void onResult(Activity activity, String resultStatus) {
		if ("9000".equals(resultStatus)) {
			Toast.makeText(activity, "支付成功", Toast.LENGTH_SHORT).show();
			DatabaseHelper databaseHelper = new DatabaseHelper();
			if (ShoppingCarActivity.shopCarIds != null) {
				for (int i = 0; i < ShoppingCarActivity.shopCarIds.size(); i++) {
					databaseHelper.updateShopCarStatePay(ShoppingCarActivity.shopCarIds.get(i),
							MyApplication.getSharedUserInfo().getString("MemberId", ""));
				}
			}
			activity.startActivity(new Intent(activity, PaySuccessActivity.class));
		} else if ("8000".equals(resultStatus)) {
			Toast.makeText(activity, "支付结果确认中", Toast.LENGTH_SHORT).show();
		} else if ("6001".equals(resultStatus)) {
			Toast.makeText(activity, "支付取消", Toast.LENGTH_SHORT).show();
		} else {
			Toast.makeText(activity, "支付失败", Toast.LENGTH_SHORT).show();
		}
	}

	/** Reads key={value} out of the SDK's result string. */
	private static String getValue(String result, String key) {
		String prefix = key + "={";
		int start = result.indexOf(prefix) + prefix.length();
		return result.substring(start, result.indexOf("}", start));
	}
}

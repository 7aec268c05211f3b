package com.elreno.android.wxpay;

import android.app.Activity;

import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * Sends a WeChat pay request built from the server's prepay reply. The result comes back in
 * wxapi.WXPayEntryActivity.
 */
public class WXpayUtils {

	private static final String APP_ID = "YOUR_WX_APP_ID";

	public static void pay(Activity activity, String prepayId, String partnerId, String pkg,
			String nonceStr, String timeStamp, String sign) {
		IWXAPI api = WXAPIFactory.createWXAPI(activity, APP_ID);
		api.registerApp(APP_ID);
		PayReq req = new PayReq();
		req.appId = APP_ID;
		req.partnerId = partnerId;
		req.prepayId = prepayId;
		req.packageValue = pkg;
		req.nonceStr = nonceStr;
		req.timeStamp = timeStamp;
		req.sign = sign;
		api.sendReq(req);
	}
}

// Stand-in for the WeChat SDK's WXAPIFactory. WeChat Pay is a billing service that is not
// reachable here, so the WeChat this handle talks to never pays: a pay request (PayReq) is
// answered "cancelled by the user" (errCode -2), delivered the way WeChat delivers it, by
// opening the app's <package>.wxapi.WXPayEntryActivity, whose handleIntent hands it to onResp.
package com.tencent.mm.sdk.openapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.modelpay.PayResp;

public class WXAPIFactory {

	private static final String EXTRA_TYPE = "wx_resp_type";
	private static final String EXTRA_ERRCODE = "wx_resp_errcode";

	public static IWXAPI createWXAPI(final Context context, String appId) {
		return new IWXAPI() {

			@Override
			public boolean registerApp(String id) {
				return true;
			}

			@Override
			public boolean isWXAppInstalled() {
				return true;
			}

			@Override
			public boolean sendReq(BaseReq req) {
				if (!(req instanceof PayReq)) {
					return false;
				}
				Intent intent = new Intent();
				intent.setClassName(context, context.getPackageName() + ".wxapi.WXPayEntryActivity");
				intent.putExtra(EXTRA_TYPE, req.getType());
				intent.putExtra(EXTRA_ERRCODE, -2);
				if (!(context instanceof Activity)) {
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				}
				context.startActivity(intent);
				return true;
			}

			@Override
			public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
				if (intent.getIntExtra(EXTRA_TYPE, 0) != 5) {
					return false;
				}
				BaseResp resp = new PayResp();
				resp.errCode = intent.getIntExtra(EXTRA_ERRCODE, -2);
				handler.onResp(resp);
				return true;
			}
		};
	}
}

/*
 * Stand-in for the Alipay mobile payment SDK (com.alipay.sdk.app.PayTask), which is a billing
 * service and is not served here. It takes no money and always answers as if the user left the
 * Alipay screen without paying: resultStatus 6001 (user cancelled).
 */
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

	public PayTask(Activity activity) {
	}

	/** Blocks like the real SDK and returns its result string; here always "unpaid, cancelled". */
	public String pay(String payInfo, boolean isShowPayLoading) {
		return "resultStatus={6001};memo={用户中途取消};result={}";
	}
}

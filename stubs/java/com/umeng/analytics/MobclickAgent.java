// Stand-in for the Umeng analytics SDK's MobclickAgent: the app reports page visits through it;
// here nothing is collected or sent, so both calls do nothing.
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}
}

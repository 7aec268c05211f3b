// Stand-in for the Umeng social SDK's WXCallbackActivity, the screen WeChat returns to after a
// sign-in or share. The stand-ins answer without WeChat, so nothing comes back: it just closes.
package com.umeng.socialize.weixin.view;

import android.app.Activity;
import android.os.Bundle;

public class WXCallbackActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		finish();
	}
}

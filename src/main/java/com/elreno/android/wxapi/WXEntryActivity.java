/*
 * Subclass of the Umeng WeChat callback activity that adds nothing of its own.
 */
package com.elreno.android.wxapi;

import com.umeng.socialize.weixin.view.WXCallbackActivity;

public class WXEntryActivity extends WXCallbackActivity {

}

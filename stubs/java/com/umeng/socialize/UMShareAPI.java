// Stand-in for the Umeng social SDK's UMShareAPI: third-party sign-in. There is no WeChat, QQ or
// Weibo app here, so sign-in succeeds at once and the profile is a local one for that platform,
// with the fields the platform gives (openid/unionid, uid for Weibo, screen_name, gender,
// profile_image_url).
package com.umeng.socialize;

import java.util.HashMap;
import java.util.Map;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.umeng.socialize.bean.SHARE_MEDIA;

public class UMShareAPI {

	public static UMShareAPI get(Context context) {
		return new UMShareAPI();
	}

	public void doOauthVerify(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
		Map<String, String> data = new HashMap<String, String>();
		data.put("uid", localId(platform));
		data.put("access_token", "token-" + localId(platform));
		listener.onComplete(platform, 0, data);
	}

	public void getPlatformInfo(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
		String id = localId(platform);
		Map<String, String> data = new HashMap<String, String>();
		data.put("openid", id);
		data.put("uid", id);
		if (platform == SHARE_MEDIA.WEIXIN) {
			data.put("unionid", "union-" + id);
		}
		data.put("screen_name", platform == SHARE_MEDIA.QQ ? "QQ用户" : platform == SHARE_MEDIA.SINA ? "微博用户" : "微信用户");
		data.put("gender", "男");
		data.put("profile_image_url", "");
		listener.onComplete(platform, 2, data);
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	private String localId(SHARE_MEDIA platform) {
		return "local-" + platform.name().toLowerCase();
	}
}

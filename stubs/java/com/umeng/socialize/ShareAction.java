// Stand-in for the Umeng social SDK's ShareAction: collects what is shared and, as there is no
// platform app here, reports the share as done to its listener.
package com.umeng.socialize;

import android.app.Activity;
import android.util.Log;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

public class ShareAction {

	private Activity activity;
	private SHARE_MEDIA platform;
	private String title;
	private String text;
	private String targetUrl;
	private UMImage media;
	private UMShareListener listener;

	public ShareAction(Activity activity) {
		this.activity = activity;
	}

	public ShareAction setPlatform(SHARE_MEDIA platform) {
		this.platform = platform;
		return this;
	}

	public ShareAction withTitle(String title) {
		this.title = title;
		return this;
	}

	public ShareAction withText(String text) {
		this.text = text;
		return this;
	}

	public ShareAction withTargetUrl(String targetUrl) {
		this.targetUrl = targetUrl;
		return this;
	}

	public ShareAction withMedia(UMImage media) {
		this.media = media;
		return this;
	}

	public ShareAction setCallback(UMShareListener listener) {
		this.listener = listener;
		return this;
	}

	public void share() {
		Log.i("ShareAction", platform + " " + title + " " + text + " " + targetUrl);
		if (listener != null) {
			listener.onResult(platform);
		}
	}
}

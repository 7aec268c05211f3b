// Stand-in for the Umeng social SDK's UMImage: the picture attached to a share, a drawable or a URL.
package com.umeng.socialize.media;

import android.content.Context;

public class UMImage {

	private int resId;
	private String url;

	public UMImage(Context context, int resId) {
		this.resId = resId;
	}

	public UMImage(Context context, String url) {
		this.url = url;
	}

}

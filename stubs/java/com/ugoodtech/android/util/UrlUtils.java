/*
 * Stand-in for the unpublished ugoodtech util (com.ugoodtech.android.util.UrlUtils), written from
 * its callers in the app: turns parameters into a URL-encoded (UTF-8) query string.
 */
package com.ugoodtech.android.util;

import com.ugoodtech.android.http.ExtendNameValuePair;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class UrlUtils {

	public static String encodeParameters(ExtendNameValuePair[] pairs) {
		StringBuilder sb = new StringBuilder();
		try {
			for (int i = 0; i < pairs.length; i++) {
				if (i > 0)
					sb.append('&');
				sb.append(URLEncoder.encode(pairs[i].getName(), "UTF-8")).append('=')
						.append(URLEncoder.encode(pairs[i].getValue(), "UTF-8"));
			}
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
		return sb.toString();
	}
}

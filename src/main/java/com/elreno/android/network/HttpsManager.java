package com.elreno.android.network;

import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.PoolingClientConnectionManager;

/**
 * One HttpClient (http and https) for the whole app; all requests share its cookie store.
 */
public class HttpsManager {

	private static HttpClient httpClient;

	public static synchronized HttpClient getHttpsClient() {
		if (httpClient == null) {
			PoolingClientConnectionManager manager = new PoolingClientConnectionManager();
			manager.setMaxTotal(20);
			manager.setDefaultMaxPerRoute(10);
			httpClient = new DefaultHttpClient(manager);
		}
		return httpClient;
	}
}

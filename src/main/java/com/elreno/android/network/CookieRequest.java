/*
 * Extends Volley's JSON object request only to add two headers when the request is sent; body,
 * parsing and delivery are left to the base class. The serial comes from the six-argument
 * constructor and the cookie from setCookie. Either header is left out while its value is null.
 */
package com.elreno.android.network;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * A Volley JSON request that also sends the app's serial ("X-Auth-App") and a session cookie.
 */
public class CookieRequest extends JsonObjectRequest {

	private String appSN;
	private String cookie;

	/**
	 * Without appSN, the X-Auth-App header is never added.
	 */
	public CookieRequest(int method, String url, JSONObject jsonRequest,
			Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
		super(method, url, jsonRequest, listener, errorListener);
	}

	public CookieRequest(int method, String url, JSONObject jsonRequest,
			Response.Listener<JSONObject> listener, Response.ErrorListener errorListener, String appSN) {
		super(method, url, jsonRequest, listener, errorListener);
		this.appSN = appSN;
	}

	/**
	 * Call this before the queue sends the request, because getHeaders reads the value at send
	 * time.
	 */
	public void setCookie(String cookie) {
		this.cookie = cookie;
	}

	@Override
	public Map<String, String> getHeaders() throws AuthFailureError {
		// The base headers are copied into a new map because the base class may return an
		// unmodifiable one.
		Map<String, String> headers = new HashMap<String, String>(super.getHeaders());
		if (appSN != null)
			headers.put("X-Auth-App", appSN);
		if (cookie != null)
			headers.put("Cookie", cookie);
		return headers;
	}
}

/*
 * Sends a form POST through Volley and turns the reply bytes into a JSONObject. Volley calls
 * getParams to build the form-encoded body, then parseNetworkResponse on a worker thread. It then
 * hands the parsed object to deliverResponse, which passes it to the listener given to the
 * constructor.
 */
package com.elreno.android.network;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.UnsupportedEncodingException;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A Volley POST of form parameters whose reply is a JSON object.
 */
public class JsonObjectPostRequest extends Request<JSONObject> {

	private Response.Listener<JSONObject> listener;
	private Map<String, String> params;

	public JsonObjectPostRequest(String url, Response.Listener<JSONObject> listener,
			Response.ErrorListener errorListener, Map<String, String> params) {
		super(Method.POST, url, errorListener);
		this.listener = listener;
		this.params = params;
	}

	@Override
	protected Map<String, String> getParams() {
		// The map is returned as given; a null map makes Volley send no body.
		return params;
	}

	@Override
	protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
		try {
			// The charset comes from the Content-Type header, and Volley's default is used when
			// none is named.
			String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
			return Response.success(new JSONObject(json), HttpHeaderParser.parseCacheHeaders(response));
		} catch (UnsupportedEncodingException e) {
			// Both failure kinds become a ParseError, which Volley sends to the error listener
			// instead of deliverResponse.
			return Response.error(new ParseError(e));
		} catch (JSONException e) {
			return Response.error(new ParseError(e));
		}
	}

	@Override
	protected void deliverResponse(JSONObject response) {
		listener.onResponse(response);
	}
}

/*
 * Stand-in for the unpublished ugoodtech http helper (com.ugoodtech.android.http.ExtendNameValuePair),
 * written from its callers in the app: a query parameter name and value.
 */
package com.ugoodtech.android.http;

public class ExtendNameValuePair {
	private final String name;
	private final String value;

	public ExtendNameValuePair(String name, String value) {
		this.name = name;
		this.value = value;
	}

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}
}

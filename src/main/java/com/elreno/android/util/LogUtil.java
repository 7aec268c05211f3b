package com.elreno.android.util;

public class LogUtil {

	/** Log tag for a class: its simple name, cut to the 23 characters Android allows. */
	public static String makeLogTag(Class<?> cls) {
		String tag = cls.getSimpleName();
		return tag.length() > 23 ? tag.substring(0, 23) : tag;
	}
}

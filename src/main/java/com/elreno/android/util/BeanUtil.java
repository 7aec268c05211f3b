/*
 * Uses reflection on the bean's runtime class only, so inherited fields are not included.
 * getFiledName and beanToMap both go through getFields, so they see the same fields.
 */
package com.elreno.android.util;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads a bean's own instance fields (static ones left out), in declaration order.
 */
public class BeanUtil {

	private static List<Field> getFields(Object bean) {
		List<Field> fields = new ArrayList<Field>();
		for (Field field : bean.getClass().getDeclaredFields()) {
			// Synthetic fields, such as an inner class's outer reference, are skipped, and
			// setAccessible lets private fields be read. For UserInfo this leaves out
			// serialVersionUID.
			if (!Modifier.isStatic(field.getModifiers()) && !field.isSynthetic()) {
				field.setAccessible(true);
				fields.add(field);
			}
		}
		return fields;
	}

	public static String[] getFiledName(Object bean) {
		List<Field> fields = getFields(bean);
		String[] names = new String[fields.size()];
		for (int i = 0; i < names.length; i++) {
			names[i] = fields.get(i).getName();
		}
		return names;
	}

	public static Map<String, Object> beanToMap(Object bean) {
		Map<String, Object> map = new LinkedHashMap<String, Object>();
		try {
			for (Field field : getFields(bean)) {
				map.put(field.getName(), field.get(bean));
			}
		} catch (IllegalAccessException e) {
			// The exception is wrapped as unchecked, so callers need no throws clause.
			throw new RuntimeException(e);
		}
		return map;
	}
}

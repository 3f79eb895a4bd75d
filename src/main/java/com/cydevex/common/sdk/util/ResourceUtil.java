/*
 * Looks up resource ids by name at runtime, and reads styleable arrays and values by reflection on
 * the host package's R$styleable class.
 */
package com.cydevex.common.sdk.util;

import android.content.Context;

import java.lang.reflect.Field;

/**
 * 资源id获取工具类
 *
 */
public class ResourceUtil {

	/**
	 * getIdentifier returns 0 when no resource of that type and name exists in the app package.
	 */
	public static int getResId(Context context, String resType, String idName) {
		return context.getResources().getIdentifier(idName, resType,
				context.getPackageName());
	}

	/**
	 * Returns null for a null context or any reflection failure, such as a missing class or field.
	 */
	public static final int[] getStyleableArray(Context context, String name) {
		try {
			if (context == null) {
				return null;
			}
			String styleableName = context.getPackageName() + ".R$styleable";
			Class<?> cls = Class.forName(styleableName);
			Field f = cls.getDeclaredField(name);
			return (int[]) f.get(null);
		} catch (Throwable e) {
			return null;
		}
	}

	/**
	 * Returns 0 for a null context or any failure, including a field that does not hold an
	 * Integer.
	 */
	public static final int getStyleableInt(Context context, String name) {
		try {
			if (context == null) {
				return 0;
			}
			String styleableName = context.getPackageName() + ".R$styleable";
			Class<?> cls = Class.forName(styleableName);
			Field f = cls.getDeclaredField(name);
			return (Integer) f.get(null);
		} catch (Throwable e) {
			return 0;
		}
	}

}

/*
 * Reports whether a call comes within 500 ms of the previous one, using one static timestamp
 * shared by every caller and updated on each call.
 */
package com.cydevex.common.sdk.util;

public class ClickGuard {
	private static long lastClickTime;

	public synchronized static boolean isDoubleClick() {
		long curClickTime = System.currentTimeMillis();
		boolean result = curClickTime - lastClickTime <= 500;
		lastClickTime = curClickTime;
		return result;
	}
}

/*
 * Reads an integer meta-data value from the app's own manifest entry, returning 0 when it can't.
 */
package com.cydevex.common.sdk.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

/**
 * 读取清单文件中的 meta-data 配置
 */
public class ConfigReader {

	/**
	 * @return 整型配置，没有配置时返回0
	 */
	public static int getInt(Context context, String key) {
		try {
			ApplicationInfo appInfo = context.getPackageManager()
					.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			// A missing meta-data bundle or a missing key both give 0, so an explicit 0 can't be
			// told apart from no entry.
			return appInfo.metaData == null ? 0 : appInfo.metaData.getInt(key);
		} catch (PackageManager.NameNotFoundException e) {
			// Looking up the app's own package name is not expected to fail, but it still yields 0
			// if it does.
			return 0;
		}
	}
}

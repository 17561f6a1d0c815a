/*
 * Reads and writes strings in the private preference file named config, using the application
 * context.
 */
package com.galvedor.icp.tools;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences读写
 */
public class PrefUtils {
	private static final String PREF_NAME = "config";

	private static SharedPreferences getPrefs() {
		return UIUtils.getContext().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
	}

	public static String getString(String key, String defValue) {
		return getPrefs().getString(key, defValue);
	}

	public static void setString(String key, String value) {
		// commit writes synchronously, so the value is on disk when this returns.
		getPrefs().edit().putString(key, value).commit();
	}
}

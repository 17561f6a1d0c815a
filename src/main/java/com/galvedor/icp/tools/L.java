/*
 * Writes debug messages under the tag ICP only when BuildConfig.DEBUG is true; String.valueOf
 * turns a null message into the text null.
 */
package com.galvedor.icp.tools;

import android.util.Log;

import gov.seldevel.beian.BuildConfig;

/**
 * 日志工具，只在调试版本输出
 */
public class L {
	private static final String TAG = "ICP";

	public static void debug(Object msg) {
		if (BuildConfig.DEBUG) {
			Log.d(TAG, String.valueOf(msg));
		}
	}

	public static void d(String msg) {
		debug(msg);
	}
}

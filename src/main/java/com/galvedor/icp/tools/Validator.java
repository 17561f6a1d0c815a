/*
 * Checks form input against fixed patterns; isMobile and isPassword return false for null.
 */
package com.galvedor.icp.tools;

import android.text.TextUtils;
import android.widget.EditText;

import java.util.regex.Pattern;

/**
 * 表单校验
 */
public class Validator {
	// 11位手机号码，1开头
	private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");
	// 数字和字母组成，两者都要有，6到16位
	private static final Pattern PASSWORD = Pattern.compile("^(?![0-9]+$)(?![a-zA-Z]+$)[0-9A-Za-z]{6,16}$");

	/**
	 * For example, 13812345678 passes and 12812345678 fails on its second digit.
	 */
	public static boolean isMobile(String mobile) {
		return mobile != null && MOBILE.matcher(mobile).matches();
	}

	public static boolean isPassword(String password) {
		// abc123 passes; 123456, abcdef and abc_123 fail.
		return password != null && PASSWORD.matcher(password).matches();
	}

	public static boolean isEmpty(EditText editText) {
		// Input made only of whitespace counts as empty.
		return TextUtils.isEmpty(editText.getText().toString().trim());
	}
}

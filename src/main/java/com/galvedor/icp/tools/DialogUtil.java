/*
 * Keeps at most one progress dialog in a static field. show dismisses any earlier dialog first,
 * and close dismisses the current one and drops the reference.
 */
package com.galvedor.icp.tools;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * 全局唯一的进度对话框
 */
public class DialogUtil {
	private static ProgressDialog dialog;

	public static void show(Context context, String message) {
		close();
		dialog = new ProgressDialog(context);
		dialog.setMessage(message);
		// Not cancelable, so only close removes it.
		dialog.setCancelable(false);
		dialog.show();
	}

	public static void close() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		dialog = null;
	}
}

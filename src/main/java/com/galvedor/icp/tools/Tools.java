/*
 * Shows a short toast with the given text.
 */
package com.galvedor.icp.tools;

import android.content.Context;
import android.widget.Toast;

public class Tools {

	public static void mToast(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}
}

/*
 * Turns a gallery Uri into a file path. A file Uri gives its path directly, and a content Uri is
 * looked up through the media store's DATA column. Any other scheme, a null Uri, a failed query or
 * an empty cursor yields null.
 */
package com.galvedor.icp.tools;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * 图片路径工具
 */
public class ImageUtils {

	/**
	 * 由相册返回的Uri得到图片文件的绝对路径，得不到时返回null
	 */
	public static String getImageAbsolutePath(Context context, Uri uri) {
		if (uri == null) {
			return null;
		}
		if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
			return uri.getPath();
		}
		if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
			String[] projection = { MediaStore.Images.Media.DATA };
			Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null);
			if (cursor != null) {
				try {
					if (cursor.moveToFirst()) {
						return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
					}
				} finally {
					// Runs in finally, so the cursor is also closed after the early return above.
					cursor.close();
				}
			}
		}
		return null;
	}
}

/*
 * Gives static access to the application context and its resources, converts dp to pixels, and
 * queues an APK download.
 */
package com.galvedor.icp.tools;

import android.app.DownloadManager;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;

import com.galvedor.icp.application.MyApplication;

/**
 * 界面相关的工具
 */
public class UIUtils {

	public static Context getContext() {
		return MyApplication.getApplication();
	}

	public static Resources getResource() {
		return getContext().getResources();
	}

	public static Drawable getDrawalbe(int id) {
		return getResource().getDrawable(id);
	}

	public static String[] getStringArray(int id) {
		return getResource().getStringArray(id);
	}

	public static int dip2px(int dip) {
		float density = getResource().getDisplayMetrics().density;
		// Rounds to the nearest pixel: 16 dp at density 1.5 is 24 + 0.5 = 24.5, which the cast
		// cuts to 24.
		return (int) (dip * density + 0.5f);
	}

	/**
	 * 用系统的下载服务下载文件，下载进度显示在通知栏
	 */
	public static long openDownLoadService(Context context, String url, String title) {
		DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
		DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
		request.setTitle(title);
		request.setMimeType("application/vnd.android.package-archive");
		request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
		// The APK is saved as beian.apk in the public Downloads folder. The notification stays
		// after the download completes, and the returned id identifies this download to
		// DownloadManager.
		request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, "beian.apk");
		return manager.enqueue(request);
	}
}

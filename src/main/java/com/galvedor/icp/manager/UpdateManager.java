/*
 * Asks the update endpoint for the latest version and compares its versionCode with the installed
 * one. When the server's version is higher, it builds a dialog with the update log whose confirm
 * button starts the download service. Otherwise it toasts that the app is current.
 */
package com.galvedor.icp.manager;

import android.content.Context;
import android.view.View;
import android.widget.Toast;

import com.galvedor.icp.application.MyApplication;
import com.galvedor.icp.bean.ResponseResult;
import com.galvedor.icp.http.HttpHelper;
import com.galvedor.icp.http.JsonResultCallBack;
import com.galvedor.icp.tools.MyAlertDialog;
import com.galvedor.icp.tools.UIUtils;
import com.galvedor.icp.tools.URITool;

public class UpdateManager {
	private Context mContext;

	public UpdateManager(Context context) {
		this.mContext = context;
	}

	public void update() {
		// Null jsonParam sends no body. Only onSuccess is overridden, so failures reach the base
		// no-op plus HttpHelper's toast.
		HttpHelper.post(URITool.UPDATE_APP, null, false,
				new JsonResultCallBack<ResponseResult.UpdateResult>() {

					@Override
					public void onSuccess(ResponseResult.UpdateResult entity) {
						doOnSuccess(entity);
					}
				});
	}

	/**
	 * True only when the server code is strictly greater: installed 5 against server 6 gives true,
	 * and 6 against 6 gives false.
	 */
	public boolean haveNew(int versionCode) {
		boolean haveNew = false;
		int curVersionCode = MyApplication.getVersionCode();
		if (curVersionCode < versionCode) {
			haveNew = true;
		}

		return haveNew;
	}

	private void doOnSuccess(ResponseResult.UpdateResult entity) {
		if (entity == null || !haveNew(entity.versionCode)) {
			Toast.makeText(mContext, "您使用的是最新版本", Toast.LENGTH_SHORT).show();
		} else {
			final MyAlertDialog ad = new MyAlertDialog(mContext);
			ad.setTitle("发现新版本");
			ad.setMessage(entity.updateLog);

			// Replaces literal backslash-n pairs in the log text with real line breaks, then sets
			// the message again with the converted text.
			entity.updateLog = entity.updateLog.replace("\\n", "\n");
			ad.setMessage(entity.updateLog);

			ad.setPositiveButton(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Starts the download for the app URL, then closes the dialog.
					UIUtils.openDownLoadService(mContext,
							URITool.DOWNLOAD_APP,
							"  备案助手   ");
					ad.dismiss();
				}
			});
			ad.setNegativeButton(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					ad.dismiss();
				}
			});
		}
	}

}

/*
 * Loads the image named by the incoming "path" extra into a ClipImageView. When the right
 * navigation button is pressed, it saves the cropped square as a PNG in the cache directory and
 * returns that file's path as the result.
 */
package com.galvedor.icp.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import com.galvedor.icp.tools.FileUtils;
import com.galvedor.icp.tools.Tools;
import com.galvedor.icp.view.ClipImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 裁剪头像：extra "path"为原图，确定后返回裁剪结果的路径（extra "path"）
 */
public class ClipActivity extends BaseActivity {
	private ClipImageView clipView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setNavigator("裁剪头像", "确定", null);
		Bitmap bitmap = BitmapFactory.decodeFile(getIntent().getStringExtra("path"));
		// A missing or unreadable file closes the screen at once, before any crop view exists.
		if (bitmap == null) {
			Tools.mToast(this, "图片无法打开");
			finish();
			return;
		}
		clipView = new ClipImageView(this);
		clipView.setImageBitmap(bitmap);
		setContentView(clipView);
	}

	@Override
	protected void onNavRightButtonClick() {
		File file = new File(FileUtils.getCacheDir(), "head_" + System.currentTimeMillis() + ".png");
		try {
			FileOutputStream out = new FileOutputStream(file);
			try {
				// PNG is lossless, so the quality argument 100 has no effect.
				clipView.clip().compress(Bitmap.CompressFormat.PNG, 100, out);
			} finally {
				out.close();
			}
		} catch (IOException e) {
			// On failure the screen stays open with no result set, so the user can try again.
			Tools.mToast(this, "保存头像失败");
			return;
		}
		Intent data = new Intent();
		data.putExtra("path", file.getAbsolutePath());
		setResult(RESULT_OK, data);
		finish();
	}
}

/*
 * Handles picture files in the app cache directory: it copies a file there, shrinks and
 * recompresses an image in place, and stacks both ID card sides into one JPEG. Each new file name
 * includes the current time in milliseconds to keep names apart.
 */
package com.galvedor.icp.tools;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;

import com.galvedor.icp.bean.IDCardBean;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 文件和图片处理
 */
public class FileUtils {
	// 压缩时图片长边的最大像素
	private static final int MAX_SIDE = 1280;

	/**
	 * 图片缓存目录，优先用外部存储
	 */
	public static File getCacheDir() {
		Context context = UIUtils.getContext();
		File dir = context.getExternalCacheDir();
		if (dir == null) {
			dir = context.getCacheDir();
		}
		// Creates the directory if it is missing; an existing directory is left as is.
		dir.mkdirs();
		return dir;
	}

	/**
	 * 把文件复制到缓存目录，返回副本的路径
	 */
	public static String copyFile(String path) {
		File source = new File(path);
		// For example, a source named a.jpg is copied to <cache>/<millis>_a.jpg.
		File copy = new File(getCacheDir(), System.currentTimeMillis() + "_" + source.getName());
		try {
			InputStream in = new FileInputStream(source);
			OutputStream out = new FileOutputStream(copy);
			try {
				byte[] buffer = new byte[8192];
				int n;
				while ((n = in.read(buffer)) != -1) {
					out.write(buffer, 0, n);
				}
			} finally {
				in.close();
				out.close();
			}
		} catch (IOException e) {
			// I/O failures surface as an unchecked exception carrying the source path.
			throw new IllegalStateException("复制文件失败: " + path, e);
		}
		return copy.getAbsolutePath();
	}

	/**
	 * 缩小并压缩图片，直到不超过kb千字节，结果写回原文件
	 */
	public static void HandleImage(String path, int kb) throws IOException {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int sample = 1;
		// Halves the decode size until the long side fits. A 4000x3000 image gives 4000, 2000,
		// then 1000, so sample is 4 and the bitmap decodes at 1000x750.
		while (Math.max(options.outWidth, options.outHeight) / sample > MAX_SIDE) {
			sample *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		Bitmap bitmap = BitmapFactory.decodeFile(path, options);
		if (bitmap == null) {
			throw new IOException("不是图片: " + path);
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		int quality = 90;
		bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
		// Quality steps down 90, 80, ... to 10; if quality 10 is still larger than kb kilobytes,
		// that result is written anyway.
		while (out.size() > kb * 1024 && quality > 10) {
			quality -= 10;
			out.reset();
			bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
		}
		bitmap.recycle();
		// The JPEG bytes overwrite the original file whatever its extension.
		FileOutputStream file = new FileOutputStream(path);
		try {
			out.writeTo(file);
		} finally {
			file.close();
		}
	}

	/**
	 * 身份证正面在上、反面在下合成一张图片，返回它的路径
	 */
	public static String mergeIdCard(IDCardBean card) {
		Bitmap front = BitmapFactory.decodeFile(card.frontImagePath);
		Bitmap back = BitmapFactory.decodeFile(card.backImagePath);
		int width = Math.max(front.getWidth(), back.getWidth());
		// The canvas is as wide as the wider side and as tall as both sides together. An 800x500
		// front over a 780x500 back gives 800x1000, and the uncovered strip stays white.
		Bitmap merged = Bitmap.createBitmap(width, front.getHeight() + back.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(merged);
		canvas.drawColor(Color.WHITE);
		canvas.drawBitmap(front, 0, 0, null);
		canvas.drawBitmap(back, 0, front.getHeight(), null);
		File file = new File(getCacheDir(), "idcard_" + System.currentTimeMillis() + ".jpg");
		try {
			FileOutputStream out = new FileOutputStream(file);
			try {
				merged.compress(Bitmap.CompressFormat.JPEG, 90, out);
			} finally {
				out.close();
			}
		} catch (IOException e) {
			throw new IllegalStateException("保存身份证图片失败", e);
		}
		return file.getAbsolutePath();
	}
}

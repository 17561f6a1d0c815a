/*
 * Small static helpers: a per-install random ID kept in private preferences, short toasts, and
 * JPEG files written into app folders. saveBitmap and getOutputMediaFile both name files by a
 * clock reading and place them through getDir, which prefers the app's external files folder and
 * falls back to internal storage.
 */
package com.talvolio.hetaolivenessdetection.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Environment;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.UUID;

public class ConUtil {

    /**
     * 本机的UUID，第一次生成后保存在配置中
     */
    public static String getUUIDString(Context context) {
        SharedPreferences sp = context.getSharedPreferences("faceid", Context.MODE_PRIVATE);
        // A null default marks a missing key, so the ID is created once and every later call
        // returns the stored value.
        String uuid = sp.getString("KEY_UUID", null);
        if (uuid == null) {
            uuid = UUID.randomUUID().toString();
            // commit writes synchronously, so the ID is stored before it is returned.
            sp.edit().putString("KEY_UUID", uuid).commit();
        }
        return uuid;
    }

    public static void showToast(Context context, String str) {
        Toast.makeText(context, str, Toast.LENGTH_SHORT).show();
    }

    /**
     * 把图片存为JPEG文件，返回路径，失败时返回null
     */
    public static String saveBitmap(Context context, Bitmap bitmap) {
        // The file is named by System.nanoTime() inside the idcard folder, e.g. 123456789.jpg.
        File file = new File(getDir(context, "idcard"), System.nanoTime() + ".jpg");
        try {
            FileOutputStream out = new FileOutputStream(file);
            try {
                // Quality 100 is the highest JPEG setting; the finally block closes the stream
                // even if compress throws.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            } finally {
                out.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
            // An IOException from opening or closing the file gives null instead of a path.
            return null;
        }
        return file.getAbsolutePath();
    }

    /**
     * 相机拍照的输出文件
     */
    public static File getOutputMediaFile(Context context) {
        // The file is only named here, not created; the name uses milliseconds, e.g.
        // IMG_12345.jpg.
        return new File(getDir(context, Environment.DIRECTORY_PICTURES), "IMG_" + System.currentTimeMillis() + ".jpg");
    }

    private static File getDir(Context context, String name) {
        File dir = context.getExternalFilesDir(name);
        // getExternalFilesDir returns null when shared storage is not available, so the folder
        // then goes under internal storage.
        if (dir == null) {
            dir = new File(context.getFilesDir(), name);
        }
        // Creates the folder and any missing parents before callers write into it.
        dir.mkdirs();
        return dir;
    }
}

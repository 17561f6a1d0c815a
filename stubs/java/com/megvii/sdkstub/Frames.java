// Shared helper of the face SDK stand-ins (the card-quality check and the liveness detector are
// device-side vendor libraries that can't be had here): reads the luminance plane of an NV21
// camera frame.
package com.megvii.sdkstub;

import android.graphics.Bitmap;

public class Frames {

    /** Standard deviation of the frame's luminance: near 0 for a blank or covered camera. */
    public static double contrast(byte[] nv21, int width, int height) {
        long sum = 0;
        long squares = 0;
        int n = 0;
        for (int i = 0; i < width * height; i += 7) {
            int y = nv21[i] & 0xff;
            sum += y;
            squares += y * y;
            n++;
        }
        double mean = (double) sum / n;
        return Math.sqrt(Math.max(0, (double) squares / n - mean * mean));
    }

    /** The given rectangle of the frame as a grey picture. */
    public static Bitmap toBitmap(byte[] nv21, int width, int left, int top, int w, int h) {
        int[] pixels = new int[w * h];
        for (int row = 0; row < h; row++) {
            for (int col = 0; col < w; col++) {
                int y = nv21[(top + row) * width + left + col] & 0xff;
                pixels[row * w + col] = 0xff000000 | (y << 16) | (y << 8) | y;
            }
        }
        return Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888);
    }
}

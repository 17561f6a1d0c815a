// Plain stand-in for the face SDK's liveness detector (a device-side vendor library that can't be
// had here). It takes frames that are not blank (enough contrast) until it has the number asked
// for; the one with the most contrast is the best. delta, the package the platform checks, is
// the best frame's MD5 here.
package com.megvii.livenessdetection;

import android.graphics.Bitmap;

import com.megvii.sdkstub.Frames;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

public class LivenessDetector {
    public static final double MIN_CONTRAST = 20;

    private final int framesNeeded;
    private final List<Bitmap> frames = new ArrayList<Bitmap>();
    private byte[] best;
    private double bestContrast = -1;

    public LivenessDetector(int framesNeeded) {
        this.framesNeeded = framesNeeded;
    }

    /** Feeds one frame; true once enough frames with a face have been seen. */
    public boolean doDetection(byte[] nv21, int width, int height) {
        double contrast = Frames.contrast(nv21, width, height);
        if (contrast >= MIN_CONTRAST) {
            Bitmap frame = Frames.toBitmap(nv21, width, 0, 0, width, height);
            if (contrast > bestContrast) {
                bestContrast = contrast;
                best = nv21.clone();
                frames.add(0, frame);
            } else {
                frames.add(frame);
            }
        }
        return frames.size() >= framesNeeded;
    }

    /** The frames taken, the best first. */
    public List<Bitmap> getImages() {
        return frames;
    }

    public String getDelta() {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(best)) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}

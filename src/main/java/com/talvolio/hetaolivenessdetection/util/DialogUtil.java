/*
 * Keeps the activity passed at construction and, once set, a listener whose two methods each take
 * an index for the camera or picture choice.
 */
package com.talvolio.hetaolivenessdetection.util;

import android.app.Activity;

/**
 * 选择拍照或相册的回调持有者
 */
public class DialogUtil {

    public interface DoialogCameraListener {
        void intoCamera(int index);

        void intoPicture(int index);
    }

    private Activity activity;
    private DoialogCameraListener listener;

    public DialogUtil(Activity activity) {
        this.activity = activity;
    }

    public void setDoialogCameraListener(DoialogCameraListener listener) {
        this.listener = listener;
    }
}

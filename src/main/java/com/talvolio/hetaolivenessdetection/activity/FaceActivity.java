/*
 * Runs liveness detection on front camera preview frames. When the detector reports success, it
 * saves the detector's images through ConUtil.saveBitmap and closes. When Util.APP_TYPE is 1, it
 * first opens MaterialApply with type 1, the saved paths as images and the detector's delta.
 */
package com.talvolio.hetaolivenessdetection.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.os.Bundle;

import com.galvedor.icp.activity.CameraActivity;
import com.galvedor.icp.activity.MaterialApply;
import com.megvii.livenessdetection.LivenessDetector;
import com.talvolio.hetaolivenessdetection.util.ConUtil;
import com.talvolio.hetaolivenessdetection.util.Util;

import java.util.ArrayList;

/**
 * 活体检测：前置相机的预览帧交给检测器，完成后保存人脸图片；
 * APP_TYPE为1时把图片路径（extra "images"）和delta交回MaterialApply（type 1）
 */
public class FaceActivity extends CameraActivity {
    // 需要的人脸帧数
    private static final int FRAMES = 3;

    /**
     * Set on success so that frames still arriving before onPause are ignored.
     */
    private boolean done;
    private final LivenessDetector detector = new LivenessDetector(FRAMES);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, "人脸识别", "请正对屏幕，保持不动");
    }

    @Override
    protected Camera openCamera() {
        return Camera.open(frontCamera());
    }

    private static int frontCamera() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                return i;
            }
        }
        // Returns the first front-facing camera's index, or camera 0 when none is found.
        return 0;
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera cam) {
        if (done) {
            return;
        }
        // The frame size is read from the camera on every frame, so it matches the preview size
        // currently in effect.
        Camera.Size size = cam.getParameters().getPreviewSize();
        if (detector.doDetection(data, size.width, size.height)) {
            done = true;
            ArrayList<String> images = new ArrayList<String>();
            for (Bitmap image : detector.getImages()) {
                images.add(ConUtil.saveBitmap(this, image));
            }
            if (Util.APP_TYPE == 1) {
                Intent intent = new Intent(this, MaterialApply.class);
                intent.putExtra("type", 1);
                intent.putStringArrayListExtra("images", images);
                intent.putExtra("delta", detector.getDelta());
                startActivity(intent);
            }
            // Finishes whether or not MaterialApply was started.
            finish();
        }
    }
}

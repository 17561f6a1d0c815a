package com.talvolio.hetaolivenessdetection.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.galvedor.icp.activity.MaterialApply;
import com.megvii.livenessdetection.LivenessDetector;
import com.talvolio.hetaolivenessdetection.util.ConUtil;
import com.talvolio.hetaolivenessdetection.util.Util;

import gov.seldevel.beian.R;

import java.util.ArrayList;

/**
 * 活体检测：前置相机的预览帧交给检测器，完成后保存人脸图片；
 * APP_TYPE为1时把图片路径（extra "images"）和delta交回MaterialApply（type 1）
 */
public class FaceActivity extends Activity implements Camera.PreviewCallback {
    // 需要的人脸帧数
    private static final int FRAMES = 3;

    private Camera camera;
    private boolean done;
    private final LivenessDetector detector = new LivenessDetector(FRAMES);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.capture);
        ((TextView) findViewById(R.id.nav_title)).setText("人脸识别");
        ((TextView) findViewById(R.id.tv_hint)).setText("请正对屏幕，保持不动");
        findViewById(R.id.nav_button).setVisibility(View.GONE);
        findViewById(R.id.nav_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        camera = Camera.open(frontCamera());
        camera.setPreviewCallback(this);
        camera.startPreview();
    }

    private static int frontCamera() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                return i;
            }
        }
        return 0;
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (camera != null) {
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera cam) {
        if (done) {
            return;
        }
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
            finish();
        }
    }
}

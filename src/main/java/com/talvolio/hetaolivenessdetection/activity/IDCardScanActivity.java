/*
 * Captures one side of an ID card. Each preview frame goes to the quality check for that side, and
 * the first frame judged valid is returned to the caller as JPEG bytes of the cropped card, plus
 * the cropped portrait when the check provides one.
 */
package com.talvolio.hetaolivenessdetection.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.os.Bundle;

import com.galvedor.icp.activity.CameraActivity;
import com.megvii.idcardquality.IDCardQualityAssessment;
import com.megvii.idcardquality.IDCardQualityResult;
import com.megvii.idcardquality.bean.IDCardAttr;

import java.io.ByteArrayOutputStream;

/**
 * 身份证拍摄：相机预览帧经质量检测合格后，返回这一面的图片（extra "side" 0正面 1反面，"idcardImg"，
 * 正面另有"portraitImg"，都是JPEG数据）
 */
public class IDCardScanActivity extends CameraActivity {
    private IDCardAttr.IDCardSide side;
    private boolean done;
    private final IDCardQualityAssessment assessment = new IDCardQualityAssessment();

    /**
     * Starts the scan for a result, passing the side as 0 for front and 1 for back, which is the
     * form onCreate reads back.
     */
    public static void startResultMe(Activity activity, IDCardAttr.IDCardSide side, int requestCode) {
        Intent intent = new Intent(activity, IDCardScanActivity.class);
        intent.putExtra("side", side == IDCardAttr.IDCardSide.IDCARD_SIDE_FRONT ? 0 : 1);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The side is decoded before super.onCreate because the hint text depends on it; a missing
        // extra means front.
        side = getIntent().getIntExtra("side", 0) == 0 ? IDCardAttr.IDCardSide.IDCARD_SIDE_FRONT
                : IDCardAttr.IDCardSide.IDCARD_SIDE_BACK;
        super.onCreate(savedInstanceState, "身份证识别", side == IDCardAttr.IDCardSide.IDCARD_SIDE_FRONT
                ? "请将身份证正面放入框内" : "请将身份证反面放入框内");
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera cam) {
        if (done) {
            return;
        }
        Camera.Size size = cam.getParameters().getPreviewSize();
        IDCardQualityResult result = assessment.getQuality(data, size.width, size.height, side);
        if (!result.isValid()) {
            return;
        }
        // Set before finishing so that frames already queued do not send a second result.
        done = true;
        Intent intent = new Intent();
        intent.putExtra("side", side == IDCardAttr.IDCardSide.IDCARD_SIDE_FRONT ? 0 : 1);
        intent.putExtra("idcardImg", toJpeg(result.croppedImageOfIDCard()));
        if (result.croppedImageOfPortrait() != null) {
            intent.putExtra("portraitImg", toJpeg(result.croppedImageOfPortrait()));
        }
        setResult(RESULT_OK, intent);
        finish();
    }

    private static byte[] toJpeg(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Compressed as a quality 95 JPEG; the bytes travel inside the result intent.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        return out.toByteArray();
    }
}

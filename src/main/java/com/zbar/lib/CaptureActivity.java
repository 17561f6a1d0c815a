/*
 * Scans QR codes from the camera preview of a CameraActivity screen. The surface callback attaches
 * the preview display once the surface exists, and each preview frame goes from onPreviewFrame to
 * decode, which reads the frame's luminance with ZXing's QRCodeReader using the UTF-8 and
 * try-harder hints set in onCreate. The first frame that decodes sets handled, so later frames are
 * ignored while handleResult either opens QueryMaterial or returns the text to the caller, then
 * finishes.
 */
package com.zbar.lib;

import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.galvedor.icp.activity.CameraActivity;
import com.galvedor.icp.activity.QueryMaterial;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.qrcode.QRCodeReader;

import gov.seldevel.beian.R;

import java.io.IOException;
import java.util.EnumMap;
import java.util.Map;

/**
 * 扫一扫：相机预览，逐帧识别二维码。type为"2"时打开核验资料查询，否则以结果码100返回扫描内容
 */
public class CaptureActivity extends CameraActivity implements SurfaceHolder.Callback {
	/**
	 * Result code given to setResult when the scanned text is returned to the calling screen.
	 */
	public static final int RESULT_SCAN = 100;

	/**
	 * Set by the first successful decode so later frames do no work.
	 */
	private boolean handled;
	private final QRCodeReader reader = new QRCodeReader();
	private final Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, "扫一扫", null);
		((SurfaceView) findViewById(R.id.preview_view)).getHolder().addCallback(this);
		hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
		hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera cam) {
		if (handled) {
			return;
		}
		// The preview size is read for each frame so the bytes are interpreted with the camera's
		// current width and height.
		Camera.Size size = cam.getParameters().getPreviewSize();
		String text = decode(data, size.width, size.height);
		if (text != null) {
			handled = true;
			handleResult(text);
		}
	}

	private String decode(byte[] data, int width, int height) {
		// Uses the whole frame (left 0, top 0, full width and height) unmirrored; only the first
		// width*height bytes, the Y plane of an NV21 frame, are read as luminance.
		PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
		try {
			Result result = reader.decode(new BinaryBitmap(new HybridBinarizer(source)), hints);
			return result.getText();
		} catch (ReaderException e) {
			return null;
		} finally {
			// reset clears the reader between frames, on success or failure.
			reader.reset();
		}
	}

	private void handleResult(String text) {
		// getStringExtra returns null when no type was passed, which falls to the result branch.
		if ("2".equals(getIntent().getStringExtra("type"))) {
			Intent intent = new Intent(this, QueryMaterial.class);
			intent.putExtra("result", text);
			intent.putExtra("flag", "scan");
			startActivity(intent);
		} else {
			Intent intent = new Intent();
			intent.putExtra("result", text);
			setResult(RESULT_SCAN, intent);
		}
		finish();
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		try {
			// getCamera may be null if the camera is not open when the surface appears; then no
			// display is attached here.
			if (getCamera() != null) {
				getCamera().setPreviewDisplay(holder);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
	}
}

/*
 * Opens a camera when the screen becomes visible, passes its preview frames to the subclass's
 * onPreviewFrame, and releases it when the screen is paused. Subclasses call the three-argument
 * onCreate to set up the shared layout, and may override openCamera to choose another camera.
 */
package com.galvedor.icp.activity;

import android.app.Activity;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import gov.seldevel.beian.R;

/**
 * 相机预览界面的父类：标题、提示和返回键，界面可见时打开相机并把预览帧交给子类
 */
public abstract class CameraActivity extends Activity implements Camera.PreviewCallback {
	/**
	 * Non-null only between onResume and onPause.
	 */
	private Camera camera;

	protected void onCreate(Bundle savedInstanceState, String title, String hint) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.capture);
		((TextView) findViewById(R.id.nav_title)).setText(title);
		if (hint != null) {
			((TextView) findViewById(R.id.tv_hint)).setText(hint);
		}
		findViewById(R.id.nav_button).setVisibility(View.GONE);
		findViewById(R.id.nav_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * 打开的相机，默认是后置相机
	 */
	protected Camera openCamera() {
		return Camera.open();
	}

	protected Camera getCamera() {
		return camera;
	}

	@Override
	protected void onResume() {
		super.onResume();
		camera = openCamera();
		camera.setPreviewCallback(this);
		camera.startPreview();
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (camera != null) {
			// Cleared before stopping and releasing, so no frame reaches the subclass after the
			// camera is gone.
			camera.setPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}
}

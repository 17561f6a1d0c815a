/*
 * Scales the bitmap to fit the view and centres it, then places a square frame, as large as the
 * shorter displayed side, in the middle. A one-finger drag moves that frame within the image, and
 * clip maps the frame back to bitmap pixels. setImageBitmap must come before the view is sized,
 * since onSizeChanged and onDraw read the bitmap.
 */
package com.galvedor.icp.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

/**
 * 头像裁剪控件：图片按比例显示，用户拖动其上的正方形框选择裁剪区域
 */
public class ClipImageView extends View {
	private Bitmap bitmap;
	private final RectF imageRect = new RectF();
	private final RectF frame = new RectF();
	private final Paint framePaint = new Paint();
	private float lastX;
	private float lastY;

	public ClipImageView(Context context) {
		super(context);
		framePaint.setStyle(Paint.Style.STROKE);
		framePaint.setColor(Color.WHITE);
		framePaint.setStrokeWidth(4);
	}

	public void setImageBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
		requestLayout();
		invalidate();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Example: a 2000x1000 bitmap in a 1080x1920 view gives scale min(0.54, 1.92) = 0.54,
		// image rect (0, 690, 1080, 1230) and frame (270, 690, 810, 1230).
		float scale = Math.min((float) w / bitmap.getWidth(), (float) h / bitmap.getHeight());
		float iw = bitmap.getWidth() * scale;
		float ih = bitmap.getHeight() * scale;
		imageRect.set((w - iw) / 2, (h - ih) / 2, (w + iw) / 2, (h + ih) / 2);
		float side = Math.min(iw, ih);
		frame.set(imageRect.centerX() - side / 2, imageRect.centerY() - side / 2, imageRect.centerX() + side / 2,
				imageRect.centerY() + side / 2);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawColor(Color.BLACK);
		canvas.drawBitmap(bitmap, null, imageRect, null);
		canvas.drawRect(frame, framePaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastX = event.getX();
			lastY = event.getY();
			// Consuming the down event is what makes the following move events arrive here.
			return true;
		case MotionEvent.ACTION_MOVE:
			moveFrame(event.getX() - lastX, event.getY() - lastY);
			lastX = event.getX();
			lastY = event.getY();
			return true;
		default:
			return super.onTouchEvent(event);
		}
	}

	/**
	 * 移动裁剪框，框不出图片
	 */
	public void moveFrame(float dx, float dy) {
		// dx and dy are clamped to the room left on each side; in the example the frame can move
		// at most 270 px left or right and not at all vertically.
		dx = Math.max(imageRect.left - frame.left, Math.min(dx, imageRect.right - frame.right));
		dy = Math.max(imageRect.top - frame.top, Math.min(dy, imageRect.bottom - frame.bottom));
		frame.offset(dx, dy);
		invalidate();
	}

	/**
	 * 裁剪框内的图片；未布局时取图片中间的正方形
	 */
	public Bitmap clip() {
		if (imageRect.width() == 0) {
			int side = Math.min(bitmap.getWidth(), bitmap.getHeight());
			return Bitmap.createBitmap(bitmap, (bitmap.getWidth() - side) / 2, (bitmap.getHeight() - side) / 2, side, side);
		}
		// In the same example, scale = 2000 / 1080, so x = 500, y = 0 and side = 1000, the middle
		// square of the bitmap.
		float scale = bitmap.getWidth() / imageRect.width();
		int x = Math.round((frame.left - imageRect.left) * scale);
		int y = Math.round((frame.top - imageRect.top) * scale);
		int side = Math.round(frame.width() * scale);
		// Trims any rounding overshoot so the square never runs past the bitmap edge.
		side = Math.min(side, Math.min(bitmap.getWidth() - x, bitmap.getHeight() - y));
		return Bitmap.createBitmap(bitmap, x, y, side, side);
	}
}

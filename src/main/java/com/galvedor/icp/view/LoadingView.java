/*
 * Centred vertical stack of a spinning progress bar above a loading label; the two-argument
 * constructor is the one used when the view is inflated from XML.
 */
package com.galvedor.icp.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 数据加载中的提示：转圈和“加载中...”
 */
public class LoadingView extends LinearLayout {

	public LoadingView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		setGravity(Gravity.CENTER);
		addView(new ProgressBar(context));
		TextView text = new TextView(context);
		text.setText("加载中...");
		addView(text);
	}
}

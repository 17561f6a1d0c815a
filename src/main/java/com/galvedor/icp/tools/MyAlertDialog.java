/*
 * Builds a plain dialog in code with a title, a message and a row of cancel and OK buttons, and
 * shows it as soon as it is constructed, so the setters change a dialog that is already visible.
 * Clicking a button only runs the given listener; the dialog stays up until dismiss is called.
 */
package com.galvedor.icp.tools;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import gov.seldevel.beian.R;

/**
 * 自定义提示框，创建后立即显示；按钮在设置监听后才出现
 */
public class MyAlertDialog {
	private Dialog dialog;
	private TextView title;
	private TextView message;
	private Button positive;
	private Button negative;

	public MyAlertDialog(Context context) {
		dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		int pad = UIUtils.dip2px(16);
		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setPadding(pad, pad, pad, pad);
		title = new TextView(context);
		title.setTextSize(18);
		title.setTextColor(UIUtils.getResource().getColor(R.color.black));
		message = new TextView(context);
		message.setPadding(0, pad, 0, pad);
		message.setTextColor(UIUtils.getResource().getColor(R.color.black));
		LinearLayout buttons = new LinearLayout(context);
		negative = new Button(context);
		negative.setText("取消");
		negative.setVisibility(View.GONE);
		positive = new Button(context);
		positive.setText("确定");
		positive.setVisibility(View.GONE);
		// Both buttons have zero width and weight 1, so two visible buttons split the row evenly;
		// a gone button takes no space and leaves the other the full width.
		buttons.addView(negative, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		buttons.addView(positive, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		root.addView(title);
		root.addView(message);
		root.addView(buttons);
		dialog.setContentView(root);
		dialog.show();
	}

	public void setTitle(String text) {
		title.setText(text);
	}

	public void setMessage(String text) {
		message.setText(text);
	}

	public void setPositiveButton(View.OnClickListener listener) {
		// Making the button visible here is what shows it; a button with no listener set stays
		// hidden.
		positive.setVisibility(View.VISIBLE);
		positive.setOnClickListener(listener);
	}

	public void setNegativeButton(View.OnClickListener listener) {
		negative.setVisibility(View.VISIBLE);
		negative.setOnClickListener(listener);
	}

	public void dismiss() {
		dialog.dismiss();
	}
}

/*
 * Shows the screen used when no user is logged in. initViews inflates the layout and injects the
 * head image, then init makes that image open LoginActivity when tapped. onClick ignores any other
 * view id.
 */
package com.galvedor.icp.ui;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.galvedor.icp.activity.LoginActivity;

import gov.seldevel.beian.R;

public class MineNoSession extends BaseUI implements View.OnClickListener {
	@ViewInject(R.id.login_head)
	private ImageView head;
	public MineNoSession(Activity activity) {
		super(activity);
	}
	@Override
	public View initViews() {
		View nosession = View.inflate(mActivity, R.layout.mine_nosession, null);
		ViewUtils.inject(this,nosession);
		init();
		return nosession;
	}
	/**
	 * Runs after ViewUtils.inject, since head is only set by the injection.
	 */
	private void init() {
		head.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.login_head:
			mActivity.startActivity(new Intent(mActivity,LoginActivity.class));
			break;
		default:
			break;
		}
	}
	
}

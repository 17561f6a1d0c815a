/*
 * Builds a tab page from the base_pager layout and keeps handles to its title, navigation button
 * and content frame for subclasses to fill.
 */
package com.galvedor.icp.pager;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import gov.seldevel.beian.R;

/**
 * 首页四个页签的基类：标题栏加内容区，子类在initData中填充内容区
 */
public class BasePager {
	public Activity mActivity;
	public View mRootView;
	public TextView tvTitle;
	public Button btnNav;
	public FrameLayout flContent;

	public BasePager(Activity activity) {
		mActivity = activity;
		mRootView = View.inflate(activity, R.layout.base_pager, null);
		tvTitle = (TextView) mRootView.findViewById(R.id.tv_title);
		btnNav = (Button) mRootView.findViewById(R.id.btn_nav);
		flContent = (FrameLayout) mRootView.findViewById(R.id.fl_content);
	}

	/**
	 * 显示或隐藏标题栏的按钮
	 */
	public void toogleNav(boolean show) {
		btnNav.setVisibility(show ? View.VISIBLE : View.GONE);
	}

	/**
	 * Empty here; MainActivity calls it each time the tab is shown, after the root view is in the
	 * frame.
	 */
	public void initData() {
	}
}

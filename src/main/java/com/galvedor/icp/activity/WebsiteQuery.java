/*
 * Shows one ServiceUI page full screen, titled with the matching entry of R.array.sp_service.
 */
package com.galvedor.icp.activity;

import android.os.Bundle;

import com.galvedor.icp.tools.UIUtils;
import com.galvedor.icp.ui.ServiceUI;

import gov.seldevel.beian.R;

/**
 * 首页菜单1：显示服务页签的第一个页面
 */
public class WebsiteQuery extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// getPage picks both the title index and the page, so a subclass that overrides it changes
		// both together.
		setNavigator(UIUtils.getStringArray(R.array.sp_service)[getPage()], null, null);
		ServiceUI page = new ServiceUI(this, getPage());
		setContentView(page.mRootView);
		page.initData();
	}

	/**
	 * 显示的服务页面，对应R.array.sp_service的下标
	 */
	protected int getPage() {
		return 0;
	}
}

/*
 * Base for screen parts: the constructor stores the Activity, then builds mRootView through the
 * subclass's initViews; initData is an empty hook for loading.
 */
package com.galvedor.icp.ui;

import android.app.Activity;
import android.view.View;

/** 
 *  
 *主页的BaseUI
 *
 */
public abstract class BaseUI {
	public Activity mActivity;
	public View mRootView;

	public BaseUI(Activity activity) {
		mActivity = activity;
		// initViews runs inside this constructor, before the subclass's own field initializers.
		// Any subclass field that has an explicit initializer is reset after initViews returns.
		mRootView = initViews();
		
	}

	public abstract View initViews();

	public void initData() {
		
}
}

package com.galvedor.icp.pager;

import android.app.Activity;

import com.galvedor.icp.application.MyApplication;
import com.galvedor.icp.bean.User;
import com.galvedor.icp.ui.BaseUI;
import com.galvedor.icp.ui.MineIcpUI;
import com.galvedor.icp.ui.MineNoSession;

/**
 * “我的”页签pager对象
 */
public class MinePager extends BasePager {
	/**
	 * Builds its content in initData rather than here, so the page reflects the login state each
	 * time it is initialized.
	 */
	public MinePager(Activity activity) {
		super(activity);
	}

	@Override
	public void initData() {
		System.out.println("初始化我的数据....");

		//标题
		tvTitle.setText("我的地盘");
		toogleNav(false);
		
		// Stays null when no branch matches.
		BaseUI ui = null;
		//判断是否登录
		if (!MyApplication.login) {
			ui = new MineNoSession(mActivity);
		}else if (MyApplication.currentUser.userType == User.TYPE_ICP) {//icp用户
			ui = new MineIcpUI(mActivity);
		}
		
		
		flContent.removeAllViews();
		// A logged-in user whose type is not TYPE_ICP gets no UI, so the content area is left
		// empty.
		if (ui != null) {
			flContent.addView(ui.mRootView);
		}
	}
	

}

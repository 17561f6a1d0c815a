/*
 * Builds a load-more footer holding an error row and a loading row. refreshView switches which row
 * is visible according to one of three state constants.
 */
package com.galvedor.icp.ui;

import android.app.Activity;
import android.view.View;
import android.widget.RelativeLayout;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import gov.seldevel.beian.R;

public class MoreUI extends BaseUI {

	@ViewInject(R.id.rl_more_error)
	private RelativeLayout rl_more_error;
	@ViewInject(R.id.rl_more_loading)
	private RelativeLayout rl_more_loading;

	/**
	 * HAS_MORE shows only the loading row, HAS_NO_MORE shows only the error row, and UN_KNOW hides
	 * both. refreshView leaves the rows unchanged for any other value.
	 */
	public static final int HAS_NO_MORE = 0;
	public static final int UN_KNOW = 1;
	public static final int HAS_MORE = 2;

	public MoreUI(Activity activity) {
		super(activity);
	}

	@Override
	public View initViews() {
		View v = View.inflate(mActivity, R.layout.load_more, null);
		ViewUtils.inject(this, v);
		return v;
	}

	@Override
	public void initData() {
		super.initData();
	}

	/**
	 * 加载更多
	 */
	public void refreshView(int state) {
		// INVISIBLE rather than GONE keeps the footer's height the same in every state.
		if (state == HAS_MORE) {
			rl_more_error.setVisibility(View.INVISIBLE);
			rl_more_loading.setVisibility(View.VISIBLE);
		} else if (state == HAS_NO_MORE) {// 显示没有更多的状态
			rl_more_error.setVisibility(View.VISIBLE);
			rl_more_loading.setVisibility(View.INVISIBLE);
		} else if (state == UN_KNOW) {
			rl_more_error.setVisibility(View.INVISIBLE);
			rl_more_loading.setVisibility(View.INVISIBLE);
		}
	}

}

/*
 * Hosts the four bottom tabs in one frame. Each check change maps the tab to a position from 0 to
 * 3, asks BasePagerFactory for that pager, swaps the pager's root view into the frame and calls
 * its initData. The factory is initialised before the first tab is checked.
 */
package com.galvedor.icp.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.FrameLayout;
import android.widget.RadioGroup;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.galvedor.icp.pager.BasePager;
import com.galvedor.icp.tools.BasePagerFactory;

import gov.seldevel.beian.R;

/**
 * 主界面：底部四个页签（首页、公告、服务、我的）
 */
public class MainActivity extends BaseActivity {

	@ViewInject(R.id.fl_main)
	private FrameLayout fl_main;
	@ViewInject(R.id.rg_group)
	private RadioGroup rg_group;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		ViewUtils.inject(this);
		BasePagerFactory.init(this);
		rg_group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.rb_home:
					showPager(0);
					break;
				case R.id.rb_notice:
					showPager(1);
					break;
				case R.id.rb_service:
					showPager(2);
					break;
				case R.id.rb_mine:
					showPager(3);
					break;
				}
			}
		});
		// Checking the home tab fires the listener above, so the first pager appears at startup.
		rg_group.check(R.id.rb_home);
	}

	private void showPager(int position) {
		BasePager pager = BasePagerFactory.createPager(position);
		// A view can have only one parent, so the pager's root is detached first in case it is
		// still attached.
		com.galvedor.icp.tools.ViewUtils.removeParent(pager.mRootView);
		fl_main.removeAllViews();
		fl_main.addView(pager.mRootView);
		pager.initData();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back is consumed here and handed to killAll instead of the default finish.
			killAll();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}

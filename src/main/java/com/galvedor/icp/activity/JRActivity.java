/*
 * Same screen as WebsiteQuery, but it shows service page 1 and that page's title.
 */
package com.galvedor.icp.activity;

/**
 * 首页菜单2：显示服务页签的第二个页面
 */
public class JRActivity extends WebsiteQuery {

	@Override
	protected int getPage() {
		return 1;
	}
}

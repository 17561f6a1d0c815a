/*
 * Builds a tabbed service-query screen with one ServiceUI per name in the sp_service string array,
 * shown through a ViewPager whose tab titles come from the same array. The adapter hands each
 * page's kept root view to the pager and runs that page's initData each time the page is
 * instantiated.
 */
package com.galvedor.icp.pager;

import android.app.Activity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.galvedor.icp.tools.UIUtils;
import com.galvedor.icp.tools.ViewPagerIndicator;
import com.galvedor.icp.ui.BaseUI;
import com.galvedor.icp.ui.ServiceUI;

import gov.seldevel.beian.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 服务查询页面
 */
public class ServerPager extends BasePager{
	
	/**
	 * Tab titles; the array length fixes both the page count and the number of ServiceUI objects,
	 * which keeps tab and page indexes aligned.
	 */
	private String[] tabNames;
	
	@ViewInject(R.id.vp_menu_detail)
	private ViewPager mViewPager;
	
	@ViewInject(R.id.id_indicator)
	private ViewPagerIndicator mIndicator;
	
	private List<BaseUI> pages;
	
	public ServerPager(Activity activity) {
		super(activity);
	}

	@Override
	public void initData() {
		
		tabNames = UIUtils.getStringArray(R.array.sp_service);
		
		pages = new ArrayList<BaseUI>();
		
		for(int i=0;i<tabNames.length;i++){
			// Each page gets its tab index i.
			pages.add(new ServiceUI(mActivity, i));
		}
		
		toogleNav(false);
		View view = View.inflate(mActivity, R.layout.service_detail, null);
		// Injects mViewPager and mIndicator, which are null before this call.
		ViewUtils.inject(this,view);

		List<String> names = Arrays.asList(tabNames);
		mIndicator.setTabItemTitles(names);

		mViewPager.setAdapter(new ContentAdapter());
		mIndicator.setViewPager(mViewPager, 0);
		
		flContent.removeAllViews();
		flContent.addView(view);
	}
	
	private class ContentAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return tabNames.length;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the root view itself, so identity is the match.
			return view == object;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Page views are kept in pages and reused, so the root view is detached from any old
			// parent first; a View that already has a parent cannot be added again.
			View v = pages.get(position).mRootView;
			com.galvedor.icp.tools.ViewUtils.removeParent(v);
			container.addView(v);
			// Runs on every instantiation, including when a page destroyed earlier comes back into
			// range.
			pages.get(position).initData();
			return pages.get(position).mRootView;
		}
		
		@Override
		public CharSequence getPageTitle(int position) {
			return tabNames[position];
		}
	}

}

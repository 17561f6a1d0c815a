/*
 * Shows two list pages, unsubmitted and submitted, in a ViewPager with a tab indicator, and opens
 * on the tab given by the submit_type extra. init must build pages before the adapter reads them.
 * The adapter gives the pager each page's root view, while loading data is left to the pages
 * themselves. initData runs on the starting page in onCreate, and again whenever the indicator
 * reports a selected page.
 */
package com.galvedor.icp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.galvedor.icp.tools.ViewPagerIndicator;
import com.galvedor.icp.ui.BaseUI;
import com.galvedor.icp.ui.ListUI_Submitted;
import com.galvedor.icp.ui.ListUI_UNSubmitted;

import gov.seldevel.beian.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CheckMaterial extends BaseActivity {
	private int type; 
	@ViewInject(R.id.vp)private ViewPager vp;
	@ViewInject(R.id.id_indicator)private ViewPagerIndicator mIndicator;
	private int current;
	private String[] tab_names;//标签的名称
	ContentAdapter adapter;
	List<BaseUI> pages;
	private  List<String> mDatas = Arrays.asList("待提交", "已提交");
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setNavigator("核验材料查询", null, null);
		setContentView(R.layout.check_material);
		Intent i = getIntent();
		// submit_type indexes pages: 0 opens the unsubmitted list and 1 the submitted one; if the
		// extra is missing it defaults to 0.
		type = i.getIntExtra("submit_type", 0);
		ViewUtils.inject(this);//注解初始化Views
		init();
		adapter = new ContentAdapter();
		mIndicator.setTabItemTitles(mDatas);
		vp.setAdapter(adapter);
		// The indicator is bound at tab 0, and setCurrentItem then moves the pager to type.
		mIndicator.setViewPager(vp,0);
		vp.setCurrentItem(type);
		mIndicator.setOnPageChangeListener(new ViewPagerIndicator.PageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				BaseUI currentPage = pages.get(position);
				currentPage.initData();
			}

			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {

			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});
	    // setCurrentItem ran before this listener was registered, so the starting page is loaded
	    // by hand here.
	    BaseUI currentPage =pages.get(type);
		currentPage.initData();
	}
	private void init(){
		pages = new ArrayList<BaseUI>();
		pages.add(new ListUI_UNSubmitted(this));
		pages.add(new ListUI_Submitted(this));
		current = 0;
	}
	private class ContentAdapter extends PagerAdapter {


		@Override
		public int getCount() {
			return pages.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view== object;
		}

		@Override
		public void destroyItem(ViewGroup container, int position,
				Object object) {
			container.removeView((View) object);
		}

		@Override
		public int getItemPosition(Object object) {
			// Because every position is reported as changed, notifyDataSetChanged makes the pager
			// destroy and re-create all its items.
			return POSITION_NONE;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			 BaseUI page = pages.get(position);  
			 // The page's root view also serves as the item key, which is why isViewFromObject
			 // compares by identity.
			 container.addView(page.mRootView); 
	         return page.mRootView;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return tab_names[position];
		}

	}

}

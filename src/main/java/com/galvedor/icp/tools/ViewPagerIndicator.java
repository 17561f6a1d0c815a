/*
 * Horizontal strip of equal-width text tabs tied to a ViewPager. Tapping a tab moves the pager,
 * and the pager's page changes recolour the tabs and are passed on to an optional listener. Call
 * setTabItemTitles before setViewPager, since highlighting walks the existing tabs and tab clicks
 * need the pager.
 */
package com.galvedor.icp.tools;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import gov.seldevel.beian.R;

import java.util.List;

/**
 * 页签指示器：每个标题一个页签，点击切换ViewPager，选中的页签高亮
 */
public class ViewPagerIndicator extends LinearLayout {

	/**
	 * Mirrors ViewPager's page change callbacks, because setViewPager takes the pager's own
	 * listener slot.
	 */
	public interface PageChangeListener {
		void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

		void onPageSelected(int position);

		void onPageScrollStateChanged(int state);
	}

	private ViewPager mViewPager;
	private PageChangeListener onPageChangeListener;

	public ViewPagerIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
	}

	public void setTabItemTitles(List<String> titles) {
		// Replaces any earlier tabs, so the titles list fully defines the strip; tab i moves the
		// pager to page i.
		removeAllViews();
		for (int i = 0; i < titles.size(); i++) {
			final int position = i;
			TextView tab = new TextView(getContext());
			tab.setText(titles.get(i));
			tab.setGravity(Gravity.CENTER);
			tab.setTextSize(16);
			tab.setPadding(0, UIUtils.dip2px(10), 0, UIUtils.dip2px(10));
			tab.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					mViewPager.setCurrentItem(position);
				}
			});
			addView(tab, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		}
	}

	public void setOnPageChangeListener(PageChangeListener listener) {
		this.onPageChangeListener = listener;
	}

	public void setViewPager(ViewPager viewPager, int position) {
		mViewPager = viewPager;
		// This replaces any listener already set on the pager, so other code should register
		// through setOnPageChangeListener here instead.
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				highLight(position);
				if (onPageChangeListener != null) {
					onPageChangeListener.onPageSelected(position);
				}
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				if (onPageChangeListener != null) {
					onPageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
				}
			}

			@Override
			public void onPageScrollStateChanged(int state) {
				if (onPageChangeListener != null) {
					onPageChangeListener.onPageScrollStateChanged(state);
				}
			}
		});
		mViewPager.setCurrentItem(position);
		// Highlights directly instead of waiting for a page-selected callback for the starting
		// position.
		highLight(position);
	}

	private void highLight(int position) {
		for (int i = 0; i < getChildCount(); i++) {
			TextView tab = (TextView) getChildAt(i);
			boolean selected = i == position;
			// The selected tab gets blue text on tab_selected; the others get gray text on white.
			tab.setTextColor(getResources().getColor(selected ? R.color.blue : R.color.gray));
			tab.setBackgroundColor(getResources().getColor(selected ? R.color.tab_selected : R.color.white));
		}
	}
}

/*
 * View helpers: one detaches a view from its parent, and the other sizes a ListView to its full
 * content so it can sit inside a ScrollView.
 */
package com.galvedor.icp.tools;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * View相关的工具
 */
public class ViewUtils {

	/**
	 * 把view从它的父控件中移除
	 */
	public static void removeParent(View v) {
		ViewParent parent = v.getParent();
		// A parent that is not a ViewGroup is left alone.
		if (parent instanceof ViewGroup) {
			((ViewGroup) parent).removeView(v);
		}
	}

	/**
	 * ScrollView中的ListView按条目的总高度设置自身高度
	 */
	public static void setListViewHeightBasedOnChildren(ListView listView) {
		ListAdapter adapter = listView.getAdapter();
		if (adapter == null) {
			return;
		}
		int totalHeight = 0;
		for (int i = 0; i < adapter.getCount(); i++) {
			View item = adapter.getView(i, null, listView);
			item.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
					View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
			totalHeight += item.getMeasuredHeight();
		}
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		// Each item is measured unconstrained. Three 50 px rows with a 2 px divider give 150 + 2 *
		// 2 = 154, and an empty adapter gives 0.
		params.height = totalHeight + listView.getDividerHeight() * Math.max(adapter.getCount() - 1, 0);
		listView.setLayoutParams(params);
	}
}

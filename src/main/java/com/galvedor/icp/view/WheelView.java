/*
 * A scrolling column of fixed-height rows, with offset blank rows above and below the items, sized
 * to show offset * 2 + 1 rows so the item in the middle row is the selection. Scrolling maps the
 * scroll position to an item index, recolours the rows and reports changes to the listener. Call
 * setOffset before setItems, since setItems builds the blank rows and the height from it.
 */
package com.galvedor.icp.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.galvedor.icp.tools.UIUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 滚轮选择器：上下各留offset个空行，停在中间一行的条目即为选中项
 */
public class WheelView extends ScrollView {

	public interface OnWheelViewListener {
		void onSelected(int selectedIndex, String item);
	}

	private LinearLayout views;
	private List<String> items = new ArrayList<String>();
	private int offset = 1;
	private int itemHeight;
	// 在items中的下标，不含上下的空行
	private int selectedIndex;
	private OnWheelViewListener onWheelViewListener;

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setVerticalScrollBarEnabled(false);
		views = new LinearLayout(context);
		views.setOrientation(LinearLayout.VERTICAL);
		addView(views);
		itemHeight = UIUtils.dip2px(40);
	}

	public void setOffset(int offset) {
		this.offset = offset;
	}

	public void setItems(List<String> list) {
		items = new ArrayList<String>(list);
		views.removeAllViews();
		for (int i = 0; i < offset; i++) {
			views.addView(createView(""));
		}
		for (String item : items) {
			views.addView(createView(item));
		}
		for (int i = 0; i < offset; i++) {
			views.addView(createView(""));
		}
		// With offset 1 the view is three rows tall; for example, 120 px rows give 360 px.
		setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, itemHeight * (offset * 2 + 1)));
		refreshItemView();
	}

	private TextView createView(String item) {
		TextView tv = new TextView(getContext());
		tv.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, itemHeight));
		tv.setSingleLine(true);
		tv.setTextSize(20);
		tv.setText(item);
		tv.setGravity(Gravity.CENTER);
		return tv;
	}

	public void setSeletion(final int position) {
		selectedIndex = position;
		refreshItemView();
		// Posted so the scroll runs after layout. Scrolling to position * itemHeight places item
		// position offset rows below the top, which is the middle row. Because selectedIndex is
		// already set, that scroll does not call the listener.
		post(new Runnable() {
			@Override
			public void run() {
				scrollTo(0, position * itemHeight);
			}
		});
	}

	public void setOnWheelViewListener(OnWheelViewListener listener) {
		this.onWheelViewListener = listener;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		// With 120 px rows, t = 250 rounds to index 2; the result is then clamped to the last
		// item.
		int index = Math.round((float) t / itemHeight);
		index = Math.max(0, Math.min(index, items.size() - 1));
		if (index != selectedIndex) {
			selectedIndex = index;
			refreshItemView();
			if (onWheelViewListener != null) {
				onWheelViewListener.onSelected(selectedIndex, items.get(selectedIndex));
			}
		}
	}

	// 选中项黑色，其余灰色
	private void refreshItemView() {
		for (int i = 0; i < views.getChildCount(); i++) {
			TextView tv = (TextView) views.getChildAt(i);
			tv.setTextColor(i == selectedIndex + offset ? Color.BLACK : Color.GRAY);
		}
	}
}

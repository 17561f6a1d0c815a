/*
 * Shows the details of one completed filing. init reads the record id from the intent, and
 * initData posts it as "ztId". The async success callback stores the result in datas, fills six
 * host-unit text views and the site count, and only then installs a ViewPager adapter that builds
 * one page per site from datas. A tap on the arrow or on the header row toggles an animated height
 * for the horizontal scroll row. The expanded flag carries that toggle state from one tap to the
 * next.
 */
package com.galvedor.icp.activity;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.galvedor.icp.bean.ResponseResult;
import com.galvedor.icp.http.HttpHelper;
import com.galvedor.icp.http.JsonResultCallBack;
import com.galvedor.icp.tools.URITool;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ValueAnimator;

import gov.seldevel.beian.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RecordProcessDetailActivity extends BaseActivity implements android.view.View.OnClickListener {
	
	@ViewInject(R.id.count)
	private TextView count;
	
	@ViewInject(R.id.vp)
	private ViewPager vp;
	
	@ViewInject(R.id.tv_01)
	private TextView tv_01;
	@ViewInject(R.id.tv_02)
	private TextView tv_02;
	@ViewInject(R.id.tv_03)
	private TextView tv_03;
	@ViewInject(R.id.tv_04)
	private TextView tv_04;
	@ViewInject(R.id.tv_05)
	private TextView tv_05;
	@ViewInject(R.id.tv_06)
	private TextView tv_06;
	
	/**
	 * Reassigned by every instantiateItem call, so these hold the views of the most recently built
	 * page, not the page on screen.
	 */
	private TextView vp_tv_01;
	private TextView vp_tv_02;
	private TextView vp_tv_03;
	private TextView vp_tv_04;
	private TextView vp_tv_05;
	private TextView vp_tv_06;
	private TextView vp_tv_07;
	
	@ViewInject(R.id.arrow_01)
	private ImageView arrow1;
	@ViewInject(R.id.hsv_01)
	private HorizontalScrollView hsv1;
	@ViewInject(R.id.scrollView_out)
	private ScrollView scrollView;
	@ViewInject(R.id.rl_01)
	private RelativeLayout rl01;
	

	/**
	 * Read from the "id" intent extra in init and sent as "ztId" in initData.
	 */
	private String ztid;
	private boolean expanded = true;
	/**
	 * Stays null until the detail request succeeds, and ContentAdapter reads it for its count and
	 * every page.
	 */
	private ResponseResult.CompletedDetailResult datas;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setNavigator("已完成的备案", null, null);
		setContentView(R.layout.completed_record_detail);
		ViewUtils.inject(this);
		
		// init must run first because initData sends the ztid that init reads from the intent.
		init();
		initData();
	}
	
	private void initData() {
		Map<String, Object> data = new HashMap<String, Object>();
		data.put("ztId", ztid);
		HttpHelper.post(URITool.COMPLETED_RECORDE_QUERY_DETAIL, URITool.param2Json(data), false,
				new JsonResultCallBack<ResponseResult.CompletedDetailResult>() {
					@Override
					public void onSuccess(ResponseResult.CompletedDetailResult entity) {
						datas = entity;
						tv_01.setText(entity.data.hostUnit.mainUnitName);
						tv_02.setText(entity.data.hostUnit.mainUnitSite);
						tv_03.setText(entity.data.hostUnit.licence);
						tv_04.setText(entity.data.hostUnit.firstEstablishDate);
						tv_05.setText(entity.data.hostUnit.lastModifyDate);
						tv_06.setText(entity.data.hostUnit.srp);
						
						// The site list size is turned into text, so three sites show as "3".
						count.setText(entity.data.site.size()+"");
						// The adapter is created only here, after datas is assigned, because its
						// getCount reads datas.data.site.
						vp.setAdapter(new ContentAdapter());
						
					}
				});
	}

	private void init(){
		arrow1.setOnClickListener(this);
		rl01.setOnClickListener(this);
		ztid = getIntent().getStringExtra("id");
	}
	
	/**
	 * Collapses every given row at once by setting its height to 0, with no animation and no
	 * change to the expanded flag or arrow.
	 */
	private void hide(HorizontalScrollView[] hsvs){
		for(HorizontalScrollView hsv :hsvs){
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) hsv.getLayoutParams();
			params.height = 0;
			hsv.setLayoutParams(params);
		}
		
	}

	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		case R.id.arrow_01:
		case R.id.rl_01:
			startAnimation(hsv1,arrow1);
			break;
		}
	}
	
	/**
	 * Toggles the row between collapsed and expanded by animating the layout height. "expanded" is
	 * flipped before the animation starts, so it already holds the new state. It starts as true,
	 * meaning expanded, so the first tap collapses the row.
	 */
	private void startAnimation(final HorizontalScrollView hsv,final ImageView arrow) {
		int startHeight = 0;
		int targetHeight = 0;
		if(!expanded){
			startHeight = 0;
			targetHeight = getMeasureHeight(hsv);
			expanded = true;
		}else{
			expanded = false;
			 startHeight = getMeasureHeight(hsv);
			 targetHeight = 0;
		}
		
		// Animates integer heights from startHeight to targetHeight over the 500 ms set below, and
		// each frame applies one value as the row height.
		ValueAnimator animator = ValueAnimator.ofInt(startHeight, targetHeight);
		// The same LayoutParams object is changed on every frame, and setLayoutParams is called
		// again so the new height is laid out.
		final LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) hsv.getLayoutParams();
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animator) {
				int value = (Integer) animator.getAnimatedValue();
					layoutParams.height = value;
					hsv.setLayoutParams(layoutParams);
					// Scrolls the outer ScrollView as far down as it allows on each frame, keeping
					// the resizing row in view.
					scrollView.scrollTo(0, scrollView.getMeasuredHeight());
					System.out.println(value);
			}
		});

		animator.addListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator animation) {	}
			@Override
			public void onAnimationRepeat(Animator animation) {	}
			@Override
			public void onAnimationEnd(Animator animation) {
				// Runs after "expanded" has been flipped. An expanded row shows the up arrow and a
				// collapsed row shows the down arrow.
				if(expanded){
					arrow.setImageResource(R.drawable.arrow_up);
				}else {
					arrow.setImageResource(R.drawable.arrow_down);
				}
			}
			@Override
			public void onAnimationCancel(Animator animation) {	}
		});
		animator.setDuration(500);
		animator.start();
	}
	
	/**
	 * Measures the row's natural height at its current width. The layout height is set to
	 * WRAP_CONTENT, then the row is measured with an exact width and a height of at most 1000
	 * pixels. Content 240 pixels tall returns 240, and taller content is held to 1000.
	 */
	private int getMeasureHeight(HorizontalScrollView hsv) {
		int width = hsv.getMeasuredWidth();
		//控件的布局设可以得到控件布局的高，但是此时还是0
		hsv.getLayoutParams().height = LinearLayout.LayoutParams.WRAP_CONTENT;
		
		int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY);
		int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.AT_MOST);
		
		hsv.measure(widthMeasureSpec, heightMeasureSpec);
		
		return hsv.getMeasuredHeight();
		
	}
	
	/**
	 * One page per site in datas.data.site, each built from a freshly inflated layout that is not
	 * reused.
	 */
	private class ContentAdapter extends PagerAdapter{

		@Override
		public int getCount() {
			return datas.data.site.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the page view itself as the key, so a direct identity check
			// matches page to key.
			return view == object;
		}
		
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Removes the view that instantiateItem added to the container.
			container.removeView((View) object);
		}
		
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			
			View view = View.inflate(RecordProcessDetailActivity.this, R.layout.completed_vp_item, null);
			vp_tv_01 = (TextView) view.findViewById(R.id.tv_01);
			vp_tv_02 = (TextView) view.findViewById(R.id.tv_02);
			vp_tv_03 = (TextView) view.findViewById(R.id.tv_03);
			vp_tv_04 = (TextView) view.findViewById(R.id.tv_04);
			vp_tv_05 = (TextView) view.findViewById(R.id.tv_05);
			vp_tv_06 = (TextView) view.findViewById(R.id.tv_06);
			vp_tv_07 = (TextView) view.findViewById(R.id.tv_07);
			vp_tv_01.setText(datas.data.site.get(position).icp.siteName);
			vp_tv_02.setText(datas.data.site.get(position).icp.licence);
			vp_tv_03.setText(datas.data.site.get(position).icp.domains);
			vp_tv_04.setText(datas.data.site.get(position).icp.frontApprove);
			vp_tv_05.setText(datas.data.site.get(position).icp.serviceContent);
			vp_tv_06.setText(datas.data.site.get(position).icp.srp);
			// The access names are joined with commas and the trailing comma is removed. For
			// example, "A" and "B" give "A,B," and then "A,B". An empty list leaves the text
			// empty.
			List<ResponseResult.UrlName> names = datas.data.site.get(position).access;
			StringBuffer buffer = new StringBuffer("");
			if(names.size() != 0){
				for(ResponseResult.UrlName name :names){
					buffer.append(name.reportUnitName+",");
				}
				buffer.deleteCharAt(buffer.lastIndexOf(","));
			}
			vp_tv_07.setText(buffer.toString());
			// The view must be added to the container and returned as the key, so isViewFromObject
			// and destroyItem can find it.
			container.addView(view);
			return view;
		}
		
	}

	
}

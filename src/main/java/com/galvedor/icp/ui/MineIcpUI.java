/*
 * Builds a profile screen in which one header row expands and collapses a content block by
 * animating its height, while the other clickable views open activities. initViews inflates the
 * layout, injects the annotated fields, finds the rest by id, sets the content's height to 0 so it
 * starts collapsed, and registers this as the click listener for seven views. onClick dispatches
 * on the view id. The header calls myRecordAnimation, which measures the content's natural height
 * through getMeasureHeight and animates between 0 and that height over 500 ms. The expanded flag
 * links the click, the animation and its end listener.
 */
package com.galvedor.icp.ui;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.galvedor.icp.activity.CheckMaterial;
import com.galvedor.icp.activity.CompletedRecordActivity;
import com.galvedor.icp.activity.RecordQueryActivity;
import com.galvedor.icp.activity.RecordbindActivity;
import com.galvedor.icp.activity.SetingActivity;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ValueAnimator;

import gov.seldevel.beian.R;

public class MineIcpUI extends BaseUI implements View.OnClickListener {
	/**
	 * Looked up with findViewById in initViews instead of injected.
	 */
	private RelativeLayout my_record, check_material;
	@ViewInject(R.id.record_binding)
	private RelativeLayout record_bind;
	@ViewInject(R.id.record_query)
	private RelativeLayout record_query;
	private LinearLayout my_record_content;
	private ImageView my_record_arrow;
	private View line;
	@ViewInject(R.id.set)
	private RelativeLayout set;
	@ViewInject(R.id.im_ywc)
	private ImageView ywc;
	@ViewInject(R.id.im_histroy)
	private ImageView ls;
	
	public MineIcpUI(Activity activity) {
		super(activity);
	}

	@Override
	public View initViews() {
		View icp = View.inflate(mActivity, R.layout.mine, null);
		ViewUtils.inject(this, icp);
		my_record = (RelativeLayout) icp.findViewById(R.id.my_record);
		my_record_content = (LinearLayout) icp
				.findViewById(R.id.my_record_content);
		my_record_arrow = (ImageView) icp.findViewById(R.id.my_record_arrow);
		line = icp.findViewById(R.id.line);
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) my_record_content.getLayoutParams();
		// 设置高度为0
		params.height = 0;
		// A height of 0 makes the section start collapsed, matching expanded starting as false.
		my_record_content.setLayoutParams(params);
		my_record.setOnClickListener(this);

		check_material = (RelativeLayout) icp.findViewById(R.id.check_material);
		check_material.setOnClickListener(this);
		
		set.setOnClickListener(this);
		record_bind.setOnClickListener(this);
		record_query.setOnClickListener(this);
		ywc.setOnClickListener(this);
		ls.setOnClickListener(this);
		init();

		return icp;
	}

	private void init() {
	}

	/**
	 * expanded is true while the record section is expanded. It is flipped before the animation
	 * starts, so onAnimationEnd sees the new state and sets the arrow and line to match.
	 */
	boolean expanded;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.set:
			mActivity.startActivity(new Intent(mActivity, SetingActivity.class));
			break;
		case R.id.my_record:
			myRecordAnimation();
			break;
		case R.id.im_ywc:
			mActivity.startActivity(new Intent(mActivity,CompletedRecordActivity.class));
			break;
		case R.id.im_histroy:
			Intent intent2 = new Intent(mActivity,RecordQueryActivity.class);
			// The same activity opens from two views; only the "type" extra differs, 2 here and 1
			// for the record_query row.
			intent2.putExtra("type", 2);
			mActivity.startActivity(intent2);
			break;
		case R.id.record_binding:
			mActivity.startActivity(new Intent(mActivity,RecordbindActivity.class));
			break;
		case R.id.record_query:
			Intent intent = new Intent(mActivity,RecordQueryActivity.class);
			intent.putExtra("type", 1);
			mActivity.startActivity(intent);
			break;
		case R.id.check_material:
			mActivity.startActivity(new Intent(mActivity, CheckMaterial.class));
			break;
		default:
			break;
		}
	}

	/**
	 * 备案记录动画
	 */
	private void myRecordAnimation() {
		int start = 0;
		int end = 0;
		if (!expanded) {
			start = 0;
			// Measured at each click, so the target height follows whatever the content holds now.
			end = getMeasureHeight();

			expanded = true;
			// 展开
		} else {
			expanded = false;
			start = getMeasureHeight();
			end = 0;
			// 收缩
		}

		final ValueAnimator animator = ValueAnimator.ofInt(start, end);
		// One LayoutParams object is changed each frame and set again, so setLayoutParams asks for
		// a new layout with the new height. The update listener also replaces the WRAP_CONTENT
		// height that getMeasureHeight leaves behind.
		final LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) my_record_content.getLayoutParams();
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animator) {
				// Runs as whole pixels from start to end. Example: expanding content that measures
				// 300 goes from 0 to 300 over the duration.
				int value = (Integer) animator.getAnimatedValue();
				layoutParams.height = value;
				my_record_content.setLayoutParams(layoutParams);
				System.out.println(value);
			}
		});
		animator.addListener(new Animator.AnimatorListener() {

			@Override
			public void onAnimationStart(Animator animation) {

			}

			@Override
			public void onAnimationRepeat(Animator animation) {

			}

			@Override
			public void onAnimationEnd(Animator animation) {
				// expanded already holds the target state, so the arrow and line change only when
				// the height change finishes.
				if (expanded) {
					// 箭头向上
					my_record_arrow.setImageResource(R.drawable.arrow_up);
					line.setVisibility(View.VISIBLE);
				} else {
					// 箭头向下
					my_record_arrow.setImageResource(R.drawable.arrow_down);
					line.setVisibility(View.GONE);
				}

			}

			@Override
			public void onAnimationCancel(Animator animation) {

			}
		});
		animator.setDuration(500);
		animator.start();

	}

	/**
	 * 获取测量的高度
	 */
	public int getMeasureHeight() {
		// 确定测量的宽度MeasureSpec.EXACTLY：精确模式，父容器已经为子容器设置了尺寸，子容器应当服从这些边界，不论子容器想要多大的空间
		int width = my_record_content.getMeasuredWidth();
		// 再次强调应该屏蔽为0的测量
		my_record_content.getLayoutParams().height = LinearLayout.LayoutParams.WRAP_CONTENT;
		// Width is fixed at the last measured width so wrapped content lays out as on screen.
		// Height is AT_MOST 1000, so the result is the content's wrapped height, capped at 1000;
		// content wanting 1200 measures as 1000.
		int widthSpec = View.MeasureSpec.makeMeasureSpec(
				width, View.MeasureSpec.EXACTLY);
		// 确定测量的高度
		int heightSpec = View.MeasureSpec.makeMeasureSpec(
				1000, View.MeasureSpec.AT_MOST);
		// AT_MOST 至多 控件可以获得任意大小，一般用于wrap_content
		// 通知view 定义自己
		my_record_content.measure(widthSpec, heightSpec);
		return my_record_content.getMeasuredHeight();

	}

}

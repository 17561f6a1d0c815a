/*
 * Shows the local image paths from the "photos" extra in a full-screen ViewPager, with one
 * ImageView per page loaded through the application's shared image loader.
 */
package com.galvedor.icp.activity;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.galvedor.icp.application.MyApplication;

import java.util.ArrayList;

/**
 * 图册：extra "photos"中的图片路径，每页一张
 */
public class PhotoViewPager extends BaseActivity {
	private ArrayList<String> photos;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setNavigator("查看图片", null, null);
		photos = getIntent().getStringArrayListExtra("photos");
		ViewPager vp = new ViewPager(this);
		setContentView(vp);
		vp.setAdapter(new PhotoAdapter());
	}

	private class PhotoAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return photos.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the page view itself, so the key object and the view are the
			// same.
			return view == object;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Pages scrolled away are removed from the container; a new ImageView is built if the
			// page comes back.
			container.removeView((View) object);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			ImageView iv = new ImageView(PhotoViewPager.this);
			iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
			// The prefix turns a plain file path into a file URI for the image loader.
			MyApplication.imageLoader.displayImage("file://" + photos.get(position), iv);
			container.addView(iv);
			return iv;
		}
	}
}

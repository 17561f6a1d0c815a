/*
 * Shows a paged list of notices in a pull-to-refresh list inside the base pager's content frame,
 * and opens a detail screen for a tapped row. initData builds the list, wires both pull directions
 * and the row click, then fetches page 1. A pull-down reloads page 1 and replaces the adapter,
 * while a pull-up asks for the page after result.pageNo and appends to result.data. The field
 * result is the one data source shared by the adapter, the click listener and the load-more path,
 * so the adapter reads it on every call rather than holding its own copy.
 */
package com.galvedor.icp.pager;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.text.format.DateUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.galvedor.icp.activity.NoticeDetailActivity;
import com.galvedor.icp.application.MyApplication;
import com.galvedor.icp.bean.ResponseResult;
import com.galvedor.icp.http.HttpHelper;
import com.galvedor.icp.http.JsonResultCallBack;
import com.galvedor.icp.tools.Tools;
import com.galvedor.icp.tools.UIUtils;
import com.galvedor.icp.tools.URITool;
import com.galvedor.icp.view.LoadingView;

import gov.seldevel.beian.R;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.codec.digest.DigestUtils;

public class NoticePager extends BasePager {

	private ListView news;
	
	/**
	 * Last server response, null until a first page loads. Its data list grows on each pull-up and
	 * is replaced whole on any page-1 load.
	 */
	private ResponseResult.newsResult result;
	/**
	 * Rows per request; every request sends it together with the page number.
	 */
	private static int pageSize = 10;
	private newsAdapter adapter;

	@ViewInject(R.id.news_list)
	private PullToRefreshListView mPullRefreshListView;

	/**
	 * Shown by the ListView when its adapter reports no rows.
	 */
	@ViewInject(R.id.load_empty)
	private ScrollView empty;
	
	// 加载loading页面
	@ViewInject(R.id.load)
	private LoadingView loading;
	
	public NoticePager(Activity activity) {
		super(activity);
	}

	@Override
	public void initData() {
		System.out.println("初始化公告信息数据....");
		tvTitle.setText("公告信息");
		// 隐藏导航栏按钮
		toogleNav(false);

		// 初始化列表布局
		View v = View.inflate(mActivity, R.layout.news_list, null);
		// Fills the @ViewInject fields from the inflated layout; they stay null until this runs,
		// so it must come before any use of mPullRefreshListView, empty or loading.
		ViewUtils.inject(this, v);

		// BOTH enables pull-down at the top and pull-up at the bottom, which drive the two
		// listener callbacks set below.
		mPullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);

		// The flags (true, false) select the top (pull-down) labels; the later call with (false,
		// true) selects the bottom ones.
		ILoadingLayout startLabels = mPullRefreshListView
				.getLoadingLayoutProxy(true, false);
		startLabels.setPullLabel("下拉刷新...");// 刚下拉时，显示的提示
		startLabels.setRefreshingLabel("正在刷新...");// 刷新时
		startLabels.setReleaseLabel("松开刷新...");// 下拉达到一定距离时，显示的提示

		ILoadingLayout endLabels = mPullRefreshListView.getLoadingLayoutProxy(
				false, true);
		endLabels.setPullLabel("加载更多...");// 刚上拉时，显示的提示
		endLabels.setRefreshingLabel("正在载入...");// 刷新时
		endLabels.setReleaseLabel("加载中...");// 上拉达到一定距离时，显示的提示

		news = mPullRefreshListView.getRefreshableView();

		news.setEmptyView(empty);
		// setEmptyView shows the empty view at once while no adapter is set, so it is hidden here
		// until a page arrives; after that the ListView toggles it from the adapter's count.
		news.getEmptyView().setVisibility(View.GONE);

		View headerView = View.inflate(mActivity, R.layout.news_head, null);
		// Non-selectable header; it shifts every adapter position by the header count, which the
		// click handler and the load-more selection both offset.
		news.addHeaderView(headerView, null, false);

		news.setSelector(R.drawable.nothing);
		news.setCacheColorHint(Color.TRANSPARENT);
		news.setDivider(UIUtils.getDrawalbe(R.drawable.nothing));
		news.setVerticalScrollBarEnabled(false);

		// 设置item点击事件
		news.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// Turns a list position into a data index; with one header, tapping position 1
				// gives index 0.
				int pos = position - news.getHeaderViewsCount();

				Intent intent = new Intent();
				// Current time in milliseconds as a decimal string, sent alongside a digest of
				// itself.
				String time = System.currentTimeMillis() + "";
				// sid is the lowercase hex MD5 of time followed by the hex MD5 of time, so it
				// depends only on the time value sent with it.
				String sid = DigestUtils.md5Hex(time
						+ DigestUtils.md5Hex(time));
				intent.setClass(mActivity, NoticeDetailActivity.class);
				intent.putExtra(
						"url",
						URITool.NEWS_DETAIL
								+ result.data.get(pos).id
								+ "&time="
								+ time
								+ "&sid=" + sid);
				mActivity.startActivity(intent);
			}

		});

		mPullRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// 下拉刷新操作
						String label = DateUtils.formatDateTime(UIUtils
								.getContext(), System.currentTimeMillis(),
								DateUtils.FORMAT_SHOW_TIME
										| DateUtils.FORMAT_SHOW_DATE
										| DateUtils.FORMAT_ABBREV_ALL);

						// Update the LastUpdatedLabel
						refreshView.getLoadingLayoutProxy()
								.setLastUpdatedLabel(label);
						// Refetches page 1, which resets result and the adapter.
						RefreshDataFromServer();
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// 上拉加载更多
						loadMoreDataFromServer();
					}

				});

		// Replaces whatever the content frame held with this list.
		flContent.removeAllViews();
		flContent.addView(v);
		// 获取公告列表数据
		getDataFromServer();
	}

	/**
	 * This reads result.pageNo. If no load has succeeded yet, result is still null, and page 1 is
	 * loaded as a pull-down would.
	 */
	protected void loadMoreDataFromServer() {
		if (result == null) {
			RefreshDataFromServer();
			return;
		}
		Map<String, Object> data = new HashMap<String, Object>();
		// Next page after the last one merged; after pages 1 and 2, pageNo 3 is requested.
		data.put("pageNo", result.pageNo + 1);
		data.put("pageSize", pageSize);
		//当有用户登录时，加入userType的参数
		if(MyApplication.login){
			data.put("userType", MyApplication.currentUser.userType);
		}
		HttpHelper.post(URITool.NEWS,
				URITool.param2Json(data), true,
				new JsonResultCallBack<ResponseResult.newsResult>() {

					@Override
					public void onSuccess(ResponseResult.newsResult entity) {
						// An empty page leaves pageNo and totalPage unchanged, so the next pull-up
						// asks for the same page again.
						if (entity.data.size() == 0) {
							Tools.mToast(mActivity, "没有更多数据了");
						} else {
							result.pageNo = entity.pageNo;
							result.totalPage = entity.totalPage;
						}
						// Index of the first new row, taken before appending: with 10 rows and 1
						// header, pos is 11, so setSelection scrolls to the first appended notice.
						int pos = result.data.size()
								+ news.getHeaderViewsCount();
						result.data.addAll(entity.data);
						adapter.notifyDataSetChanged();
						news.setSelection(pos);
						// Ends the pull-up indicator; the failure path does the same so the footer
						// does not stay in its loading state.
						mPullRefreshListView.onRefreshComplete();
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						super.onFailure(error, msg);
						mPullRefreshListView.onRefreshComplete();
					}

				});
	}

	/**
	 * Loads page 1 for a pull-down; on success it replaces result and sets a new adapter, dropping
	 * any pages merged by pull-up.
	 */
	protected void RefreshDataFromServer() {
		Map<String, Object> data = new HashMap<String, Object>();
		data.put("pageNo", 1);
		data.put("pageSize", pageSize);
		//当有用户登录时，加入userType的参数
		if(MyApplication.login){
			data.put("userType", MyApplication.currentUser.userType);
		}
		HttpHelper.post(URITool.NEWS,
				URITool.param2Json(data), true,
				new JsonResultCallBack<ResponseResult.newsResult>() {

					@Override
					public void onSuccess(ResponseResult.newsResult entity) {
						// Hidden here as well, since a pull can succeed after the initial load
						// failed.
						loading.setVisibility(View.GONE);
						result = entity;
						adapter = new newsAdapter();
						news.setAdapter(adapter);
						mPullRefreshListView.onRefreshComplete();
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						super.onFailure(error, msg);
						mPullRefreshListView.onRefreshComplete();
					}

				});
	}

	// 获取公告列表数据
	public void getDataFromServer() {
		// Same request as a pull-down, but onRefreshComplete is not called because no pull
		// indicator runs during the initial load.
		Map<String, Object> data = new HashMap<String, Object>();
		data.put("pageNo", 1);
		data.put("pageSize", pageSize);
		//当有用户登录时，加入userType的参数
		if(MyApplication.login){
			data.put("userType", MyApplication.currentUser.userType);
		}
		HttpHelper.post(URITool.NEWS,
				URITool.param2Json(data), true,
				new JsonResultCallBack<ResponseResult.newsResult>() {

					@Override
					public void onSuccess(ResponseResult.newsResult entity) {
						// The loading view is hidden on success. On failure it stays visible, and
						// the list has no adapter until a pull-down or pull-up loads page 1.
						loading.setVisibility(View.GONE);
						result = entity;
						adapter = new newsAdapter();
						news.setAdapter(adapter);
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						super.onFailure(error, msg);

					}

				});
	}

	/**
	 * Reads result on every call, so it is attached only after result is set; after appending to
	 * result.data, notifyDataSetChanged is enough.
	 */
	class newsAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return result.data.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;

			// Inflates and caches the two TextViews only for a new row; recycled rows reuse the
			// holder from their tag and skip findViewById.
			if (convertView == null) {
				convertView = View.inflate(mActivity, R.layout.news_item, null);
				holder = new ViewHolder();
				holder.time = (TextView) convertView.findViewById(R.id.time);
				holder.title = (TextView) convertView.findViewById(R.id.title);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// This local shadows the outer ListView field news.
			ResponseResult.News news = result.data.get(position);

			holder.time.setText(news.pubTime);
			holder.title.setText(news.title);

			return convertView;
		}

	}

	/**
	 * Per-row cache of view lookups, stored as the row's tag.
	 */
	static class ViewHolder {
		public TextView time;
		public TextView title;
	}

}

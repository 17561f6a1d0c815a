/*
 * Shows a pull-to-refresh list of entries fetched for the current user with type 0 and queryType
 * 2, ten rows per page. initData loads page 1, a pull-down reloads page 1 and rebuilds the
 * adapter, and a pull-up asks for currentPage + 1 and appends its rows. All three requests post
 * the same parameters to the same endpoint and differ only in pageNo. listData, adapter and
 * currentPage are shared by these callbacks and the adapter. The callbacks use listView, which
 * initViews sets, so the views must be built before a response is handled.
 */
package com.galvedor.icp.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.text.format.DateUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.galvedor.icp.activity.QueryMaterial;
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
import java.util.List;
import java.util.Map;

/**
 * ClassName: ListUI_UNSubmitted Function: 未提交
 */
public class ListUI_UNSubmitted extends BaseUI {
	@ViewInject(R.id.load)
	private LoadingView loading;
	/**
	 * Rows asked for per page, sent in every request.
	 */
	private static int pageSize = 10;
	@ViewInject(R.id.query_list)
	private PullToRefreshListView mPullRefreshListView;
	/**
	 * Rows currently shown, which the adapter reads directly. It stays null until the first
	 * successful load, which loadMoreDataFromServer checks; a refresh replaces it and a load-more
	 * grows it.
	 */
	private List<ResponseResult.Qitem> listData;	
	@ViewInject(R.id.load_empty)
	private ScrollView empty;
	private ListView listView;

	private Myadapter adapter;
	/**
	 * Last page whose rows are in the list; a pull-up asks for currentPage + 1. Example: after the
	 * first load it is 1, so a pull-up requests page 2, and if rows come back it takes the
	 * server's pageNo.
	 */
	private int currentPage = 1;

	public ListUI_UNSubmitted(Activity activity) {
		super(activity);
	}

	@Override
	public void initData() {
		getDataFromServer();
	}

	/**
	 * 加载更多数据
	 */
	protected void loadMoreDataFromServer() {
		// With no list loaded yet, a pull-up loads page 1 as a pull-down would.
		if (listData == null) {
			RefreshDataFromServer();
			return;
		}
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("pageNo", currentPage + 1);
		map.put("pageSize", pageSize);
		map.put("type", 0);
		map.put("queryType", 2);
		map.put("param", MyApplication.currentUser.userId);
		map.put("userId", MyApplication.currentUser.userId);
		HttpHelper.post(URITool.ACK_UPLOAD,
				URITool.param2Json(map),true,
				new JsonResultCallBack<ResponseResult.QueryResult>() {
					public void onSuccess(
							com.galvedor.icp.bean.ResponseResult.QueryResult entity) {
						// An empty page only shows a toast and leaves currentPage as it is, so the
						// next pull-up asks for the same page again.
						if (entity.websites.unconfirm.size() == 0) {
							Tools.mToast(mActivity, "没有更多数据了");
						} else {
							currentPage = entity.pageNo;
						}
						
						// Taken before appending, so pos is the ListView position of the first new
						// row, counting header views. Example: with 10 rows and 1 header, pos is
						// 11 and setSelection scrolls to the first appended row.
						int pos = listData.size() + listView.getHeaderViewsCount();
						listData.addAll(entity.websites.unconfirm);
						adapter.notifyDataSetChanged();

						listView.setSelection(pos);
						// Called in both callbacks so the footer leaves its loading state whether
						// or not the request succeeds.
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
	 * refresh
	 */
	protected void RefreshDataFromServer() {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("pageNo", 1);
		map.put("pageSize", pageSize);
		map.put("type", 0);
		map.put("queryType", 2);
		map.put("param", MyApplication.currentUser.userId);
		map.put("userId", MyApplication.currentUser.userId);
		HttpHelper.post(URITool.ACK_UPLOAD,
				URITool.param2Json(map),true,
				new JsonResultCallBack<ResponseResult.QueryResult>() {
					public void onSuccess(
							com.galvedor.icp.bean.ResponseResult.QueryResult entity) {
						// Refresh replaces the whole list and adapter instead of appending, so
						// rows from earlier pages are dropped and paging starts again from page 1:
						// the next pull-up asks for page 2. A failed refresh keeps both.
						currentPage = 1;
						loading.setVisibility(View.GONE);
						listData = entity.websites.unconfirm;
						adapter = new Myadapter();
						listView.setAdapter(adapter);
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
	 * 加载数据
	 */
	public void getDataFromServer() {
		Map<String, Object> map = new HashMap<String, Object>();
		// Reset before the request is sent, while a pull-down refresh resets it only on success.
		currentPage = 1;
		map.put("pageNo", 1);
		map.put("pageSize", pageSize);
		map.put("type", 0);
		map.put("queryType", 2);
		map.put("param", MyApplication.currentUser.userId);
		map.put("userId", MyApplication.currentUser.userId);
		HttpHelper.post(URITool.ACK_UPLOAD,
				URITool.param2Json(map),true,
				new JsonResultCallBack<ResponseResult.QueryResult>() {
					public void onSuccess(
							com.galvedor.icp.bean.ResponseResult.QueryResult entity) {
						// The loading view is hidden on success. After a failure it stays visible
						// and the list keeps no adapter until a pull-down or pull-up loads page 1.
						loading.setVisibility(View.GONE);
						listData = entity.websites.unconfirm;
						adapter = new Myadapter();
						listView.setAdapter(adapter);
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						super.onFailure(error, msg);
					}
				});
	}

	@Override
	public View initViews() {
		View v = View.inflate(mActivity, R.layout.query_list, null);
		// Fills the @ViewInject fields from the inflated view; every line below relies on
		// mPullRefreshListView and empty being set.
		ViewUtils.inject(this, v);
		// 设置PullToRefreshListView可以上拉下拉
		mPullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
		// 设置下拉刷新的文字
		ILoadingLayout startLabels = mPullRefreshListView
				.getLoadingLayoutProxy(true, false);
		startLabels.setPullLabel("下拉刷新...");
		startLabels.setRefreshingLabel("正在刷新...");
		startLabels.setReleaseLabel("松开刷新...");

		// 设置上拉加载更多的文字
		ILoadingLayout endLabels = mPullRefreshListView.getLoadingLayoutProxy(
				false, true);
		endLabels.setPullLabel("加载更多...");
		endLabels.setRefreshingLabel("正在载入...");
		endLabels.setReleaseLabel("加载中...");
		listView = mPullRefreshListView.getRefreshableView();
		listView.setEmptyView(empty);
		// Hidden at once, so the empty view does not show before any data arrives; setting an
		// adapter with no rows lets the ListView show it again.
		listView.getEmptyView().setVisibility(View.GONE);
		listView.setSelector(R.drawable.nothing);
		listView.setCacheColorHint(Color.TRANSPARENT);
		listView.setDivider(UIUtils.getDrawalbe(R.drawable.nothing));
		listView.setVerticalScrollBarEnabled(false);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Listener positions include header views, so they are shifted to listData
				// indexes. Example: with one header, a tap at position 1 reads listData index 0.
				position = position - listView.getHeaderViewsCount();
				String scan = listData.get(position).acquisitionCode;
				Intent intent = new Intent(mActivity, QueryMaterial.class);
				intent.putExtra("result", scan);
				intent.putExtra("flag", "finsh");
				mActivity.startActivity(intent);
			}
		});
		// 设置下拉刷新和上拉加载的监听
		mPullRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// Current date and time, abbreviated, shown as the last-updated text on
						// the pull-down header.
						String label = DateUtils.formatDateTime(
								UIUtils.getContext(),
								System.currentTimeMillis(),
								DateUtils.FORMAT_SHOW_TIME
										| DateUtils.FORMAT_SHOW_DATE
										| DateUtils.FORMAT_ABBREV_ALL);
						refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(
								label);
						RefreshDataFromServer();
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						loadMoreDataFromServer();
					}
				});
		return v;

	}

	/**
	 * Reads listData live, so appending to it and calling notifyDataSetChanged is enough to show
	 * new rows. It is only created after listData has been assigned.
	 */
	class Myadapter extends BaseAdapter {

		@Override
		public int getCount() {
			return listData.size();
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
			ViewHolder holder = null;
			// Rows are inflated once and their child views cached in a ViewHolder tag; recycled
			// rows only get new text.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = View.inflate(mActivity, R.layout.query_item, null);
				holder.title = (TextView) convertView.findViewById(R.id.title);
				holder.time = (TextView) convertView.findViewById(R.id.time);
				holder.jr = (TextView) convertView.findViewById(R.id.jr);
				holder.zt = (TextView) convertView.findViewById(R.id.zt);
				holder.iv_icon =  (ImageView) convertView.findViewById(R.id.icon);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.title.setText(listData.get(position).name);
			holder.time.setText(listData.get(position).time);

			// The split takes a regex, so '$' is escaped to split on the literal character.
			// Example: "A$B" gives "A" for the access line and "B" for the subject line. The code
			// needs at least one '$'; otherwise datas has one element and datas[1] throws.
			String[] datas = listData.get(position).acquisitionCode.split("\\$");
			holder.jr.setText("[接入]   " + datas[0]);
			// INVISIBLE keeps the icon's space, so text stays aligned across rows.
			holder.iv_icon.setVisibility(View.INVISIBLE);
			holder.zt.setText("[主体]   " + datas[1]);
			return convertView;
		}
	}

	/**
	 * One holder per inflated row, kept as the row's tag.
	 */
	static class ViewHolder {
		public ImageView iv_icon;
		public TextView title;
		public TextView time;
		public TextView jr;
		public TextView zt;
	}

}

/*
 * Lists the current user's filing records in a pull-to-refresh list, ten per page. The intent's
 * "type" extra picks the title and endpoint. The first load and each pull-down request page 1,
 * then replace datas and install a new adapter. A pull-up requests the page after the stored
 * pageNo, appends it to datas and notifies the existing adapter. Tapping a row sends that record
 * as JSON, with the title, to RecordProcessActivity.
 */
package com.galvedor.icp.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.galvedor.icp.application.MyApplication;
import com.galvedor.icp.bean.ResponseResult;
import com.galvedor.icp.http.HttpHelper;
import com.galvedor.icp.http.JsonResultCallBack;
import com.galvedor.icp.tools.Tools;
import com.galvedor.icp.tools.UIUtils;
import com.galvedor.icp.tools.URITool;
import com.galvedor.icp.view.LoadingView;

import gov.seldevel.beian.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 备案进度查询
 *
 */
public class RecordQueryActivity extends Activity implements android.view.View.OnClickListener {

	@ViewInject(R.id.load)
	private LoadingView loading;
	

	@ViewInject(R.id.nav_back)
	private ImageView nav_back;

	@ViewInject(R.id.nav_title)
	private TextView title_text;

	@ViewInject(R.id.news_list)
	private PullToRefreshListView mPullRefreshListView;
	private ListView listView;

	@ViewInject(R.id.load_empty)
	private ScrollView empty;
	
	/**
	 * The page number the server reported for the last page loaded. Load-more asks for this plus
	 * one.
	 */
	public int pageNo;
	/**
	 * Shared by the adapter, the click handler and all three load methods. Page-1 loads replace it
	 * and load-more appends to it.
	 */
	public List<ResponseResult.RecordBean> datas = new ArrayList<ResponseResult.RecordBean>();
	private String title;
	private String url;
	/**
	 * Null until a page-1 load succeeds, and loadMoreDataFormServer treats null as the sign that
	 * nothing is loaded yet.
	 */
	public Myadapter myadapter;
	/**
	 * Sent unchanged with every request, so each page holds at most this many records.
	 */
	private static int pageSize = 10;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Only types 1 and 2 set title and url.
		int type = getIntent().getIntExtra("type", 0);
		
		if(type == 1){
			title = "备案进度查询";
			url = URITool.RECORDE_QUERY;
		}else if(type == 2){
			title = "备案提交历史";
			url = URITool.RECORDE_QUERY_HISTORY;
		}
		
		setContentView(R.layout.record_query);
		ViewUtils.inject(this);
		initView();
		initData();
	}

	private void initData() {
			getDataFromServer();
	}

	private void initView() {
		title_text.setText(title);
		nav_back.setOnClickListener(this);
		// BOTH enables pull-down and pull-up, which reach onPullDownToRefresh and
		// onPullUpToRefresh below.
		mPullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);

		ILoadingLayout startLabels = mPullRefreshListView.getLoadingLayoutProxy(true, false);
		startLabels.setPullLabel("下拉刷新...");// 刚下拉时，显示的提示
		startLabels.setRefreshingLabel("正在刷新...");// 刷新时
		startLabels.setReleaseLabel("松开刷新...");// 下来达到一定距离时，显示的提示

		ILoadingLayout endLabels = mPullRefreshListView.getLoadingLayoutProxy(false, true);
		endLabels.setPullLabel("加载更多...");// 刚下拉时，显示的提示
		endLabels.setRefreshingLabel("正在载入...");// 刷新时
		endLabels.setReleaseLabel("加载中...");// 下来达到一定距离时，显示的提示

		listView = mPullRefreshListView.getRefreshableView();
		// setEmptyView shows the empty view at once because no adapter is set yet. The next line
		// hides it during the first load, and ListView shows it again once an adapter reports no
		// rows.
		listView.setEmptyView(empty);
		listView.getEmptyView().setVisibility(View.GONE);
		listView.setSelector(R.drawable.nothing);// 滚动时背景颜色修改
		listView.setCacheColorHint(Color.TRANSPARENT);// 背景颜色修改
		listView.setDivider(UIUtils.getDrawalbe(R.drawable.nothing));// 条目线的修改
		listView.setVerticalScrollBarEnabled(false);
		mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// 下拉刷新
				String label = DateUtils.formatDateTime(UIUtils.getContext(), System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
				// Update the LastUpdatedLabel
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				RefreshDataFromServer();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// 上拉加载更多
				loadMoreDataFormServer();
			}
			
		});

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				Intent intent = new Intent(RecordQueryActivity.this, RecordProcessActivity.class);
				// Raw positions count the list's header views. With one header, a tap at position
				// 1 maps to datas index 0.
				position = position - listView.getHeaderViewsCount();
				Gson gson = new Gson();
				// The record goes to the next screen as a JSON string, so the receiver must parse
				// the same bean type.
				String json = gson.toJson(datas.get(position));
				intent.putExtra("data", json);
				intent.putExtra("title", title);
				startActivity(intent);
			}
		});
	}
	
	/**
	 * First load: page 1 for the current user's id, with type always sent as 1, whatever the
	 * intent type was.
	 */
	private void getDataFromServer() {

		Map<String, Object> params = new HashMap<String, Object>();
		params.put("param", MyApplication.currentUser.userId);
		params.put("pageNo", 1);
		params.put("pageSize", pageSize);
		params.put("type", 1);
		Gson g = new Gson();
		String param = g.toJson(params);

		HttpHelper.post(url, param,
				true, new JsonResultCallBack<ResponseResult.RecordList>() {
					@Override
					public void onSuccess(ResponseResult.RecordList data) {
						// The spinner is hidden before state is checked, so it goes away for any
						// response. A state other than 1 leaves the list without an adapter.
						loading.setVisibility(View.GONE);
						if (data.state == 1) {
							datas = data.data;
							pageNo = data.pageNo;
							myadapter = new Myadapter();
							listView.setAdapter(myadapter);
						}
					}
					
					@Override
					public void onFailure(HttpException error, String msg){
						super.onFailure(error, msg);
						loading.setVisibility(View.GONE);
					}
				});
		
	}

	protected void RefreshDataFromServer() {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("param", MyApplication.currentUser.userId);
		params.put("pageNo", 1);
		params.put("pageSize", pageSize);
		params.put("type", 1);
		HttpHelper.post(url,
				URITool.param2Json(params), true, new JsonResultCallBack<ResponseResult.RecordList>() {
					@Override
					public void onSuccess(ResponseResult.RecordList entity) {
						// When state is 1, refresh replaces the list with page 1 and creates a new
						// adapter, dropping any pages that were loaded earlier.
						if (entity.state == 1) {
							// The spinner is hidden only on a successful refresh, and failure
							// leaves it as it was.
							loading.setVisibility(View.GONE);
							datas = entity.data;
							pageNo = entity.pageNo;
							myadapter = new Myadapter();
							listView.setAdapter(myadapter);
						}
						// Ends the pull animation for both states, and onFailure does the same, so
						// the list never stays stuck refreshing.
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
	 * Reads datas directly. Replacing the list needs a new adapter, and appending needs
	 * notifyDataSetChanged.
	 */
	class Myadapter extends BaseAdapter {

		@Override
		public int getCount() {
			return datas.size();
		}

		@Override
		public Object getItem(int position) {
			// No item objects or ids are used, because the click handler indexes datas itself.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A new row inflates its layout and caches its three text views in a ViewHolder tag. A
			// recycled row reuses the cached views and skips findViewById.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = View.inflate(RecordQueryActivity.this,
						R.layout.record_query_item, null);
				holder.ztName = (TextView) convertView.findViewById(R.id.text_zt);
				holder.jrName = (TextView) convertView.findViewById(R.id.text_jr);
				holder.process = (TextView) convertView
						.findViewById(R.id.text_process);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.jrName.setText(datas.get(position).main);
			holder.ztName.setText(datas.get(position).ispName);
			holder.process.setText(datas.get(position).progress);

			return convertView;
		}

	}

	static class ViewHolder {
		public TextView ztName;
		public TextView jrName;
		public TextView process;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.nav_back:
			finish();
			break;
		}
	}
	
	public void loadMoreDataFormServer() {
		// With no list loaded yet, a pull-up loads page 1 as a pull-down would.
		if (myadapter == null) {
			RefreshDataFromServer();
			return;
		}
		Map<String, Object> data = new HashMap<String, Object>();
		data.put("param", MyApplication.currentUser.userId);
		// With pageNo 2 this requests page 3. pageNo changes only after a non-empty success, so a
		// failed or empty page is asked for again with the same number.
		data.put("pageNo", pageNo + 1);
		data.put("pageSize", pageSize);
		data.put("type", 1);
		
		HttpHelper.post(url,
				URITool.param2Json(data), true, new JsonResultCallBack<ResponseResult.RecordList>() {

					@Override
					public void onSuccess(ResponseResult.RecordList entity) {
						// There are three outcomes. A server error shows the server's message, an
						// empty page shows a no-more-data toast, and any other page is appended.
						// Every outcome ends the pull animation.
						if (entity.state != 1) {
							Tools.mToast(RecordQueryActivity.this, entity.message);
							mPullRefreshListView.onRefreshComplete();
						} else if (entity.data.size() == 0) {
							Tools.mToast(RecordQueryActivity.this,"没有更多数据了");
							mPullRefreshListView.onRefreshComplete();
						} else {
							pageNo = entity.pageNo;
							// Appends to the current list and notifies the existing adapter.
							datas.addAll(entity.data);
							myadapter.notifyDataSetChanged();
							mPullRefreshListView.onRefreshComplete();
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						super.onFailure(error, msg);
						mPullRefreshListView.onRefreshComplete();
					}
				});
		
	}
	

}

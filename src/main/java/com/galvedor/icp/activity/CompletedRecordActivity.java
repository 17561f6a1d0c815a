/*
 * Lists the user's completed records in a pull-to-refresh list, ten per page, and opens the detail
 * screen for a tapped row. onCreate injects the views, sets up labels for both pull directions,
 * then requests page 1. Pulling down reloads page 1, replaces datas and sets a fresh adapter.
 * Pulling up asks for pageNo + 1 and appends the rows it gets. pageNo always holds the last page
 * number the server returned. Every failure callback also ends the refresh indicator.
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
import android.widget.Toast;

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
import com.galvedor.icp.tools.UIUtils;
import com.galvedor.icp.tools.URITool;
import com.galvedor.icp.view.LoadingView;

import gov.seldevel.beian.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 已备案完成
 * 
 * 
 */
public class CompletedRecordActivity extends Activity implements View.OnClickListener{
	@ViewInject(R.id.news_list) private PullToRefreshListView mPullRefreshListView;
	/**
	 * Backing list for Myadapter: the first load and each refresh replace it, and load-more
	 * appends to it.
	 */
	public List<ResponseResult.CompletedRecord> datas = new ArrayList<ResponseResult.CompletedRecord>();
	public Myadapter myadapter;
	/**
	 * Last page number returned by the server; load-more requests the page after it.
	 */
	public int pageNo;
	/**
	 * Page size sent with every request.
	 */
	private static int pageSize = 10;
	@ViewInject(R.id.nav_back) private ImageView nav_back;
	@ViewInject(R.id.load)private LoadingView loading;//加载页面
	@ViewInject(R.id.load_empty)private ScrollView empty;//加载数据为空

	private  ListView listView;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.completed_record);
		ViewUtils.inject(this);
		initView();
		initData();

	}

	private void initData() {
		getDataFromServer();//获取首次数据
	}

	private void initView() {
		nav_back.setOnClickListener(this);
		mPullRefreshListView
		.setMode(PullToRefreshBase.Mode.BOTH);
		// 两个方向都有
		ILoadingLayout startLabels = mPullRefreshListView
				.getLoadingLayoutProxy(true, false);
		startLabels.setPullLabel("下拉刷新...");// 下拉刷新
		startLabels.setRefreshingLabel("正在刷新...");// 刷新时
		startLabels.setReleaseLabel("松开刷新...");// 释放刷新

		ILoadingLayout endLabels = mPullRefreshListView
				.getLoadingLayoutProxy(false, true);
		endLabels.setPullLabel("加载更多...");// 刚上拉时，显示的提示
		endLabels.setRefreshingLabel("正在载入...");// 刷新时
		endLabels.setReleaseLabel("加载中...");// 上拉达到一定距离时，显示的提示

		listView = mPullRefreshListView.getRefreshableView();
		// The empty view is hidden right after setEmptyView, which would otherwise show it while
		// no adapter is set.
		listView.setEmptyView(empty);
		listView.getEmptyView().setVisibility(View.GONE);
		listView.setSelector(R.drawable.nothing);
		listView.setCacheColorHint(Color.TRANSPARENT);
		listView.setDivider(UIUtils.getDrawalbe(R.drawable.nothing));
		listView.setVerticalScrollBarEnabled(false);

		mPullRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// The pull-down header shows the current date and time as its last-updated
						// label before the reload starts.
						String label = DateUtils.formatDateTime(
								UIUtils.getContext(),
								System.currentTimeMillis(),
								DateUtils.FORMAT_SHOW_TIME
										| DateUtils.FORMAT_SHOW_DATE
										| DateUtils.FORMAT_ABBREV_ALL);

						// Update the LastUpdatedLabel
						refreshView.getLoadingLayoutProxy()
								.setLastUpdatedLabel(label);
						RefreshDataFromServer();
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						loadMoreDataFormServer();
					}
				});
	    //条目点击事件监听
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Adapter positions count header rows, so they are subtracted first: with one
				// header, clicked position 1 becomes datas index 0.
				position -= listView.getHeaderViewsCount();
				Intent i = new Intent(CompletedRecordActivity.this, RecordProcessDetailActivity.class);
				// The detail screen receives the record's ztId as the "id" extra.
				i.putExtra("id", datas.get(position).ztId);
				startActivity(i);
			}
		});

	}

	/**
	 * 首次获取数据
	 */
	private void getDataFromServer() {
		// The first load builds the same parameters as a refresh but serializes them with Gson
		// directly instead of URITool.param2Json.
		Map<String,Object> params = new HashMap<String,Object>();
		params.put("userId", MyApplication.currentUser.userId);
		params.put("pageNo", 1);
		params.put("pageSize", pageSize);
		Gson g = new Gson();
		String param = g.toJson(params);
		HttpHelper.post(URITool.COMPLETED_RECORDE_QUERY, param, true, new JsonResultCallBack<ResponseResult.CompletedRecordResult>() {
			@Override
			public void onSuccess(ResponseResult.CompletedRecordResult data) {
				// Only state 1 replaces the list, hides the loading view and ends the refresh; any
				// other state changes nothing here.
				if(data.state == 1){
					loading.setVisibility(View.GONE);
					datas = data.data;
					pageNo = data.pageNo;
					myadapter = new Myadapter();
					// Setting a new adapter rebinds the list to the replaced datas and scrolls it
					// back to the top.
					listView.setAdapter(myadapter);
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

	/**
	 * 刷新页面数据
	 */
	protected void RefreshDataFromServer() {
		Map<String,Object> params = new HashMap<String,Object>();
		params.put("userId", MyApplication.currentUser.userId);
		params.put("pageNo", 1);
		params.put("pageSize", pageSize);
		HttpHelper.post(URITool.COMPLETED_RECORDE_QUERY, URITool.param2Json(params), true, new JsonResultCallBack<ResponseResult.CompletedRecordResult>() {
			@Override
			public void onSuccess(ResponseResult.CompletedRecordResult entity) {
				// As on the first load, the list is replaced only when state is 1.
				if(entity.state == 1){
					loading.setVisibility(View.GONE);
					datas = entity.data;
					pageNo = entity.pageNo;
					myadapter = new Myadapter();
					listView.setAdapter(myadapter);
				}
				// Unlike the first load, a refresh always ends the pull indicator on success,
				// whatever the state.
				mPullRefreshListView.onRefreshComplete();
			}
		    @Override
		    public void onFailure(HttpException error, String msg) {
		    	super.onFailure(error, msg);
		    	mPullRefreshListView.onRefreshComplete();
		    }
		});
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.nav_back:
			finish();
			break;
		default:
			break;
		}
		
	}
	public void loadMoreDataFormServer(){
		// With no list loaded yet, a pull-up loads page 1 as a pull-down would.
		if(myadapter == null){
			RefreshDataFromServer();
			return;
		}
		Map<String,Object> params = new HashMap<String,Object>();
		params.put("userId", MyApplication.currentUser.userId);
		// Requests the page after the last one returned: with pageNo 2 this asks for page 3 with
		// 10 rows.
		params.put("pageNo", pageNo + 1);
		params.put("pageSize", pageSize);
		HttpHelper.post(URITool.COMPLETED_RECORDE_QUERY, URITool.param2Json(params), true, new JsonResultCallBack<ResponseResult.CompletedRecordResult>() {
			@Override
			public void onSuccess(ResponseResult.CompletedRecordResult entity) {
				// There are three outcomes. A state other than 1 shows the server's message. An
				// empty page reports that no more data exists and leaves pageNo as it is.
				// Otherwise the rows are appended and pageNo moves to the page returned.
				if(entity.state != 1){
					Toast.makeText(CompletedRecordActivity.this, entity.message, Toast.LENGTH_SHORT).show();
					mPullRefreshListView.onRefreshComplete();
				}else if(entity.data.size() == 0){
					Toast.makeText(CompletedRecordActivity.this, "没有更多数据了", Toast.LENGTH_SHORT).show();
					mPullRefreshListView.onRefreshComplete();
				}else{
					pageNo = entity.pageNo;
					datas.addAll(entity.data);
					// Appending to the same list and notifying keeps the scroll position, unlike
					// the adapter swap used on refresh.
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
	class Myadapter extends BaseAdapter {

		@Override
		public int getCount() {
			return datas.size();
		}

		@Override
		public Object getItem(int position) {
			// The item click handler reads datas by position, not through getItem or getItemId.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder  holder;
			// A new row inflates its layout and caches its three text views in a ViewHolder tag; a
			// recycled row gets them back from the tag.
			if(convertView ==null){
				holder = new ViewHolder();
				convertView =View.inflate(CompletedRecordActivity.this, R.layout.completed_list_item, null);
				holder.title = (TextView) convertView.findViewById(R.id.tv_title);
				holder.time = (TextView) convertView.findViewById(R.id.tv_time);
				holder.number = (TextView) convertView.findViewById(R.id.tv_number);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
			holder.title.setText(datas.get(position).unitName);
			holder.time.setText(datas.get(position).approveTime);
			holder.number.setText(datas.get(position).siteMemoCode);
			return convertView;
		}

	}
	static class ViewHolder{
		public TextView title,time,number;
	}
}

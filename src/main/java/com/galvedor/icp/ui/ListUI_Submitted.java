/*
 * Shows the current user's submitted material records in a pull-to-refresh list that pages through
 * the ACK_UPLOAD endpoint. Construction builds the views and listeners through initViews, then
 * initData fetches page 1. Pulling down reloads page 1 and rebuilds the adapter, while pulling up
 * requests currentPage+1 and appends the rows. listData, adapter and currentPage are shared by the
 * three loaders and the adapter. Tapping a row opens QueryMaterial with that row's
 * acquisitionCode.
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
 *  
 *已提交材料查询的列表界面
 *
 */
public class ListUI_Submitted extends BaseUI {
	@ViewInject(R.id.query_list)
	private PullToRefreshListView mPullRefreshListView;
	@ViewInject(R.id. load)
	private LoadingView loading;
	@ViewInject(R.id. load_empty)
	private ScrollView empty;
	/**
	 * Sent as pageSize with every request from the three loaders.
	 */
	private static int pageSize=10;
	private List<ResponseResult.Qitem> listData;
	private ListView listView;
	private Myadapter adapter;
	/**
	 * Last page appended to listData. Only load-more moves it forward, using the pageNo the server
	 * returns; the other two loaders set it back to 1.
	 */
	private int currentPage=1;
	
	public ListUI_Submitted(Activity activity) {
		super(activity);
	}

	@Override
	public void initData() {
		getDataFromServer();
	}
	/**
	* 加载更多数据
	*/
	protected void loadMoreDataFromServer(){
		// With no list loaded yet, a pull-up loads page 1 as a pull-down would.
		if(listData==null){
			RefreshDataFromServer();
			return;
		}
		// Uses the same parameters as the other loaders except pageNo. For example, with pages 1
		// and 2 loaded currentPage is 2, so this asks for page 3.
		Map param=new HashMap();
			param.put("pageNo", currentPage+1);
			param.put("pageSize", pageSize);
			param.put("type", 0);
			param.put("queryType", 1);
			param.put("param", MyApplication.currentUser.userId);
			param.put("userId", MyApplication.currentUser.userId);
			HttpHelper.post(URITool.ACK_UPLOAD, URITool.param2Json(param), true,
				new JsonResultCallBack<ResponseResult.QueryResult>() {
					@Override
					public void onSuccess(ResponseResult.QueryResult entity) {
						// An empty page leaves currentPage unchanged, so the next pull-up asks for
						// the same page again. The append below then adds nothing.
						if(entity.websites.verified.size()==0)
							Tools.mToast(mActivity, "没有更多数据了");
						else
							currentPage=entity.pageNo;
						// Index of the first new row, with header views counted, so setSelection
						// scrolls to where the appended page begins. For example, 10 rows and 1
						// header give 11.
						int pos=listData.size()+listView.getHeaderViewsCount();
						listData.addAll(entity.websites.verified);
						adapter.notifyDataSetChanged();
						listView.setSelection(pos);
						// Ends the pull-up refreshing state; the failure branch below does the
						// same.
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
	* 刷新数据
	*/
	protected void RefreshDataFromServer(){
		// Sends the same request as getDataFromServer, but also ends the pull-down indicator on
		// either outcome.
		Map param=new HashMap();
			param.put("pageNo", 1);
			param.put("pageSize", pageSize);
			param.put("type", 0);
			param.put("queryType", 1);
			param.put("param", MyApplication.currentUser.userId);
			param.put("userId", MyApplication.currentUser.userId);
			HttpHelper.post(URITool.ACK_UPLOAD, URITool.param2Json(param), true,
					new JsonResultCallBack<ResponseResult.QueryResult>() {
						@Override
						public void onSuccess(ResponseResult.QueryResult entity) {
							// Replaces the data and the adapter outright, so all previously
							// appended pages are dropped, and paging restarts at 1 so a later
							// load-more asks for page 2. A failed refresh keeps both.
							currentPage=1;
							loading.setVisibility(View.GONE);
							listData=entity.websites.verified;
							adapter=new Myadapter();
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
	* 第一次加载数据
	*/
	public void getDataFromServer() {
		// Called through initData for the first load. Unlike the two pull handlers, it does not
		// call onRefreshComplete.
		Map param=new HashMap();
		// Reset before the request, so paging restarts from 1 even if this load fails.
		currentPage=1;
			param.put("pageNo", 1);
			param.put("pageSize", pageSize);
			param.put("type", 0);
			param.put("queryType", 1);
			param.put("param", MyApplication.currentUser.userId);
			param.put("userId", MyApplication.currentUser.userId);
			HttpHelper.post(URITool.ACK_UPLOAD, URITool.param2Json(param), true,
					new JsonResultCallBack<ResponseResult.QueryResult>() {
						@Override
						public void onSuccess(ResponseResult.QueryResult entity) {
							// The loading view is hidden on success. On failure it stays visible
							// and no adapter is set until a pull-down or pull-up loads page 1.
							loading.setVisibility(View.GONE);
							listData=entity.websites.verified;
							adapter=new Myadapter();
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
		// Fills mPullRefreshListView, loading and empty from v, so it must come before any use of
		// them below. Those fields have no initializers, so the injected values survive the field
		// setup that follows the BaseUI constructor.
		ViewUtils.inject(this, v);
		// BOTH turns on pull-down and pull-up, which drive the two listener callbacks set below.
		mPullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
		// The proxy for (true, false) changes only the pull-down labels; the (false, true) proxy
		// below changes only the pull-up ones.
		ILoadingLayout startLabels = mPullRefreshListView.getLoadingLayoutProxy(
				true, false);
		startLabels.setPullLabel("下拉刷新...");// 刚下拉时，显示的提示
		startLabels.setRefreshingLabel("正在刷新...");// 刷新时
		startLabels.setReleaseLabel("松开刷新...");// 下拉达到一定距离时，显示的提示

		ILoadingLayout endLabels = mPullRefreshListView.getLoadingLayoutProxy(
				false, true);
		endLabels.setPullLabel("加载更多...");// 刚上拉时，显示的提示
		endLabels.setRefreshingLabel("正在载入...");// 刷新时
		endLabels.setReleaseLabel("加载中...");// 上拉达到一定距离时，显示的提示

		listView = mPullRefreshListView.getRefreshableView();
		listView.setEmptyView(empty);
		// setEmptyView shows the empty view at once because no adapter is set yet; hiding it keeps
		// it out of sight during the first load. Once an adapter is set, AdapterView shows it
		// again if the list is empty.
		listView.getEmptyView().setVisibility(View.GONE);
		listView.setSelector(R.drawable.nothing);
		listView.setCacheColorHint(Color.TRANSPARENT);
		listView.setDivider(UIUtils.getDrawalbe(R.drawable.nothing));
		listView.setVerticalScrollBarEnabled(false);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// ListView positions count header rows, so they are subtracted to index listData.
				// For example, with one header, position 1 maps to item 0.
				int pos=position-listView.getHeaderViewsCount();
				String scan=listData.get(pos).acquisitionCode;
				Intent intent=new Intent(mActivity, QueryMaterial.class);
				intent.putExtra("result", scan);
				intent.putExtra("flag", "finsh");
				mActivity.startActivity(intent);
				
			}
		});
		mPullRefreshListView
		.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// Current date and time in abbreviated form, shown as the last-updated text of the
				// pull-down header.
				String label = DateUtils.formatDateTime(UIUtils.getContext(), System
						.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME
								| DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);

				// Update the LastUpdatedLabel
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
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
	

	 class Myadapter extends BaseAdapter {

		@Override
		public int getCount() {
			// An adapter is only created right after listData has been assigned from a successful
			// response.
			return listData.size();
		}

		@Override
		public Object getItem(int position) {
			// Rows are read straight from listData by position, so getItem and getItemId carry no
			// data.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Inflates a row and caches its child views only when no recycled row is given;
			// recycled rows reuse the holder kept in their tag.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = View.inflate(mActivity, R.layout.query_item, null);
				holder.title = (TextView) convertView.findViewById(R.id.title);
				holder.time = (TextView) convertView
						.findViewById(R.id.time);
				holder.jr = (TextView) convertView
						.findViewById(R.id.jr);
				holder.zt = (TextView) convertView
						.findViewById(R.id.zt);
				holder.iv_icon = (ImageView) convertView.findViewById(R.id.icon);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.title.setText(listData.get(position).name);
				holder.time.setText(listData.get(position).time);
				// Splits on a literal dollar sign, escaped because split takes a regular
				// expression. The first part fills jr and the second fills zt; for example, A$B
				// gives A and B.
				String [] datas=listData.get(position).acquisitionCode.split("\\$");
				holder.jr.setText("[接入]   "+datas[0]);
				holder.zt.setText("[主体]   "+datas[1]);
			int auditresult=listData.get(position).auditresult;
			int i=0;
			// An auditresult of 0 shows op_sucess, 1 shows unknow, and any other value shows
			// editing.
			switch (auditresult) {
			case 0:
				 i= R.drawable.op_sucess;
				break;
			case 1:
				i=R.drawable.unknow;
				break;
			default:
				i=R.drawable.editing;
				break;
			}
			holder.iv_icon.setImageResource(i);
			return convertView;
		}

	}

		/**
		 * Caches one row's child views so getView skips the findViewById lookups on recycled rows.
		 */
		static class ViewHolder {
			public TextView title;
			public TextView jr;
			public TextView zt;
			public TextView time;
			public ImageView iv_icon;
		}
}

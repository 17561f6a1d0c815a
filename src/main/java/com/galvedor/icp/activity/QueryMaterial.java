/*
 * Shows the verification materials linked to a scanned QR code and lets the user confirm them,
 * edit them or open the audit detail. onCreate injects the views, wires the listeners and passes
 * the "result" extra to HandleResult. HandleResult splits it on "$", fills three labels and posts
 * the whole string to the server. parseData then picks one of three website lists, and setData
 * fills the status row, the buttons and a photo pager from the first item of that list. The field
 * current (0 none, 1 confirm, 2 unconfirm, 3 verified) is shared by setData, initOp, onClick and
 * onKeyDown, which use it to decide what is shown and where the buttons lead.
 */
package com.galvedor.icp.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.galvedor.icp.application.MyApplication;
import com.galvedor.icp.bean.ResponseResult;
import com.galvedor.icp.http.HttpHelper;
import com.galvedor.icp.http.JsonResultCallBack;
import com.galvedor.icp.tools.UIUtils;
import com.galvedor.icp.tools.URITool;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.viewpagerindicator.CirclePageIndicator;
import com.zbar.lib.CaptureActivity;

import gov.seldevel.beian.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * 核验资料查询结果展示
 */
public class QueryMaterial extends Activity implements View.OnClickListener, ViewPager.OnPageChangeListener{

	@ViewInject(R.id.vp_photo)
	private ViewPager vp_photo;

	/**
	 * Uses the application-wide loader; the options cache images in memory and on disk, so paging
	 * back to a photo does not download it again.
	 */
	private ImageLoader imageLoader = MyApplication.imageLoader;
	DisplayImageOptions options = new DisplayImageOptions.Builder()
			.cacheInMemory(true).cacheOnDisk(true).build();

	@ViewInject(R.id.nav_back)
	private ImageView nav_back;
	@ViewInject(R.id.name_val)
	private TextView name;
	@ViewInject(R.id.gs_name_val)
	private TextView gs;
	@ViewInject(R.id.jr_name_val)
	private TextView jr;

	@ViewInject(R.id.btn_submit)
	private Button btn_submit;
	@ViewInject(R.id.btn_edit)
	private Button btn_edit;

	private List<ResponseResult.Photo> photos;

	@ViewInject(R.id.indicator)
	CirclePageIndicator Indicator;
	@ViewInject(R.id.nav_button)
	private Button nav_btn;
	@ViewInject(R.id.zt)
	private LinearLayout zt;
	@ViewInject(R.id.zt_val)
	private TextView zt_val;
	@ViewInject(R.id.last_line)
	private View line;

	@ViewInject(R.id.btn_warp)
	private LinearLayout btn_warp;

	/**
	 * Chosen list: 0 none, 1 confirm, 2 unconfirm, 3 verified. It is set in parseData and read by
	 * setData, initOp, onClick and onKeyDown.
	 */
	public int current = 0;
	/**
	 * The raw QR text, later sent again as acquisitionCode when the user confirms.
	 */
	String scanText;
	String flag;

	private ResponseResult.QueryResult queryResult;
	/**
	 * The first item of the chosen list; it is passed on to the edit screens and the detail
	 * screen.
	 */
	private ResponseResult.Qitem data;
	/**
	 * Copied from data in initOp; a value of 0 on a verified item shows only the edit button.
	 */
	private Integer isEdit;
	private Integer wzType;
	
	/**
	 * 资料类型string
	 */
	public static Map<Integer, String>flags=new HashMap<Integer, String>();
	
	/**
	 * Overwritten by every instantiateItem call, so they hold the views of the most recently built
	 * page, not the visible one.
	 */
	ImageView icon;
	TextView tip;
	TextView tv1;
	TextView tv2;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.query_material);
		// Injection must run before init, because init uses the injected views.
		ViewUtils.inject(this);
		init();

		scanText = getIntent().getStringExtra("result");// 扫描的二维码信息
		flag = getIntent().getStringExtra("flag");
		HandleResult(scanText);

	}

	private void init() {
		nav_btn.setOnClickListener(this);
		nav_back.setOnClickListener(this);
		btn_submit.setOnClickListener(this);
		btn_edit.setOnClickListener(this);
		zt.setOnClickListener(this);

		// Keys are the photo hyclyt codes; instantiateItem looks the label up here, and an
		// unlisted code gives a null label.
		flags.put(1, "承诺书");
		flags.put(2, "主办单位证件");
		flags.put(3, "主体负责人证件");
		flags.put(4, "网站负责人身份证");
		flags.put(5, "网站负责人核验照");
	}

	private void HandleResult(String result) {
		// The "$" is escaped because split takes a regex. Trailing empty fields are dropped, so
		// "A$B$C$D$E$" gives only five parts and is rejected below.
		String []datas=result.split("\\$");
		// Requires exactly six non-blank fields. For "A$B$C$D$E$F", jr shows A, gs shows B and
		// name shows C.
		if(datas.length==6&&!StringUtils.isBlank(datas[0])&&!StringUtils.isBlank(datas[1])&&!StringUtils.isBlank(datas[2])&&!StringUtils.isBlank(datas[3])&&!StringUtils.isBlank(datas[4])&&!StringUtils.isBlank(datas[5])){
			name.setText(datas[2]);
			gs.setText(datas[1]);
			jr.setText(datas[0]);
			// The whole unsplit string is sent to the server, not the separate fields.
			getDataFromServer(result);
		}else{
			Toast.makeText(this, "二维码信息不完整哦", Toast.LENGTH_SHORT).show();
		}
		
	}

	/**
	 * 从服务器端获取数据
	 * 
	 * @param params
	 */
	private void getDataFromServer(String params) {
		// Request body: type 1, page 1 of size 10, queryType 0 and the current user's id,
		// serialized with Gson.
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("param", params);
		param.put("type", 1);
		param.put("pageNo", 1);
		param.put("pageSize", 10);
		param.put("queryType", 0);
		param.put("userId", MyApplication.currentUser.userId);
		Gson g = new Gson();
		String param_str = g.toJson(param);
		HttpHelper.post(URITool.ACK_UPLOAD, param_str, false,
				new JsonResultCallBack<ResponseResult.QueryResult>() {

					@Override
					public void onSuccess(ResponseResult.QueryResult result) {
						// Kept in a field because setData reads the lists from queryResult later.
						queryResult = result;
						parseData(queryResult);
					}
				});
	}

	protected void parseData(ResponseResult.QueryResult queryResult) {
		// State 0 shows a busy toast; any state other than 0 or 1 does nothing.
		if (queryResult.state == 0) {
			Toast.makeText(this, "系统繁忙", Toast.LENGTH_SHORT).show();
		} else if (queryResult.state == 1) {
			// The three checks run in order and a later non-empty list overrides an earlier one.
			// For example, with 2 confirm, 0 unconfirm and 1 verified items, current ends at 3.
			boolean confirm_flag = queryResult.websites.confirm.size() == 0;
			if (!confirm_flag) {
				current = 1;
			}

			boolean unconfirm_flag = queryResult.websites.unconfirm.size() == 0;
			if (!unconfirm_flag) {
				current = 2;
			}

			boolean verify_flag = queryResult.websites.verified.size() == 0;
			if (!verify_flag) {
				current = 3;
			}

			// Only all three lists being empty leaves current at 0 here.
			if (current == 0) {
				Toast.makeText(this, "此二维码下不包含任何备案信息!",
						Toast.LENGTH_SHORT).show();
			} else {
				setData();
			}
		}
	}

	private void setData() {
		if (current == 1) {
			// Only the first item of the chosen list is displayed.
			data = queryResult.websites.confirm.get(0);
		} else if (current == 2) {
			data = queryResult.websites.unconfirm.get(0);
		} else if (current == 3) {
			data = queryResult.websites.verified.get(0);
		}
		// Must run after data is assigned, because initOp reads wzType and isEdit from it.
		initOp();
		// The status row appears only for verified items. An auditresult of 0 shows a pass in
		// black, 1 shows a fail in red, and any other value leaves the text unchanged.
		if (current == 3) {
			zt.setVisibility(View.VISIBLE);
			line.setVisibility(View.VISIBLE);
			if (data.auditresult == 0) {
				zt_val.setText("通过");
				zt_val.setTextColor(UIUtils.getResource().getColor(R.color.black));
			}
			if (data.auditresult == 1) {
				zt_val.setText("未通过");
				zt_val.setTextColor(UIUtils.getResource().getColor(R.color.red));
			}
		} else {
			zt.setVisibility(View.GONE);
			line.setVisibility(View.GONE);
		}
		// photos must be set before the adapter is attached, because getCount reads it.
		photos = data.images;
		vp_photo.setAdapter(new ContentAdapter());// 设置数据显示器
		// The indicator is bound after the adapter so it can count pages; onPageSelected(0) marks
		// the first dot.
		Indicator.setViewPager(vp_photo);
		Indicator.setSnap(true);// 快照开关。
		Indicator.setOnPageChangeListener(this);
		Indicator.onPageSelected(0);
	}

	private void initOp() {
		wzType = data.wzType;
		isEdit = data.isEdit;
		// Unconfirmed items show both buttons, and verified items with isEdit 0 show only edit. In
		// every other case the buttons keep the visibility set by the layout.
		if (current == 2) {
			btn_warp.setVisibility(View.VISIBLE);
			btn_submit.setVisibility(View.VISIBLE);
			btn_edit.setVisibility(View.VISIBLE);
		}

		if (current == 3 && isEdit == 0) {
			btn_warp.setVisibility(View.VISIBLE);
			btn_submit.setVisibility(View.GONE);
			btn_edit.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.nav_back:
			finish();
			break;
		case R.id.nav_button:// 扫一扫
			// Opens the scanner with type "2", returns 0 for an unconfirmed item and 1 otherwise,
			// and closes this screen.
			Intent intent = new Intent(this, CaptureActivity.class);
			intent.putExtra("type", "2");
			startActivity(intent);
			setResult(current == 2 ? 0 : 1);
			finish();
			break;
		case R.id.btn_submit:// 充分确认
			// Posts the scanned code and user id. On state 1 it opens CheckMaterial with
			// submit_type 1 and closes; otherwise it toasts the server message.
			Map<String, Object> data = new HashMap<String, Object>();
			data.put("acquisitionCode", scanText);
			data.put("userId", MyApplication.currentUser.userId);
			String postStr = URITool.param2Json(data);
			HttpHelper.post(URITool.UP_ISP, postStr, false,
					new JsonResultCallBack<ResponseResult.VcodeResult>() {

						@Override
						public void onSuccess(ResponseResult.VcodeResult entity) {
							if (entity.state == 1) {
								Toast.makeText(QueryMaterial.this, "确认成功",
										Toast.LENGTH_SHORT).show();
								Intent intent = new Intent(QueryMaterial.this,
										CheckMaterial.class);
								intent.putExtra("submit_type", 1);
								startActivity(intent);
								finish();
							} else {
								Toast.makeText(QueryMaterial.this,
										entity.message, Toast.LENGTH_SHORT)
										.show();
							}
						}
					});
			break;
		case R.id.btn_edit:
			finish();
			// Unconfirmed items go to MaterialApply with the acquisition code, wzType and type 3.
			// Verified items pass the serialized Qitem to EditMaterial. Any other value only
			// closes this screen.
			if(current == 2){
				Intent intent_Apply = new Intent(this,MaterialApply.class);
				intent_Apply.putExtra("scanStr",this.data.acquisitionCode);
				intent_Apply.putExtra("wzType",this.data.wzType);
				intent_Apply.putExtra("type",3);
				startActivity(intent_Apply);
			}else if(current == 3){
				Intent edit = new Intent(this,EditMaterial.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("data",this.data);
				edit.putExtras(bundle);
				startActivity(edit);
			}
			
			break;
		case R.id.zt:
			// The item is passed as Gson JSON, which QueryMaterialDetail parses back into a Qitem.
			Intent in = new Intent(this, QueryMaterialDetail.class);
			Gson g = new Gson();
			String json = g.toJson(this.data);
			in.putExtra("data", json);
			startActivity(in);
			break;
		default:
			break;
		}
	}

	/**
	 * One page per photo; each page shows the image, the material-type label, the submitter and
	 * the submit time.
	 */
	private class ContentAdapter extends PagerAdapter {

		@Override
		// 页数即图片数
		public int getCount() {
			return photos.size();
		}

		// view是否要显示object，instantiateItem方法的返回值
		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the page view itself as the key, so an identity check is
			// enough.
			return view == object;
		}

		// object是instantiateItem的返回值
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		// 获得适配器的内部数据源，根据View索引创建和返回这个视图
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View v = View.inflate(QueryMaterial.this,
					R.layout.query_material_item, null);
			//将Item 的资源控件初始化
			icon = (ImageView) v.findViewById(R.id.icon);
			tip = (TextView) v.findViewById(R.id.tip);
			tv1 = (TextView) v.findViewById(R.id.tv_1);
			tv2 = (TextView) v.findViewById(R.id.tv_2);
			//组装图片路径
			String url = URITool.getImageUrl()+"id="+photos.get(position).id+"&type=2"+"&gxbs="+photos.get(position).gxbs;
			imageLoader.displayImage(url, icon, options);
			tip.setText(flags.get(photos.get(position).hyclyt));
			tv1.setText("提交人: "+photos.get(position).username);
			tv2.setText("提交时间: "+photos.get(position).submittime);
			// The page is added to the container here and removed again in destroyItem.
			container.addView(v);

			return v;
		}

	}

	@Override
	public void onPageScrollStateChanged(int state) {
		
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		
	}

	@Override
	public void onPageSelected(int position) {
		
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request 100 hides the whole button bar; request 200 shows the bar and both buttons.
		switch (requestCode) {
		case 100:
			btn_warp.setVisibility(View.GONE);
			break;
		case 200:
			btn_warp.setVisibility(View.VISIBLE);
			btn_edit.setVisibility(View.VISIBLE);
			btn_submit.setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back returns the same result code as the scan button, 0 for an unconfirmed item and 1
		// otherwise.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			setResult(current == 2 ? 0 : 1);
			finish();
		}

		return false;
	}
}

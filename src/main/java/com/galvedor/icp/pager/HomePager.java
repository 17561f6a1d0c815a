/*
 * Home tab page: shows a login or welcome header and a grid of service menu entries fetched from
 * the server. initData sets the header from MyApplication's login state and current user, puts the
 * home layout into flContent, then requests the menu. The response replaces menuInfo and installs
 * a new adapter. The adapter's item ids are menu ids, which onItemClick switches on to open an
 * activity. Header clicks lead to registration, login or avatar upload, depending on login state.
 */
package com.galvedor.icp.pager;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.galvedor.icp.activity.JRActivity;
import com.galvedor.icp.activity.LoginActivity;
import com.galvedor.icp.activity.MaterialApply;
import com.galvedor.icp.activity.RegisterActivity;
import com.galvedor.icp.activity.UpLoadHead;
import com.galvedor.icp.activity.WebsiteQuery;
import com.galvedor.icp.application.MyApplication;
import com.galvedor.icp.bean.ResponseResult;
import com.galvedor.icp.bean.User;
import com.galvedor.icp.http.HttpHelper;
import com.galvedor.icp.http.JsonResultCallBack;
import com.galvedor.icp.tools.URITool;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zbar.lib.CaptureActivity;

import gov.seldevel.beian.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.apache.commons.lang3.StringUtils;

public class HomePager extends BasePager implements AdapterView.OnItemClickListener,
		View.OnClickListener {
	// 服务列表的信息
	List<ResponseResult.Menu> menuInfo = new ArrayList<ResponseResult.Menu>();
	Gson gson = new Gson();
	private ImageLoader imageLoader = MyApplication.imageLoader;
	DisplayImageOptions options = new DisplayImageOptions.Builder()
			.cacheInMemory(true) // 设置下载的图片是否缓存在内存中
			.cacheOnDisk(true) // 设置下载的图片是否缓存在SD卡中
			.build();
	/**
	 * Field initializers run after super(activity) returns, so mActivity, as set up by BasePager,
	 * is available when the home layout is inflated and its views are looked up.
	 */
	private View home = View.inflate(mActivity, R.layout.home, null);
	private GridView gridView = (GridView) home.findViewById(R.id.gride);
	private TextView register = (TextView) home.findViewById(R.id.register);
	private TextView tv_welcome = (TextView) home.findViewById(R.id.tv_lab);
	private ImageView login_head = (ImageView) home
			.findViewById(R.id.login_head);

	public HomePager(Activity activity) {
		super(activity);

		// Listeners are attached once here, while initData may run many times against the same
		// views.
		gridView.setOnItemClickListener(this);
		register.setOnClickListener(this);
		login_head.setOnClickListener(this);
	}

	@Override
	public void initData() {

		// 设置登陆状态
		if (!MyApplication.login) {
			register.setVisibility(View.VISIBLE);
			login_head.setImageResource(R.drawable.home_head);
			tv_welcome.setText("立即登录");
		} else if (MyApplication.login) {
			register.setVisibility(View.GONE);
			// 判断头像
			if (MyApplication.currentUser.txbs == 0) {

				login_head.setImageResource(R.drawable.home_head);
			} else if (MyApplication.currentUser.txbs != 0) {
				// The random gxbs parameter makes each avatar URL distinct, so the image loader
				// treats every load as a new URL.
				String url = URITool.getImageUrl() + "id="
						+ MyApplication.currentUser.userId + "&type=0" + "&"
						+ "gxbs=" + new Random().nextInt();
				imageLoader.displayImage(url, login_head);
			}
			// 设置欢迎用户名
			if (StringUtils.isNotBlank(MyApplication.currentUser.userName)) {
				// Falls back to the phone number when the user name is blank.
				tv_welcome.setText("欢迎您, " + MyApplication.currentUser.userName);
			} else {
				tv_welcome
						.setText("欢迎您, " + MyApplication.currentUser.phone);
			}
		}

		toogleNav(false);
		// 添加首页视图
		flContent.removeAllViews();
		// home is the same View on every call. The removeAllViews just before detaches it; adding
		// a child that still has a parent would throw IllegalStateException.
		flContent.addView(home);

		getDataFromServer();
	}

	private void getDataFromServer() {
		// A guest sends a User with no userId set; a logged-in user's id is included in the menu
		// request.
		User u = new User();
		if (MyApplication.login) {
			u.userId = MyApplication.currentUser.userId;
		}

		String jsonParam = User.createJson(u);
		HttpHelper.post(URITool.MENU, jsonParam, false,
				new JsonResultCallBack<ResponseResult.menuResult>() {

					@Override
					public void onSuccess(ResponseResult.menuResult entity) {
						// The helper never calls onSuccess with null, so entity can be read
						// directly. A fresh adapter is set so the grid rebuilds from the new list.
						menuInfo = entity.menuInfo;
						gridView.setAdapter(new appAdapter());
					}
				});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// id is getItemId's value, the menu's menuId narrowed to int, so cases match server menu
		// ids rather than grid positions; ids other than 1 to 4 do nothing.
		int appId = (int) id;
		Intent intent;
		switch (appId) {
		case 1:
			mActivity.startActivity(new Intent(mActivity, WebsiteQuery.class));
			break;
		case 2:
			mActivity.startActivity(new Intent(mActivity, JRActivity.class));
			break;
		case 3:
			mActivity
					.startActivity(new Intent(mActivity, MaterialApply.class));
			break;
		case 4:
			intent = new Intent(mActivity, CaptureActivity.class);
			intent.putExtra("type", "2");
			mActivity.startActivity(intent);
			break;
		}
	}

	public class appAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return menuInfo.size();
		}

		@Override
		public ResponseResult.Menu getItem(int position) {
			return menuInfo.get(position);
		}

		@Override
		public long getItemId(int position) {
			return getItem(position).menuId;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A recycled row already carries its holder in the tag, so findViewById runs only when
			// a row is newly inflated.
			if (convertView == null) {
				convertView = View.inflate(mActivity, R.layout.home_item, null);
				holder = new ViewHolder();
				holder.desc = (TextView) convertView.findViewById(R.id.item_desc);
				holder.icon = (ImageView) convertView.findViewById(R.id.item_iv);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			ResponseResult.Menu menu = getItem(position);

			holder.desc.setText(menu.menuName);

			// Menu icons use the server's gxbs, so the URL, and with it the cached image, changes
			// only when that value changes.
			String url = URITool.getImageUrl() + "id=" + menu.menuId + "&type=1"
					+ "&" + "gxbs=" + menu.gxbs;
			imageLoader.displayImage(url, holder.icon, options);
			return convertView;
		}
	}

	static class ViewHolder {
		public ImageView icon;
		public TextView desc;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.register:
			mActivity.startActivity(new Intent(mActivity, RegisterActivity.class));
			break;
		case R.id.login_head:
			// Logged-in users go to the avatar upload screen; guests go to the login screen.
			if (MyApplication.login) {
				mActivity.startActivity(new Intent(mActivity, UpLoadHead.class));
			} else {
				Intent intent = new Intent(mActivity, LoginActivity.class);
				intent.putExtra("type", "2");
				mActivity.startActivity(intent);
			}
			break;
		}
	}

	/**
	 * Reloads the avatar with a fresh random gxbs. It reads currentUser without checking login, so
	 * callers need a logged-in user.
	 */
	public void loadHead() {

		String url = URITool.getImageUrl() + "id="
				+ MyApplication.currentUser.userId + "&type=0" + "&" + "gxbs="
				+ new Random().nextInt();
		imageLoader.displayImage(url, login_head);
	}
}

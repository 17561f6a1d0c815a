/*
 * Lets the signed-in user replace their avatar. Tapping the round head image opens a popup to take
 * a photo or pick one from the gallery. The chosen file is copied and passed to ClipActivity, and
 * the clipped image that comes back under the "path" extra is uploaded as a multipart POST. The
 * field path carries the image through these steps, and RootPath plus photoName let the camera's
 * file be found again when the camera returns. After a successful upload the avatar is reloaded
 * here and on the home pager, while the submit button only closes the screen with result code 100.
 */
package com.galvedor.icp.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.http.client.multipart.FormBodyPart;
import com.lidroid.xutils.http.client.multipart.MultipartEntity;
import com.lidroid.xutils.http.client.multipart.content.FileBody;
import com.lidroid.xutils.http.client.multipart.content.StringBody;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.galvedor.icp.application.MyApplication;
import com.galvedor.icp.bean.ResponseResult;
import com.galvedor.icp.http.HttpHelper;
import com.galvedor.icp.pager.HomePager;
import com.galvedor.icp.tools.BasePagerFactory;
import com.galvedor.icp.tools.DialogUtil;
import com.galvedor.icp.tools.FileUtils;
import com.galvedor.icp.tools.ImageUtils;
import com.galvedor.icp.tools.L;
import com.galvedor.icp.tools.PrefUtils;
import com.galvedor.icp.tools.URITool;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.hdodenhof.circleimageview.CircleImageView;

import gov.seldevel.beian.R;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import org.apache.commons.lang3.StringUtils;

/**
 * 设置头像界面,带剪切功能
 *
 */
public class UpLoadHead extends BaseActivity implements OnClickListener {

	/**
	 * Anchor for showAtLocation; only its window is used, since the popup itself is centered.
	 */
	@ViewInject(R.id.top)
	private RelativeLayout top;
	@ViewInject(R.id.login_head)
	private CircleImageView head;
	private TextView photograph;
	private TextView albums;
	private LinearLayout cancel;
	@ViewInject(R.id.btn_submit)
	private Button btn_submit;

	private PopupWindow popWindow;
	private ProgressDialog mypDialog;
	private ImageLoader imageLoader = MyApplication.imageLoader;
	/**
	 * Used only for the reload after an upload, and keeps that avatar out of the memory cache.
	 */
	DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(false).build();
	/**
	 * 打开相机
	 */
	public static final int PHOTOTAKE = 201;

	/**
	 * 打开相册
	 */
	public static final int PHOTOZOOM = 101;
	/**
	 * 裁剪图片返回
	 */
	public static final int IMAGE_COMPLETE = 2;

	public static final int CROPREQCODE = 3;

	private String RootPath;

	private String photoName;

	/**
	 * 头像路径
	 */
	private String path;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setNavigator("更换头像", null, null);
		setContentView(R.layout.upload_head);
		ViewUtils.inject(this);
		init();
	}

	/**
	 * The default drawable is shown when txbs is 0, otherwise the image comes from the server.
	 * RootPath must be set here before any camera tap, because both the camera's output file and
	 * its later lookup are built from it.
	 */
	private void init() {
		head.setOnClickListener(this);
		btn_submit.setOnClickListener(this);
		if (MyApplication.currentUser.txbs==0) {
			head.setImageResource(R.drawable.home_head);
		}else if(MyApplication.currentUser.txbs!=0){
			// The random gxbs value makes each URL unique, so the image loader, which keys its
			// caches by URL, fetches a fresh image instead of reusing an older avatar.
			String url = URITool.getImageUrl()+"id="+MyApplication.currentUser.userId+"&type=0&gxbs="
					+ new Random().nextInt();
			imageLoader.displayImage(url, head);
		}
		RootPath = FileUtils.getCacheDir().getAbsolutePath();
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.login_head:
			// 弹出popupWindow, 选择相机或相册
			showPopupWindow();
			break;
		case R.id.btn_submit:
			// Finishes with code 100 whether or not an upload has happened.
			setResult(100);
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * 显示选择框
	 */
	private void showPopupWindow() {
		View v = top;

		// The popup is inflated and its listeners are wired only once, then the same window is
		// reused on every tap.
		if (popWindow == null) {
			View view = View.inflate(this, R.layout.pop_select_photo, null);
			popWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
			initPop(view);
		}
		popWindow.setAnimationStyle(android.R.style.Animation_Activity);
		popWindow.setFocusable(true);
		popWindow.setOutsideTouchable(true);
		popWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		popWindow.showAtLocation(v, Gravity.CENTER, 0, 0);

	}

	public void initPop(View view) {
		photograph = (TextView) view.findViewById(R.id.photograph);
		albums = (TextView) view.findViewById(R.id.albums);
		cancel = (LinearLayout) view.findViewById(R.id.cancel);
		photograph.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {

				popWindow.dismiss();

				// Kept in a field because onActivityResult rebuilds the same path from RootPath
				// and photoName; EXTRA_OUTPUT makes the camera write its picture to this file.
				photoName = String.valueOf(System.currentTimeMillis()) + ".png";
				Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				Uri imageUri = Uri.fromFile(new File(RootPath, photoName));
				openCameraIntent.putExtra(MediaStore.Images.Media.ORIENTATION, 0);
				openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
				startActivityForResult(openCameraIntent, PHOTOTAKE);

			}
		});

		albums.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				popWindow.dismiss();
				Intent openAlbumIntent = new Intent(Intent.ACTION_GET_CONTENT);
				openAlbumIntent.addCategory(Intent.CATEGORY_OPENABLE);
				openAlbumIntent.setType("image/*");
				startActivityForResult(openAlbumIntent, PHOTOZOOM);

			}
		});

		cancel.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				popWindow.dismiss();
			}
		});

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Uri imageUri;
		switch (requestCode) {

		// This case does not check resultCode. A null data throws inside the try and is caught, so
		// switchSuccess is skipped and nothing is uploaded.
		case IMAGE_COMPLETE:
			try {
				path = data.getStringExtra("path");
				// 上传至服务器....

				switchSuccess();
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;

		case PHOTOZOOM:// 如果是 相册的话，需要选择图片，
			if (resultCode == RESULT_OK && data != null) {

				imageUri = data.getData();

				// A path that does not exist locally, such as an image still in a cloud album,
				// stops here with a toast, and no cropping happens.
				path = ImageUtils.getImageAbsolutePath(this, imageUri);
				File f = new File(path);
				if (!f.exists()) {
					Toast.makeText(this, "请先将图片从云相册下载到本地", Toast.LENGTH_SHORT).show();
					return;
				}
				// Every later step works on the path copyFile returns, not on the picked file.
				path = FileUtils.copyFile(path);// 复制一份图片

				try {
					// A failure here is only logged, and cropping still starts with the same path.
					FileUtils.HandleImage(path, 150);

				} catch (Exception e) {
					e.printStackTrace();
				}

				Intent intent = new Intent(this, ClipActivity.class);
				intent.putExtra("path", path);
				startActivityForResult(intent, IMAGE_COMPLETE);
			}
			break;

		case PHOTOTAKE:// 若是照相，复制拍摄的照片并处理后交给裁剪界面
			if (resultCode == RESULT_OK) {
				// Rebuilt from the same RootPath and photoName that the camera intent used.
				path = RootPath + File.separator + photoName;

				try {

					path = FileUtils.copyFile(path);// 复制一份图片

					FileUtils.HandleImage(path, 150);

				} catch (Exception e) {
					e.printStackTrace();
				}


				Intent intent = new Intent(this, ClipActivity.class);
				intent.putExtra("path", path);
				startActivityForResult(intent, IMAGE_COMPLETE);
			}

			break;
		default:
			break;
		}
	}

	private void switchSuccess() {
		// The loading dialog is closed in both onSuccess and onFailure.
		DialogUtil.show(UpLoadHead.this, "上传中....");
		RequestParams params = new RequestParams();
		Map<String,Object> data = new HashMap<String, Object>();
		data.put("userId", MyApplication.currentUser.userId);
		// The params part carries a JSON object whose single key is userId.
		String s = new Gson().toJson(data);
		L.debug("参数："+s);

		/**
		 * 如果已经登录，就加上用户凭证
		 */
		if (MyApplication.login) {
			String mobile = PrefUtils.getString(LoginActivity.LOGMOBILE, null);
			String password = PrefUtils.getString(LoginActivity.LOGPASSWORD, null);
			if (StringUtils.isNotBlank(mobile) && StringUtils.isNotBlank(password)) {
				params.addHeader("mobile", mobile);
				params.addHeader("password", password);
			}
		}

		// Two parts go out: the image file under img_head and the JSON string under params.
		MultipartEntity entity = new MultipartEntity();
		FileBody f = new FileBody(new File(path));
		entity.addPart("img_head", f);
		try {
			entity.addPart(new FormBodyPart("params", new StringBody(s)));
		} catch (Exception e) {
			e.printStackTrace();
		}
		params.setBodyEntity(entity);
		// 添加token信息
		HttpHelper.addTokenHeader(params);
		HttpUtils utils = new HttpUtils();
		utils.send(HttpRequest.HttpMethod.POST, URITool.UPLOAD_HEAD, params,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						Gson g = new Gson();
						ResponseResult.UpHeadResult entity = g.fromJson(
								responseInfo.result,
								ResponseResult.UpHeadResult.class);
						parseData(entity);
						DialogUtil.close();
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						// A failed request passes null, so parseData shows no message and the user
						// only sees the dialog close.
						parseData(null);
						DialogUtil.close();
					}

					@Override
					public void onLoading(long total, long current,
							boolean isUploading) {
						super.onLoading(total, current, isUploading);
					}
				});
	}

	private void parseData(ResponseResult.UpHeadResult r) {
		if (r == null) {
			return;
		}
		// State 2 is the only value treated as success; any other state shows the server's
		// message.
		if (r.state==2) {
			Toast.makeText(UpLoadHead.this, "设置成功", Toast.LENGTH_SHORT).show();
			String url = URITool.getImageUrl()+"id="+MyApplication.currentUser.userId+"&type=0&gxbs="
					+ new Random().nextInt();
			imageLoader.displayImage(url, head, options);
			// Calls loadHead on the HomePager that BasePagerFactory.createPager(0) returns, so the
			// home screen's avatar is refreshed as well.
			HomePager home = (HomePager) BasePagerFactory.createPager(0);
			home.loadHead();
		} else {
			Toast.makeText(UpLoadHead.this, r.message, Toast.LENGTH_SHORT).show();
		}
	}

}

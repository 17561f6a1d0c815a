/*
 * Lets the user replace the photos attached to an existing filing record and submit them again.
 * The record arrives as a serialized Qitem in the launching intent: its type decides which rows
 * are shown, and its $-separated acquisition code fills a one-row list whose row opens a read-only
 * detail popup. Tapping a photo slot opens a chooser (camera, album, and for slot 5 an ID-card
 * scanner), and each returned path is stored in myPhoto under the slot number held in currentItem.
 * switchSuccess then redraws the previews and the submit button from that map. Submitting builds
 * request params from the code string and the map on a background thread, posts them, and hands
 * the reply to parseData.
 */
package com.galvedor.icp.activity;

import android.app.Activity;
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
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.talvolio.hetaolivenessdetection.activity.IDCardActivity;
import com.talvolio.hetaolivenessdetection.util.ConUtil;
import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.megvii.idcardquality.IDCardQualityLicenseManager;
import com.megvii.licensemanager.Manager;
import com.galvedor.icp.application.MyApplication;
import com.galvedor.icp.bean.IDCardBean;
import com.galvedor.icp.bean.Material;
import com.galvedor.icp.bean.ResponseResult;
import com.galvedor.icp.bean.ResponseResult.Qitem;
import com.galvedor.icp.bean.ResponseResult.UpHeadResult;
import com.galvedor.icp.bean.ResponseResult.VcodeResult;
import com.galvedor.icp.bean.ScanResult;
import com.galvedor.icp.http.HttpHelper;
import com.galvedor.icp.tools.DialogUtil;
import com.galvedor.icp.tools.FileUtils;
import com.galvedor.icp.tools.ImageUtils;
import com.galvedor.icp.tools.Tools;
import com.galvedor.icp.tools.UIUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.galvedor.icp.tools.URITool;

import gov.seldevel.beian.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * Implements both listener interfaces so that the slot views, back arrow and submit button all go
 * through one onClick switch, and the scan list rows go through onItemClick.
 */
public class EditMaterial extends Activity implements OnClickListener, OnItemClickListener {

	@ViewInject(R.id.nav_back)
	private ImageView nav_back;

	@ViewInject(R.id.iv_cns)
	private ImageView iv_cns;

	@ViewInject(R.id.iv_zbfzr)
	private ImageView iv_zbfzr;

	@ViewInject(R.id.iv_zbdw)
	private ImageView iv_zbdw;

	@ViewInject(R.id.iv_cns_l)
	private ImageView iv_cns_l;

	@ViewInject(R.id.iv_zbdw_l)
	private ImageView iv_zbdw_l;

	@ViewInject(R.id.iv_zbfzr_l)
	private ImageView iv_zbfzr_l;

	@ViewInject(R.id.iv_cns_parent)
	private RelativeLayout iv_cns_parent;

	@ViewInject(R.id.iv_zbdw_parent)
	private RelativeLayout iv_zbdw_parent;

	@ViewInject(R.id.iv_zbfzr_parent)
	private RelativeLayout iv_zbfzr_parent;

	@ViewInject(R.id.iv_cns_success)
	private ImageView iv_cns_success;

	@ViewInject(R.id.iv_zbdw_success)
	private ImageView iv_zbdw_success;

	@ViewInject(R.id.iv_zbfzr_success)
	private ImageView iv_zbfzr_success;

	@ViewInject(R.id.bt_ck)
	private Button ack_btn;

	/**
	 * Copied from the incoming record in init and compared only there, to show or hide the extra
	 * rows.
	 */
	private int wzType;

	/**
	 * Slot key (3, 4 or 5) set by the last thumbnail tapped; every later camera, album or ID-card
	 * result is filed under it, so it must be set before a picker is opened.
	 */
	private int currentItem;

	@ViewInject(R.id.scan_list)
	private ListView scan_list;

	@ViewInject(R.id.scorll)
	private ScrollView scrollView;

	@ViewInject(R.id.blue_line)
	private View blueLine;

	@ViewInject(R.id.rl_03)
	public RelativeLayout rl03;

	@ViewInject(R.id.rl_05)
	public RelativeLayout rl05;

	@ViewInject(R.id.rl_04)
	public RelativeLayout rl04;

	@ViewInject(R.id.line_03)
	public View line3;

	@ViewInject(R.id.line_04)
	public View line4;

	@ViewInject(R.id.line_05)
	public View line5;

	/**
	 * Record being edited; init reads it without a null check, so the launching intent must carry
	 * a Qitem under "data".
	 */
	private ResponseResult.Qitem data;

	private TextView idcard;// 身份证
	private TextView tx_line1;// 分隔线
	private TextView photograph;// 相机
	private TextView albums;// 相册
	private LinearLayout cancel;// 取消

	// 拍照，相册返回常量
	public static final int PHOTOTAKE = 300;
	public static final int PHOTOZOOM = 200;

	public static final int SCAN = 100;

	/**
	 * Timestamped file name chosen when the camera is launched; onActivityResult rebuilds the
	 * photo path from it, because the camera writes to EXTRA_OUTPUT rather than returning the
	 * path.
	 */
	private String photoName;

	private String path;

	/**
	 * Cache directory path set in init; camera photos are written here.
	 */
	private String RootPath;

	private PopupWindow popWindow;
	@ViewInject(R.id.rl_top)
	private RelativeLayout top;

	private ProgressDialog mypDialog;

	private PopupWindow scanpopWindow;
	private TextView tv_01;
	private TextView tv_02;
	private TextView tv_03;
	private TextView tv_04;
	private Button Positive;
	private Button Negative;

	private ImageLoader imageLoader = MyApplication.imageLoader;

	public static int wz_type = ResponseResult.VcodeResult.WZ_TYPE_PERSONAL;

	/**
	 * Kept parallel to scanStr: initData appends to both together, so a list position indexes the
	 * same entry in each.
	 */
	private List<ScanResult> resultList = new ArrayList<ScanResult>();
	private List<String> scanStr = new ArrayList<String>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.material_edit);
		ViewUtils.inject(this);
		init();
		initData();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.nav_back:
			finish();
			break;
		case R.id.iv_wzfz_parent:
			// Slot 1 is shown from the ht list rather than from a single path like the other
			// slots.
			if (StringUtils.isNotBlank(myPhoto.get(1))) {
				photos = new ArrayList<String>(ht);
				startPhotoViewPager(photos);
			}
			break;
		case R.id.iv_cns_parent:
			if (StringUtils.isNotBlank(myPhoto.get(3))) {
				photos = new ArrayList<String>();
				photos.add(myPhoto.get(3));
				startPhotoViewPager(photos);
			}
			break;
		case R.id.iv_cns:
			// Slots 3 and 4 open the chooser without the ID-card row; only slot 5 passes true.
			currentItem = 3;
			showPopupWindow(false);
			break;
		case R.id.iv_zbdw_parent:
			if (StringUtils.isNotBlank(myPhoto.get(4))) {
				photos = new ArrayList<String>();
				photos.add(myPhoto.get(4));
				startPhotoViewPager(photos);
			}
			break;
		case R.id.iv_zbdw:
			currentItem = 4;
			showPopupWindow(false);
			break;
		case R.id.iv_zbfzr_parent:
			if (StringUtils.isNotBlank(myPhoto.get(5))) {
				photos = new ArrayList<String>();
				photos.add(myPhoto.get(5));
				startPhotoViewPager(photos);
			}
			break;
		case R.id.iv_zbfzr:
			currentItem = 5;
			showPopupWindow(true);
			break;
		case R.id.iv_scsfz_parent:
			if (StringUtils.isNotBlank(myPhoto.get(6))) {
				photos = new ArrayList<String>();
				photos.add(myPhoto.get(6));
				startPhotoViewPager(photos);
			}
			break;
		case R.id.bt_ck:
			// The button stays disabled until parseData runs from either callback, which blocks
			// double submission while the request is in flight.
			ack_btn.setEnabled(false);
			DialogUtil.show(this, "努力上传中....");
			new Thread(new Runnable() {
				@Override
				public void run() {
					RequestParams params = null;
					try {
						// The third argument and saveType "0" are fixed here; the edit request
						// always carries the full code list and the whole photo map, including
						// unchanged slots.
						params = Material.createEditJson(scanStr, myPhoto, 0);
						params.addBodyParameter("saveType", "0");
					} catch (Exception e) {
						e.printStackTrace();
					}
					// Adds the auth token header before sending; the request goes to the
					// material-edit endpoint as a POST.
					HttpHelper.addTokenHeader(params);
					HttpUtils utils = new HttpUtils();
					utils.send(HttpRequest.HttpMethod.POST,
							URITool.MATERIAL_EDIT, params,
							new RequestCallBack<String>() {

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							Gson g = new Gson();
							// The response body is parsed as UpHeadResult; only its state and
							// message are read in parseData.
							UpHeadResult entity = g.fromJson(responseInfo.result, UpHeadResult.class);
							parseData(entity);
						}

						@Override
						public void onFailure(HttpException error, String msg) {
							parseData(null);
						}

						@Override
						public void onLoading(long total, long current, boolean isUploading) {
							super.onLoading(total, current, isUploading);
						}

					});
				}
			}).start();
			break;

		default:
			break;
		}
	}

	/**
	 * Closes the progress dialog and enables the submit button again on every outcome, so a
	 * failure can be retried. A null entity, as on a network failure, shows no message at all.
	 */
	private void parseData(UpHeadResult entity) {
		DialogUtil.close();
		ack_btn.setEnabled(true);
		if (entity != null) {
			// State 2 is the only success value; for example, a reply with state 1 keeps the user
			// on this screen and shows the server's message.
			if (entity.state == 2) {
				Toast.makeText(EditMaterial.this, "修改成功", Toast.LENGTH_SHORT).show();
				// Result code 100 tells the caller the edit went through; MaterialResult is then
				// opened with type 1 and this screen closes.
				setResult(100);
				Intent in = new Intent(EditMaterial.this, MaterialResult.class);
				in.putExtra("type", 1);
				startActivity(in);
				finish();
			} else {
				Tools.mToast(EditMaterial.this, entity.message);
			}
		}
	}

	/**
	 * Shows the photo-source chooser centred over the top bar; hasIdCard toggles the ID-card row
	 * and its divider.
	 */
	private void showPopupWindow(boolean hasIdCard) {
		// 设置layout在PopupWindow中显示的位置
		View parent = top;
		// The popup and its click handlers are built once and reused, so on later calls only the
		// ID-card row visibility changes.
		if (popWindow == null) {
			// 获取自定义布局的视图
			View view = View.inflate(this, R.layout.pop_select_photo, null);
			popWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
			// 自定义view添加触摸事件
			initPop(view);
		}
		// 设置动画效果
		popWindow.setAnimationStyle(android.R.style.Animation_InputMethod);
		popWindow.setFocusable(true);
		popWindow.setOutsideTouchable(true);
		popWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

		int visibility = hasIdCard ? View.VISIBLE : View.GONE;
		idcard.setVisibility(visibility);
		tx_line1.setVisibility(visibility);

		popWindow.showAtLocation(parent, Gravity.CENTER, 0, 0);

	}

	/**
	 * Wires the chooser rows. Each handler dismisses the popup first, then starts the matching
	 * source; results come back through onActivityResult or onNewIntent.
	 */
	public void initPop(View view) {
		idcard = (TextView) view.findViewById(R.id.idcard);
		tx_line1 = (TextView) view.findViewById(R.id.line1);
		photograph = (TextView) view.findViewById(R.id.photograph);
		albums = (TextView) view.findViewById(R.id.albums);
		cancel = (LinearLayout) view.findViewById(R.id.cancel);

		photograph.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				popWindow.dismiss();
				// Millisecond timestamp names, e.g. 1700000000000.png, keep each capture from
				// overwriting an earlier one in the cache directory.
				photoName = String.valueOf(System.currentTimeMillis()) + ".png";
				Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				Uri imageUri = Uri.fromFile(new File(RootPath, photoName));
				openCameraIntent.putExtra("orientation", 0);
				openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
				openCameraIntent.putExtra("return-data", true);
				startActivityForResult(openCameraIntent, PHOTOTAKE);
			}
		});

		albums.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				popWindow.dismiss();
				// ACTION_GET_CONTENT with an openable image type lets any gallery or file picker
				// answer; the returned content Uri is resolved to a file path in onActivityResult.
				Intent openAlbumIntent = new Intent(Intent.ACTION_GET_CONTENT);
				openAlbumIntent.addCategory(Intent.CATEGORY_OPENABLE);
				openAlbumIntent.setType("image/*");
				startActivityForResult(openAlbumIntent, PHOTOZOOM);
			}
		});
		cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				popWindow.dismiss();
			}
		});

		idcard.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				popWindow.dismiss();
				// Runs on a worker thread because the license manager fetches the license over the
				// network; the toast is posted back to the UI thread.
				new Thread(new Runnable() {
					@Override
					public void run() {
						Manager manager = new Manager(EditMaterial.this);
						IDCardQualityLicenseManager idCardLicenseManager = new IDCardQualityLicenseManager(EditMaterial.this);
						manager.registerLicenseManager(idCardLicenseManager);
						manager.takeLicenseFromNetwork(uuid);
						// A positive remaining lifetime of the cached license is the only
						// condition for opening the scanner; zero or less shows the
						// authorisation-failure toast.
						long leftTime = idCardLicenseManager.checkCachedLicense();
						if (leftTime > 0) {
							Intent in = new Intent(EditMaterial.this, IDCardActivity.class);
							in.putExtra("isfaceid", true);
							// The scanned result is read back in onNewIntent from the "key_idcard"
							// extra.
							in.putExtra("edit", true);
							startActivity(in);
						} else {
							// Toast 需在主线程显示
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									Toast.makeText(EditMaterial.this, "联网授权失败！请检查网络或找服务商", Toast.LENGTH_SHORT).show();
								}
							});
						}
					}
				}).start();

			}
		});
	}

	/*
	 * 文件上传进度条
	 */
	private void showUploadPopupWindow() {
		mypDialog = new ProgressDialog(this);
		mypDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		mypDialog.setMax(100);
		mypDialog.setCanceledOnTouchOutside(false);
		mypDialog.setProgress(10);
		mypDialog.setTitle("材料上传");
		mypDialog.setMessage("请稍候..");
		mypDialog.setIndeterminate(false);
		mypDialog.setCancelable(true);
	}

	@Override
	protected void onActivityResult(int request, int result, Intent data) {
		super.onActivityResult(request, result, data);
		Uri selectedImage;
		String path;
		switch (request) {
		case PHOTOZOOM:
			if (Activity.RESULT_OK == result && data != null) {
				selectedImage = data.getData();
				if (selectedImage != null) {
					path = ImageUtils.getImageAbsolutePath(EditMaterial.this, selectedImage);
					// A Uri that cannot be resolved to a filesystem path is ignored silently.
					if (path == null) {
						break;
					}
					File f = new File(path);
					// A resolved path can point to a file that is not on the device, for example a
					// cloud-only image, so existence is checked before storing it.
					if (!f.exists()) {
						Toast.makeText(EditMaterial.this, "请先将图片从云相册下载到本地", Toast.LENGTH_SHORT).show();
						break;
					}
					if (path != null) {
						myPhoto.put(currentItem, path);
						try {
							switchSuccess();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}
			break;
		case PHOTOTAKE:
			if (Activity.RESULT_OK == result) {
				// The local variable path shadows this field, hence this.path; the value is
				// RootPath plus the name chosen when the camera was launched.
				this.path = RootPath + File.separator + photoName;
				myPhoto.put(currentItem, this.path);
				switchSuccess();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Derives the slot UI from myPhoto alone. For each filled slot it shows the check mark and
	 * loads the file into the preview; check marks are only ever made visible here, never hidden.
	 */
	private void switchSuccess() {
		if (StringUtils.isNotBlank(myPhoto.get(3))) {
			iv_cns_success.setVisibility(View.VISIBLE);
			imageLoader.displayImage("file://" + myPhoto.get(3), iv_cns_l);
		}
		if (StringUtils.isNotBlank(myPhoto.get(4))) {
			iv_zbdw_success.setVisibility(View.VISIBLE);
			imageLoader.displayImage("file://" + myPhoto.get(4), iv_zbdw_l);
		}
		if (StringUtils.isNotBlank(myPhoto.get(5))) {
			iv_zbfzr_success.setVisibility(View.VISIBLE);
			imageLoader.displayImage("file://" + myPhoto.get(5), iv_zbfzr_l);
		}
		// Only slot 3 gates submission: with just slots 4 and 5 filled the button stays disabled,
		// while slot 3 alone enables it.
		boolean enabled = StringUtils.isNotBlank(myPhoto.get(3));
		ack_btn.setEnabled(enabled);
	}

	public void init() {
		data = (Qitem) getIntent().getSerializableExtra("data");
		wzType = data.wzType;
		// Personal records hide rows 04 and 05 and their lines; company records show them; any
		// other type leaves the layout defaults.
		if (wzType == VcodeResult.WZ_TYPE_PERSONAL) {
			rl05.setVisibility(View.GONE);
			line4.setVisibility(View.GONE);
			rl04.setVisibility(View.GONE);
			line5.setVisibility(View.GONE);
		} else if (wzType == VcodeResult.WZ_TYPE_COMPANY) {
			rl05.setVisibility(View.VISIBLE);
			line4.setVisibility(View.VISIBLE);
			rl04.setVisibility(View.VISIBLE);
			line5.setVisibility(View.VISIBLE);
		}
		// Device UUID later passed to the license request in the ID-card handler.
		uuid = ConUtil.getUUIDString(this);
		scrollView.smoothScrollBy(0, 0);
		scan_list.setOnItemClickListener(this);
		scan_list.setAdapter(adapter);
		blueLine.setVisibility(View.GONE);
		iv_cns.setOnClickListener(this);
		iv_zbdw.setOnClickListener(this);
		iv_zbfzr.setOnClickListener(this);
		nav_back.setOnClickListener(this);
		ack_btn.setOnClickListener(this);
		RootPath = FileUtils.getCacheDir().getAbsolutePath();

		iv_cns_parent.setOnClickListener(this);
		iv_zbdw_parent.setOnClickListener(this);
		iv_zbfzr_parent.setOnClickListener(this);
		// myPhoto is still empty at this point, so this call leaves the submit button disabled
		// until slot 3 is filled.
		switchSuccess();
	}

	/**
	 * Opens the full-screen viewer; the list is cast to ArrayList for the extra, so callers must
	 * pass an ArrayList.
	 */
	public void startPhotoViewPager(List<String> photos) {
		Intent cns = new Intent(EditMaterial.this, PhotoViewPager.class);
		cns.putStringArrayListExtra("photos", (ArrayList<String>) photos);
		startActivity(cns);
	}

	private List<String> ht;
	private List<String> photos;
	public String delta;
	private String uuid;

	/**
	 * Shows the acquisition-code fields in a fixed 300x320 dp popup, built once and refilled on
	 * each call.
	 */
	private void showScanPopupWindow(String scanStr) {
		// 设置layout在PopupWindow中显示的位置
		View parent = top;
		if (scanpopWindow == null) {
			// 获取自定义布局的视图
			View view = View.inflate(this, R.layout.pop_dialog, null);
			scanpopWindow = new PopupWindow(view, UIUtils.dip2px(300), UIUtils.dip2px(320), true);
			// 自定义view添加触摸事件
			initScanPop(view);
		}
		// The code needs at least four $-separated fields, and they are shown out of order: for
		// "a$b$c$d", tv_01 shows b, tv_02 d, tv_03 c and tv_04 a.
		final String[] datas = scanStr.split("\\$");
		tv_01.setText("" + datas[1]);
		tv_02.setText("" + datas[3]);
		tv_03.setText("" + datas[2]);
		tv_04.setText("" + datas[0]);

		// 设置动画效果
		scanpopWindow.setAnimationStyle(android.R.style.Animation_InputMethod);
		scanpopWindow.setFocusable(true);
		scanpopWindow.setOutsideTouchable(true);
		scanpopWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

		scanpopWindow.showAtLocation(parent, Gravity.CENTER, 0, 0);
	}

	/**
	 * The popup is display-only: the positive button is hidden and the negative one just dismisses
	 * it.
	 */
	public void initScanPop(View view) {
		tv_01 = (TextView) view.findViewById(R.id.tv_01);
		tv_02 = (TextView) view.findViewById(R.id.tv_02);
		tv_03 = (TextView) view.findViewById(R.id.tv_03);
		tv_04 = (TextView) view.findViewById(R.id.tv_04);
		Positive = (Button) view.findViewById(R.id.positive_bt);
		Negative = (Button) view.findViewById(R.id.negative_bt);
		Positive.setVisibility(View.GONE);
		Negative.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				scanpopWindow.dismiss();
			}
		});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Uses the raw string at the same position, since scanStr and resultList are filled in
		// step.
		showScanPopupWindow(scanStr.get(position));
	}

	/**
	 * Slot number to local file path; slots 3 to 5 are filled by pickers here, and the whole map
	 * is sent on submit.
	 */
	Map<Integer, String> myPhoto = new HashMap<Integer, String>();

	/**
	 * Builds the single list row from the record's acquisition code; ScanResult takes fields 1, 2
	 * and 0, so the code must have at least three $-separated fields.
	 */
	public void initData() {
		String scanStting = data.acquisitionCode;
		String[] datas = scanStting.split("\\$");
		ScanResult scan = new ScanResult(datas[1], datas[2], datas[0]);
		resultList.add(scan);
		scanStr.add(scanStting);
		blueLine.setVisibility(View.VISIBLE);
		adapter.notifyDataSetChanged();
		// Resizes the list to the height of all its rows so it can sit inside the ScrollView.
		com.galvedor.icp.tools.ViewUtils.setListViewHeightBasedOnChildren(scan_list);
		switchSuccess();
	}

	class MyScanDataAdapter extends BaseAdapter {

		public MyScanDataAdapter() {
			super();
		}

		@Override
		public int getCount() {
			return resultList.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Inflates a fresh row on every call without reusing convertView; only the name, in fake
		 * bold, is shown.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = View.inflate(EditMaterial.this, R.layout.scan_result_item, null);
			TextView name = (TextView) v.findViewById(R.id.name);
			name.getPaint().setFakeBoldText(true);
			name.setText(resultList.get(position).name);
			return v;
		}

	}

	private MyScanDataAdapter adapter = new MyScanDataAdapter();
	public List tempScan = new ArrayList();

	// 身份证识别结果返回
	@Override
	protected void onNewIntent(Intent intent) {
		// Stores the bean's backAndFront value under currentItem, which is 5 because only that
		// slot offers the ID-card option.
		IDCardBean bean = (IDCardBean) intent.getSerializableExtra("key_idcard");
		myPhoto.put(currentItem, bean.backAndFront);
		switchSuccess();
	}

}

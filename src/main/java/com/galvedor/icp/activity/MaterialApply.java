/*
 * Collects the materials for a filing application and uploads them. The materials are scanned QR
 * codes checked against the server, a liveness capture, ID card images, and photos taken with the
 * camera or picked from the gallery. Accepted codes are kept in scanStr, in step with resultList,
 * which feeds the list adapter. Photo paths go into myPhoto, keyed by the slot number that
 * currentItem holds when a camera, gallery or SDK screen is opened. Results return through
 * onActivityResult or onNewIntent and end in switchSuccess, which redraws the slots and enables or
 * disables both submit buttons. submit builds the request from all this state, and
 * parseData(UpHeadResult,int) handles the reply.
 */
package com.galvedor.icp.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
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

import com.talvolio.hetaolivenessdetection.activity.FaceActivity;
import com.talvolio.hetaolivenessdetection.activity.IDCardActivity;
import com.talvolio.hetaolivenessdetection.util.ConUtil;
import com.talvolio.hetaolivenessdetection.util.Util;
import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.megvii.idcardquality.IDCardQualityLicenseManager;
import com.megvii.licensemanager.Manager;
import com.megvii.livenessdetection.LivenessLicenseManager;
import com.galvedor.icp.application.MyApplication;
import com.galvedor.icp.bean.IDCardBean;
import com.galvedor.icp.bean.Material;
import com.galvedor.icp.bean.ResponseResult;
import com.galvedor.icp.bean.ResponseResult.UpHeadResult;
import com.galvedor.icp.bean.ResponseResult.VcodeResult;
import com.galvedor.icp.bean.ScanResult;
import com.galvedor.icp.http.HttpHelper;
import com.galvedor.icp.http.JsonResultCallBack;
import com.galvedor.icp.tools.DialogUtil;
import com.galvedor.icp.tools.FileUtils;
import com.galvedor.icp.tools.ImageUtils;
import com.galvedor.icp.tools.L;
import com.galvedor.icp.tools.Tools;
import com.galvedor.icp.tools.UIUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zbar.lib.CaptureActivity;
import com.galvedor.icp.tools.URITool;

import gov.seldevel.beian.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * 资料申报界面
 * 
 */
public class MaterialApply extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener,
		AdapterView.OnItemLongClickListener {

	/**
	 * Tapping this area starts CaptureActivity with request code SCAN; the listener is registered
	 * in init.
	 */
	@ViewInject(R.id.scan)
	private LinearLayout scan;
	@ViewInject(R.id.scan_list)
	private ListView scan_list;

	/**
	 * Request codes passed to startActivityForResult and matched again in onActivityResult.
	 */
	public static final int SCAN = 100;
	public static final int PHOTOZOOM = 200; // 相册
	public static final int PHOTOTAKE = 300; // 拍照

	/**
	 * The adapter reads resultList directly, so notifyDataSetChanged must follow every change to
	 * that list.
	 */
	private MyScanDataAdapter adapter = new MyScanDataAdapter();
	/**
	 * Index i here belongs to index i of scanStr. Both lists are added to together
	 * (parseNetResult, resetUp) and removed from by the same position, so a deletion removes the
	 * matching raw string.
	 */
	private List<ScanResult> resultList = new ArrayList<ScanResult>();
	private PopupWindow scanpopWindow;

	@ViewInject(R.id.scorll)
	private ScrollView scrollView;

	/**
	 * Raw accepted scan strings. They are used for the duplicate check and the detail popup, and
	 * they are sent by submit. Their count also gates the buttons in switchSuccess.
	 */
	private List<String> scanStr = new ArrayList<String>();

	/**
	 * Rebuilt on each scan as the accepted codes plus the new candidate, and sent as
	 * acquisitionCode for the server check. It is a raw List, hence the unchecked suppression on
	 * parseData.
	 */
	public List tempScan = new ArrayList<String>();

	/**
	 * Made visible when a code is accepted and hidden again when the last one is removed; init
	 * starts it hidden.
	 */
	@ViewInject(R.id.blue_line)
	private View blueLine;

	/**
	 * ViewUtils.inject must run before init, because init uses the injected views. resetUp runs
	 * last, so the adapter and listeners exist before a code passed in by the starter is added.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.material_apply2);
		ViewUtils.inject(this);
		init();
		resetUp();
	}

	/**
	 * Rejects a code already accepted, then requires exactly six '$'-separated fields, none of
	 * them blank. The candidate is then posted with the earlier codes to CHECK_SCAN, and the reply
	 * goes to parseNetResult.
	 */
	@SuppressWarnings("unchecked")
	private void parseData(String scanResultStr) {
		tempScan.clear();
		tempScan.addAll(scanStr);
		tempScan.add(scanResultStr);
		if (scanStr.contains(scanResultStr)) {
			Toast.makeText(this, "二维码不能重复使用哦", Toast.LENGTH_SHORT).show();
			return;
		} else {
			// The '$' is escaped because, unescaped, it is the end-of-input anchor. split drops
			// trailing empty strings. "a$b$c$d$e$f" gives six fields and passes. "a$b$c$d$e$"
			// gives five and fails the length check, and "a$b$$d$e$f" fails on the blank third
			// field.
			String[] datas = scanResultStr.split("\\$");
			if (datas.length != 6 || StringUtils.isBlank(datas[0]) || StringUtils.isBlank(datas[1])
					|| StringUtils.isBlank(datas[2]) || StringUtils.isBlank(datas[3]) || StringUtils.isBlank(datas[4])
					|| StringUtils.isBlank(datas[5])) {
				Toast.makeText(this, "二维码信息不完整哦", Toast.LENGTH_SHORT).show();
				return;
			}
			// 判断二维码有效性（联网）
			ResponseResult.ScanList scanResult = new ResponseResult.ScanList();
			scanResult.acquisitionCode = tempScan;
			String param = new Gson().toJson(scanResult);
			HttpHelper.post(URITool.CHECK_SCAN,
					param, false, new JsonResultCallBack<VcodeResult>() {
				@Override
				public void onSuccess(VcodeResult entity) {
					parseNetResult(entity, datas, scanResultStr);
				}

				@Override
				public void onFailure(HttpException error, String msg) {
					super.onFailure(error, msg);
				}
			});
		}
	}

	/**
	 * Only state 4 accepts the code. The ScanResult takes fields 1, 2 and 0 in that order, and the
	 * raw string lands in scanStr at the same index as the new resultList entry. The server's
	 * wzType then decides which slots switchSuccess shows. Any other state only shows the server
	 * message.
	 */
	protected void parseNetResult(VcodeResult entity, String[] datas, String result) {
		if (entity.state == 4) {
			ScanResult scan = new ScanResult(datas[1], datas[2], datas[0]);
			resultList.add(scan);
			scanStr.add(result);
			blueLine.setVisibility(View.VISIBLE);
			adapter.notifyDataSetChanged();
			// Sets the ListView height from all of its rows once the row count has changed.
			com.galvedor.icp.tools.ViewUtils.setListViewHeightBasedOnChildren(scan_list);
			wz_type = entity.wzType;
			switchSuccess();
		} else {
			Toast.makeText(this, entity.message, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * The "_parent" ids open a viewer for material already captured. The plain ids start a
	 * capture, but only after at least one code is accepted. Slots are numbered 1 (liveness), 2
	 * (ID card) and 3 to 6 (photos).
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.nav_back:
			finish();
			break;
		case R.id.scan: // 扫描按钮
			startActivityForResult(new Intent(this, CaptureActivity.class), SCAN);
			break;
		case R.id.iv_wzfz_parent:
			// Slot 1 shows every image in imagePaths from onNewIntent type 1, not just the single
			// path stored under key 1.
			if (StringUtils.isNotBlank(myPhoto.get(1))) {
				photos = new ArrayList<String>(imagePaths);
				startPhotoViewPager(photos);
			}
			break;
		case R.id.iv_wzfz:
			if (resultList.size() != 0) {
				// The license is fetched over the network, so it runs on a worker thread, and the
				// failure toast is posted back through runOnUiThread. A checkCachedLicense result
				// above zero counts as licensed.
				new Thread(new Runnable() {
					@SuppressWarnings("static-access")
					@Override
					public void run() {
						Manager manager = new Manager(MaterialApply.this);
						LivenessLicenseManager licenseManager = new LivenessLicenseManager(
								MaterialApply.this);
						manager.registerLicenseManager(licenseManager);
						manager.takeLicenseFromNetwork(uuid);

						if (licenseManager.checkCachedLicense() > 0) {
							currentItem = 1;
							Util.APP_TYPE = 1;
							Intent intent = new Intent(MaterialApply.this, FaceActivity.class);
							intent.putExtra("name", "12");
							intent.putExtra("faceid", "12");
							startActivity(intent);
						} else {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									Toast.makeText(MaterialApply.this, "联网授权失败！请检查网络或找服务商",
											Toast.LENGTH_SHORT).show();
								}
							});
						}
					}
				}).start();
				
			}
			break;
		case R.id.iv_sfz_parent:
			// The ID card viewer shows the head, back and front images in that order.
			if (card != null) {
				photos = new ArrayList<String>();
				photos.add(card.headImagePath);
				photos.add(card.backImagePath);
				photos.add(card.frontImagePath);
				startPhotoViewPager(photos);
			}
			break;
		case R.id.iv_sfz:
			// Setting currentItem to 2 makes onNewIntent store the returned IDCardBean in card
			// instead of in myPhoto.
			if (resultList.size() != 0) {
				new Thread(new Runnable() {
					
					@Override
					public void run() {
						Manager manager = new Manager(MaterialApply.this);
						final IDCardQualityLicenseManager idCardLicenseManager = new IDCardQualityLicenseManager(
								MaterialApply.this);
						manager.registerLicenseManager(idCardLicenseManager);
						manager.takeLicenseFromNetwork(uuid);

						if (idCardLicenseManager.checkCachedLicense() > 0) {
							currentItem = 2;
							Intent in = new Intent(MaterialApply.this, IDCardActivity.class);
							in.putExtra("isfaceid", true);
							startActivity(in);
						} else {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									Toast.makeText(MaterialApply.this, "联网授权失败！请检查网络或找服务商",
											Toast.LENGTH_SHORT).show();
								}
							});
						}
					}
				}).start();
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
			// Slots 3 and 4 open the picker without the ID card entry; slots 5 and 6 pass true to
			// show it.
			if (resultList.size() != 0) {
				currentItem = 3;
				showPopupWindow(false);
			}
			break;
		case R.id.iv_zbdw_parent:
			if (StringUtils.isNotBlank(myPhoto.get(4))) {
				photos = new ArrayList<String>();
				photos.add(myPhoto.get(4));
				startPhotoViewPager(photos);
			}
			break;
		case R.id.iv_zbdw:
			if (resultList.size() != 0) {
				currentItem = 4;
				showPopupWindow(false);
			}
			break;
		case R.id.iv_zbfzr_parent:
			if (StringUtils.isNotBlank(myPhoto.get(5))) {
				photos = new ArrayList<String>();
				photos.add(myPhoto.get(5));
				startPhotoViewPager(photos);
			}
			break;
		case R.id.iv_zbfzr:
			if (resultList.size() != 0) {
				currentItem = 5;
				showPopupWindow(true);
			}
			break;
		case R.id.iv_scsfz_parent:
			if (StringUtils.isNotBlank(myPhoto.get(6))) {
				photos = new ArrayList<String>();
				photos.add(myPhoto.get(6));
				startPhotoViewPager(photos);
			}
			break;
		case R.id.iv_scsfz:
			if (resultList.size() != 0) {
				currentItem = 6;
				showPopupWindow(true);
			}
			break;
		// btn_edit submits with saveType 0. ack_btn submits with saveType 1 after confirmation.
		// parseData uses saveType to choose the toast text and the "type" extra for
		// MaterialResult.
		case R.id.btn_edit:
			submit(0);
			break;
		case R.id.ack_btn:
			AlertDialog.Builder ab = new AlertDialog.Builder(this);
			ab.setTitle("提示");
			ab.setMessage("您确认提交并进行核验吗?");
			// The empty listener still gives a Cancel button, and AlertDialog dismisses itself
			// when it is pressed.
			ab.setNegativeButton("取消", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
			});
			ab.setPositiveButton("确认", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					submit(1);
				}
			});
			AlertDialog alertDialog = ab.create();
			alertDialog.show();
			break;
		}
	}

	/**
	 * Called from the upload callback. The progress dialog closes and the buttons submit disabled
	 * are enabled again, so a null entity (network failure) or a refusal can be retried. State 2 is
	 * the only success and ends this screen.
	 */
	private void parseData(UpHeadResult entity, int saveType) {
		DialogUtil.close();
		ack_btn.setEnabled(true);
		btn_edit.setEnabled(true);
		if (entity != null) {
			if (entity.state == 2) {
				Toast.makeText(this, saveType == 0 ? "上传成功" : "提交成功", Toast.LENGTH_SHORT).show();
				Intent in = new Intent(this, MaterialResult.class);
				in.putExtra("type", saveType);
				startActivity(in);
				finish();
			} else {
				Tools.mToast(this, entity.message);
			}
		}
	}

	/**
	 * Created lazily once by showPopupWindow; initPop binds its child views and listeners.
	 */
	private PopupWindow popWindow;
	private TextView photograph;
	private TextView albums;
	/**
	 * The cache directory path, set in init. The camera writes its output to RootPath/photoName.
	 */
	private String RootPath;
	/**
	 * Set when the camera is launched and read back in onActivityResult for PHOTOTAKE, so it must
	 * not change between the two.
	 */
	private String photoName;
	@ViewInject(R.id.rl_top)
	private RelativeLayout top;
	private LinearLayout cancel;
	private TextView idcard;
	/**
	 * Set by onNewIntent type 1, cleared when the last code is removed, and passed to
	 * Material.createJson.
	 */
	public String delta;
	@ViewInject(R.id.line_03)
	public View line3;
	@ViewInject(R.id.line_04)
	public View line4;
	@ViewInject(R.id.rl_05)
	public RelativeLayout rl05;
	@ViewInject(R.id.rl_04)
	public RelativeLayout rl04;
	@ViewInject(R.id.rl_03)
	public RelativeLayout rl03;
	@ViewInject(R.id.line_05)
	public View line5;
	/**
	 * Shown and hidden together with the ID card entry.
	 */
	private TextView tx_line1;

	/**
	 * 弹出pop
	 * 
	 * @param hasIdCard
	 */
	@SuppressWarnings({ "deprecation" })
	private void showPopupWindow(boolean hasIdCard) {
		View parent = top;
		// The popup is inflated once and reused, so initPop's listeners are bound once. Each call
		// only changes the visibility of the ID card entry.
		if (popWindow == null) {
			View view = View.inflate(this, R.layout.pop_select_photo, null);
			popWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
			initPop(view);
		}
		popWindow.setAnimationStyle(android.R.style.Animation_InputMethod);
		popWindow.setFocusable(true);
		popWindow.setOutsideTouchable(true);
		popWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		int visibility;
		if (hasIdCard) {
			visibility = View.VISIBLE;
		} else {
			visibility = View.GONE;
		}
		idcard.setVisibility(visibility);
		tx_line1.setVisibility(visibility);
		// 设置显示的位置
		popWindow.showAtLocation(parent, Gravity.CENTER, 0, 0);
	}

	/**
	 * Every entry dismisses the popup first. Camera and gallery results come back through
	 * onActivityResult and the ID card through onNewIntent, and all of them store under
	 * currentItem. Callers must therefore set currentItem before showPopupWindow.
	 */
	public void initPop(View view) {
		idcard = (TextView) view.findViewById(R.id.idcard);
		tx_line1 = (TextView) view.findViewById(R.id.line1);
		photograph = (TextView) view.findViewById(R.id.photograph);
		albums = (TextView) view.findViewById(R.id.albums);
		cancel = (LinearLayout) view.findViewById(R.id.cancel);
		photograph.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popWindow.dismiss();
				// A millisecond count such as 1234567890123 gives the file name 1234567890123.png
				// in RootPath.
				photoName = String.valueOf(System.currentTimeMillis()) + ".png";
				Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				Uri imageUri = Uri.fromFile(new File(RootPath, photoName));
				openCameraIntent.putExtra("orientation", 0);
				openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
				openCameraIntent.putExtra("return-data", true);
				startActivityForResult(openCameraIntent, PHOTOTAKE);
			}
		});
		albums.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popWindow.dismiss();
				// Asks for any openable image; onActivityResult resolves the returned Uri to a
				// file path.
				Intent openAlbumIntent = new Intent(Intent.ACTION_GET_CONTENT);
				openAlbumIntent.addCategory(Intent.CATEGORY_OPENABLE);
				openAlbumIntent.setType("image/*");
				startActivityForResult(openAlbumIntent, PHOTOZOOM);
			}
		});
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popWindow.dismiss();
			}
		});

		// Same license check as iv_sfz, but currentItem is left at 5 or 6. onNewIntent type 2 then
		// stores bean.backAndFront in myPhoto under that slot instead of setting card.
		idcard.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popWindow.dismiss();
				new Thread(new Runnable() {
					@Override
					public void run() {
						Manager manager = new Manager(MaterialApply.this);
						final IDCardQualityLicenseManager idCardLicenseManager = new IDCardQualityLicenseManager(
								MaterialApply.this);
						manager.registerLicenseManager(idCardLicenseManager);
						manager.takeLicenseFromNetwork(uuid);

						if (idCardLicenseManager.checkCachedLicense() > 0) {
							Intent in = new Intent(MaterialApply.this, IDCardActivity.class);
							in.putExtra("isfaceid", true);
							startActivity(in);
						} else {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									Toast.makeText(MaterialApply.this, "联网授权失败！请检查网络或找服务商",
											Toast.LENGTH_SHORT).show();
								}
							});
						}
					}
				}).start();
			}
		});
	}

	/**
	 * Configures mypDialog as a horizontal bar starting at 10 of 100 but does not show it.
	 */
	private void showUploadPopupWindow() {
		mypDialog = new ProgressDialog(this);
		mypDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);// 设置进度条的形式为水平进度条
		mypDialog.setMax(100); // 设置进度条最大值
		mypDialog.setCanceledOnTouchOutside(false);
		mypDialog.setProgress(10); // 设置初始值
		mypDialog.setTitle("材料上传"); // 设置提示框标题
		mypDialog.setMessage("请稍候.."); // 设置正在下载过程中提示信息

		mypDialog.setIndeterminate(false); // 效果是用于显示条是否要动
		mypDialog.setCancelable(true); // 按回退键能否取消
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case SCAN:
			// The scanner reports success with its own result code, not RESULT_OK.
			if (resultCode == CaptureActivity.RESULT_SCAN) {
				// The scanned text arrives under the "result" extra.
				String result = data.getStringExtra("result");
				parseData(result);
			}
			break;
		case PHOTOTAKE:
			if (resultCode == RESULT_OK) {
				// The returned intent isn't read; the path is rebuilt from the same RootPath and
				// photoName given to EXTRA_OUTPUT.
				path = RootPath + File.separator + photoName;
				myPhoto.put(currentItem, path);
				switchSuccess();
			}
			break;
		case PHOTOZOOM: // 相册
			if (resultCode == RESULT_OK && data != null) {
				Uri selectedImage = data.getData();
				if (selectedImage != null) {
					// Resolves the content Uri to an absolute path. A null path is ignored
					// silently. A path with no file behind it shows a toast asking the user to
					// download the cloud image first, and nothing is stored.
					String imgpath = ImageUtils.getImageAbsolutePath(this, selectedImage);
					File f = imgpath != null ? new File(imgpath) : null;
					if (f != null && !f.exists()) {
						Toast.makeText(this, "请先将图片从云相册下载到本地", Toast.LENGTH_SHORT).show();
						return;
					}
					if (imgpath != null) {
						myPhoto.put(currentItem, imgpath);
						try {
							switchSuccess();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 切换图标
	 */
	private void switchSuccess() {
		// initIcon first resets every icon by whether any code is accepted. Each filled slot then
		// gets its check mark and thumbnail. The ID card slot needs all three card image paths.
		initIcon();
		if (StringUtils.isNotBlank(myPhoto.get(1))) {
			iv_wzfz_success.setVisibility(View.VISIBLE);
			imageLoader.displayImage("file://" + myPhoto.get(1), iv_wzfz_l);
		}
		if (StringUtils.isNotBlank(myPhoto.get(3))) {
			iv_cns_success.setVisibility(View.VISIBLE);
			imageLoader.displayImage("file://" + myPhoto.get(3), iv_cns_l);
		}
		if (StringUtils.isNotBlank(myPhoto.get(4))) {
			iv_zbdw_success.setVisibility(View.VISIBLE);
			imageLoader.displayImage("file://" + myPhoto.get(4), iv_zbdw_l);
		}
		if (card != null && StringUtils.isNotBlank(card.frontImagePath) && StringUtils.isNotBlank(card.backImagePath)
				&& StringUtils.isNotBlank(card.headImagePath)) {
			iv_sfz_success.setVisibility(View.VISIBLE);
			imageLoader.displayImage("file://" + card.headImagePath, iv_sfz_l);
		}
		if (StringUtils.isNotBlank(myPhoto.get(5))) {
			iv_zbfzr_success.setVisibility(View.VISIBLE);
			imageLoader.displayImage("file://" + myPhoto.get(5), iv_zbfzr_l);
		}
		if (StringUtils.isNotBlank(myPhoto.get(6))) {
			iv_scsfz_success.setVisibility(View.VISIBLE);
			imageLoader.displayImage("file://" + myPhoto.get(6), iv_scsfz_l);
		}
		// The three materials that must be present together. hasIdCard only needs card to be
		// non-null, unlike the thumbnail check above.
		boolean hasWebsitePhoto = StringUtils.isNotBlank(myPhoto.get(1));
		boolean hasIdCard = card != null;
		boolean hasCommitment = StringUtils.isNotBlank(myPhoto.get(3));
		if (wz_type == VcodeResult.WZ_TYPE_PERSONAL) {
			rl05.setVisibility(View.GONE);
			line4.setVisibility(View.GONE);
			rl04.setVisibility(View.GONE);
			line5.setVisibility(View.GONE);
		} else if (wz_type == VcodeResult.WZ_TYPE_COMPANY) {
			rl05.setVisibility(View.VISIBLE);
			line4.setVisibility(View.VISIBLE);
			rl04.setVisibility(View.VISIBLE);
			line5.setVisibility(View.VISIBLE);
		}

		// With no accepted code, or no photo at all, both buttons stay off.
		if (scanStr.size() == 0) {
			ack_btn.setEnabled(false);
			btn_edit.setEnabled(false);
			return;
		}
		if (myPhoto.size() == 0) {
			ack_btn.setEnabled(false);
			btn_edit.setEnabled(false);
			return;
		}
		// Enabled only when all three flags agree. That means all present, or all absent while
		// myPhoto holds only slots 4 to 6. Website photo and commitment without a card gives true,
		// false, true, so the buttons stay disabled.
		boolean enable = hasWebsitePhoto == hasIdCard && hasIdCard == hasCommitment && hasCommitment == hasWebsitePhoto;
		ack_btn.setEnabled(enable);
		btn_edit.setEnabled(enable);
	}

	@SuppressLint("NewApi")
	@SuppressWarnings("deprecation")
	private void initIcon() {
		boolean hasDone = resultList.size() != 0;
		iv_wzfz.setBackground(
				hasDone ? UIUtils.getDrawalbe(R.drawable.user_photo) : UIUtils.getDrawalbe(R.drawable.user_photo_uncheck));
		iv_sfz.setBackground(
				hasDone ? UIUtils.getDrawalbe(R.drawable.user_photo) : UIUtils.getDrawalbe(R.drawable.user_photo_uncheck));
		iv_cns.setBackground(
				hasDone ? UIUtils.getDrawalbe(R.drawable.cns) : UIUtils.getDrawalbe(R.drawable.xiangji_uncheck));
		iv_zbdw.setBackground(
				hasDone ? UIUtils.getDrawalbe(R.drawable.xiangji) : UIUtils.getDrawalbe(R.drawable.xiangji_uncheck));
		iv_zbfzr.setBackground(
				hasDone ? UIUtils.getDrawalbe(R.drawable.xiangji) : UIUtils.getDrawalbe(R.drawable.xiangji_uncheck));
		iv_scsfz.setBackground(
				hasDone ? UIUtils.getDrawalbe(R.drawable.xiangji) : UIUtils.getDrawalbe(R.drawable.xiangji_uncheck));
	}

	/**
	 * Row whose details are in the scan popup; its Positive button deletes this index.
	 */
	private int pop_position;

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		pop_position = position;
		// The popup shows the raw string at the tapped position, which matches the row because the
		// two lists stay aligned.
		showScanPopupWindow(scanStr.get(position));
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setPositiveButton("删除", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Both lists are removed from at the same position to keep them paired.
				resultList.remove(position);
				scanStr.remove(position);
				// When the last code goes, all captured material and the website type are reset,
				// since captures need a code.
				if (resultList.size() == 0) {
					blueLine.setVisibility(View.GONE);
					wz_type = VcodeResult.WZ_TYPE_PERSONAL;
					myPhoto.clear();
					card = null;
					delta = null;
				}
				adapter.notifyDataSetChanged();
				com.galvedor.icp.tools.ViewUtils.setListViewHeightBasedOnChildren(scan_list);
				// switchSuccess right after recomputes the buttons with its own rule, and its
				// result is what remains.
				boolean enable = myPhoto.size() > 0 && resultList.size() > 0;
				ack_btn.setEnabled(enable);
				btn_edit.setEnabled(enable);
				switchSuccess();
			}
		});
		alert.create().show();
		return false;
	}

	private ImageLoader imageLoader = MyApplication.imageLoader;
	@ViewInject(R.id.iv_wzfz)
	private ImageView iv_wzfz;
	@ViewInject(R.id.iv_sfz)
	private ImageView iv_sfz;
	@ViewInject(R.id.iv_cns)
	private ImageView iv_cns;
	@ViewInject(R.id.iv_zbdw)
	private ImageView iv_zbdw;
	@ViewInject(R.id.iv_zbfzr)
	private ImageView iv_zbfzr;
	@ViewInject(R.id.iv_scsfz)
	private ImageView iv_scsfz;

	@ViewInject(R.id.ack_btn)
	private Button ack_btn;
	@ViewInject(R.id.btn_edit)
	private Button btn_edit;

	@ViewInject(R.id.nav_back)
	private ImageView nav_back;

	@ViewInject(R.id.iv_wzfz_success)
	private ImageView iv_wzfz_success;
	@ViewInject(R.id.iv_sfz_success)
	private ImageView iv_sfz_success;
	@ViewInject(R.id.iv_cns_success)
	private ImageView iv_cns_success;
	@ViewInject(R.id.iv_zbdw_success)
	private ImageView iv_zbdw_success;
	@ViewInject(R.id.iv_zbfzr_success)
	private ImageView iv_zbfzr_success;
	@ViewInject(R.id.iv_scsfz_success)
	private ImageView iv_scsfz_success;

	@ViewInject(R.id.iv_wzfz_parent)
	private RelativeLayout iv_wzfz_parent;
	@ViewInject(R.id.iv_sfz_parent)
	private RelativeLayout iv_sfz_parent;
	@ViewInject(R.id.iv_cns_parent)
	private RelativeLayout iv_cns_parent;
	@ViewInject(R.id.iv_zbdw_parent)
	private RelativeLayout iv_zbdw_parent;
	@ViewInject(R.id.iv_zbfzr_parent)
	private RelativeLayout iv_zbfzr_parent;
	@ViewInject(R.id.iv_scsfz_parent)
	private RelativeLayout iv_scsfz_parent;

	@ViewInject(R.id.iv_wzfz_l)
	private ImageView iv_wzfz_l;
	@ViewInject(R.id.iv_sfz_l)
	private ImageView iv_sfz_l;
	@ViewInject(R.id.iv_cns_l)
	private ImageView iv_cns_l;
	@ViewInject(R.id.iv_zbdw_l)
	private ImageView iv_zbdw_l;

	@ViewInject(R.id.iv_zbfzr_l)
	private ImageView iv_zbfzr_l;
	@ViewInject(R.id.iv_scsfz_l)
	private ImageView iv_scsfz_l;

	/**
	 * From ConUtil in init, and passed to each takeLicenseFromNetwork call.
	 */
	private String uuid;

	/**
	 * Path of the last camera photo.
	 */
	private String path;

	/**
	 * Slot of the capture in progress. It is the key for myPhoto, and it decides where onNewIntent
	 * type 2 stores its bean.
	 */
	private int currentItem;

	/**
	 * Static, so the value is shared across instances of this screen. It is reset to personal only
	 * when the last code is removed.
	 */
	public static int wz_type = VcodeResult.WZ_TYPE_PERSONAL;

	/**
	 * 网站开办 图片list
	 */
	private List<String> imagePaths;

	/**
	 * Keys 1 and 3 to 6 are written here; the ID card normally goes into card instead of key 2.
	 * switchSuccess reads the key count to gate the buttons.
	 */
	Map<Integer, String> myPhoto = new HashMap<Integer, String>();

	public void init() {
		uuid = ConUtil.getUUIDString(this);
		scrollView.smoothScrollBy(0, 0);
		scan.setOnClickListener(this);
		scan_list.setOnItemClickListener(this);
		scan_list.setOnItemLongClickListener(this);
		scan_list.setAdapter(adapter);
		blueLine.setVisibility(View.GONE);
		iv_wzfz.setOnClickListener(this);
		iv_sfz.setOnClickListener(this);
		iv_cns.setOnClickListener(this);
		iv_zbdw.setOnClickListener(this);
		iv_zbfzr.setOnClickListener(this);
		iv_scsfz.setOnClickListener(this);

		nav_back.setOnClickListener(this);
		ack_btn.setOnClickListener(this);
		btn_edit.setOnClickListener(this);

		// Camera photos are written under the app cache directory.
		RootPath = FileUtils.getCacheDir().getAbsolutePath();

		iv_wzfz_parent.setOnClickListener(this);
		iv_sfz_parent.setOnClickListener(this);
		iv_cns_parent.setOnClickListener(this);
		iv_zbdw_parent.setOnClickListener(this);
		iv_zbfzr_parent.setOnClickListener(this);
		iv_scsfz_parent.setOnClickListener(this);
		// Runs once so the icons and buttons match the empty state before any scan.
		switchSuccess();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Type 1 carries the liveness images and delta, type 2 an IDCardBean, and type 3 reloads
		// the starting scan string. Every case ends in switchSuccess.
		int type = intent.getIntExtra("type", 0);
		if (type == 1) {
			List<String> images = intent.getStringArrayListExtra("images");
			imagePaths = images;
			// The first image fills slot 1; the whole list is kept for the slot 1 viewer.
			if (images.size() > 0) {
				myPhoto.put(1, images.get(0));
			}
			delta = intent.getStringExtra("delta");
			L.debug("delta" + delta);
		} else if (type == 2) {// IDCardActivity
			if (currentItem == 2) {
				card = (IDCardBean) intent.getSerializableExtra("key_idcard");
			} else {
				IDCardBean bean = (IDCardBean) intent.getSerializableExtra("key_idcard");
				myPhoto.put(currentItem, bean.backAndFront);
			}
		} else if (type == 3) {
			// resetUp reads getIntent(), which is still the intent that started this screen, since
			// setIntent isn't called here.
			resetUp();
		}
		switchSuccess();
	}

	private void resetUp() {
		// A code handed in under "scanStr" is added without the server check or the six-field
		// check. Only fields 0 to 2 are read, and wzType defaults to 0 when absent.
		String scanStting = getIntent().getStringExtra("scanStr");
		if (scanStting != null) {
			String[] datas = scanStting.split("\\$");
			ScanResult scan = new ScanResult(datas[1], datas[2], datas[0]);
			resultList.add(scan);
			scanStr.add(scanStting);
			blueLine.setVisibility(View.VISIBLE);
			adapter.notifyDataSetChanged();
			com.galvedor.icp.tools.ViewUtils.setListViewHeightBasedOnChildren(scan_list);
			wz_type = getIntent().getIntExtra("wzType", 0);
			switchSuccess();
		}
	}

	/**
	 * List handed to the viewer by the most recent "_parent" click.
	 */
	private List<String> photos;

	/**
	 * 启动图册
	 * 
	 * @param photos
	 */
	public void startPhotoViewPager(List<String> photos) {
		// Each caller passes an ArrayList, which the cast needs.
		Intent cns = new Intent(this, PhotoViewPager.class);
		cns.putStringArrayListExtra("photos", (ArrayList<String>) photos);
		startActivity(cns);
	}

	/**
	 * 弹出pop
	 * 
	 * @param scanStr
	 */
	@SuppressWarnings({ "deprecation" })
	private void showScanPopupWindow(String scanStr) {
		// Created lazily once; initScanPop binds its views and buttons.
		View parent = top;
		if (scanpopWindow == null) {
			View view = View.inflate(this, R.layout.pop_dialog, null);
			// 300 × 320 dp, converted to pixels.
			scanpopWindow = new PopupWindow(view, UIUtils.dip2px(300), UIUtils.dip2px(320), true);
			initScanPop(view);
		}
		String[] datas = scanStr.split("\\$");
		// Shows fields 1, 3, 2 and 0 of the raw string in the four text views.
		tv_01.setText("" + datas[1]);
		tv_02.setText("" + datas[3]);
		tv_03.setText("" + datas[2]);
		tv_04.setText("" + datas[0]);
		scanpopWindow.setAnimationStyle(android.R.style.Animation_InputMethod);
		scanpopWindow.setFocusable(true);
		scanpopWindow.setOutsideTouchable(true);
		scanpopWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

		// 设置显示的位置
		scanpopWindow.showAtLocation(parent, Gravity.CENTER, 0, 0);
		// Dims the activity window while the popup is open; both popup buttons set it back to 1.
		backgroundAlpha(0.7f);
	}

	private TextView tv_01;
	private TextView tv_02;
	private TextView tv_03;
	private TextView tv_04;
	/**
	 * 确定
	 */
	private Button Positive;
	/**
	 * 取消
	 */
	private Button Negative;

	/**
	 * Positive deletes the row at pop_position with the same reset rules as the long-press delete;
	 * Negative only closes the popup.
	 */
	public void initScanPop(View view) {
		tv_01 = (TextView) view.findViewById(R.id.tv_01);
		tv_02 = (TextView) view.findViewById(R.id.tv_02);
		tv_03 = (TextView) view.findViewById(R.id.tv_03);
		tv_04 = (TextView) view.findViewById(R.id.tv_04);
		Positive = (Button) view.findViewById(R.id.positive_bt);
		Negative = (Button) view.findViewById(R.id.negative_bt);
		Positive.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				scanpopWindow.dismiss();
				backgroundAlpha(1);
				resultList.remove(pop_position);
				scanStr.remove(pop_position);
				if (resultList.size() == 0) {
					blueLine.setVisibility(View.GONE);
					wz_type = VcodeResult.WZ_TYPE_PERSONAL;
					myPhoto.clear();
					card = null;
					delta = null;
				}
				adapter.notifyDataSetChanged();
				com.galvedor.icp.tools.ViewUtils.setListViewHeightBasedOnChildren(scan_list);
				boolean enable = myPhoto.size() > 0 && resultList.size() > 0;
				ack_btn.setEnabled(enable);
				btn_edit.setEnabled(enable);
				switchSuccess();
			}
		});
		Negative.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				scanpopWindow.dismiss();
				backgroundAlpha(1);
			}
		});
	}

	/**
	 * 设置popwindow背景透明度.
	 * 
	 * @param bgAlpha
	 *            the bg alpha
	 */
	public void backgroundAlpha(float bgAlpha) {
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		// The window alpha runs from 0.0, fully transparent, to 1.0, opaque.
		lp.alpha = bgAlpha; // 0.0-1.0
		getWindow().setAttributes(lp);
	}

	public void submit(final int saveType) {
		// Both buttons stay disabled until parseData turns them back on, which blocks a second
		// upload while one is running.
		ack_btn.setEnabled(false);
		btn_edit.setEnabled(false);
		DialogUtil.show(this, "努力上传中....");
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The request is built from every piece of shared state: codes, photos, card,
				// delta, website type and save type.
				RequestParams params = Material.createJson(scanStr, myPhoto, card, delta, wz_type, saveType);
				HttpHelper.addTokenHeader(params);
				L.debug("delta" + delta);
				HttpUtils utils = new HttpUtils();
				utils.send(HttpMethod.POST, URITool.UPLOAD,
						params, new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						Gson g = new Gson();
						// The response body is parsed as UpHeadResult; parseData shows the server
						// message unless state is 2.
						UpHeadResult entity = g.fromJson(responseInfo.result, UpHeadResult.class);
						parseData(entity, saveType);
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						// A null entity makes parseData close the dialog and re-enable the buttons
						// without leaving the screen.
						parseData(null, saveType);
					}

					@Override
					public void onLoading(long total, long current, boolean isUploading) {
						super.onLoading(total, current, isUploading);

					}
				});
			}
		}).start();
	}

	/**
	 * Set only when onNewIntent type 2 arrives while currentItem is 2, and cleared when the last
	 * code is removed.
	 */
	private IDCardBean card;
	private ProgressDialog mypDialog;

	/************************************** 扫描结果适配器 ************************************************/

	class MyScanDataAdapter extends BaseAdapter {

		public MyScanDataAdapter() {
		}

		@Override
		public int getCount() {
			// One row per accepted code.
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

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Inflates a fresh row on every call, ignoring convertView, and shows the bolded name
			// of that ScanResult.
			View v = View.inflate(MaterialApply.this, R.layout.scan_result_item, null);
			TextView name = (TextView) v.findViewById(R.id.name);
			name.getPaint().setFakeBoldText(true);// 加粗
			name.setText(resultList.get(position).name);
			return v;
		}
	}

}

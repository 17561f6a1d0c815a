/*
 * Captures both sides of an ID card through IDCardScanActivity, sends each card image to an OCR
 * service and gathers the parsed fields in one IDCardBean, which the recognize button passes to
 * FaceIDIDCardResultActivity. Tapping a side launches the scanner; onActivityResult decodes the
 * returned bytes, shows the preview and calls getImagePath. getImagePath saves the file on a
 * worker thread and then posts doOCR to the UI thread, whose callback fills the front or back
 * fields according to the "side" in the response. The isOk array tracks which sides have arrived
 * so the scanner is reopened for the missing side, and isAgainScan clears a side whenever
 * recognition fails.
 */
package com.talvolio.hetaolivenessdetection.activity;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talvolio.hetaolivenessdetection.util.ConUtil;
import com.talvolio.hetaolivenessdetection.util.DialogUtil;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.megvii.idcardquality.bean.IDCardAttr;
import com.galvedor.icp.bean.IDCardBean;
import com.galvedor.icp.tools.Util2;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.galvedor.icp.tools.URITool;

import gov.seldevel.beian.R;

import java.io.File;

import org.apache.commons.codec.digest.DigestUtils;
import org.json.JSONObject;

public class IDCardActivity extends Activity implements View.OnClickListener, DialogUtil.DoialogCameraListener {
    /**
     * Request codes that onActivityResult switches on: gallery pick, camera capture and card
     * scanner.
     */
    private static final int SELECT_PHOTO = 100;
    private static final int SELECT_CAMERO = 101;
    private static final int SELECT_IDCARDSCAN = 102;

    private IDCardBean idCardBean;
    /**
     * Local file paths of the saved card images, written on the worker thread in getImagePath and
     * cleared by isAgainScan and onDestroy; the recognize button needs mFrontImagePath to be
     * non-null.
     */
    private String mFrontImagePath;
    private String mBackImagePath;
    private ImageView mFrontImage;
    private ImageView mBackImage;
    private ImageView frontLogo;
    private ImageView backLogo;
    private RelativeLayout mBar;
    /**
     * isOk[0] becomes 1 when a front scan yields a decodable portrait, and isOk[1] becomes 1 when
     * a back scan arrives. isAgainScan leaves both flags as they are, so once a side has been
     * received, a later rescan does not reopen the scanner for the other side.
     */
    int[] isOk = new int[2];
    private DialogUtil mDialogUtil;
    private String cameraPhotoPath;
    /**
     * Portrait crop path, copied into the bean only by a successful front OCR response.
     */
    private String headImagepath;
    private DisplayImageOptions options;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sfz_layout);
        init();
    }

    private void init() {
        TextView mTitleLayoutTitleText = (TextView) findViewById(R.id.title_layout_titleText);
        mTitleLayoutTitleText.setText("身份证识别");
        findViewById(R.id.title_layout_returnRel).setOnClickListener(this);
        ImageView imageView = (ImageView) findViewById(R.id.image_progress_layout_image);
        imageView.setImageResource(R.drawable.progress1);
        options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.bg_nothing)
                .showImageForEmptyUri(R.drawable.bg_nothing).showImageOnFail(R.drawable.bg_nothing).cacheInMemory(true)
                .cacheOnDisc(true).considerExifParams(true).bitmapConfig(Bitmap.Config.ARGB_8888).build();
        mDialogUtil = new DialogUtil(this);
        mDialogUtil.setDoialogCameraListener(this);
        frontLogo = (ImageView) findViewById(R.id.sfz_layout_frontLogo);
        backLogo = (ImageView) findViewById(R.id.sfz_layout_backLogo);
        mFrontImage = (ImageView) findViewById(R.id.sfz_layout_frontImage);
        mFrontImage.setOnClickListener(this);
        mBackImage = (ImageView) findViewById(R.id.sfz_layout_backImage);
        mBackImage.setOnClickListener(this);
        mBar = (RelativeLayout) findViewById(R.id.sfz_layout_progressbarRel);
        findViewById(R.id.sfz_layout_shibieBtn).setOnClickListener(this);
        idCardBean = new IDCardBean();
        // Marks the bean as produced by card detection; mIsFaceID = true enables the preview and
        // save branches in onActivityResult.
        idCardBean.isIDCardDetection = true;
        mIsFaceID = true;
    }

    /**
     * The initializer gives false at construction, and init sets it to true before any scan result
     * can arrive.
     */
    private boolean mIsFaceID = false;

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.sfz_layout_frontImage:
                // After the scanner is launched, isAgainScan clears this side's preview, path and
                // logo, so the recognize button finds no front path until the new scan has been
                // saved.
                IDCardScanActivity.startResultMe(this, IDCardAttr.IDCardSide.IDCARD_SIDE_FRONT, SELECT_IDCARDSCAN);
                isAgainScan(true);
                break;
            case R.id.sfz_layout_backImage:
                IDCardScanActivity.startResultMe(this, IDCardAttr.IDCardSide.IDCARD_SIDE_BACK, SELECT_IDCARDSCAN);
                isAgainScan(false);
                break;
            case R.id.sfz_layout_shibieBtn:
                // Three outcomes: no saved front image asks the user to shoot the front; a saved
                // image whose front OCR has not yet filled bean.frontImagePath asks for a reshoot;
                // with both set, isHandInput is cleared so the result screen shows the recognized
                // fields. The back side is not required here.
                if (mFrontImagePath != null) {
                    if (idCardBean.frontImagePath != null) {
                        idCardBean.isHandInput = false;
                        tryGotoResult();
                    } else {
                        ConUtil.showToast(this, "请重新拍摄正面身份证");
                    }
                } else {
                    ConUtil.showToast(this, "请拍摄正面身份证");
                }
                break;
            case R.id.title_layout_returnRel:
                finish();
                break;
            default:
                break;

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK is handled, so a cancelled scan leaves the side as isAgainScan left it.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case SELECT_PHOTO:
                    // Gallery result: queries the MediaStore DATA column for the picked URI; the
                    // cursor is closed whether or not a row was found.
                    Uri selectedImage = data.getData();
                    if (selectedImage != null) {
                        String[] filePathColumn = {MediaStore.Images.Media.DATA};
                        if (selectedImage != null && filePathColumn != null) {
                            Cursor cursor = getContentResolver().query(selectedImage, filePathColumn, null, null, null);
                            if (cursor != null) {
                                if (cursor.moveToFirst()) {
                                    int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                                    cursor.getString(columnIndex);
                                }
                                cursor.close();
                            }
                        }
                    }
                    break;
                case SELECT_CAMERO:
                    // cameraPhotoPath is set by intoCamera before the camera opens; null means no
                    // target file was prepared.
                    if (cameraPhotoPath == null) {
                        ConUtil.showToast(this, "未找到图片，请重新选取照片");
                        return;
                    }
                    break;
                case SELECT_IDCARDSCAN:
                    IDCardAttr.IDCardSide mIDCardSide;
                    // A "side" extra of 0 (also the default when the extra is absent) means front;
                    // any other value means back.
                    if (data.getIntExtra("side", 0) == 0) {
                        mIDCardSide = IDCardAttr.IDCardSide.IDCARD_SIDE_FRONT;
                    } else {
                        mIDCardSide = IDCardAttr.IDCardSide.IDCARD_SIDE_BACK;
                    }
                    byte[] idcardImgData = data.getByteArrayExtra("idcardImg");
                    // Full card image from the scanner, used both as the on-screen preview and as
                    // the file sent to OCR.
                    Bitmap idcardBmp = BitmapFactory.decodeByteArray(idcardImgData, 0, idcardImgData.length);

                    if (mIDCardSide == IDCardAttr.IDCardSide.IDCARD_SIDE_FRONT) {
                        if (mIsFaceID) {
                            mFrontImage.setImageBitmap(idcardBmp);
                            frontLogo.setVisibility(View.VISIBLE);
                            // Saves the card image as the front, not the portrait, which then
                            // triggers front OCR.
                            getImagePath(idcardBmp, false, true);
                        }
                        // 头像
                        byte[] portraitImgData = data.getByteArrayExtra("portraitImg");
                        // decodeByteArray returns null for bytes it cannot decode; then isOk[0]
                        // stays unchanged and no portrait path is saved.
                        Bitmap topImg = BitmapFactory.decodeByteArray(portraitImgData, 0, portraitImgData.length);
                        if (topImg != null) {
                            isOk[0] = 1;
                            getImagePath(topImg, true, true);
                        }
                        // After a front scan with no back received yet, the scanner reopens for
                        // the back. Example: first front scan gives isOk {1,0}, so the back
                        // scanner opens; the back result makes it {1,1}, and nothing reopens.
                        if (isOk[1] == 0) {
                            IDCardScanActivity.startResultMe(this, IDCardAttr.IDCardSide.IDCARD_SIDE_BACK, SELECT_IDCARDSCAN);
                            ConUtil.showToast(this, "请将身份证翻到反面");
                        }
                    } else if (mIDCardSide == IDCardAttr.IDCardSide.IDCARD_SIDE_BACK) {
                        if (mIsFaceID) {
                            mBackImage.setImageBitmap(idcardBmp);
                            backLogo.setVisibility(View.VISIBLE);
                            isOk[1] = 1;
                            getImagePath(idcardBmp, false, false);
                        }
                        // Mirror of the front case: while no front portrait has been received, a
                        // back scan reopens the scanner for the front.
                        if (isOk[0] == 0) {
                            IDCardScanActivity.startResultMe(this, IDCardAttr.IDCardSide.IDCARD_SIDE_FRONT, SELECT_IDCARDSCAN);
                            ConUtil.showToast(this, "请将身份证翻到正面");
                        }
                    }
                    break;
                default:
                    break;
            }

        }

    }

    /**
     * Saving runs off the UI thread through ConUtil.saveBitmap. Card images store their path in
     * the front or back field and then post doOCR to the UI thread, because doOCR changes views.
     * Portraits only set headImagepath and are never sent to OCR.
     */
    private void getImagePath(final Bitmap bitmap, final boolean isHeadPath, final boolean isFront) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final String path = ConUtil.saveBitmap(IDCardActivity.this, bitmap);
                if (!isHeadPath) {
                    if (isFront) {
                        mFrontImagePath = path;
                    } else {
                        mBackImagePath = path;
                    }
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            doOCR(isFront, path);
                        }
                    });
                } else {
                    headImagepath = path;
                }
            }
        }).start();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Resets previews, saved paths and logos as the activity is torn down.
        mFrontImage.setImageResource(R.drawable.bg_nothing);
        mBackImage.setImageResource(R.drawable.bg_nothing);
        mFrontImagePath = null;
        mBackImagePath = null;
        headImagepath = null;
        frontLogo.setVisibility(View.INVISIBLE);
        backLogo.setVisibility(View.INVISIBLE);
    }

    /**
     * Shows the progress bar and POSTs the saved image with the API key and secret to URITool.OCR.
     * On success the callback routes the parsed fields into idCardBean; on any failure it hides
     * the bar, clears the side and asks for a rescan.
     */
    public void doOCR(final boolean isFront, final String path) {
        mBar.setVisibility(View.VISIBLE);
        try {
            HttpUtils httpUtils = new HttpUtils();
            final RequestParams params = new RequestParams();
            // The time header must be the same string that sid is derived from; both come from the
            // current milliseconds in decimal.
            String time = System.currentTimeMillis() + "";
            // sid = md5(time + md5(time))
            String sid = DigestUtils.md5Hex(time + DigestUtils.md5Hex(time));
            params.addBodyParameter("api_key", Util2.API_KEY);
            params.addBodyParameter("api_secret", Util2.API_SECRET);
            params.addBodyParameter("image", new File(path));
            params.addHeader("time", time);
            params.addHeader("sid", sid);
            httpUtils.send(HttpRequest.HttpMethod.POST, URITool.OCR, params, new RequestCallBack<String>() {

                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {
                    mBar.setVisibility(View.GONE);
                    String successStr = responseInfo.result;

                    try {
                        JSONObject jObject = new JSONObject(successStr);
                        // Routing follows the service's "side" value: "back" fills issuing office
                        // and validity, and any other value is treated as the front, which also
                        // takes the current portrait path.
                        if ("back".equals(jObject.getString("side"))) {
                            idCardBean.backImagePath = path;
                            idCardBean.officeAdress = jObject.getString("issued_by");
                            idCardBean.useful_life = jObject.getString("valid_date");

                        } else {
                            idCardBean.frontImagePath = path;
                            idCardBean.headImagePath = headImagepath;
                            idCardBean.address = jObject.getString("address");
                            JSONObject birthday = jObject.getJSONObject("birthday");
                            // Builds the date as year年month月day日; e.g.
                            // {"year":"1990","month":"1","day":"5"} gives "1990年1月5日".
                            idCardBean.birthday = new StringBuilder().append(birthday.getString("year")).append("年")
                                    .append(birthday.getString("month")).append("月").append(birthday.getString("day"))
                                    .append("日").toString();
                            idCardBean.gender = jObject.getString("gender");
                            idCardBean.id_card_number = jObject.getString("id_card_number");
                            idCardBean.name = jObject.getString("name");
                            idCardBean.race = jObject.getString("race");
                            idCardBean.side = jObject.getString("side");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        ConUtil.showToast(IDCardActivity.this, "识别失败，请点击重新识别！");
                        isAgainScan(isFront);
                        mBar.setVisibility(View.GONE);
                    }

                }

                @Override
                public void onFailure(HttpException error, String msg) {
                    mBar.setVisibility(View.GONE);
                    isAgainScan(isFront);
                    ConUtil.showToast(IDCardActivity.this, "识别失败，请点击重新识别！");
                }
            });
        } catch (Exception e1) {
            mBar.setVisibility(View.GONE);
            e1.printStackTrace();
            isAgainScan(isFront);
            ConUtil.showToast(this, "识别失败，请点击重新识别！");

        }
    }

    /**
     * Clears one side's preview, saved path and logo, and the front also clears the portrait path.
     * Bean fields and isOk are left as they are.
     */
    private void isAgainScan(boolean isFront) {
        if (isFront) {
            mFrontImage.setImageResource(R.drawable.bg_nothing);
            mFrontImagePath = null;
            headImagepath = null;
            frontLogo.setVisibility(View.INVISIBLE);
        } else {
            mBackImage.setImageResource(R.drawable.bg_nothing);
            mBackImagePath = null;
            backLogo.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Forwards the bean and this activity's own "edit" flag, which the result screen uses to
     * choose its destination.
     */
    private synchronized void tryGotoResult() {
        Intent intent = new Intent(this, FaceIDIDCardResultActivity.class);
        intent.putExtra("key_idcard", idCardBean);
        intent.putExtra("edit", getIntent().getBooleanExtra("edit", false));
        startActivity(intent);
    }

    @Override
    public void intoCamera(int index) {
        // The path is reset and then set to the file the camera writes into through EXTRA_OUTPUT;
        // the SELECT_CAMERO result checks it.
        cameraPhotoPath = null;
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        File mediaFile = ConUtil.getOutputMediaFile(IDCardActivity.this);
        cameraPhotoPath = mediaFile.getAbsolutePath();
        Uri fileUri = Uri.fromFile(mediaFile);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
        startActivityForResult(intent, SELECT_CAMERO);
    }

    @Override
    public void intoPicture(int index) {
        // The picker is limited to image types, and its result comes back as SELECT_PHOTO.
        Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
        photoPickerIntent.setType("image/*");
        startActivityForResult(photoPickerIntent, SELECT_PHOTO);
    }
}

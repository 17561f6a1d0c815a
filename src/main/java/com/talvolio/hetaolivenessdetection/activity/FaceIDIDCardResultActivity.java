/*
 * Shows the ID card fields recognized on the previous screen, lets the user correct the name and
 * number, checks them, then merges the card images and opens a material screen. init reads the
 * IDCardBean from the "key_idcard" extra and fills the views from it, so it must run after
 * setContentView. onClick validates the two edit boxes and writes their text back into that same
 * bean. doFaceVerify then stores the merged image path in the bean and uses the "edit" extra to
 * choose which screen receives it.
 */
package com.talvolio.hetaolivenessdetection.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galvedor.icp.activity.EditMaterial;
import com.galvedor.icp.activity.MaterialApply;
import com.galvedor.icp.bean.IDCardBean;
import com.galvedor.icp.tools.FileUtils;

import gov.seldevel.beian.R;

import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;

/**
 * 身份证识别结果页
 */
public class FaceIDIDCardResultActivity extends Activity implements View.OnClickListener {
    /**
     * Read from the "type" extra in init, defaulting to 0 when the launcher did not set it.
     */
    public int type;
    private static final String token = "N0X4ZH84ode3fBLlZFEJtAB3XmgN9HMBpNjiRS2GJwk=";

    private EditText mNameEditText;
    private EditText mIDCardNumberEditText;
    /**
     * Bean handed over by the launching screen; onClick overwrites its name and number with the
     * edited text before doFaceVerify forwards it.
     */
    private IDCardBean mIDCard;

    private TextView sexText;
    private TextView raceText;
    private TextView birthdayText;
    private TextView addressText;
    private TextView officeAdressText;
    private TextView usefulLifeText;
    private RelativeLayout mBar;
    private LinearLayout backDataLinear;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_faceid_idcard_result);
        init();
    }

    private void init() {
        type = getIntent().getIntExtra("type", 0);
        mIDCard = (IDCardBean) getIntent().getSerializableExtra("key_idcard");
        // The rest of init and onClick dereference the bean, so a launch without the extra fails
        // here with a clear message rather than a null pointer later.
        if (mIDCard == null) {
            throw new RuntimeException("FaceIDIDResult Activity can not accept null IDCardBean");
        }
        TextView mTitleLayoutTitleText = (TextView) findViewById(R.id.title_layout_titleText);
        mTitleLayoutTitleText.setText("身份证信息");
        findViewById(R.id.title_layout_returnRel).setOnClickListener(this);
        RelativeLayout progressRel = (RelativeLayout) findViewById(R.id.sfz_result_layout_progress);
        ImageView imageView = (ImageView) findViewById(R.id.image_progress_layout_image);
        imageView.setImageResource(R.drawable.progress2);
        mBar = (RelativeLayout) findViewById(R.id.activity_faceid_progressbarRel);
        backDataLinear = (LinearLayout) findViewById(R.id.faceid_idcard_backDataLinear);
        LinearLayout successLinear = (LinearLayout) findViewById(R.id.sfz_result_layout_successLiear);
        progressRel.setVisibility(View.VISIBLE);
        successLinear.setVisibility(View.VISIBLE);
        LinearLayout contentLinear = (LinearLayout) findViewById(R.id.sfz_result_layout_successLiear_linear);

        mNameEditText = (EditText) findViewById(R.id.faceid_idcard_name);
        mIDCardNumberEditText = (EditText) findViewById(R.id.faceid_idcard_number);
        sexText = (TextView) findViewById(R.id.faceid_idcard_sex);
        raceText = (TextView) findViewById(R.id.faceid_idcard_race);
        birthdayText = (TextView) findViewById(R.id.faceid_idcard_birthday);
        addressText = (TextView) findViewById(R.id.faceid_idcard_address);
        officeAdressText = (TextView) findViewById(R.id.faceid_idcard_officeAdress);
        usefulLifeText = (TextView) findViewById(R.id.faceid_idcard_usefulLife);
        // Hand-input mode hides the recognized-field block and clears both edit boxes so the user
        // types name and number from scratch; otherwise the OCR values prefill everything.
        if (mIDCard.isHandInput) {
            contentLinear.setVisibility(View.INVISIBLE);
            mNameEditText.setText("");
            mIDCardNumberEditText.setText("");
        } else {
            contentLinear.setVisibility(View.VISIBLE);
            mNameEditText.setText(mIDCard.name);
            mIDCardNumberEditText.setText(mIDCard.id_card_number);
            sexText.setText(mIDCard.gender);
            raceText.setText(mIDCard.race);
            birthdayText.setText(mIDCard.birthday);
            addressText.setText(mIDCard.address);
            // The back-side block is shown when at least one of issuing office and validity has
            // non-blank text; e.g. both null or "  " gives GONE, while only a validity value gives
            // VISIBLE with an empty office text.
            if ((mIDCard.officeAdress == null || mIDCard.officeAdress.trim().length() <= 0)
                    && (mIDCard.useful_life == null || mIDCard.useful_life.trim().length() <= 0)) {

                backDataLinear.setVisibility(View.GONE);
            } else {
                backDataLinear.setVisibility(View.VISIBLE);
                officeAdressText.setText(mIDCard.officeAdress);
                usefulLifeText.setText(mIDCard.useful_life);
            }
        }
        findViewById(R.id.faceid_idcard_next).setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.faceid_idcard_next:
                // isBlank treats whitespace-only input such as "   " as empty, so it gets the same
                // prompt as an empty box.
                if (StringUtils.isBlank(mNameEditText.getText().toString())) {
                    Toast.makeText(this, "姓名不能为空", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (StringUtils.isBlank(mIDCardNumberEditText.getEditableText().toString())) {
                    Toast.makeText(this, "身份证号不能为空", Toast.LENGTH_SHORT).show();
                    return;
                }

                // Only a number that passes the format check is written into the bean; on failure
                // the bean keeps its earlier name and number.
                if (checkIDCardNumber(mIDCardNumberEditText.getEditableText().toString())) {
                    String number = mIDCardNumberEditText.getEditableText().toString();

                    String name = mNameEditText.getEditableText().toString();
                    mIDCard.name = name;
                    mIDCard.id_card_number = number;
                    doFaceVerify();

                } else {
                    Toast.makeText(this, "身份证号不正确，请确认", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.title_layout_returnRel:
                // The back button closes the screen without copying the edited text into the bean.
                finish();

            default:
                break;
        }
    }

    /**
     * Format-only check: 17 digits followed by a digit, X or x (18 chars), or exactly 15 digits.
     * matches() needs the whole string to fit, so "110105194912310021" passes while a trailing
     * space or 16 digits fail; no checksum or date check is done.
     */
    private boolean checkIDCardNumber(String idcardNumber) {
        if (idcardNumber == null)
            return false;
        Pattern pattern = Pattern.compile("([0-9]{17}([0-9]|X|x))|([0-9]{15})");
        return pattern.matcher(idcardNumber).matches();
    }

    /*
     * 合并身份证正反面图片后进入材料编辑或材料申请页面
     */
    public void doFaceVerify() {
        // The "edit" extra chooses the destination: true opens EditMaterial, false opens
        // MaterialApply with "type" 2. Both branches set backAndFront from FileUtils.mergeIdCard
        // before attaching the bean, so the next screen receives the merged image path.
        boolean isEdit = getIntent().getBooleanExtra("edit", false);
        if (isEdit) {
            Intent intent = new Intent(this, EditMaterial.class);
            String path = FileUtils.mergeIdCard(mIDCard);
            mIDCard.backAndFront = path;
            intent.putExtra("key_idcard", mIDCard);
            startActivity(intent);
        } else {
            Intent intent = new Intent(this, MaterialApply.class);
            intent.putExtra("type", 2);
            String path = FileUtils.mergeIdCard(mIDCard);
            mIDCard.backAndFront = path;
            intent.putExtra("key_idcard", mIDCard);
            startActivity(intent);
        }
    }

}

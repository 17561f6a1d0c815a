/*
 * Binds an ICP filing record to the logged-in user. The user picks a province from a wheel dialog
 * and enters the filing number and password. On confirm, the inputs are checked, joined into a
 * full filing number, serialised with Gson together with the current user's id and posted to the
 * bind endpoint. A success state opens the completed-record screen and closes this one, while any
 * other state shows the server's message. The chosen province stays in checkText, so the wheel
 * reopens on the last selection.
 */
package com.galvedor.icp.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.galvedor.icp.application.MyApplication;
import com.galvedor.icp.bean.ResponseResult;
import com.galvedor.icp.http.HttpHelper;
import com.galvedor.icp.http.JsonResultCallBack;
import com.galvedor.icp.tools.L;
import com.galvedor.icp.tools.Tools;
import com.galvedor.icp.tools.UIUtils;
import com.galvedor.icp.tools.Validator;
import com.galvedor.icp.view.WheelView;
import com.galvedor.icp.tools.URITool;

import gov.seldevel.beian.R;

import java.util.Arrays;
import java.util.List;

/**
 * 备案信息绑定
 */
public class RecordbindActivity extends BaseActivity implements OnClickListener {

	@ViewInject(R.id.record_number)
	private EditText record_number;
	@ViewInject(R.id.record_password)
	private EditText record_pass;
	@ViewInject(R.id.privince)
	private TextView privince;
	@ViewInject(R.id.ack_btn)
	private Button ack_btn;
	/**
	 * Last province the wheel reported, or null before any selection; it is shared by the wheel
	 * listener, the dialog's OK handler and the next opening of the picker.
	 */
	private String checkText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setNavigator("备案绑定", null, null);
		setContentView(R.layout.record_bind);
		ViewUtils.inject(this);
		init();
	}

	private void init() {
		ack_btn.setOnClickListener(this);

		privince.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				View outerView = LayoutInflater.from(RecordbindActivity.this).inflate(R.layout.wheel_view, null);
				WheelView wv = (WheelView) outerView.findViewById(R.id.wheel_view_wv);
				wv.setOffset(2);
				List<String>  data  = Arrays.asList(UIUtils.getStringArray(R.array.select)) ;
				wv.setItems(data);
				// Preselects the stored province by a linear search of the items; if checkText
				// matches no item, no selection is set here.
				if (checkText != null) {
					for (int i = 0; i < data.size(); i++) {
						if (checkText.equals(data.get(i))) {
							wv.setSeletion(i);
							break;
						}
					}
				} else {
					wv.setSeletion(0);
				}

				wv.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
					@Override
					public void onSelected(int selectedIndex, String item) {
						L.d("[Dialog]selectedIndex: " + selectedIndex + ", item: " + item);
						// Updated on every wheel change, so the value is kept even if the dialog
						// is dismissed without pressing OK.
						checkText = item;
					}
				});

				new AlertDialog.Builder(RecordbindActivity.this).setTitle("选择").setView(outerView)
						.setPositiveButton("OK", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// With no wheel change reported yet, the label falls back to 京.
								if (checkText != null) {
									privince.setText(checkText);
								} else {
									privince.setText("京");
								}
							}
						}).show();
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ack_btn:

			// Checks run in this order and the first failure shows a toast and stops; a label
			// still reading 选择 counts as no province picked.
			if (privince.getText().toString().equals("选择")) {
				Tools.mToast(this, "请选择省");
				break;
			}
			if (Validator.isEmpty(record_number)) {
				Tools.mToast(this, "备案号码不能为空");
				break;
			}
			if (Validator.isEmpty(record_pass)) {
				Tools.mToast(this, "备案密码不能为空");
				break;
			}
			// For example, province 京 and number 12345678 give 京ICP备12345678号.
			String num = privince.getText().toString()+"ICP备"+record_number.getText().toString()+"号";
			// Requires MyApplication.currentUser to be set, since its userId goes into the
			// request.
			ResponseResult.RecordBind bind = new ResponseResult.RecordBind(num, record_pass.getText().toString(),MyApplication.currentUser.userId);
			String param = new Gson().toJson(bind);
			sendRequest(param);
			break;

		default:
			break;
		}
	}

	private void sendRequest(String param) {
		HttpHelper.post(URITool.RECORDE_BIND, param, false,
				new JsonResultCallBack<ResponseResult.VcodeResult>() {

					@Override
					public void onSuccess(ResponseResult.VcodeResult entity) {
						parseResult(entity);
					}
				});
	}

	private void parseResult(ResponseResult.VcodeResult entity) {
		// State 1 means bound; finishing keeps Back from returning to this form.
		if (entity.state == 1) {
			Tools.mToast(this, "绑定成功");
			startActivity(new Intent(this, CompletedRecordActivity.class));
			finish();
		} else {
			Tools.mToast(this, entity.message);
		}
	}
}

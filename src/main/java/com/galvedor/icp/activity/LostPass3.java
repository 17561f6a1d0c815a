/*
 * Runs the last recovery step: it checks that the new password is entered twice and matches the
 * allowed format, then posts the phone number, the new password and the verification code to the
 * password-reset endpoint. The phone number and code arrive as intent extras from LostPass2. A
 * reply with state 2 opens the login screen; any other reply shows the server's message.
 */
package com.galvedor.icp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.galvedor.icp.bean.ResponseResult;
import com.galvedor.icp.http.HttpHelper;
import com.galvedor.icp.http.JsonResultCallBack;
import com.galvedor.icp.tools.Tools;
import com.galvedor.icp.tools.URITool;
import com.galvedor.icp.tools.Validator;

import gov.seldevel.beian.R;

import java.util.HashMap;
import java.util.Map;

public class LostPass3 extends BaseActivity implements View.OnClickListener {

	@ViewInject(R.id.pass)
	private EditText pass;
	@ViewInject(R.id.pass2)
	private EditText pass2;
	@ViewInject(R.id.submit)
	private Button submit;

	String regPassword;

	String regPassword2;

	/**
	 * Filled from the intent extras in onCreate and sent unchanged as "dValidCode" and "phone".
	 */
	public String code;
	public String phone;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setNavigator("找回密码",null,null);
		setContentView(R.layout.lost_pass_step3);
		phone = getIntent().getStringExtra("phone");
		code = getIntent().getStringExtra("code");
		ViewUtils.inject(this);
		submit.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Both fields are read on every click, before the view id is checked.
		regPassword = pass.getText().toString();
		regPassword2 = pass2.getText().toString();
		switch (v.getId()) {
		case R.id.submit:// 密码
			// The checks run in order and each stops at the first failure. For example, "abc12"
			// fails the length check. "abc123" against "abc124" fails the match check. A matching
			// pair that Validator.isPassword rejects fails last.
			if (regPassword.length() < 6) {
				Tools.mToast(this, "密码必须由数字和字母组成且6到16位");
				break;
			}
			if (!regPassword.equals(regPassword2)) {
				Tools.mToast(this, "两次输入的密码不一致");
				break;
			}
			if (!Validator.isPassword(regPassword2)) {
				Tools.mToast(this, "密码必须由数字和字母组成且6到16位");
				break;
			}

			register();
			
			break;
		default:
			break;
		}
	}


	/**
	 * Builds the request body from a map turned into JSON by URITool.param2Json; there is no
	 * failure override, so a network error shows nothing beyond whatever the base callback does.
	 */
	private void register() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("phone", phone);
		params.put("password", regPassword);
		params.put("dValidCode", code);
		HttpHelper.post(URITool.LOST_PASS, URITool.param2Json(params),false,
				new JsonResultCallBack<ResponseResult.LoginResult>() {
						@Override
						public void onSuccess(ResponseResult.LoginResult entity) {
								// State 2 means success for this endpoint. LoginActivity is
								// started without finishing this screen.
								if(entity.state == 2){
									Tools.mToast(LostPass3.this, "密码修改成功");
									startActivity(new Intent(LostPass3.this,LoginActivity.class));
								}else{
									Tools.mToast(LostPass3.this, entity.message);
								}
						};
				});
	}
}

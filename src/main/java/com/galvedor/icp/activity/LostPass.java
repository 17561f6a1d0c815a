/*
 * Runs the first step of password recovery: it checks the entered phone number and asks the server
 * to send a verification code to it. The submit button is disabled at the start of each attempt
 * and enabled again on any failure, which stops repeat requests while one is in flight. A reply
 * with state 1 opens LostPass2 and passes on the phone number.
 */
package com.galvedor.icp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.galvedor.icp.bean.PhoneCode;
import com.galvedor.icp.bean.ResponseResult;
import com.galvedor.icp.http.HttpHelper;
import com.galvedor.icp.http.JsonResultCallBack;
import com.galvedor.icp.tools.L;
import com.galvedor.icp.tools.Tools;
import com.galvedor.icp.tools.Validator;
import com.galvedor.icp.tools.URITool;

import gov.seldevel.beian.R;

import org.apache.commons.lang3.StringUtils;

public class LostPass extends BaseActivity implements View.OnClickListener {

	@ViewInject(R.id.phone)
	private EditText phone;
	@ViewInject(R.id.submit)
	private Button submit;
	
	String regCaptcha;
	
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setNavigator("找回密码",null,null);
		setContentView(R.layout.lost_pass_step1);
		ViewUtils.inject(this);
		submit.setOnClickListener(this);
	}

	// 提交手机号，发送验证码
	private void initData() {
		// The raw field text is sent untrimmed, unlike the login screen.
		String param = PhoneCode.createJson(phone.getText().toString());
		HttpHelper.post(URITool.PHONE_CODE, param,false,new JsonResultCallBack<ResponseResult.VcodeResult>() {
			
			@Override
			public void onSuccess(ResponseResult.VcodeResult entity) {
				parsePhoneCode(entity);
			}
			
			@Override
			public void onFailure(HttpException error, String msg) {
				// A network failure only enables the button again; no message is shown.
				submit.setEnabled(true);
			}
			
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.submit:
			// Every branch below that does not send a request must enable the button again, or the
			// user is stuck.
			submit.setEnabled(false);
			if (StringUtils.isBlank(phone.getText().toString())) {
				Tools.mToast(this, "手机号不能为空");
				submit.setEnabled(true);
			} else if (!Validator.isMobile(phone.getText().toString())) {
				Tools.mToast(this, "手机号不合法");
				submit.setEnabled(true);
			} else {
				initData();
			}
			break;

		default:
			break;
		}
	}
	
	private void parsePhoneCode(ResponseResult.VcodeResult result){
		// State 0 means busy and state 1 means the code was sent. On state 1 the button stays
		// disabled while the next screen opens. Any other state shows the server's message.
		if(result.state == 0){
			Toast.makeText(this,"系统繁忙", Toast.LENGTH_SHORT).show();
			submit.setEnabled(true);
		}else if(result.state == 1 ){
			L.debug("验证码已获取");
			Intent lostpass2 = new Intent(LostPass.this,
					LostPass2.class);
			lostpass2.putExtra("phone", phone.getText().toString());
			startActivity(lostpass2);
		}else{
			Toast.makeText(this, result.message, Toast.LENGTH_SHORT).show();
			submit.setEnabled(true);
		}
	}
	
}

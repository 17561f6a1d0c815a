/*
 * Changes the signed-in user's phone number. The screen shows the current number, takes a new
 * number and an SMS code, and asks for that code to be sent to the new number. A reply of state 1
 * starts a thread that posts one tick per second to the handler. The handler counts the code
 * button down on the main thread. Submit validates the number and code, then posts them with type
 * 1 to the edit-user endpoint. On state 4 it signs the user out, clears the saved account and
 * password, and opens LoginActivity.
 */
package com.galvedor.icp.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.galvedor.icp.application.MyApplication;
import com.galvedor.icp.bean.PhoneCode;
import com.galvedor.icp.bean.ResponseResult;
import com.galvedor.icp.http.HttpHelper;
import com.galvedor.icp.http.JsonResultCallBack;
import com.galvedor.icp.tools.L;
import com.galvedor.icp.tools.PrefUtils;
import com.galvedor.icp.tools.Tools;
import com.galvedor.icp.tools.URITool;
import com.galvedor.icp.tools.Validator;

import gov.seldevel.beian.R;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class EditUserPhone extends Activity{
	
	@ViewInject(R.id.nav_back)
	private ImageView nav_back;
	@ViewInject(R.id.clear)
	private ImageView clear;
	@ViewInject(R.id.newphone)
	private EditText newphone;
	@ViewInject(R.id.yzm_val)
	private EditText yzm_val;
	@ViewInject(R.id.yzm_btn)
	private Button yzm_btn;
	@ViewInject(R.id.btn_submit)
	private Button btn_submit;
	@ViewInject(R.id.oldPhone)
	private TextView oldPhone;
	@ViewInject(R.id.pb_progress)
	private ProgressBar pb_progress;
	
	/**
	 * The code read from the field at submit time and sent as dValidCode by EditPhone.
	 */
	private String clientYzm;
	
	private static final int REG_NET_REQUEST = 0x01;
	private static final int REG_SMS_REQUEST = 0x02;    // 验证码倒计时消息
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.edit_phone);
		ViewUtils.inject(this);
		init();
	}

	private void init() {
		pb_progress.setVisibility(View.INVISIBLE);
		// Reads currentUser directly, so the screen expects a signed-in user to be set when it
		// opens.
		oldPhone.setText(MyApplication.currentUser.phone);
		clear.setVisibility(View.INVISIBLE);
		clear.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				newphone.setText("");
			}
		});
		newphone.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (s.length() > 0) {
					clear.setVisibility(View.VISIBLE);//显示
				} else {
					clear.setVisibility(View.INVISIBLE);//隐藏
				}
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
			}
		});	
		nav_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//结束当前activity
				EditUserPhone.this.finish();
			}
		});
		yzm_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				handleCaptcha();
			}
		});
		btn_submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				clientYzm = yzm_val.getText().toString();
				// Checks run in order and stop at the first failure: empty number, number rejected
				// by Validator.isMobile, then a blank code.
				if(StringUtils.isBlank(newphone.getText().toString())){
					Tools.mToast(EditUserPhone.this, "请输入新手机号");
				}else if(!Validator.isMobile(newphone.getText().toString())){
					Tools.mToast(EditUserPhone.this, "请输入正确的手机号");
				}else if (StringUtils.isBlank(clientYzm)) {
					Tools.mToast(EditUserPhone.this, "请输入正确的验证码");
				} else {
					// 请求http
					EditPhone();
				}
			}
		});
	}

	/**
	 * Posts the untrimmed field text, whereas handleCaptcha trims the number before sending the
	 * code.
	 */
	protected void EditPhone() {
		pb_progress.setVisibility(View.VISIBLE);
		Map<String, Object> data = new HashMap<String, Object>();
		data.put("phone", newphone.getText().toString());
		// Type 1 marks a phone change on the same EDIT_USER endpoint that EditUserName uses with
		// type 2.
		data.put("type", 1); 
		data.put("dValidCode",clientYzm); 
		data.put("userId", MyApplication.currentUser.userId); 
		HttpHelper.post(URITool.EDIT_USER,
				URITool.param2Json(data), false,
				new JsonResultCallBack<ResponseResult.LoginResult>() {
					@Override
					public void onSuccess(ResponseResult.LoginResult entity) {
						parseResult(entity);
						pb_progress.setVisibility(View.GONE);
					}
					@Override
					public void onFailure(HttpException error, String msg) {
						super.onFailure(error, msg);
						pb_progress.setVisibility(View.GONE);
					}
				});
	}
	
	protected void parseResult(ResponseResult.LoginResult result) {
		// Success is state 4 here, the same value EditUserName treats as success. Since the
		// account's phone changed, the saved login is cleared and the user must sign in again.
		if (result.state==4) {
			Toast.makeText(this, "修改成功", Toast.LENGTH_SHORT).show();
			MyApplication.login = false;
			MyApplication.currentUser = null;
			PrefUtils.setString(LoginActivity.LOGMOBILE, "");// 清除保存的账号
			PrefUtils.setString(LoginActivity.LOGPASSWORD, "");// 清除保存的密码
			startActivity(new Intent(this, LoginActivity.class));
			finish();
		}else{
			Toast.makeText(this, result.message, Toast.LENGTH_SHORT).show();
		}
	}
	
	private void handleCaptcha() {
		// The label doubles as state: while the countdown shows "N 秒后重新获取", taps do nothing until
		// tick 0 restores this text.
		if (yzm_btn.getText().equals("获取验证码")) {
			String newPhone = newphone.getText().toString().trim();
			// The code goes only to a trimmed number that passes Validator.isMobile; otherwise a
			// toast asks for a valid number first.
			if (StringUtils.isBlank(newPhone) || !Validator.isMobile(newPhone))
				Toast.makeText(this, "请先输入正确的手机号", Toast.LENGTH_SHORT).show();
			else{
				String param = PhoneCode.createJson(newPhone);
				HttpHelper.post(URITool.PHONE_CODE, param, false,
						new JsonResultCallBack<ResponseResult.VcodeResult>() {
							@Override
							public void onSuccess(ResponseResult.VcodeResult entity) {
								parsePhoneCode(entity);
							}
							public void onFailure() {
							}
						});
			}
				
		}
	}
	
	private void setCaptchaTimeProgress() {
		new Thread() {
			@Override
			public void run() {
				// Ticks 119 down to 0 give a 120-second countdown, one message about every second.
				// The loop stops early once the activity is finishing.
				for (int i = 119; i >= 0 && !isFinishing(); i--) {
					Message msg = Message.obtain();
					msg.what = REG_SMS_REQUEST;
					msg.arg1 = i;
					handler.sendMessage(msg);
					SystemClock.sleep(1000);
				}
			}
		}.start();
	}
	
	/** 解析短信验证码的结果 */
	private void parsePhoneCode(ResponseResult.VcodeResult result) {
		// Only state 1 starts the countdown; state 0 reports the server busy, and other states
		// leave the button idle.
		if (result.state==0) {
			Toast.makeText(this, "系统繁忙", Toast.LENGTH_SHORT).show();
		}else if(result.state==1){
		    L.debug("验证码已获取");
		    setCaptchaTimeProgress();
		}
	}
	/**
	 * Built on the main thread during construction, so label updates from the countdown thread run
	 * there. At tick 0 it restores the label that handleCaptcha accepts.
	 */
	private Handler handler = new Handler() {
		int time = 0;
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case REG_SMS_REQUEST:
				time = msg.arg1;
				if (time == 0) {
					yzm_btn.setText("获取验证码");
					yzm_btn.setEnabled(true);
				} else {
					yzm_btn.setText(time + " 秒后重新获取");
				}
				yzm_btn.invalidate();
				break;
			}
		}
	};
	
}

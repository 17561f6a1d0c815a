/*
 * Changes the signed-in user's password in two steps: an SMS code is requested, then the old
 * password, new password and code are submitted. The code request goes to the phone stored on
 * MyApplication.currentUser. A reply of state 1 starts a background thread that posts one message
 * per second to the handler. The handler rewrites the code button's label on the main thread for a
 * 120-second countdown. Submit checks the fields in a fixed order and posts to the edit-pass
 * endpoint. On state 2 it signs the user out: it clears the shared login state and the saved
 * account and password, opens LoginActivity and closes this screen.
 */
package com.galvedor.icp.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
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

public class EditUserPass extends Activity implements View.OnClickListener {
	@ViewInject(R.id.oldpass)
	private EditText oldpass;
	@ViewInject(R.id.clear1)
	private ImageView clear1;
	@ViewInject(R.id.newpass)
	private EditText newpass;
	@ViewInject(R.id.clear2)
	private ImageView clear2;
	@ViewInject(R.id.newpass2)
	private EditText newpass2;
	@ViewInject(R.id.clear3)
	private ImageView clear3;
	@ViewInject(R.id.yzm_val)
	private EditText yzm_val;
	@ViewInject(R.id.yzm_btn)
	private Button yzm_btn;
	@ViewInject(R.id.btn_submit)
	private Button btn_submit;
	@ViewInject(R.id.pb_progress)
	private ProgressBar pb_progress;
	
	@ViewInject(R.id.nav_back)
	protected ImageView btn_back;
	
	/**
	 * The code the user typed, read fresh on each submit and sent as dValidCode.
	 */
	private String clientYzm;
	
	private static final int REG_NET_REQUEST = 0x01;
	/**
	 * Value of msg.what for countdown ticks; the handler acts on no other value.
	 */
	private static final int REG_SMS_REQUEST = 0x02;    // 验证码倒计时消息

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.edit_pass);
		ViewUtils.inject(this);
		init();
	}
	
	private void init() {
        clear1.setVisibility(View.INVISIBLE);
        clear2.setVisibility(View.INVISIBLE);
        clear3.setVisibility(View.INVISIBLE);
        pb_progress.setVisibility(View.INVISIBLE);
        clear1.setOnClickListener(this);
        clear2.setOnClickListener(this);
        clear3.setOnClickListener(this);
        
		// Each field gets its own watcher bound to its own clear icon, so the icons toggle
		// independently.
		oldpass.addTextChangedListener(new myTextWatcher(clear1));
		newpass.addTextChangedListener(new myTextWatcher(clear2));
		newpass2.addTextChangedListener(new myTextWatcher(clear3));
		
		btn_back.setOnClickListener(this);
		btn_submit.setOnClickListener(this);
		yzm_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				handleCaptcha();
			}
		});
		
	}
	
	private void handleCaptcha() {
		// The button label doubles as state: during a countdown it reads "N 秒后重新获取", so taps are
		// ignored until the handler restores this exact text at tick 0.
		if (yzm_btn.getText().equals("获取验证码")) {
			// isBlank treats whitespace-only input as missing here. The submit path below uses
			// TextUtils.isEmpty, which only rejects empty strings.
			if(StringUtils.isBlank(oldpass.getText().toString())){
				Toast.makeText(this, "请数入旧密码", Toast.LENGTH_SHORT).show();
			}else if(StringUtils.isBlank(newpass.getText().toString())){
				Toast.makeText(this, "请输入新密码", Toast.LENGTH_SHORT).show();
			}else if(StringUtils.isBlank(newpass2.getText().toString())){
				Toast.makeText(this, "请输入确认密码", Toast.LENGTH_SHORT).show();
			}else{
				// The code is sent to the phone already on the account, not to any number typed on
				// this screen.
				String param = PhoneCode.createJson(MyApplication.currentUser.phone);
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
	
	protected void parseResult(ResponseResult.LoginResult result) {
		// For a password change, success is state 2; any other state shows the server's message
		// and leaves the screen open.
		if (result.state==2) {
			Toast.makeText(this, "修改成功", Toast.LENGTH_SHORT).show();
			// Clearing the shared user and the saved credentials means the next login needs the
			// new password.
			MyApplication.login=false;
			MyApplication.currentUser = null;
			PrefUtils.setString(LoginActivity.LOGMOBILE, "");// 清除保存的账号
			PrefUtils.setString(LoginActivity.LOGPASSWORD, "");// 清除保存的密码
			startActivity(new Intent(this, LoginActivity.class));
			finish();
		}else{
			Toast.makeText(this, result.message, Toast.LENGTH_SHORT).show();
		}
	}
	
	@Override
	public void onClick(View v) {
		// Back, the three clear icons and submit share this handler; the code button has its own
		// listener.
		switch (v.getId()) {
		case R.id.nav_back:
            finish();
			break;
		case R.id.clear1:
			oldpass.setText("");
			break;
		case R.id.clear2:
			newpass.setText("");
			break;
		case R.id.clear3:
			newpass2.setText("");
			break;
		case R.id.btn_submit:
			 // The code is captured before validation, so clientYzm is updated even when a check
			 // fails.
			 clientYzm = yzm_val.getText().toString();
				// Checks run in order and the first failure shows its toast and stops. Example:
				// new "abc123" with confirm "abc124" fails the equality check, so
				// Validator.isPassword is never reached.
				if (TextUtils.isEmpty(oldpass.getText().toString())) {
					Tools.mToast(this, "请输入原密码");
					break;
				}else if (TextUtils.isEmpty(newpass.getText().toString())) {
					Tools.mToast(this, "请输入新密码");
					break;
				}else if (TextUtils.isEmpty(newpass2.getText().toString())) {
					Tools.mToast(this, "请输入确认密码");
					break;
				}else if(!newpass.getText().toString().equals(newpass2.getText().toString())){
					Tools.mToast(this, "两次输入的密码不一致");
					break;
				}else if(!Validator.isPassword(newpass.getText().toString())){
					// The toast describes the rule as digits and letters, 6 to 16 long; the actual
					// test is whatever Validator.isPassword accepts.
					Tools.mToast(this, "密码必须由数字和字母组成且6到16位");
					break;
				}else if (StringUtils.isBlank(clientYzm)) {
					Tools.mToast(this, "请输入正确的验证码");
					break;
				} else {
					// 请求http
					pb_progress.setVisibility(View.VISIBLE);
					Map<String, Object> data = new HashMap<String, Object>();
					data.put("oldPass", oldpass.getText().toString());
					data.put("pass", newpass.getText().toString());
					data.put("userId", MyApplication.currentUser.userId);
					data.put("dValidCode", clientYzm);
					HttpHelper.post(URITool.EDIT_PASS,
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
					break;
				}
		}
	}
	
	/**
	 * Shows its icon while the watched field has any text and hides it when the field is empty.
	 */
	class myTextWatcher implements TextWatcher{
		private ImageView clear;
		public myTextWatcher(ImageView clear){
			this.clear = clear;
		}
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			if (s.length() > 0) {
				clear.setVisibility(View.VISIBLE);
			} else {
				clear.setVisibility(View.INVISIBLE);
			}
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	}
	
	/**
	 * Created during construction on the main thread, so it handles messages on that thread. That
	 * lets the countdown thread change the button through it.
	 */
	private Handler handler = new Handler() {
		int time = 0;
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case REG_SMS_REQUEST:
				time = msg.arg1;
				// Tick 0 puts back the idle label that handleCaptcha checks for, so a new code can
				// be requested.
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
	
	/** 解析短信验证码的结果 */
	private void parsePhoneCode(ResponseResult.VcodeResult result) {
		// State 0 reports the server busy, and state 1 starts the countdown. Any other state is
		// ignored, so the label stays idle and the user can tap again.
		if (result.state==0) {
			Toast.makeText(this, "系统繁忙", Toast.LENGTH_SHORT).show();
		}else if(result.state==1){
		    L.debug("验证码已获取");
		    setCaptchaTimeProgress();
		}
	}
	
	private void setCaptchaTimeProgress() {
		new Thread() {
			@Override
			public void run() {
				// Sends ticks 119 down to 0, 120 messages about one second apart. The first label
				// reads 119 and the reset comes roughly 119 s later. The loop stops early once the
				// activity is finishing.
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
	
}

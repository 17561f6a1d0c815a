/*
 * Registers a new account by phone number. The captcha button posts the phone number to the
 * SMS-code endpoint. When the server answers state 1, a background thread counts down once a
 * second and posts each value to a main-thread Handler, which shows the seconds left on the button
 * and restores its label at zero. Taps are ignored until that label returns. Submitting validates
 * the form, shows a progress dialog and posts the user data, and the returned state picks a toast
 * or, on success, opens login with the phone number.
 */
package com.galvedor.icp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.galvedor.icp.bean.PhoneCode;
import com.galvedor.icp.bean.ResponseResult;
import com.galvedor.icp.bean.User;
import com.galvedor.icp.http.HttpHelper;
import com.galvedor.icp.http.JsonResultCallBack;
import com.galvedor.icp.tools.L;
import com.galvedor.icp.tools.Tools;
import com.galvedor.icp.tools.Validator;
import com.galvedor.icp.tools.URITool;

import gov.seldevel.beian.R;

import org.apache.commons.lang3.StringUtils;

/**
 * 用户注册模块
 */
public class RegisterActivity extends BaseActivity implements OnClickListener {

	// 手机号码
	@ViewInject(R.id.base_edit_phone)
	private EditText base_edit_phone;

	// 密码编辑框1
	@ViewInject(R.id.base_edit_password)
	private EditText regEditPassword;

	// 密码编辑框2
	@ViewInject(R.id.base_edit_conpassword)
	private EditText regEditConPassword;

	// 验证码
	@ViewInject(R.id.base_edit_captcha)
	private EditText regEditCaptcha;

	// 提交按钮
	@ViewInject(R.id.reg_btn_submit)
	private Button reg_btn_submit;

	// 发送短信验证码
	@ViewInject(R.id.base_btn_captcha)
	private Button base_btn_captcha;

	/**
	 * Form values copied by register() and read later by registerUser(); handleCaptcha() also
	 * refreshes mobile.
	 */
	private String mobile = null;
	private String regPassword = null;
	private String regConPassword = null;
	private String regCaptcha = null; // 用户填写的验证码
	private static final String TAG = "Register";
	private static final int REG_NET_REQUEST = 1;
	/**
	 * Message code for countdown ticks; arg1 carries the seconds left.
	 */
	private static final int REG_SMS_REQUEST = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setNavigator("注册", null, null);
		setContentView(R.layout.register);
		ViewUtils.inject(this);
		init();

	}

	private void init() {
		base_btn_captcha.setOnClickListener(this);
		reg_btn_submit.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.base_btn_captcha:
			handleCaptcha();
			break;
		case R.id.reg_btn_submit:
			register();
			break;

		default:
			break;
		}
	}

	/**
	 * Validation stops at the first failing rule, in this order: blank phone, invalid phone, blank
	 * captcha, short passwords, mismatch, password format.
	 */
	private void register() {
		mobile = base_edit_phone.getText().toString().trim();
		regPassword = regEditPassword.getText().toString();
		regConPassword = regEditConPassword.getText().toString();
		regCaptcha = regEditCaptcha.getText().toString();

		if (StringUtils.isBlank(mobile)) {
			Tools.mToast(this, "手机号不能为空");
		} else if (!Validator.isMobile(mobile)) {
			Tools.mToast(this, "手机号不合法");
		} else if (StringUtils.isBlank(regCaptcha)) {
			Tools.mToast(this, "验证码不正确");
		} else if (regPassword.length() < 6 && regConPassword.length() < 6) {
			Tools.mToast(this, "密码必须由数字和字母组成且6到16位");
		} else if (!regPassword.equals(regConPassword)) {
			Tools.mToast(this, "两次输入的密码不一致");
		} else if (!Validator.isPassword(regConPassword)) {
			Tools.mToast(this, "密码必须由数字和字母组成且6到16位");
		} else {
			// The dialog is kept in progresDlg so the request callback can dismiss it.
			progresDlg = onLoadProgressDlg("正在注册中...");
			registerUser();
		}
	}

	private void registerUser() {
		// Account type is fixed to User.TYPE_ICP and the typed captcha is sent with the
		// credentials.
		User u = new User(mobile, regPassword, User.TYPE_ICP, regCaptcha);
		String param = User.createJson(u);

		HttpHelper.post(URITool.REGISTER, param, false,
				new JsonResultCallBack<ResponseResult.VcodeResult>() {

					@Override
					public void onSuccess(ResponseResult.VcodeResult entity) {
						progresDlg.dismiss();
						parseRegistResult(entity);
					}
				});
	}

	private void handleCaptcha() {
		// Compares against the idle label, so while countdown text is shown nothing is sent.
		if (base_btn_captcha.getText().equals("获取验证码")) {
			mobile = base_edit_phone.getText().toString().trim();
			if (!StringUtils.isBlank(mobile) && Validator.isMobile(mobile)) {
				String param = PhoneCode.createJson(mobile);

				HttpHelper.post(URITool.PHONE_CODE, param,
						false, new JsonResultCallBack<ResponseResult.VcodeResult>() {

							public void onFailure() {
								progresDlg.dismiss();
							}

							@Override
							public void onSuccess(ResponseResult.VcodeResult entity) {
								parsePhoneCode(entity);
							}
						});
			} else {
				Toast.makeText(this, "请先输入完整的手机号", Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Created with the activity on the main thread, so ticks sent from the countdown thread are
	 * handled there and may update the button.
	 */
	private Handler handler = new Handler() {
		int time = 0;

		public void handleMessage(android.os.Message msg) {
			int what = msg.what;
			switch (what) {
			case REG_SMS_REQUEST:
				time = msg.arg1;

				// At zero the idle label returns, which lets handleCaptcha send a new request.
				if (time == 0) {
					base_btn_captcha.setText("获取验证码");
					base_btn_captcha.setEnabled(true);
				} else {
					base_btn_captcha.setText(time + " 秒后重新获取");
				}
				
				base_btn_captcha.invalidate();

				break;

			default:
				break;
			}

		}
	};

	private void setCaptchaTimeProgress() {
		new Thread() {
			public void run() {
				// Sends 119 down to 0, one message per second, about two minutes in all, and stops
				// early once the activity is finishing.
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

	private void parsePhoneCode(ResponseResult.VcodeResult result) {

		// Only states 0 and 1 are handled; any other value changes nothing.
		if (result.state == 0) {
			Toast.makeText(this, "系统繁忙", Toast.LENGTH_SHORT).show();
		} else if (result.state == 1) {
			L.debug("验证码已获取");
			setCaptchaTimeProgress();
		}
	}

	private void parseRegistResult(ResponseResult.VcodeResult result) {

		// Maps server states 0 to 5 to messages or navigation; any other state is ignored.
		if (result.state == 0) {
			Toast.makeText(this, "系统繁忙", Toast.LENGTH_SHORT).show();
		} else if (result.state == 1) {
			Toast.makeText(this, "验证码错误", Toast.LENGTH_SHORT).show();
		} else if (result.state == 2) {
			/**
			 * 注册成功，页面跳转
			 */
			Toast.makeText(this, "注册成功", Toast.LENGTH_SHORT).show();
			Intent intent = new Intent(this, LoginActivity.class);
			// Passes the trimmed phone number to the login screen as extra phone.
			intent.putExtra("phone",base_edit_phone.getText().toString().trim());
			startActivity(intent);
			this.finish();
		} else if (result.state == 3) {
			Toast.makeText(this, "手机号码重复", Toast.LENGTH_SHORT).show();
		} else if (result.state == 4) {
			Toast.makeText(this, "密码格式不正确", Toast.LENGTH_SHORT).show();
		} else if (result.state == 5) {
			Toast.makeText(this, "手机号码格式不正确", Toast.LENGTH_SHORT).show();
		}

	}
}

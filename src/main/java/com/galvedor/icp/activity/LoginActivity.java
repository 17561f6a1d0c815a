/*
 * Runs the sign-in screen: it checks the typed phone number and password, posts them to the login
 * endpoint and, on success, stores the user in the application state and saves the credentials in
 * preferences. onClick sends each tapped control to its handler. Login validates the input, shows
 * a progress dialog and posts the request. The callback closes the dialog and passes the result to
 * parseLoginResult, which either opens MainActivity or shows the server's message. The hardware
 * back key is swallowed, so the navigation back button is the only way out.
 */
package com.galvedor.icp.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.galvedor.icp.application.MyApplication;
import com.galvedor.icp.bean.ResponseResult;
import com.galvedor.icp.bean.User;
import com.galvedor.icp.http.HttpHelper;
import com.galvedor.icp.http.JsonResultCallBack;
import com.galvedor.icp.tools.DialogUtil;
import com.galvedor.icp.tools.PrefUtils;
import com.galvedor.icp.tools.Tools;
import com.galvedor.icp.tools.Validator;
import com.galvedor.icp.tools.URITool;

import gov.seldevel.beian.R;

import org.apache.commons.lang3.StringUtils;

public class LoginActivity extends Activity implements View.OnClickListener {
	@ViewInject(R.id.login_edit_phone)
	private EditText login_edit_phone;

	@ViewInject(R.id.login_edit_password)
	private EditText login_edit_password;

	@ViewInject(R.id.login_btn_submit)
	private Button login_btn_submit;

	@ViewInject(R.id.login_img_resetpassword)
	private ImageView lostpass;

	@ViewInject(R.id.nav_button)
	private Button reg;
	
	@ViewInject(R.id.nav_back)
	private ImageView nav_back;
	
	
	
	
	/**
	 * Set by each call to Login from the trimmed field text; parseLoginResult later saves
	 * logPassword, so it must still hold the value that was sent.
	 */
	private String logMobile;
	private String logPassword;
	
	/**
	 * Preference keys under which a successful login stores the phone number and password.
	 */
	public static String LOGMOBILE = "LOGMOBILE";
	public static String LOGPASSWORD = "LOGPASSWORD";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		ViewUtils.inject(this);

		init();
	}

	private void init() {
		
		// A caller can pass a "phone" extra to prefill the field; a null or blank value leaves the
		// field empty.
		String phone = getIntent().getStringExtra("phone");
		if(StringUtils.isNotBlank(phone)){
			login_edit_phone.setText(phone);
		}
		reg.setOnClickListener(this);
		nav_back.setOnClickListener(this);
		login_btn_submit.setOnClickListener(this);
		lostpass.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.nav_back:
			// If no one is logged in, MainActivity is started and this screen stays on the stack;
			// if someone is logged in, the screen just closes.
			if(!MyApplication.login){
				Intent intent = new Intent(this, MainActivity.class);
				startActivity(intent);	
				break;
			}
			finish();
			break;
		case R.id.nav_button:
			Intent registerNotice = new Intent(this, RegisterActivity.class);
			startActivity(registerNotice);
			break;

		case R.id.login_img_resetpassword:
			Intent lostpass = new Intent(this, LostPass.class);
			startActivity(lostpass);
			break;

		case R.id.login_btn_submit:
			Login();
			break;
		default:
			break;
		}
	}

	/**
	 * 登陆
	 */
	private void Login() {
		// 获取界面上填写的用户名和密码
		logMobile = login_edit_phone.getText().toString().trim();
		// Both values are trimmed, so a password typed with leading or trailing spaces is sent
		// without them; the checks run in order and only the first failure is shown.
		logPassword = login_edit_password.getText().toString().trim();
		// 验证手机号码和密码是否填写
		if (StringUtils.isBlank(logMobile)) {
			Tools.mToast(this, "手机号不能为空");
		} else if (!Validator.isMobile(logMobile)) {
			Tools.mToast(this, "手机号不合法");
		} else if (StringUtils.isBlank(logPassword)) {
			Tools.mToast(this, "密码不能为空");
		} else {
			User u = new User(logMobile, logPassword);
			String param = User.createJson(u);
			DialogUtil.show(this, "正在登陆....");
			// The dialog opened just above is closed in both the success and the failure callback,
			// so any new path added here must close it too.
			HttpHelper.post(URITool.LOGIN,param,false, new JsonResultCallBack<ResponseResult.LoginResult>() {

				@Override
				public void onSuccess(ResponseResult.LoginResult entity) {
					DialogUtil.close();
					LoginActivity.this.parseLoginResult(entity);
				}

				@Override
				public void onFailure(HttpException error, String msg) {
					super.onFailure(error, msg);
					DialogUtil.close();
					Tools.mToast(LoginActivity.this, "网络连接失败");
				}
			
			});
		}
	}
	
	private void parseLoginResult(ResponseResult.LoginResult result){
		
		// State 3 is the only success case here: the server's user data becomes the current user,
		// and the phone stored is the one the server returned, not the one typed.
		if(result.state == 3 ){
			MyApplication.login = true;
			MyApplication.currentUser = result.data;
			PrefUtils.setString(LOGMOBILE, result.data.phone);
			PrefUtils.setString(LOGPASSWORD, logPassword);
			startActivity(new Intent(this, MainActivity.class));
			finish();
		}else{
			Toast.makeText(this, result.message, Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed and never passed on, so this screen cannot be left with the hardware
		// key.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}

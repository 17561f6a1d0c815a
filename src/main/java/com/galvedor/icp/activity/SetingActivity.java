/*
 * Shows the logged-in user's name, phone and mail plus the app version, and routes taps to edit
 * screens, the about page or logout. Profile data comes from the static MyApplication.currentUser
 * and is read again whenever an edit screen returns, so changes made there appear here. When no
 * user is logged in, it opens the login screen and attaches no listeners.
 */
package com.galvedor.icp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.galvedor.icp.application.MyApplication;
import com.galvedor.icp.tools.PrefUtils;

import gov.seldevel.beian.R;

/**
 * 设置主页
 */
public class SetingActivity extends BaseActivity implements OnClickListener {

	@ViewInject(R.id.login_out)
	private Button loginout;
	@ViewInject(R.id.name)
	private RelativeLayout rl_name;
	@ViewInject(R.id.phone)
	private RelativeLayout rl_phone;
	@ViewInject(R.id.mail)
	private RelativeLayout rl_mail;
	@ViewInject(R.id.pass)
	private RelativeLayout rl_pass;
	@ViewInject(R.id.about)
	private RelativeLayout rl_about;
	@ViewInject(R.id.name_val)
	private TextView name_val;
	@ViewInject(R.id.phone_val)
	private TextView phone_val;
	@ViewInject(R.id.pass_val)
	private TextView pass_val;
	@ViewInject(R.id.mail_val)
	private TextView mail_val;
	@ViewInject(R.id.about_val)
	private TextView about_val;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setNavigator("设置", null, null);
		setContentView(R.layout.seiing);
		ViewUtils.inject(this);
		init();
	}

	private void init() {
		// Without a login nothing below runs, so the rows and logout button get no click handling.
		if (!MyApplication.login) {
			startActivity(new Intent(this, LoginActivity.class));
		} else {
			name_val.setText(MyApplication.currentUser.userName);
			phone_val.setText(MyApplication.currentUser.phone);
			mail_val.setText(MyApplication.currentUser.mail);
			about_val.setText("V " + MyApplication.getVersionCode());
			loginout.setOnClickListener(this);
			rl_name.setOnClickListener(this);
			rl_phone.setOnClickListener(this);
			rl_mail.setOnClickListener(this);
			rl_pass.setOnClickListener(this);
			rl_about.setOnClickListener(this);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.phone:
			// All three edit screens share request code 100; onActivityResult does not check it.
			startActivityForResult(new Intent(this, EditUserPhone.class), 100);
			break;
		case R.id.pass:
			startActivityForResult(new Intent(this, EditUserPass.class), 100);
			break;
		case R.id.name:
			startActivityForResult(new Intent(this, EditUserName.class), 100);
			break;
		case R.id.about:
			startActivity(new Intent(this, AboutActivity.class));
			break;
		case R.id.login_out:
			loginOut();
			break;

		// The mail row has this listener but no case, so its taps end here.
		default:
			break;
		}
	}

	/**
	 * Clears the global login state and the stored mobile and password preferences before opening
	 * login, and finishes so Back does not return to settings.
	 */
	private void loginOut() {
		MyApplication.login = false;
		MyApplication.currentUser = null;
		PrefUtils.setString(LoginActivity.LOGMOBILE, "");
		PrefUtils.setString(LoginActivity.LOGPASSWORD, "");
		startActivity(new Intent(this, LoginActivity.class));
		this.finish();

	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Refreshes for any request and result code; skipped once the user has been cleared.
		if (MyApplication.currentUser != null) {
			name_val.setText(MyApplication.currentUser.userName);
			phone_val.setText(MyApplication.currentUser.phone);
			mail_val.setText(MyApplication.currentUser.mail);
		}
	}

}

/*
 * Runs the second recovery step: it takes the phone number passed in by LostPass, collects the
 * verification code and passes both to LostPass3. No request is made here; the code is only
 * checked against the server when LostPass3 submits it.
 */
package com.galvedor.icp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.galvedor.icp.tools.Tools;
import com.galvedor.icp.tools.Validator;

import gov.seldevel.beian.R;

import org.apache.commons.lang3.StringUtils;

public class LostPass2 extends BaseActivity implements View.OnClickListener {

	@ViewInject(R.id.yzm)
	private EditText yzm;
	@ViewInject(R.id.submit)
	private Button submit;
	public String phonenum;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setNavigator("找回密码",null,null);
		setContentView(R.layout.lost_pass_step2);
		// Read from the intent extra set by LostPass; it is null if the screen is opened without
		// it.
		phonenum = getIntent().getStringExtra("phone");
		ViewUtils.inject(this);
		submit.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.submit:
			String regCaptcha = yzm.getText().toString();
			// The phone number is checked again because it comes from the intent, not from a field
			// on this screen.
			if (StringUtils.isBlank(phonenum)) {
				Tools.mToast(this, "手机号不能为空");
			} else if (!Validator.isMobile(phonenum)) {
				Tools.mToast(this, "手机号不合法");
			} else {
				// The code is only checked for being non-blank here.
				if(StringUtils.isBlank(regCaptcha)){
					Tools.mToast(this, "验证码不正确");
				}else{
					Intent lostpass3 = new Intent(LostPass2.this,
							LostPass3.class);
					lostpass3.putExtra("phone", phonenum);
					lostpass3.putExtra("code", regCaptcha);
					startActivity(lostpass3);
				}
			}
		default:
			break;
		}
	}

}

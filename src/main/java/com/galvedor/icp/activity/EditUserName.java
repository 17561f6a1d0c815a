/*
 * Lets the signed-in user change their name. The field starts with the name held in
 * MyApplication.currentUser, and the nav button posts the edited name to the shared edit-user
 * endpoint. The reply's state picks a toast. On state 4 the returned user replaces the shared
 * current user, result code 200 is set and the screen closes. The progress bar stays visible from
 * the post until either callback runs.
 */
package com.galvedor.icp.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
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
import com.galvedor.icp.bean.ResponseResult;
import com.galvedor.icp.http.HttpHelper;
import com.galvedor.icp.http.JsonResultCallBack;
import com.galvedor.icp.tools.Tools;
import com.galvedor.icp.tools.URITool;

import gov.seldevel.beian.R;

import java.util.HashMap;
import java.util.Map;

public class EditUserName extends Activity{
	
	@ViewInject(R.id.name_tip)
	private TextView name_tip;
	
	@ViewInject(R.id.clear)
	protected ImageView clear;
	
	@ViewInject(R.id.pb_progress)
	private ProgressBar pb_progress;
	
	@ViewInject(R.id.et_name)
	private  EditText name_val;
	
	@ViewInject(R.id.nav_back)
	protected ImageView btn_back;
	@ViewInject(R.id.nav_button)
	protected Button btn;
	
	@Override
	protected void onCreate(Bundle saveInstanceState) {
		super.onCreate(saveInstanceState);
		setContentView(R.layout.edit_username);
		ViewUtils.inject(this);
		init();
	}
	
	private void init() {
		// The initial name is set before the watcher below is attached, so this setText does not
		// reveal the clear icon; it appears only after the user edits.
		name_val.setText(MyApplication.currentUser.userName);
		clear.setVisibility(View.INVISIBLE);
		clear.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				name_val.setText("");
			}
		});
		name_val.setCompoundDrawables(null, null, null, null);
		pb_progress.setVisibility(View.GONE);
		name_tip.getPaint().setFakeBoldText(true);//字体加粗
		name_val.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// INVISIBLE rather than GONE keeps the icon's space, so the field does not shift
				// as text comes and goes.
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
		
		btn_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//结束当前activity
				finish();
			}
		});
		
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onNavRightButtonClick();
			}
		});
	}
	
	protected void onNavRightButtonClick() {
		// Only an empty string is rejected; a name made only of spaces passes and is sent as
		// typed.
		if(TextUtils.isEmpty(name_val.getText().toString())){
			Tools.mToast(this, "昵称不可为空");
			return;
		}
		pb_progress.setVisibility(View.VISIBLE);
		Map<String, Object> data = new HashMap<String, Object>();
		// Type 2 marks a name change; EditUserPhone posts type 1 to the same EDIT_USER endpoint.
		data.put("type", 2);
		data.put("name", name_val.getText().toString());
		data.put("userId", MyApplication.currentUser.userId);
		HttpHelper.post(URITool.EDIT_USER,
				URITool.param2Json(data), false,
				new JsonResultCallBack<ResponseResult.LoginResult>() {
					@Override
					public void onSuccess(ResponseResult.LoginResult entity) {
						// parseResult may call finish() on success before the progress bar is
						// hidden; hiding it afterwards is harmless.
						parseResult(entity);
						pb_progress.setVisibility(View.GONE);
					}
					@Override
					public void onFailure(HttpException error, String msg) {
						// Keeps whatever the base callback does on failure, then clears the
						// spinner so the user can retry.
						super.onFailure(error, msg);
						pb_progress.setVisibility(View.GONE);
					}
				});
	}
	
	protected void parseResult(ResponseResult.LoginResult result) {
		// States 0, 1, 5 and 4 each get their own toast; any other state shows nothing and leaves
		// the screen open.
		if (result.state==0) {
			Toast.makeText(this, "系统繁忙", Toast.LENGTH_SHORT).show();
		}else if(result.state==1){
			Toast.makeText(this, "修改失败,名称重复", Toast.LENGTH_SHORT).show();
		}else if(result.state==5){
			Toast.makeText(this, "名称格式不正确", Toast.LENGTH_SHORT).show();
		}else if(result.state==4){
			Toast.makeText(this, "修改成功", Toast.LENGTH_SHORT).show();
			MyApplication.login = true;
			MyApplication.currentUser = result.data;//保存当前个人信息
			// Code 200 with an empty Intent is the only signal of success passed back to the
			// starting activity.
			setResult(200, new Intent());
			finish();
		}  
	}
	
}

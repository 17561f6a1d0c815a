/*
 * Shows the outcome of a verification-material action, picked by the "type" extra: 0 means upload
 * and 1 means submit. The title, message, button text and icon are chosen from that type. The
 * button opens CheckMaterial with the same type and closes this screen.
 */
package com.galvedor.icp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import gov.seldevel.beian.R;

public class MaterialResult extends BaseActivity {
	
	@ViewInject(R.id.iv_success)
	private ImageView iv_success;
	@ViewInject(R.id.center)
	private TextView center;
	@ViewInject(R.id.btn_submit)
	private Button btn_submit;
	
	int type;
	private String message;
	private String buttonText;
	private String title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A missing extra defaults to 0, the upload case. A value other than 0 or 1 leaves title,
		// message and button text null but still shows the topimg icon.
		type = getIntent().getIntExtra("type", 0);
		if(type == 0){
			title = "核验材料上传结果";
			message = getResources().getString(R.string.up_success);
			buttonText = "去提交";
		}else if(type == 1){
			message 	= getResources().getString(R.string.submit_success);
			title = "核验材料提交结果";
			buttonText = "去查看";
		}
		setNavigator(title,null,null);

		setContentView(R.layout.material_result, R.color.result_text);
		ViewUtils.inject(this);
		btn_submit.setText(buttonText);
		center.setText(message);
		// Only type 0 gets the upload icon; every other value, including 1, uses topimg.
		if(type == 0){
			iv_success.setBackgroundResource(R.drawable.up_success);
		}else{
			iv_success.setBackgroundResource(R.drawable.topimg);
		}
		
		btn_submit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
					Intent intent = new Intent(MaterialResult.this,CheckMaterial.class);
					// The type is passed on as "submit_type", and finish() keeps this result
					// screen out of the back stack.
					intent.putExtra("submit_type", type);
					startActivity(intent);
					finish();
			}
		});
	}

}

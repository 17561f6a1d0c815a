/*
 * Shows the audit details of one verification item. The "data" extra holds a Qitem serialized as
 * JSON by QueryMaterial; Gson parses it, and the name, audit result, opinion and time are written
 * to their labels.
 */
package com.galvedor.icp.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.galvedor.icp.bean.ResponseResult;

import gov.seldevel.beian.R;

public class QueryMaterialDetail extends BaseActivity {

	@ViewInject(R.id.name_val)
	private TextView name;
	@ViewInject(R.id.result_val)
	private TextView result_val;
	@ViewInject(R.id.message)
	private TextView message;
	@ViewInject(R.id.time)
	private TextView time;

	private ResponseResult.Qitem data;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setNavigator("核验结果详情", null, null);
		setContentView(R.layout.query_detail);
		ViewUtils.inject(this);
		init();
	}

	/**
	 * Runs after view injection, because it writes to the injected labels.
	 */
	private void init() {
		String json = getIntent().getStringExtra("data");
		Gson g = new Gson();
		data = g.fromJson(json, ResponseResult.Qitem.class);
		name.setText(data.name);
		// 0 shows a pass and 1 a fail; any other value leaves the result label as the layout
		// defines it.
		if (data.auditresult == 0) {
			result_val.setText("通过");
		}
		if (data.auditresult == 1) {
			result_val.setText("未通过");
		}
		message.setText(data.auditopinion);
		time.setText(data.time);
	}
}

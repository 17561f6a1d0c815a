/*
 * Shows the progress of a filing record. The screen title comes from the "title" extra. The "data"
 * extra is JSON that Gson parses into a RecordBean, and eight of its fields fill eight labels:
 * subject, its province, access provider, its province, time, progress, opinion and operation
 * type.
 */
package com.galvedor.icp.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.galvedor.icp.bean.ResponseResult;

import gov.seldevel.beian.R;

public class RecordProcessActivity extends BaseActivity implements View.OnClickListener{
    @ViewInject(R.id.tv_zt)
    private TextView zt;
    @ViewInject(R.id.tv_jr)
    private TextView jr;
    @ViewInject(R.id.tv_type)
    private TextView type;
    @ViewInject(R.id.tv_yj)
    private TextView yj;
    @ViewInject(R.id.tv_time)
    private TextView time;
    @ViewInject(R.id.tv_process)
    private TextView process;
    @ViewInject(R.id.tv_jrs)
    private TextView jrs;
    @ViewInject(R.id.tv_zts)
    private TextView zts;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setNavigator(getIntent().getStringExtra("title"),null,null);
        setContentView(R.layout.record_process);
        ViewUtils.inject(this);
        // Runs after injection, because initData writes to the injected labels.
        initData();
    }

    private void initData() {
        String data = getIntent().getStringExtra("data");
        Gson gon =new Gson();
        // Gson matches JSON keys to RecordBean fields by name, so a missing key leaves its field
        // null and its label empty.
        ResponseResult.RecordBean recordBean = gon.fromJson(data, ResponseResult.RecordBean.class);
        zt.setText(recordBean.main);
        jr.setText(recordBean.ispName);
        jrs.setText(recordBean.oriProvinceName);
        zts.setText(recordBean.mainProvinceName);
        time.setText(recordBean.time);
        process.setText(recordBean.progress);
        yj.setText(recordBean.progressOptition);
        type.setText(recordBean.operateType);
    }

    @Override
    public void onClick(View v) {

    }
}

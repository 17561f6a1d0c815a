/*
 * Shows the installed version and the version reported by the update endpoint, and starts an
 * update check when the update row is tapped. onCreate sets the navigator before setContentView,
 * as BaseActivity requires. It then injects the annotated views and calls init, which fills in the
 * current version, sends the asynchronous version request and registers the click listener.
 */
package com.galvedor.icp.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.galvedor.icp.application.MyApplication;
import com.galvedor.icp.bean.ResponseResult;
import com.galvedor.icp.http.HttpHelper;
import com.galvedor.icp.http.JsonResultCallBack;
import com.galvedor.icp.manager.UpdateManager;
import com.galvedor.icp.tools.URITool;

import gov.seldevel.beian.R;

public class AboutActivity extends BaseActivity{
    @ViewInject(R.id.currentVesion)private TextView currentVersion;
    @ViewInject(R.id.newVesion)private TextView newVersion;
    @ViewInject(R.id.update)private RelativeLayout update;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setNavigator("关于", null, null);
        setContentView(R.layout.about);
        // Injection has to follow setContentView, because the annotated views are looked up in the
        // layout just set, and init reads them.
        ViewUtils.inject(this);
        init();
    }
    private void init(){
        currentVersion.setText("v"+ MyApplication.getVersionName());
        update();
        update.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap builds a new manager and hands the whole check to its update call.
                UpdateManager manager = new UpdateManager(AboutActivity.this);
                // 检查软件更新
                manager.update();
            }
        });
    }
    public void update(){
        HttpHelper.post(URITool.UPDATE_APP, null, false, new JsonResultCallBack<ResponseResult.UpdateResult>() {
            @Override
            public void onSuccess(ResponseResult.UpdateResult entity) {
                // A null result shows the installed version again, so both labels carry the same
                // text.
                if(entity == null){
                    newVersion.setText("v" + MyApplication.getVersionName());
                }
                if(entity != null){
                    newVersion.setText("v"+entity.name);
                }
            }
        });
    }
}

/*
 * Non-generic callback whose methods all take the request code given to post; entities arrive
 * untyped as Object.
 */
package com.galvedor.icp.http.v2;

import com.lidroid.xutils.exception.HttpException;

public abstract class JsonResultCallBack {

    public abstract void onSuccess(int requestCode,Object entity);

    public void onLoading(int requestCode, long total, long current, boolean isUploading){

    }

    public void onFailure(int requestCode, HttpException error, String msg){
    }


}

/*
 * Shows the v2 calling style: one callback instance serves two requests. They are told apart by
 * request codes 100 and 200, which HttpHelper passes back to each callback method.
 */
package com.galvedor.icp.http.v2;

import com.lidroid.xutils.exception.HttpException;

import java.io.File;

public class App {

    public static void main (String[] args) {

        Class<String> c = String.class;
        MyJsonCallBack call = new MyJsonCallBack();
        HttpHelper.post(100,"","",false,c, call);
        HttpHelper.post(200,"","",false,File.class, call);
    }

    static class MyJsonCallBack extends JsonResultCallBack {
        @Override
        public void onSuccess(int requestCode, Object entity) {
            // requestCode is the value given to post, so each case receives the entity parsed into
            // the class sent with that code: String for 100 and File for 200.
            switch (requestCode) {
                case 100:
                    break;
                case 200:
                    break;
                default:
                    break;
            }
        }
        @Override
        public void onFailure(int requestCode,  HttpException error, String msg){
            super.onFailure(requestCode, error, msg);
        }

        @Override
        public void onLoading(int requestCode,  long total, long current, boolean isUploading){
            super.onLoading(requestCode, total, current,  isUploading);
        }
    }
}

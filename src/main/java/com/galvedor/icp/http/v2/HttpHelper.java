/*
 * Follows the same POST flow as the generic helper, except that the target class is passed in on
 * each call and an int request code is handed to every callback method. One JsonResultCallBack
 * instance can therefore handle several requests and switch on the code. The parsed entity arrives
 * as a plain Object, which the callback must cast to the class it asked for. Each request carries
 * time and sid headers, the JSON body in one form field, and an optional minimum delay before
 * success.
 */
package com.galvedor.icp.http.v2;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.galvedor.icp.application.MyApplication;
import com.galvedor.icp.tools.L;
import com.galvedor.icp.tools.Tools;

import org.apache.commons.codec.digest.DigestUtils;
import org.apache.commons.lang3.StringUtils;

public class HttpHelper {

    private HttpHelper() {
    };

    // 延迟请求的最短耗时(毫秒)
    public static final long time = 1100;

    /**
     * 发送请求
     * 
     * @param requestCode
     *            请求码
     * @param url
     *            函数Url
     * @param jsonParam
     *            json参数
     * @param isDelayed
     *            是否至少等待time毫秒后回调
     * @param jsonClass
     *            返回值类型
     * @param call
     *            回调
     */
    public static void post(final int requestCode,final String url, final String jsonParam,final boolean isDelayed,
            final Class jsonClass, final JsonResultCallBack call) {
        // Taken before sending, so the isDelayed wait measures the full request time.
        final long startTime = System.currentTimeMillis();
        HttpUtils http = new HttpUtils();
        RequestParams params = new RequestParams();
        addTokenHeader(params);
        // Null or blank JSON sends no body; otherwise the JSON travels as one form field named
        // paramKey.
        if (StringUtils.isNotBlank(jsonParam)) {
            params.addBodyParameter(paramKey, jsonParam);
        }
        http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                String json = responseInfo.result;
                L.debug("参数：" + jsonParam);
                L.debug("网络返回数据：" + json);
                Gson gson = new Gson();
                Object parsed;
                try {
                    // jsonClass is raw, so nothing checks at compile time that the callback
                    // expects this type; the entity passed on is whatever Gson builds for it.
                    parsed = gson.fromJson(json, jsonClass);
                } catch (JsonParseException e) {
                    parsed = null;
                }
                // A parse exception or a null result calls this callback's own onFailure, so the
                // caller gets the same request code with an HttpException.
                if (parsed == null) {
                    onFailure(new HttpException("无法解析的返回数据"), json);
                    return;
                }
                final Object entity = parsed;
                long endTime = System.currentTimeMillis();

                long timeUsed = endTime - startTime;
                // Example: with isDelayed true and 250 ms used, the success is posted to the main
                // looper 850 ms later; slower responses are delivered at once.
                if (timeUsed < time && isDelayed) {
                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            call.onSuccess(requestCode, entity);
                        }
                    }, time - timeUsed);
                    return;
                }

                call.onSuccess(requestCode,entity);
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                // The request code is passed back unchanged so a shared callback knows which call
                // failed. The toast also appears for parse failures, because that path calls this
                // method.
                call.onFailure(requestCode, error, msg);
                Tools.mToast(MyApplication.getApplication(), "网络请求失败,请检查手机网络");
            }

            @Override
            public void onLoading(long total, long current, boolean isUploading) {
                super.onLoading(total, current, isUploading);
                call.onLoading(requestCode,total, current, isUploading);
            }
        });
    }

    /**
     * 验证客户机的sid
     * 
     * @param time
     *            客户机时间戳
     * @param sid
     *            客户机sid
     */
    public void deCode(String time, String sid) {
        String serverMd5 = DigestUtils.md5Hex(time);
        String serverSid = DigestUtils.md5Hex(time + serverMd5);
        serverSid.equals(sid);

        long end = System.currentTimeMillis();
        long dur = end - Long.parseLong(time);
    }

    /**
     * sid is md5Hex of the timestamp string joined with that string's md5Hex; both headers come
     * from one time value, so they stay consistent.
     */
    public static void addTokenHeader(RequestParams params) {
        String time = System.currentTimeMillis() + "";
        String md5 = DigestUtils.md5Hex(time);
        String sid = DigestUtils.md5Hex(time + md5);
        params.addHeader("time", time);
        params.addHeader("sid", sid);
    }

    public final static String paramKey = "params";

}

// Stand-in for xUtils 2 (not served by any registry): only the members this app calls.
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.http.client.multipart.MultipartEntity;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** Sends a request off the main thread and reports back on the main thread. */
public class HttpUtils {
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();
    private static final int TIMEOUT = 15000;

    /**
     * Returns nothing in this stub, where xUtils returns a handler that can cancel the request,
     * and it never calls the callback's onStart, which xUtils calls before sending.
     */
    public void send(final HttpRequest.HttpMethod method, final String url, final RequestParams params,
            final RequestCallBack<String> callBack) {
        final Handler main = new Handler(Looper.getMainLooper());
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    final ResponseInfo<String> info = execute(method, url, params, callBack, main);
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            callBack.onSuccess(info);
                        }
                    });
                } catch (final HttpException e) {
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            callBack.onFailure(e, e.getMessage());
                        }
                    });
                }
            }
        });
    }

    private ResponseInfo<String> execute(HttpRequest.HttpMethod method, String url, RequestParams params,
            final RequestCallBack<String> callBack, Handler main) throws HttpException {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(TIMEOUT);
            conn.setReadTimeout(TIMEOUT);
            conn.setRequestMethod(method.name());
            if (params != null) {
                for (String[] header : params.getHeaders()) {
                    conn.addRequestProperty(header[0], header[1]);
                }
            }
            if (method == HttpRequest.HttpMethod.POST) {
                conn.setDoOutput(true);
                MultipartEntity entity = params == null ? null : params.getMultipartEntity();
                byte[] body;
                if (entity != null) {
                    conn.setRequestProperty("Content-Type", entity.getContentType());
                    ByteArrayOutputStream buffer = new ByteArrayOutputStream();
                    entity.writeTo(buffer);
                    body = buffer.toByteArray();
                } else {
                    conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                    body = formBody(params).getBytes("UTF-8");
                }
                conn.setFixedLengthStreamingMode(body.length);
                OutputStream out = conn.getOutputStream();
                out.write(body);
                out.close();
                final long total = body.length;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        // Upload progress is reported here once, after the whole body is written,
                        // whereas xUtils reports it in steps while writing.
                        callBack.onLoading(total, total, true);
                    }
                });
            }
            int code = conn.getResponseCode();
            if (code < 200 || code >= 300) {
                throw new HttpException(code + " " + conn.getResponseMessage());
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream result = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                result.write(buffer, 0, n);
            }
            in.close();
            return new ResponseInfo<String>(result.toString("UTF-8"));
        } catch (IOException e) {
            throw new HttpException(e);
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private static String formBody(RequestParams params) throws IOException {
        StringBuilder form = new StringBuilder();
        if (params != null) {
            for (Map.Entry<String, String> e : params.getBodyParams().entrySet()) {
                if (form.length() > 0) {
                    form.append('&');
                }
                form.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(e.getValue(), "UTF-8"));
            }
        }
        return form.toString();
    }
}

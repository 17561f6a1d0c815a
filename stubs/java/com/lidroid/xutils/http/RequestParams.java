// Stand-in for xUtils 2 (not served by any registry): only the members this app calls.
package com.lidroid.xutils.http;

import com.lidroid.xutils.http.client.multipart.MultipartEntity;
import com.lidroid.xutils.http.client.multipart.content.FileBody;
import com.lidroid.xutils.http.client.multipart.content.StringBody;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Headers and body of one request. A body entity, once set, is the whole body; otherwise the
 * body parameters are sent as a form, or as multipart when a file parameter is among them.
 */
public class RequestParams {
    private final List<String[]> headers = new ArrayList<String[]>();
    private final Map<String, String> bodyParams = new LinkedHashMap<String, String>();
    private final Map<String, File> fileParams = new LinkedHashMap<String, File>();
    private MultipartEntity bodyEntity;

    public void addHeader(String name, String value) {
        headers.add(new String[] { name, value });
    }

    /**
     * A repeated name replaces the earlier value here, while xUtils keeps every pair.
     */
    public void addBodyParameter(String name, String value) {
        bodyParams.put(name, value);
    }

    public void addBodyParameter(String name, File file) {
        fileParams.put(name, file);
    }

    /**
     * Takes only a MultipartEntity; xUtils's setBodyEntity takes any HttpEntity.
     */
    public void setBodyEntity(MultipartEntity bodyEntity) {
        this.bodyEntity = bodyEntity;
    }

    public List<String[]> getHeaders() {
        return headers;
    }

    public Map<String, String> getBodyParams() {
        return bodyParams;
    }

    /** The multipart body to send, or null when the parameters go as a plain form. */
    public MultipartEntity getMultipartEntity() throws UnsupportedEncodingException {
        if (bodyEntity != null || fileParams.isEmpty()) {
            return bodyEntity;
        }
        MultipartEntity entity = new MultipartEntity();
        for (Map.Entry<String, String> e : bodyParams.entrySet()) {
            entity.addPart(e.getKey(), new StringBody(e.getValue()));
        }
        for (Map.Entry<String, File> e : fileParams.entrySet()) {
            entity.addPart(e.getKey(), new FileBody(e.getValue()));
        }
        return entity;
    }
}

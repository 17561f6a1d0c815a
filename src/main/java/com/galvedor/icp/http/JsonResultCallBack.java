/*
 * Callback base that records its own generic type argument so HttpHelper knows which class to
 * parse the response into; only onSuccess must be implemented.
 */
package com.galvedor.icp.http;

import com.lidroid.xutils.exception.HttpException;

import java.lang.reflect.ParameterizedType;

public abstract class JsonResultCallBack<T> {
    
    private Class<T> clazz;   
    public Class<T> getClazz() {
        return clazz;
    }


    public JsonResultCallBack(){
        // getGenericSuperclass is a ParameterizedType only when a subclass names a type argument,
        // as in new JsonResultCallBack<X>(){}; a raw subclass fails this cast with
        // ClassCastException.
        ParameterizedType pt = (ParameterizedType)getClass().getGenericSuperclass();
        this.clazz = (Class<T>)pt.getActualTypeArguments()[0];
    }
    public abstract void onSuccess(T entity);

    public void onLoading(long total, long current, boolean isUploading){
        
    }
    public void onFailure(HttpException error, String msg){
    }


}

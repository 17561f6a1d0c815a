/*
 * Supplies face-service endpoint addresses by joining the mutable API_HOST with fixed paths, and
 * holds credential fields and a debug flag. It also loads two binary model files from the app's
 * assets into byte arrays. The URL getters read API_HOST on every call, so assigning a new host
 * first changes each address they return. The two readers run the same copy loop and differ only
 * in the asset name.
 */
package com.galvedor.icp.tools;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 一些工具类
 * 
 */
public class Util2 {

    public static boolean isDebug = false;
    private static final String FACE_DETECT_API="/faceid/v1/detect";//人脸检测
    private static final String FACE_VERIFY_API="/faceid/v1/verify";//身份验证
    private static final String FACE_EXTRACT_API="/face/extract";//网络模型人脸特征提取
    private static final String FACE_COMPARE_API="/face/compare";//网络模型人脸比对
    
    /**
     * 人脸检测服务的key和secret
     */
    public static String API_KEY = "YOUR_API_KEY";
    /**
     * Public and non-final, so callers can replace the credentials at runtime before building a
     * request.
     */
    public static String API_SECRET = "YOUR_API_SECRET";

    /**
     * 人脸检测API地址
     */
    public static String API_HOST = "https://api.faceid.com";
    /**
     * Built on each call rather than stored, so a changed API_HOST takes effect at once. Each path
     * starts with a slash, so API_HOST must not end with one or the address gets a doubled slash.
     */
    public static String getFaceDetectURL(){
    	return API_HOST + FACE_DETECT_API;
    }
    
    public static String getFaceVerifyURL(){
    	return API_HOST + FACE_VERIFY_API;
    }
    
    public static String getFaceExtractURL(){
    	return API_HOST + FACE_EXTRACT_API;
    }
    
    public static String getFaceCompareURL(){
    	return API_HOST + FACE_COMPARE_API;
    }

    
    /**
     * 查询微服务的URL
     */
    public static String getQueryURL() {
        // Unlike the getters above, this address is fixed and does not follow API_HOST.
        return "https://request-review-dev.faceid.com/faceid/";
    }

    
    /***
   	 * 读取assets中的模型文件model
   	 * @param context 用于读取assets
   	 * @return 模型内容
   	 */
       public static byte[] readModel(Context context) {
       	// Copies the asset in 1024-byte chunks into memory until read returns -1. An IOException,
       	// including a missing asset, is printed and swallowed. The caller then gets the bytes
       	// copied before the failure, or an empty array if open failed, and cannot tell a failure
       	// from an empty file.
       	InputStream inputStream = null;
   		ByteArrayOutputStream outStream = new ByteArrayOutputStream();
   		byte[] buffers = new byte[1024];
   		int len;
   		try {
   			//从apk的assets中读取
   			inputStream = context.getAssets().open("model");
   			while ((len = inputStream.read(buffers)) != -1) {
   				outStream.write(buffers, 0, len);
   			}
   			// Closing a ByteArrayOutputStream has no effect, so toByteArray still returns the
   			// collected bytes afterwards.
   			outStream.close();
   		} catch (IOException e) {
   			e.printStackTrace();
   		}finally {
   			// The null check covers the case where open threw before the stream was assigned.
   			if(inputStream != null) {
   				try {
   					inputStream.close();
   				} catch (IOException e) {
   					e.printStackTrace();
   				}
   			}
   		}
   		return outStream.toByteArray();
       }
       
       /***
   	 * 读取assets中的模型文件idcardmodel
   	 * @param context 用于读取assets
   	 * @return 模型内容
   	 */
       public static byte[] readIDCardModel(Context context) {
       	// Same copy loop and failure handling as readModel, reading the idcardmodel asset instead.
       	InputStream inputStream = null;
   		ByteArrayOutputStream outStream = new ByteArrayOutputStream();
   		byte[] buffers = new byte[1024];
   		int len;
   		try {
   			//从apk的assets中读取
   			inputStream = context.getAssets().open("idcardmodel");
   			while ((len = inputStream.read(buffers)) != -1) {
   				outStream.write(buffers, 0, len);
   			}
   			outStream.close();
   		} catch (IOException e) {
   			e.printStackTrace();
   		}finally {
   			if(inputStream != null) {
   				try {
   					inputStream.close();
   				} catch (IOException e) {
   					e.printStackTrace();
   				}
   			}
   		}
   		return outStream.toByteArray();
       }
}
